/*
 * Gives static callers the CalendarDataLocalService registered in OSGi. A ServiceTracker is opened
 * once in the static initializer, and each static method asks it for the current service and
 * delegates to that service.
 */
package as.asac.calendar.data.service;

import as.asac.calendar.data.model.CalendarData;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Static access to the registered CalendarDataLocalService.
 */
public class CalendarDataLocalServiceUtil {

	public static CalendarData createCalendarData(long calendarDataId) {
		return getService().createCalendarData(calendarDataId);
	}

	public static CalendarData getByCalendarBookingId(long calendarBookingId) {
		return getService().getByCalendarBookingId(calendarBookingId);
	}

	/**
	 * Returns whatever the tracker holds at call time. While no service is registered this is
	 * null, and the delegating methods then fail with NullPointerException.
	 */
	public static CalendarDataLocalService getService() {
		return _serviceTracker.getService();
	}

	private static ServiceTracker
		<CalendarDataLocalService, CalendarDataLocalService> _serviceTracker;

	static {
		// The tracker uses the bundle context of the bundle that loaded the interface.
		Bundle bundle = FrameworkUtil.getBundle(CalendarDataLocalService.class);

		ServiceTracker<CalendarDataLocalService, CalendarDataLocalService>
			serviceTracker = new ServiceTracker<>(
				bundle.getBundleContext(), CalendarDataLocalService.class,
				null);

		serviceTracker.open();

		_serviceTracker = serviceTracker;
	}

}
