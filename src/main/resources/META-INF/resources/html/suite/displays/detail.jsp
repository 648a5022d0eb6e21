<%@ include file="/init.jsp" %>

<%
CalendarBooking calendarBooking = CalendarBookingLocalServiceUtil.fetchCalendarBooking(ParamUtil.getLong(renderRequest, "calendarBookingId"));

long time = ParamUtil.getLong(renderRequest, "time");

if ((calendarBooking != null) && calendarBooking.isRecurring() && (time > 0)) {
	calendarBooking = ADTUtil.getCalendarBookingRecurrenceInstanceOfDay(calendarBooking, time);
}
%>

<c:choose>
	<c:when test="<%= calendarBooking == null %>">
		<liferay-ui:message key="the-event-could-not-be-found" />
	</c:when>
	<c:otherwise>

		<%
		CalendarData calendarData = ADTUtil.INSTANCE.getCalendarData(calendarBooking);
		%>

		<div class="calendar-booking-detail">
			<h2 class="title"><%= HtmlUtil.escape(calendarBooking.getTitle(locale)) %></h2>

			<p class="dates">
				<%= ADTUtil.INSTANCE.formatDate(calendarBooking.getStartTime(), "dd/MM/yyyy HH:mm", themeDisplay) %> - <%= ADTUtil.INSTANCE.formatDate(calendarBooking.getEndTime(), "dd/MM/yyyy HH:mm", themeDisplay) %>
			</p>

			<div class="description">
				<%= calendarBooking.getDescription(locale) %>
			</div>

			<ul class="categories list-inline">

				<%
				for (AssetCategory assetCategory : ADTUtil.INSTANCE.getEventCategories(calendarBooking)) {
				%>

					<li class="list-inline-item">
						<a href="<%= ADTUtil.INSTANCE.getCategoryURL(calendarBooking.getCalendarBookingId(), assetCategory.getCategoryId(), themeDisplay, renderRequest) %>"><%= HtmlUtil.escape(assetCategory.getTitle(locale)) %></a>
					</li>

				<%
				}
				%>

			</ul>

			<%= ADTUtil.INSTANCE.getGallery(calendarData, themeDisplay) %>

			<%= ADTUtil.INSTANCE.getDocuments(calendarData, themeDisplay) %>

			<%= ADTUtil.getTicketsTool(calendarData, themeDisplay) %>
		</div>
	</c:otherwise>
</c:choose>
