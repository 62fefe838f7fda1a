/*
 * Adapter that feeds a list of user comments to a list view, one row per comment, showing the
 * name, relative date, content text, avatar and zhan count. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag. The avatar ImageView's tag holds the URL the row currently
 * wants, so the download callback only draws into views still showing that URL. Taps on the zhan
 * area report the row position to the CommentListener, and setZhanCount writes a new count back
 * and redraws the list.
 */
package com.mellenia.android.ui.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.MRes;
import com.android.common.TimestampUtils;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.bean.FileAvatarBean;
import com.mellenia.android.api.bean.user.UserCommentBean;
import com.mellenia.android.bitmap.BitmapCache;
import com.mellenia.android.httpfile.HttpFileCacheParam;
import com.mellenia.android.httpfile.HttpFileCacheWork;
import com.mellenia.android.httpfile.HttpFileDownProgress;
import com.mellenia.android.ui.listener.CommentListener;
import com.mellenia.android.ui.mgr.FaceUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter implements MelleniaAPIUtils.Defs
{
	private Context					mContext		= null;
	private AssetManager				mAssetMgr 	= null;
	private List<UserCommentBean> mDataList		= null;
	private CommentListener			mListener	= null;

	public CommentAdapter(Context context, CommentListener listener)
	{
		mContext = context;
		mAssetMgr= mContext.getAssets ();
		mListener= listener;
		
		mDataList= new ArrayList<UserCommentBean>();
	}

	@Override
	public int getCount()
	{
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public UserCommentBean getItem(int position)
	{
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent attaches nothing, and ListView adds the returned row
			// itself.
			convertView = inflater.inflate(MRes.getId(mContext, "layout", "list_item_comment"), null);

			holder.iv_icon = (ImageView) convertView.findViewById(MRes.getId(mContext, "id", "iv_icon"));
			holder.tv_user_name = (TextView) convertView.findViewById(MRes.getId(mContext, "id", "tv_user_name"));
			holder.tv_date = (TextView) convertView.findViewById(MRes.getId(mContext, "id", "tv_date"));
			holder.tv_content = (TextView) convertView.findViewById(MRes.getId(mContext, "id", "tv_content"));
			holder.ll_zhan = (LinearLayout) convertView.findViewById(MRes.getId(mContext, "id", "ll_zhan"));
			holder.tv_zhan_count = (TextView) convertView.findViewById(MRes.getId(mContext, "id", "tv_zhan_count"));

			// Keeping the holder in the tag lets recycled rows skip every findViewById lookup.
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// 根据position获取评论
		UserCommentBean item = mDataList.get(position);

		// A null or empty user name shows the "guest" string resource instead.
		if (!TextUtils.isEmpty(item.getUserName()))
			holder.tv_user_name.setText(item.getUserName());
		else
			holder.tv_user_name.setText(mContext.getString (MRes.getId(mContext, "string", "guest")));
		
		holder.tv_date.setText(TimestampUtils.getTimeState(mContext, item.getDate(), null));
		
		// 消息类型为0时显示带表情的评论内容
		if (item.getMsgType () == 0)
		{
			// A null result falls through to the plain comment text below, so the row still shows
			// something.
			SpannableString face = FaceUtils.getExpressionString (mContext, mAssetMgr, item.getComment());
			if (face != null)
			{
				holder.tv_content.setText(face);
			}
			else
			{
				holder.tv_content.setText(item.getComment ());
			}
		}
		else
		{
			// Any other message type clears the text, so a recycled row does not keep the previous
			// comment.
			holder.tv_content.setText("");
		}
		
		// The default image and a null tag are reset first because the row may be recycled. A
		// download still pending for the old URL then fails the tag check in onSuccess and does
		// not overwrite this row.
		holder.iv_icon.setTag(null);
		holder.iv_icon.setImageDrawable(MRes.getResDraw(mContext, "ic_user_man"));
		FileAvatarBean avatar = item.getAvatar ();
		if (avatar != null)
		{
			String szImageUrl = avatar.getFitUrl (mContext);
			if (!TextUtils.isEmpty (szImageUrl))
			{
				// The tag is set before the cache lookup so the download callback can compare
				// against it.
				holder.iv_icon.setTag(szImageUrl);
				Bitmap cache = BitmapCache.Instance().get(szImageUrl);
				// A recycled bitmap cannot be drawn, so it is handled the same way as a cache
				// miss.
				if (cache != null && !cache.isRecycled ())
					holder.iv_icon.setImageBitmap(cache);
				else
				{
					// The ImageView rides along as the second parameter and comes back as
					// getParam2 in onSuccess.
					HttpFileCacheParam ldap =  new HttpFileCacheParam (mImageCB, szImageUrl, szImageUrl, holder.iv_icon);
					// 下载头像
					HttpFileCacheWork.Instance().offer (ldap);
				}
			}
		}
		
		// A negative count leaves the text unchanged, so a recycled row keeps the count of its
		// previous item.
		if (item.getZhanCount () >= 0)
			holder.tv_zhan_count.setText(String.valueOf (item.getZhanCount ()));
		
		// The position tag is what mZhanClickListener reads back to find the clicked comment.
		holder.ll_zhan.setTag (position);
		holder.ll_zhan.setOnClickListener (mZhanClickListener);
		
		return convertView;
	}

	
	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh the list afterwards.
	 */
	public void addAll (List<UserCommentBean> list)
	{
		mDataList.addAll(list);
	}

	/**
	 * The index must be in 0..size. Like addAll, this leaves refreshing to the caller.
	 */
	public void add (int index, UserCommentBean item)
	{
		mDataList.add(index, item);
	}
	
	public boolean hasList ()
	{
		return mDataList != null && mDataList.size () > 0;
	}
	
	private View.OnClickListener mZhanClickListener = new View.OnClickListener()
	{
		@Override
	     public void onClick (View v)
	    {
			// The position is the one stored at the last bind of this row.
			int position = (Integer)v.getTag ();
			if (mListener != null)
			{
				mListener.onAddZhan(position, mDataList.get(position));
			}
		}
	};
	
	private HttpFileCacheWork.DownFileCallBack mImageCB = new HttpFileCacheWork.DownFileCallBack()
	{
		@Override
		public void onSuccess(HttpFileCacheParam param) 
		{
			ImageView view = (ImageView)param.getParam2();
			
			// 获取缓存图像
			Bitmap cache = BitmapCache.Instance().get (param.getUrl());
			// A bitmap is drawn only if the view's tag still equals the downloaded URL and the
			// cached bitmap is usable. If the row was rebound to another comment meanwhile, the
			// download is ignored.
			if (view != null && param.getUrl() != null && param.getUrl().equals(view.getTag())
					&& cache != null && !cache.isRecycled ())
				view.setImageBitmap(cache);
		}
		@Override
		public void onFailed(HttpFileCacheParam param) 
		{
		}
		@Override
		public void onDownload(HttpFileDownProgress status)
		{
		}
	};

	/**
	 * 设置点赞数
	 * 
	 * @param position
	 * @param count
	 */
	public void setZhanCount (int position, int count)
	{
		// Positions outside the list are silently ignored. A valid position mutates the bean and
		// triggers a full redraw.
		if (position >= 0 && position < mDataList.size ())
		{
			mDataList.get(position).setZhanCount (count);
			notifyDataSetChanged();
		}
	}
	
	private class ViewHolder
	{
		ImageView	iv_icon;
		TextView		tv_user_name;
		TextView		tv_date;
		TextView		tv_content;
		
		LinearLayout ll_zhan;
		TextView		tv_zhan_count;
	}
}
