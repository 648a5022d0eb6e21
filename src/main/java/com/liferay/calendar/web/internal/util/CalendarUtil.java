package com.liferay.calendar.web.internal.util;

import as.asac.calendar.suite.web.util.CalendarBookingCustomSearcher;

import com.liferay.calendar.model.CalendarBooking;
import com.liferay.calendar.util.RecurrenceUtil;
import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.theme.ThemeDisplay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Turns calendar bookings into the JSON that the navigation portlet serves.
 */
public class CalendarUtil {

	/**
	 * Maps year, month (0 for January, as in JavaScript) and day of month to ruleName for every
	 * day in [startTime, endTime] that a matching booking or one of its recurrence instances
	 * covers, counted in the time zone.
	 */
	public static JSONObject getCalendarRenderingRulesJSONObject(
		ThemeDisplay themeDisplay, long[] calendarIds, int[] statuses,
		long startTime, long endTime, String ruleName, TimeZone timeZone,
		String[] categoryIds, long categoryId, long[] assetTagIds,
		long assetTagId) {

		List<CalendarBooking> calendarBookings =
			CalendarBookingCustomSearcher.search(
				themeDisplay.getCompanyId(), new long[0], calendarIds,
				new long[0], -1, null, startTime, endTime, true, statuses,
				categoryIds, categoryId, false, assetTagIds, assetTagId, false,
				null);

		// The search keeps one instance a booking; each recurring one is expanded again so that
		// all its instances in the range are marked.

		List<CalendarBooking> instances = new ArrayList<>();

		for (CalendarBooking calendarBooking : calendarBookings) {
			if (calendarBooking.isRecurring()) {
				instances.addAll(
					RecurrenceUtil.expandCalendarBooking(
						calendarBooking, startTime, endTime, 0));
			}
			else {
				instances.add(calendarBooking);
			}
		}

		JSONObject jsonObject = JSONFactoryUtil.createJSONObject();

		for (CalendarBooking calendarBooking : instances) {
			Calendar day = Calendar.getInstance(timeZone);

			// Clipping to startTime keeps days before the requested range from being marked.
			day.setTimeInMillis(
				Math.max(calendarBooking.getStartTime(), startTime));

			// Inclusive. A booking ending exactly at midnight therefore also marks the day that
			// starts at that midnight.
			long lastTime = Math.min(calendarBooking.getEndTime(), endTime);

			// Example: booking 1003, from 16 December 09:00 to 17 December 17:00 UTC, in UTC gives
			// {"2026":{"11":{"16":ruleName,"17":ruleName}}}. The next step, 18 December 00:00, is
			// past lastTime.
			while (day.getTimeInMillis() <= lastTime) {
				String year = String.valueOf(day.get(Calendar.YEAR));

				JSONObject yearJSONObject = jsonObject.getJSONObject(year);

				if (yearJSONObject == null) {
					yearJSONObject = JSONFactoryUtil.createJSONObject();

					jsonObject.put(year, yearJSONObject);
				}

				String month = String.valueOf(day.get(Calendar.MONTH));

				JSONObject monthJSONObject = yearJSONObject.getJSONObject(
					month);

				if (monthJSONObject == null) {
					monthJSONObject = JSONFactoryUtil.createJSONObject();

					yearJSONObject.put(month, monthJSONObject);
				}

				// A day covered by several bookings is written again with the same ruleName, so
				// overlaps are harmless.
				monthJSONObject.put(
					String.valueOf(day.get(Calendar.DAY_OF_MONTH)), ruleName);

				// After the first, possibly mid-day, point each step lands on the next local
				// midnight. The marked days follow the given time zone, not UTC.
				day.set(Calendar.HOUR_OF_DAY, 0);
				day.set(Calendar.MINUTE, 0);
				day.set(Calendar.SECOND, 0);
				day.set(Calendar.MILLISECOND, 0);
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		}

		return jsonObject;
	}

	/**
	 * One object a booking: its ids, its title in the user's locale, its start and end time in
	 * milliseconds and as hh:mm in the time zone (UTC for all-day bookings), and whether it lasts
	 * all day.
	 */
	public static JSONArray toCalendarBookingsJSONArray(
		ThemeDisplay themeDisplay, List<CalendarBooking> calendarBookings,
		TimeZone timeZone) {

		JSONArray jsonArray = JSONFactoryUtil.createJSONArray();

		for (CalendarBooking calendarBooking : calendarBookings) {
			JSONObject jsonObject = JSONFactoryUtil.createJSONObject();

			TimeZone displayTimeZone = timeZone;

			// All-day bookings always show their times in UTC, whatever timeZone is passed.
			if (calendarBooking.isAllDay()) {
				displayTimeZone = TimeZone.getTimeZone("UTC");
			}

			jsonObject.put(
				"allDay", calendarBooking.isAllDay()
			).put(
				"calendarBookingId", calendarBooking.getCalendarBookingId()
			).put(
				"calendarId", calendarBooking.getCalendarId()
			).put(
				"endTime", calendarBooking.getEndTime()
			).put(
				"endTimeString",
				_toTimeString(calendarBooking.getEndTime(), displayTimeZone)
			).put(
				"startTime", calendarBooking.getStartTime()
			).put(
				"startTimeString",
				_toTimeString(calendarBooking.getStartTime(), displayTimeZone)
			).put(
				"title", calendarBooking.getTitle(themeDisplay.getLocale())
			);

			jsonArray.put(jsonObject);
		}

		return jsonArray;
	}

	/**
	 * Gives a 24-hour clock with two digits each: 9:05 becomes "09:05" and 13:00 becomes "13:00".
	 */
	private static String _toTimeString(long time, TimeZone timeZone) {
		Calendar calendar = Calendar.getInstance(timeZone);

		calendar.setTimeInMillis(time);

		return String.format(
			"%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY),
			calendar.get(Calendar.MINUTE));
	}

}
