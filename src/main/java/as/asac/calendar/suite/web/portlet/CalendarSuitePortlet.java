package as.asac.calendar.suite.web.portlet;

import as.asac.calendar.suite.web.constants.CalendarSuitePortletKeys;

import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;

import javax.portlet.Portlet;

import org.osgi.service.component.annotations.Component;

/**
 * The calendar suite portlet: shows the configured calendars' bookings through the display that
 * the public render parameter calendarPath names (see /view.jsp).
 */
@Component(
	immediate = true,
	property = {
		"com.liferay.portlet.display-category=root//Asac//calendar",
		"com.liferay.portlet.instanceable=true",
		"com.liferay.portlet.css-class-wrapper=calendar-suite-portlet",
		"javax.portlet.init-param.template-path=/",
		"javax.portlet.init-param.view-template=/view.jsp",
		"javax.portlet.name=" + CalendarSuitePortletKeys.CALENDARSUITE,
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
public class CalendarSuitePortlet extends MVCPortlet {
}
