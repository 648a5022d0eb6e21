/**
 * Stand-in for the portal's OSGi framework: FrameworkUtil.getBundle answers with one bundle whose
 * context serves the services registered in Services to their ServiceTrackers.
 */
package as.asac.calendar.stubs;

import java.util.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.connect.FrameworkUtilHelper;

public class StubFrameworkUtilHelper implements FrameworkUtilHelper {

	@Override
	public Optional<Bundle> getBundle(Class<?> classFromBundle) {
		// Every class gets this one bundle, unlike OSGi, which gives the class's own bundle.
		return Optional.of(_bundle);
	}

	/**
	 * A reference to the service registered under the class name, which it carries as its
	 * objectClass property.
	 */
	private static ServiceReference<?> _serviceReference(String className) {
		return Model.proxy(
			ServiceReference.class,
			(proxy, method, args) -> {
				String name = method.getName();

				if (name.equals("getProperty")) {
					return Constants.OBJECTCLASS.equals(args[0]) ?
						new String[] {className} : null;
				}
				else if (name.equals("compareTo")) {
					// Always 0, unlike OSGi, which orders by ranking and id.
					return 0;
				}
				else if (name.equals("hashCode")) {
					return System.identityHashCode(proxy);
				}
				else if (name.equals("equals")) {
					return proxy == args[0];
				}

				return null;
			});
	}

	private static final BundleContext _bundleContext = Model.proxy(
		BundleContext.class,
		(proxy, method, args) -> {
			String name = method.getName();

			if (name.equals("createFilter")) {
				return FrameworkUtil.createFilter((String)args[0]);
			}
			else if (name.equals("getServiceReferences") ||
					 name.equals("getAllServiceReferences")) {

				// Ignores the filter argument, unlike OSGi, which applies it.
				if (Services.service((String)args[0]) == null) {
					return null;
				}

				return new ServiceReference<?>[] {
					_serviceReference((String)args[0])
				};
			}
			else if (name.equals("getService")) {
				String[] objectClass =
					(String[])((ServiceReference<?>)args[0]).getProperty(
						Constants.OBJECTCLASS);

				return Services.service(objectClass[0]);
			}
			else if (name.equals("ungetService")) {
				return true;
			}

			return null;
		});

	private static final Bundle _bundle = Model.proxy(
		Bundle.class,
		(proxy, method, args) -> {
			if (method.getName().equals("getBundleContext")) {
				return _bundleContext;
			}
			else if (method.getName().equals("getState")) {
				return Bundle.ACTIVE;
			}

			return null;
		});

}
