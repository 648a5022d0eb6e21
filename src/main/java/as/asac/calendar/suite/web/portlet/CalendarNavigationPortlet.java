/*
 * Serves the JSON resource requests of an instanceable calendar navigation portlet: serveResource
 * picks a handler by resource ID, and each handler turns request parameters and portlet
 * preferences into a booking query whose result it writes back as JSON. Both handlers derive the
 * same category filter from the preferences that the navigation configuration action stores, where
 * filterCategoriesBy selects whether categoryIds comes from every category of the configured
 * vocabularies or from a stored comma-separated list. The day handler answers with the bookings of
 * one UTC day, each given a detail URL. The rendering-rules handler answers with rules over a time
 * range, in the time zone that getTimeZone picks.
 */
package as.asac.calendar.suite.web.portlet;

import as.asac.calendar.suite.web.constants.CalendarNavigationPortletKeys;
import as.asac.calendar.suite.web.util.ADTUtil;
import as.asac.calendar.suite.web.util.CalendarBookingCustomSearcher;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.model.AssetTag;
import com.liferay.asset.kernel.service.AssetCategoryLocalServiceUtil;
import com.liferay.asset.kernel.service.AssetTagLocalServiceUtil;
import com.liferay.calendar.model.CalendarBooking;
import com.liferay.calendar.web.internal.util.CalendarUtil;
import com.liferay.calendar.workflow.CalendarBookingWorkflowConstants;
import com.liferay.portal.kernel.dao.orm.QueryUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.ListUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.TimeZoneUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;
import com.liferay.portal.kernel.workflow.WorkflowConstants;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.portlet.Portlet;
import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.osgi.service.component.annotations.Component;

/**
 * Registered as a portlet service. The listed public render parameters, such as time, categoryId
 * and tag, are shared with other portlets on the page that declare the same names.
 */
@Component(
		immediate = true,
		property = {
			"com.liferay.portlet.display-category=root//Asac//calendar",
			"com.liferay.portlet.instanceable=true",
			"com.liferay.portlet.css-class-wrapper=calendar-navigation-portlet",
			"javax.portlet.init-param.template-path=/",
			"javax.portlet.init-param.view-template=/html/navigation/view.jsp",
			"javax.portlet.name=" + CalendarNavigationPortletKeys.CalendarNavigation,
			"javax.portlet.resource-bundle=content.Language",
			"javax.portlet.security-role-ref=power-user,user",
			"javax.portlet.supported-public-render-parameter=calendarBookingId",
			"javax.portlet.supported-public-render-parameter=time",
			"javax.portlet.supported-public-render-parameter=calendarPath",
			"javax.portlet.supported-public-render-parameter=searchText",
			"javax.portlet.supported-public-render-parameter=categoryId",
			"javax.portlet.supported-public-render-parameter=categoryIds",
			"javax.portlet.supported-public-render-parameter=startDate",
			"javax.portlet.supported-public-render-parameter=endDate",
			"javax.portlet.supported-public-render-parameter=tag"
		},
		service = Portlet.class
	)
public class CalendarNavigationPortlet extends MVCPortlet {

	// Dispatches on the resource ID, and an ID other than the two handled ones leaves the response
	// empty. Any failure in a handler, including a NumberFormatException from a non-numeric stored
	// vocabulary ID, is rethrown wrapped in a PortletException.
	@Override
	public void serveResource(ResourceRequest resourceRequest, ResourceResponse resourceResponse) throws PortletException {
		try {
			String resourceID = resourceRequest.getResourceID();
			if (resourceID.equals("calendarRenderingRules")) {
				serveCalendarRenderingRules(resourceRequest, resourceResponse);
			}
			if (resourceID.equals("dayCalendarBookings")) {
				serveDayCalendarBookings(resourceRequest, resourceResponse);
			}
		}
		catch (Exception e) {
			throw new PortletException(e);
		}
	}

	// Returns, as a JSON array, the approved, maybe and pending bookings of the given calendars
	// that fall in the UTC day containing the time parameter. The results are filtered by the
	// configured categories plus the optional categoryId and assetTagId parameters.
	protected void serveDayCalendarBookings(ResourceRequest resourceRequest, ResourceResponse resourceResponse) throws IOException, PortalException {
		_log.debug("serveCalendarRenderingRules");
		ThemeDisplay themeDisplay = (ThemeDisplay)resourceRequest.getAttribute(WebKeys.THEME_DISPLAY);
		long time = ParamUtil.getLong(resourceRequest, "time");
		// Truncates to UTC midnight of the day holding time. For example, time 1000000000 gives a
		// start of 950400000 (day 11 after the epoch) and, on the next line, an end of 1036799999.
		// A missing time parameter reads as 0 and selects the epoch day.
		DateTime startDateTime = new DateTime().withZone(DateTimeZone.UTC).withMillis(time).withMillisOfDay(0);
		DateTime endDateTime = startDateTime.withTime(23, 59, 59, 999);
		long[] calendarIds = ParamUtil.getLongValues(resourceRequest, "calendarIds");
		long categoryId = ParamUtil.getLong(resourceRequest, "categoryId");
		long assetTagId = ParamUtil.getLong(resourceRequest, "assetTagId");
		_log.debug("time: " + time);

		// Only bookings in these three workflow statuses are requested from the search.
		int[] statuses = new int[] {WorkflowConstants.STATUS_APPROVED, CalendarBookingWorkflowConstants.STATUS_MAYBE, WorkflowConstants.STATUS_PENDING};
		PortletPreferences preferences = resourceRequest.getPreferences();
		String[] categoryIds = new String[0];

		String preferencesFilterCategoriesBy = preferences.getValue("filterCategoriesBy", "");
		_log.debug("preferencesFilterCategoriesBy: " + preferencesFilterCategoriesBy);
		// importInlineVocabulary: every category of each configured vocabulary is added at request
		// time, so categories created later in those vocabularies are picked up without
		// reconfiguring.
		if ("importInlineVocabulary".equalsIgnoreCase(preferencesFilterCategoriesBy)) {

			String[] vocabulariesIds = preferences.getValues("vocabulariesIds", new String[0]);
			if (_log.isDebugEnabled()) {
				_log.debug("vocabulariesIds: " + ListUtil.toList(vocabulariesIds));
			}
			for (String voc : vocabulariesIds) {
				_log.debug("voc: " + voc);
				List<AssetCategory> vocabularyCategories = AssetCategoryLocalServiceUtil.getVocabularyCategories(Long.parseLong(voc), QueryUtil.ALL_POS, QueryUtil.ALL_POS, null);
				for (AssetCategory assetCategory : vocabularyCategories) {
					_log.debug("assetCategory: " + assetCategory);
					categoryIds = ArrayUtil.append(categoryIds, String.valueOf(assetCategory.getCategoryId()));
				}
			}
		}
		// importInlineCategory: the stored value is one comma-separated string, as the
		// configuration action merges it, and empty pieces are skipped. Any other or blank
		// filterCategoriesBy leaves categoryIds empty.
		if ("importInlineCategory".equalsIgnoreCase(preferencesFilterCategoriesBy)) {
			String preferencesImportInlineCategories = preferences.getValue("importInlineCategories", "");
			for (String catId : StringUtil.split(preferencesImportInlineCategories)) {
				if (Validator.isNotNull(catId)) {
					categoryIds = ArrayUtil.append(categoryIds, catId);
				}
			}
		}

		// No configured tag IDs are applied in this handler; only the assetTagId request parameter
		// filters by tag.
		long[] assetTagIds = new long[0];

		// Searches the scope group only, between the start and end millis of the UTC day computed
		// above.
		List<CalendarBooking> calendarBookings = CalendarBookingCustomSearcher.search(themeDisplay.getCompanyId(), 
																					  new long[] {themeDisplay.getScopeGroupId()}, 
																					  calendarIds, new long[0], 
																					  -1, null, 
																					  startDateTime.getMillis(), 
																					  endDateTime.getMillis(), 
																					  true, statuses,
																					  categoryIds, categoryId, 
																					  false, assetTagIds, assetTagId, 
																					  false, null);

		if (_log.isDebugEnabled()) {
			_log.debug("calendarBookings: " + calendarBookings);
		}

		// The theme time zone is passed for the JSON conversion, whereas the day bounds above were
		// taken in UTC.
		JSONArray jsonArray = CalendarUtil.toCalendarBookingsJSONArray(themeDisplay, calendarBookings, themeDisplay.getTimeZone());
		
		int total = jsonArray.length();
		// Adds a detailURL to each booking object, built from its calendarBookingId, before the
		// array is written.
		for (int index = 0; index < total; index++) {
			JSONObject jsonObject = jsonArray.getJSONObject(index);
			jsonObject.put("detailURL", ADTUtil.INSTANCE.getDisplayDetailURLString(jsonObject.getLong("calendarBookingId"), themeDisplay, resourceRequest));
		}

		writeJSON(resourceRequest, resourceResponse, jsonArray);
	}

	// Returns the rendering-rules JSON for the given calendars between startTime and endTime. It
	// uses the same preference-derived category filter as the day handler, plus tag filters taken
	// from both the preferences and the request.
	protected void serveCalendarRenderingRules(ResourceRequest resourceRequest, ResourceResponse resourceResponse) throws Exception {
		ThemeDisplay themeDisplay = (ThemeDisplay)resourceRequest.getAttribute(WebKeys.THEME_DISPLAY);
		_log.debug("serveCalendarRenderingRules");

		PortletPreferences preferences = resourceRequest.getPreferences();
		String[] categoryIds = new String[0];

		String preferencesFilterCategoriesBy = preferences.getValue("filterCategoriesBy", "");
		_log.debug("preferencesFilterCategoriesBy: " + preferencesFilterCategoriesBy);
		if ("importInlineVocabulary".equalsIgnoreCase(preferencesFilterCategoriesBy)) {
			String[] vocabulariesIds = preferences.getValues("vocabulariesIds", new String[0]);
			_log.debug("vocabulariesIds: " + ListUtil.toList(vocabulariesIds));
			for (String voc : vocabulariesIds) {
				_log.debug("voc: " + voc);
				List<AssetCategory> vocabularyCategories = AssetCategoryLocalServiceUtil.getVocabularyCategories(Long.parseLong(voc), QueryUtil.ALL_POS, QueryUtil.ALL_POS, null);
				for (AssetCategory assetCategory : vocabularyCategories) {
					_log.debug("assetCategory: " + assetCategory);
					categoryIds = ArrayUtil.append(categoryIds, String.valueOf(assetCategory.getCategoryId()));
				}
			}
		}

		if ("importInlineCategory".equalsIgnoreCase(preferencesFilterCategoriesBy)) {
			String preferencesImportInlineCategories = preferences.getValue("importInlineCategories", "");

			for (String catId : StringUtil.split(preferencesImportInlineCategories)) {
				if (Validator.isNotNull(catId)) {
					categoryIds = ArrayUtil.append(categoryIds, catId);
				}
			}
		}
		_log.debug("categoryIds: " + ListUtil.toList(categoryIds));

		String assetTagNamesStr = preferences.getValue("assetTagNames", "");
		long[] assetTagIds = null;

		// assetTagIds stays null when the preference is unset or empty; otherwise it holds the
		// comma-separated tag IDs the configuration action stored.
		String assetTagIdsStr = preferences.getValue("assetTagIds", null);
		if (Validator.isNotNull(assetTagIdsStr)) {
			assetTagIds = GetterUtil.getLongValues(assetTagIdsStr.split(","), null);
		}

		// The tag parameter carries a tag name, which is resolved to an ID in the scope group. An
		// unknown or missing name leaves assetTagId at 0.
		String assetTagName = ParamUtil.getString(resourceRequest, "tag");
		long assetTagId = 0L;
		if (Validator.isNotNull(assetTagName)) {
			AssetTag assetTag = AssetTagLocalServiceUtil.fetchTag(themeDisplay.getScopeGroupId(), assetTagName);
			if (Validator.isNotNull(assetTag)) {
				assetTagId = assetTag.getTagId();
			}
		}

		long[] calendarIds = ParamUtil.getLongValues(resourceRequest, "calendarIds");
		// Without calendar IDs, nothing is computed and nothing is written, so the client receives
		// an empty body rather than JSON.
		if (ArrayUtil.isEmpty(calendarIds)) {
			return;
		}
		int[] statuses = new int[] {WorkflowConstants.STATUS_APPROVED, CalendarBookingWorkflowConstants.STATUS_MAYBE, WorkflowConstants.STATUS_PENDING};

		long startTime = ParamUtil.getLong(resourceRequest, "startTime");
		long endTime = ParamUtil.getLong(resourceRequest, "endTime");
		String ruleName = ParamUtil.getString(resourceRequest, "ruleName");
		long categoryId = ParamUtil.getLong(resourceRequest, "categoryId");
		// getTimeZone decides whether the rules are computed in UTC or in a configured or user
		// time zone.
		JSONObject jsonObject = CalendarUtil.getCalendarRenderingRulesJSONObject(
				themeDisplay, calendarIds, statuses, startTime, endTime, ruleName, getTimeZone(resourceRequest), categoryIds, categoryId, assetTagIds, assetTagId);

		if (_log.isDebugEnabled()) {
			_log.debug("startTime: " + new Date(startTime));
			_log.debug("endTime: " + new Date(endTime));
			_log.debug(jsonObject);
		}
		writeJSON(resourceRequest, resourceResponse, jsonObject);
	}

	// Picks the zone for rule computation: UTC for all-day requests. Otherwise it uses the
	// timeZoneId preference, falling back to the current user's zone both when the preference is
	// unset and when it is stored blank.
	protected TimeZone getTimeZone(PortletRequest portletRequest) {
		boolean allDay = ParamUtil.getBoolean(portletRequest, "allDay");
		if (allDay) {
			return TimeZoneUtil.getTimeZone("UTC");
		}
		PortletPreferences preferences = portletRequest.getPreferences();

		ThemeDisplay themeDisplay = (ThemeDisplay)portletRequest.getAttribute(WebKeys.THEME_DISPLAY);
		User user = themeDisplay.getUser();

		String timeZoneId = preferences.getValue("timeZoneId", user.getTimeZoneId());
		if (Validator.isNull(timeZoneId)) {
			timeZoneId = user.getTimeZoneId();
		}
		// TimeZone.getTimeZone yields GMT for an ID it does not recognise, rather than failing.
		return TimeZone.getTimeZone(timeZoneId);
	}
	private static final Log _log = LogFactoryUtil.getLog(CalendarNavigationPortlet.class);

}
