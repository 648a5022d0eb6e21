/*
 * Keeps CalendarData records in step with calendar bookings. Registered as a model listener for
 * CalendarBooking, it runs after a booking is removed. It looks up the CalendarData tied to that
 * booking's id, deletes it if one exists, and then hands off to the base listener.
 */
package as.asac.calendar.suite.web.listener;

import as.asac.calendar.data.model.CalendarData;
import as.asac.calendar.data.service.CalendarDataLocalService;

import com.liferay.calendar.model.CalendarBooking;
import com.liferay.portal.kernel.exception.ModelListenerException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.BaseModelListener;
import com.liferay.portal.kernel.model.ModelListener;
import com.liferay.portal.kernel.util.Validator;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component(
	immediate = true,
	service = ModelListener.class
)
public class CalendarBookingListener  extends BaseModelListener<CalendarBooking> {
	
	@Override
    public void onAfterRemove(CalendarBooking model) throws ModelListenerException {
		_log.debug("onAfterRemove");
		
		// Only the booking id is used, because the booking has already been removed. If the lookup
		// returns null, nothing is deleted.
		CalendarData calendarData = _calendarDataLocalService.getByCalendarBookingId(model.getCalendarBookingId());
		if(Validator.isNotNull(calendarData) ) {
			_calendarDataLocalService.deleteCalendarData(calendarData);
		}
			
		super.onAfterRemove(model);
    }
	
	/**
	 * With unbind "-" there is no unbind method, so the service stays set for the component's
	 * lifetime.
	 */
	@Reference(unbind="-")
	public void setCalendarDataLocalService(
			CalendarDataLocalService calendarDataLocalService) {
		_calendarDataLocalService = calendarDataLocalService;
	}
	
	private static Log _log = LogFactoryUtil.getLog(CalendarBookingListener.class);
	private CalendarDataLocalService _calendarDataLocalService;

}
