/*
 * Searches calendar bookings through the Liferay calendar booking service, removes duplicate
 * results, and can narrow them by asset categories or tags. Each filter looks up every booking's
 * asset entry and checks which categories or tags are attached to it. The overloads differ in
 * paging and filtering. The shorter unpaged one forwards to the full one with the tag filters
 * turned off. One paged overload only de-duplicates, and the other keeps only bookings carrying a
 * single given category. The private filters return their input list unchanged when given no
 * criteria.
 */
package as.asac.calendar.suite.web.util;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.model.AssetEntry;
import com.liferay.asset.kernel.model.AssetTag;
import com.liferay.asset.kernel.service.AssetCategoryLocalServiceUtil;
import com.liferay.asset.kernel.service.AssetEntryLocalServiceUtil;
import com.liferay.asset.kernel.service.AssetTagLocalServiceUtil;
import com.liferay.calendar.model.CalendarBooking;
import com.liferay.calendar.service.CalendarBookingLocalServiceUtil;
import com.liferay.portal.kernel.dao.orm.QueryUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.ListUtil;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.OrderByComparator;
import com.liferay.portal.kernel.util.Validator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Holds only static methods and a logger, and keeps no state between calls.
 */
public class CalendarBookingCustomSearcher 
{


	/**
	 * Passes null tag ids and tag id 0, so the full search skips both tag filters.
	 */
	public static List<CalendarBooking> search(long companyId, long[] groupIds,
			long[] calendarIds,
			long[] calendarResourceIds, long parentCalendarBookingId, String keywords,
			long startTime, long endTime, boolean recurring,
			int[] statuses, String[] assetCategoryIds, long assetCategoryId,
			boolean assetCategoryAndOperator, OrderByComparator orderByComparator) throws SystemException {
		return search(companyId, groupIds, calendarIds, calendarResourceIds, parentCalendarBookingId, keywords, startTime, endTime, recurring, statuses, assetCategoryIds, assetCategoryId, assetCategoryAndOperator, null, 0, false, orderByComparator);
	}	
	
	/**
	 * Fetches every match, using ALL_POS for no paging, then narrows the list in memory. The
	 * filters apply in a fixed order: category list, single category, tag list, single tag. Each
	 * one sees only what the previous one kept, so all active filters combine as AND. A
	 * PortalException is caught inside the try, which leaves the list at whatever stage it had
	 * reached, and that partial list is still sorted and returned.
	 */
	public static List<CalendarBooking> search(long companyId, long[] groupIds,
			long[] calendarIds,
			long[] calendarResourceIds, long parentCalendarBookingId, String keywords,
			long startTime, long endTime, boolean recurring,
			int[] statuses, String[] assetCategoryIds, long assetCategoryId,
			boolean assetCategoryAndOperator, long[] assetTagIds, long assetTagId,
			boolean assetTagAndOperator, OrderByComparator orderByComparator) throws SystemException {

		List<CalendarBooking> results = Collections.emptyList();
		
		// Fetches every match from the service, because the page is taken from the database before
		// any of the in-memory filters run.
		List<CalendarBooking> calendarBookings = CalendarBookingLocalServiceUtil.search(companyId, groupIds,
				calendarIds, calendarResourceIds, parentCalendarBookingId, keywords,
				startTime, endTime,  recurring, statuses, QueryUtil.ALL_POS, QueryUtil.ALL_POS, orderByComparator);

		// The per-booking summary string is built only when debug logging is on, so the loop costs
		// nothing otherwise.
		if(_log.isDebugEnabled()) {
			_log.debug("companyId:"+companyId);	
			_log.debug("groupIds:"+ListUtil.toList(groupIds));	
			_log.debug("CalendarIds:"+ListUtil.toList(calendarIds)+" startTime: "+new Date(startTime)+" endTime: "+new Date(endTime));
			_log.debug("keywords:"+keywords);
			_log.debug("recurring:"+recurring);
			_log.debug("statuses:"+ListUtil.toList(statuses));
			_log.debug("search with categories:"+ListUtil.toList(assetCategoryIds));	
			_log.debug("categoryId:"+assetCategoryId);
			_log.debug("categoryAndOperator:"+assetCategoryAndOperator);
			_log.debug("orderByComparator:"+orderByComparator);


			String calendarBookingsSTR = "";
			for(CalendarBooking calendarBooking:calendarBookings) {
				calendarBookingsSTR += calendarBooking.getTitle(LocaleUtil.getDefault())+" ("+calendarBooking.getCalendarBookingId()+"), ";
			}
			
			_log.debug("search calendarBookings:"+calendarBookingsSTR);
		}
		
		try {

			//Remove duplicates
			results = new ArrayList<CalendarBooking>(new LinkedHashSet<CalendarBooking>(calendarBookings));
			
			// A null or empty array skips this filter. categoriesFilter parses each id with
			// Long.valueOf, and a NumberFormatException from that is not caught here, so it
			// reaches the caller.
			if (Validator.isNotNull(assetCategoryIds) && assetCategoryIds.length >=1) {
				//Remove all entries but entries that match category search
				results = categoriesFilter(results, assetCategoryIds, assetCategoryAndOperator);
				if(_log.isDebugEnabled()) {	
					_log.debug("assetCategoryIds: "+results);
				}		
			}
			// If the category does not exist, categoryFilter throws a PortalException. The catch
			// below then leaves results as the category-list filter left it.
			if (assetCategoryId != 0) {		
				//Remove all entries but entries that match category search
				results = categoryFilter(results, assetCategoryId);			
				if(_log.isDebugEnabled()) {	
					_log.debug("assetCategoryId: "+results);
				}
			}
			
			// A null or empty tag array skips this step.
			if (Validator.isNotNull(assetTagIds) && !ArrayUtil.isEmpty(assetTagIds)&& assetTagIds.length >=1) {
				//Remove all entries but entries that match tag search
				results = tagsFilter(results, assetTagIds, assetTagAndOperator);
				if(_log.isDebugEnabled()) {	
					_log.debug("assetTagIds "+assetTagIds.length+" : "+results);
				}
			}
			
			// A zero id leaves the list as it is, since tagFilter returns its input unchanged for
			// 0.
			if(Validator.isNotNull(assetTagId)) {				
				//Remove all entries but entries that match tag search
				results = tagFilter(results, assetTagId);
				if(_log.isDebugEnabled()) {	
					_log.debug("assetTagId: "+results);	
				}
			}
		} catch (PortalException e) {
			// The exception is printed and not rethrown, so the caller gets the partly filtered
			// list.
			e.printStackTrace();
		}
		
		// The final list is re-sorted with the same comparator given to the service. A null
		// comparator keeps the service's order.
		if(Validator.isNotNull(orderByComparator)) {
			Collections.sort(results, orderByComparator);
		}
	
		if(_log.isDebugEnabled()) {
			String calendarBookingsSTR = "";
			for(CalendarBooking calendarBooking:results) {
				calendarBookingsSTR += calendarBooking.getTitle(LocaleUtil.getDefault())+" ("+calendarBooking.getCalendarBookingId()+"), ";
			}
			
			_log.debug("results calendarBookings:"+calendarBookingsSTR);
		}

		return results;
	}


	/**
	 * Start and end are passed straight to the service, so the page is cut before duplicates are
	 * removed. A page can therefore hold fewer than end minus start bookings.
	 */
	public static List<CalendarBooking> search(long companyId, long[] groupIds,
			long[] calendarIds,
			long[] calendarResourceIds, long parentCalendarBookingId, String keywords,
			long startTime, long endTime, boolean recurring,
			int[] statuses, int start, int end, OrderByComparator orderByComparator) throws SystemException {
		
		
		// No category or tag filtering happens in this overload.
		List<CalendarBooking> calendarBookings = CalendarBookingLocalServiceUtil.search(companyId, groupIds,
				calendarIds, calendarResourceIds, parentCalendarBookingId, keywords,
				startTime, endTime,  recurring, statuses, start, end, orderByComparator);
		
		//Remove duplicates
		calendarBookings = new ArrayList<CalendarBooking>(new LinkedHashSet<CalendarBooking>(calendarBookings));
		if(_log.isDebugEnabled()) {
			_log.debug("companyId:"+companyId);	
			_log.debug("groupIds:"+ListUtil.toList(groupIds));	
			_log.debug("CalendarIds:"+ListUtil.toList(calendarIds)+" startTime: "+new Date(startTime)+" endTime: "+new Date(endTime));
			_log.debug("keywords:"+keywords);
			_log.debug("recurring:"+recurring);
			_log.debug("statuses:"+ListUtil.toList(statuses));
			_log.debug("orderByComparator:"+orderByComparator);

			
			String calendarBookingsSTR = "";
			for(CalendarBooking calendarBooking:calendarBookings) {
				calendarBookingsSTR += calendarBooking.getTitle(LocaleUtil.getDefault())+" ("+calendarBooking.getCalendarBookingId()+"), ";
			}
			
			_log.debug("search calendarBookings:"+calendarBookingsSTR);
		}

		return calendarBookings;
	}	
	
	/**
	 * Pages the service results and then keeps only bookings that carry categoryId. Because
	 * filtering happens after the page is taken, a page can come back short or empty even when
	 * later pages have matches.
	 */
	public static List<CalendarBooking> search(long companyId, long[] groupIds,
			long[] calendarIds, long categoryId,
			long[] calendarResourceIds, long parentCalendarBookingId, String keywords,
			long startTime, long endTime, boolean recurring,
			int[] statuses, int start, int end, OrderByComparator orderByComparator) throws SystemException {
		
		
		List<CalendarBooking> calendarBookings = CalendarBookingLocalServiceUtil.search(companyId, groupIds,
				calendarIds, calendarResourceIds, parentCalendarBookingId, keywords,
				startTime, endTime,  recurring, statuses, start, end, orderByComparator);
		
		if(_log.isDebugEnabled()) {
			_log.debug("companyId:"+companyId);	
			_log.debug("groupIds:"+ListUtil.toList(groupIds));	
			_log.debug("CalendarIds:"+ListUtil.toList(calendarIds)+" startTime: "+new Date(startTime)+" endTime: "+new Date(endTime));
			_log.debug("keywords:"+keywords);
			_log.debug("recurring:"+recurring);
			_log.debug("statuses:"+ListUtil.toList(statuses));
			_log.debug("categoryId:"+categoryId);
			_log.debug("orderByComparator:"+orderByComparator);

			
			String calendarBookingsSTR = "";
			for(CalendarBooking calendarBooking:calendarBookings) {
				calendarBookingsSTR += calendarBooking.getTitle(LocaleUtil.getDefault())+" ("+calendarBooking.getCalendarBookingId()+"), ";
			}
			
			_log.debug("search calendarBookings:"+calendarBookingsSTR);
		}
		
	//Remove duplicates
	calendarBookings = new ArrayList<CalendarBooking>(new LinkedHashSet<CalendarBooking>(calendarBookings));
	
		
		List<CalendarBooking> calendarBookingsFiltrado = new ArrayList<CalendarBooking>();
		try {
			// Unlike categoryFilter, there is no skip for 0. A category that cannot be found
			// throws here, is logged, and an empty list is returned.
			AssetCategory filtCat = AssetCategoryLocalServiceUtil.getAssetCategory(categoryId);
			
			AssetEntry assetEntry = null;
			List<AssetCategory> categories = Collections.emptyList();
			for (CalendarBooking cb: calendarBookings) {
				// Finds the asset entry by the booking's group id and uuid. If a lookup throws
				// inside the loop, the bookings kept so far are returned.
				assetEntry = AssetEntryLocalServiceUtil.getEntry(cb.getGroupId(), cb.getUuid());
				categories = AssetCategoryLocalServiceUtil.getAssetEntryAssetCategories(assetEntry.getEntryId());
			    // The match relies on AssetCategory equality between the looked-up filter category
			    // and the entry's categories.
			    if (categories.contains(filtCat))
			    	calendarBookingsFiltrado.add(cb);
			   }	
		} catch (PortalException e) {
			_log.error(e);
		}

		return calendarBookingsFiltrado;
	}
	
	/**
	 * In AND mode a booking is kept only if every listed category is attached to its asset entry;
	 * in OR mode one listed category is enough. For example, with ids ["10", "20"], a booking
	 * tagged only with category 10 is dropped in AND mode and kept in OR mode. A null or empty
	 * array returns the input unchanged.
	 */
	private static List<CalendarBooking> categoriesFilter(List<CalendarBooking> calendarBookings, String[] assetCategoryIds,
			boolean assetCategoryAndOperator) throws PortalException {

		if(Validator.isNotNull(assetCategoryIds) && assetCategoryIds.length >0) {

			List<CalendarBooking> results = new ArrayList<CalendarBooking>();

			
			for(CalendarBooking calendarbooking:calendarBookings){

				// Here the asset entry is found by class name and booking id, whereas
				// categoryFilter and tagFilter use group id and uuid.
				AssetEntry asset = AssetEntryLocalServiceUtil.getEntry(CalendarBooking.class.getName(), calendarbooking.getCalendarBookingId());

				if(_log.isDebugEnabled()) {
					String assetCategoriesSTR = "";
					for(AssetCategory assetCategory:AssetCategoryLocalServiceUtil.getAssetEntryAssetCategories(asset.getEntryId())) {
						assetCategoriesSTR += assetCategory.getCategoryId()+", ";
					}
					_log.debug("categorias de "+calendarbooking.getCalendarBookingId()+": "+assetCategoriesSTR);
				}
				if(assetCategoryAndOperator) {
					boolean hasCategories=true;
					for(String assetCategoryId:assetCategoryIds) {					

						// Stops at the first missing category, since one miss is enough to drop
						// the booking.
						if(!AssetCategoryLocalServiceUtil.hasAssetEntryAssetCategory(asset.getEntryId(), Long.valueOf(assetCategoryId))) {
							hasCategories=false;
							break;
						}
						
					}
					//If event has all categories add it
					if(hasCategories) {
						_log.debug("El evento"+calendarbooking.getTitle(LocaleUtil.getDefault())+" tiene todas las categorias");
						results.add(calendarbooking);
					}
				}else {
					for(String assetCategoryId:assetCategoryIds) {					

						// Breaking after the first match adds each booking at most once.
						if(AssetCategoryLocalServiceUtil.hasAssetEntryAssetCategory(asset.getEntryId(), Long.valueOf(assetCategoryId))) {
							_log.debug("El evento"+calendarbooking.getTitle(LocaleUtil.getDefault())+" tiene la categoria");
							results.add(calendarbooking);
							break;
						}
						
					}
				}
			}
			
			return results;
		}
		
		return calendarBookings;
	}
	
	/**
	 * An id of 0 returns the input list unchanged. Otherwise a category that cannot be found
	 * throws a PortalException to the caller.
	 */
	private static List<CalendarBooking> categoryFilter(List<CalendarBooking> calendarBookings, long assetCategoryId)
			throws PortalException {
		if (assetCategoryId != 0) {
			List<CalendarBooking> calendarBookingsFiltrado = new ArrayList<CalendarBooking>();
			
			AssetCategory filtCat = AssetCategoryLocalServiceUtil.getAssetCategory(assetCategoryId);

	
			AssetEntry assetEntry = null;
			List<AssetCategory> categories = Collections.emptyList();
			for (CalendarBooking calendarBooking: calendarBookings) {
				assetEntry = AssetEntryLocalServiceUtil.getEntry(calendarBooking.getGroupId(), calendarBooking.getUuid());
				categories = AssetCategoryLocalServiceUtil.getAssetEntryAssetCategories(assetEntry.getEntryId());
				// Keeps the booking if any of its entry's categories equals the filter category.
				if (categories.contains(filtCat)) {
					_log.debug("El evento"+calendarBooking.getTitle(LocaleUtil.getDefault())+" tiene la categoria de filtro");
					calendarBookingsFiltrado.add(calendarBooking);
				}
			}
			return calendarBookingsFiltrado;
		}
		return calendarBookings;
	}
	
	/**
	 * An id of 0 returns the input list unchanged. Otherwise only bookings whose asset entry
	 * carries the tag are kept, in their original order.
	 */
	private static List<CalendarBooking> tagFilter(List<CalendarBooking> calendarBookings, long assetTagId)
			throws PortalException {
		if (assetTagId != 0) {
			List<CalendarBooking> calendarBookingFiltered = new ArrayList<CalendarBooking>();

			AssetEntry assetEntry = null;
			for (CalendarBooking calendarBooking: calendarBookings) {
				assetEntry = AssetEntryLocalServiceUtil.getEntry(calendarBooking.getGroupId(), calendarBooking.getUuid());
				if (AssetTagLocalServiceUtil.hasAssetEntryAssetTag(assetEntry.getEntryId(), assetTagId)){
					_log.debug("El evento"+calendarBooking.getTitle(LocaleUtil.getDefault())+" tiene la etiqueta de filtro");
					calendarBookingFiltered.add(calendarBooking);			    
				}
			}
			return calendarBookingFiltered;
		}
		return calendarBookings;
	}

	/**
	 * Works like categoriesFilter but with numeric tag ids, and zero ids inside the array are
	 * ignored in both modes. For example, in AND mode [5, 0] requires only tag 5. An array of only
	 * zeros keeps every booking in AND mode and none in OR mode.
	 */
	private static List<CalendarBooking> tagsFilter(List<CalendarBooking> calendarBookings, long[] assetTagIds,
			boolean assetTagAndOperator) throws PortalException {
		if(Validator.isNotNull(assetTagIds) && assetTagIds.length >=1) {

			List<CalendarBooking> results = new ArrayList<CalendarBooking>();
			
			for(CalendarBooking calendarbooking:calendarBookings){

				AssetEntry asset = AssetEntryLocalServiceUtil.getEntry(CalendarBooking.class.getName(), calendarbooking.getCalendarBookingId());

				if(_log.isDebugEnabled()) {
					String assetTagsSTR = "";
					for(AssetTag assetTag: AssetTagLocalServiceUtil.getAssetEntryAssetTags(asset.getEntryId())) {
						assetTagsSTR += assetTag.getTagId()+", ";
					}
					_log.debug("tags de "+calendarbooking.getCalendarBookingId()+": "+assetTagsSTR);
				}
				if(assetTagAndOperator) {
					boolean hasTags=true;
					for(long tagId:assetTagIds) {					

						// Zero ids never set hasTags to false, so they cannot exclude a booking.
						if(Validator.isNotNull(tagId) && !AssetTagLocalServiceUtil.hasAssetEntryAssetTag(asset.getEntryId(), tagId)) {
							hasTags=false;
							break;
						}
						
					}
					//If event has all tags add it
					if(hasTags) {
						_log.debug("El evento"+calendarbooking.getTitle(LocaleUtil.getDefault())+" tiene todas las etiquetas");
						results.add(calendarbooking);
					}
				}else {
					for(long tagId:assetTagIds) {	
						_log.debug("tagId: "+tagId);	

						// Zero ids never match, so they cannot add a booking.
						if(Validator.isNotNull(tagId) && AssetTagLocalServiceUtil.hasAssetEntryAssetTag(asset.getEntryId(), tagId)) {
							_log.debug("El evento"+calendarbooking.getTitle(LocaleUtil.getDefault())+" tiene alguna etiqueta");
							results.add(calendarbooking);
							break;
						}
						
					}
				}
			}
			
			return results;
		}
		
		return calendarBookings;
	}
	
	/**
	 * Shared by every static method here, and most of their output is at debug level.
	 */
	private static final Log _log = LogFactoryUtil.getLog(CalendarBookingCustomSearcher.class);

}
