/*
 * Offers a static permission check for calendar resources. service = {} registers no service, so
 * the component's work is having OSGi bind the CalendarResource ModelResourcePermission into the
 * static field. contains depends on that binding having happened first.
 */
package com.liferay.calendar.web.internal.security.permission.resource;

import com.liferay.calendar.model.CalendarResource;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.security.permission.PermissionChecker;
import com.liferay.portal.kernel.security.permission.resource.ModelResourcePermission;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Checks calendar resource permissions through the portal's ModelResourcePermission for CalendarResource.
 */
@Component(immediate = true, service = {})
public class CalendarResourcePermission {

	public static boolean contains(
			PermissionChecker permissionChecker, CalendarResource calendarResource,
			String actionId)
		throws PortalException {

		// Delegates straight to the bound permission. Before binding, the field is null.
		return _calendarResourceModelResourcePermission.contains(
			permissionChecker, calendarResource, actionId);
	}

	// The filter selects the CalendarResource permission among all ModelResourcePermission
	// services. unbind "-" means the bound value is never cleared.
	@Reference(
		target = "(model.class.name=com.liferay.calendar.model.CalendarResource)",
		unbind = "-"
	)
	protected void setModelResourcePermission(
		ModelResourcePermission<CalendarResource> modelResourcePermission) {

		_calendarResourceModelResourcePermission = modelResourcePermission;
	}

	private static ModelResourcePermission<CalendarResource>
		_calendarResourceModelResourcePermission;

}
