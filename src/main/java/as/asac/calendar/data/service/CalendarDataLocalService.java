package as.asac.calendar.data.service;

import as.asac.calendar.data.model.CalendarData;

/**
 * Reads and removes the CalendarData rows of the portal database.
 */
public interface CalendarDataLocalService {

	/**
	 * Only builds the object; nothing is stored.
	 */
	public CalendarData createCalendarData(long calendarDataId);

	public CalendarData deleteCalendarData(CalendarData calendarData);

	/**
	 * Returns null when the booking has no row.
	 */
	public CalendarData getByCalendarBookingId(long calendarBookingId);

}
