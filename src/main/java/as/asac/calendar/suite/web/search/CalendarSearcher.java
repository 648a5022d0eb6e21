/*
 * Configures a BaseSearcher for indexed calendars. The search is limited to the Calendar class
 * name, and the company id, class name, class primary key and uid fields are selected by default.
 * The name and resourceName attributes of the search context become search terms.
 */
package as.asac.calendar.suite.web.search;

import com.liferay.calendar.model.Calendar;
import com.liferay.portal.kernel.search.BaseSearcher;
import com.liferay.portal.kernel.search.BooleanQuery;
import com.liferay.portal.kernel.search.Field;
import com.liferay.portal.kernel.search.SearchContext;
import com.liferay.portal.kernel.search.filter.BooleanFilter;

/**
 * Searches the indexed calendars by the search context's name and resourceName attributes.
 */
public class CalendarSearcher extends BaseSearcher {

	public static final String[] CLASS_NAMES = {Calendar.class.getName()};

	public CalendarSearcher() {
		setDefaultSelectedFieldNames(
			Field.COMPANY_ID, Field.ENTRY_CLASS_NAME, Field.ENTRY_CLASS_PK,
			Field.UID);
	}

	@Override
	public String[] getSearchClassNames() {
		return CLASS_NAMES;
	}

	@Override
	public void postProcessSearchQuery(
			BooleanQuery searchQuery, BooleanFilter fullQueryBooleanFilter,
			SearchContext searchContext)
		throws Exception {

		// The final true makes each term a like match rather than an exact one.
		addSearchTerm(searchQuery, searchContext, Field.NAME, true);
		addSearchTerm(searchQuery, searchContext, "resourceName", true);
	}

}
