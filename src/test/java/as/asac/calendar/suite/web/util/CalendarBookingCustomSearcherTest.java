/*
 * Checks CalendarBookingCustomSearcher.search. It narrows the booking search over calendars 1 and
 * 2 in December 2026 by category and tag ids, each with an AND or OR operator, and drops repeated
 * recurrence rows. _ids sorts the returned ids so the assertions do not depend on result order.
 */
package as.asac.calendar.suite.web.util;

import as.asac.calendar.example.SampleSite;
import as.asac.calendar.stubs.Site;

import com.liferay.calendar.model.CalendarBooking;
import com.liferay.calendar.service.CalendarBookingLocalServiceUtil;
import com.liferay.portal.kernel.workflow.WorkflowConstants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class CalendarBookingCustomSearcherTest {

	@Before
	public void setUp() throws Exception {
		SampleSite.seed();
	}

	@Test
	public void testCategoriesWithAndOrOr() {
		String[] categoryIds = {"51", "52"};

		// AND needs both 51 and 52, which only 1005 has, while OR keeps any booking with either.
		Assert.assertEquals(
			"[1005]", _ids(_search(categoryIds, true, null, false)));
		Assert.assertEquals(
			"[1001, 1002, 1003, 1005]",
			_ids(_search(categoryIds, false, null, false)));
	}

	@Test
	public void testTagsWithAndOrOrIgnoreZero() {
		long[] tagIds = {60, 61, 0};

		// The trailing 0 does not block matches: AND still returns 1003, the only booking with
		// both 60 and 61.
		Assert.assertEquals("[1003]", _ids(_search(null, false, tagIds, true)));
		Assert.assertEquals(
			"[1001, 1003]", _ids(_search(null, false, tagIds, false)));
	}

	@Test
	public void testSingleCategoryAndSingleTag() {
		// The shorter overloads filter by a single category id, 52, or a single tag id, 60.
		Assert.assertEquals(
			"[1002, 1005]",
			_ids(
				CalendarBookingCustomSearcher.search(
					Site.COMPANY_ID, null, new long[] {1, 2}, 52, null, -1,
					null, _START, _END, true, null, -1, -1, null)));
		Assert.assertEquals(
			"[1001, 1003]",
			_ids(
				CalendarBookingCustomSearcher.search(
					Site.COMPANY_ID, null, new long[] {1, 2}, null, -1, null,
					_START, _END, true, null, null, 0, false, null, 60, false,
					null)));
	}

	@Test
	public void testPagedSearchDropsDuplicates() {
		CalendarBooking calendarBooking = Site.addBooking(
			1008, 3, "Class", SampleSite.time("2026-12-01T10:00:00Z"),
			SampleSite.time("2026-12-01T11:00:00Z"),
			WorkflowConstants.STATUS_APPROVED, new long[0], new long[0]);

		calendarBooking.setRecurrence("RRULE:FREQ=DAILY;COUNT=5");

		// On calendar 3 the plain library search returns six rows, five daily instances of 1008
		// plus 1006. The custom search keeps one row per booking id.
		Assert.assertEquals(
			6,
			CalendarBookingLocalServiceUtil.search(
				Site.COMPANY_ID, null, new long[] {3}, null, -1, null, _START,
				_END, true, null, 0, 10, null
			).size());
		Assert.assertEquals(
			"[1006, 1008]",
			_ids(
				CalendarBookingCustomSearcher.search(
					Site.COMPANY_ID, null, new long[] {3}, null, -1, null,
					_START, _END, true, null, 0, 10, null)));
	}

	private String _ids(List<CalendarBooking> calendarBookings) {
		List<Long> ids = new ArrayList<>();

		for (CalendarBooking calendarBooking : calendarBookings) {
			ids.add(calendarBooking.getCalendarBookingId());
		}

		ids.sort(null);

		return ids.toString();
	}

	/**
	 * Company, calendars 1 and 2 and the December range are fixed; only the category and tag
	 * arrays and their operators vary.
	 */
	private List<CalendarBooking> _search(
		String[] categoryIds, boolean categoryAndOperator, long[] tagIds,
		boolean tagAndOperator) {

		return CalendarBookingCustomSearcher.search(
			Site.COMPANY_ID, null, new long[] {1, 2}, null, -1, null, _START,
			_END, true, null, categoryIds, 0, categoryAndOperator, tagIds, 0,
			tagAndOperator, null);
	}

	private static final long _END = SampleSite.time("2026-12-31T23:59:59Z");

	private static final long _START = SampleSite.time(
		"2026-12-01T00:00:00Z");

}
