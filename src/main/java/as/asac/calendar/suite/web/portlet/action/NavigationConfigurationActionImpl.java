/*
 * Saves the navigation portlet's configuration form into its portlet preferences, in the shapes
 * the portlet's resource handlers read back. These are filterCategoriesBy, vocabulariesIds, a
 * single comma-separated importInlineCategories string, and the tag names alongside a
 * comma-separated string of their IDs. Category choices are collected from per-vocabulary request
 * parameters, for vocabularies of both the scope group and the company's global group. The
 * explicit preferences are stored before the inherited processAction runs.
 */
package as.asac.calendar.suite.web.portlet.action;

import as.asac.calendar.suite.web.constants.CalendarNavigationPortletKeys;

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
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.ListUtil;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.util.ArrayList;
import java.util.List;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletPreferences;
import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Component;

/**
 * Bound by portlet name to the navigation portlet, so that portlet's configuration page uses this
 * action and the JSP returned below.
 */
@Component(immediate = true, property = {"javax.portlet.name=" + CalendarNavigationPortletKeys.CalendarNavigation}, service = ConfigurationAction.class)
public class NavigationConfigurationActionImpl extends DefaultConfigurationAction {

	private static Log _log = LogFactoryUtil.getLog(NavigationConfigurationActionImpl.class);

	@Override
	public String getJspPath(HttpServletRequest httpServletRequest) {
		return "/html/navigation/configuration.jsp";
	}
	
	@Override
	public void processAction(PortletConfig portletConfig, ActionRequest actionRequest, ActionResponse actionResponse) throws Exception {
		_log.debug("En NavigationConfigurationActionImpl");

		ThemeDisplay themeDisplay = (ThemeDisplay)actionRequest.getAttribute(WebKeys.THEME_DISPLAY);

		PortletPreferences preferences = actionRequest.getPreferences();

		LocalizationUtil.setLocalizedPreferencesValues(actionRequest, preferences, "viewMoreLabel");

		preferences.setValue("filterCategoriesBy", ParamUtil.getString(actionRequest, "filterCategoriesBy"));
		preferences.setValues("vocabulariesIds", ParamUtil.getParameterValues(actionRequest, "vocabulariesIds" ));

		// Only vocabularies of these two groups are scanned, so categories chosen under a
		// vocabulary of any other group are not saved.
		List<AssetVocabulary> vocabularies = new ArrayList<>();
		vocabularies.addAll(AssetVocabularyLocalServiceUtil.getGroupVocabularies(themeDisplay.getScopeGroupId()));
		Group globalGroup = GroupLocalServiceUtil.getCompanyGroup(themeDisplay.getCompanyId());
		vocabularies.addAll(AssetVocabularyLocalServiceUtil.getGroupVocabularies(globalGroup.getGroupId()));

		String[] importInlineCategories = new String[0];
		for (AssetVocabulary assetVocabulary : vocabularies) {
			String[] vocabularyImportInlineCategories = ParamUtil.getParameterValues(actionRequest, "importInlineCategories_" + assetVocabulary.getVocabularyId());
			// Concatenates the choices of every vocabulary; a vocabulary with no checked
			// categories contributes an empty array.
			importInlineCategories = ArrayUtil.append( importInlineCategories, vocabularyImportInlineCategories);
		}
		// Stored as one merged value, so IDs 11 and 12 become "11,12", which the portlet splits
		// back on commas.
		preferences.setValues("importInlineCategories", new String[] { StringUtil.merge( importInlineCategories ) } );

		String[] assetTagNames = ParamUtil.getParameterValues(actionRequest, "assetTagNames");
		_log.debug("assetTagNames: "+ ListUtil.toList(assetTagNames));

		long[] assetTagIds = new long[0];
		// Names are resolved in the scope group only. A name with no tag there is kept in
		// assetTagNames but gets no ID, so the two stored lists can differ in length.
		for (String assetTagName : assetTagNames) {
			AssetTag assetTag = AssetTagLocalServiceUtil.fetchTag(themeDisplay.getScopeGroupId(), assetTagName );
			if (Validator.isNotNull(assetTag)) {
				assetTagIds = ArrayUtil.append(assetTagIds, assetTag.getTagId());
			}
		}

		preferences.setValues("assetTagNames", ParamUtil.getParameterValues(actionRequest, "assetTagNames"));
		preferences.setValues("assetTagIds", new String[] { StringUtil.merge( assetTagIds ) } );

		// Storing first persists these computed values before the inherited action processes the
		// remaining form fields.
		preferences.store();

		super.processAction(portletConfig, actionRequest, actionResponse);
	}
}
