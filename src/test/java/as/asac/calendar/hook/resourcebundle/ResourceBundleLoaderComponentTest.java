/*
 * Checks the loader that ResourceBundleLoaderComponent builds on top of a referenced calendar web
 * loader. For "manage-calendars" the module's text must win over the referenced loader's text.
 * "new-calendar" must still resolve to "New Calendar".
 */
package as.asac.calendar.hook.resourcebundle;

import as.asac.calendar.example.SampleSite;
import as.asac.calendar.stubs.Components;

import com.liferay.portal.kernel.resource.bundle.ResourceBundleLoader;
import com.liferay.portal.kernel.util.LocaleUtil;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

import org.junit.Assert;
import org.junit.Test;

public class ResourceBundleLoaderComponentTest {

	@Test
	public void testModuleKeysComeFirst() throws Exception {
		SampleSite.seed();

		// Returns the same two keys for every locale. Its "manage-calendars" text differs from the
		// expected one, so the first assertion shows which bundle answered.
		ResourceBundleLoader calendarWebResourceBundleLoader =
			locale -> new ListResourceBundle() {

				@Override
				protected Object[][] getContents() {
					return new Object[][] {
						{"manage-calendars", "Calendars of calendar-web"},
						{"new-calendar", "New Calendar"}
					};
				}

			};

		ResourceBundle resourceBundle = Components.reference(
			new ResourceBundleLoaderComponent(),
			calendarWebResourceBundleLoader
		).loadResourceBundle(
			LocaleUtil.US
		);

		Assert.assertEquals(
			"Manage Calendars", resourceBundle.getString("manage-calendars"));
		Assert.assertEquals(
			"New Calendar", resourceBundle.getString("new-calendar"));
	}

}
