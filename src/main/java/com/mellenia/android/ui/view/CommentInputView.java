/*
 * Provides a comment input bar that inflates its layout into itself and turns typed text, or an
 * uploaded voice recording, into a UserCommentBean handed to a UserCommentListener. Each
 * constructor calls initView, which finds the child views by resource name and wires the send,
 * close and emoji handlers. initData must then set the detail id, the listeners and an
 * AudioRecorder before any sound upload. Text comments are built at once on Send, while voice
 * comments go through uploadCommentSoundFile, an HTTP upload and mHttpListener. Both paths fill
 * user fields from the cached user info, falling back to a guest name and id -1.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.common.MRes;
import com.android.common.Md5Util;
import com.android.module.bitmap.BitmapCacheMgr;
import com.mellenia.android.api.FileMgrAPI;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.bean.user.UserCommentBean;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.api.parse.FileMgrParseAPI;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.adapter.FaceAdapter;
import com.mellenia.android.ui.dialog.CustomToast;
import com.mellenia.android.ui.listener.DebouncedClickListener;
import com.mellenia.android.ui.listener.UserCommentListener;
import com.mellenia.android.ui.mgr.AudioRecorder;
import com.mellenia.android.ui.mgr.ImageSpanInserter;

import java.io.File;

public class CommentInputView extends BaseResLinearLayout implements MelleniaAPIUtils.Defs {
	
	private View          mView      	    = null;
	private GridView      mFaceGrid     	= null;
	private Button        mSendView  	    = null;
	private ImageView     mFaceView         = null;
	private ImageView	  mCloseView        = null;
	private EditText      mContent          = null;
	private RelativeLayout mRlContent       = null;
	private LinearLayout  mRlInput          = null;
	/**
	 * Id of the item being commented on; it stays -1 until initData sets it.
	 */
	private long		  mDetailId         = -1;

	/**
	 * Read in initView and refreshed on each Send; the upload callback uses whatever value was
	 * last stored here.
	 */
	private UserInfoBean  mUserBean         = null;
	/**
	 * Stays null until initData runs, so uploadCommentSoundFile and the upload callback need
	 * initData called first.
	 */
	private AudioRecorder mRecorder			= null;
	private FaceAdapter   mFaceAdapter      = null;
	
	// 评论监听器
	private UserCommentListener mCommentListener = null;
	private AudioRecorder.RecordingListener mRecordListener = null;	// 录音监听
	
	/**
	 * Passed to the HTTP handler as its tag so that onHttpSuccess can tell which request finished.
	 */
	private static final int API_UPLOAD_SOUND_FILE = 0x0101;

	private AssetManager mAssetMgr = null;

	public CommentInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The listener fields are declared below, but their initializers run right after super()
		// and before this call, so initView never attaches a null listener.
		this.initView();
	}

	public CommentInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView();
	}

	public CommentInputView(Context context) {
		super(context);
		this.initView();
	}
	
	public void setInputText(String content){
		// Null becomes an empty string, so the field is cleared rather than given null.
		content = content == null? "" : content;
		mContent.setText(content);
	}

	public void initData(long detailId, AudioRecorder.RecordingListener listener, UserCommentListener commentListener) {
		this.mDetailId = detailId;
		this.mRecordListener   = listener;
		this.mCommentListener = commentListener;
		// Makes a fresh recorder on every call, so calling initData again drops the previous
		// recorder and its file path.
		this.mRecorder         = new AudioRecorder(this.mRecordListener);
	}
	
	public void initView(){
		this.initView(this.getResLayout("view_input_comment"));
	}
	
	public void initView(int id) {
		this.mUserBean  = BaseApplication.getApplication().getUserInfo();
		// Inflated without a parent; the layout params are supplied by the addView call below.
		this.mView      = LayoutInflater.from(this.getContext()).inflate(id, null);
				
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addView(mView, params);

		this.mFaceGrid     = (GridView) mView.findViewById(this.getResId("gv_face"));
		this.mSendView     = (Button) mView.findViewById(this.getResId("btn_send"));
		this.mFaceView     = (ImageView) mView.findViewById(this.getResId("iv_face"));
		this.mCloseView    = (ImageView) mView.findViewById(this.getResId("iv_close"));
		this.mContent      = (EditText) mView.findViewById(this.getResId("et_content"));
		this.mRlContent    = (RelativeLayout) mView.findViewById(this.getResId("ll_comment_content"));
		this.mRlInput      = (LinearLayout) mView.findViewById(this.getResId("ll_comment_input"));
		
		mAssetMgr = this.getContext().getAssets();
		mFaceAdapter = new FaceAdapter(this.getContext());
		mFaceGrid.setAdapter(mFaceAdapter);
		// The emoji grid starts hidden and is toggled by mFaceListener.
		mFaceGrid.setVisibility(View.GONE);

		mSendView.setOnClickListener(mSendListener);
		mCloseView.setOnClickListener(mCloseListener);
		mFaceView.setOnClickListener(mFaceListener);
		mFaceGrid.setOnItemClickListener(mFaceItemClickListener);
	}
	
	public void setCloseVisible(int visibleType){
		if(mCloseView != null){
			// Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
			mCloseView.setVisibility(visibleType);
		}
	}

	// 传送声音文件
	public void uploadCommentSoundFile() {
		String fileName = mRecorder.getFilePath();
		// Returns without doing anything when nothing has been recorded.
		if (TextUtils.isEmpty(fileName)) {
			return;
		}
		// 录制的时间过短、返回
		if (mRecorder.getDuration() <= 0.5) {
			// Recordings with a duration of 0.5 or less are dropped and never uploaded.
			return;
		}

		// 上传音频文件
		CommonHttpHandler handler = new CommonHttpHandler(this.getContext(), API_UPLOAD_SOUND_FILE, fileName, mHttpListener);
		// The result arrives asynchronously in mHttpListener; this method builds no comment
		// itself.
		FileMgrAPI.uploadCommentFile(handler, fileName);
	}

	// 取消点击事件
	private DebouncedClickListener   mCloseListener = new DebouncedClickListener() {
		
		@Override
		public void onNoDoubleClick(View v) {
			// Hides this whole input view, not only the close icon.
			setVisibility(View.GONE);
		}
	};
	
	// 显示表情事件
	private DebouncedClickListener   mFaceListener = new DebouncedClickListener() {
		
		@Override
		public void onNoDoubleClick(View v) {
			// Opening the grid moves the title background from the input row to the content area
			// and hides the close icon; INVISIBLE keeps its layout space. The else branch reverses
			// all four changes.
			if(mFaceGrid.getVisibility() != View.VISIBLE){
				mRlContent.setBackgroundResource(getResDraw("ic_input_comment_title_bg"));
				mRlInput.setBackgroundDrawable(null);
				mFaceGrid.setVisibility(View.VISIBLE);
				mCloseView.setVisibility(View.INVISIBLE);
			} else {
				mRlInput.setBackgroundResource(getResDraw("ic_input_comment_title_bg"));
				mRlContent.setBackgroundDrawable(null);
				mFaceGrid.setVisibility(View.GONE);
				mCloseView.setVisibility(View.VISIBLE);
			}
		}
	};
	
	// 发送的事件处理
	private DebouncedClickListener   mSendListener = new DebouncedClickListener() {
		
		@Override
		public void onNoDoubleClick(View v) {
			// Reloads user info on each send, so a login that happened after construction is
			// picked up.
			mUserBean = BaseApplication.getApplication().getUserInfo();
			
			String content   = mContent.getText().toString();
			// Empty text sends nothing and only moves focus back into the field.
			if(TextUtils.isEmpty(content)){
				mContent.requestFocus();
			} else {
				if(content.length() >= 500){
					// 输入的内容超过500个字
					CustomToast.showToastRes(CommentInputView.this.getContext(), MRes.getId(CommentInputView.this.getContext(), "string", "input_content_is_length"), Toast.LENGTH_SHORT);
				}
				
				UserCommentBean commend = new UserCommentBean();
				commend.setDetailId(mDetailId);
				// The length passed is the character count of the raw text, for example 12 for a
				// twelve-character message.
				commend.addContent(0, content, content.length());
				commend.setDate(System.currentTimeMillis());
				if(mUserBean != null) {
					commend.setUserId(mUserBean.getUserId());
					commend.setUserName(mUserBean.getNickName());
					if(mUserBean.getAvatar() != null) {
						commend.setAvatar(mUserBean.getAvatar());
					}
				} else {
					// 默认头像和名称
					commend.setUserId(-1);
					commend.setUserName(getContext().getString(getResString("guest")));
					commend.setAvatar(null);
				}
				
				// The bean goes only to the listener; this view neither clears the field nor sends
				// anything over the network.
				if(mCommentListener != null) {
					mCommentListener.onComment(commend);
				}
			}
		}
	};
	
	// 表情选择的事件处理
	private AdapterView.OnItemClickListener mFaceItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String faceDir  = mFaceAdapter.getFaceDir();
			String faceName = mFaceAdapter.getFaceFileName(position);
			
			// Inserts the chosen face image into the EditText at the point handled by
			// ImageSpanInserter, then collapses the grid with the same background swap as the
			// close branch of mFaceListener.
			ImageSpanInserter.insertImage(CommentInputView.this.getContext() , mAssetMgr, mContent, faceDir, faceName);
			mRlInput.setBackgroundResource(CommentInputView.this.getResDraw("ic_input_comment_title_bg"));
			mRlContent.setBackgroundDrawable(null);
			mFaceGrid.setVisibility(View.GONE);
		}
		
	};

	private CommonHttpHandler.HttpResultListener mHttpListener = new CommonHttpHandler.HttpResultListener() {

		@Override
		public void onHttpSuccess(Object tag, Object userData, String statusMsg) {
			// The tag is the Integer given to CommonHttpHandler, so only API_UPLOAD_SOUND_FILE is
			// handled here.
			switch ((Integer) tag) {
			case API_UPLOAD_SOUND_FILE:
				String soundPath = FileMgrParseAPI.uploadCommentFile(statusMsg);
				// A null parse result means no usable server path, and then no comment is
				// produced.
				if(soundPath != null) {
					UserCommentBean commend = new UserCommentBean();
					commend.setDetailId(mDetailId);
					commend.setDate(System.currentTimeMillis());
					if(mUserBean != null) {
						// 评论的用户名称
						commend.setUserId(mUserBean.getUserId());
						commend.setUserName(mUserBean.getNickName());
						if(mUserBean.getAvatar() != null) {
							commend.setAvatar(mUserBean.getAvatar());
						}
					} else {
						// 默认头像和名称
						commend.setUserId(-1);
						commend.setUserName(getContext().getString(getResString("guest")));
						commend.setAvatar(null);
					}
					// 添加声音属性
					commend.addContent(2, soundPath, (int) mRecorder.getDuration());
					
					// Builds the cache file name as the HTTP cache directory, a separator, the MD5
					// of the server sound path and ".amr", so the local copy is named after the
					// uploaded path.
					StringBuffer strBuffer = new StringBuffer();
					String recordFilePath = mRecorder.getFilePath();
					strBuffer.append(BitmapCacheMgr.Instance().getHttpCachePath());
					strBuffer.append(File.separator);
					strBuffer.append(Md5Util.md5CodeCommon(soundPath));
					strBuffer.append(".amr");
					
					File amrRenameFile   = new File(strBuffer.toString());
					// Deletes any existing file at the target name before the recording is moved
					// there.
					if(amrRenameFile != null && amrRenameFile.isFile()) {
						amrRenameFile.delete();
					} // End if (amrRenameFile != null && amrRenameFile.isFile()) 
					File recordFile    = new File(recordFilePath);
					// Moves the local recording into the cache under that name, so its original
					// path no longer holds the file.
					recordFile.renameTo(amrRenameFile);
					
					if(mCommentListener != null) {
						mCommentListener.onComment(commend);
					} // End if(mCommentListener != null) 
					
				} // End if(soundPath != null) 
				break;
			} // End switch ((Integer) tag) 
		}

		@Override
		public void onHttpFailed(Object tag, Object userData, int code, String statusMsg) { }
		
	};
}
