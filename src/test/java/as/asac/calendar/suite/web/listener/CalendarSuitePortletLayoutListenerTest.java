/*
 * Checks that removing the suite portlet from page 101 strips only its own entries from the
 * calendar-to-page mappings in the layout set settings. The sample site is seeded, the portlet's
 * calendarIds preference is set to 1,2, and the settings string is written before the listener
 * runs.
 */
package as.asac.calendar.suite.web.listener;

import as.asac.calendar.example.SampleSite;
import as.asac.calendar.stubs.PortalHost;
import as.asac.calendar.suite.web.constants.CalendarSuitePortletKeys;

import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.model.LayoutSet;

import org.junit.Assert;
import org.junit.Test;

public class CalendarSuitePortletLayoutListenerTest {

	@Test
	public void testOnlyThisPortletLeavesTheCalendarsMapping()
		throws Exception {

		SampleSite.seed();

		PortalHost.setup(
			101, _SUITE
		).setValue(
			"calendarIds", "1,2"
		);

		LayoutSet layoutSet = PortalHost.get(
			Layout.class, 101L
		).getLayoutSet();

		// Calendar 1 is shared with another page, calendar 2 is mapped only here, and calendar 3
		// is outside the portlet's calendarIds, so the asserts expect it trimmed, removed and
		// untouched respectively.
		layoutSet.setSettings(
			"calendar-1=page-101|" + _SUITE + ",page-102|other\n" +
				"calendar-2=page-101|" + _SUITE + "\ncalendar-3=page-101|" +
					_SUITE);

		new CalendarSuitePortletLayoutListener().onRemoveFromLayout(
			_SUITE, 101);

		Assert.assertEquals(
			"page-102|other", layoutSet.getSettingsProperty("calendar-1"));
		Assert.assertNull(layoutSet.getSettingsProperty("calendar-2"));
		Assert.assertEquals(
			"page-101|" + _SUITE, layoutSet.getSettingsProperty("calendar-3"));
	}

	private static final String _SUITE = CalendarSuitePortletKeys.CALENDARSUITE;

}
