/*
 * Adds a calendar-management link to the title menu of the calendar suite portlet.
 * getPortletTitleMenus builds a render URL for the Calendar portlet and sets it to the pop-up
 * window state. It wraps that URL in a JavaScript call that opens it as a dialog, and puts the
 * link in a right-aligned calendar-icon menu. The menu is returned only when the current user
 * holds ADD_CALENDAR on the scope group's calendar resource. Without that permission, or when the
 * check throws a PortalException, the returned list is empty.
 */
package as.asac.calendar.suite.web.portlet.toolbar.contributor;

import as.asac.calendar.suite.web.constants.CalendarSuitePortletKeys;

import com.liferay.calendar.constants.CalendarActionKeys;
import com.liferay.calendar.constants.CalendarPortletKeys;
import com.liferay.calendar.model.CalendarResource;
import com.liferay.calendar.web.internal.security.permission.resource.CalendarResourcePermission;
import com.liferay.calendar.util.CalendarResourceUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.LiferayWindowState;
import com.liferay.portal.kernel.portlet.PortletURLFactoryUtil;
import com.liferay.portal.kernel.portlet.toolbar.contributor.PortletToolbarContributor;
import com.liferay.portal.kernel.security.permission.PermissionChecker;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.service.ServiceContextFactory;
import com.liferay.portal.kernel.servlet.taglib.ui.Menu;
import com.liferay.portal.kernel.servlet.taglib.ui.MenuItem;
import com.liferay.portal.kernel.servlet.taglib.ui.URLMenuItem;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ResourceBundleUtil;
import com.liferay.portal.kernel.util.WebKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.PortletURL;
import javax.portlet.WindowStateException;

import org.osgi.service.component.annotations.Component;

/**
 * Registered under both its own class and PortletToolbarContributor. The javax.portlet.name
 * property ties it to the calendar suite portlet alone.
 */
@Component(
	
		immediate = true, 
			property = {
					"javax.portlet.name=" + CalendarSuitePortletKeys.CALENDARSUITE,
					"mvc.path=-",
					"mvc.path=/view.jsp" 
		        }, 
		        service = {
		        		CalendarSuitePortletToolbarContributor.class, PortletToolbarContributor.class 
		        }
		        

)
public class CalendarSuitePortletToolbarContributor implements PortletToolbarContributor {

	// Returns either an empty list or a list with one menu holding one item.
	public List<Menu> getPortletTitleMenus(
		PortletRequest portletRequest, PortletResponse portletResponse) {

		// The theme display supplies the layout, scope group, locale and permission checker used
		// below.
		ThemeDisplay themeDisplay = (ThemeDisplay)portletRequest.getAttribute(
			WebKeys.THEME_DISPLAY);
		
		
		// Targets the Calendar portlet on the current page layout in the render phase, so opening
		// the URL shows that portlet's view.
		PortletURL urlManageCalendar = PortletURLFactoryUtil.create(portletRequest, CalendarPortletKeys.CALENDAR, themeDisplay.getLayout(), PortletRequest.RENDER_PHASE);



		try {
			// If the pop-up state is rejected, the stack trace is printed and the URL keeps its
			// default window state.
			urlManageCalendar.setWindowState(LiferayWindowState.POP_UP);
		} catch (WindowStateException e) {
			e.printStackTrace();
		}
	
		StringBuilder jsManageCalendarURL = new StringBuilder();

		// The dialog id is the portlet namespace followed by "manageCalendar", so each portlet
		// instance gets its own dialog. destroyOnHide removes the dialog when it closes, so the
		// next click builds a fresh one.
		jsManageCalendarURL.append(
			"Liferay.Util.openWindow({dialog: {destroyOnHide: true}, id:'").
				append(portletResponse.getNamespace()).append("manageCalendar").
					append("'").append(", title: 'Calendar', uri:'").append(urlManageCalendar.toString()).append("'});"
					);

            
		// create actionMenus for toolbar
		List<MenuItem> menuItems = new ArrayList<MenuItem>();
		List<Menu> menus = new ArrayList<Menu>();
		
		// URL item
		URLMenuItem urlMenuItem = new URLMenuItem();
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("wololo", "pop");
		urlMenuItem.setData(data);
		urlMenuItem.setLabel("manage-calendars");
		// The javascript: URL already opens the dialog itself, so the item's own dialog handling
		// is turned off.
		urlMenuItem.setUseDialog(false);
		urlMenuItem.setURL("javascript:"+jsManageCalendarURL.toString());
		
//		Security Check
		
		try {
		// A service context is needed to look up the scope group's calendar resource, which is the
		// object the permission is checked against.
		ServiceContext serviceContext = ServiceContextFactory.getInstance(CalendarResource.class.getName(), portletRequest);

		CalendarResource groupCalendarResource = CalendarResourceUtil.getGroupCalendarResource(themeDisplay.getScopeGroupId(), serviceContext);

				   PermissionChecker 
			        permissionChecker = themeDisplay.getPermissionChecker();
			        boolean addCalendar = CalendarResourcePermission.contains(permissionChecker, groupCalendarResource, CalendarActionKeys.ADD_CALENDAR);
			        
			        // Without ADD_CALENDAR nothing is added to menus, so the toolbar shows no menu
			        // at all.
			        if(addCalendar) {
			        	
			        	menuItems.add(urlMenuItem);
			        
		Menu menu = new Menu();

		menu.setDirection("right");
		menu.setExtended(false);
		menu.setIcon("calendar");
		menu.setMarkupView("lexicon");
		menu.setMenuItems(menuItems);
		
        //Get resource bundle for portlet and retrieve localization for list-of-links key
        ResourceBundle resourceBundle = ResourceBundleUtil.getBundle("content.Language", themeDisplay.getLocale(), getClass());
        // The label is resolved from this module's content.Language bundle for the user's locale.
        String message = LanguageUtil.get(resourceBundle, "list-of-links");

		menu.setMessage(message);

		
		menu.setScroll(false);
		menu.setShowArrow(false);
		// Keeps the menu visible even though it holds a single item.
		menu.setShowWhenSingleIcon(true);

		menus.add(menu);
		
			        }
		}catch(PortalException ce) {
			 // The exception is logged and the method goes on to return the still-empty list.
			 _log.error(ce);	
		}
		return menus;
	}

	private static final Log _log = LogFactoryUtil.getLog(CalendarSuitePortletToolbarContributor.class);

	
}
