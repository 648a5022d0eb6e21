/**
 * Stand-in for the portal's portlet container: the Portal, Language and PortletURLFactory that
 * the module reaches through PortalUtil, LanguageUtil and PortletURLFactoryUtil, the portlet URLs
 * they build, and requests filled as the portal fills them (theme display, HTTP request).
 */
package as.asac.calendar.stubs;

import com.liferay.document.library.kernel.util.DL;
import com.liferay.document.library.kernel.util.DLUtil;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.model.Company;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.model.PortletPreferencesIds;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.LiferayPortletRequest;
import com.liferay.portal.kernel.portlet.LiferayPortletResponse;
import com.liferay.portal.kernel.portlet.LiferayPortletURL;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactory;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactoryUtil;
import com.liferay.portal.kernel.portlet.PortletURLFactoryUtil;
import com.liferay.portal.kernel.repository.model.FileEntry;
import com.liferay.portal.kernel.repository.model.FileVersion;
import com.liferay.portal.kernel.service.ClassNameLocalServiceUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.HtmlUtil;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.PortletKeys;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.InputStream;
import java.io.InputStreamReader;


import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletURL;
import javax.portlet.RenderResponse;
import javax.portlet.WindowState;

import javax.servlet.http.HttpServletRequest;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.portlet.MockPortletPreferences;
import org.springframework.mock.web.portlet.MockPortletRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;

@SuppressWarnings("unchecked")
public class Portlets {

	public static <T extends MockPortletRequest> T request(
		T portletRequest, ThemeDisplay themeDisplay, String... parameters) {

		MockHttpServletRequest httpServletRequest =
			new MockHttpServletRequest();

		httpServletRequest.setAttribute(WebKeys.THEME_DISPLAY, themeDisplay);

		portletRequest.setAttribute(
			MockHttpServletRequest.class.getName(), httpServletRequest);
		portletRequest.setAttribute(WebKeys.THEME_DISPLAY, themeDisplay);

		for (int i = 0; i < parameters.length; i += 2) {
			httpServletRequest.addParameter(parameters[i], parameters[i + 1]);
			portletRequest.addParameter(parameters[i], parameters[i + 1]);
		}

		return portletRequest;
	}

	public static void setUp() {
		java.util.Set<Locale> availableLocales = new java.util.HashSet<>(
			Arrays.asList(LocaleUtil.US, LocaleUtil.SPAIN));

		new LanguageUtil().setLanguage(
			Model.proxy(
				com.liferay.portal.kernel.language.Language.class,
				(proxy, method, args) -> {
					if (method.getName().equals("getAvailableLocales")) {
						return availableLocales;
					}
					else if (method.getName().equals(
								"isDuplicateLanguageCode")) {

						return availableLocales.stream(
						).filter(
							locale -> locale.getLanguage().equals(args[0])
						).count() > 1;
					}
					else if (method.getName().equals("isAvailableLocale")) {
						return availableLocales.contains(
							(args[args.length - 1] instanceof Locale) ?
								args[args.length - 1] :
									LocaleUtil.fromLanguageId(
										(String)args[args.length - 1], false,
										false));
					}

					// Every other Language method is read as a key lookup from its second
					// argument, with a missing key giving the key itself. Format arguments are
					// never filled in, so LanguageUtil.format gives the pattern unchanged, unlike
					// the portal's Language.
					String key = (String)args[1];

					if ((args[0] instanceof ResourceBundle) &&
						((ResourceBundle)args[0]).containsKey(key)) {

						return ((ResourceBundle)args[0]).getString(key);
					}

					return _languageKeys().getProperty(key, key);
				}));

		new PortalUtil().setPortal(
			Model.proxy(
				com.liferay.portal.kernel.util.Portal.class,
				(proxy, method, args) -> {
					String name = method.getName();

					if (name.equals("getHttpServletRequest")) {
						return ((PortletRequest)args[0]).getAttribute(
							MockHttpServletRequest.class.getName());
					}
					else if (name.equals("getLiferayPortletResponse")) {
						// Every call on this response gives a new render URL, whatever the method.
						return Model.proxy(
							LiferayPortletResponse.class,
							(responseProxy, responseMethod, responseArgs) ->
								((RenderResponse)args[0]).createRenderURL());
					}
					else if (name.equals("getLiferayPortletRequest")) {
						return _liferayPortletRequest((PortletRequest)args[0]);
					}
					else if (name.equals("getClassNameId")) {
						return ClassNameLocalServiceUtil.getClassNameId(
							(args[0] instanceof Class) ?
								((Class<?>)args[0]).getName() :
									(String)args[0]);
					}
					else if (name.equals("getPortletTitle")) {
						return LanguageUtil.get(
							(Locale)args[1],
							"javax.portlet.title." + args[0]);
					}
					else if (name.equals("getCurrentURL")) {
						// The current URL is a fixed text rather than the request's.
						return "/current";
					}
					else if (name.equals("getPortletId")) {
						return ((PortletRequest)args[0]).getAttribute(
							WebKeys.PORTLET_ID);
					}
					else if (name.equals("escapeRedirect") ||
							 name.equals("getOriginalServletRequest")) {

						// Redirects come back unchanged, with none of the portal's checks of
						// allowed hosts.
						return args[0];
					}
					else if (name.equals("getCompanyId")) {
						return ((ThemeDisplay)((PortletRequest)args[0]).
							getAttribute(WebKeys.THEME_DISPLAY)).getCompanyId();
					}

					// Any other Portal method gives null.
					return null;
				}));

		new DLUtil().setDL(
			Model.proxy(
				DL.class,
				(proxy, method, args) -> {
					FileEntry fileEntry = (FileEntry)args[0];

					// Every DL call is answered as a file URL built from its first four arguments,
					// whatever the method.
					return String.format(
						"/documents/%d/%d/%s/%s?version=%s%s",
						fileEntry.getGroupId(), fileEntry.getFolderId(),
						URLEncoder.encode(fileEntry.getTitle(), "UTF-8"),
						fileEntry.getUuid(),
						((FileVersion)args[1]).getVersion(), args[3]);
				}));

		new PortletPreferencesFactoryUtil().setPortletPreferencesFactory(
			Model.proxy(
				PortletPreferencesFactory.class,
				(proxy, method, args) -> {
					if (method.getName().equals("fromDefaultXML")) {
						return fromXML((String)args[0]);
					}
					else if (method.getName().equals(
								"getPortletPreferencesIds")) {

						ThemeDisplay themeDisplay =
							(ThemeDisplay)((HttpServletRequest)args[0]).
								getAttribute(WebKeys.THEME_DISPLAY);

						return new PortletPreferencesIds(
							themeDisplay.getCompanyId(),
							PortletKeys.PREFS_OWNER_ID_DEFAULT,
							PortletKeys.PREFS_OWNER_TYPE_LAYOUT,
							themeDisplay.getPlid(), (String)args[1]);
					}

					// Any other method is read as getPortletSetup(layout, portletId), served from
					// PortalHost's per-page store and ignoring default preferences.
					Layout layout = (Layout)args[0];

					return PortalHost.setup(layout.getPlid(), (String)args[1]);
				}));

		new PortletURLFactoryUtil().setPortletURLFactory(
			Model.proxy(
				com.liferay.portal.kernel.portlet.PortletURLFactory.class,
				(proxy, method, args) -> portletURL(
					(String)args[1], (Layout)args[2], (String)args[3])));
	}

	public static LiferayPortletURL portletURL(
		String portletId, Layout layout, String lifecycle) {

		Map<String, String[]> parameters = new LinkedHashMap<>();
		Map<String, Object> state = new HashMap<>();

		state.put("PortletId", portletId);
		state.put("PortletMode", PortletMode.VIEW);
		state.put("WindowState", WindowState.NORMAL);

		return Model.proxy(
			LiferayPortletURL.class,
			(proxy, method, args) -> {
				String name = method.getName();

				if (name.equals("setParameter")) {
					parameters.put(
						(String)args[0],
						(args[1] instanceof String[]) ? (String[])args[1] :
							new String[] {(String)args[1]});
				}
				else if (name.equals("setParameters")) {
					parameters.clear();
					parameters.putAll((Map<String, String[]>)args[0]);
				}
				else if (name.equals("getParameter")) {
					String[] values = parameters.get(args[0]);

					return (values == null) ? null : values[0];
				}
				else if (name.equals("getParameterMap")) {
					return parameters;
				}
				else if (name.equals("getLifecycle")) {
					return lifecycle;
				}
				else if (name.startsWith("set") &&
						 state.containsKey(name.substring(3))) {

					state.put(name.substring(3), args[0]);
				}
				else if (name.startsWith("get") &&
						 state.containsKey(name.substring(3))) {

					return state.get(name.substring(3));
				}
				else if (name.equals("toString")) {
					// The text has a fixed localhost base and leaves out the portlet mode, which
					// the portal's URLs carry as p_p_mode.
					StringBuilder sb = new StringBuilder(
						"http://localhost/c/portal/layout?p_l_id=");

					sb.append(layout.getPlid());
					sb.append("&p_p_id=");
					sb.append(state.get("PortletId"));
					sb.append("&p_p_lifecycle=");
					// Only the render phase becomes 0. Any other lifecycle is written as its name,
					// where the portal writes 1 for action and 2 for resource URLs.
					sb.append(
						PortletRequest.RENDER_PHASE.equals(lifecycle) ? "0" :
							lifecycle);
					sb.append("&p_p_state=");
					sb.append(state.get("WindowState"));

					for (Map.Entry<String, String[]> entry :
							parameters.entrySet()) {

						for (String value : entry.getValue()) {
							sb.append("&_");
							sb.append(state.get("PortletId"));
							sb.append("_");
							sb.append(entry.getKey());
							sb.append("=");
							sb.append(URLEncoder.encode(value, "UTF-8"));
						}
					}

					return sb.toString();
				}
				else if (name.equals("hashCode")) {
					// Equality is by identity, so two URLs with the same parameters are never
					// equal.
					return System.identityHashCode(proxy);
				}
				else if (name.equals("equals")) {
					return proxy == args[0];
				}

				return null;
			});
	}

	/**
	 * A render response of the portlet on the page, whose URLs are the portal's portlet URLs.
	 */
	public static MockRenderResponse renderResponse(
		Layout layout, String portletId) {

		MockRenderResponse renderResponse = new MockRenderResponse() {

			@Override
			public PortletURL createRenderURL() {
				return portletURL(
					portletId, layout, PortletRequest.RENDER_PHASE);
			}

		};

		renderResponse.setNamespace("_" + portletId + "_");

		return renderResponse;
	}

	/**
	 * Reads preferences stored as the portal's portlet-preferences XML.
	 */
	public static PortletPreferences fromXML(String xml) throws Exception {
		PortletPreferences portletPreferences = new MockPortletPreferences();

		Matcher matcher = Pattern.compile(
			"<preference><name>(.*?)</name>(.*?)</preference>"
		).matcher(
			xml
		);

		// Only the exact tag layout that toXML writes is read. Whitespace between tags or a
		// preference spanning lines is not matched, and read-only flags are dropped.
		while (matcher.find()) {
			List<String> values = new ArrayList<>();

			Matcher valueMatcher = Pattern.compile(
				"<value>(.*?)</value>"
			).matcher(
				matcher.group(2)
			);

			while (valueMatcher.find()) {
				values.add(HtmlUtil.unescape(valueMatcher.group(1)));
			}

			portletPreferences.setValues(
				HtmlUtil.unescape(matcher.group(1)),
				values.toArray(new String[0]));
		}

		return portletPreferences;
	}

	public static ThemeDisplay themeDisplay(
			long companyId, long scopeGroupId, Layout layout, User user)
		throws Exception {


		ThemeDisplay themeDisplay = new ThemeDisplay();

		themeDisplay.setCompany(
			Model.create(Company.class, "companyId", companyId));
		themeDisplay.setLanguageId("en_US");
		themeDisplay.setLayout(layout);
		themeDisplay.setLayoutSet(layout.getLayoutSet());
		themeDisplay.setLocale(LocaleUtil.US);
		themeDisplay.setPermissionChecker(
			Permissions.checker(user.getUserId()));
		themeDisplay.setPlid(layout.getPlid());
		themeDisplay.setScopeGroupId(scopeGroupId);
		themeDisplay.setSiteGroupId(scopeGroupId);
		themeDisplay.setTimeZone(TimeZone.getTimeZone(user.getTimeZoneId()));
		themeDisplay.setUser(user);

		return themeDisplay;
	}

	/**
	 * Writes preferences as the portal's portlet-preferences XML.
	 */
	public static String toXML(PortletPreferences portletPreferences) {
		StringBuilder sb = new StringBuilder("<portlet-preferences>");

		for (Map.Entry<String, String[]> entry :
				portletPreferences.getMap().entrySet()) {

			sb.append("<preference><name>");
			sb.append(HtmlUtil.escape(entry.getKey()));
			sb.append("</name>");

			for (String value : entry.getValue()) {
				sb.append("<value>");
				sb.append(HtmlUtil.escape(value));
				sb.append("</value>");
			}

			sb.append("</preference>");
		}

		sb.append("</portlet-preferences>");

		return sb.toString();
	}

	/**
	 * The module's language keys, then the portal's (content/Language.properties of each jar).
	 */
	private static synchronized Properties _languageKeys() throws Exception {
		if (_languageKeys == null) {
			_languageKeys = new Properties();

			for (URL url :
					Collections.list(
						Portlets.class.getClassLoader().getResources(
							"content/Language.properties"))) {

				Properties properties = new Properties();

				try (InputStream inputStream = url.openStream()) {
					properties.load(
						new InputStreamReader(inputStream, "UTF-8"));
				}

				properties.forEach(_languageKeys::putIfAbsent);
			}
		}

		return _languageKeys;
	}

	private static LiferayPortletRequest _liferayPortletRequest(
		PortletRequest portletRequest) {

		return Model.proxy(
			LiferayPortletRequest.class,
			(proxy, method, args) -> {
				if (method.getName().equals("getPortletName")) {
					return String.valueOf(
						portletRequest.getAttribute(WebKeys.PORTLET_ID));
				}
				else if (method.getName().equals("getPlid")) {
					return ((ThemeDisplay)portletRequest.getAttribute(
						WebKeys.THEME_DISPLAY)).getPlid();
				}

				// Every other method runs on the mock portlet request through reflection.
				return method.invoke(portletRequest, args);
			});
	}

	private static Properties _languageKeys;

}
