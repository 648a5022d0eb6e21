/*
 * Supplies what a bookings list view needs: a calendar filter dropdown, a delete quick action,
 * search and clear URLs, and an add-booking creation menu. The constructor stores the render
 * request and response, the HTTP request and the theme display, so one instance serves one render.
 * getPortletURL is the hub: it rebuilds the view URL and carries over the keywords and calendarId
 * read back from the request. The filter items, the search action URL and the clear URL all start
 * from it, so the active filter survives each link.
 */
package com.liferay.calendar.web.internal.display.context;

import com.liferay.calendar.constants.CalendarActionKeys;
import com.liferay.calendar.model.Calendar;
import com.liferay.calendar.service.CalendarServiceUtil;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.CreationMenu;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.CreationMenuBuilder;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.DropdownGroupItem;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.DropdownItem;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.DropdownItemList;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.DropdownItemListBuilder;
import com.liferay.portal.kernel.dao.orm.QueryUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.PortletURLUtil;
import com.liferay.portal.kernel.service.ClassNameLocalServiceUtil;
import com.liferay.portal.kernel.service.GroupLocalServiceUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javax.portlet.PortletException;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.http.HttpServletRequest;

public class CalendarBookingDisplayContext {

		private final RenderRequest _renderRequest;
		private final RenderResponse _renderResponse;
		private final HttpServletRequest _httpServletRequest;
		private final ThemeDisplay _themeDisplay;
		private final Log _log = LogFactoryUtil.getLog(CalendarBookingDisplayContext.class);

		public CalendarBookingDisplayContext(
				RenderRequest renderRequest, RenderResponse renderResponse) {

			_renderRequest = renderRequest;
			_renderResponse = renderResponse;

			_httpServletRequest = PortalUtil.getHttpServletRequest(renderRequest);
			_themeDisplay = (ThemeDisplay)renderRequest.getAttribute(WebKeys.THEME_DISPLAY);
			
		}

		public List<DropdownItem> getFilterDropdownItems() throws PortletException {
			return DropdownItemListBuilder.addGroup(
					dropdownGroupItem -> {
						dropdownGroupItem.setDropdownItems(_getCalendars());
						dropdownGroupItem.setLabel(LanguageUtil.get(_httpServletRequest, "calendar"));
					}
			).build();
		}
		
		/**
		 * Builds one filter item per manageable calendar, labelled in the viewer's locale. Each
		 * item links to the view URL with that calendarId and is active when that id equals the
		 * calendarId of the current request.
		 */
		private List<DropdownItem> _getCalendars()
				throws PortletException, PortalException {

			return new DropdownItemList() {{
				PortletURL portletURL = getPortletURL();
				List<Calendar> manageableCalendarsUsers = _getManageableCalendarsUsers();
				for (Calendar calendar : manageableCalendarsUsers) {
					String label = calendar.getName(_themeDisplay.getLocale());
					add(
							dropdownItem -> {
								dropdownItem.setHref(portletURL, "calendarId", calendar.getCalendarId());
								dropdownItem.setLabel(label);
								dropdownItem.setActive(Objects.equals(calendar.getCalendarId(),getCalendarId()));
							}
					);
				}
			}};
		}
		
		/**
		 * Returns the calendars in the scope group or the user's personal group on which the user
		 * has MANAGE_BOOKINGS, fetched with no paging. A calendar is kept only when its calendar
		 * resource belongs to a user or a group.
		 */
		private List<Calendar> _getManageableCalendarsUsers() throws PortalException {

			long[] groupIds = new long[] {_themeDisplay.getScopeGroupId(), _themeDisplay.getUser().getGroupId()};
			final List<Calendar> calendars = new ArrayList<Calendar>();
			long userClassNameId = ClassNameLocalServiceUtil.getClassNameId(User.class.getName());
			long groupClassNameId = ClassNameLocalServiceUtil.getClassNameId(Group.class.getName());
			List<Calendar> manageableCalendarsUsers = CalendarServiceUtil.
					search(_themeDisplay.getCompanyId(),groupIds, null, null, true, QueryUtil.ALL_POS, QueryUtil.ALL_POS, null, CalendarActionKeys.MANAGE_BOOKINGS);

			long[] calendarResourceClassNameIds=new long[] {userClassNameId,groupClassNameId};
			for(Calendar calendar:manageableCalendarsUsers){
				long groupId = calendar.getGroupId();
				// A failure for one calendar, such as a missing group, prints the stack trace and
				// drops only that calendar. The remaining calendars are still checked.
				try {
					Group group=GroupLocalServiceUtil.getGroup(groupId);
					long calendarResourceClassNameId = calendar.getCalendarResource().getClassNameId();
					_log.debug("calendar: " + calendar.getName(_themeDisplay.getLocale())+ ", classNameId: " 
							+ group.getClassNameId() + ", calendarResourceClassNameId: " + calendarResourceClassNameId);
					if (ArrayUtil.contains(calendarResourceClassNameIds,
							calendarResourceClassNameId)) {
						calendars.add(calendar);
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			_log.debug("calendars: " + calendars.size());
			return calendars;
		}

		public List<DropdownItem> getActionDropdownItems() {
			return DropdownItemListBuilder.add(
					dropdownItem -> {
							// The item sets no href, so its action is named only through this data
							// attribute.
							dropdownItem.putData("action", "moveCalendarBookingToTrashURL");
							dropdownItem.setIcon("trash");
							dropdownItem.setLabel(LanguageUtil.get(_httpServletRequest, "delete"));
							dropdownItem.setQuickAction(true);
				}
			).build();
		}

		public String getClearResultsURL() throws PortletException {
			// Cloning leaves the base URL untouched, and the copy clears only keywords, so a
			// selected calendarId stays applied.
			PortletURL clearResultsURL = PortletURLUtil.clone(getPortletURL(),_renderResponse);

			clearResultsURL.setParameter("keywords", "");

			return clearResultsURL.toString();
		}
			
		public String getSearchActionURL() {
			return getPortletURL().toString();
		}

		public PortletURL getPortletURL() {
			PortletURL portletURL = _renderResponse.createRenderURL();
			portletURL.setParameter("mvcPath", "/view.jsp");
			portletURL.setParameter("tabs1", "calendar-bookings");


			// Both filters are read from the current request, so the URL reproduces the view the
			// user is on.
			String keywords = this.getKeywords();
			long calendarId = this.getCalendarId();
			
			if (Validator.isNotNull(keywords)) {
				portletURL.setParameter("keywords", keywords);
			}
			// ParamUtil returns 0 for an absent calendarId, and Validator treats 0 as null, so no
			// calendarId parameter is added in that case.
			if (Validator.isNotNull(calendarId)) {
				portletURL.setParameter("calendarId", String.valueOf(calendarId));
			}

			return portletURL;
		}
		public String getKeywords() {
			return ParamUtil.getString(_renderRequest, "keywords");
		}
		
		public long getCalendarId() {
			return ParamUtil.getLong(_renderRequest, "calendarId");
		}

		/**
		 * Returns a menu with a single primary Add item that opens edit_calendar_booking.jsp on
		 * the bookings tab. The item passes the page's current URL as its redirect parameter.
		 */
		public CreationMenu getCalendarBookingCreationMenu()
				throws PortalException {

			PortletURL redirect = _renderResponse.createRenderURL();
			redirect.setParameter("mvcPath", "/view.jsp");
			redirect.setParameter("tabs1", "calendar-bookings");

			PortletURL addCalendarBookingURL = _renderResponse.
					createRenderURL();
			addCalendarBookingURL.setParameter("mvcPath", "/edit_calendar_booking.jsp");
			addCalendarBookingURL.setParameter("tabs1", "calendar-bookings");
			addCalendarBookingURL.setParameter("redirect", redirect.toString());

			
			return CreationMenuBuilder.addPrimaryDropdownItem(
					dropdownItem -> {
						HttpServletRequest httpServletRequest = PortalUtil.getHttpServletRequest(_renderRequest);
						dropdownItem.setHref(_renderResponse.
								createRenderURL(),"mvcPath","/edit_calendar_booking.jsp", "redirect", PortalUtil.getCurrentURL(httpServletRequest) , "tabs1", "calendar-bookings");
						dropdownItem.setLabel(LanguageUtil.get(httpServletRequest,"add"));
					}
			).build();
		}

		/**
		 * Wraps a URL and a language key into a dropdown item setter. The label is translated
		 * through the stored HTTP request when the consumer runs.
		 */
		protected Consumer<DropdownItem> getCreationMenuDropdownItem(
				PortletURL url, String label) {

			return dropdownItem -> {
				dropdownItem.setHref(url);
				dropdownItem.setLabel(LanguageUtil.get(_httpServletRequest, label));
			};
		}

	}
