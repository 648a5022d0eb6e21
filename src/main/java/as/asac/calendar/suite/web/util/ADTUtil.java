package as.asac.calendar.suite.web.util;

import as.asac.calendar.data.model.CalendarData;
import as.asac.calendar.data.service.CalendarDataLocalServiceUtil;
import as.asac.calendar.suite.web.constants.CalendarSuitePortletKeys;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.model.AssetEntry;
import com.liferay.asset.kernel.service.AssetCategoryLocalServiceUtil;
import com.liferay.asset.kernel.service.AssetEntryLocalServiceUtil;
import com.liferay.calendar.model.CalendarBooking;
import com.liferay.calendar.service.CalendarBookingLocalServiceUtil;
import com.liferay.calendar.util.RecurrenceUtil;
import com.liferay.document.library.kernel.service.DLAppServiceUtil;
import com.liferay.document.library.kernel.util.DLUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.LayoutSet;
import com.liferay.portal.kernel.portlet.LiferayPortletURL;
import com.liferay.portal.kernel.portlet.LiferayWindowState;
import com.liferay.portal.kernel.portlet.PortletURLFactoryUtil;
import com.liferay.portal.kernel.repository.model.FileEntry;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.CalendarFactoryUtil;
import com.liferay.portal.kernel.util.DateFormatFactoryUtil;
import com.liferay.portal.kernel.util.FriendlyURLNormalizerUtil;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.HtmlUtil;
import com.liferay.portal.kernel.util.HttpUtil;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.UnicodeProperties;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.WindowStateException;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

/**
 * The single enum constant makes this a singleton whose instance is handed to templates through
 * getContextObjects.
 */
public enum ADTUtil { 

	 INSTANCE;
	 
	 private static Log _log = LogFactoryUtil.getLog(ADTUtil.class);
	 private static volatile Map<String, Object> contextObjects = null;
	 
	 	
	 /**
	  * getFileEntryPath
	  * @param uuid del fichero en el gestor documental
	  * @param groupId del sitio
	  * @return 
	  */
	 public String getFileEntryPath(String uuid, long groupId) {
		// An empty or null uuid gives an empty string without any lookup.
		if(Validator.isNotNull(uuid)) {
			FileEntry fileEntry = null;
			try {
				fileEntry = DLAppServiceUtil.getFileEntryByUuidAndGroupId(uuid, groupId);
				// The path has the form /documents/{groupId}/{folderId}/{normalized title}/{uuid},
				// and normalizing keeps the title URL-safe.
				return "/documents/" + fileEntry.getGroupId() + "/" + fileEntry.getFolderId()+ "/" + FriendlyURLNormalizerUtil.normalize(fileEntry.getTitle()) + "/" + fileEntry.getUuid();
			} catch (PortalException e) {
				_log.error("Error al recuperar el fileEntry con uuid: " + uuid + " groupId: " + groupId, e);
				// Both failure branches return an empty string, so callers cannot tell a missing
				// file from no uuid.
				return "";
			} catch (SystemException e) {
				_log.error("Error al recuperar el fileEntry con uuid: " + uuid + " groupId: " + groupId );
				return "";
			}
			
		}
		
		return "";
	}

	 /**
	  * getImagePath
	  * @param uuid de la imagen en el gestor documental
	  * @param imageThumbnail escala de la imagen a obtener
	  * @param themeDisplay 
	  * @return 
	  */
	 public String getImagePath(String uuid, int imageThumbnail, ThemeDisplay themeDisplay) {
		 // The scope group of the current request is used as the file's group.
		 return getImagePath(uuid, imageThumbnail, themeDisplay.getScopeGroupId(), themeDisplay);
	 }
	 
	 /**
	  * getImagePath
	  * @param uuid de la imagen en el gestor documental
	  * @param imageThumbnail escala de la imagen a obtener
	  * @param groupId del sitio 
	  * @param themeDisplay 
	  * @return 
	  */
	 public String getImagePath(String uuid, int imageThumbnail, long groupId, ThemeDisplay themeDisplay) {
		 // Never falls back to the site banner.
		 return getImagePath(uuid, imageThumbnail, groupId, themeDisplay, false);
	 }

	 /**
	  * getImagePath
	  * @param uuid de la imagen en el gestor documental
	  * @param imageThumbnail escala de la imagen a obtener
	  * @param groupId del sitio
	  * @param themeDisplay 
	  * @param banner si no hay uuid, devolver el banner del sitio
	  * @return 
	  */
	 public String getImagePath(String uuid, int imageThumbnail, long groupId, ThemeDisplay themeDisplay, boolean banner) {
		if(Validator.isNotNull(uuid)) {
			FileEntry fileEntry = null;
			try {
				// Recuperamos la imagen del calendario
				fileEntry = DLAppServiceUtil.getFileEntryByUuidAndGroupId(uuid, groupId);
				
				// Ruta de la imagen en Adaptive Media
				String path = "/o/adaptive-media/image";
				// The path has the form
				// /o/adaptive-media/image/{fileEntryId}/{imageThumbnail}/{uuid}, where
				// imageThumbnail picks the configured rendition.
				path += "/"	+ fileEntry.getFileEntryId() + "/" + imageThumbnail + "/"+ fileEntry.getUuid();
				// The modified-time query changes whenever the file does, so a cached old
				// rendition is not reused.
				path += "?t="+ fileEntry.getModifiedDate().getTime();
				// The result is escaped for HTML, so it is meant for markup and not for raw
				// redirects.
				return HtmlUtil.escape(path);	    	
			} catch (PortalException e) {
				_log.error("Error" + e);
				return "";
			} catch (SystemException e) {
				_log.error("Error al recuperar la imagen con uuid: " + uuid + " groupId: " + groupId );
				return "";
			}
			
		} else if (banner) {
			LayoutSet layoutSet = themeDisplay.getLayoutSet();
			// The site's "banner" setting holds the part of the path after the group. An unset
			// value is returned as it is.
			String bannerURL = layoutSet.getSettingsProperty("banner");		   
			if (Validator.isNotNull(bannerURL)){
				 // The scope group is used here, not the groupId argument.
				 bannerURL = "/documents/"+ themeDisplay.getScopeGroupId() +"/" + bannerURL;
			}
			return bannerURL;
		}

			return "";
	}
	
	 /**
	  * getGallery
	  * @param calendarData del evento 
	  * @param themeDisplay 
	  * @return gallery con las imagenes del evento
	  */
	 public String getGallery(CalendarData calendarData, ThemeDisplay themeDisplay) {
		 // calendarData must not be null here, because it is dereferenced before the null check in
		 // the overload it calls.
		 return getGallery(calendarData, calendarData.getGroupId(), themeDisplay);
	 }
	 
	 /**
	  * getGallery
	  * @param calendarData del evento 
	  * @param groupId del sitio
	  * @param themeDisplay 
	  * @return gallery con las imagenes del evento
	  */
	 public String getGallery(CalendarData calendarData, long groupId, ThemeDisplay themeDisplay) {		
		 StringBuffer gallery =  new StringBuffer();
		 if(Validator.isNotNull(calendarData)) {
			 UnicodeProperties calendarDataProperties = new UnicodeProperties();
			 calendarDataProperties.fastLoad(calendarData.getTypeSettings());
			 // "gallery" holds comma-separated file uuids. With no property the split yields an
			 // empty array, and then nothing is rendered at all.
			 String[] calendarGallery = StringUtil.split(calendarDataProperties.getProperty("gallery"));
			 if(ArrayUtil.isNotEmpty(calendarGallery)){				 
				 gallery.append("<div class=\"gallery-wrapper\">");
				 gallery.append("<div class=\"images row text-center text-lg-left\">");
		
				 for(String fileUuid : calendarGallery) {
					try {
						FileEntry fileEntry = DLAppServiceUtil.getFileEntryByUuidAndGroupId(fileUuid, groupId);
						// The preview URL plus an imageThumbnail parameter selects a scaled
						// rendition: 1 for the thumbnail and 3 for the lightbox target.
						String imagePath = DLUtil.getPreviewURL(fileEntry, fileEntry.getFileVersion(), themeDisplay, "");
						String imageSrc = HtmlUtil.escape( HttpUtil.addParameter(imagePath, "imageThumbnail", "1") );
						String imageHref = HtmlUtil.escape( HttpUtil.addParameter(imagePath, "imageThumbnail", "3") );
							
						gallery.append("<div class=\"image-entry col-lg-3 col-md-4 col-6\">");
						gallery.append("<a href=\""+ imageHref + "\" class=\"gallery-lightbox d-block mb-4 h-100\" title=\""+ HtmlUtil.escapeAttribute(fileEntry.getTitle()) +"\">");
						gallery.append("<img class=\"image img-fluid img-thumbnail\" src=\""+ imageSrc + "\" alt=\""+ HtmlUtil.escapeAttribute(fileEntry.getTitle()) + "\" title=\""+ HtmlUtil.escapeAttribute(fileEntry.getTitle()) + "\">");
						gallery.append("</a>");
						gallery.append("</div>");
					} catch (PortalException e) {
						_log.error("Error al recuperar la imagen de galeria con uuid: " + fileUuid + " groupId: " + groupId );
					} catch (SystemException e) {
						_log.error("Error al recuperar la imagen de galeria con uuid: " + fileUuid + " groupId: " + groupId );
					}	
				 }
		
				 gallery.append("</div>");
				 gallery.append("</div>");
			 }
		 }
		 
		 return gallery.toString();
	}
	 
	 /**
	  * getGalleryTool
	  * @param calendarData del evento 
	  * @param themeDisplay 
	  * @return gallery con las imagenes del evento
	  */
	 public String getGalleryTool(CalendarData calendarData, ThemeDisplay themeDisplay) {
		 return getGalleryTool(calendarData, calendarData.getGroupId(), themeDisplay);
	 }
	 
	 /**
	  * getGalleryTool
	  * @param calendarData del evento 
	  * @param groupId del sitio
	  * @param themeDisplay 
	  * @return gallery con las imagenes del evento
	  */
	 public String getGalleryTool(CalendarData calendarData, long groupId, ThemeDisplay themeDisplay) {		
		 StringBuffer gallery =  new StringBuffer();
		 
		 if(Validator.isNotNull(calendarData)) {
			 
			 UnicodeProperties calendarDataProperties = new UnicodeProperties();
			 calendarDataProperties.fastLoad(calendarData.getTypeSettings());
			 // "gallery" holds comma-separated file uuids. A failed lookup skips that item only.
			 String[] calendarGallery = StringUtil.split(calendarDataProperties.getProperty("gallery"));
			 
			 if(ArrayUtil.isNotEmpty(calendarGallery)){
				 gallery.append("<div class=\"gallery-wrapper gallery-thumbs\">");
				 gallery.append("<ul class=\"images list-unstyled list-inline\">");
				 
				 for(String fileUuid : calendarGallery) {
					try {
						FileEntry fileEntry = DLAppServiceUtil.getFileEntryByUuidAndGroupId(fileUuid, groupId);
										   	   
						// The Adaptive Media paths are already HTML-escaped by getImagePath, so
						// they are appended here without escaping again.
						String imageSrc = ADTUtil.INSTANCE.getImagePath(fileUuid, 1, groupId, themeDisplay);			
						String imageHref = ADTUtil.INSTANCE.getImagePath(fileUuid, 3, groupId, themeDisplay);
						// This strips ".ext" from the title when the extension appears after
						// position 0, so "photo.jpg" with extension "jpg" gives the alt "photo".
						// Titles without it are used whole.
						String alt = HtmlUtil.escapeAttribute(StringUtils.indexOf(fileEntry.getTitle(), fileEntry.getExtension())>0? StringUtil.extractFirst(fileEntry.getTitle(), "."+ fileEntry.getExtension()):fileEntry.getTitle());
						
						gallery.append("<li class=\"image-entry\">");
						gallery.append("<a href=\""+ imageHref + "\" class=\"aspect-ratio-bg-cover aspect-ratio-4-to-3 d-block lightbox\" title=\""+ HtmlUtil.escapeAttribute(fileEntry.getTitle()) +"\" style=\"background-image: url("+ imageSrc +")\">");	
						gallery.append("<img class=\"image invisible\" src=\""+ imageSrc + "\" alt=\""+ alt + "\" title=\""+ alt + "\">");
						gallery.append("</a>");
						gallery.append("</li>");
					} catch (PortalException e) {
						_log.error("Error al recuperar la imagen de galeria con uuid: " + fileUuid + " groupId: " + groupId );
					} catch (SystemException e) {
						_log.error("Error al recuperar la imagen de galeria con uuid: " + fileUuid + " groupId: " + groupId );
					}	
				 }
		
				 gallery.append("</ul>");
				 gallery.append("</div>");
			 }
		 }
		 return gallery.toString();
	}
	 
	 /**
	  * getDocuments
	  * @param calendarData del evento 
	  * @param themeDisplay 
	  * @return documentos del evento
	  */
	 public String getDocuments(CalendarData calendarData, ThemeDisplay themeDisplay) {
		 return getDocuments(calendarData, calendarData.getGroupId(), themeDisplay);
	 }
	 
	 /**
	  * getDocuments
	  * @param calendarData del evento 
	  * @param groupId del sitio
	  * @param themeDisplay 
	  * @return documentos del evento
	  */
	 public String getDocuments(CalendarData calendarData, long groupId, ThemeDisplay themeDisplay) {		
		 StringBuffer documents =  new StringBuffer();
		 if(Validator.isNotNull(calendarData)) {
			 UnicodeProperties calendarDataProperties = new UnicodeProperties();
			 calendarDataProperties.fastLoad(calendarData.getTypeSettings());
			 // "documents" is a comma-separated list of file uuids taken from typeSettings.
			 // Entries that cannot be loaded are logged and skipped, while the wrapper is still
			 // written.
			 String[] calendarDocuments = StringUtil.split(calendarDataProperties.getProperty("documents"));
			 if(ArrayUtil.isNotEmpty(calendarDocuments)){
				 documents.append("<div class=\"documents-wrapper\">");
				 documents.append("<div class=\"documents row text-center text-lg-left\">");
		
				 for(String fileUuid : calendarDocuments) {
					try {
						FileEntry fileEntry = DLAppServiceUtil.getFileEntryByUuidAndGroupId(fileUuid, groupId);					
						String ext = fileEntry.getExtension();
						// The size is truncated to whole KiB, so files under 1024 bytes show 0 KB,
						// and 1536 bytes shows 1 KB.
						long tam = GetterUtil.getLong(fileEntry.getSize()) / 1024;
						String filePath = DLUtil.getPreviewURL(fileEntry, fileEntry.getFileVersion(), themeDisplay, "");	
						String title = fileEntry.getTitle();
						
						documents.append("<div class=\"col-md-4 document-entry\">");
						documents.append("<div class=\"card card-horizontal card-type-directory\">");
						documents.append("<div class=\"card-body\">");
						documents.append("<div class=\"card-row\"><span class=\"flex-col\">");
						documents.append("<span class=\"sticker\"><span class=\"inline-item\"><span class=\"icon-file icon-"+ HtmlUtil.escapeAttribute(fileEntry.getExtension()) +"\"><span class=\"hide-accessible\">"+ HtmlUtil.escape(fileEntry.getExtension()) +"</span></span></span></span>");
						documents.append("</span><a href=\"" +  HtmlUtil.escapeHREF(filePath) + "\" class=\"autofit-col autofit-col-expand autofit-col-gutters document document-"+ HtmlUtil.escapeAttribute(ext) +"\" onclick='this.target=\"_blank\"'>");
						documents.append("<span class=\"card-title text-truncate\">");
						documents.append(HtmlUtil.escape(title));
						documents.append("</span>");
						documents.append("<span class=\"meta\"> (");
						documents.append("<abbr class=\"ext\" title=\""+ HtmlUtil.escapeAttribute(ext) + "\">"+ HtmlUtil.escape(ext) + "</abbr>&nbsp;");
						documents.append(tam + "<abbr class=\"tam\" title=\"KiloBytes\">KB</abbr>");
						documents.append(")</span>");
						documents.append("</a>");
						documents.append("</div>");
						documents.append("</div>");					
						documents.append("</div>");
						documents.append("</div>");
					} catch (PortalException e) {
						_log.error("Error al recuperar la imagen de galeria con uuid: " + fileUuid + " groupId: " + groupId );
					} catch (SystemException e) {
						_log.error("Error al recuperar la imagen de galeria con uuid: " + fileUuid + " groupId: " + groupId );
					}	
				 }
		
				 documents.append("</div>");
				 documents.append("</div>");
			 }
		 }
		
		 return documents.toString();
	
	}
	 
	 /**
	  * getDocumentsTool
	  * @param calendarData del evento 
	  * @param themeDisplay 
	  * @return documentos del evento
	  */
	 public String getDocumentsTool(CalendarData calendarData, ThemeDisplay themeDisplay) {
		 return getDocumentsTool(calendarData, calendarData.getGroupId(), themeDisplay);
	 }
	 
	 /**
	  * getDocumentsTool
	  * @param calendarData del evento 
	  * @param groupId del sitio
	  * @param themeDisplay 
	  * @return documentos del evento
	  */
	 public String getDocumentsTool(CalendarData calendarData, long groupId, ThemeDisplay themeDisplay) {		
		 StringBuffer documents =  new StringBuffer();
		 
		 if(Validator.isNotNull(calendarData)) {
			 UnicodeProperties calendarDataProperties = new UnicodeProperties();
			 calendarDataProperties.fastLoad(calendarData.getTypeSettings());
			 // "documents" is a comma-separated list of file uuids. Unloadable entries are
			 // skipped, so the list can come out empty inside its wrapper.
			 String[] calendarDocuments = StringUtil.split(calendarDataProperties.getProperty("documents"));
			 if(ArrayUtil.isNotEmpty(calendarDocuments)){
				 documents.append("<div class=\"documents-wrapper\">");
				 documents.append("<ul class=\"documents list-unstyled\">");
				 
				 for(String fileUuid : calendarDocuments) {
					try {
						FileEntry fileEntry = DLAppServiceUtil.getFileEntryByUuidAndGroupId(fileUuid, groupId);					
						String ext = fileEntry.getExtension();
						// The size is truncated to whole KiB, so 2047 bytes shows 1 KB.
						long tam = GetterUtil.getLong(fileEntry.getSize()) / 1024;
						String filePath = DLUtil.getPreviewURL(fileEntry, fileEntry.getFileVersion(), themeDisplay, "");	
						String title = fileEntry.getTitle();
						
						documents.append("<li class=\"document-entry\">");
						documents.append("<a href=\"" +  HtmlUtil.escapeHREF(filePath) + "\" class=\"document document-"+ HtmlUtil.escapeAttribute(ext) +"\" onclick='this.target=\"_blank\"'>");
						documents.append("<span class=\"title\">" + HtmlUtil.escape(title) + "</span> ");
						documents.append("<span class=\"meta\">(");
						documents.append("<abbr class=\"ext\" title=\""+ HtmlUtil.escapeAttribute(ext) + "\">"+ HtmlUtil.escape(ext) + "</abbr>&nbsp;");
						documents.append(tam + "<abbr class=\"tam\" title=\"KiloBytes\">KB</abbr>");
						documents.append(")</span>");
						documents.append("</a>");
						documents.append("</li>");
					} catch (PortalException e) {
						_log.error("Error al recuperar la imagen de galeria con uuid: " + fileUuid + " groupId: " + groupId );
					} catch (SystemException e) {
						_log.error("Error al recuperar la imagen de galeria con uuid: " + fileUuid + " groupId: " + groupId );
					}	
				 }
		
				 documents.append("</ul>");
				 documents.append("</div>");
			 }
		 }
		 return documents.toString();
		
	}
	 
	 
	 public String formatDate(long time, String pattern, ThemeDisplay themeDisplay) {
		 DateFormat df = DateFormatFactoryUtil.getSimpleDateFormat(pattern, themeDisplay.getLocale(),
				   themeDisplay.getTimeZone());
 
		 return df.format(new Date(time));
	 }
	 
	 public LiferayPortletURL getCalendarURL(long calendarId, ThemeDisplay themeDisplay, PortletRequest portletRequest) {
		 LiferayPortletURL calendarURL = SuiteUtil.getCalendarDisplayURL(calendarId, themeDisplay.getLayoutSet(), portletRequest);
		 // Falls back to a render URL for the portlet found in the request attribute
		 // "PORTLET_ID" on the current page when no display URL is configured for the calendar.
		 if (Validator.isNull(calendarURL))
			calendarURL = PortletURLFactoryUtil.create( portletRequest, (String)portletRequest.getAttribute(WebKeys.PORTLET_ID), themeDisplay.getLayout(), PortletRequest.RENDER_PHASE);

		 return calendarURL;
	}
	 
	 public LiferayPortletURL getCategoryURL(long calendarBookingId, long idCategory, ThemeDisplay themeDisplay, PortletRequest portletRequest) {
	 	// The booking must exist, because a null result from the fetch would be dereferenced on
	 	// the next line.
	 	CalendarBooking calendarBooking = CalendarBookingLocalServiceUtil.fetchCalendarBooking(calendarBookingId);
	 	LiferayPortletURL categoryURL = getCalendarURL(calendarBooking.getCalendarId(), themeDisplay, portletRequest);
	 	categoryURL.setParameter("categoryId", String.valueOf(idCategory));
	 	// The category filter is shown with the list view.
	 	categoryURL.setParameter("calendarPath", CalendarSuitePortletKeys.LIST_JSP);
	 	 
	 	return categoryURL;
	}
	 
	 /**
	  * getDetailURL
	  * @param calendarBookingId id del evento
	  * @param time.- momento exacto del evento elegido(Solo eventos recurentes)
	  * @return url con el detalle del evento
	  */
	 public LiferayPortletURL getDetailURL(long calendarBookingId, long time, ThemeDisplay themeDisplay, PortletRequest portletRequest) {
		// Recuperamos las preferencias del portlet
		 PortletPreferences portletPreferences = themeDisplay.getStrictLayoutPortletSetup(themeDisplay.getLayout(), themeDisplay.getPortletDisplay().getId());
		 _log.debug("showDetailMaximized: " + portletPreferences.getValue("showDetailMaximized", "false"));
		 // Recuperamos las opcion de mostrar Detalle en maximizado
		 boolean showDetailMaximized = GetterUtil.getBoolean(portletPreferences.getValue("showDetailMaximized", "false"));
		 // The fetched booking is not used when the URL is built.
		 CalendarBooking calendarBooking = CalendarBookingLocalServiceUtil.fetchCalendarBooking(calendarBookingId);
		 
		 LiferayPortletURL detailURL = PortletURLFactoryUtil.create(portletRequest, themeDisplay.getPortletDisplay().getId(), themeDisplay.getLayout(), PortletRequest.RENDER_PHASE);
		 // "time" picks the exact occurrence of a recurring event. It is set even when the booking
		 // does not recur.
		 detailURL.setParameter("time", String.valueOf(time));
		 detailURL.setParameter("calendarPath", CalendarSuitePortletKeys.DETAIL_JSP);
		 detailURL.setParameter("calendarBookingId", String.valueOf(calendarBookingId));
		 
		 if (showDetailMaximized) {
	         try {
	        	 // When the window state cannot be set, it is logged and the URL is still returned
	        	 // in its default state.
	        	 detailURL.setWindowState(LiferayWindowState.MAXIMIZED);
	         } catch (WindowStateException wse) {
	        	 _log.error(wse);
	         }
	     }
		 
		 return detailURL;
	}
	 
	 /**
	  * getDetailURLString
	  * @param calendarBookingId id del evento
	  * @param time.- momento exacto del evento elegido(Solo eventos recurentes)
	  * @return url con el detalle del evento en formato String
	  */
	 public String getDetailURLString(long calendarBookingId, long time, ThemeDisplay themeDisplay, PortletRequest portletRequest) {
		 return getDetailURL(calendarBookingId, time, themeDisplay, portletRequest).toString();
	}
	 
	 /**
	  * getDetailURL
	  * @param calendarBookingId id del evento
	  * @return url con el detalle del evento
	  */
	 public LiferayPortletURL getDetailURL(long calendarBookingId, ThemeDisplay themeDisplay, PortletRequest portletRequest) {
		// Recuperamos las preferencias del portlet
		 PortletPreferences portletPreferences = themeDisplay.getStrictLayoutPortletSetup(themeDisplay.getLayout(), themeDisplay.getPortletDisplay().getId());
		 _log.debug("showDetailMaximized: " + portletPreferences.getValue("showDetailMaximized", "false"));
		 // Recuperamos las opcion de mostrar Detalle en maximizado
		 boolean showDetailMaximized = GetterUtil.getBoolean(portletPreferences.getValue("showDetailMaximized", "false"));
		 
		 LiferayPortletURL detailURL = PortletURLFactoryUtil.create(portletRequest, themeDisplay.getPortletDisplay().getId(), themeDisplay.getLayout(), PortletRequest.RENDER_PHASE);
		 detailURL.setParameter("calendarPath", CalendarSuitePortletKeys.DETAIL_JSP);
		 detailURL.setParameter("calendarBookingId", String.valueOf(calendarBookingId));
		 
		 if (showDetailMaximized) {
	         try {
	        	 detailURL.setWindowState(LiferayWindowState.MAXIMIZED);
	         } catch (WindowStateException wse) {
	        	 _log.error(wse);
	         }
	     }
		 
		 return detailURL;
	}
	 
	 /**
	  * getDetailURLString
	  * @param calendarBookingId id del evento
	  * @return url con el detalle del evento en formato String
	  */
	 public String getDetailURLString(long calendarBookingId, ThemeDisplay themeDisplay, PortletRequest portletRequest) {
		 return getDetailURL(calendarBookingId, themeDisplay, portletRequest).toString();
	}
	 
	 /**
	  * getDisplayDetailURL
	  * @param calendarBookingId id del evento
	  * @return url con el detalle del evento
	  */
	 @Deprecated
	 public LiferayPortletURL getDisplayDetailURL(long calendarBookingId, ThemeDisplay themeDisplay, PortletRequest portletRequest) {
		 // fetchCalendarBooking returns null for an unknown id, and the next call dereferences it.
		 CalendarBooking calendarBooking = CalendarBookingLocalServiceUtil.fetchCalendarBooking(calendarBookingId);
		 _log.debug("calendarBooking: " + calendarBooking);
		 LiferayPortletURL detailURL = getCalendarURL(calendarBooking.getCalendarId(), themeDisplay, portletRequest);
		 detailURL.setParameter("calendarPath", CalendarSuitePortletKeys.DETAIL_JSP);
		 detailURL.setParameter("calendarBookingId", String.valueOf(calendarBookingId));
		 
		 return detailURL;
	}
	 
	 /**
	  * getDisplayDetailURLString
	  * @param calendarBookingId id del evento
	  * @return url con el detalle del evento en formato String
	  */
	 @Deprecated
	 public String getDisplayDetailURLString(long calendarBookingId, ThemeDisplay themeDisplay, PortletRequest portletRequest) {
		 return getDisplayDetailURL(calendarBookingId, themeDisplay, portletRequest).toString();
	}
	 /**
	  * getDisplayDetailURL
	  * @param calendarBooking del evento
	  * @return url con el detalle del evento
	  */
	 public LiferayPortletURL getDisplayDetailURL(CalendarBooking calendarBooking, ThemeDisplay themeDisplay, PortletRequest portletRequest) {
		 _log.debug("calendarBooking: " + calendarBooking);
		 // Starts from the calendar's display URL, or the current portlet's URL when none is
		 // configured, so detail pages can live on another page.
		 LiferayPortletURL detailURL = getCalendarURL(calendarBooking.getCalendarId(), themeDisplay, portletRequest);
		 detailURL.setParameter("calendarPath", CalendarSuitePortletKeys.DETAIL_JSP);
		 detailURL.setParameter("calendarBookingId", String.valueOf(calendarBooking.getCalendarBookingId()));
		 // Only recurring bookings carry "time", so the detail view can tell which occurrence was
		 // picked. This passes the start time of the instance it was given.
		 if(calendarBooking.isRecurring()) {
			 detailURL.setParameter("time", String.valueOf(calendarBooking.getStartTime()));
		 }

		 return detailURL;
	}
	 
	 /**
	  * getDisplayDetailURLString
	  * @param calendarBooking del evento
	  * @return url con el detalle del evento en formato String
	  */
	 public String getDisplayDetailURLString(CalendarBooking calendarBooking, ThemeDisplay themeDisplay, PortletRequest portletRequest) {
		 return getDisplayDetailURL(calendarBooking, themeDisplay, portletRequest).toString();
	}
	 
	 /**
	  * getDayURL
	  * @param time momento del dia a mostrar
	  * @return url con la vista del dia
	  */
	 public LiferayPortletURL getDayURL(long time, ThemeDisplay themeDisplay, PortletRequest portletRequest) {
		 LiferayPortletURL dayURL = PortletURLFactoryUtil.create(portletRequest, themeDisplay.getPortletDisplay().getId(), themeDisplay.getLayout(), PortletRequest.RENDER_PHASE);
		 dayURL.setParameter("calendarPath", CalendarSuitePortletKeys.DAY_JSP);
		 dayURL.setParameter("time", String.valueOf(time));
		 
		 return dayURL;
	}
	 
	 /**
	  * getDayURLString
	  * @param id id del evento
	  * @return url con el detalle del evento en formato String
	  */
	 public String getDayURLString(long id, ThemeDisplay themeDisplay, PortletRequest portletRequest) {
		 // This builds a detail URL and not a day view; the id is treated as a calendar booking
		 // id.
		 return getDetailURL(id, themeDisplay, portletRequest).toString();
	}
	 
	public List<AssetCategory> getEventCategories(CalendarBooking calendarBooking) {
		
		// The list stays empty when the asset entry cannot be found. The PortalException branch
		// only prints the stack trace and does not log.
		List<AssetCategory> categories = Collections.emptyList();
		
		try {
			// The asset entry is looked up by the booking's group and uuid, which ties categories
			// to this booking's asset.
			AssetEntry assetEntry = AssetEntryLocalServiceUtil.getEntry(calendarBooking.getGroupId(), calendarBooking.getUuid());
		    categories =  AssetCategoryLocalServiceUtil.getAssetEntryAssetCategories(assetEntry.getEntryId());
		}catch(SystemException e) {
			_log.error(e);
		}catch (PortalException e) {
			e.printStackTrace();
		}
		return categories;
	}
		
	
	public CalendarData getCalendarData(CalendarBooking calendarBooking) {
		
		CalendarData calendarData = null;
		try {
			calendarData = CalendarDataLocalServiceUtil.getByCalendarBookingId(calendarBooking.getCalendarBookingId());
		}catch (Exception e) {
			_log.error("CalendarData no encontrado para el calendarBooking: "+ calendarBooking);
		}
		// Si no existe, se devuelve uno nuevo vacio
		if(Validator.isNull(calendarData)) {
			// When no record exists, an unsaved empty instance with id 0 is returned instead of
			// null, so template callers can read its settings without checking.
			calendarData = CalendarDataLocalServiceUtil.createCalendarData(0);
		}
		return calendarData;
	}
	
	 public static Map<String, Object> getContextObjects() {
		 // This is a lazy init with no locking, so two threads may each build a map. The map is
		 // published only once it holds its single entry, so either result is equivalent.
		 if( contextObjects == null ) {
			 Map<String, Object> newContextObjects = new HashMap<>();
			 // Exposes the enum singleton under the key "ADTUtil" to whoever consumes the map of
			 // context objects.
			 newContextObjects.put("ADTUtil",  INSTANCE);
			 contextObjects = newContextObjects;
		 }
	      return contextObjects;
	 }
	 
	 
	 /**
	  * compareDateWithCurrentTime
	  * @param date fecha a comparar con el momento actual
	  * @param themeDisplay 
	  * @return int <0: La fecha es anterior al momento actual, 0: La fecha coincide con el momento actual, >0: La fecha es posterior al momento actual
	  */
	 public static int compareDateWithCurrentTime(Date date, ThemeDisplay themeDisplay) {
		// Both calendars use the user's time zone and locale, so the comparison is between
		// instants and not wall-clock fields.
		Calendar nowCal = CalendarFactoryUtil.getCalendar(themeDisplay.getTimeZone(), themeDisplay.getLocale());
		Calendar paramCal = CalendarFactoryUtil.getCalendar(themeDisplay.getTimeZone(), themeDisplay.getLocale());
		paramCal.setTime(date);
		// A negative result means the date is in the past, zero means it equals this moment to the
		// millisecond, and a positive result means it is in the future.
		return paramCal.compareTo(nowCal);
	 }
	 
	 /**
	  * getTicketsTool
	  * @param calendarData del evento 
	  * @param themeDisplay 
	  * @return tickets con la URL para la compra de entradas
	  */
	 public static String getTicketsTool(CalendarData calendarData, ThemeDisplay themeDisplay) {		
		 // Returns an empty string when there is no tickets URL, so callers can print the result
		 // unconditionally.
		 String html = "";		
		 
		 UnicodeProperties calendarDataProperties = new UnicodeProperties();
		 calendarDataProperties.fastLoad(calendarData.getTypeSettings());
		 // calendarData is dereferenced two lines above, so a null calendarData fails there and
		 // these null checks never pick the empty branch.
		 String ticketsURL = (Validator.isNotNull(calendarData))?calendarDataProperties.getProperty("ticketsURL"):"";
		 
		 if(Validator.isNotNull(ticketsURL)) {
			 String ticketsLabelXML = (Validator.isNotNull(calendarData))?calendarDataProperties.getProperty("ticketsLabelXML"):"";
			 // The label is taken from the localized XML for the user's language, and the literal
			 // "tickets" is the default when the XML is empty.
			 String ticketsLabel = LocalizationUtil.getLocalization(ticketsLabelXML, themeDisplay.getLanguageId(), true, "tickets");
			 String ticketsPrice = (Validator.isNotNull(calendarData))?calendarDataProperties.getProperty("ticketsPrice"):"";
		
			 // The URL goes through escapeHREF and the label and price through escape, because all
			 // three come from stored settings and end up in markup.
			 html = "<p><a class=\"btn btn-secondary\" href=\"" + HtmlUtil.escapeHREF(ticketsURL) + "\" data-senna-off=\"true\" onclick='this.target=\"_blank\"'><span class=\"fas fa-ticket-alt\"></span>&nbsp;"+ HtmlUtil.escape(ticketsLabel) +"</a>";
			 // The price span is written only when a price is set, and it sits inside the same
			 // paragraph as the button.
			 if(Validator.isNotNull(ticketsPrice)) {
				 html += "<span class=\"price\"><span class=\"fas fa-money-bill-alt\"></span>&nbsp;"+ HtmlUtil.escape(ticketsPrice) +"</span>";
			 }
			 html += "</p>";
		 }
		 return html;
	}
	 
	public static CalendarBooking getCalendarBookingRecurrenceInstanceOfDay(CalendarBooking calendarBooking, long startTime, long endTime) {
		// Expansion is capped at one instance, so only the first occurrence inside [startTime,
		// endTime] can be returned.
		List<CalendarBooking> calendarBookings = RecurrenceUtil.expandCalendarBooking(calendarBooking, startTime, endTime, 1);
		if(_log.isDebugEnabled()) {
			_log.debug("calendarBookings: " + calendarBookings);
		}
		if(!calendarBookings.isEmpty()) {
			return calendarBookings.get(0);
		}
		// When no occurrence falls in the window, the master booking itself is returned, never
		// null.
		return calendarBooking;
	}
	
	/**
	 * Narrows a recurring booking to its occurrence on the day that contains startTime.
	 */
	public static CalendarBooking getCalendarBookingRecurrenceInstanceOfDay(CalendarBooking calendarBooking, long startTime) {
		DateTime dateStartTime = new DateTime().withMillis(startTime).withTime(0, 0, 0, 0);
		// Both bounds come from the same day as startTime in the JVM default time zone; the end is
		// 23:59:59.000, so an instance starting in the last second of the day falls outside the
		// window.
		DateTime dateEndTime = new DateTime().withMillis(startTime).withTime(23, 59, 59, 0);
		return getCalendarBookingRecurrenceInstanceOfDay(calendarBooking, dateStartTime.getMillis(), dateEndTime.getMillis());
	}
}
