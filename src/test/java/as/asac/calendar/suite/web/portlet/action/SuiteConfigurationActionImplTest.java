/*
 * Exercises SuiteConfigurationActionImpl. It stores the suite portlet's preferences and, for a
 * default viewer, records the saving portlet for each chosen calendar in the layout set's
 * calendar-<id> settings as comma-separated page-<layoutId>|<portletId> entries. setUp seeds the
 * site, keeps page 101 for reading those settings and grants CONFIGURATION to both the plain suite
 * portlet and its _INSTANCE_b copy. _save appends cmd=update, the target portlet and calendars 1
 * and 2 to the given parameters and returns the saved preferences.
 */
package as.asac.calendar.suite.web.portlet.action;

import as.asac.calendar.example.SampleSite;
import as.asac.calendar.stubs.Permissions;
import as.asac.calendar.stubs.PortalHost;
import as.asac.calendar.stubs.Portlets;
import as.asac.calendar.suite.web.constants.CalendarSuitePortletKeys;

import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ArrayUtil;

import java.util.Arrays;

import javax.portlet.PortletPreferences;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortletConfig;

public class SuiteConfigurationActionImplTest {

	@Before
	public void setUp() throws Exception {
		_themeDisplay = SampleSite.seed();

		_eventsLayout = PortalHost.get(Layout.class, 101L);

		Permissions.grant(
			_SUITE + "_INSTANCE_b", _SUITE + "_INSTANCE_b", "CONFIGURATION");
		Permissions.grant(_SUITE, _SUITE, "CONFIGURATION");
	}

	@Test
	public void testDefaultViewerRecordsItsPage() throws Exception {
		// The theme display moves to page 101 so the mapping is written for that page.
		// testNothingRecordedOnTheDefaultPage leaves it on the seeded page instead.
		_themeDisplay.setLayout(_eventsLayout);

		PortletPreferences portletPreferences = _save(
			_SUITE + "_INSTANCE_b", "preferences--defaultCalendarsViewer--",
			"true", "filterCategoriesBy", "importInlineCategory",
			"importInlineCategories_50", "51", "importInlineCategories_55", "56",
			"vocabulariesIds", "50",
			"assetTagNames", "family", "assetTagNames", "unknown",
			"viewMoreLabel_en_US", "More");

		Assert.assertEquals(
			"importInlineCategory",
			portletPreferences.getValue("filterCategoriesBy", null));
		Assert.assertEquals(
			"51,56",
			portletPreferences.getValue("importInlineCategories", null));
		Assert.assertEquals(
			"[family, unknown]",
			Arrays.toString(
				portletPreferences.getValues("assetTagNames", null)));
		// Only family is a known tag, giving id 60, while assetTagNames keeps both names as
		// entered.
		Assert.assertEquals(
			"60", portletPreferences.getValue("assetTagIds", null));
		Assert.assertEquals(
			"1,2", portletPreferences.getValue("calendarIds", null));
		Assert.assertEquals(
			"More", portletPreferences.getValue("viewMoreLabel_en_US", null));
		// Calendar 1 already mapped to the plain suite portlet keeps that entry and gets the
		// instance appended. Calendar 2 had no entry and now maps only to the instance.
		Assert.assertEquals(
			"page-101|" + _SUITE + ",page-101|" + _SUITE + "_INSTANCE_b",
			_mapping(1));
		Assert.assertEquals("page-101|" + _SUITE + "_INSTANCE_b", _mapping(2));

		// Saving the plain suite portlet as a default viewer too leaves calendar 1 alone, because
		// its entry already exists, and appends it after the instance for calendar 2. No
		// duplicates are added, and order follows the order of saving.
		_save(_SUITE, "preferences--defaultCalendarsViewer--", "true");

		Assert.assertEquals(
			"page-101|" + _SUITE + ",page-101|" + _SUITE + "_INSTANCE_b",
			_mapping(1));
		Assert.assertEquals(
			"page-101|" + _SUITE + "_INSTANCE_b,page-101|" + _SUITE,
			_mapping(2));
	}

	@Test
	public void testDeleteRemovesTheMappingAndRedirects() throws Exception {
		MockActionResponse actionResponse = new MockActionResponse();

		// cmd=delete with calendarId 1 removes that calendar's mapping entirely, and the response
		// redirects to the redirect parameter.
		new SuiteConfigurationActionImpl().processAction(
			new MockPortletConfig(),
			Portlets.request(
				new MockActionRequest(), _themeDisplay, "cmd", "delete",
				"calendarId", "1", "redirect", "/back"),
			actionResponse);

		Assert.assertNull(_mapping(1));
		Assert.assertEquals("/back", actionResponse.getRedirectedUrl());
	}

	@Test
	public void testNothingRecordedOnTheDefaultPage() throws Exception {
		// The theme display is still on the seeded page, so the seeded mapping of calendar 1 stays
		// as it was and none is added for calendar 2.
		_save(_SUITE + "_INSTANCE_b", "preferences--defaultCalendarsViewer--", "true");

		Assert.assertEquals("page-101|" + _SUITE, _mapping(1));
		Assert.assertNull(_mapping(2));
	}

	/**
	 * Returns the calendar-<id> setting of page 101's layout set, or null when it is absent.
	 */
	private String _mapping(long calendarId) throws Exception {
		return _eventsLayout.getLayoutSet(
		).getSettingsProperty(
			"calendar-" + calendarId
		);
	}

	private PortletPreferences _save(String portletId, String... parameters)
		throws Exception {

		// Caller parameters come first, then the fixed ones. calendarIds is sent as two repeated
		// values and is expected back as 1,2.
		MockActionRequest actionRequest = Portlets.request(
			new MockActionRequest(), _themeDisplay,
			ArrayUtil.append(
				parameters,
				new String[] {
					"cmd", "update", "portletResource", portletId,
					"preferences--calendarIds--", "1",
					"preferences--calendarIds--", "2"
				}));

		new SuiteConfigurationActionImpl().processAction(
			new MockPortletConfig(), actionRequest, new MockActionResponse());

		return actionRequest.getPreferences();
	}

	private static final String _SUITE = CalendarSuitePortletKeys.CALENDARSUITE;

	private Layout _eventsLayout;
	private ThemeDisplay _themeDisplay;

}
