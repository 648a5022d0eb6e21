/**
 * Stand-in for the portal's permission system: a PermissionChecker answering from the grants that
 * a test or try sets, the portlet permission check, and the ModelResourcePermission that the
 * portal registers for a model class.
 */
package as.asac.calendar.stubs;

import com.liferay.portal.kernel.model.GroupedModel;
import com.liferay.portal.kernel.security.auth.PrincipalException;
import com.liferay.portal.kernel.security.permission.PermissionChecker;
import com.liferay.portal.kernel.security.permission.resource.ModelResourcePermission;
import com.liferay.portal.kernel.service.permission.PortletPermission;
import com.liferay.portal.kernel.service.permission.PortletPermissionUtil;

import java.util.HashSet;
import java.util.Set;

public class Permissions {

	public static PermissionChecker checker(long userId) {
		return Model.proxy(
			PermissionChecker.class,
			(proxy, method, args) -> {
				String name = method.getName();

				if (name.equals("hasPermission")) {
					// Matches only class name, primary key and action, ignoring the group and the
					// user's roles. The portal's checker resolves permissions through those roles.
					return _grants.contains(
						args[1] + "|" + args[2] + "|" + args[3]);
				}
				else if (name.equals("getUserId")) {
					return userId;
				}
				else if (method.getReturnType() == boolean.class) {
					// Every other yes-or-no question, such as whether the user is an
					// administrator, gets false.
					return false;
				}

				return null;
			});
	}

	public static void grant(String name, Object primKey, String actionId) {
		_grants.add(name + "|" + primKey + "|" + actionId);
	}

	/**
	 * Checks an action on a model of the class through the permission checker, as the portal's
	 * ModelResourcePermission for that class does.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends GroupedModel> ModelResourcePermission<T>
		modelResourcePermission(Class<T> modelClass) {

		return Model.proxy(
			ModelResourcePermission.class,
			(proxy, method, args) -> {
				Object model = args[1];

				if (args[1] instanceof Long) {
					model = PortalHost.get(modelClass, args[1]);
				}

				boolean hasPermission = ((PermissionChecker)args[0]).hasPermission(
					((GroupedModel)model).getGroupId(), modelClass.getName(),
					String.valueOf(((GroupedModel)model).getPrimaryKeyObj()),
					(String)args[2]);

				if (method.getName().equals("check") && !hasPermission) {
					throw new PrincipalException.MustHavePermission(
						(PermissionChecker)args[0], modelClass.getName(), 0,
						(String)args[2]);
				}

				return hasPermission;
			});
	}

	public static void start() {
		_grants.clear();

		new PortletPermissionUtil().setPortletPermission(
			Model.proxy(
				PortletPermission.class,
				(proxy, method, args) -> {
					String portletId = (String)args[args.length - 2];
					String actionId = (String)args[args.length - 1];

					boolean hasPermission =
						((PermissionChecker)args[0]).hasPermission(
							0L, portletId, portletId, actionId);

					if (method.getName().equals("check") && !hasPermission) {
						throw new PrincipalException.MustHavePermission(
							(PermissionChecker)args[0], portletId, 0,
							actionId);
					}

					return hasPermission;
				}));
	}

	private static final Set<String> _grants = new HashSet<>();

}
