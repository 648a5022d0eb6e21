/**
 * Stand-in for the portal's OSGi runtime (Declarative Services): reads a component's descriptor
 * (OSGI-INF/<class>.xml, written by bnd), sets its references and calls its activate and
 * deactivate methods as the runtime would.
 */
package as.asac.calendar.stubs;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Components {

	public static <T> T activate(T component) throws Exception {
		_call(component, _descriptor(component).getAttribute("activate"));

		return component;
	}

	public static void deactivate(Object component) throws Exception {
		_call(component, _descriptor(component).getAttribute("deactivate"));
	}

	/**
	 * Hands each service to the component's reference of its interface, through the bind method
	 * or the field that the descriptor names.
	 */
	public static <T> T reference(T component, Object... services)
		throws Exception {

		NodeList nodeList = _descriptor(
			component
		).getElementsByTagName(
			"reference"
		);

		for (int i = 0; i < nodeList.getLength(); i++) {
			Element element = (Element)nodeList.item(i);

			Class<?> type = Class.forName(element.getAttribute("interface"));

			// Binds every service of the interface, whatever the reference's cardinality or target
			// filter. The Declarative Services runtime honours both.
			for (Object service : services) {
				if (!type.isInstance(service)) {
					continue;
				}

				if (element.hasAttribute("field")) {
					Field field = _field(
						component.getClass(), element.getAttribute("field"));

					field.setAccessible(true);
					field.set(component, service);
				}
				else {
					Method method = _method(
						component.getClass(), element.getAttribute("bind"));

					method.setAccessible(true);
					method.invoke(component, service);
				}
			}
		}

		return component;
	}

	private static void _call(Object component, String methodName)
		throws Exception {

		if (methodName.isEmpty()) {
			return;
		}

		Method method = _method(component.getClass(), methodName);

		method.setAccessible(true);

		if (method.getParameterCount() == 0) {
			method.invoke(component);
		}
		else {
			// Passes an empty property map, while the Declarative Services runtime passes the
			// component's configuration properties.
			method.invoke(component, new HashMap<String, Object>());
		}
	}

	private static Element _descriptor(Object component) throws Exception {
		return DocumentBuilderFactory.newInstance(
		).newDocumentBuilder(
		).parse(
			Components.class.getClassLoader().getResourceAsStream(
				"OSGI-INF/" + component.getClass().getName() + ".xml")
		).getDocumentElement();
	}

	private static Field _field(Class<?> clazz, String name)
		throws NoSuchFieldException {

		try {
			return clazz.getDeclaredField(name);
		}
		catch (NoSuchFieldException noSuchFieldException) {
			return _field(clazz.getSuperclass(), name);
		}
	}

	private static Method _method(Class<?> clazz, String name)
		throws NoSuchMethodException {

		for (Method method : clazz.getDeclaredMethods()) {
			if (method.getName().equals(name)) {
				return method;
			}
		}

		return _method(clazz.getSuperclass(), name);
	}

}
