/*
 * Detail header built on the base contact view. It holds a list of contacts and the index of the
 * one shown, plus add and edit modes. It also holds an optional new photo, given as bytes or as a
 * file path, that takes priority over the contact's own photo. When a merge passes several
 * contacts, one radio button per contact picks which one is kept. The buttons can only be switched
 * in edit mode. Changing the choice drops any new photo and calls PositionListener. Callers read
 * the result through getPosition, getInputName and the photo getters.
 */
package com.mellenia.android.backup.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mellenia.android.api.bean.crank.CrankCallsBean;
import com.mellenia.android.api.bean.crank.CrankCallsTypeBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.db.CrankCallsDao;
import com.mellenia.android.db.CrankCallsTypeDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人详情头部: 头像(编辑时点击更换), 名字(新增时输入), 号码及骚扰类型;
 * 合并多个联系人时选择保留哪个联系人(PositionListener).
 */
public class ContactHeaderInfoView extends BaseContactInfoView {

	/**
	 * Passed as both width and height to onCreateView, which asks for a 144×144 photo.
	 */
	private static final int PHOTO_SIZE = 144;

	private EditText nameInput;
	private TextView crankView;
	private RadioGroup positionGroup;

	/**
	 * A private copy. position indexes into it.
	 */
	private List<IBackupBean> beans = new ArrayList<IBackupBean>();
	private int position = 0;
	private PositionListener listener = null;

	private boolean addMode = false;
	private boolean editMode = false;
	private String displayName = null;

	/** 新头像(本地联系人) */
	private byte[] newBytes = null;
	/** 新头像文件(云端联系人, 保存时上传) */
	private String newPath = null;

	public ContactHeaderInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// initHeaderView runs after the base constructor and this class's field initializers, so
		// the listener fields it attaches already exist.
		initHeaderView();
	}

	public ContactHeaderInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderView();
	}

	public ContactHeaderInfoView(Context context) {
		super(context);
		initHeaderView();
	}

	private void initHeaderView() {
		nameInput = (EditText) getRView("et_name");
		crankView = (TextView) getRView("tv_crank");
		positionGroup = (RadioGroup) getRView("rg_position");

		photoView.setOnClickListener(photoClickListener);
		positionGroup.setOnCheckedChangeListener(positionChangeListener);
	}

	/**
	 * 选择保留联系人的监听
	 */
	public interface PositionListener {
		void onPositionChanged(int position);
	}

	public void setListener(PositionListener listener) {
		this.listener = listener;
	}

	/**
	 * 新增模式: 输入名字, 没有联系人数据
	 */
	public void setAddMode(boolean addMode) {
		this.addMode = addMode;
		updateView();
	}

	/**
	 * 绑定一个联系人
	 * @param activity 页面(更换头像用, 可为null)
	 * @param type 头像类型(UpdateImageLayout.IType)
	 * @param listener 头像选定后的回调
	 * @param contact 联系人, 新增时为null
	 */
	public void init(Activity activity, int type, IResultListener listener, ContactBean contact) {
		List<IBackupBean> list = new ArrayList<IBackupBean>();
		if (contact != null) {
			list.add(contact);
		}
		bindList(activity, type, listener, list);
	}

	/**
	 * 同init
	 */
	public void bindContact(Activity activity, int type, IResultListener listener, ContactBean contact) {
		init(activity, type, listener, contact);
	}

	/**
	 * 绑定多个联系人(合并), 默认保留第一个
	 */
	public void bindList(Activity activity, int type, IResultListener listener, List<IBackupBean> list) {
		if (activity != null) {
			// Photo picking is set up only when there is an activity. photoClickListener checks
			// for an activity too.
			onCreateView(activity, type, listener, PHOTO_SIZE, PHOTO_SIZE);
		}
		this.activity = activity;
		setDataList(list);
	}

	/**
	 * 更新联系人数据
	 */
	public void setDataList(ContactBean contact) {
		List<IBackupBean> list = new ArrayList<IBackupBean>();
		if (contact != null) {
			list.add(contact);
		}
		setDataList(list);
	}

	/**
	 * 更新联系人列表数据, 回到第一个
	 */
	public void setDataList(List<IBackupBean> list) {
		// Copies the list so later changes to the caller's list have no effect. A null list
		// becomes an empty one.
		beans = list != null ? new ArrayList<IBackupBean>(list) : new ArrayList<IBackupBean>();
		position = 0;

		// The listener is detached so that rebuilding the buttons and pre-checking the first one
		// do not report a change.
		positionGroup.setOnCheckedChangeListener(null);
		positionGroup.removeAllViews();
		// A single contact, or none, gets no buttons.
		if (beans.size() > 1) {
			for (int i = 0; i < beans.size(); i++) {
				RadioButton button = new RadioButton(getContext());
				// A button's id is its index plus one, and the listener subtracts one. For
				// example, the third contact has id 3 and maps back to position 2.
				button.setId(i + 1);
				button.setText(beans.get(i).getBTitle());
				positionGroup.addView(button);
			}
			// Checks the first button, which matches position 0.
			positionGroup.check(1);
		}
		positionGroup.setOnCheckedChangeListener(positionChangeListener);
		updateView();
	}

	/**
	 * 编辑模式: 点击头像可更换
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		updateView();
	}

	/**
	 * 保留的联系人位置
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * 输入的名字(新增时), 否则为显示的名字
	 */
	public String getInputName() {
		if (addMode) {
			// In add mode, returns the trimmed typed text. Otherwise it returns the current
			// contact's name, or null when there is no contact.
			return nameInput.getText().toString().trim();
		}
		ContactBean current = getCurrent();
		return current != null ? current.getDisplayName() : null;
	}

	/**
	 * 新头像数据, 没有更换时为null
	 */
	public byte[] getNewByte() {
		return newBytes;
	}

	/**
	 * 保留联系人原来的头像数据
	 */
	public byte[] getOldByte() {
		ContactBean current = getCurrent();
		// This is the kept contact's stored photo, whether or not a new one was chosen.
		return current != null ? current.getPhoto() : null;
	}

	/**
	 * 新头像文件, 没有更换时为null
	 */
	public String getNewPath() {
		return newPath;
	}

	/**
	 * 设置新头像数据
	 */
	public void setPhoto(byte[] photo) {
		newBytes = photo;
		updateView();
	}

	/**
	 * 同setPhoto
	 */
	public void setPhotoBytes(byte[] photo) {
		setPhoto(photo);
	}

	/**
	 * 设置新头像文件
	 */
	public void setPhotoPath(String path) {
		newPath = path;
		updateView();
	}

	/**
	 * 放弃更换的头像和输入的名字
	 */
	public void resetState() {
		newBytes = null;
		newPath = null;
		nameInput.setText("");
	}

	/**
	 * 释放头像图片
	 */
	public void recycleBitmap() {
		// The drawable is cleared before the bitmap is recycled, so the view holds no recycled
		// bitmap.
		photoView.setImageDrawable(null);
		releasePhoto();
	}

	/**
	 * 显示的名字(如通话记录里缓存的名字), 没有联系人时使用
	 */
	public void setDisplayName(String name) {
		this.displayName = name;
		updateView();
	}

	/**
	 * 显示号码及其骚扰电话类型(用户自己标记过时显示本地的标记)
	 * @param number 号码
	 * @param crankCalls 被标记最多的类型, 没有时为null
	 * @param label 号码中要高亮的搜索词
	 */
	public void showCrankCalls(String number, CrankCallsBean crankCalls, String label) {
		this.number = number;
		CharSequence text = BaseBackupItemView.highlight(number, label);
		// Falls back to the plain number when highlight gives null, and to an empty string when
		// the number is null.
		numberView.setText(text != null ? text : (number != null ? number : ""));

		CrankCallsBean own = CrankCallsDao.findByNumber(number);
		// The user's own mark wins over the crowd-sourced type. An own mark shows only the type
		// name. Otherwise the format is filled with the type name and crankCalls.count.
		CrankCallsBean shown = own != null ? own : crankCalls;
		CrankCallsTypeBean type = shown != null ? CrankCallsTypeDao.findById(shown.typeId) : null;
		if (type != null && !TextUtils.isEmpty(type.name)) {
			crankView.setText(own != null ? type.name : String.format(getRString("backup_calllog_crank_format"), type.name, crankCalls.count));
			crankView.setVisibility(View.VISIBLE);
		} else {
			crankView.setVisibility(View.GONE);
		}
	}

	@Override
	public void updateView() {
		ContactBean current = getCurrent();
		// The priority is new bytes, then the new file, then the current contact's photo or URL.
		showPhoto(current, newBytes, newPath);

		String name = current != null ? current.getDisplayName() : null;
		if (TextUtils.isEmpty(name)) {
			// Here the fallback is displayName, not the base class's unknownName.
			name = !TextUtils.isEmpty(displayName) ? displayName : getRString("backup_contact_unknown");
		}
		nameView.setText(name);
		nameView.setVisibility(addMode ? View.GONE : View.VISIBLE);
		nameInput.setVisibility(addMode ? View.VISIBLE : View.GONE);

		positionGroup.setVisibility(beans.size() > 1 ? View.VISIBLE : View.GONE);
		for (int i = 0; i < positionGroup.getChildCount(); i++) {
			// The radio buttons can only be clicked in edit mode.
			positionGroup.getChildAt(i).setEnabled(editMode);
		}
	}

	private ContactBean getCurrent() {
		// Gives null for an empty list, for example in add mode.
		if (position >= 0 && position < beans.size()) {
			return (ContactBean) beans.get(position);
		}
		return null;
	}

	private View.OnClickListener photoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Changing the photo needs edit mode and an activity to start the picker from.
			if (editMode && activity != null) {
				onStartMenuActivity();
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener positionChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Ignores a cleared selection (ids ≤ 0) and re-checks of the current position. A real
			// switch drops the new photo so it is not applied to a different contact.
			if (checkedId > 0 && checkedId - 1 != position) {
				position = checkedId - 1;
				newBytes = null;
				newPath = null;
				updateView();
				if (listener != null) {
					listener.onPositionChanged(position);
				}
			}
		}
	};
}
