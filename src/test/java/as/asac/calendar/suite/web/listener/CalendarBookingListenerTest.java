/*
 * Checks that CalendarBookingListener.onAfterRemove deletes only the CalendarData row of the
 * booking being removed.
 */
package as.asac.calendar.suite.web.listener;

import as.asac.calendar.data.service.CalendarDataLocalServiceUtil;
import as.asac.calendar.example.SampleSite;
import as.asac.calendar.stubs.Components;

import com.liferay.calendar.service.CalendarBookingLocalServiceUtil;

import org.junit.Assert;
import org.junit.Test;

public class CalendarBookingListenerTest {

	@Test
	public void testRemovingABookingDeletesItsCalendarData() throws Exception {
		SampleSite.seed();

		CalendarBookingListener calendarBookingListener = Components.reference(
			new CalendarBookingListener(),
			CalendarDataLocalServiceUtil.getService());

		// Booking 1002 has no CalendarData row, so removing it must leave booking 1001's row in
		// place.
		calendarBookingListener.onAfterRemove(
			CalendarBookingLocalServiceUtil.fetchCalendarBooking(1002));

		Assert.assertNotNull(
			CalendarDataLocalServiceUtil.getByCalendarBookingId(1001));

		// Booking 1001 owns the row that seed inserted, so after this call the lookup must return
		// null.
		calendarBookingListener.onAfterRemove(
			CalendarBookingLocalServiceUtil.fetchCalendarBooking(1001));

		Assert.assertNull(
			CalendarDataLocalServiceUtil.getByCalendarBookingId(1001));
	}

}
