/*
 * Checks the publishing job end to end. The test seeds the site and adds one draft that is due and
 * one that is not. It activates the listener and checks that its scheduler entry uses a 15-minute
 * trigger. It then fires the job and checks which bookings changed, and finally checks that
 * deactivating the listener removes its entry.
 */
package as.asac.calendar.suite.web.listener;

import as.asac.calendar.example.SampleSite;
import as.asac.calendar.stubs.Components;
import as.asac.calendar.stubs.Model;
import as.asac.calendar.stubs.Scheduler;
import as.asac.calendar.stubs.Site;

import com.liferay.calendar.model.CalendarBooking;
import com.liferay.calendar.service.CalendarBookingLocalServiceUtil;
import com.liferay.portal.kernel.scheduler.SchedulerEntry;
import com.liferay.portal.kernel.scheduler.TimeUnit;
import com.liferay.portal.kernel.workflow.WorkflowConstants;

import java.util.Date;

import org.junit.Assert;
import org.junit.Test;

public class CalendarSuiteMessageListenerTest {

	@Test
	public void testDueDraftsArePublishedEveryFifteenMinutes()
		throws Exception {

		SampleSite.seed();

		// Booking 1010's publish date is 60000 ms, one minute, in the past, so it is due. Booking
		// 1011's is 3600000 ms, one hour, ahead, so it is not yet due.
		_addDraft(1010, System.currentTimeMillis() - 60000);
		_addDraft(1011, System.currentTimeMillis() + 3600000);

		CalendarSuiteMessageListener calendarSuiteMessageListener =
			Components.activate(
				Components.reference(
					new CalendarSuiteMessageListener(),
					Scheduler.schedulerEngineHelper(),
					Scheduler.triggerFactory(),
					CalendarBookingLocalServiceUtil.getService()));

		// Entries are keyed by listener instance, so this is the entry that activation scheduled.
		SchedulerEntry schedulerEntry = Scheduler.entries(
		).get(
			calendarSuiteMessageListener
		);

		Assert.assertEquals(
			15, Model.get(schedulerEntry.getTrigger(), "interval"));
		Assert.assertEquals(
			TimeUnit.MINUTE,
			Model.get(schedulerEntry.getTrigger(), "timeUnit"));

		// Runs the job once, straight away, without waiting for the interval to pass.
		Scheduler.fire(calendarSuiteMessageListener);

		CalendarBooking calendarBooking = _booking(1010);

		Assert.assertEquals(
			WorkflowConstants.STATUS_APPROVED, calendarBooking.getStatus());
		// The published booking carries status user 0, a status date, and a lastPublishDate that
		// has been cleared.
		Assert.assertEquals(0, calendarBooking.getStatusByUserId());
		Assert.assertNotNull(calendarBooking.getStatusDate());
		Assert.assertNull(calendarBooking.getLastPublishDate());
		Assert.assertEquals(
			WorkflowConstants.STATUS_DRAFT, _booking(1011).getStatus());
		// seed never sets a lastPublishDate on draft 1004, and it stays a draft after the job.
		Assert.assertEquals(
			WorkflowConstants.STATUS_DRAFT, _booking(1004).getStatus());

		// Deactivation must unschedule the job, which leaves the entries map empty.
		Components.deactivate(calendarSuiteMessageListener);

		Assert.assertTrue(Scheduler.entries().isEmpty());
	}

	/**
	 * Each draft goes in calendar 1 with the same one-hour slot. Only the lastPublishDate differs
	 * between drafts, and the caller passes it in epoch milliseconds.
	 */
	private void _addDraft(long calendarBookingId, long lastPublishTime) {
		Site.addBooking(
			calendarBookingId, 1, "Draft " + calendarBookingId,
			SampleSite.time("2026-12-20T10:00:00Z"),
			SampleSite.time("2026-12-20T11:00:00Z"),
			WorkflowConstants.STATUS_DRAFT, new long[0], new long[0]
		).setLastPublishDate(
			new Date(lastPublishTime)
		);
	}

	private CalendarBooking _booking(long calendarBookingId) {
		return CalendarBookingLocalServiceUtil.fetchCalendarBooking(
			calendarBookingId);
	}

}
