/*
 * Exports contacts as vCard text into one UTF-8 file at a given path, either every contact or a
 * single given one. start must be called first to set the listener, path and optional contact. run
 * then builds a ContactStruct for each contact in writeContact and appends the VCardComposer
 * output plus a newline. If the run is stopped (state 0) or an IOException escapes, the partial
 * file is deleted. After a full run, the reporter is notified and a handler message makes
 * Callback.onComplete run on the thread that built this object.
 */
package com.mellenia.android.backup.ui.task;

import talrerio.android.syncml.pim.vcard.ContactStruct;
import talrerio.android.syncml.pim.vcard.VCardComposer;
import talrerio.android.syncml.pim.vcard.VCardException;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.common.MRes;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.contact.ContactEmailBean;
import com.mellenia.android.backup.bean.contact.ContactImBean;
import com.mellenia.android.backup.bean.contact.ContactNoteBean;
import com.mellenia.android.backup.bean.contact.ContactOrganizationBean;
import com.mellenia.android.backup.bean.contact.ContactPhoneBean;
import com.mellenia.android.backup.bean.contact.ContactStructuredNameBean;
import com.mellenia.android.backup.bean.contact.ContactStructuredPostalBean;
import com.mellenia.android.backup.bean.contact.ContactWebsiteBean;
import com.mellenia.android.backup.contact.ContactBackupProvider;
import com.mellenia.android.base.BaseCursorRunnable;
import com.mellenia.android.backup.sync.ProgressReporter;
import com.mellenia.android.backup.sync.ProgressReporter.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

public class ContactVcardExportRunnable extends BaseCursorRunnable implements Runnable {

	private String filePath = null;
	
	private ProgressReporter progressReporter = null;
	
	/** 联系人的数据操作接口 */
	private ContactBackupProvider contactDao = null;
	/** vcard格式编码接口 */
	private VCardComposer composer = null;
	
	/** 回调接口 */
	private Callback callback = null;
	
	/**
	 * Created in the field initializer, so it binds to the looper of the thread that constructs
	 * the runnable. Only message 0 triggers the callback. The early returns in run send nothing,
	 * so onComplete is not called then.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 0:
				if (callback != null) {
					callback.onComplete();
				}
				break;
				
			default:
				break;
			}
		}
	};
	
	/** 要导出的单个联系人信息 */
	private ContactBean singleContact = null;
	
	/** 构造方法 */
	public ContactVcardExportRunnable(Context context) {
		super(context);
		
		progressReporter = new ProgressReporter();
		contactDao = new ContactBackupProvider();
	}
	
	/** 设置回调接口 */
	public void setCallback(Callback callback) {
		this.callback = callback;
	}
	
	/** 设置导出任务 */
	public void start(ProgressListener listener, String filePath, ContactBean contact) {
		state = 1;
		progressReporter.setListener(listener);
		
		this.filePath = filePath;
		
		// A null contact makes run export every contact from the provider.
		singleContact = contact;
	}
	
	/** 执行导出 */
	@Override
	public void run() {
		if (context == null) {
			progressReporter.notifyFinished();
			return;
		}
		
		if (TextUtils.isEmpty(filePath)) {
			progressReporter.notifyFinished();
			return;
		}
		
		state = 2;
		
		// Created fresh for each run. writeContact returns without writing while this is null, so
		// it only produces output from inside run.
		composer = new VCardComposer();
		
		String name = MRes.getRString(context, "backup_contact");
		
		// Zero page counts are posted before the contact count is known.
		progressReporter.setPageAndFrameRate(0L, 0L);
		progressReporter.postProgress(name, name, 0);
		
		FileOutputStream output = null;
		OutputStreamWriter writer = null;
		boolean failed = false;
		
		try {
			// Opening the stream truncates any existing file at the path.
			output = new FileOutputStream(filePath);
			writer = new OutputStreamWriter(output, "UTF-8");
			
			if (singleContact == null) {
				cursor = contactDao.queryAll(context);
				
				if (cursor != null && cursor.moveToFirst()) {
					int count = cursor.getCount();
					do {
						int position = cursor.getPosition();
						ContactBean bean = (ContactBean)contactDao.createBean(context, cursor);
						
						progressReporter.setPageAndFrameRate(position+1, count);
						// Progress is in thousandths of the cursor: position 2 of 8 posts 250.
						progressReporter.postProgress(name, bean.getBTitle(), 
								(int)(((float)position) / ((float)count) * 1000f));
						
						writeContact(writer, bean);
					} while(state != 0 && cursor.moveToNext());
				}
			} else {
				writeContact(writer, singleContact);
			}
			
			writer.flush();
		} catch (IOException ex) {
			ex.printStackTrace();
			// Only IOExceptions from opening, flushing or the encoding setup land here. Write
			// errors inside writeContact are caught there, so they leave failed false and the
			// export goes on.
			failed = true;
		} finally {
			// Each close is attempted separately. Its exception is printed and ignored so that the
			// other close still runs.
			if (output != null) {
				try {
					output.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		
		// A cancelled or failed run leaves no partial file behind.
		if (state == 0 || failed) {
			File file = new File(filePath);
			if (file.isFile()) {
				file.delete();
			}
		}
		
		state = 3;
		
		closeCursor();
		progressReporter.notifyFinished();
		// Posts to the handler so the callback runs off this worker thread.
		handler.sendEmptyMessage(0);
	}
	
	private void writeContact(OutputStreamWriter writer, ContactBean bean) {
		if (composer==null||writer==null||bean==null) {
			return;
		}
		
		// Copies each list on the bean into one ContactStruct. A null or empty list adds nothing.
		ContactStruct person = new ContactStruct();
		person.name = bean.getDisplayName();
		
		if (bean.getPhoto() != null) {
			// Photo bytes are tagged as JPEG whatever format they hold.
			person.photoType = "JPEG";
			person.photoBytes = bean.getPhoto();
		}
		
		// 创建人员名称的读音
		List<IBackupBean> strus = bean.getStruNameList();
		// Only the first structured-name entry is read. Its phonetic family, middle and given
		// parts are joined with no separator, so "Wang", "" and "Wei" give "WangWei".
		if (strus!=null && strus.size()>0) {
			ContactStructuredNameBean strubean = (ContactStructuredNameBean)strus.get(0);
			StringBuffer nsb = new StringBuffer();
			
			if (!TextUtils.isEmpty(strubean.getPhoneticFamilyName())) {
				nsb.append(strubean.getPhoneticFamilyName());
			}
			if (!TextUtils.isEmpty(strubean.getPhoneticMiddleName())) {
				nsb.append(strubean.getPhoneticMiddleName());
			}
			if (!TextUtils.isEmpty(strubean.getPhoneticGivenName())) {
				nsb.append(strubean.getPhoneticGivenName());
			}
			
			person.phoneticName = nsb.toString();
		}
		
		// 创建电话列表
		List<IBackupBean> phones = bean.getPhoneList();
		if (phones!=null && phones.size()>0) {
			int count = phones.size();
			for (int index=0; index < count; index++) {
				ContactPhoneBean ivalue = (ContactPhoneBean)phones.get(index);
				person.addPhone(ivalue.getType(), ivalue.getNumber(), ivalue.getLabel(), true);
			}
		}
		
		// 创建邮箱列表
		List<IBackupBean> emails = bean.getMailList();
		if (emails!=null && emails.size()>0) {
			int count = emails.size();
			for (int index=0; index < count; index++) {
				ContactEmailBean ivalue = (ContactEmailBean)emails.get(index);
				person.addContactmethod(1, ivalue.getType(), ivalue.getData(), ivalue.getLabel(), true);
			}
		}
		
		// 创建即时通讯列表
		List<IBackupBean> ims = bean.getImList();
		if (ims!=null && ims.size()>0) {
			int count = ims.size();
			for (int index=0; index < count; index++) {
				ContactImBean ivalue = (ContactImBean)ims.get(index);
				// For IM entries the protocol fills the type slot and the custom protocol fills
				// the label slot.
				person.addContactmethod(3, ivalue.getProtocol(), ivalue.getData(), ivalue.getCprotocol(), true);
			}
		}
		
		// 创建地址列表
		List<IBackupBean> adds = bean.getPostalList();
		if (adds!=null && adds.size()>0) {
			int count = adds.size();
			for (int index=0; index < count; index++) {
				ContactStructuredPostalBean ivalue = (ContactStructuredPostalBean)adds.get(index);
				person.addContactmethod(2, ivalue.getType(), ivalue.getAddress(), 
						ivalue.getLabel(), true);
			}
		}
		
		// 复制单位信息
		List<IBackupBean> orgs = bean.getOrgList();
		if (orgs!=null && orgs.size()>0) {
			int count = orgs.size();
			for (int index=0; index < count; index++) {
				ContactOrganizationBean ivalue = (ContactOrganizationBean)orgs.get(index);
				person.addOrganization(ivalue.getType(), ivalue.getCompany(), 
						ivalue.getLabel(), true);
			}
		}
		
		// 复制网址
		List<IBackupBean> webs = bean.getWebList();
		if (webs!=null && webs.size()>0) {
			int count = webs.size();
			for (int index=0; index < count; index++) {
				ContactWebsiteBean ivalue = (ContactWebsiteBean)webs.get(index);
				// URLs, and the notes below, are added as raw extension properties named URL and
				// NOTE, one property per entry.
				person.addExtension(new talrerio.android.syncml.pim.PropertyNode(
						"URL", ivalue.getUrl(), null, null, null, null, null));
			}
		}
		
		// 复制备注
		List<IBackupBean> notes = bean.getNoteList();
		if (notes!=null && notes.size()>0) {
			int count = notes.size();
			for (int index=0; index <count; index++) {
				ContactNoteBean ivalue = (ContactNoteBean)notes.get(index);
				person.addExtension(new talrerio.android.syncml.pim.PropertyNode(
						"NOTE", ivalue.getNote(), null, null, null, null, null));
			}
		}
		
		try {
			// VCard and write errors are printed and swallowed, so one bad contact is skipped
			// without stopping the export or marking it failed.
			writer.write(composer.createVCard(person, 1));
			writer.write("\n");
		} catch (VCardException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Notified on the handler's thread after a run that got past its early checks.
	 */
	public static interface Callback {
		
		public void onComplete();
		
	}
	
}
