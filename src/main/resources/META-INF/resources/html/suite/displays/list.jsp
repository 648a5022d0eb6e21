<%@ include file="/init.jsp" %>

<%
java.util.Calendar startCalendar = java.util.Calendar.getInstance(timeZone);

startCalendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
startCalendar.set(java.util.Calendar.MINUTE, 0);
startCalendar.set(java.util.Calendar.SECOND, 0);
startCalendar.set(java.util.Calendar.MILLISECOND, 0);

long startTime = startCalendar.getTimeInMillis();

startCalendar.add(java.util.Calendar.YEAR, 1);

long endTime = startCalendar.getTimeInMillis();
%>

<%@ include file="/html/suite/displays/bookings.jspf" %>
