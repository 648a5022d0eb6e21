/*
 * Registers a display-template handler for the calendar suite portlet whose templates render
 * CalendarBooking entries. Templates are named after the portlet title. The base class's "fields"
 * variables are replaced by one collection variable holding the bookings.
 */
package as.asac.calendar.suite.web.template;

import as.asac.calendar.suite.web.constants.CalendarSuitePortletKeys;

import com.liferay.calendar.model.CalendarBooking;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.portletdisplaytemplate.BasePortletDisplayTemplateHandler;
import com.liferay.portal.kernel.template.TemplateHandler;
import com.liferay.portal.kernel.template.TemplateVariableGroup;
import com.liferay.portal.kernel.util.PortalUtil;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Component;

@Component(
		property = "javax.portlet.name=" + CalendarSuitePortletKeys.CALENDARSUITE, 
		immediate = true,
		service = TemplateHandler.class

		)
public class CalendarBookingDisplayTemplateHandler extends BasePortletDisplayTemplateHandler {

	@Override
	public String getClassName() {
		return CalendarBooking.class.getName();
	}
	
	/**
	 * For example, a portlet title of "Calendar Suite" and a "template" key that localizes to
	 * "Template" give "Calendar Suite Template".
	 */
	public String getName(Locale locale) {
		
		String portletTitle = PortalUtil.getPortletTitle(
				CalendarSuitePortletKeys.CALENDARSUITE, locale);

			return portletTitle.concat(" ").concat(
					LanguageUtil.get(locale, "template"));
		
	}

	@Override
	public String getResourceName() {
		return CalendarSuitePortletKeys.CALENDARSUITE;
	}
	
	@Override
	public Map<String, TemplateVariableGroup> getTemplateVariableGroups(
			long classPK, String language, Locale locale)
		throws Exception {

		// Starts from the base class's variable groups, so every group except "fields" is kept as
		// the base class provides it.
		Map<String, TemplateVariableGroup> templateVariableGroups =
			super.getTemplateVariableGroups(classPK, language, locale);

		// Relies on the base class supplying a group under the "fields" key.
		TemplateVariableGroup templateVariableGroup = templateVariableGroups.get(
				"fields");

		// The group is emptied first, so templates see only the calendarBookings list, with each
		// item exposed as calendarBooking.
		templateVariableGroup.empty();
		templateVariableGroup.addCollectionVariable(
			"calendarBookings", List.class, "entries", "calendarBooking",
			CalendarBooking.class, "calendarBooking", "name");

		return templateVariableGroups;
	}

}
