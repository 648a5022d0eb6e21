/**
 * Stand-in for the portal's search engine: keeps indexed documents and answers the
 * IndexSearcherHelper's searches by evaluating the query (term, wildcard, boolean or match-all)
 * against them.
 */
package as.asac.calendar.stubs;

import com.liferay.portal.kernel.search.BooleanClause;
import com.liferay.portal.kernel.search.BooleanClauseOccur;
import com.liferay.portal.kernel.search.BooleanQuery;
import com.liferay.portal.kernel.search.Document;
import com.liferay.portal.kernel.search.DocumentImpl;
import com.liferay.portal.kernel.search.Field;
import com.liferay.portal.kernel.search.Hits;
import com.liferay.portal.kernel.search.HitsImpl;
import com.liferay.portal.kernel.search.IndexSearcherHelper;
import com.liferay.portal.kernel.search.Query;
import com.liferay.portal.kernel.search.QueryTerm;
import com.liferay.portal.kernel.search.SearchContext;
import com.liferay.portal.kernel.search.TermQuery;
import com.liferay.portal.kernel.search.WildcardQuery;
import com.liferay.portal.kernel.search.generic.MatchAllQuery;
import com.liferay.portal.kernel.search.generic.TermQueryImpl;
import com.liferay.portal.kernel.search.generic.WildcardQueryImpl;
import com.liferay.portal.kernel.search.query.FieldQueryFactory;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.registry.RegistryUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SearchEngine {

	public static List<Document> documents() {
		return _documents;
	}

	/**
	 * Indexes a calendar as the portal's calendar indexer does: its name and its resource's name.
	 */
	public static void index(com.liferay.calendar.model.Calendar calendar)
		throws Exception {

		Document document = new DocumentImpl();

		document.addKeyword(Field.COMPANY_ID, calendar.getCompanyId());
		document.addKeyword(
			Field.ENTRY_CLASS_NAME,
			com.liferay.calendar.model.Calendar.class.getName());
		document.addKeyword(Field.ENTRY_CLASS_PK, calendar.getCalendarId());
		document.addKeyword(Field.GROUP_ID, calendar.getGroupId());
		document.addText(Field.NAME, calendar.getName((java.util.Locale)null));
		document.addText(
			"resourceName",
			calendar.getCalendarResource().getName((java.util.Locale)null));

		_documents.add(document);
	}

	public static void setUp() {
		_registerEmpty(
			com.liferay.portal.kernel.search.RelatedEntryIndexerRegistry.class);

		RegistryUtil.getRegistry(
		).registerService(
			IndexSearcherHelper.class,
			Model.proxy(
				IndexSearcherHelper.class,
				(proxy, method, args) -> _search(
					(SearchContext)args[0], (Query)args[1]))
		);

		RegistryUtil.getRegistry(
		).registerService(
			FieldQueryFactory.class,
			Model.proxy(
				FieldQueryFactory.class,
				(proxy, method, args) -> {
					if ((boolean)args[2]) {
						return new WildcardQueryImpl(
							(String)args[0], "*" + args[1] + "*");
					}

					return new TermQueryImpl((String)args[0], (String)args[1]);
				})
		);
	}

	private static boolean _matches(Query query, Document document) {
		if (query instanceof MatchAllQuery) {
			return true;
		}
		else if (query instanceof BooleanQuery) {
			boolean hasShould = false;
			boolean should = false;

			for (BooleanClause<Query> booleanClause :
					((BooleanQuery)query).clauses()) {

				boolean matches = _matches(
					booleanClause.getClause(), document);

				String occur = booleanClause.getBooleanClauseOccur(
				).getName();

				if (occur.equals(BooleanClauseOccur.MUST.getName()) &&
					!matches) {

					return false;
				}
				else if (occur.equals(BooleanClauseOccur.MUST_NOT.getName()) &&
						 matches) {

					return false;
				}
				else if (occur.equals(BooleanClauseOccur.SHOULD.getName())) {

					hasShould = true;
					should |= matches;
				}
			}

			return !hasShould || should;
		}

		QueryTerm queryTerm = null;

		if (query instanceof WildcardQuery) {
			queryTerm = ((WildcardQuery)query).getQueryTerm();
		}
		else {
			queryTerm = ((TermQuery)query).getQueryTerm();
		}

		String value = document.get(queryTerm.getField());

		if (value == null) {
			return false;
		}

		if (query instanceof WildcardQuery) {
			String regex = Pattern.quote(
				StringUtil.toLowerCase(queryTerm.getValue())
			).replace(
				"*", "\\E.*\\Q"
			).replace(
				"?", "\\E.\\Q"
			);

			return StringUtil.toLowerCase(value).matches(regex);
		}

		// A term matches only when the stored value equals it exactly, case included, whereas the
		// portal's engine compares analyzed tokens of text fields, so one word of a longer name
		// would match there but not here.
		return value.equals(queryTerm.getValue());
	}

	/**
	 * The indexed documents of the search context's company and entry classes that match the
	 * query.
	 */
	private static Hits _search(SearchContext searchContext, Query query) {
		List<Document> documents = new ArrayList<>();

		for (Document document : _documents) {
			if ((GetterUtil.getLong(document.get(Field.COMPANY_ID)) ==
					searchContext.getCompanyId()) &&
				(ArrayUtil.isEmpty(searchContext.getEntryClassNames()) ||
				 ArrayUtil.contains(
					 searchContext.getEntryClassNames(),
					 document.get(Field.ENTRY_CLASS_NAME))) &&
				_matches(query, document)) {

				documents.add(document);
			}
		}

		// All matches come back unscored and unsorted, with no paging by the search context's
		// start and end, unlike the portal's searcher.
		Hits hits = new HitsImpl();

		hits.setDocs(documents.toArray(new Document[0]));
		hits.setLength(documents.size());

		return hits;
	}

	/**
	 * Registers a registry that holds nothing: no related indexers, contributors or post
	 * processors.
	 */
	private static <T> void _registerEmpty(Class<T> type) {
		RegistryUtil.getRegistry(
		).registerService(
			type,
			Model.proxy(
				type,
				(proxy, method, args) -> {
					if (method.getReturnType() == List.class) {
						return new ArrayList<>();
					}
					else if (method.getReturnType() == boolean.class) {
						return false;
					}

					return null;
				})
		);
	}

	private static final List<Document> _documents = new ArrayList<>();

}
