/*
 * Parses SMS data from the backup service's JSON into beans: plain message lists, grouped thread
 * lists, full messages, and conversations with their recipients. List methods also copy paging
 * data into the caller's PageNumberBean. parseMessages builds short IBMessageBean items inline,
 * and parseMessageGroups builds MessageGrpBean items inline. parseMessagePage, parseMessagePages
 * and parseMessage share parseMessageObject to build the full MessageBean. Failures are printed
 * and swallowed, so callers get null for an empty response and otherwise possibly partial data.
 */
package com.mellenia.android.backup.parse;

import android.text.TextUtils;

import com.mellenia.android.api.bean.PageNumberBean;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.backup.bean.ConversationBean;
import com.mellenia.android.backup.bean.IBMessageBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.backup.bean.MessageGrpBean;
import com.mellenia.android.backup.bean.message.Contact;
import com.mellenia.android.backup.bean.message.ContactList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser extends BaseParseAPI {

	
	/**
	 * 解析短信列表的数据
	 */
	public static List<IBackupBean> parseMessages(final String response, PageNumberBean pages) {
		ArrayList<IBackupBean> lMessages = null;
		// A null or empty response returns null; otherwise a list is returned, which is empty if
		// count, page or result_list cannot be read.
		if(!TextUtils.isEmpty(response)){
			lMessages = new ArrayList<IBackupBean>();
			try {
				JSONObject jsonObject =  new JSONObject(response);
				//取得分页的信息
				pages.setTotalPage(jsonObject.getInt("count"));
				pages.setCurrentPage(jsonObject.getInt("page"));
				//取得短信的列表
				JSONArray jsonArray = jsonObject.getJSONArray("result_list");
				final int count = jsonArray.length();
				JSONObject jsonTemp = null;
				IBMessageBean messageBean = null;
				// One try block covers every item, so the first item missing a key ends the loop
				// and the list keeps only the items before it.
				for(int i = 0; i < count; i++) {
					jsonTemp = jsonArray.getJSONObject(i);
					messageBean = new IBMessageBean();
					messageBean.setId(jsonTemp.getLong("id"));
					messageBean.setAddress(jsonTemp.getString("address"));
					messageBean.setBody(jsonTemp.getString("body"));
					messageBean.setType(jsonTemp.getInt("type"));
					messageBean.setDate(jsonTemp.getLong("date"));
					lMessages.add(messageBean);
				}// end for loop
			} catch (JSONException e){
				e.printStackTrace();
			} catch (NullPointerException e){
				e.printStackTrace();
			}
		}
		return lMessages;
	}
	
	/**
	 * 解析短信分组的列表
	 */
	public static List<IBackupBean> parseMessageGroups(final String response, PageNumberBean pages){
		ArrayList<IBackupBean> lMessageGrps = null;
		if(!TextUtils.isEmpty(response)){
			lMessageGrps = new ArrayList<IBackupBean>();
			try {
				JSONObject jsonObject =  new JSONObject(response);
				//取得分页的信息
				if (jsonObject.has("total")) {
					pages.setTotalCount(jsonObject.getLong("total"));
				}
				pages.setTotalPage(jsonObject.getInt("count"));
				pages.setCurrentPage(jsonObject.getInt("page"));
				//取得短信的列表
				JSONArray jsonArray = jsonObject.getJSONArray("result_list");
				final int count = jsonArray.length();
				JSONObject jsonTemp = null;
				MessageGrpBean messageBean = null;
				// Group items are also read inside the shared try block, so a missing msg_count in
				// any item discards that item and all later ones.
				for(int i = 0; i < count; i++) {
					jsonTemp = jsonArray.getJSONObject(i);
					messageBean = new MessageGrpBean();
					messageBean.setId(jsonTemp.getLong("id"));
					messageBean.setThreadId(jsonTemp.getInt("thread_id"));
					messageBean.setAddress(jsonTemp.getString("address"));
					messageBean.setSubject(jsonTemp.getString("subject"));
					messageBean.setBody(jsonTemp.getString("body"));
					messageBean.setRead(jsonTemp.getInt("is_read"));
					messageBean.setType(jsonTemp.getInt("type"));
					messageBean.setMsgCount(jsonTemp.getInt("msg_count"));
					messageBean.setDate(jsonTemp.getLong("date"));
					lMessageGrps.add(messageBean);
				}// end for loop
			} catch (JSONException e){
				e.printStackTrace();
			} catch (NullPointerException e){
				e.printStackTrace();
			}
		}
		return lMessageGrps;
	}

	/**
	 * 解析出分页的短信列表
	 */
	public static List<IBackupBean> parseMessagePage(final String response, PageNumberBean pages) {
		ArrayList<IBackupBean> lMessages = null;
		if(!TextUtils.isEmpty(response)){
			lMessages = new ArrayList<IBackupBean>();
			try {
				JSONObject jsonObject =  new JSONObject(response);
				//取得分页的信息
				pages.setTotalPage(jsonObject.getInt("count"));
				pages.setCurrentPage(jsonObject.getInt("page"));
				//取得短信的列表
				JSONArray jsonArray = jsonObject.getJSONArray("result_list");
				final int count = jsonArray.length();
				for(int i = 0; i < count; i++) {
					// Item errors are absorbed in parseMessageObject, so each element that is a
					// JSON object adds a bean even when some of its keys are missing.
					lMessages.add(parseMessageObject(jsonArray.getJSONObject(i)));
				}// end for loop
			} catch (JSONException e){
				e.printStackTrace();
			} catch (NullPointerException e){
				e.printStackTrace();
			}
		}
		return lMessages;
	}
	
	public static List<IBackupBean> parseMessagePages(final String response, PageNumberBean pages) {
		// Alias with the same result as parseMessagePage.
		return parseMessagePage(response, pages);
	}
	
	/**
	 * 解析出短信的信息
	 */
	public static MessageBean parseMessage(final String response) {
		MessageBean lMessage = null;
		if(!TextUtils.isEmpty(response)){
			try {
			lMessage = parseMessageObject(new JSONObject(response));
			} catch (JSONException e){
				e.printStackTrace();
			} catch (NullPointerException e){
				e.printStackTrace();
			}
		}
		return lMessage;
	}
	
	/**
	 * 解析出短信的信息
	 */
	private static MessageBean parseMessageObject(JSONObject jsonmessage) {
		MessageBean lMessageBean = null;
		if(jsonmessage == null){
			return null;
		}
		lMessageBean = new MessageBean();
		// Twenty-two keys are read in order. The first missing or mistyped one stops the rest,
		// leaving earlier setters applied and later fields at the bean's defaults, and the bean is
		// still returned.
		try {
			lMessageBean.setId(jsonmessage.getLong("id"));
			lMessageBean.setThreadId(jsonmessage.getInt("thread_id"));
			lMessageBean.setAddress(jsonmessage.getString("address"));
			lMessageBean.setSubject(jsonmessage.getString("subject"));
			lMessageBean.setBody(jsonmessage.getString("body"));
			lMessageBean.setRead(jsonmessage.getInt("is_read"));
			lMessageBean.setType(jsonmessage.getInt("type"));
			lMessageBean.setStatus(jsonmessage.getInt("status"));
			lMessageBean.setProtocol(jsonmessage.getInt("protocol"));
			lMessageBean.setReplyPathPresent(jsonmessage.getInt("reply_path_present"));
			lMessageBean.setServiceSenter(jsonmessage.getInt("service_center"));
			lMessageBean.setLocked(jsonmessage.getInt("locked"));
			lMessageBean.setPerson(jsonmessage.getInt("person"));
			lMessageBean.setSeen(jsonmessage.getInt("seen"));
			lMessageBean.setAdvancedSeen(jsonmessage.getInt("advanced_seen"));
			lMessageBean.setMarker(jsonmessage.getInt("marker"));
			lMessageBean.setSource(jsonmessage.getInt("source"));
			lMessageBean.setTimed(jsonmessage.getLong("timed"));
			lMessageBean.setDateSent(jsonmessage.getLong("date_sent"));
			lMessageBean.setOutTime(jsonmessage.getLong("out_time"));
			lMessageBean.setDate(jsonmessage.getLong("date"));
			lMessageBean.setDeleted(jsonmessage.getInt("deleted"));
		} catch (JSONException e){
			e.printStackTrace();
		} // end try-catch block
		return lMessageBean;
	}

	public static ConversationBean parseConversation(final String response){
		ConversationBean lConversation = null;
		if(!TextUtils.isEmpty(response)){
			// Only JSONException is caught here; the other single-item parsers also catch
			// NullPointerException.
			try {
				lConversation = parseConversationObject(new JSONObject(response));
			} catch (JSONException e){
				e.printStackTrace();
			}
		}
		return lConversation;
	}
	
	/**
	 * 解析出消息的组信息
	 */
	private static ConversationBean parseConversationObject(JSONObject jsonconversation){
		ConversationBean lConversationBean = null;
		if(jsonconversation == null){
			return null;
		}
		lConversationBean = new ConversationBean();
		try {
			// Conversation fields are read before recipients, so a missing snippet or date also
			// leaves the recipients unset.
			lConversationBean.setThreadId(jsonconversation.getInt("thread_id"));
			lConversationBean.setSnippet(jsonconversation.getString("snippet"));
			lConversationBean.setSnippet_cs(jsonconversation.getInt("snippet_cs"));
			lConversationBean.setHasAttach(jsonconversation.getInt("has_attach"));
			lConversationBean.setRead(jsonconversation.getInt("has_read"));
			lConversationBean.setType(jsonconversation.getInt("type"));
			lConversationBean.setHasError(jsonconversation.getInt("error"));
			lConversationBean.setMsgCount(jsonconversation.getInt("msg_count"));
			lConversationBean.setDate(jsonconversation.getLong("date"));
			// recipient_ids is optional and holds a JSON array encoded as a string, so it is read
			// as text and then parsed a second time.
			if(jsonconversation.has("recipient_ids")){
				ContactList lContacts = new ContactList();
				String jsonText = jsonconversation.getString("recipient_ids");
				JSONArray jsonArray = new JSONArray(jsonText);
				final int length = (jsonArray != null) ? jsonArray.length() : 0;
				Contact lContact = null;
				// A non-object element throws and ends the block before setRecipients runs, so the
				// conversation gets no recipients at all rather than a partial list.
				for (int i = 0; i < length; i++) {
					lContact = new Contact();
					lContact.toBean(jsonArray.getJSONObject(i));
					lContacts.add(lContact);
				}
				lConversationBean.setRecipients(lContacts);
			}
		} catch (JSONException e){
			e.printStackTrace();
		} // end try-catch
		return lConversationBean;
	}
	
	
	
}
