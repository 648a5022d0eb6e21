/*
 * Offers a static permission check for calendars. service = {} registers no service, so the
 * component's work is having OSGi bind the Calendar ModelResourcePermission into the static field.
 * contains can only answer after that binding has happened.
 */
package com.liferay.calendar.web.internal.security.permission.resource;

import com.liferay.calendar.model.Calendar;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.security.permission.PermissionChecker;
import com.liferay.portal.kernel.security.permission.resource.ModelResourcePermission;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Checks calendar permissions through the portal's ModelResourcePermission for Calendar.
 */
@Component(immediate = true, service = {})
public class CalendarPermission {

	// Delegates straight to the bound permission. Before binding, the field is null.
	public static boolean contains(
			PermissionChecker permissionChecker, Calendar calendar,
			String actionId)
		throws PortalException {

		return _calendarModelResourcePermission.contains(
			permissionChecker, calendar, actionId);
	}

	// The target filter picks the ModelResourcePermission for Calendar. unbind "-" means no unbind
	// method exists, so the field keeps the last value bound.
	@Reference(
		target = "(model.class.name=com.liferay.calendar.model.Calendar)",
		unbind = "-"
	)
	protected void setModelResourcePermission(
		ModelResourcePermission<Calendar> modelResourcePermission) {

		_calendarModelResourcePermission = modelResourcePermission;
	}

	private static ModelResourcePermission<Calendar>
		_calendarModelResourcePermission;

}
