<%@ include file="/init.jsp" %>

<%
java.util.TimeZone utcTimeZone = TimeZoneUtil.getTimeZone("UTC");

java.util.Calendar dayCalendar = java.util.Calendar.getInstance(utcTimeZone);

long time = ParamUtil.getLong(renderRequest, "time");

if (time > 0) {
	dayCalendar.setTimeInMillis(time);
}

dayCalendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
dayCalendar.set(java.util.Calendar.MINUTE, 0);
dayCalendar.set(java.util.Calendar.SECOND, 0);
dayCalendar.set(java.util.Calendar.MILLISECOND, 0);

long startTime = dayCalendar.getTimeInMillis();
long endTime = startTime + (24 * 60 * 60 * 1000) - 1;
%>

<h3 class="day-title"><%= DateFormatFactoryUtil.getSimpleDateFormat("EEEE d MMMM yyyy", locale, utcTimeZone).format(startTime) %></h3>

<%@ include file="/html/suite/displays/bookings.jspf" %>
