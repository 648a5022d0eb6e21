/**
 * Stand-in for the portal: the portal's kernel creates this class for ServiceContextFactory, and
 * the API jar doesn't hold it. It keeps the actions granted to each role on a resource.
 */
package com.liferay.portal.kernel.internal.service.permission;

import com.liferay.portal.kernel.service.permission.ModelPermissions;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ModelPermissionsImpl implements ModelPermissions {

	public static final String RESOURCE_NAME_ALL_RESOURCES =
		"RESOURCE_NAME_ALL_RESOURCES";

	public static final String RESOURCE_NAME_FIRST_RESOURCE =
		"RESOURCE_NAME_FIRST_RESOURCE";

	public static final String RESOURCE_NAME_UNINITIALIZED =
		"RESOURCE_NAME_UNINITIALIZED";

	public ModelPermissionsImpl(String resourceName) {
		_resourceName = resourceName;
	}

	@Override
	public void addRolePermissions(String roleName, String... actionIds) {
		_actionIds.computeIfAbsent(
			roleName, key -> new LinkedHashSet<>()
		).addAll(
			Arrays.asList(actionIds)
		);
	}

	@Override
	public ModelPermissions clone() {
		ModelPermissionsImpl modelPermissionsImpl = new ModelPermissionsImpl(
			_resourceName);

		_actionIds.forEach(
			(roleName, actionIds) -> modelPermissionsImpl.addRolePermissions(
				roleName, actionIds.toArray(new String[0])));

		return modelPermissionsImpl;
	}

	@Override
	public String[] getActionIds(String roleName) {
		return _actionIds.getOrDefault(
			roleName, new LinkedHashSet<>()
		).toArray(
			new String[0]
		);
	}

	@Override
	public String getResourceName() {
		return _resourceName;
	}

	@Override
	public Collection<String> getRoleNames() {
		return _actionIds.keySet();
	}

	@Override
	public void setResourceName(String resourceName) {
		_resourceName = resourceName;
	}

	private final Map<String, Set<String>> _actionIds = new LinkedHashMap<>();
	private String _resourceName;

}
