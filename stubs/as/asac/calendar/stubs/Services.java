/**
 * Stand-in for the portal: the portal and calendar services the module calls, answering from the
 * models that PortalHost holds. Kernel services are found through PortalBeanLocatorUtil, the
 * calendar services (and the module's own) through the stand-in bundle context.
 */
package as.asac.calendar.stubs;

import com.liferay.asset.kernel.exception.NoSuchCategoryException;
import com.liferay.asset.kernel.exception.NoSuchEntryException;
import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.model.AssetEntry;
import com.liferay.asset.kernel.model.AssetTag;
import com.liferay.asset.kernel.model.AssetVocabulary;
import com.liferay.asset.kernel.service.AssetCategoryLocalService;
import com.liferay.asset.kernel.service.AssetCategoryLocalServiceWrapper;
import com.liferay.asset.kernel.service.AssetEntryLocalService;
import com.liferay.asset.kernel.service.AssetEntryLocalServiceWrapper;
import com.liferay.asset.kernel.service.AssetTagLocalService;
import com.liferay.asset.kernel.service.AssetTagLocalServiceWrapper;
import com.liferay.asset.kernel.service.AssetVocabularyLocalService;
import com.liferay.asset.kernel.service.AssetVocabularyLocalServiceWrapper;
import com.liferay.calendar.model.Calendar;
import com.liferay.calendar.model.CalendarBooking;
import com.liferay.calendar.model.CalendarResource;
import com.liferay.calendar.service.CalendarBookingLocalService;
import com.liferay.calendar.service.CalendarBookingLocalServiceWrapper;
import com.liferay.calendar.service.CalendarLocalService;
import com.liferay.calendar.service.CalendarLocalServiceWrapper;
import com.liferay.calendar.service.CalendarResourceLocalService;
import com.liferay.calendar.service.CalendarResourceLocalServiceWrapper;
import com.liferay.calendar.service.CalendarService;
import com.liferay.calendar.service.CalendarServiceWrapper;
import com.liferay.calendar.util.RecurrenceUtil;
import com.liferay.document.library.kernel.exception.NoSuchFileEntryException;
import com.liferay.document.library.kernel.service.DLAppService;
import com.liferay.document.library.kernel.service.DLAppServiceWrapper;
import com.liferay.portal.kernel.bean.BeanLocator;
import com.liferay.portal.kernel.bean.PortalBeanLocatorUtil;
import com.liferay.portal.kernel.dao.orm.DynamicQuery;
import com.liferay.portal.kernel.exception.NoSuchGroupException;
import com.liferay.portal.kernel.exception.NoSuchLayoutException;
import com.liferay.portal.kernel.exception.NoSuchRoleException;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.model.LayoutSet;
import com.liferay.portal.kernel.model.PortletPreferences;
import com.liferay.portal.kernel.model.Role;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.repository.model.FileEntry;
import com.liferay.portal.kernel.security.permission.PermissionThreadLocal;
import com.liferay.portal.kernel.service.ClassNameLocalService;
import com.liferay.portal.kernel.service.ClassNameLocalServiceWrapper;
import com.liferay.portal.kernel.service.GroupLocalService;
import com.liferay.portal.kernel.service.GroupLocalServiceWrapper;
import com.liferay.portal.kernel.service.LayoutLocalService;
import com.liferay.portal.kernel.service.LayoutLocalServiceWrapper;
import com.liferay.portal.kernel.service.LayoutSetService;
import com.liferay.portal.kernel.service.LayoutSetServiceWrapper;
import com.liferay.portal.kernel.service.PortletPreferencesLocalService;
import com.liferay.portal.kernel.service.PortletPreferencesLocalServiceWrapper;
import com.liferay.portal.kernel.service.RoleLocalService;
import com.liferay.portal.kernel.service.RoleLocalServiceWrapper;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.service.UserLocalService;
import com.liferay.portal.kernel.service.UserLocalServiceWrapper;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.ListUtil;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.OrderByComparator;
import com.liferay.portal.kernel.util.Validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Services {

	public static void register() {
		PortalBeanLocatorUtil.setBeanLocator(
			Model.proxy(
				BeanLocator.class,
				(proxy, method, args) -> {
					if (method.getName().equals("locate")) {
						return _services.get(args[0]);
					}

					return null;
				}));

		register(AssetCategoryLocalService.class, new AssetCategories());
		register(AssetEntryLocalService.class, new AssetEntries());
		register(AssetTagLocalService.class, new AssetTags());
		register(AssetVocabularyLocalService.class, new AssetVocabularies());
		register(CalendarBookingLocalService.class, new CalendarBookings());
		register(CalendarLocalService.class, new Calendars());
		register(
			CalendarResourceLocalService.class, new CalendarResources());
		register(CalendarService.class, new CalendarServices());
		register(ClassNameLocalService.class, new ClassNames());
		register(GroupLocalService.class, new Groups());
		register(LayoutLocalService.class, new Layouts());
		register(LayoutSetService.class, new LayoutSets());
		register(DLAppService.class, new DLApp());
		register(
			PortletPreferencesLocalService.class, new PortletPreferencesLocal());
		register(RoleLocalService.class, new Roles());
		register(UserLocalService.class, new Users());
	}

	public static <T> void register(Class<T> type, T service) {
		_services.put(type.getName(), service);
	}

	public static Object service(String className) {
		return _services.get(className);
	}

	public static class AssetCategories
		extends AssetCategoryLocalServiceWrapper {

		public AssetCategories() {
			super(null);
		}

		@Override
		public AssetCategory getAssetCategory(long categoryId)
			throws PortalException {

			AssetCategory assetCategory = PortalHost.get(
				AssetCategory.class, categoryId);

			if (assetCategory == null) {
				throw new NoSuchCategoryException("categoryId " + categoryId);
			}

			return assetCategory;
		}

		@Override
		public List<AssetCategory> getAssetEntryAssetCategories(long entryId) {
			List<AssetCategory> assetCategories = new ArrayList<>();

			AssetEntry assetEntry = PortalHost.get(AssetEntry.class, entryId);

			for (long categoryId :
					(long[])Model.get(assetEntry, "categoryIds")) {

				assetCategories.add(
					PortalHost.get(AssetCategory.class, categoryId));
			}

			return assetCategories;
		}

		@Override
		public List<AssetCategory> getVocabularyCategories(
			long vocabularyId, int start, int end,
			OrderByComparator<AssetCategory> orderByComparator) {

			// Start, end and the comparator are ignored, so every category of the vocabulary comes
			// back in PortalHost's order; the portal's service pages and sorts them.
			return PortalHost.findAll(
				AssetCategory.class, "vocabularyId", vocabularyId);
		}

		@Override
		public boolean hasAssetEntryAssetCategory(
			long entryId, long categoryId) {

			return ArrayUtil.contains(
				(long[])Model.get(
					PortalHost.get(AssetEntry.class, entryId), "categoryIds"),
				categoryId);
		}

	}

	public static class AssetEntries extends AssetEntryLocalServiceWrapper {

		public AssetEntries() {
			super(null);
		}

		@Override
		public AssetEntry getEntry(long groupId, String classUuid)
			throws PortalException {

			return _check(
				PortalHost.find(
					AssetEntry.class, "groupId", groupId, "classUuid",
					classUuid));
		}

		@Override
		public AssetEntry getEntry(String className, long classPK)
			throws PortalException {

			return _check(
				PortalHost.find(
					AssetEntry.class, "className", className, "classPK",
					classPK));
		}

		private AssetEntry _check(AssetEntry assetEntry)
			throws NoSuchEntryException {

			if (assetEntry == null) {
				throw new NoSuchEntryException();
			}

			return assetEntry;
		}

	}

	public static class AssetTags extends AssetTagLocalServiceWrapper {

		public AssetTags() {
			super(null);
		}

		@Override
		public AssetTag fetchTag(long groupId, String name) {
			return PortalHost.find(
				AssetTag.class, "groupId", groupId, "name", name);
		}

		@Override
		public List<AssetTag> getAssetEntryAssetTags(long entryId) {
			List<AssetTag> assetTags = new ArrayList<>();

			for (long tagId :
					(long[])Model.get(
						PortalHost.get(AssetEntry.class, entryId), "tagIds")) {

				assetTags.add(PortalHost.get(AssetTag.class, tagId));
			}

			return assetTags;
		}

		@Override
		public boolean hasAssetEntryAssetTag(long entryId, long tagId) {
			return ArrayUtil.contains(
				(long[])Model.get(
					PortalHost.get(AssetEntry.class, entryId), "tagIds"),
				tagId);
		}

	}

	public static class AssetVocabularies
		extends AssetVocabularyLocalServiceWrapper {

		public AssetVocabularies() {
			super(null);
		}

		@Override
		public List<AssetVocabulary> getGroupVocabularies(long groupId) {
			return PortalHost.findAll(
				AssetVocabulary.class, "groupId", groupId);
		}

	}

	public static class CalendarBookings
		extends CalendarBookingLocalServiceWrapper {

		public CalendarBookings() {
			super(null);
		}

		@Override
		public DynamicQuery dynamicQuery() {
			return Queries.dynamicQuery();
		}

		@Override
		public <T> List<T> dynamicQuery(DynamicQuery dynamicQuery) {
			return Queries.list(
				dynamicQuery, (List<T>)PortalHost.all(CalendarBooking.class));
		}

		@Override
		public CalendarBooking fetchCalendarBooking(long calendarBookingId) {
			return PortalHost.get(CalendarBooking.class, calendarBookingId);
		}

		@Override
		public List<CalendarBooking> search(
			long companyId, long[] groupIds, long[] calendarIds,
			long[] calendarResourceIds, long parentCalendarBookingId,
			String keywords, long startTime, long endTime, boolean recurring,
			int[] statuses, int start, int end,
			OrderByComparator<CalendarBooking> orderByComparator) {

			List<CalendarBooking> calendarBookings = new ArrayList<>();

			for (CalendarBooking calendarBooking :
					PortalHost.all(CalendarBooking.class)) {

				if ((calendarBooking.getCompanyId() != companyId) ||
					!_in(groupIds, calendarBooking.getGroupId()) ||
					!_in(calendarIds, calendarBooking.getCalendarId()) ||
					!_in(
						calendarResourceIds,
						calendarBooking.getCalendarResourceId()) ||
					((parentCalendarBookingId > 0) &&
					 (calendarBooking.getParentCalendarBookingId() !=
						 parentCalendarBookingId)) ||
					(Validator.isNotNull(keywords) &&
					 !calendarBooking.getTitle(
						 (java.util.Locale)null).contains(keywords)) ||
					(ArrayUtil.isNotEmpty(statuses) &&
					 !ArrayUtil.contains(
						 statuses, calendarBooking.getStatus()))) {

					continue;
				}

				// A non-recurring booking, or a recurring one when recurring is false, stays as
				// the single stored booking and is then tested against the time window like an
				// expanded instance.
				List<CalendarBooking> instances = ListUtil.fromArray(
					calendarBooking);

				if (recurring && calendarBooking.isRecurring()) {
					instances = RecurrenceUtil.expandCalendarBooking(
						calendarBooking, startTime, endTime, 0);
				}

				for (CalendarBooking instance : instances) {
					// A negative start or end time leaves that side of the window open; with
					// startTime 100 and endTime 200, an instance running from 150 to 300 overlaps
					// and is kept.
					if (((startTime < 0) ||
						 (instance.getEndTime() >= startTime)) &&
						((endTime < 0) || (instance.getStartTime() <= endTime))) {

						calendarBookings.add(instance);
					}
				}
			}

			if (orderByComparator != null) {
				calendarBookings.sort(orderByComparator);
			}

			if (start >= 0) {
				calendarBookings = ListUtil.subList(
					calendarBookings, start, end);
			}

			return calendarBookings;
		}

		@Override
		public CalendarBooking updateCalendarBooking(
			CalendarBooking calendarBooking) {

			return PortalHost.add(
				CalendarBooking.class,
				Model.properties(calendarBooking).toArray());
		}

		private boolean _in(long[] ids, long id) {
			return ArrayUtil.isEmpty(ids) || ArrayUtil.contains(ids, id);
		}

	}

	public static class CalendarResources
		extends CalendarResourceLocalServiceWrapper {

		public CalendarResources() {
			super(null);
		}

		@Override
		public CalendarResource addCalendarResource(
			long userId, long groupId, long classNameId, long classPK,
			String classUuid, String code, Map<Locale, String> nameMap,
			Map<Locale, String> descriptionMap, boolean active,
			ServiceContext serviceContext) {

			// Only the group, class name id, class primary key and the site-default name are kept;
			// the user, class UUID, code, description, active flag and service context are
			// ignored, unlike the portal's service, which stores them.
			return Site.addCalendarResource(
				groupId, classNameId, classPK,
				nameMap.get(LocaleUtil.getSiteDefault()));
		}

		@Override
		public CalendarResource fetchCalendarResource(long calendarResourceId) {
			return PortalHost.get(CalendarResource.class, calendarResourceId);
		}

		@Override
		public CalendarResource fetchCalendarResource(
			long classNameId, long classPK) {

			return PortalHost.find(
				CalendarResource.class, "classNameId", classNameId, "classPK",
				classPK);
		}

	}

	public static class Calendars extends CalendarLocalServiceWrapper {

		public Calendars() {
			super(null);
		}

		@Override
		public Calendar fetchCalendar(long calendarId) {
			return PortalHost.get(Calendar.class, calendarId);
		}

		@Override
		public List<Calendar> getCalendarResourceCalendars(
			long groupId, long calendarResourceId) {

			return PortalHost.findAll(
				Calendar.class, "groupId", groupId, "calendarResourceId",
				calendarResourceId);
		}

	}

	public static class CalendarServices extends CalendarServiceWrapper {

		public CalendarServices() {
			super(null);
		}

		@Override
		public Calendar fetchCalendar(long calendarId) {
			return PortalHost.get(Calendar.class, calendarId);
		}

		@Override
		public List<Calendar> search(
			long companyId, long[] groupIds, long[] calendarResourceIds,
			String keywords, boolean andOperator, int start, int end,
			OrderByComparator<Calendar> orderByComparator) {

			// The portal's own search also defaults to the VIEW action, so both overloads share
			// the filter below.
			return search(
				companyId, groupIds, calendarResourceIds, keywords,
				andOperator, start, end, orderByComparator, "VIEW");
		}

		/**
		 * The company's calendars of those groups and resources whose name holds the keywords,
		 * on which the current user may take the action.
		 */
		@Override
		public List<Calendar> search(
			long companyId, long[] groupIds, long[] calendarResourceIds,
			String keywords, boolean andOperator, int start, int end,
			OrderByComparator<Calendar> orderByComparator, String actionId) {

			List<Calendar> calendars = new ArrayList<>();

			for (Calendar calendar :
					PortalHost.findAll(
						Calendar.class, "companyId", companyId)) {

				if ((ArrayUtil.isEmpty(groupIds) ||
					 ArrayUtil.contains(groupIds, calendar.getGroupId())) &&
					(ArrayUtil.isEmpty(calendarResourceIds) ||
					 ArrayUtil.contains(
						 calendarResourceIds,
						 calendar.getCalendarResourceId())) &&
					(Validator.isNull(keywords) ||
					 calendar.getName(
						 (java.util.Locale)null
					 ).contains(
						 keywords
					 )) &&
					PermissionThreadLocal.getPermissionChecker(
					).hasPermission(
						calendar.getGroupId(), Calendar.class.getName(),
						calendar.getCalendarId(), actionId
					)) {

					calendars.add(calendar);
				}
			}

			// The andOperator flag and the comparator are ignored here, so calendars come back in
			// PortalHost's order, whereas the portal's service sorts them with the comparator.
			return ListUtil.subList(calendars, start, end);
		}

	}

	public static class ClassNames extends ClassNameLocalServiceWrapper {

		public ClassNames() {
			super(null);
		}

		@Override
		public long getClassNameId(Class<?> clazz) {
			return getClassNameId(clazz.getName());
		}

		@Override
		public synchronized long getClassNameId(String value) {
			// Ids are handed out 1, 2, 3 and so on, in the order the class names are first asked
			// for, so the first name asked for gets 1 and the next new one gets 2; the portal's
			// ids come from its database instead.
			return _classNameIds.computeIfAbsent(
				value, key -> (long)_classNameIds.size() + 1);
		}

		private final Map<String, Long> _classNameIds = new HashMap<>();

	}

	public static class DLApp extends DLAppServiceWrapper {

		public DLApp() {
			super(null);
		}

		@Override
		public FileEntry getFileEntryByUuidAndGroupId(String uuid, long groupId)
			throws PortalException {

			FileEntry fileEntry = PortalHost.find(
				FileEntry.class, "uuid", uuid, "groupId", groupId);

			if (fileEntry == null) {
				throw new NoSuchFileEntryException("uuid " + uuid);
			}

			return fileEntry;
		}

	}

	public static class Groups extends GroupLocalServiceWrapper {

		public Groups() {
			super(null);
		}

		@Override
		public Group getCompanyGroup(long companyId) throws PortalException {
			return _check(
				PortalHost.find(
					Group.class, "companyId", companyId, "company", true));
		}

		@Override
		public Group getGroup(long groupId) throws PortalException {
			return _check(PortalHost.get(Group.class, groupId));
		}

		@Override
		public List<Group> search(
			long companyId, String name, String description,
			LinkedHashMap<String, Object> params, boolean andOperator,
			int start, int end) {

			List<Group> groups = new ArrayList<>();

			for (Group group :
					PortalHost.findAll(Group.class, "companyId", companyId)) {

				// Of the params, only usersGroups is read; the description, the andOperator flag
				// and any other param are ignored, unlike the portal's group search.
				Object userId = params.get("usersGroups");

				if (((userId == null) ||
					 ArrayUtil.contains(
						 (long[])Model.get(group, "userIds"), (Long)userId)) &&
					group.getName(
						(java.util.Locale)null
					).contains(
						name
					)) {

					groups.add(group);
				}
			}

			return ListUtil.subList(groups, start, end);
		}

		private Group _check(Group group) throws NoSuchGroupException {
			if (group == null) {
				throw new NoSuchGroupException();
			}

			return group;
		}

	}

	public static class Layouts extends LayoutLocalServiceWrapper {

		public Layouts() {
			super(null);
		}

		@Override
		public long getDefaultPlid(long groupId) {
			for (Layout layout :
					PortalHost.findAll(Layout.class, "groupId", groupId)) {

				return layout.getPlid();
			}

			return 0;
		}

		@Override
		public Layout getLayout(long plid) throws PortalException {
			return _check(PortalHost.get(Layout.class, plid));
		}

		@Override
		public Layout getLayoutByUuidAndGroupId(
				String uuid, long groupId, boolean privateLayout)
			throws PortalException {

			return _check(
				PortalHost.find(
					Layout.class, "uuid", uuid, "groupId", groupId,
					"privateLayout", privateLayout));
		}

		private Layout _check(Layout layout) throws NoSuchLayoutException {
			if (layout == null) {
				throw new NoSuchLayoutException();
			}

			return layout;
		}

	}

	public static class LayoutSets extends LayoutSetServiceWrapper {

		public LayoutSets() {
			super(null);
		}

		@Override
		public LayoutSet updateSettings(
			long groupId, boolean privateLayout, String settings) {

			LayoutSet layoutSet = PortalHost.find(
				LayoutSet.class, "groupId", groupId, "privateLayout",
				privateLayout);

			layoutSet.setSettings(settings);

			return layoutSet;
		}

	}

	public static class PortletPreferencesLocal
		extends PortletPreferencesLocalServiceWrapper {

		public PortletPreferencesLocal() {
			super(null);
		}

		@Override
		public List<PortletPreferences> getPortletPreferencesByPlid(long plid) {
			List<PortletPreferences> portletPreferencesList = new ArrayList<>();

			for (Map.Entry<String, javax.portlet.PortletPreferences> entry :
					PortalHost.setups().entrySet()) {

				// PortalHost's setup keys are read as plid and portlet id joined by a bar, and
				// each preferences row gets its position in the result as its id, starting at 0.
				String[] key = entry.getKey().split("\\|");

				if (key[0].equals(String.valueOf(plid))) {
					portletPreferencesList.add(
						Model.create(
							PortletPreferences.class, "portletPreferencesId",
							(long)portletPreferencesList.size(), "plid", plid,
							"portletId", key[1], "preferences",
							Portlets.toXML(entry.getValue())));
				}
			}

			return portletPreferencesList;
		}

	}

	public static class Roles extends RoleLocalServiceWrapper {

		public Roles() {
			super(null);
		}

		@Override
		public Role getRole(long companyId, String name)
			throws PortalException {

			Role role = PortalHost.find(
				Role.class, "companyId", companyId, "name", name);

			if (role == null) {
				throw new NoSuchRoleException(name);
			}

			return role;
		}

	}

	public static class Users extends UserLocalServiceWrapper {

		public Users() {
			super(null);
		}

		@Override
		public User fetchUserById(long userId) {
			return PortalHost.get(User.class, userId);
		}

		@Override
		public long[] getRoleUserIds(long roleId) {
			return (long[])Model.get(
				PortalHost.get(Role.class, roleId), "userIds");
		}

	}

	private static final Map<String, Object> _services = new HashMap<>();

}
