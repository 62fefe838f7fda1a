/*
 * Wraps the cloud calendar endpoints as static calls. Each call builds a fresh RequestParams, adds
 * its credentials through addAuthParams, and passes the path, the params and the caller's callback
 * to the inherited request or requestNoAddList. The methods return at most a boolean saying
 * whether a request was sent, and leave response handling to the callback. Calendars and events
 * are turned into form fields by buildCalendarParams and buildEventParams. An event also carries
 * its attendees, reminders, alerts and extended properties as JSON array strings. Paged lists
 * always ask for 20 records per page.
 */
package com.mellenia.android.cloud.api;

import com.mellenia.android.backup.bean.CalendarAlertsBean;
import com.mellenia.android.backup.bean.CalendarAttendeesBean;
import com.mellenia.android.backup.bean.CalendarBean;
import com.mellenia.android.backup.bean.CalendarEventBean;
import com.mellenia.android.backup.bean.CalendarExtendedBean;
import com.mellenia.android.backup.bean.CalendarRemindersBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 云备份日历接口
 *
 */
public class CalendarCloudApi extends BaseCloudApi{

	/************************************ CalendarBean *************************************************/

	/**
	 * 获取备份的日历表格记录总数
	 * @param callBack
	 */
	public static void getCalendarCount(RequestCallBack callBack){

		// The only parameters in this request are the ones addAuthParams adds.
		RequestParams requestParams = new RequestParams();
		addAuthParams(requestParams);

		request("/api/CloudCalendar/GetCalendarCount", "POST", null, requestParams, null, callBack);

	}

	/**
	 * 获取备份日历日历列表
	 * @param callBack
	 * @param search_key 未参与请求
	 * @param page_index
	 */
	public static void getCalendarBackupList(RequestCallBack callBack, String search_key, int page_index){

		RequestParams requestParams = new RequestParams();

		// page_index is sent as given with no check, so the caller decides how pages are numbered.
		// page_size is fixed at 20 here and in every other paged call in this class.
		requestParams.put("page_index", String.valueOf(page_index));
		requestParams.put("page_size", String.valueOf(20));

		addAuthParams(requestParams);

		request("/api/CloudCalendar/GetCalendarBackupList", "POST", null, requestParams, null, callBack);

	}

	/**
	 * 获取日历列表(不分页)
	 * @param callBack
	 * @param search_key 搜索关键字
	 */
	public static void getBaseCalendarListAll(RequestCallBack callBack, String search_key){

		RequestParams requestParams = new RequestParams();

		// search_key is sent only when it is non-empty, so null and "" both send no filter.
		if(search_key!=null && !search_key.isEmpty()){
			requestParams.put("search_key", String.valueOf(search_key));
		}

		addAuthParams(requestParams);

		request("/api/CloudCalendar/GetBaseCalendarListAll", "POST", null, requestParams, null, callBack);

	}

	/**
	 * 根据备份ID，获取数据备份记录
	 * @param callBack
	 * @param id
	 */
	public static void getCalendarDetail(RequestCallBack callBack, long id) {

		RequestParams requestParams = new RequestParams();
		// The id is sent as given with no range check, unlike deleteCalendar, which refuses ids of
		// 0 or below.
		requestParams.put("id", String.valueOf(id));
		addAuthParams(requestParams);

		request("/api/CloudCalendar/GetCalendarDetail", "POST", null, requestParams, null, callBack);

	}

	/**
	 * 同步日历记录
	 * @param callBack
	 * @param bean
	 */
	public static void syncCalendar(RequestCallBack callBack, CalendarBean bean){

		// buildCalendarParams returns a new RequestParams even for a null bean. A null bean
		// therefore still produces a sync request, carrying only the credentials.
		RequestParams requestParams = buildCalendarParams(bean);
		if(requestParams!=null) {
			addAuthParams(requestParams);
			request("/api/CloudCalendar/SyncCalendar", "POST", null, requestParams, null, callBack);
		}

	}

	/**
	 * 删除日历
	 * @param callBack
	 * @param id
	 * @return id无效时返回false
	 */
	public static boolean deleteCalendar(RequestCallBack callBack, long id){
		// Ids of 0 or below return false before any parameters are built, so the callback is never
		// handed to request. In that case the caller has to act on the false result itself.
		if(id<=0) {
			return false;
		} else {

			RequestParams requestParams = new RequestParams();

			requestParams.put("id", String.valueOf(id));

			addAuthParams(requestParams);

			request("/api/CloudCalendar/DeleteCalendar", "POST", null, requestParams, null, callBack);

		}
		return true;
	}

	/**
	 * Creates a new parameter set on each call and returns it empty for a null bean. Numeric and
	 * flag fields are always sent through String.valueOf. Optional strings such as timezone, sync
	 * account, sync id, URL, names, location and owner are added only when non-null and non-empty,
	 * so the server sees them absent rather than blank.
	 */
	private static RequestParams buildCalendarParams(CalendarBean bean){

		RequestParams requestParams = new RequestParams();

		if(bean!=null){

			// These four values are put without a check. A null object value here would go out as
			// the text "null" rather than being left out.
			requestParams.put("account_name", String.valueOf(bean.getAccountName()));
			requestParams.put("account_type", String.valueOf(bean.getAccountType()));
			requestParams.put("access_level", String.valueOf(bean.getAccessLevel()));
			requestParams.put("color", String.valueOf(bean.getColor()));

			if(bean.getTimezone()!=null && bean.getTimezone().length()>0){
				requestParams.put("timezone", String.valueOf(bean.getTimezone()));
			}

			requestParams.put("selected", String.valueOf(bean.getSelected()));
			requestParams.put("sync_events", String.valueOf(bean.getSyncEvents()));

			// The length check has already ruled out null, so the sync account strings are put
			// directly without String.valueOf.
			if(bean.getSyncAccount()!=null && bean.getSyncAccount().length()>0){
				requestParams.put("_sync_account", bean.getSyncAccount());
			}

			if(bean.getSyncAccountType()!=null && bean.getSyncAccountType().length()>0){
				requestParams.put("_sync_account_type", bean.getSyncAccountType());
			}

			if(bean.getSyncId()!=null && bean.getSyncId().length()>0){
				requestParams.put("_sync_id", String.valueOf(bean.getSyncId()));
			}

			requestParams.put("_sync_time", String.valueOf(bean.getSyncTime()));

			if(bean.getSyncVersion()!=null && bean.getSyncVersion().length()>0){
				requestParams.put("_sync_version", String.valueOf(bean.getSyncVersion()));
			}

			requestParams.put("_sync_data", String.valueOf(bean.getSyncData()));
			requestParams.put("_sync_mark", String.valueOf(bean.getSyncMark()));
			requestParams.put("_sync_dirty", String.valueOf(bean.getSyncDirty()));

			if(bean.getUrl()!=null && bean.getUrl().length()>0){
				requestParams.put("url", String.valueOf(bean.getUrl()));
			}

			if(bean.getName()!=null && bean.getName().length()>0){
				requestParams.put("name", String.valueOf(bean.getName()));
			}

			if(bean.getDisplayName()!=null && bean.getDisplayName().length()>0){
				requestParams.put("displayName", String.valueOf(bean.getDisplayName()));
			}

			if(bean.getLocation()!=null && bean.getLocation().length()>0){
				requestParams.put("location", String.valueOf(bean.getLocation()));
			}

			requestParams.put("hidden", String.valueOf(bean.getHidden()));

			if(bean.getOwnerAccount()!=null && bean.getOwnerAccount().length()>0){
				requestParams.put("ownerAccount", String.valueOf(bean.getOwnerAccount()));
			}

			requestParams.put("organizerCanRespond", String.valueOf(bean.getOrganizerCanRespond()));

			return requestParams;

		}

		return requestParams;
	}

	/************************************ CalendarEventBean *************************************************/

	/**
	 * 获取云备份备份的日历事件总数
	 * @param callBack
	 * @param calendar_id 指定某个日历的
	 */
	public static void getEventCount(RequestCallBack callBack, long calendar_id){

		RequestParams requestParams = new RequestParams();

		// A calendar_id of 0 or below is left out, so the count request carries no calendar
		// filter.
		if(calendar_id>0){
			requestParams.put("calendar_id", String.valueOf(calendar_id));
		}

		addAuthParams(requestParams);

		// This call uses requestNoAddList rather than request, as the call-log count and statistic
		// calls do.
		requestNoAddList("/api/CloudCalendar/GetEventCount", "POST", null, requestParams, null, callBack);

	}

	/**
	 * 获取日历事件列表
	 * @param callBack
	 * @param last_date 大于0时才传给服务器
	 * @param page_index
	 */
	public static void getEventBackupList(RequestCallBack callBack, long calendar_id, long last_date, int page_index) {

		RequestParams requestParams = new RequestParams();

		// Unlike getEventCount and getEventList, calendar_id is sent even when it is 0 or
		// negative; for example, 0 goes out as "0".
		requestParams.put("calendar_id", String.valueOf(calendar_id));

		// last_date is sent only when it is positive. A value of 0 or below sends no date filter.
		if(last_date>0){
			requestParams.put("last_date", String.valueOf(last_date));
		}

		requestParams.put("page_index", String.valueOf(page_index));
		requestParams.put("page_size", String.valueOf(20));

		addAuthParams(requestParams);

		request("/api/CloudCalendar/GetEventBackupList", "POST", null, requestParams, null, callBack);

	}

	/**
	 * 获取云备份事件列表
	 * @param callBack
	 * @param search_key 搜索关键字
	 * @param page_index
	 */
	public static void getEventList(RequestCallBack callBack, long calendar_id, String search_key, int page_index) {

		RequestParams requestParams = new RequestParams();

		// Both filters are optional. An empty key, or a calendar_id of 0 or below, leaves that
		// parameter out.
		if(search_key!=null && !search_key.isEmpty()){
			requestParams.put("search_key", String.valueOf(search_key));
		}

		if(calendar_id>0){
			requestParams.put("calendar_id", String.valueOf(calendar_id));
		}

		requestParams.put("page_index", String.valueOf(page_index));
		requestParams.put("page_size", String.valueOf(20));

		addAuthParams(requestParams);

		request("/api/CloudCalendar/GetEventList", "POST", null, requestParams, null, callBack);

	}

	/**
	 * 添加日历事件
	 * @param callBack
	 * @param bean
	 */
	public static void addEvent(RequestCallBack callBack, CalendarEventBean bean){

		// There is no null guard here, unlike syncCalendar. A null bean yields params that hold
		// only the credentials.
		RequestParams requestParams = buildEventParams(bean);
		addAuthParams(requestParams);
		request("/api/CloudCalendar/AddEvent", "POST", null, requestParams, null, callBack);

	}

	/**
	 * 更新日历事件
	 * @param callBack
	 * @param bean
	 */
	public static void updateEvent(RequestCallBack callBack, CalendarEventBean bean){

		RequestParams requestParams = buildEventParams(bean);

		// The id is added after building because buildEventParams never puts it. The bean must be
		// non-null here, because bean.getId() is called directly.
		requestParams.put("id", String.valueOf(bean.getId()));

		addAuthParams(requestParams);

		request("/api/CloudCalendar/UpdateEvent", "POST", null, requestParams, null, callBack);

	}

	/**
	 * 删除日历事件，对应传云备份事件的ID
	 * @param callBack
	 * @param id
	 * @return id无效时返回false
	 */
	public static boolean deleteEvent(RequestCallBack callBack, long id){

		// As in deleteCalendar, ids of 0 or below return false without building a request.
		if(id<=0) return false;

		RequestParams requestParams = new RequestParams();

		requestParams.put("id", String.valueOf(id));

		addAuthParams(requestParams);

		request("/api/CloudCalendar/DeleteEvent", "POST", null, requestParams, null, callBack);

		return true;
	}

	/**
	 * 批量删除事件
	 * @param callBack
	 * @param ids
	 * @return 列表为空时返回false
	 */
	public static boolean batchDeleteEvent(RequestCallBack callBack, ArrayList<Long> ids){

		// A null or empty list returns false and sends nothing.
		if(ids==null || ids.size()<=0) return false;

		RequestParams requestParams = new RequestParams();

		// The ids are sent as one JSON array string; for example, ids 3 and 7 give id_arr "[3,7]".
		JSONArray idsArr = new JSONArray();
		for(Long id : ids){
			idsArr.put(id);
		}
		requestParams.put("id_arr", String.valueOf(idsArr));

		addAuthParams(requestParams);

		request("/api/CloudCalendar/BatchDeleteEvent", "POST", null, requestParams, null, callBack);

		return true;
	}


	/**
	 * Turns an event into form fields the same way buildCalendarParams does: scalar fields always,
	 * optional strings only when non-empty. The event's own id is not included; updateEvent adds
	 * it. The child lists are serialized after the scalar fields, each into its own key.
	 */
	private static RequestParams buildEventParams(CalendarEventBean bean){

		RequestParams requestParams = new RequestParams();

		if(bean!=null){

			// calendar_id is always sent, with no positivity check.
			requestParams.put("calendar_id", String.valueOf(bean.getCalendarId()));

			if(bean.getTitle()!=null && bean.getTitle().length()>0){
				requestParams.put("title", String.valueOf(bean.getTitle()));
			}

			if(bean.getDescription()!=null && bean.getDescription().length()>0){
				requestParams.put("description", String.valueOf(bean.getDescription()));
			}

			if(bean.getOrganizer()!=null && bean.getOrganizer().length()>0){
				requestParams.put("organizer", String.valueOf(bean.getOrganizer()));
			}

			if(bean.getEventLocation()!=null && bean.getEventLocation().length()>0){
				requestParams.put("eventLocation", String.valueOf(bean.getEventLocation()));
			}

			requestParams.put("eventStatus", String.valueOf(bean.getEventStatus()));
			requestParams.put("dtstart", String.valueOf(bean.getDtstart()));
			requestParams.put("dtend", String.valueOf(bean.getDtend()));
			requestParams.put("duration", String.valueOf(bean.getDuration()));

			if(bean.getEventTimezone()!=null && bean.getEventTimezone().length()>0){
				requestParams.put("eventTimezone", String.valueOf(bean.getEventTimezone()));
			}

			requestParams.put("allDay", String.valueOf(bean.getAllDay()));
			requestParams.put("availability", String.valueOf(bean.getVisibility()));
			requestParams.put("eventColor", String.valueOf(bean.getColor()));

			if(bean.getRrule()!=null && bean.getRrule().length()>0){
				requestParams.put("rrule", String.valueOf(bean.getRrule()));
			}

			if(bean.getRdate()!=null && bean.getRdate().length()>0){
				requestParams.put("rdate", String.valueOf(bean.getRdate()));
			}

			if(bean.getExrule()!=null && bean.getExrule().length()>0){
				requestParams.put("exrule", String.valueOf(bean.getExrule()));
			}

			if(bean.getExdate()!=null && bean.getExdate().length()>0){
				requestParams.put("exdate", String.valueOf(bean.getExdate()));
			}

			requestParams.put("accessLevel", String.valueOf(bean.getAccessLevel()));
			requestParams.put("originalInstanceTime", String.valueOf(bean.getOriginalInstanceTime()));
			requestParams.put("originalAllDay", String.valueOf(bean.getOriginalAllDay()));
			requestParams.put("lastDate", String.valueOf(bean.getLastDate()));
			requestParams.put("lastSynced", String.valueOf(bean.getLastSynced()));

			requestParams.put("hasAlarm", String.valueOf(bean.getHasAlarm()));
			requestParams.put("hasAttendeeData", String.valueOf(bean.getHasAttendeeData()));
			requestParams.put("hasExtendedProperties", String.valueOf(bean.getHasExtendedProperties()));
			requestParams.put("guestsCanModify", String.valueOf(bean.getGuestsCanModify()));
			requestParams.put("guestsCanInviteOthers", String.valueOf(bean.getGuestsCanInviteOthers()));
			requestParams.put("guestsCanSeeGuests", String.valueOf(bean.getGuestsCanSeeGuests()));
			requestParams.put("deleted", String.valueOf(bean.getDeleted()));

			// CalendarAttendeesBean
			List<IBackupBean> attendees = bean.getAttendeesList();
			// Each child list is sent only when it has at least one element. A null or empty list
			// leaves the key out entirely rather than sending "[]".
			if(attendees!=null && attendees.size()>0){

				JSONArray jsonArray = new JSONArray();

				for (IBackupBean iBackupBean : attendees) {
					// Every element must really be a CalendarAttendeesBean, or the cast throws
					// ClassCastException. Its event ID is overwritten with the parent event's id
					// before toJsonObject is called, so the caller's beans are changed as a side
					// effect.
					CalendarAttendeesBean innerBean = (CalendarAttendeesBean) iBackupBean;
					innerBean.setEventId(bean.getId());
					jsonArray.put(iBackupBean.toJsonObject());
				}

				// The array is stored in its text form, so the server receives JSON inside a
				// single form field.
				requestParams.put("attendees", jsonArray.toString());
			}

			// CalendarRemindersBean
			List<IBackupBean> reminders = bean.getRemindersList();
			if(reminders!=null && reminders.size()>0){

				JSONArray jsonArray = new JSONArray();

				for (IBackupBean iBackupBean : reminders) {
					// The same cast and event-ID overwrite as for attendees, applied to reminders.
					CalendarRemindersBean innerBean = (CalendarRemindersBean) iBackupBean;
					innerBean.setEventId(bean.getId());
					jsonArray.put(iBackupBean.toJsonObject());
				}

				requestParams.put("reminders", jsonArray.toString());
			}

			// CalendarAlertsBean
			List<IBackupBean> alerts = bean.getAlertsList();
			if(alerts!=null && alerts.size()>0){

				JSONArray jsonArray = new JSONArray();

				for (IBackupBean iBackupBean : alerts) {
					// The same cast and event-ID overwrite, applied to alerts.
					CalendarAlertsBean innerBean = (CalendarAlertsBean) iBackupBean;
					innerBean.setEventId(bean.getId());
					jsonArray.put(iBackupBean.toJsonObject());
				}

				requestParams.put("alerts", jsonArray.toString());
			}

			// CalendarExtendedBean
			List<IBackupBean> extends_arr = bean.getExtendsList();
			if(extends_arr!=null && extends_arr.size()>0){

				JSONArray jsonArray = new JSONArray();

				for (IBackupBean iBackupBean : extends_arr) {
					// The same cast and event-ID overwrite, applied to extended properties, which
					// are sent under the key "extends".
					CalendarExtendedBean innerBean = (CalendarExtendedBean) iBackupBean;
					innerBean.setEventId(bean.getId());
					jsonArray.put(iBackupBean.toJsonObject());
				}

				requestParams.put("extends", jsonArray.toString());
			}

			return requestParams;

		}

		return requestParams;
	}

}
