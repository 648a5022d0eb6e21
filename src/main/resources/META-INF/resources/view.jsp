<%@ include file="/init.jsp" %>

<%
String calendarPath = ParamUtil.getString(renderRequest, "calendarPath");

if (!calendarPath.equals(CalendarSuitePortletKeys.DAY_JSP) && !calendarPath.equals(CalendarSuitePortletKeys.DETAIL_JSP)) {
	calendarPath = CalendarSuitePortletKeys.LIST_JSP;
}
%>

<jsp:include page="<%= calendarPath %>" />
