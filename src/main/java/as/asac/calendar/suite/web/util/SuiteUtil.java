/*
 * Gathers calendars for the calendar suite and offers helpers that build display URLs, find a
 * portlet id on a layout, compare days and read localized request values. getGroupsCalendars first
 * runs a keyword search through CalendarSearcher via search, then adds the calendars of the user's
 * sites through addCalendar. Both passes write into one insertion-ordered set, so a calendar found
 * both ways appears once. The other static methods stand alone and share only the logger.
 */
package as.asac.calendar.suite.web.util;

import as.asac.calendar.suite.web.constants.CalendarSuitePortletKeys;
import as.asac.calendar.suite.web.search.CalendarSearcher;

import com.liferay.calendar.model.Calendar;
import com.liferay.calendar.model.CalendarResource;
import com.liferay.calendar.service.CalendarLocalServiceUtil;
import com.liferay.calendar.service.CalendarResourceLocalServiceUtil;
import com.liferay.calendar.service.CalendarServiceUtil;
import com.liferay.calendar.util.CalendarResourceUtil;
import com.liferay.calendar.web.internal.security.permission.resource.CalendarPermission;
import com.liferay.petra.string.StringBundler;
import com.liferay.portal.kernel.dao.orm.QueryUtil;
import com.liferay.portal.kernel.dao.search.SearchContainer;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.model.LayoutSet;
import com.liferay.portal.kernel.model.PortletPreferences;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.LiferayPortletURL;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactoryUtil;
import com.liferay.portal.kernel.portlet.PortletURLFactoryUtil;
import com.liferay.portal.kernel.search.Document;
import com.liferay.portal.kernel.search.Field;
import com.liferay.portal.kernel.search.Hits;
import com.liferay.portal.kernel.search.Indexer;
import com.liferay.portal.kernel.search.SearchContext;
import com.liferay.portal.kernel.security.auth.PrincipalException;
import com.liferay.portal.kernel.security.permission.ActionKeys;
import com.liferay.portal.kernel.security.permission.PermissionChecker;
import com.liferay.portal.kernel.service.ClassNameLocalServiceUtil;
import com.liferay.portal.kernel.service.GroupLocalServiceUtil;
import com.liferay.portal.kernel.service.LayoutLocalServiceUtil;
import com.liferay.portal.kernel.service.PortletPreferencesLocalServiceUtil;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.service.ServiceContextFactory;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.CalendarFactoryUtil;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.UnicodeProperties;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.portlet.PortletRequest;

public class SuiteUtil {

	private static Log _log = LogFactoryUtil.getLog(SuiteUtil.class);
	
	/**
	 * Returns calendars outside the current scope group: non-user calendars that match the
	 * request's keywords, then viewable calendars of the user's sites. Search hits come first when
	 * iterating because the LinkedHashSet keeps insertion order.
	 */
	public static Set<com.liferay.calendar.model.Calendar> getGroupsCalendars(PortletRequest portletRequest)
			throws Exception {

		ThemeDisplay themeDisplay = (ThemeDisplay) portletRequest
				.getAttribute(WebKeys.THEME_DISPLAY);

		Set<com.liferay.calendar.model.Calendar> calendarsSet = new LinkedHashSet<com.liferay.calendar.model.Calendar>();
		String keywords = ParamUtil.getString(portletRequest, "keywords");

		Hits hits = search(themeDisplay.getCompanyId(), themeDisplay.getUserId(), keywords);
		long userClassNameId = ClassNameLocalServiceUtil.getClassNameId(User.class.getName());
		_log.debug("userClassNameId: " + userClassNameId);
		for (Document document : hits.getDocs()) {

			// Each hit's entry class primary key is read as a calendar id, and GetterUtil turns a
			// missing or non-numeric value into 0.
			long calendarId = GetterUtil.getLong(document.get(Field.ENTRY_CLASS_PK));
			Calendar calendar = CalendarServiceUtil.fetchCalendar(calendarId);

			if ((Validator.isNotNull(calendar)) && (calendar.getGroupId() != themeDisplay.getScopeGroupId())) {
				CalendarResource calendarResource = CalendarResourceLocalServiceUtil.fetchCalendarResource(calendar.getCalendarResourceId());
				_log.debug("calendarResource: " + calendarResource.getName(themeDisplay.getLocale()));
				_log.debug(calendarResource);
				// Calendars whose resource is owned by a User class name are excluded, so only
				// non-user resources such as sites pass.
				if(calendarResource.getClassNameId() != userClassNameId){
					calendarsSet.add(calendar);
				}
			}
		}
		
		
		LinkedHashMap<String,Object> params = new LinkedHashMap<String, Object>();
		// The usersGroups parameter limits the group search to groups the current user belongs to.
		params.put("usersGroups", themeDisplay.getUserId());
		
		long groupClassNameId = PortalUtil.getClassNameId(Group.class);
		
		String name = "";
		_log.debug("name: " + name);
		// Only the range from 0 to SearchContainer.DEFAULT_DELTA is read, so groups beyond that
		// count add no calendars.
		List<Group> groups = GroupLocalServiceUtil.search(themeDisplay.getCompanyId(), name, null, params, true,  0, 
                 SearchContainer.DEFAULT_DELTA);
		for (Group group : groups) {
			if (group.getGroupId() != themeDisplay.getScopeGroupId()){
				_log.debug("group: " + group.getName(themeDisplay.getLocale()) + " (" + group.getGroupId() + ")");
				addCalendar(portletRequest, calendarsSet, groupClassNameId, group.getGroupId());
			}
		}
	
		return calendarsSet;
	}

	/**
	 * Builds a company-wide search of calendar documents, matching the keywords against both the
	 * name and resourceName attributes, and runs it through CalendarSearcher.
	 */
	protected static Hits search(long companyId, long userId, String keywords) throws Exception {
		SearchContext searchContext = new SearchContext();

		searchContext.setAttribute("name", keywords);
		searchContext.setAttribute("resourceName", keywords);
		searchContext.setCompanyId(companyId);
		searchContext.setEnd(SearchContainer.DEFAULT_DELTA);
		searchContext.setGroupIds(new long[0]);
		// ALL_POS start and end request every hit with no paging. This overrides the DEFAULT_DELTA
		// end set above, so that earlier value has no effect.
		searchContext.setStart(QueryUtil.ALL_POS);
		searchContext.setEnd(QueryUtil.ALL_POS);
		searchContext.setUserId(userId);

		Indexer indexer = new CalendarSearcher();

		return indexer.search(searchContext);
	}
	
	/**
	 * Adds to calendarsSet, in place, each calendar of the group's calendar resource that the
	 * request's permission checker may view. classPK is used as the group id, and nothing is added
	 * when that group has no calendar resource.
	 */
	public static void addCalendar(PortletRequest portletRequest, Set<com.liferay.calendar.model.Calendar> calendarsSet, long classNameId, long classPK)
			throws PortalException, SystemException {
		ThemeDisplay themeDisplay = (ThemeDisplay) portletRequest
				.getAttribute(WebKeys.THEME_DISPLAY);
		
		
		ServiceContext serviceContext = ServiceContextFactory
				.getInstance(portletRequest);
		CalendarResource calendarResource = CalendarResourceUtil
				.getGroupCalendarResource(classPK, serviceContext);

		if (calendarResource == null) {
			return;
		}

		PermissionChecker permissionChecker = themeDisplay.getPermissionChecker();
		
		List<com.liferay.calendar.model.Calendar> calendars = CalendarLocalServiceUtil
				.getCalendarResourceCalendars(calendarResource.getGroupId(),
						calendarResource.getCalendarResourceId());

		for (Calendar calendar : calendars) {
			// Calendars without VIEW permission are skipped rather than failing the whole call.
			if (!CalendarPermission.contains(permissionChecker, calendar, ActionKeys.VIEW)) {
				continue;
			}

			calendarsSet.add(calendar);
		}
	}
	
	
	/**
	 * True when both epoch-millisecond instants share day of month, month and year in the
	 * calendars CalendarFactoryUtil builds, ignoring the time of day. For example, 10:00 and 23:59
	 * on one date give true, while the 5th of two different months gives false because MONTH
	 * differs.
	 */
	public static boolean isSameDay(long date1, long date2) {
		java.util.Calendar calendar1 = CalendarFactoryUtil.getCalendar(date1);
	  
		java.util.Calendar calendar2 = CalendarFactoryUtil.getCalendar(date2);
		return calendar1.get(java.util.Calendar.DAY_OF_MONTH) == calendar2.get(java.util.Calendar.DAY_OF_MONTH) &&
	            calendar1.get(java.util.Calendar.MONTH) == calendar2.get(java.util.Calendar.MONTH) &&
	            calendar1.get(java.util.Calendar.YEAR) == calendar2.get(java.util.Calendar.YEAR);
	}
	
	/**
	 * Builds a render URL for a calendar from a layout set setting keyed calendar-<calendarId>,
	 * e.g. calendar-42 for calendar 42. Returns null when the setting is absent, the calendar
	 * isn't found, the value is malformed, the layout isn't found or a portal error is raised.
	 */
	public static LiferayPortletURL getCalendarDisplayURL(long calendarId, LayoutSet layoutSet, PortletRequest portletRequest){
		UnicodeProperties layoutSetTypeSettings = layoutSet.getSettingsProperties();
		
		if(_log.isDebugEnabled()){
			_log.debug("getCalendarDisplayURL: ");	
			_log.debug("calendarId: " + calendarId);
			_log.debug("layoutSetTypeSettings: " + layoutSetTypeSettings.toString());
		}
		
		if (layoutSetTypeSettings.containsKey("calendar-" + calendarId)){
			String value = layoutSetTypeSettings.get("calendar-" + calendarId);
			
			try {
				Calendar calendar = CalendarLocalServiceUtil.fetchCalendar(calendarId);

				if ((Validator.isNotNull(calendar))){
					// The setting holds "<display layout uuid>|<portlet id>"
					String[] valueArray = StringUtil.split(value, "|");
					String portletId = "";
					// A value that doesn't split into exactly two parts, such as one with no
					// separator, gives no URL.
					if(valueArray.length != 2){
						return null;
					}
					String uuid = valueArray[0];
					// The layout is looked up in the layout set's group, on the same public or
					// private side as the set that holds the setting.
					Layout displayLayout = LayoutLocalServiceUtil.getLayoutByUuidAndGroupId(uuid, layoutSet.getGroupId(), layoutSet.isPrivateLayout());
					
					if(Validator.isNotNull(displayLayout)){
	
						portletId = valueArray[1];
					}else{
						return null;
					}
					
					return PortletURLFactoryUtil.create(portletRequest, portletId, displayLayout, PortletRequest.RENDER_PHASE);
					
				}
			} catch (PrincipalException e) {
				
				// PrincipalException is a subclass of PortalException, so this narrower clause has
				// to stay before the next one. Both clauses log the error and return null.
				_log.error(e);
				return null;
			} catch (PortalException e) {
				
				_log.error(e);
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Scans the portlet preferences of the layout's plid in the order the service returns them. It
	 * returns the first portlet id that starts with the CALENDARSUITE key and has
	 * defaultPortletLayoutViewer set to true. The prefix match also catches instance ids built on
	 * that key, and an empty string comes back when no portlet qualifies.
	 */
	public static String getDefaultCalendarSuitePortletIdByLayout(Layout layout){
		List<PortletPreferences> liferayPortletPreferencesList = PortletPreferencesLocalServiceUtil.getPortletPreferencesByPlid(layout.getPlid());
		
		for(PortletPreferences liferayPortletPreferences:liferayPortletPreferencesList ){
			if(liferayPortletPreferences.getPortletId().startsWith(CalendarSuitePortletKeys.CALENDARSUITE)){
				_log.debug(liferayPortletPreferences.getPortletId());
				javax.portlet.PortletPreferences liferayPortletPreferencesImpl = PortletPreferencesFactoryUtil.fromDefaultXML(liferayPortletPreferences.getPreferences());
				// A missing preference defaults to "false", and GetterUtil reads any text that
				// isn't a boolean as false.
				boolean defaultPortletLayoutViewer = GetterUtil.getBoolean(liferayPortletPreferencesImpl.getValue("defaultPortletLayoutViewer", "false") );
				
				
				if(defaultPortletLayoutViewer){
					return liferayPortletPreferences.getPortletId();
				}
			
			}
			
		}
		
		return "";
	}
	
	/**
	 * Reads request parameters named <fieldName>_<languageId> for the available locales, e.g.
	 * title_en_US for field title, into one localization XML string. xml starts as null and is fed
	 * back into updateLocalization at each step, so the values build up in the same document.
	 */
	public static String getLocalizationXmlFromRequest(
			PortletRequest portletRequest, String fieldName) {

		String xml = null;

		for (Locale locale : LanguageUtil.getAvailableLocales()) {
			String languageId = LocaleUtil.toLanguageId(locale);

			String localeName = StringBundler.concat(fieldName, "_", languageId);

			String value = ParamUtil.getString(portletRequest, localeName);

			if (value != null) {
				xml = LocalizationUtil.updateLocalization(xml, fieldName, value,
						languageId);
			}
		}

		return xml;
	}	
}
