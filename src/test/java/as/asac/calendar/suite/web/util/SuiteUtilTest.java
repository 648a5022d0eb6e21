/*
 * Tests SuiteUtil, which finds calendars by keyword across groups, turns a calendar's page mapping
 * into a URL, picks a page's default suite viewer, builds localization XML from request parameters
 * and compares days. The first test creates groups and calendars, indexes them with SearchEngine
 * and grants calendar VIEW, so its results depend on both the index and the grants. The second
 * reuses page 101 and its layout set for several mapping cases.
 */
package as.asac.calendar.suite.web.util;

import as.asac.calendar.example.SampleSite;
import as.asac.calendar.stubs.Components;
import as.asac.calendar.stubs.Permissions;
import as.asac.calendar.stubs.PortalHost;
import as.asac.calendar.stubs.Portlets;
import as.asac.calendar.stubs.SearchEngine;
import as.asac.calendar.stubs.Site;
import as.asac.calendar.suite.web.constants.CalendarSuitePortletKeys;

import com.liferay.calendar.model.Calendar;
import com.liferay.calendar.web.internal.security.permission.resource.CalendarPermission;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.LocalizationUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

import org.springframework.mock.web.portlet.MockRenderRequest;

public class SuiteUtilTest {

	@Test
	public void testGroupsCalendarsFromSearchAndMemberships() throws Exception {
		ThemeDisplay themeDisplay = SampleSite.seed();

		Site.addGroup(40, "Sports club");
		// Calendar 5, added below, belongs to this entry as a User rather than a Group.
		Site.addGroup(41, "Ana");
		Site.addGroup(42, "Choir", 10);

		Components.reference(
			new CalendarPermission(),
			Permissions.modelResourcePermission(Calendar.class));

		for (Calendar calendar :
				new Calendar[] {
					PortalHost.get(Calendar.class, 1L),
					Site.addCalendar(4, 40, "Club matches", Group.class),
					Site.addCalendar(5, 41, "Ana's club", User.class),
					Site.addCalendar(6, 42, "Rehearsals", Group.class),
					Site.addCalendar(7, 42, "Choir board", Group.class)
				}) {

			SearchEngine.index(calendar);
		}

		// Only calendar 6 gets VIEW.
		Permissions.grant(Calendar.class.getName(), 6, "VIEW");

		// club yields 4 and 6, and choir yields 6 and 7; calendar 5, owned by a user, is never
		// returned.
		Assert.assertEquals(
			"[4, 6]", _ids(themeDisplay, "keywords", "club"));
		Assert.assertEquals(
			"[6, 7]", _ids(themeDisplay, "keywords", "choir"));
	}

	@Test
	public void testPageMappingsLocalizationAndDays() throws Exception {
		ThemeDisplay themeDisplay = SampleSite.seed();

		Layout layout = PortalHost.get(Layout.class, 101L);
		MockRenderRequest renderRequest = Portlets.request(
			new MockRenderRequest(), themeDisplay, "label_en_US", "More",
			"label_es_ES", "M\u00e1s");

		// Calendar 1's seeded mapping names the suite portlet on page 101, so a render URL is
		// built for it.
		Assert.assertTrue(
			SuiteUtil.getCalendarDisplayURL(
				1, layout.getLayoutSet(), renderRequest
			).toString(
			).startsWith(
				"http://localhost/c/portal/layout?p_l_id=101&p_p_id=" + _SUITE +
					"&p_p_lifecycle=0&"
			));

		// No URL in three cases: two entries for calendar 1, an entry naming page 9, and empty
		// settings.
		for (String settings :
				new String[] {
					"calendar-1=page-101|a,page-101|b", "calendar-1=page-9|a",
					""
				}) {

			layout.getLayoutSet().setSettings(settings);

			Assert.assertNull(
				SuiteUtil.getCalendarDisplayURL(
					1, layout.getLayoutSet(), renderRequest));
		}

		PortalHost.setup(
			101, _SUITE + "_INSTANCE_a"
		).setValue(
			"defaultPortletLayoutViewer", "false"
		);
		PortalHost.setup(
			101, SampleSite.NAVIGATION_PORTLET_ID
		).setValue(
			"defaultPortletLayoutViewer", "true"
		);
		// The navigation portlet is also set to true, yet the expected answer is _INSTANCE_b, the
		// suite instance marked true.
		PortalHost.setup(
			101, _SUITE + "_INSTANCE_b"
		).setValue(
			"defaultPortletLayoutViewer", "true"
		);

		Assert.assertEquals(
			_SUITE + "_INSTANCE_b",
			SuiteUtil.getDefaultCalendarSuitePortletIdByLayout(layout));
		// Page 100 has no default viewer, which gives an empty string rather than null.
		Assert.assertEquals(
			"",
			SuiteUtil.getDefaultCalendarSuitePortletIdByLayout(
				PortalHost.get(Layout.class, 100L)));

		// The label_en_US and label_es_ES parameters become one localization XML value holding
		// both languages.
		String xml = SuiteUtil.getLocalizationXmlFromRequest(
			renderRequest, "label");

		Assert.assertEquals(
			"M\u00e1s", LocalizationUtil.getLocalization(xml, "es_ES"));
		Assert.assertEquals("More", LocalizationUtil.getLocalization(xml, "en_US"));

		// 11:00 and 13:00 UTC on 14 December count as the same day, while noon on the 14th and the
		// 15th do not.
		Assert.assertTrue(
			SuiteUtil.isSameDay(
				SampleSite.time("2026-12-14T11:00:00Z"),
				SampleSite.time("2026-12-14T13:00:00Z")));
		Assert.assertFalse(
			SuiteUtil.isSameDay(
				SampleSite.time("2026-12-14T12:00:00Z"),
				SampleSite.time("2026-12-15T12:00:00Z")));
	}

	/**
	 * Builds a render request from the name/value parameters and lists the calendar ids in the
	 * order they are returned, unsorted.
	 */
	private String _ids(ThemeDisplay themeDisplay, String... parameters)
		throws Exception {

		List<Long> ids = new ArrayList<>();

		for (Calendar calendar :
				SuiteUtil.getGroupsCalendars(
					Portlets.request(
						new MockRenderRequest(), themeDisplay, parameters))) {

			ids.add(calendar.getCalendarId());
		}

		return ids.toString();
	}

	private static final String _SUITE = CalendarSuitePortletKeys.CALENDARSUITE;

}
