<%@ include file="/init.jsp" %>

<%
List<Calendar> calendars = CalendarServiceUtil.search(company.getCompanyId(), new long[] {scopeGroupId}, null, null, true, -1, -1, null);

String[] calendarIds = new String[0];

for (Calendar calendar : calendars) {
	calendarIds = ArrayUtil.append(calendarIds, String.valueOf(calendar.getCalendarId()));
}

String viewMoreLabel = LocalizationUtil.getPreferencesValue(portletPreferences, "viewMoreLabel", themeDisplay.getLanguageId());

if (Validator.isNull(viewMoreLabel)) {
	viewMoreLabel = LanguageUtil.get(request, "view-more");
}
%>

<portlet:resourceURL id="calendarRenderingRules" var="calendarRenderingRulesURL" />

<portlet:resourceURL id="dayCalendarBookings" var="dayCalendarBookingsURL" />

<portlet:renderURL var="dayURL">
	<portlet:param name="calendarPath" value="<%= CalendarSuitePortletKeys.DAY_JSP %>" />
	<portlet:param name="time" value="__TIME__" />
</portlet:renderURL>

<div class="calendar-navigation" id="<portlet:namespace />calendarNavigation">
	<div class="month-header">
		<button class="btn btn-link previous" type="button">&lsaquo;</button>
		<span class="month-title"></span>
		<button class="btn btn-link next" type="button">&rsaquo;</button>
	</div>

	<table class="month table">
		<tbody></tbody>
	</table>

	<div class="day-bookings"></div>
</div>

<aui:script>
	(function() {
		var namespace = '<portlet:namespace />';
		var calendarIds = '<%= StringUtil.merge(calendarIds) %>';
		var container = document.getElementById(namespace + 'calendarNavigation');
		var month = new Date();

		month.setDate(1);

		function request(url, parameters) {
			var body = new URLSearchParams();

			Object.keys(parameters).forEach(function(key) {
				body.append(namespace + key, parameters[key]);
			});

			return fetch(url, {body: body, credentials: 'include', method: 'POST'}).then(function(response) {
				return response.text();
			}).then(function(text) {
				return text ? JSON.parse(text) : {};
			});
		}

		function showDay(year, monthIndex, day) {
			var time = Date.UTC(year, monthIndex, day, 12);

			request('<%= dayCalendarBookingsURL %>', {calendarIds: calendarIds, time: time}).then(function(bookings) {
				var html = '<ul class="list-unstyled">';

				bookings.forEach(function(booking) {
					html += '<li><a href="' + booking.detailURL + '">' + Liferay.Util.escapeHTML(booking.title) + '</a> <span class="time">' + (booking.allDay ? '' : booking.startTimeString) + '</span></li>';
				});

				html += '</ul><a class="view-more" href="' + '<%= HtmlUtil.escapeJS(dayURL) %>'.replace('__TIME__', time) + '"><%= HtmlUtil.escapeJS(HtmlUtil.escape(viewMoreLabel)) %></a>';

				container.querySelector('.day-bookings').innerHTML = html;
			});
		}

		function showMonth() {
			var year = month.getFullYear();
			var monthIndex = month.getMonth();
			var lastDay = new Date(year, monthIndex + 1, 0).getDate();

			container.querySelector('.month-title').textContent = month.toLocaleDateString('<%= LanguageUtil.getBCP47LanguageId(locale) %>', {month: 'long', year: 'numeric'});

			request('<%= calendarRenderingRulesURL %>', {calendarIds: calendarIds, endTime: Date.UTC(year, monthIndex, lastDay, 23, 59, 59), ruleName: 'has-events', startTime: Date.UTC(year, monthIndex, 1), allDay: true}).then(function(rules) {
				var days = (rules[year] && rules[year][monthIndex]) || {};
				var html = '<tr>';
				var weekday = (new Date(year, monthIndex, 1).getDay() + 6) % 7;

				for (var i = 0; i < weekday; i++) {
					html += '<td></td>';
				}

				for (var day = 1; day <= lastDay; day++, weekday++) {
					if ((weekday % 7 === 0) && (day > 1)) {
						html += '</tr><tr>';
					}

					html += '<td><button class="btn btn-sm day ' + (days[day] || '') + '" data-day="' + day + '" type="button">' + day + '</button></td>';
				}

				container.querySelector('tbody').innerHTML = html + '</tr>';
			});
		}

		container.addEventListener('click', function(event) {
			var target = event.target;

			if (target.dataset.day) {
				showDay(month.getFullYear(), month.getMonth(), Number(target.dataset.day));
			}
			else if (target.classList.contains('previous') || target.classList.contains('next')) {
				month.setMonth(month.getMonth() + (target.classList.contains('next') ? 1 : -1));

				showMonth();
			}
		});

		showMonth();
	})();
</aui:script>
