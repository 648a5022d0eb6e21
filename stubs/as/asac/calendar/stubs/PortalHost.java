/**
 * Stand-in for the portal: starts the stand-in host (the kernel's utils set to the portal's own
 * implementations where they work alone, the stand-in services, an in-memory HSQLDB as the
 * portal database) and holds the site's models in memory.
 */
package as.asac.calendar.stubs;

import com.liferay.expando.kernel.model.ExpandoBridge;
import com.liferay.expando.kernel.util.ExpandoBridgeFactory;
import com.liferay.portal.json.JSONFactoryImpl;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.portletdisplaytemplate.PortletDisplayTemplateManager;
import com.liferay.portal.kernel.security.permission.ResourceActions;
import com.liferay.portal.kernel.security.permission.ResourceActionsUtil;
import com.liferay.portal.kernel.template.TemplateVariableGroup;
import com.liferay.portal.kernel.util.CalendarFactoryUtil;
import com.liferay.portal.kernel.util.DateFormatFactoryUtil;
import com.liferay.portal.kernel.util.FriendlyURLNormalizerUtil;
import com.liferay.portal.kernel.util.HtmlUtil;
import com.liferay.portal.kernel.util.Http;
import com.liferay.portal.kernel.util.HttpUtil;
import com.liferay.portal.kernel.util.InfrastructureUtil;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.util.CalendarFactoryImpl;
import com.liferay.portal.util.DateFormatFactoryImpl;
import com.liferay.portal.util.FriendlyURLNormalizerImpl;
import com.liferay.portal.util.HtmlImpl;
import com.liferay.portal.util.LocalizationImpl;
import com.liferay.registry.BasicRegistryImpl;
import com.liferay.registry.Registry;
import com.liferay.registry.RegistryUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.hsqldb.jdbc.JDBCDataSource;

public class PortalHost {

	@SuppressWarnings("unchecked")
	public static <T> T add(Class<T> type, Object... properties) {
		T model = Model.create(type, properties);

		_models.computeIfAbsent(
			type, key -> new LinkedHashMap<>()
		).put(
			properties[1], model
		);

		return model;
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> all(Class<T> type) {
		return new ArrayList<>(
			(java.util.Collection<T>)_models.getOrDefault(
				type, new HashMap<>()
			).values());
	}

	public static <T> T find(Class<T> type, Object... properties) {
		List<T> models = findAll(type, properties);

		return models.isEmpty() ? null : models.get(0);
	}

	public static <T> List<T> findAll(Class<T> type, Object... properties) {
		List<T> models = new ArrayList<>();

		for (T model : all(type)) {
			boolean matches = true;

			for (int i = 0; i < properties.length; i += 2) {
				if (!Objects.equals(
						Model.get(model, (String)properties[i]),
						properties[i + 1])) {

					matches = false;
				}
			}

			if (matches) {
				models.add(model);
			}
		}

		return models;
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(Class<T> type, Object primaryKey) {
		return (T)_models.getOrDefault(
			type, new HashMap<>()
		).get(
			primaryKey
		);
	}

	/**
	 * The stored setup of a portlet on a page, as the portal keeps it.
	 */
	public static javax.portlet.PortletPreferences setup(
		long plid, String portletId) {

		return _setups.computeIfAbsent(
			plid + "|" + portletId,
			key -> new org.springframework.mock.web.portlet.
				MockPortletPreferences());
	}

	public static Map<String, javax.portlet.PortletPreferences> setups() {
		return _setups;
	}

	public static synchronized void start() throws Exception {
		_models.clear();
		_setups.clear();

		Permissions.start();
		Scheduler.entries().clear();
		SearchEngine.documents().clear();

		if (_started) {
			_clearDatabase();

			return;
		}

		_started = true;

		_showFieldModifiers();

		RegistryUtil.setRegistry(new BasicRegistryImpl());

		com.liferay.portal.kernel.util.PropsUtil.setProps(
			new com.liferay.portal.util.PropsImpl());

		// Every ResourceActions call gives an empty list, so no resource actions are known.
		new ResourceActionsUtil().setResourceActions(
			Model.proxy(
				ResourceActions.class,
				(proxy, method, args) -> new ArrayList<>()));
		new com.liferay.portal.kernel.servlet.BrowserSnifferUtil().
			setBrowserSniffer(new com.liferay.portal.servlet.BrowserSnifferImpl());
		new CalendarFactoryUtil().setCalendarFactory(new CalendarFactoryImpl());
		new DateFormatFactoryUtil().setDateFormatFactory(
			new DateFormatFactoryImpl());
		new FriendlyURLNormalizerUtil().setFriendlyURLNormalizer(
			new FriendlyURLNormalizerImpl());
		new HtmlUtil().setHtml(new HtmlImpl());
		// Every Http call is answered as addParameter, with its first three arguments as URL, name
		// and value.
		new HttpUtil().setHttp(
			Model.proxy(
				Http.class,
				(proxy, method, args) -> _addParameter(
					(String)args[0], (String)args[1],
					String.valueOf(args[2]))));
		new JSONFactoryUtil().setJSONFactory(new JSONFactoryImpl());
		new LocalizationUtil().setLocalization(new LocalizationImpl());
		new com.liferay.portal.kernel.security.xml.SecureXMLFactoryProviderUtil().
			setSecureXMLFactoryProvider(
				new com.liferay.portal.security.xml.
					SecureXMLFactoryProviderImpl());

		JDBCDataSource dataSource = new JDBCDataSource();

		dataSource.setUrl("jdbc:hsqldb:mem:portal");
		dataSource.setUser("SA");

		new InfrastructureUtil().setDataSource(dataSource);

		Registry registry = RegistryUtil.getRegistry();

		// Each ExpandoBridge call gives a new empty map, so custom attributes are never stored.
		registry.registerService(
			ExpandoBridgeFactory.class,
			Model.proxy(
				ExpandoBridgeFactory.class,
				(proxy, method, args) -> Model.proxy(
					ExpandoBridge.class,
					(bridgeProxy, bridgeMethod, bridgeArgs) ->
						new HashMap<>())));
		// Every PortletDisplayTemplateManager call gives the same fixed variable groups, whatever
		// the class or template asked about.
		registry.registerService(
			PortletDisplayTemplateManager.class,
			Model.proxy(
				PortletDisplayTemplateManager.class,
				(proxy, method, args) -> _templateVariableGroups()));

		Services.register();
		Portlets.setUp();
		Queries.setUp();
		SearchEngine.setUp();
	}

	/**
	 * Http's addParameter, the one member of Http the module calls (the portal's HttpImpl needs
	 * the portal's whole configuration).
	 */
	private static String _addParameter(String url, String name, String value)
		throws java.io.UnsupportedEncodingException {

		return url + (url.contains("?") ? "&" : "?") + name + "=" +
			java.net.URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * The variable groups that the portal offers every display template: the entries under
	 * "fields", and the theme display and locale under "general-variables".
	 */
	private static Map<String, TemplateVariableGroup>
		_templateVariableGroups() {

		TemplateVariableGroup fieldsTemplateVariableGroup =
			new TemplateVariableGroup("fields");

		fieldsTemplateVariableGroup.addCollectionVariable(
			"entries", List.class, "entries", "entry", Object.class, "curEntry",
			null);

		TemplateVariableGroup generalTemplateVariableGroup =
			new TemplateVariableGroup("general-variables");

		generalTemplateVariableGroup.addVariable(
			"locale", java.util.Locale.class, "locale");
		generalTemplateVariableGroup.addVariable(
			"theme-display",
			com.liferay.portal.kernel.theme.ThemeDisplay.class,
			"themeDisplay");

		Map<String, TemplateVariableGroup> templateVariableGroups =
			new LinkedHashMap<>();

		templateVariableGroups.put("fields", fieldsTemplateVariableGroup);
		templateVariableGroups.put(
			"general-variables", generalTemplateVariableGroup);

		return templateVariableGroups;
	}

	/**
	 * The portal runs on Java 8 or 11, where the kernel's ReflectionUtil reads Field.modifiers;
	 * newer Java hides that field from reflection, so the filter that hides it is dropped here.
	 */
	private static void _showFieldModifiers() {
		try {
			Method getDeclaredFields0 = Class.class.getDeclaredMethod(
				"getDeclaredFields0", boolean.class);

			getDeclaredFields0.setAccessible(true);

			Class<?> reflectionClass = Class.forName(
				"jdk.internal.reflect.Reflection");

			for (Field field :
					(Field[])getDeclaredFields0.invoke(
						reflectionClass, false)) {

				if (field.getName().equals("fieldFilterMap")) {
					field.setAccessible(true);
					field.set(null, new HashMap<>());
				}
			}
		}
		catch (ReflectiveOperationException reflectiveOperationException) {
			throw new IllegalStateException(reflectiveOperationException);
		}
	}

	private static void _clearDatabase() throws Exception {
		try (java.sql.Connection connection =
				com.liferay.portal.kernel.dao.jdbc.DataAccess.getConnection();
			java.sql.Statement statement = connection.createStatement()) {

			statement.executeUpdate("drop schema public cascade");
		}
	}

	private static final Map<String, javax.portlet.PortletPreferences>
		_setups = new HashMap<>();
	private static final Map<Class<?>, Map<Object, Object>> _models =
		new HashMap<>();
	private static boolean _started;

}
