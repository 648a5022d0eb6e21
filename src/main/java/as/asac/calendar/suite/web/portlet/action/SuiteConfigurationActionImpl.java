/*
 * Handles the suite portlet's configuration form in two modes chosen by the cmd parameter. With
 * delete, it removes one calendar's page mappings from the layout set settings and optionally
 * redirects, without running the inherited action. Otherwise it saves the same filter preferences
 * as the navigation configuration. When the portlet is also marked as default calendars viewer on
 * a page other than the group's default page, it records, under calendar-<id> for each selected
 * calendar, the page UUID and portlet ID joined by a bar. Each calendar-<id> entry is a
 * comma-separated list, with one item per page and portlet showing that calendar.
 */
package as.asac.calendar.suite.web.portlet.action;

import as.asac.calendar.suite.web.constants.CalendarSuitePortletKeys;

import com.liferay.asset.kernel.model.AssetTag;
import com.liferay.asset.kernel.model.AssetVocabulary;
import com.liferay.asset.kernel.service.AssetTagLocalServiceUtil;
import com.liferay.asset.kernel.service.AssetVocabularyLocalServiceUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.portlet.ConfigurationAction;
import com.liferay.portal.kernel.portlet.DefaultConfigurationAction;
import com.liferay.portal.kernel.service.GroupLocalServiceUtil;
import com.liferay.portal.kernel.service.LayoutLocalServiceUtil;
import com.liferay.portal.kernel.service.LayoutSetServiceUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.Constants;
import com.liferay.portal.kernel.util.ListUtil;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.UnicodeProperties;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletPreferences;
import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Component;

@Component(immediate = true, property = {"javax.portlet.name=" + CalendarSuitePortletKeys.CALENDARSUITE}, service = ConfigurationAction.class)
public class SuiteConfigurationActionImpl extends DefaultConfigurationAction {

	private static Log _log = LogFactoryUtil.getLog(SuiteConfigurationActionImpl.class);

	@Override
	public String getJspPath(HttpServletRequest httpServletRequest) {
		return "/html/suite/configuration.jsp";
	}

	@Override
	public void processAction(PortletConfig portletConfig, ActionRequest actionRequest, ActionResponse actionResponse) throws Exception {
		_log.debug("En SuiteConfigurationActionImpl");

		PortletPreferences preferences = actionRequest.getPreferences();

		ThemeDisplay themeDisplay = (ThemeDisplay)actionRequest.getAttribute(WebKeys.THEME_DISPLAY);

		String cmd = ParamUtil.getString(actionRequest, Constants.CMD);

		// delete removes the whole calendar-<id> key, which drops the mappings of every page for
		// that calendar, and persists the layout set settings at once.
		if (Objects.equals(cmd, "delete")) {

			long calendarId = ParamUtil.getLong(actionRequest, "calendarId");

			UnicodeProperties layoutSetTypeSettings = themeDisplay.getLayoutSet().getSettingsProperties();
			String key = "calendar-" + calendarId;
			String values = layoutSetTypeSettings.getProperty(key);
			_log.debug("Values para " + key + ": " + values);
			layoutSetTypeSettings.remove(key);
			// Settings are written back as the properties' string form, for the scope group and
			// for the public or private side of the current layout set.
			LayoutSetServiceUtil.updateSettings(themeDisplay.getScopeGroupId(), themeDisplay.getLayoutSet().isPrivateLayout(), layoutSetTypeSettings.toString());

			String redirectUrl = ParamUtil.getString(actionRequest, "redirect");
			// Redirects only when a redirect parameter is present.
			if (Validator.isNotNull(redirectUrl)) {
				actionResponse.sendRedirect(redirectUrl);
			}
		} else {
			LocalizationUtil.setLocalizedPreferencesValues(actionRequest, preferences, "viewMoreLabel");

			preferences.setValue("filterCategoriesBy", ParamUtil.getString(actionRequest, "filterCategoriesBy"));
			preferences.setValues("vocabulariesIds", ParamUtil.getParameterValues(actionRequest, "vocabulariesIds" ));

			// Tag names are resolved in the scope group; names without a tag stay in assetTagNames
			// but add no ID.
			String[] assetTagNames = ParamUtil.getParameterValues(actionRequest, "assetTagNames");
			_log.debug("assetTagNames: "+ ListUtil.toList(assetTagNames));
			long[] assetTagIds = new long[0];
			for (String assetTagName : assetTagNames) {
				AssetTag assetTag = AssetTagLocalServiceUtil.fetchTag(themeDisplay.getScopeGroupId(), assetTagName );
				if (Validator.isNotNull(assetTag)) {
					assetTagIds = ArrayUtil.append(assetTagIds, assetTag.getTagId());
				}
			}
			preferences.setValues("assetTagNames", ParamUtil.getParameterValues(actionRequest, "assetTagNames"));
			preferences.setValues("assetTagIds", new String[] { StringUtil.merge( assetTagIds ) } );

			List<AssetVocabulary> vocabularies = new ArrayList<>();
			vocabularies.addAll(AssetVocabularyLocalServiceUtil.getGroupVocabularies(themeDisplay.getScopeGroupId()));
			Group globalGroup = GroupLocalServiceUtil.getCompanyGroup(themeDisplay.getCompanyId());
			vocabularies.addAll(AssetVocabularyLocalServiceUtil.getGroupVocabularies(globalGroup.getGroupId()));

			String[] importInlineCategories = new String[0];
			for (AssetVocabulary assetVocabulary : vocabularies) {
				String[] vocabularyImportInlineCategories = ParamUtil.getParameterValues(actionRequest, "importInlineCategories_" + assetVocabulary.getVocabularyId());
				importInlineCategories = ArrayUtil.append( importInlineCategories, vocabularyImportInlineCategories);
			}
			// Merged into one comma-separated value, in the same format the navigation
			// configuration uses.
			preferences.setValues("importInlineCategories", new String[] { StringUtil.merge( importInlineCategories ) } );

			// Stored before the page-mapping step, so the filter preferences persist even if that
			// step fails.
			preferences.store();
			// The flag is read from its preferences-- form field, which the inherited action also
			// saves as a preference.
			boolean defaultCalendarsViewer = ParamUtil.getBoolean(actionRequest, "preferences--defaultCalendarsViewer--");
			long defaultPlid = LayoutLocalServiceUtil.getDefaultPlid(themeDisplay.getScopeGroupId());

			// Mapping is skipped on the group's default page, so calendars configured there are
			// never recorded. It is also skipped when the flag is off, which leaves any existing
			// entries for this page in place.
			if (defaultCalendarsViewer && themeDisplay.getLayout().getPlid() != defaultPlid) {
				_log.debug("Guardamos la relacion de calendarios y en que paginas se encuentran configurados");

				String[] calendarIdsArray = ParamUtil.getParameterValues(actionRequest, "preferences--calendarIds--", new String[0]);
				_log.debug("calendarIds: " + StringUtil.merge(calendarIdsArray));

				String portletId = ParamUtil.getString(actionRequest, "portletResource");

				// Identifies this portlet instance on this page. For example, a calendar-42 entry
				// of "uuidA|p1" becomes "uuidA|p1,uuidB|p2" when the same calendar is configured
				// in portlet p2 on page uuidB.
				String value = themeDisplay.getLayout().getUuid() + "|" +  portletId;

				UnicodeProperties layoutSetTypeSettings = themeDisplay.getLayoutSet().getSettingsProperties();

				for (int i = 0; i < calendarIdsArray.length; i++) {
					String key = "calendar-" + calendarIdsArray[i];
					String values = layoutSetTypeSettings.getProperty(key);
					_log.debug("Values para " + key + ": " + values);
					String[] valuesArray = null;
					if (Validator.isNotNull(values)) {
						valuesArray = StringUtil.split(values);
						// Only an exact stored entry counts as present.
						if (!ArrayUtil.contains(valuesArray, value)) {
							valuesArray = ArrayUtil.append(valuesArray, value);
							values = StringUtil.merge(valuesArray);
							_log.debug("Se establece values para " + key + ": " + values);
							layoutSetTypeSettings.setProperty(key, values);
						} else {
							// When already present, the key is left as it is, with the mappings of
							// the other pages.
							_log.debug("Ya hay valores para: " + value + ", se mantienen");
						}
					} else {
						// First mapping for this calendar: the key is created with just this
						// entry.
						values = value;
						_log.debug("Se establece values para " + key + ": " + values);
						layoutSetTypeSettings.setProperty(key, values);
					}
				}

				// All calendar keys are persisted in one settings update after the loop. Calendars
				// deselected here keep their earlier entries.
				LayoutSetServiceUtil.updateSettings(themeDisplay.getScopeGroupId(), themeDisplay.getLayoutSet().isPrivateLayout(), layoutSetTypeSettings.toString());
			}
			
			// Runs only in save mode; the delete branch finishes without it.
			super.processAction(portletConfig, actionRequest, actionResponse);
		}
	}

}
