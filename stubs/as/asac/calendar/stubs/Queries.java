/**
 * Stand-in for the portal's dynamic queries: a DynamicQuery keeping its criteria, and the
 * RestrictionsFactory's eq, isNotNull and le as criteria evaluated against a model's properties.
 */
package as.asac.calendar.stubs;

import com.liferay.portal.kernel.dao.orm.Criterion;
import com.liferay.portal.kernel.dao.orm.DynamicQuery;
import com.liferay.portal.kernel.dao.orm.RestrictionsFactory;
import com.liferay.portal.kernel.dao.orm.RestrictionsFactoryUtil;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

public class Queries {

	public static DynamicQuery dynamicQuery() {
		List<Criterion> criteria = new ArrayList<>();

		DynamicQuery dynamicQuery = Model.proxy(
			DynamicQuery.class,
			(proxy, method, args) -> {
				// Only add is recorded; every other call, such as addOrder or setLimit, is ignored
				// and returns the query itself, so list applies no order, limit or projection,
				// unlike the portal's query.
				if (method.getName().equals("add")) {
					criteria.add((Criterion)args[0]);
				}

				return proxy;
			});

		_criteria.put(dynamicQuery, criteria);

		return dynamicQuery;
	}

	/**
	 * The models that meet every criterion of the dynamic query.
	 */
	public static <T> List<T> list(DynamicQuery dynamicQuery, List<T> models) {
		List<T> results = new ArrayList<>();

		for (T model : models) {
			boolean matches = true;

			for (Criterion criterion : _criteria.get(dynamicQuery)) {
				matches &= ((Restriction)criterion).test(model);
			}

			if (matches) {
				results.add(model);
			}
		}

		return results;
	}

	@SuppressWarnings("unchecked")
	public static void setUp() {
		new RestrictionsFactoryUtil().setRestrictionsFactory(
			Model.proxy(
				RestrictionsFactory.class,
				(proxy, method, args) -> {
					String name = (String)args[0];

					if (method.getName().equals("eq")) {
						return new Restriction(
							model -> Objects.equals(
								Model.get(model, name), args[1]));
					}
					else if (method.getName().equals("isNotNull")) {
						return new Restriction(
							model -> Model.get(model, name) != null);
					}
					else if (method.getName().equals("le")) {
						return new Restriction(
							model -> (Model.get(model, name) != null) &&
							 (((Comparable<Object>)Model.get(
								 model, name)).compareTo(args[1]) <= 0));
					}

					// Only eq, isNotNull and le exist here; the portal factory's other
					// restrictions, such as ne or like, throw.
					throw new UnsupportedOperationException(method.getName());
				}));
	}

	private static final Map<DynamicQuery, List<Criterion>> _criteria =
		new IdentityHashMap<>();

	private static class Restriction implements Criterion, Predicate<Object> {

		@Override
		public boolean test(Object model) {
			return _predicate.test(model);
		}

		private Restriction(Predicate<Object> predicate) {
			_predicate = predicate;
		}

		private final Predicate<Object> _predicate;

	}

}
