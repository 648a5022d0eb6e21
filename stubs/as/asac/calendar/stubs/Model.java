/**
 * Stand-in for the portal: a model (CalendarBooking, Calendar, Group, Layout, ...) as a plain
 * property holder. getX / isX read property x, setX writes it; a getter with arguments, such as
 * getTitle(Locale), reads the same property. The first property is the primary key, which
 * equals, hashCode and getPrimaryKey use. A few getters are computed from other properties.
 */
package as.asac.calendar.stubs;

import com.liferay.calendar.recurrence.RecurrenceSerializer;
import com.liferay.portal.kernel.util.UnicodeProperties;
import com.liferay.portal.kernel.util.Validator;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

public class Model implements InvocationHandler {

	public static <T> T create(Class<T> type, Object... properties) {
		Model model = new Model(type);

		for (int i = 0; i < properties.length; i += 2) {
			model._properties.put((String)properties[i], properties[i + 1]);
		}

		return proxy(type, model);
	}

	/**
	 * An instance of the interface whose calls the handler answers.
	 */
	public static <T> T proxy(
		Class<T> type, InvocationHandler invocationHandler) {

		return type.cast(
			Proxy.newProxyInstance(
				Model.class.getClassLoader(), new Class<?>[] {type},
				invocationHandler));
	}

	public static Object get(Object proxy, String name) {
		return ((Model)Proxy.getInvocationHandler(proxy))._properties.get(name);
	}

	/**
	 * The model's properties as name, value pairs, the primary key first.
	 */
	public static List<Object> properties(Object proxy) {
		List<Object> properties = new ArrayList<>();

		((Model)Proxy.getInvocationHandler(
			proxy
		))._properties.forEach(
			(name, value) -> {
				properties.add(name);
				properties.add(value);
			}
		);

		return properties;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
		throws Throwable {

		String name = method.getName();
		Class<?> returnType = method.getReturnType();

		if (name.equals("equals")) {
			return (args[0] != null) && Proxy.isProxyClass(args[0].getClass()) &&
				(Proxy.getInvocationHandler(args[0]) instanceof Model) &&
				(((Model)Proxy.getInvocationHandler(args[0]))._type == _type) &&
				Objects.equals(_primaryKey(), Model.get(args[0], _firstName()));
		}
		else if (name.equals("hashCode")) {
			return Objects.hashCode(_primaryKey());
		}
		else if (name.equals("toString")) {
			return _type.getSimpleName() + _properties;
		}
		else if (name.equals("clone")) {
			Model model = new Model(_type);

			model._properties.putAll(_properties);

			return proxy(_type, model);
		}
		else if (name.equals("getPrimaryKey") ||
				 name.equals("getPrimaryKeyObj")) {

			return _primaryKey();
		}
		else if (name.equals("getRecurrenceObj")) {
			return RecurrenceSerializer.deserialize(
				(String)_properties.get("recurrence"),
				(TimeZone)invoke(proxy, _type.getMethod("getTimeZone"), null));
		}
		else if (name.equals("isRecurring")) {
			return Validator.isNotNull(_properties.get("recurrence"));
		}
		else if (name.equals("getDuration")) {
			return (long)_properties.get("endTime") -
				(long)_properties.get("startTime");
		}
		else if (name.equals("getTimeZone") &&
				 !_properties.containsKey("timeZone")) {

			return TimeZone.getTimeZone("UTC");
		}
		else if (name.equals("getDescriptiveName")) {
			// Gives the stored name for every group and ignores any locale. The portal's Group
			// builds its descriptive name from the group's kind, so a user's site gives the user's
			// full name.
			return _properties.get("name");
		}
		else if (name.equals("getSettingsProperties")) {
			UnicodeProperties unicodeProperties = new UnicodeProperties(true);

			unicodeProperties.fastLoad(
				(String)_properties.getOrDefault("settings", ""));

			return unicodeProperties;
		}
		else if (name.equals("getSettingsProperty")) {
			return ((UnicodeProperties)invoke(
				proxy, _type.getMethod("getSettingsProperties"),
				null)).getProperty((String)args[0]);
		}
		else if (name.equals("getLayoutSet")) {
			return PortalHost.find(
				com.liferay.portal.kernel.model.LayoutSet.class, "groupId",
				_properties.get("groupId"), "privateLayout",
				_properties.getOrDefault("privateLayout", false));
		}
		else if (name.equals("getCalendarResource")) {
			return PortalHost.get(
				com.liferay.calendar.model.CalendarResource.class,
				(Long)_properties.get("calendarResourceId"));
		}
		else if (name.startsWith("set") && (args != null) &&
				 (args.length == 1)) {

			_properties.put(_propertyName(name, 3), args[0]);

			return null;
		}

		String propertyName = null;

		if (name.startsWith("get")) {
			propertyName = _propertyName(name, 3);
		}
		else if (name.startsWith("is")) {
			propertyName = _propertyName(name, 2);
		}

		Object value = null;

		if (propertyName != null) {
			value = _properties.get(propertyName);
		}

		if ((value == null) && returnType.isPrimitive()) {
			if (returnType == boolean.class) {
				return false;
			}
			else if (returnType == int.class) {
				return 0;
			}
			else if (returnType == double.class) {
				return 0D;
			}
			else if (returnType == void.class) {
				return null;
			}

			return 0L;
		}

		return value;
	}

	private Model(Class<?> type) {
		_type = type;
	}

	private String _firstName() {
		return _properties.keySet().iterator().next();
	}

	private Object _primaryKey() {
		return _properties.get(_firstName());
	}

	private String _propertyName(String methodName, int prefixLength) {
		return Character.toLowerCase(methodName.charAt(prefixLength)) +
			methodName.substring(prefixLength + 1);
	}

	private final Map<String, Object> _properties = new LinkedHashMap<>();
	private final Class<?> _type;

}
