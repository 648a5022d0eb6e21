/*
 * Runs the calendar module outside a portal and prints what each part returns. SampleSite.seed
 * builds the site and returns a ThemeDisplay that every later call reuses. main then calls the
 * navigation portlet's resources, the ADTUtil renderers for booking 1001, the suite configuration
 * action and layout listener, and the publishing message listener. These steps share state through
 * PortalHost and the database, so their order matters: the removal step reads the layout set
 * settings that the configuration step wrote, and booking 1020 must exist before the scheduler
 * fires.
 */
package as.asac.calendar.example;

import as.asac.calendar.data.model.CalendarData;
import as.asac.calendar.stubs.Components;
import as.asac.calendar.stubs.Permissions;
import as.asac.calendar.stubs.PortalHost;
import as.asac.calendar.stubs.Portlets;
import as.asac.calendar.stubs.Scheduler;
import as.asac.calendar.stubs.Site;
import as.asac.calendar.suite.web.constants.CalendarSuitePortletKeys;
import as.asac.calendar.suite.web.listener.CalendarSuiteMessageListener;
import as.asac.calendar.suite.web.listener.CalendarSuitePortletLayoutListener;
import as.asac.calendar.suite.web.portlet.CalendarNavigationPortlet;
import as.asac.calendar.suite.web.portlet.action.SuiteConfigurationActionImpl;
import as.asac.calendar.suite.web.util.ADTUtil;

import com.liferay.calendar.service.CalendarBookingLocalServiceUtil;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.workflow.WorkflowConstants;

import java.util.Date;

import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockResourceRequest;
import org.springframework.mock.web.portlet.MockResourceResponse;

/**
 * The start: does the portal's part in the stand-in host. It seeds the sample site, then calls
 * the module's jobs from where the portal would call them and prints what they return.
 */
public class Main {

	public static void main(String[] args) throws Exception {
		// Must run first: it starts PortalHost, fills the database and registers the
		// CalendarDataLocalService that ADTUtil reads below.
		ThemeDisplay themeDisplay = SampleSite.seed();

		CalendarNavigationPortlet calendarNavigationPortlet =
			new CalendarNavigationPortlet();

		System.out.println("dayCalendarBookings of 2026-12-14:");
		// Parameters are passed as name/value pairs. Repeating "calendarIds" gives that one name
		// the two values 1 and 2. A time at noon UTC picks the day to list.
		System.out.println(
			serveResource(
				calendarNavigationPortlet, themeDisplay, "dayCalendarBookings",
				"time", String.valueOf(SampleSite.time("2026-12-14T12:00:00Z")),
				"calendarIds", "1", "calendarIds", "2"));

		System.out.println("calendarRenderingRules of December 2026:");
		// startTime and endTime bound the whole month, and every day that a matching booking
		// covers is marked with the rule name "has-events".
		System.out.println(
			serveResource(
				calendarNavigationPortlet, themeDisplay,
				"calendarRenderingRules", "startTime",
				String.valueOf(SampleSite.time("2026-12-01T00:00:00Z")),
				"endTime",
				String.valueOf(SampleSite.time("2026-12-31T23:59:59Z")),
				"ruleName", "has-events", "calendarIds", "1", "calendarIds",
				"2"));

		// Reads the CalendarData row that seed inserted for booking 1001. The gallery, documents
		// and tickets renderers below all use this one object.
		CalendarData calendarData = ADTUtil.INSTANCE.getCalendarData(
			CalendarBookingLocalServiceUtil.fetchCalendarBooking(1001));

		System.out.println("Gallery of booking 1001:");
		System.out.println(
			ADTUtil.INSTANCE.getGallery(calendarData, themeDisplay));
		System.out.println("Documents of booking 1001:");
		System.out.println(
			ADTUtil.INSTANCE.getDocumentsTool(calendarData, themeDisplay));
		System.out.println("Tickets of booking 1001:");
		System.out.println(
			ADTUtil.getTicketsTool(calendarData, themeDisplay));

		// The "_INSTANCE_b" suffix turns the suite portlet name into the id of one instance of it.
		String suitePortletId =
			CalendarSuitePortletKeys.CALENDARSUITE + "_INSTANCE_b";
		Layout eventsLayout = PortalHost.get(Layout.class, 101L);

		// The ThemeDisplay still points at home page 100 from seed. It is switched to events page
		// 101 before the action request is built from it.
		themeDisplay.setLayout(eventsLayout);
		themeDisplay.setPlid(eventsLayout.getPlid());

		// Grants CONFIGURATION on this suite instance before processAction runs for it.
		Permissions.grant(suitePortletId, suitePortletId, "CONFIGURATION");

		MockActionRequest actionRequest = Portlets.request(
			new MockActionRequest(), themeDisplay, "cmd", "update",
			"portletResource", suitePortletId, "preferences--calendarIds--",
			"1,2", "preferences--defaultCalendarsViewer--", "true");

		// Gives the request the preferences that PortalHost.setup returns for page 101's plid and
		// this instance id.
		actionRequest.setPreferences(
			PortalHost.setup(eventsLayout.getPlid(), suitePortletId));

		new SuiteConfigurationActionImpl().processAction(
			new MockPortletConfig(), actionRequest, new MockActionResponse());

		System.out.println(
			"Calendar pages after saving " + suitePortletId +
				" on page 101 as default viewer:");
		// seed set this string to "calendar-1=<page uuid>|<suite portlet name>", so any change
		// made by the action shows up here.
		System.out.println(eventsLayout.getLayoutSet().getSettings());

		// Runs the removal callback for the same instance and page. The print that follows shows
		// the settings afterwards.
		new CalendarSuitePortletLayoutListener().onRemoveFromLayout(
			suitePortletId, eventsLayout.getPlid());

		System.out.println(
			"Calendar pages after removing " + suitePortletId +
				" from page 101:");
		System.out.println(eventsLayout.getLayoutSet().getSettings());

		// Adds a draft whose lastPublishDate is 60000 ms, one minute, in the past, so the job
		// below finds it already due.
		Site.addBooking(
			1020, 1, "Workshop", SampleSite.time("2026-12-21T10:00:00Z"),
			SampleSite.time("2026-12-21T12:00:00Z"),
			WorkflowConstants.STATUS_DRAFT, new long[0], new long[0]
		).setLastPublishDate(
			new Date(System.currentTimeMillis() - 60000)
		);

		// Components.reference hands in the scheduler helper, trigger factory and booking service,
		// and Components.activate runs only after that. The listener therefore has its
		// dependencies before it is activated.
		CalendarSuiteMessageListener calendarSuiteMessageListener =
			Components.activate(
				Components.reference(
					new CalendarSuiteMessageListener(),
					Scheduler.schedulerEngineHelper(),
					Scheduler.triggerFactory(),
					CalendarBookingLocalServiceUtil.getService()));

		System.out.println(
			"Status of draft booking 1020 (due for publishing) before the " +
				"job: " + _status(1020));

		Scheduler.fire(calendarSuiteMessageListener);

		System.out.println(
			"Status of booking 1020 after the job: " + _status(1020));
	}

	/**
	 * Maps the booking's integer status to its workflow label, for example STATUS_DRAFT to its
	 * draft label.
	 */
	private static String _status(long calendarBookingId) {
		return WorkflowConstants.getStatusLabel(
			CalendarBookingLocalServiceUtil.fetchCalendarBooking(
				calendarBookingId
			).getStatus());
	}

	/**
	 * Sends one resource request to the navigation portlet and returns the response body as text.
	 * parameters alternate name, value, name, value.
	 */
	public static String serveResource(
			CalendarNavigationPortlet calendarNavigationPortlet,
			ThemeDisplay themeDisplay, String resourceId, String... parameters)
		throws Exception {

		MockResourceRequest resourceRequest = Portlets.request(
			new MockResourceRequest(resourceId), themeDisplay, parameters);

		// The portlet gets its id from this attribute, and it matches the portlet display id that
		// seed set on the ThemeDisplay.
		resourceRequest.setAttribute(
			"PORTLET_ID", SampleSite.NAVIGATION_PORTLET_ID);

		MockResourceResponse resourceResponse = new MockResourceResponse();

		calendarNavigationPortlet.serveResource(
			resourceRequest, resourceResponse);

		return resourceResponse.getContentAsString();
	}

}
