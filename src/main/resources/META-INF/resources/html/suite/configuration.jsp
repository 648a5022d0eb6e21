<%@ include file="/init.jsp" %>

<liferay-portlet:actionURL portletConfiguration="<%= true %>" var="configurationActionURL" />

<liferay-portlet:renderURL portletConfiguration="<%= true %>" var="configurationRenderURL" />

<%
String[] selectedCalendarIds = StringUtil.split(portletPreferences.getValue("calendarIds", ""));

Set<Calendar> calendars = new LinkedHashSet<Calendar>(CalendarServiceUtil.search(company.getCompanyId(), new long[] {scopeGroupId}, null, null, true, -1, -1, null));

calendars.addAll(SuiteUtil.getGroupsCalendars(renderRequest));

UnicodeProperties layoutSetTypeSettings = themeDisplay.getLayoutSet().getSettingsProperties();

String displayStyle = portletPreferences.getValue("displayStyle", "");
long displayStyleGroupId = GetterUtil.getLong(portletPreferences.getValue("displayStyleGroupId", null), scopeGroupId);
%>

<aui:form action="<%= configurationActionURL %>" method="post" name="fm">
	<aui:input name="<%= Constants.CMD %>" type="hidden" value="<%= Constants.UPDATE %>" />
	<aui:input name="redirect" type="hidden" value="<%= configurationRenderURL %>" />

	<aui:fieldset label="calendars">
		<aui:select label="calendars" multiple="<%= true %>" name="preferences--calendarIds--">

			<%
			for (Calendar calendar : calendars) {
			%>

				<aui:option label="<%= HtmlUtil.escape(calendar.getName(locale)) %>" selected="<%= ArrayUtil.contains(selectedCalendarIds, String.valueOf(calendar.getCalendarId())) %>" value="<%= calendar.getCalendarId() %>" />

			<%
			}
			%>

		</aui:select>

		<aui:input label="default-calendars-viewer" name="preferences--defaultCalendarsViewer--" type="checkbox" value='<%= GetterUtil.getBoolean(portletPreferences.getValue("defaultCalendarsViewer", null)) %>' />

		<aui:input label="default-portlet-layout-viewer" name="preferences--defaultPortletLayoutViewer--" type="checkbox" value='<%= GetterUtil.getBoolean(portletPreferences.getValue("defaultPortletLayoutViewer", null)) %>' />

		<aui:input label="show-detail-maximized" name="preferences--showDetailMaximized--" type="checkbox" value='<%= GetterUtil.getBoolean(portletPreferences.getValue("showDetailMaximized", null)) %>' />

		<ul class="calendar-pages list-unstyled">

			<%
			for (String calendarId : selectedCalendarIds) {
				String mapping = layoutSetTypeSettings.getProperty("calendar-" + calendarId);

				if (Validator.isNull(mapping)) {
					continue;
				}
			%>

				<liferay-portlet:actionURL portletConfiguration="<%= true %>" var="deleteMappingURL">
					<portlet:param name="<%= Constants.CMD %>" value="delete" />
					<portlet:param name="calendarId" value="<%= calendarId %>" />
					<portlet:param name="redirect" value="<%= configurationRenderURL %>" />
				</liferay-portlet:actionURL>

				<li>
					<liferay-ui:message key="calendar" /> <%= HtmlUtil.escape(calendarId) %>: <%= HtmlUtil.escape(mapping) %>

					<a href="<%= deleteMappingURL %>"><liferay-ui:message key="delete" /></a>
				</li>

			<%
			}
			%>

		</ul>
	</aui:fieldset>

	<aui:fieldset label="filters">
		<%@ include file="/html/common/filters.jspf" %>
	</aui:fieldset>

	<aui:fieldset label="display-template">
		<liferay-ddm:template-selector
			className="<%= CalendarBooking.class.getName() %>"
			displayStyle="<%= displayStyle %>"
			displayStyleGroupId="<%= displayStyleGroupId %>"
			refreshURL="<%= configurationRenderURL %>"
			showEmptyOption="<%= true %>"
		/>
	</aui:fieldset>

	<aui:button-row>
		<aui:button type="submit" />
	</aui:button-row>
</aui:form>
