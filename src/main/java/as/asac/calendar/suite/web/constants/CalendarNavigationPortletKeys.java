/*
 * Constants naming the navigation portlet and the integer codes of its month and day views.
 */
package as.asac.calendar.suite.web.constants;

public class CalendarNavigationPortletKeys {

	public static final String CalendarNavigation = "as_asac_calendar_suite_CalendarNavigation";

	// Vistas de navegación del calendario
	public static final int MONTH_VIEW = 1;
	public static final int DAY_VIEW = 2;
	
}
