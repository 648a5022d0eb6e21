package as.asac.calendar.data.model;

/**
 * A booking's extra data: typeSettings holds its gallery and documents file uuids and its tickets
 * URL, localized label and price.
 */
public class CalendarData {

	public long getCalendarBookingId() {
		return _calendarBookingId;
	}

	public long getCalendarDataId() {
		return _calendarDataId;
	}

	public long getGroupId() {
		return _groupId;
	}

	public String getTypeSettings() {
		return _typeSettings;
	}

	public void setCalendarBookingId(long calendarBookingId) {
		_calendarBookingId = calendarBookingId;
	}

	public void setCalendarDataId(long calendarDataId) {
		_calendarDataId = calendarDataId;
	}

	public void setGroupId(long groupId) {
		_groupId = groupId;
	}

	public void setTypeSettings(String typeSettings) {
		_typeSettings = typeSettings;
	}

	private long _calendarBookingId;
	private long _calendarDataId;
	private long _groupId;
	/**
	 * Starts empty rather than null. The setter accepts null, which a NULL typeSettings column
	 * yields.
	 */
	private String _typeSettings = "";

}
