/*
 * Publishes draft calendar bookings on a schedule. On activation, and again when its configuration
 * changes, the component registers itself with the scheduler under a trigger that repeats every 15
 * minutes. Each firing delivers a message to doReceive. That method finds draft bookings whose
 * lastPublishDate is set and not in the future, then approves and saves each one. Deactivation
 * removes the registration.
 */
package as.asac.calendar.suite.web.listener;

import com.liferay.calendar.model.CalendarBooking;
import com.liferay.calendar.service.CalendarBookingLocalService;
import com.liferay.portal.kernel.dao.orm.DynamicQuery;
import com.liferay.portal.kernel.dao.orm.RestrictionsFactoryUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.messaging.BaseMessageListener;
import com.liferay.portal.kernel.messaging.DestinationNames;
import com.liferay.portal.kernel.messaging.Message;
import com.liferay.portal.kernel.module.framework.ModuleServiceLifecycle;
import com.liferay.portal.kernel.scheduler.SchedulerEngineHelper;
import com.liferay.portal.kernel.scheduler.SchedulerEntry;
import com.liferay.portal.kernel.scheduler.SchedulerEntryImpl;
import com.liferay.portal.kernel.scheduler.SchedulerException;
import com.liferay.portal.kernel.scheduler.TimeUnit;
import com.liferay.portal.kernel.scheduler.Trigger;
import com.liferay.portal.kernel.scheduler.TriggerFactory;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.workflow.WorkflowConstants;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;

@Component(
	immediate = true,
	service = CalendarSuiteMessageListener.class
)
public class CalendarSuiteMessageListener extends BaseMessageListener {

	@Reference
	private SchedulerEngineHelper _schedulerEngineHelper;

	/**
	 * The lifecycle reference targets portal.initialized, so the component does not activate until
	 * the portal has started.
	 */
	@Reference(target = "(module.service.lifecycle=portal.initialized)")
	private ModuleServiceLifecycle _moduleServiceLifecycle;

	@Reference
	private TriggerFactory _triggerFactory;
	
	@Reference
	private CalendarBookingLocalService _calendarBookingService;
	
	@Override
	protected void doReceive(Message message) throws Exception {
		_log.debug("CalendarSuiteMessageListener task executed...");
		DynamicQuery dynamicQuery = _calendarBookingService.dynamicQuery();
		/*
		 * Solo eventos con status = borrador y con fechas lastPublishDate menor o igual a la actual
		 */
		dynamicQuery.add(RestrictionsFactoryUtil.eq("status", WorkflowConstants.STATUS_DRAFT));
		dynamicQuery.add(RestrictionsFactoryUtil.isNotNull("lastPublishDate"));
		// lastPublishDate acts as the publication time. A booking set for 10:00 is picked up by
		// the first run at or after 10:00, so with a 15-minute interval it can wait up to 15
		// minutes.
		dynamicQuery.add(RestrictionsFactoryUtil.le("lastPublishDate", new Date()));
		List<CalendarBooking> results = _calendarBookingService.dynamicQuery(dynamicQuery);
	    for (CalendarBooking calendarBooking : results) {
	    	_log.debug("Evento a publicar: " + calendarBooking.getTitle(LocaleUtil.getDefault()));
	    	// Approval is written directly onto the model and stored by updateCalendarBooking; the
	    	// status date is now and statusByUserId becomes 0.
	    	calendarBooking.setStatus(WorkflowConstants.STATUS_APPROVED);
	    	calendarBooking.setStatusDate(new Date());
	    	calendarBooking.setStatusByUserId(0L);
	    	// Clearing lastPublishDate, together with the approved status, removes the booking
	    	// from this query's results, so later runs skip it.
	    	calendarBooking.setLastPublishDate(null);
	    	_calendarBookingService.updateCalendarBooking(calendarBooking);
	    }
	}

	/**
	 * The same method handles both activation and modification, so a configuration change
	 * registers the trigger again.
	 */
	@Activate
	@Modified
	protected void activate(
			Map<String, Object> properties) throws SchedulerException {

		Class<?> clazz = getClass();

		String className = clazz.getName();

		// Both the job name and the group come from the class name, and there is no start or end
		// date, so the trigger repeats every 15 minutes for as long as it is registered.
		Trigger trigger = _triggerFactory.createTrigger(
			className, className, null, null, 15, TimeUnit.MINUTE);

		SchedulerEntry schedulerEntry = new SchedulerEntryImpl(
			className, trigger);

		// Registering on the scheduler dispatch destination routes each firing of the trigger to
		// this listener's doReceive.
		_schedulerEngineHelper.register(
			this, schedulerEntry, DestinationNames.SCHEDULER_DISPATCH);
	}

	@Deactivate
	protected void deactivate() {
		// Stops the scheduled job when the component goes away.
		_schedulerEngineHelper.unregister(this);
	}
	
	private static Log _log = LogFactoryUtil.getLog(CalendarSuiteMessageListener.class);

}
