/*
 * Fills PortalHost and the database with one fixed site and returns a ThemeDisplay for user 10 on
 * home page 100, with the navigation portlet as the current portlet. seed adds the groups, user,
 * role, pages, calendars, asset data, bookings and files. It then registers and activates
 * CalendarDataLocalServiceImpl, whose activation creates the CalendarData table when that table is
 * missing, and only after that inserts booking 1001's row through addCalendarData. Main and the
 * tests refer to these ids directly, so changing an id here means changing those callers as well.
 * time turns ISO-8601 instants into the epoch milliseconds that every booking and file uses.
 */
package as.asac.calendar.example;

import as.asac.calendar.data.service.CalendarDataLocalService;
import as.asac.calendar.data.service.impl.CalendarDataLocalServiceImpl;
import as.asac.calendar.stubs.Components;
import as.asac.calendar.stubs.PortalHost;
import as.asac.calendar.stubs.Portlets;
import as.asac.calendar.stubs.Services;
import as.asac.calendar.stubs.Site;
import as.asac.calendar.suite.web.constants.CalendarSuitePortletKeys;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.model.AssetTag;
import com.liferay.asset.kernel.model.AssetVocabulary;
import com.liferay.calendar.workflow.CalendarBookingWorkflowConstants;
import com.liferay.portal.kernel.dao.jdbc.DataAccess;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.model.Role;
import com.liferay.portal.kernel.model.RoleConstants;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.repository.model.FileEntry;
import com.liferay.portal.kernel.repository.model.FileVersion;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.workflow.WorkflowConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;

import java.time.Instant;

import java.util.Date;

/**
 * The small site that the example (and the tests) put into the stand-in host: group 20 with its
 * home page 100 and events page 101, user 10 in the company's Administrator role,
 * calendar 1 "Events" shown by the suite portlet on page 101,
 * calendar 2 "Courses" with no page, calendar 3 "Staff", vocabulary 50 with categories 51 "Music"
 * and 52 "Theatre", global vocabulary 55 with category 56 "Adults", tags 60 "family" and 61 "kids", bookings around 2026-12-14, two files and
 * the calendar data (gallery, documents, tickets) of booking 1001.
 */
public class SampleSite {

	/**
	 * Used twice: as the portlet display id that seed sets, and as the PORTLET_ID request
	 * attribute in Main.serveResource.
	 */
	public static final String NAVIGATION_PORTLET_ID =
		"as_asac_calendar_suite_CalendarNavigation";

	public static ThemeDisplay seed() throws Exception {
		// Every test calls seed first, so each run begins with PortalHost.start.
		PortalHost.start();

		Site.addGroup(20, "Guest", 10);

		// Group 30 is flagged as the company group. Vocabulary 55 below belongs to it, which makes
		// category 56 come from outside group 20.
		PortalHost.add(
			Group.class, "groupId", 30L, "companyId", Site.COMPANY_ID, "name",
			"Global", "userIds", new long[0], "company", true);
		Site.addUser(10);

		// Putting user 10 in userIds of the Administrator role gives the user that role.
		PortalHost.add(
			Role.class, "roleId", 80L, "companyId", Site.COMPANY_ID, "name",
			RoleConstants.ADMINISTRATOR, "userIds", new long[] {10});

		Layout homeLayout = Site.addLayout(100, 20);
		Layout eventsLayout = Site.addLayout(101, 20);

		Site.addCalendar(1, 20, "Events", Group.class);
		Site.addCalendar(2, 20, "Courses", Group.class);
		Site.addCalendar(3, 20, "Staff", Group.class);

		// The settings hold one "calendar-<id>=<page uuid>|<portlet name>" entry for calendar 1.
		// Calendars 2 and 3 get no entry.
		eventsLayout.getLayoutSet().setSettings(
			"calendar-1=" + eventsLayout.getUuid() + "|" +
				CalendarSuitePortletKeys.CALENDARSUITE);

		PortalHost.add(
			AssetVocabulary.class, "vocabularyId", 50L, "groupId", 20L, "name",
			"Topics");
		PortalHost.add(
			AssetCategory.class, "categoryId", 51L, "vocabularyId", 50L,
			"name", "Music");
		PortalHost.add(
			AssetCategory.class, "categoryId", 52L, "vocabularyId", 50L,
			"name", "Theatre");
		PortalHost.add(
			AssetVocabulary.class, "vocabularyId", 55L, "groupId", 30L, "name",
			"Audiences");
		PortalHost.add(
			AssetCategory.class, "categoryId", 56L, "vocabularyId", 55L,
			"name", "Adults");
		PortalHost.add(
			AssetTag.class, "tagId", 60L, "groupId", 20L, "name", "family");
		PortalHost.add(
			AssetTag.class, "tagId", 61L, "groupId", 20L, "name", "kids");

		// The last two arrays of each booking are category ids and tag ids. The bookings vary on
		// purpose by calendar, status, span and timing: two approved bookings in calendars 1 and 2
		// on the same day, a pending one spanning two days, a draft, a maybe, one in calendar 3,
		// and one that ends just before midnight UTC on the previous day.
		Site.addBooking(
			1001, 1, "Concert", time("2026-12-14T10:00:00Z"),
			time("2026-12-14T12:00:00Z"), WorkflowConstants.STATUS_APPROVED,
			new long[] {51}, new long[] {60});
		Site.addBooking(
			1002, 2, "Play", time("2026-12-14T18:00:00Z"),
			time("2026-12-14T20:00:00Z"), WorkflowConstants.STATUS_APPROVED,
			new long[] {52}, new long[0]);
		Site.addBooking(
			1003, 1, "Festival", time("2026-12-16T09:00:00Z"),
			time("2026-12-17T17:00:00Z"), WorkflowConstants.STATUS_PENDING,
			new long[] {51}, new long[] {60, 61});
		Site.addBooking(
			1004, 1, "Draft rehearsal", time("2026-12-14T08:00:00Z"),
			time("2026-12-14T09:00:00Z"), WorkflowConstants.STATUS_DRAFT,
			new long[0], new long[0]);
		Site.addBooking(
			1005, 2, "Opera", time("2026-12-14T13:00:00Z"),
			time("2026-12-14T14:00:00Z"), CalendarBookingWorkflowConstants.STATUS_MAYBE,
			new long[] {51, 52}, new long[0]);
		Site.addBooking(
			1006, 3, "Staff meeting", time("2026-12-14T09:00:00Z"),
			time("2026-12-14T10:00:00Z"), WorkflowConstants.STATUS_APPROVED,
			new long[0], new long[0]);
		Site.addBooking(
			1007, 1, "Late show", time("2026-12-13T23:00:00Z"),
			time("2026-12-13T23:59:00Z"), WorkflowConstants.STATUS_APPROVED,
			new long[0], new long[0]);

		// Both file entries below share this single FileVersion.
		FileVersion fileVersion = PortalHost.add(
			FileVersion.class, "fileVersionId", 1L, "version", "1.0");

		// The titles contain &, < and > characters, which HTML output has to escape.
		PortalHost.add(
			FileEntry.class, "fileEntryId", 70L, "uuid", "file-poster",
			"groupId", 20L, "folderId", 0L, "title", "Stage & Lights.jpg",
			"extension", "jpg", "size", 150000L, "modifiedDate",
			new Date(time("2026-12-01T08:00:00Z")), "fileVersion",
			fileVersion);
		PortalHost.add(
			FileEntry.class, "fileEntryId", 71L, "uuid", "file-programme",
			"groupId", 20L, "folderId", 0L, "title", "Programme <2026>.pdf",
			"extension", "pdf", "size", 2047L, "modifiedDate",
			new Date(time("2026-12-01T08:00:00Z")), "fileVersion",
			fileVersion);

		// Must be registered and activated before addCalendarData runs, because activation is what
		// creates the CalendarData table.
		Services.register(
			CalendarDataLocalService.class,
			Components.activate(new CalendarDataLocalServiceImpl()));

		// typeSettings is a set of newline-joined key=value lines. gallery and documents list file
		// uuids in order, and "file-missing" matches no file entry. ticketsLabelXML holds one
		// label per locale, with en_US as the default.
		addCalendarData(
			1, 20, 1001,
			StringUtil.merge(
				new String[] {
					"gallery=file-poster,file-missing,file-programme",
					"documents=file-programme,file-missing,file-poster",
					"ticketsURL=https://tickets.example/concert?a=1&b=2",
					"ticketsLabelXML=<?xml version='1.0' encoding='UTF-8'?>" +
						"<root available-locales=\"en_US,es_ES\" " +
						"default-locale=\"en_US\"><ticketsLabel language-id=" +
							"\"en_US\">Buy tickets</ticketsLabel><ticketsLabel " +
								"language-id=\"es_ES\">Entradas</ticketsLabel>" +
									"</root>",
					"ticketsPrice=12 <EUR>"
				},
				"\n"));

		// Builds the ThemeDisplay for the company, group 20, home page 100 and user 10.
		ThemeDisplay themeDisplay = Portlets.themeDisplay(
			Site.COMPANY_ID, 20, homeLayout, PortalHost.get(User.class, 10L));

		themeDisplay.getPortletDisplay().setId(NAVIGATION_PORTLET_ID);

		return themeDisplay;
	}

	/**
	 * Inserts a row of the module's CalendarData table, as the portal's forms would have saved
	 * it.
	 */
	public static void addCalendarData(
			long calendarDataId, long groupId, long calendarBookingId,
			String typeSettings)
		throws Exception {

		// The try-with-resources block closes the statement and the connection even when the
		// insert fails. Each call inserts exactly one row.
		try (Connection connection = DataAccess.getConnection();
			PreparedStatement preparedStatement = connection.prepareStatement(
				"insert into CalendarData (calendarDataId, groupId, " +
					"calendarBookingId, typeSettings) values (?, ?, ?, ?)")) {

			preparedStatement.setLong(1, calendarDataId);
			preparedStatement.setLong(2, groupId);
			preparedStatement.setLong(3, calendarBookingId);
			preparedStatement.setString(4, typeSettings);

			preparedStatement.executeUpdate();
		}
	}

	/**
	 * Instant.parse accepts only a full instant with a zone, such as "...T12:00:00Z", and throws
	 * DateTimeParseException otherwise. For example, one second after the epoch gives 1000.
	 */
	public static long time(String text) {
		return Instant.parse(text).toEpochMilli();
	}

}
