/*
 * Checks that the suite portlet's title toolbar offers a manage-calendars link only when the user
 * may add calendars. CalendarResourcePermission is wired to a model resource permission before the
 * contributor is asked for its menus. _getPortletTitleMenus renders with the namespace _suite_.
 */
package as.asac.calendar.suite.web.portlet.toolbar.contributor;

import as.asac.calendar.example.SampleSite;
import as.asac.calendar.stubs.Components;
import as.asac.calendar.stubs.Permissions;
import as.asac.calendar.stubs.Portlets;

import com.liferay.calendar.model.CalendarResource;
import com.liferay.calendar.web.internal.security.permission.resource.CalendarResourcePermission;
import com.liferay.portal.kernel.servlet.taglib.ui.Menu;
import com.liferay.portal.kernel.servlet.taglib.ui.URLMenuItem;
import com.liferay.portal.kernel.theme.ThemeDisplay;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;

import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;

public class CalendarSuitePortletToolbarContributorTest {

	@Test
	public void testManageCalendarsMenuNeedsAddCalendar() throws Exception {
		ThemeDisplay themeDisplay = SampleSite.seed();

		Components.reference(
			new CalendarResourcePermission(),
			Permissions.modelResourcePermission(CalendarResource.class));

		// Without ADD_CALENDAR on calendar resource 2000 no menu is produced.
		Assert.assertTrue(_getPortletTitleMenus(themeDisplay).isEmpty());

		// This single grant is enough to get one List of Links menu holding the link.
		Permissions.grant(
			CalendarResource.class.getName(), 2000, "ADD_CALENDAR");

		List<Menu> menus = _getPortletTitleMenus(themeDisplay);

		Assert.assertEquals(1, menus.size());
		Assert.assertEquals("List of Links", menus.get(0).getMessage());

		URLMenuItem urlMenuItem = (URLMenuItem)menus.get(
			0
		).getMenuItems(
		).get(
			0
		);

		Assert.assertEquals("manage-calendars", urlMenuItem.getLabel());
		// The link opens the calendar portlet in a pop_up window through Liferay.Util.openWindow.
		// The dialog id is the response namespace followed by manageCalendar.
		Assert.assertEquals(
			"javascript:Liferay.Util.openWindow({dialog: {destroyOnHide: " +
				"true}, id:'_suite_manageCalendar', title: 'Calendar', uri:" +
					"'http://localhost/c/portal/layout?p_l_id=100&p_p_id=" +
						"com_liferay_calendar_web_portlet_CalendarPortlet&" +
							"p_p_lifecycle=0&p_p_state=pop_up'});",
			urlMenuItem.getURL());
	}

	private List<Menu> _getPortletTitleMenus(ThemeDisplay themeDisplay) {
		MockRenderResponse renderResponse = new MockRenderResponse();

		// The dialog id checked above is built from this namespace.
		renderResponse.setNamespace("_suite_");

		return new CalendarSuitePortletToolbarContributor().
			getPortletTitleMenus(
				Portlets.request(new MockRenderRequest(), themeDisplay),
				renderResponse);
	}

}
