/**
 * Stand-in for the portal's portlet container: the Portal, Language and PortletURLFactory that
 * the module reaches through PortalUtil, LanguageUtil and PortletURLFactoryUtil, the portlet URLs
 * they build, and requests filled as the portal fills them (theme display, HTTP request).
 */
package as.asac.calendar.stubs;

import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.model.Company;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.LiferayPortletURL;
import com.liferay.portal.kernel.portlet.PortletURLFactoryUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.WebKeys;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.portlet.PortletRequest;
import javax.portlet.WindowState;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.portlet.MockPortletRequest;

public class Portlets {

	public static <T extends MockPortletRequest> T request(
		T portletRequest, ThemeDisplay themeDisplay, String... parameters) {

		MockHttpServletRequest httpServletRequest =
			new MockHttpServletRequest();

		httpServletRequest.setAttribute(WebKeys.THEME_DISPLAY, themeDisplay);

		portletRequest.setAttribute(
			MockHttpServletRequest.class.getName(), httpServletRequest);
		portletRequest.setAttribute(WebKeys.THEME_DISPLAY, themeDisplay);
		portletRequest.setAttribute(
			"LIFERAY_SHARED_THEME_DISPLAY", themeDisplay);

		for (int i = 0; i < parameters.length; i += 2) {
			httpServletRequest.addParameter(parameters[i], parameters[i + 1]);
			portletRequest.addParameter(parameters[i], parameters[i + 1]);
		}

		return portletRequest;
	}

	public static void setUp() {
		new LanguageUtil().setLanguage(
			_proxy(
				com.liferay.portal.kernel.language.Language.class,
				(proxy, method, args) -> {
					if (method.getName().equals("getAvailableLocales")) {
						return new java.util.HashSet<>(
							Arrays.asList(LocaleUtil.US, LocaleUtil.SPAIN));
					}

					String key = (String)args[1];

					if (args[0] instanceof ResourceBundle) {
						ResourceBundle resourceBundle =
							(ResourceBundle)args[0];

						if (resourceBundle.containsKey(key)) {
							return resourceBundle.getString(key);
						}
					}

					ResourceBundle resourceBundle = ResourceBundle.getBundle(
						"content.Language");

					if (resourceBundle.containsKey(key)) {
						return resourceBundle.getString(key);
					}

					return key;
				}));

		new PortalUtil().setPortal(
			_proxy(
				com.liferay.portal.kernel.util.Portal.class,
				(proxy, method, args) -> {
					String name = method.getName();

					if (name.equals("getHttpServletRequest")) {
						return ((PortletRequest)args[0]).getAttribute(
							MockHttpServletRequest.class.getName());
					}
					else if (name.equals("getClassNameId")) {
						return new Services.ClassNames().getClassNameId(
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
						return "/current";
					}
					else if (name.equals("getPortletId")) {
						return ((PortletRequest)args[0]).getAttribute(
							WebKeys.PORTLET_ID);
					}
					else if (name.equals("escapeRedirect")) {
						return args[0];
					}
					else if (name.equals("getCompanyId")) {
						return ((ThemeDisplay)((PortletRequest)args[0]).
							getAttribute(WebKeys.THEME_DISPLAY)).getCompanyId();
					}

					return null;
				}));

		new PortletURLFactoryUtil().setPortletURLFactory(
			_proxy(
				com.liferay.portal.kernel.portlet.PortletURLFactory.class,
				(proxy, method, args) -> portletURL(
					(String)args[1], (Layout)args[2], (String)args[3])));
	}

	public static LiferayPortletURL portletURL(
		String portletId, Layout layout, String lifecycle) {

		Map<String, String[]> parameters = new LinkedHashMap<>();
		WindowState[] windowState = {WindowState.NORMAL};

		return _proxy(
			LiferayPortletURL.class,
			(proxy, method, args) -> {
				String name = method.getName();

				if (name.equals("setParameter")) {
					parameters.put(
						(String)args[0],
						(args[1] instanceof String[]) ? (String[])args[1] :
							new String[] {(String)args[1]});
				}
				else if (name.equals("getParameter")) {
					String[] values = parameters.get(args[0]);

					return (values == null) ? null : values[0];
				}
				else if (name.equals("getParameterMap")) {
					return parameters;
				}
				else if (name.equals("setWindowState")) {
					windowState[0] = (WindowState)args[0];
				}
				else if (name.equals("getWindowState")) {
					return windowState[0];
				}
				else if (name.equals("toString")) {
					StringBuilder sb = new StringBuilder(
						"http://localhost/c/portal/layout?p_l_id=");

					sb.append(layout.getPlid());
					sb.append("&p_p_id=");
					sb.append(portletId);
					sb.append("&p_p_lifecycle=");
					sb.append(lifecycle);
					sb.append("&p_p_state=");
					sb.append(windowState[0]);

					for (Map.Entry<String, String[]> entry :
							parameters.entrySet()) {

						for (String value : entry.getValue()) {
							sb.append("&_");
							sb.append(portletId);
							sb.append("_");
							sb.append(entry.getKey());
							sb.append("=");
							sb.append(
								java.net.URLEncoder.encode(value, "UTF-8"));
						}
					}

					return sb.toString();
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
		themeDisplay.setPlid(layout.getPlid());
		themeDisplay.setScopeGroupId(scopeGroupId);
		themeDisplay.setSiteGroupId(scopeGroupId);
		themeDisplay.setTimeZone(TimeZone.getTimeZone(user.getTimeZoneId()));
		themeDisplay.setUser(user);

		return themeDisplay;
	}

	private static <T> T _proxy(
		Class<T> type, java.lang.reflect.InvocationHandler invocationHandler) {

		return type.cast(
			Proxy.newProxyInstance(
				Portlets.class.getClassLoader(), new Class<?>[] {type},
				invocationHandler));
	}

}
