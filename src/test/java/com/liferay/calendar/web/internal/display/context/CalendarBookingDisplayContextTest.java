/*
 * Builds a seeded site with three calendars, grants MANAGE_BOOKINGS on all three and renders
 * CalendarBookingDisplayContext for calendar 8 with the keyword "concert". It then checks the
 * filter menu, the clear-results URL, the first action and the add entry of the creation menu.
 * Each URL is checked in the text form that Portlets.portletURL writes.
 */
package com.liferay.calendar.web.internal.display.context;

import as.asac.calendar.example.SampleSite;
import as.asac.calendar.stubs.Permissions;
import as.asac.calendar.stubs.Portlets;
import as.asac.calendar.stubs.Site;

import com.liferay.calendar.model.Calendar;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.DropdownItem;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.security.permission.PermissionThreadLocal;
import com.liferay.portal.kernel.theme.ThemeDisplay;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;

import org.springframework.mock.web.portlet.MockRenderRequest;

public class CalendarBookingDisplayContextTest {

	@SuppressWarnings("unchecked")
	@Test
	public void testFiltersOfManageableCalendars() throws Exception {
		ThemeDisplay themeDisplay = SampleSite.seed();

		Site.addGroup(1010, "User 10");
		Site.addCalendar(8, 1010, "My calendar", User.class);
		Site.addCalendar(9, 20, "Room", Object.class);

		// The checker from Permissions answers hasPermission only from these grants, so a calendar
		// left out here counts as not manageable.
		for (long calendarId : new long[] {1, 8, 9}) {
			Permissions.grant(
				Calendar.class.getName(), calendarId, "MANAGE_BOOKINGS");
		}

		// Puts the same checker on the thread, so code that reads PermissionThreadLocal sees these
		// grants too.
		PermissionThreadLocal.setPermissionChecker(
			themeDisplay.getPermissionChecker());

		CalendarBookingDisplayContext calendarBookingDisplayContext =
			new CalendarBookingDisplayContext(
				Portlets.request(
					new MockRenderRequest(), themeDisplay, "calendarId", "8",
					"keywords", "concert"),
				Portlets.renderResponse(
					themeDisplay.getLayout(), "calendar"));

		List<DropdownItem> dropdownItems =
			(List<DropdownItem>)calendarBookingDisplayContext.
				getFilterDropdownItems(
				).get(
					0
				).get(
					"items"
				);

		// Calendar 9 is granted too, yet only two filters are expected. They are calendar 1,
		// labelled Events, and calendar 8, which is active because the request's calendarId is 8.
		Assert.assertEquals(2, dropdownItems.size());
		Assert.assertEquals("Events", dropdownItems.get(0).get("label"));
		Assert.assertEquals(false, dropdownItems.get(0).get("active"));
		// The URL text lists parameters in the order they were set, so this suffix needs keywords
		// set before calendarId.
		Assert.assertTrue(
			((String)dropdownItems.get(
				0
			).get(
				"href"
			)).endsWith(
				"_calendar_keywords=concert&_calendar_calendarId=1"
			));
		Assert.assertEquals("My calendar", dropdownItems.get(1).get("label"));
		Assert.assertEquals(true, dropdownItems.get(1).get("active"));

		Assert.assertTrue(
			calendarBookingDisplayContext.getClearResultsURL(
			).endsWith(
				"_calendar_keywords=&_calendar_calendarId=8"
			));
		Assert.assertEquals(
			"Delete",
			calendarBookingDisplayContext.getActionDropdownItems(
			).get(
				0
			).get(
				"label"
			));

		DropdownItem addDropdownItem =
			((List<DropdownItem>)calendarBookingDisplayContext.
				getCalendarBookingCreationMenu(
				).get(
					"primaryItems"
				)).get(0);

		// URLEncoder turns the slash of the path into %2F.
		Assert.assertTrue(
			((String)addDropdownItem.get(
				"href"
			)).contains(
				"_calendar_mvcPath=%2Fedit_calendar_booking.jsp"
			));
	}

}
