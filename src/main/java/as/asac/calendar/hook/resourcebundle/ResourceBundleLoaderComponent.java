/*
 * Adds this module's language keys to the calendar web bundle. The component registers as a
 * ResourceBundleLoader for that bundle and combines this module's content.Language bundle with the
 * bundle's existing loader, which is injected through the setter. Each lookup is passed to the
 * combined loader, with the local bundle placed first.
 */
package as.asac.calendar.hook.resourcebundle;

import com.liferay.portal.kernel.resource.bundle.AggregateResourceBundleLoader;
import com.liferay.portal.kernel.resource.bundle.CacheResourceBundleLoader;
import com.liferay.portal.kernel.resource.bundle.ClassResourceBundleLoader;
import com.liferay.portal.kernel.resource.bundle.ResourceBundleLoader;

import java.util.Locale;
import java.util.ResourceBundle;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component(
	immediate = true,
	property = {
		"bundle.symbolic.name=com.liferay.calendar.web",
		"resource.bundle.base.name=content.Language",
		"servlet.context.name=calendar-web"
	}
)
public class ResourceBundleLoaderComponent implements ResourceBundleLoader {

	@Override
	public ResourceBundle loadResourceBundle(Locale locale) {
		return _resourceBundleLoader.loadResourceBundle(locale);
	}

	// The filter matches the calendar web bundle's loaders but excludes this component's own name,
	// so the loader injected here is never this component.
	@Reference(
		target = "(&(bundle.symbolic.name=com.liferay.calendar.web)(!(component.name=as.asac.calendar.hook.resourcebundle.ResourceBundleLoaderComponent)))",
		unbind = "-"
	)
	public void setResourceBundleLoader(
		ResourceBundleLoader resourceBundleLoader
			) {
		// The local bundle is read through this module's class loader and wrapped in a cache, so
		// repeated lookups for a locale reuse the loaded bundle.
		_resourceBundleLoader = new AggregateResourceBundleLoader(
			new CacheResourceBundleLoader(
				new ClassResourceBundleLoader(
					"content.Language",
					ResourceBundleLoaderComponent.class.getClassLoader())),
			resourceBundleLoader);
	}

	private AggregateResourceBundleLoader _resourceBundleLoader;

}
