/*
 * String constants shared by the calendar suite portlet. They cover its portlet name, attribute
 * and parameter keys, the identifiers of each display style, and the JSP path that renders each
 * display.
 */
package as.asac.calendar.suite.web.constants;

public class CalendarSuitePortletKeys {
	
	/**
	 * The layout listener binds to the portlet through this name in its javax.portlet.name
	 * property.
	 */
	public static final String CALENDARSUITE = "as_asac_calendar_suite_CalendarSuitePortlet";
	public static final String CALENDAR_BOOKING = "CALENDAR_BOOKING";
	public static final String CALENDAR_RESOURCE = "CALENDAR_RESOURCE";
	public static final String CALENDAR_DATA_DOCUMENTS = "documents";
	public static final String CALENDAR_DATA_GALLERY = "gallery";

	/**
	 * Display-style identifiers; DISPLAY_DETAIL is "detail", without the "display-" prefix the
	 * others share.
	 */
	public static final String DISPLAY_LIST= "display-list";
	public static final String DISPLAY_AUI_CALENDAR = "display-aui-calendar";
	public static final String DISPLAY_MONTH= "display-month";
	public static final String DISPLAY_CALENDAR= "display-calendar";
	public static final String DISPLAY_WEEK= "display-week";
	public static final String DISPLAY_DAY= "display-day";
	public static final String DISPLAY_YEAR= "display-year";
	public static final String DISPLAY_DETAIL= "detail";
	
	public static final String FIRST_DAY_OF_WEEK = "firstDayOfWeek";
	/**
	 * Each view has its own JSP under /html/suite/displays/, and detail views also have a separate
	 * service variant.
	 */
	public static final String WEEK_JSP = "/html/suite/displays/week.jsp";
	public static final String DETAIL_JSP = "/html/suite/displays/detail.jsp";
	public static final String DETAIL_SERVICE_JSP = "/html/suite/displays/detail-service.jsp";
	public static final String LIST_JSP = "/html/suite/displays/list.jsp";
	public static final String DAY_JSP = "/html/suite/displays/day.jsp";
	public static final String MONTH_JSP = "/html/suite/displays/month.jsp";
	public static final String YEAR_JSP = "/html/suite/displays/year.jsp";
	
	public static final String PUBLIC_TIME_PARAM = "PUBLIC-TIME-PARAM";
	
	public static final String CALENDAR = "calendarportlet";
	
	public static final String CALENDAR_DISPLAY_CONTEXT = "CALENDAR_DISPLAY_CONTEXT";
}
