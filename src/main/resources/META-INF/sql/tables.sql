create table CalendarData (
	calendarDataId BIGINT not null primary key,
	groupId BIGINT,
	calendarBookingId BIGINT,
	typeSettings VARCHAR(4000) null
)
