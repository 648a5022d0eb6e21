/*
 * Stores each booking's extra data as a row of the CalendarData table, using plain JDBC
 * connections from DataAccess. activate makes sure the table exists before the component serves
 * calls. getByCalendarBookingId builds the model from a matching row, deleteCalendarData removes a
 * row by calendarDataId, and createCalendarData only builds an unsaved object. SQL errors are
 * rethrown as SystemException.
 */
package as.asac.calendar.data.service.impl;

import as.asac.calendar.data.model.CalendarData;
import as.asac.calendar.data.service.CalendarDataLocalService;

import com.liferay.portal.kernel.dao.jdbc.DataAccess;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

/**
 * Keeps CalendarData rows in the portal database, created from META-INF/sql/tables.sql when the
 * table is missing.
 */
@Component(immediate = true, service = CalendarDataLocalService.class)
public class CalendarDataLocalServiceImpl implements CalendarDataLocalService {

	@Override
	public CalendarData createCalendarData(long calendarDataId) {
		CalendarData calendarData = new CalendarData();

		calendarData.setCalendarDataId(calendarDataId);

		return calendarData;
	}

	@Override
	public CalendarData deleteCalendarData(CalendarData calendarData) {
		Connection connection = null;
		PreparedStatement preparedStatement = null;

		try {
			connection = DataAccess.getConnection();

			preparedStatement = connection.prepareStatement(
				"delete from CalendarData where calendarDataId = ?");

			// Only calendarDataId picks the row. The argument is returned even when no row
			// matched.
			preparedStatement.setLong(1, calendarData.getCalendarDataId());

			preparedStatement.executeUpdate();

			return calendarData;
		}
		catch (SQLException sqlException) {
			throw new SystemException(sqlException);
		}
		finally {
			DataAccess.cleanUp(connection, preparedStatement);
		}
	}

	@Override
	public CalendarData getByCalendarBookingId(long calendarBookingId) {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;

		try {
			connection = DataAccess.getConnection();

			preparedStatement = connection.prepareStatement(
				"select calendarDataId, groupId, typeSettings from " +
					"CalendarData where calendarBookingId = ?");

			preparedStatement.setLong(1, calendarBookingId);

			resultSet = preparedStatement.executeQuery();

			// No row gives null. If several rows share the booking id, only the first one returned
			// is used.
			if (!resultSet.next()) {
				return null;
			}

			CalendarData calendarData = createCalendarData(
				resultSet.getLong("calendarDataId"));

			calendarData.setCalendarBookingId(calendarBookingId);
			calendarData.setGroupId(resultSet.getLong("groupId"));
			calendarData.setTypeSettings(resultSet.getString("typeSettings"));

			return calendarData;
		}
		catch (SQLException sqlException) {
			throw new SystemException(sqlException);
		}
		finally {
			// Closes the result set, statement and connection on every path, including the early
			// null return.
			DataAccess.cleanUp(connection, preparedStatement, resultSet);
		}
	}

	@Activate
	protected void activate() throws Exception {
		Connection connection = DataAccess.getConnection();

		try (Statement statement = connection.createStatement()) {
			try {
				// Any SQLException from this count, not only a missing table, leads to running the
				// creation script.
				statement.executeQuery("select count(*) from CalendarData");
			}
			catch (SQLException sqlException) {
				_log.info("Creating table CalendarData");

				// The whole script text goes through a single executeUpdate call.
				statement.executeUpdate(
					StringUtil.read(
						CalendarDataLocalServiceImpl.class.getClassLoader(),
						"META-INF/sql/tables.sql"));
			}
		}
		finally {
			DataAccess.cleanUp(connection);
		}
	}

	private static final Log _log = LogFactoryUtil.getLog(
		CalendarDataLocalServiceImpl.class);

}
