/*
 * Saves the navigation portlet's configuration through NavigationConfigurationActionImpl and reads
 * back the stored preferences. The request carries cmd=update, the target portletResource, the
 * filter mode, per-vocabulary category ids, tag names and a time zone. CONFIGURATION permission on
 * the portlet is granted before processAction runs.
 */
package as.asac.calendar.suite.web.portlet.action;

import as.asac.calendar.example.SampleSite;
import as.asac.calendar.stubs.Permissions;
import as.asac.calendar.stubs.Portlets;

import java.util.Arrays;

import javax.portlet.PortletPreferences;

import org.junit.Assert;
import org.junit.Test;

import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortletConfig;

public class NavigationConfigurationActionImplTest {

	@Test
	public void testFiltersAndKnownTagIdsAreStored() throws Exception {
		// Category ids arrive as one importInlineCategories_<vocabularyId> parameter per
		// vocabulary and are expected joined as 52,56. preferences--timeZoneId-- is stored under
		// timeZoneId.
		MockActionRequest actionRequest = Portlets.request(
			new MockActionRequest(), SampleSite.seed(), "cmd", "update",
			"portletResource", SampleSite.NAVIGATION_PORTLET_ID,
			"filterCategoriesBy", "importInlineVocabulary", "vocabulariesIds",
			"50", "vocabulariesIds", "55", "importInlineCategories_50", "52",
			"importInlineCategories_55", "56",
			"assetTagNames", "unknown", "assetTagNames", "kids",
			"assetTagNames", "family", "preferences--timeZoneId--",
			"Europe/Madrid");

		Permissions.grant(
			SampleSite.NAVIGATION_PORTLET_ID, SampleSite.NAVIGATION_PORTLET_ID,
			"CONFIGURATION");

		new NavigationConfigurationActionImpl().processAction(
			new MockPortletConfig(), actionRequest, new MockActionResponse());

		PortletPreferences portletPreferences = actionRequest.getPreferences();

		Assert.assertEquals(
			"importInlineVocabulary",
			portletPreferences.getValue("filterCategoriesBy", null));
		Assert.assertEquals(
			"[50, 55]",
			Arrays.toString(
				portletPreferences.getValues("vocabulariesIds", null)));
		Assert.assertEquals(
			"52,56",
			portletPreferences.getValue("importInlineCategories", null));
		// Tag names are resolved to ids: unknown matches no tag and is dropped, while kids and
		// family give 61 and 60 in request order.
		Assert.assertEquals(
			"61,60", portletPreferences.getValue("assetTagIds", null));
		Assert.assertEquals(
			"Europe/Madrid", portletPreferences.getValue("timeZoneId", null));
	}

}
