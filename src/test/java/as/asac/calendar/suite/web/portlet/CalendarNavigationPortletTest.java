/*
 * Drives the navigation portlet's resource requests and checks what they write.
 * dayCalendarBookings returns a JSON array of one day's bookings for the requested calendars.
 * calendarRenderingRules returns a year, month and day map that marks days with bookings. Each
 * test sets _preferences and calls _serve, which builds a resource request for the navigation
 * portlet id with the seeded theme display, copies the preference pairs into it and returns the
 * response text. _preferences keeps its value between calls within a test, so tests reset it to an
 * empty array before checks that need no filter.
 */
package as.asac.calendar.suite.web.portlet;

import as.asac.calendar.example.SampleSite;
import as.asac.calendar.stubs.Portlets;
import as.asac.calendar.stubs.Site;

import com.liferay.calendar.model.CalendarBooking;
import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.workflow.WorkflowConstants;

import java.util.ArrayList;
import java.util.List;

import javax.portlet.PortletException;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import org.springframework.mock.web.portlet.MockResourceRequest;
import org.springframework.mock.web.portlet.MockResourceResponse;

public class CalendarNavigationPortletTest {

	@Before
	public void setUp() throws Exception {
		_themeDisplay = SampleSite.seed();
	}

	@Test
	public void testDayCalendarBookingsKeepsTheUTCDayOfTheCalendars()
		throws Exception {

		// Noon UTC on 14 December over calendars 1 and 2 yields three bookings.
		JSONArray jsonArray = JSONFactoryUtil.createJSONArray(
			_serve("dayCalendarBookings", _DAY_PARAMETERS));

		Assert.assertEquals("[1001, 1002, 1005]", _ids(jsonArray).toString());

		JSONObject mappedJSONObject = jsonArray.getJSONObject(0);

		Assert.assertEquals("Concert", mappedJSONObject.getString("title"));
		Assert.assertEquals(
			"http://localhost/c/portal/layout?p_l_id=101&p_p_id=" +
				"as_asac_calendar_suite_CalendarSuitePortlet&p_p_lifecycle=0" +
					"&p_p_state=normal&_as_asac_calendar_suite_" +
						"CalendarSuitePortlet_calendarPath=%2Fhtml%2Fsuite%2F" +
							"displays%2Fdetail.jsp&_as_asac_calendar_suite_" +
								"CalendarSuitePortlet_calendarBookingId=1001",
			mappedJSONObject.getString("detailURL"));
		// The second booking's detail link stays on page 100 with the navigation portlet, unlike
		// the first, which opens the suite detail JSP on page 101.
		Assert.assertTrue(
			jsonArray.getJSONObject(
				1
			).getString(
				"detailURL"
			).startsWith(
				"http://localhost/c/portal/layout?p_l_id=100&p_p_id=" +
					SampleSite.NAVIGATION_PORTLET_ID
			));
	}

	@Test
	public void testDayCalendarBookingsNarrowedByCategoriesAndTag()
		throws Exception {

		// A vocabulary filter on vocabulary 50 keeps all three bookings of the day.
		_preferences = new String[] {
			"filterCategoriesBy", "importInlineVocabulary", "vocabulariesIds",
			"50"
		};

		Assert.assertEquals("[1001, 1002, 1005]", _dayIds().toString());

		// An inline category filter on 52 drops 1001.
		_preferences = new String[] {
			"filterCategoriesBy", "importInlineCategory",
			"importInlineCategories", "52"
		};

		Assert.assertEquals("[1002, 1005]", _dayIds().toString());
		// A categoryId request parameter narrows further, on top of the preference: only 1005 has
		// both 51 and 52.
		Assert.assertEquals("[1005]", _dayIds("categoryId", "51").toString());

		_preferences = new String[0];

		// With preferences cleared, an assetTagId request parameter alone selects 1001.
		Assert.assertEquals("[1001]", _dayIds("assetTagId", "60").toString());
	}

	@Test
	public void testRenderingRulesMarkEachDayOfMatchingBookings()
		throws Exception {

		// December is keyed as month 11, so months count from zero, and each day with a matching
		// booking maps to the requested ruleName.
		Assert.assertEquals(
			"{\"2026\":{\"11\":{\"13\":\"busy\",\"14\":\"busy\",\"16\":" +
				"\"busy\",\"17\":\"busy\"}}}",
			_serve("calendarRenderingRules", _RULES_PARAMETERS));

		// An assetTagIds preference of 60 removes day 13.
		_preferences = new String[] {"assetTagIds", "60"};

		Assert.assertEquals(
			"{\"2026\":{\"11\":{\"14\":\"busy\",\"16\":\"busy\",\"17\":" +
				"\"busy\"}}}",
			_serve("calendarRenderingRules", _RULES_PARAMETERS));

		_preferences = new String[0];

		// A tag request parameter, kids, leaves only days 16 and 17.
		Assert.assertEquals(
			"{\"2026\":{\"11\":{\"16\":\"busy\",\"17\":\"busy\"}}}",
			_serve(
				"calendarRenderingRules",
				ArrayUtil.append(_RULES_PARAMETERS, new String[] {"tag", "kids"})));

		CalendarBooking calendarBooking = Site.addBooking(
			1010, 3, "Weekly class", SampleSite.time("2026-11-30T19:00:00Z"),
			SampleSite.time("2026-11-30T20:00:00Z"),
			WorkflowConstants.STATUS_APPROVED, new long[0], new long[0]);

		// The first instance, Monday 30 November, falls before startTime, so only the December
		// Mondays 7, 14, 21 and 28 are marked.
		calendarBooking.setRecurrence("RRULE:FREQ=WEEKLY;BYDAY=MO");

		String[] parameters = _RULES_PARAMETERS.clone();

		// Index 1 is the calendarIds value; it is replaced in a clone so that the shared constant
		// stays intact.
		parameters[1] = "3";

		Assert.assertEquals(
			"{\"2026\":{\"11\":{\"14\":\"busy\",\"28\":\"busy\",\"7\":" +
				"\"busy\",\"21\":\"busy\"}}}",
			_serve("calendarRenderingRules", parameters));
	}

	@Test
	public void testRenderingRulesWithoutCalendarsWriteNothing()
		throws Exception {

		// Without calendarIds the response body stays empty.
		Assert.assertEquals(
			"", _serve("calendarRenderingRules", "ruleName", "busy"));
	}

	@Test(expected = PortletException.class)
	public void testNonnumericVocabularyIdFails() throws Exception {
		// A vocabulary id that is not a number makes serveResource throw PortletException.
		_preferences = new String[] {
			"filterCategoriesBy", "importInlineVocabulary", "vocabulariesIds",
			"topics"
		};

		_serve("calendarRenderingRules", _RULES_PARAMETERS);
	}

	/**
	 * Extra name/value parameters are appended after the fixed day parameters.
	 */
	private List<Long> _dayIds(String... parameters) throws Exception {
		return _ids(
			JSONFactoryUtil.createJSONArray(
				_serve(
					"dayCalendarBookings",
					ArrayUtil.append(_DAY_PARAMETERS, parameters))));
	}

	/**
	 * Reads calendarBookingId from each element, keeping the response order.
	 */
	private List<Long> _ids(JSONArray jsonArray) {
		List<Long> ids = new ArrayList<>();

		for (int i = 0; i < jsonArray.length(); i++) {
			ids.add(jsonArray.getJSONObject(i).getLong("calendarBookingId"));
		}

		return ids;
	}

	/**
	 * Parameters and _preferences must both hold name/value pairs. An odd-length _preferences
	 * makes _preferences[i + 1] throw ArrayIndexOutOfBoundsException.
	 */
	private String _serve(String resourceId, String... parameters)
		throws Exception {

		MockResourceRequest resourceRequest = Portlets.request(
			new MockResourceRequest(resourceId), _themeDisplay, parameters);

		resourceRequest.setAttribute(
			"PORTLET_ID", SampleSite.NAVIGATION_PORTLET_ID);

		for (int i = 0; i < _preferences.length; i += 2) {
			resourceRequest.getPreferences().setValue(
				_preferences[i], _preferences[i + 1]);
		}

		MockResourceResponse resourceResponse = new MockResourceResponse();

		new CalendarNavigationPortlet().serveResource(
			resourceRequest, resourceResponse);

		return resourceResponse.getContentAsString();
	}

	/**
	 * calendarIds is sent as two repeated values here, while _RULES_PARAMETERS sends it as one
	 * comma-joined value.
	 */
	private static final String[] _DAY_PARAMETERS = {
		"time", String.valueOf(SampleSite.time("2026-12-14T12:00:00Z")),
		"calendarIds", "1", "calendarIds", "2"
	};

	/**
	 * The range covers all of December 2026 in UTC.
	 */
	private static final String[] _RULES_PARAMETERS = {
		"calendarIds", "1,2", "startTime",
		String.valueOf(SampleSite.time("2026-12-01T00:00:00Z")), "endTime",
		String.valueOf(SampleSite.time("2026-12-31T23:59:59Z")), "ruleName",
		"busy"
	};

	private String[] _preferences = new String[0];
	private ThemeDisplay _themeDisplay;

}
