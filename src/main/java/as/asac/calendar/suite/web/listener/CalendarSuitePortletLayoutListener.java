/*
 * Cleans up layout-set settings when the suite portlet is removed from a page. The settings hold
 * one property per calendar, named "calendar-" plus the calendar id, whose comma-separated entries
 * have the form layoutUuid|portletId. On removal, the listener reads the portlet's calendarIds
 * preference and drops this page's entry from each of those properties. It then saves the settings
 * once. The other callbacks do nothing.
 */
package as.asac.calendar.suite.web.listener;

import as.asac.calendar.suite.web.constants.CalendarSuitePortletKeys;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.portlet.PortletLayoutListener;
import com.liferay.portal.kernel.portlet.PortletLayoutListenerException;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactoryUtil;
import com.liferay.portal.kernel.service.LayoutLocalServiceUtil;
import com.liferay.portal.kernel.service.LayoutSetServiceUtil;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.UnicodeProperties;
import com.liferay.portal.kernel.util.Validator;

import javax.portlet.PortletPreferences;

import org.osgi.service.component.annotations.Component;

@Component(
	immediate = true,
	property = {
		"javax.portlet.name=" + CalendarSuitePortletKeys.CALENDARSUITE
	},
	service = PortletLayoutListener.class
)
public class CalendarSuitePortletLayoutListener implements PortletLayoutListener {

	/*
	 * Cuando se agrega el portlet al layout
	 */
	@Override
	public void onAddToLayout(String portletId, long plid)
		throws PortletLayoutListenerException {
	}

	/*
	 * Cuando mueven de columna el portlet
	 */
	@Override
	public void onMoveInLayout(String portletId, long plid)
		throws PortletLayoutListenerException {
	}

	/*
	 * Cuando se elimina el portlet del layout. Se borra la relacion portlet con calendario
	 * de los settings del layout set.
	 */
	@Override
	public void onRemoveFromLayout(String portletId, long plid)
		throws PortletLayoutListenerException {
		try {
			_log.debug("portletId: " + portletId);
			Layout layout = LayoutLocalServiceUtil.getLayout(plid);
			UnicodeProperties layoutSetTypeSettings = layout.getLayoutSet().getSettingsProperties();
			// If calendarIds is unset, the preference default is an empty string, which splits
			// into no ids, so no property changes before the save.
			PortletPreferences portletPreferences = PortletPreferencesFactoryUtil.getPortletSetup(layout, portletId, "");
			String calendarIds = portletPreferences.getValue("calendarIds", "");
			String[] calendarIdsArray = StringUtil.split(calendarIds);
			// For example, layout uuid "abc" and portlet id "p1" give the entry "abc|p1".
			String value = layout.getUuid() + "|" + portletId;
			for(int i=0; i< calendarIdsArray.length; i++) {
				String key= "calendar-" + calendarIdsArray[i];
				String values = layoutSetTypeSettings.getProperty(key);
				// contains only checks for a substring; ArrayUtil.remove then drops the element
				// equal to value. For example, calendar-42 = "abc|p1,def|p2" becomes "def|p2".
				if(Validator.isNotNull(values) && values.contains(value)) {
					_log.debug("Eliminando para calendar: " + key + " " + value);
					String[] valuesArray = StringUtil.split(values);
					valuesArray = ArrayUtil.remove(valuesArray, value);
					values = StringUtil.merge(valuesArray);
					layoutSetTypeSettings.setProperty(key, values);
				}
			}
			// The settings are written back for the layout's group and its public or private set
			// after all ids are processed, even if no property changed.
			LayoutSetServiceUtil.updateSettings(layout.getGroupId(), layout.getLayoutSet().isPrivateLayout(), layoutSetTypeSettings.toString());
			_log.debug("onRemoveFromLayout: " + calendarIds);
		} catch (PortalException e) {
			_log.error(e);
		} catch (SystemException e) {
			_log.error(e);
		}
		
		_log.debug("onRemoveFromLayout");
	}

	@Override
	public void onSetup(String portletId, long plid)
		throws PortletLayoutListenerException {
	}

	@Override
	public void updatePropertiesOnRemoveFromLayout(String portletId,
			UnicodeProperties typeSettingsProperties)
		throws PortletLayoutListenerException {

	}
	
	private static Log _log = LogFactoryUtil.getLog(CalendarSuitePortletLayoutListener.class);
}
