/**
 * Stand-in for the portal: puts a site's models into the stand-in host the way the portal's own
 * services would have stored them (a booking with its asset entry, a page with its layout set).
 */
package as.asac.calendar.stubs;

import com.liferay.asset.kernel.model.AssetEntry;
import com.liferay.calendar.model.Calendar;
import com.liferay.calendar.model.CalendarBooking;
import com.liferay.calendar.model.CalendarResource;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.model.LayoutSet;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.util.PortalUtil;

public class Site {

	public static final long COMPANY_ID = 1;

	public static CalendarBooking addBooking(
		long calendarBookingId, long calendarId, String title, long startTime,
		long endTime, int status, long[] categoryIds, long[] tagIds) {

		Calendar calendar = PortalHost.get(Calendar.class, calendarId);

		CalendarBooking calendarBooking = PortalHost.add(
			CalendarBooking.class, "calendarBookingId", calendarBookingId,
			"uuid", "booking-" + calendarBookingId, "companyId", COMPANY_ID,
			"groupId", calendar.getGroupId(), "calendarId", calendarId,
			"calendarResourceId", calendar.getCalendarResourceId(), "title",
			title, "startTime", startTime, "endTime", endTime, "status",
			status);

		PortalHost.add(
			AssetEntry.class, "entryId", calendarBookingId, "groupId",
			calendar.getGroupId(), "classUuid", calendarBooking.getUuid(),
			"className", CalendarBooking.class.getName(), "classPK",
			calendarBookingId, "categoryIds", categoryIds, "tagIds", tagIds);

		return calendarBooking;
	}

	public static Calendar addCalendar(
		long calendarId, long groupId, String name, Class<?> resourceClass) {

		long classNameId = PortalUtil.getClassNameId(resourceClass);

		CalendarResource calendarResource = PortalHost.find(
			CalendarResource.class, "groupId", groupId, "classNameId",
			classNameId);

		if (calendarResource == null) {
			calendarResource = addCalendarResource(
				groupId, classNameId, groupId,
				PortalHost.get(
					Group.class, groupId
				).getName(
					(java.util.Locale)null
				));
		}

		return PortalHost.add(
			Calendar.class, "calendarId", calendarId, "companyId", COMPANY_ID,
			"groupId", groupId, "calendarResourceId",
			calendarResource.getCalendarResourceId(), "name", name);
	}

	public static CalendarResource addCalendarResource(
		long groupId, long classNameId, long classPK, String name) {

		// Ids are derived here rather than drawn from the portal's counter: in group 20, where one
		// resource already exists, the new id is 2001.
		return PortalHost.add(
			CalendarResource.class, "calendarResourceId",
			(groupId * 100) +
				PortalHost.findAll(
					CalendarResource.class, "groupId", groupId
				).size(),
			"companyId", COMPANY_ID, "groupId", groupId, "classNameId",
			classNameId, "classPK", classPK, "name", name);
	}

	public static Group addGroup(long groupId, String name, long... userIds) {
		PortalHost.add(
			LayoutSet.class, "layoutSetId", groupId, "groupId", groupId,
			"privateLayout", false, "settings", "");

		return PortalHost.add(
			Group.class, "groupId", groupId, "companyId", COMPANY_ID, "name",
			name, "userIds", userIds, "company", false);
	}

	public static Layout addLayout(long plid, long groupId) {
		return PortalHost.add(
			Layout.class, "plid", plid, "uuid", "page-" + plid, "groupId",
			groupId, "privateLayout", false);
	}

	public static User addUser(long userId) {
		return PortalHost.add(
			User.class, "userId", userId, "companyId", COMPANY_ID,
			"timeZoneId", "UTC", "languageId", "en_US", "groupId",
			userId + 1000);
	}

}
