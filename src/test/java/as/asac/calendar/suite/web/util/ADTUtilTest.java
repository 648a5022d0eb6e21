/*
 * Tests ADTUtil, the helper behind the calendar display templates. It loads extra booking data,
 * builds calendar and detail URLs, compares dates, expands recurrences, lists categories and
 * renders HTML for galleries, documents and tickets. setUp seeds the sample site and builds a
 * render request carrying the navigation portlet's id, which the URL helpers use when no calendar
 * page mapping applies. The HTML tests count markers in the output rather than compare whole
 * strings.
 */
package as.asac.calendar.suite.web.util;

import as.asac.calendar.data.model.CalendarData;
import as.asac.calendar.data.service.CalendarDataLocalServiceUtil;
import as.asac.calendar.example.SampleSite;
import as.asac.calendar.stubs.PortalHost;
import as.asac.calendar.stubs.Portlets;
import as.asac.calendar.stubs.Site;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.calendar.model.CalendarBooking;
import com.liferay.calendar.service.CalendarBookingLocalServiceUtil;
import com.liferay.portal.kernel.portlet.LiferayPortletURL;
import com.liferay.portal.kernel.portlet.LiferayWindowState;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.workflow.WorkflowConstants;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import org.springframework.mock.web.portlet.MockRenderRequest;

public class ADTUtilTest {

	@Before
	public void setUp() throws Exception {
		_themeDisplay = SampleSite.seed();

		_renderRequest = Portlets.request(
			new MockRenderRequest(), _themeDisplay);

		// The URL tests below expect this id on page 100 whenever a calendar has no mapped page.
		_renderRequest.setAttribute(
			"PORTLET_ID", SampleSite.NAVIGATION_PORTLET_ID);
	}

	@Test
	public void testCalendarDataWithoutRowIsEmptyAndUnsaved() {
		// Booking 1002 has no stored data, so an unsaved object comes back with id 0, empty type
		// settings and an empty gallery.
		CalendarData calendarData = ADTUtil.INSTANCE.getCalendarData(
			_booking(1002));

		Assert.assertEquals(0, calendarData.getCalendarDataId());
		Assert.assertEquals("", calendarData.getTypeSettings());
		Assert.assertEquals(
			"", ADTUtil.INSTANCE.getGallery(calendarData, _themeDisplay));
	}

	@Test
	public void testCalendarURLFollowsThePageMapping() {
		// Calendar 1 is mapped to the suite portlet on page 101. Calendar 2 has no mapping, so its
		// URL targets the navigation portlet on page 100.
		Assert.assertTrue(
			_url(
				ADTUtil.INSTANCE.getCalendarURL(1, _themeDisplay, _renderRequest)
			).startsWith(
				"http://localhost/c/portal/layout?p_l_id=101&p_p_id=" +
					"as_asac_calendar_suite_CalendarSuitePortlet&"
			));
		Assert.assertTrue(
			_url(
				ADTUtil.INSTANCE.getCalendarURL(2, _themeDisplay, _renderRequest)
			).startsWith(
				"http://localhost/c/portal/layout?p_l_id=100&p_p_id=" +
					SampleSite.NAVIGATION_PORTLET_ID + "&"
			));
	}

	@Test
	public void testDatesAndRecurrenceInstances() {
		// The result is negative for a past date and positive for a future one, as with compareTo.
		Assert.assertTrue(
			ADTUtil.compareDateWithCurrentTime(
				new Date(SampleSite.time("2000-01-01T00:00:00Z")),
				_themeDisplay) < 0);
		Assert.assertTrue(
			ADTUtil.compareDateWithCurrentTime(
				new Date(SampleSite.time("2999-01-01T00:00:00Z")),
				_themeDisplay) > 0);

		CalendarBooking calendarBooking = Site.addBooking(
			1008, 3, "Class", SampleSite.time("2026-12-01T10:00:00Z"),
			SampleSite.time("2026-12-01T11:00:00Z"),
			WorkflowConstants.STATUS_APPROVED, new long[0], new long[0]);

		// Five daily instances start on 1 December, so 3 December holds the third. Any time that
		// day, here 15:00, yields the instance starting at 10:00 UTC.
		calendarBooking.setRecurrence("RRULE:FREQ=DAILY;COUNT=5");

		CalendarBooking instance =
			ADTUtil.getCalendarBookingRecurrenceInstanceOfDay(
				calendarBooking, SampleSite.time("2026-12-03T15:00:00Z"));

		Assert.assertEquals(
			SampleSite.time("2026-12-03T10:00:00Z"), instance.getStartTime());
		// The instance's detail URL carries both the booking id and the instance start time,
		// namespaced with the navigation portlet id.
		Assert.assertTrue(
			ADTUtil.INSTANCE.getDisplayDetailURLString(
				instance, _themeDisplay, _renderRequest
			).endsWith(
				"_calendarBookingId=1008&_" + SampleSite.NAVIGATION_PORTLET_ID +
					"_time=" + instance.getStartTime()
			));
	}

	@Test
	public void testDetailURLIsMaximizedWhenConfigured() throws Exception {
		// This form puts the given time, 5, in the time parameter and keeps the normal window
		// state while showDetailMaximized is unset.
		LiferayPortletURL detailURL = ADTUtil.INSTANCE.getDetailURL(
			1001, 5, _themeDisplay, _renderRequest);

		Assert.assertEquals(
			LiferayWindowState.NORMAL, detailURL.getWindowState());
		Assert.assertEquals("5", detailURL.getParameter("time"));

		// Setting showDetailMaximized on the navigation portlet of page 100 switches detail URLs
		// to the maximized state.
		PortalHost.setup(
			100, SampleSite.NAVIGATION_PORTLET_ID
		).setValues(
			"showDetailMaximized", "true"
		);

		Assert.assertEquals(
			LiferayWindowState.MAXIMIZED,
			ADTUtil.INSTANCE.getDetailURL(
				1001, _themeDisplay, _renderRequest
			).getWindowState());
	}

	@Test
	public void testEventCategories() {
		List<String> names = new ArrayList<>();

		// Booking 1005 carries categories 51 and 52, whose names are expected in this order.
		for (AssetCategory assetCategory :
				ADTUtil.INSTANCE.getEventCategories(_booking(1005))) {

			names.add(assetCategory.getName());
		}

		Assert.assertEquals("[Music, Theatre]", names.toString());
	}

	@Test
	public void testGalleryAndDocumentsSkipUnknownFiles() {
		// Booking 1001's stored data lists files, and each renderer is expected to produce exactly
		// two entries from them.
		CalendarData calendarData = CalendarDataLocalServiceUtil.
			getByCalendarBookingId(1001);

		String gallery = ADTUtil.INSTANCE.getGallery(
			calendarData, _themeDisplay);

		Assert.assertEquals(2, _count(gallery, "class=\"image-entry "));
		// The file title is encoded in the URL path (space as +, & as %26) and HTML-escaped in the
		// alt text. The query separator is escaped too.
		Assert.assertTrue(
			gallery.contains(
				"src=\"/documents/20/0/Stage+%26+Lights.jpg/file-poster?" +
					"version=1.0&amp;imageThumbnail=1\" alt=\"Stage &amp; " +
						"Lights.jpg\""));

		String galleryTool = ADTUtil.INSTANCE.getGalleryTool(
			calendarData, _themeDisplay);

		Assert.assertEquals(2, _count(galleryTool, "<li class=\"image-entry"));
		// The tool variant points images at /o/adaptive-media paths with a t timestamp, and its
		// alt text drops the .jpg extension.
		Assert.assertTrue(
			galleryTool.contains(
				"src=\"/o/adaptive-media/image/70/1/file-poster?t=" +
					SampleSite.time("2026-12-01T08:00:00Z") +
						"\" alt=\"Stage &amp; Lights\""));

		// Both document renderers escape names, show sizes 1 and 146 before an abbr unit, and open
		// each link in a new tab through an onclick that sets target _blank.
		for (String documents :
				new String[] {
					ADTUtil.INSTANCE.getDocuments(calendarData, _themeDisplay),
					ADTUtil.INSTANCE.getDocumentsTool(
						calendarData, _themeDisplay)
				}) {

			Assert.assertEquals(2, _count(documents, "document-entry\">"));
			Assert.assertTrue(
				documents.contains("Programme &lt;2026&gt;.pdf</span>"));
			Assert.assertTrue(documents.contains("&nbsp;1<abbr"));
			Assert.assertTrue(documents.contains("&nbsp;146<abbr"));
			Assert.assertEquals(
				2, _count(documents, "onclick='this.target=\"_blank\"'>"));
		}
	}

	@Test
	public void testImagePathWithUuidOrBanner() {
		// With a file name, the path is the adaptive media URL for that file plus the seeded
		// timestamp.
		Assert.assertEquals(
			"/o/adaptive-media/image/70/2/file-poster?t=" +
				SampleSite.time("2026-12-01T08:00:00Z"),
			ADTUtil.INSTANCE.getImagePath("file-poster", 2, _themeDisplay));
		// A null file name with the final flag set returns null while the layout set has no banner
		// setting.
		Assert.assertNull(
			ADTUtil.INSTANCE.getImagePath(null, 2, 20, _themeDisplay, true));

		// Once banner=1/banner.jpg is stored, the same call resolves to
		// /documents/20/1/banner.jpg, which joins 20 with the banner value.
		_themeDisplay.getLayoutSet().setSettings("banner=1/banner.jpg");

		Assert.assertEquals(
			"/documents/20/1/banner.jpg",
			ADTUtil.INSTANCE.getImagePath(null, 2, 20, _themeDisplay, true));
	}

	@Test
	public void testTicketsTool() {
		// In Spanish the link reads Entradas, and the price is followed by the currency escaped as
		// &lt;EUR&gt;.
		_themeDisplay.setLanguageId("es_ES");

		Assert.assertTrue(
			ADTUtil.getTicketsTool(
				CalendarDataLocalServiceUtil.getByCalendarBookingId(1001),
				_themeDisplay
			).endsWith(
				"&nbsp;Entradas</a><span class=\"price\"><span class=\"fas " +
					"fa-money-bill-alt\"></span>&nbsp;12 &lt;EUR&gt;</span></p>"
			));

		CalendarData calendarData = CalendarDataLocalServiceUtil.
			createCalendarData(0);

		// A price alone, with no other tickets settings, renders nothing.
		calendarData.setTypeSettings("ticketsPrice=3");

		Assert.assertEquals(
			"", ADTUtil.getTicketsTool(calendarData, _themeDisplay));
	}

	private CalendarBooking _booking(long calendarBookingId) {
		return CalendarBookingLocalServiceUtil.fetchCalendarBooking(
			calendarBookingId);
	}

	/**
	 * Counts literal occurrences of part. Limit -1 keeps trailing empty pieces, so a match at the
	 * very end still counts: "a,b," split on "," gives 3 pieces, which is 2 matches.
	 */
	private int _count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	private String _url(LiferayPortletURL liferayPortletURL) {
		return liferayPortletURL.toString();
	}

	private MockRenderRequest _renderRequest;
	private ThemeDisplay _themeDisplay;

}
