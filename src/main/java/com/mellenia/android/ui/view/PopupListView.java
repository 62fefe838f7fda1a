/*
 * Shows a list of DictBean entries, one name per row in a chosen text color, and hands the tapped
 * entry to a listener. initView builds the ListView and attaches the adapter and click handler
 * once. onCreate then supplies the listener, the list and the color. The adapter and the click
 * handler both read the same mDataList and mFontColor fields, so the rows show whatever those
 * fields hold when the list is next laid out.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mellenia.android.api.bean.DictBean;

import java.util.ArrayList;

public class PopupListView extends BaseResLinearLayout {

	public interface IPopupListener {
		public void onItemClick(DictBean item);
	}
	
	private View mView			= null;
	private ListView mListView	= null;
	
	/**
	 * Null until onCreate runs; getCount reports zero rows for null, so the view can be shown
	 * before then with no rows.
	 */
	private ArrayList<DictBean> mDataList	= null;
	
	private MyAdapter mAdapter	= null;
	
	private IPopupListener mListener	= null;
	
	private int mFontColor	= Color.WHITE;
	
	private AdapterView.OnItemClickListener mItemClickListener	= new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			if(mListener != null) {
				// The click position indexes mDataList directly, which matches the adapter because
				// getItemId returns the position and no header rows are added.
				mListener.onItemClick(mDataList.get(position));
			}
			
		}
		
	};
	
	public PopupListView(Context context) {
		super(context);
		initView();
	}

	public PopupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PopupListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated with no parent, so the XML root's layout params are not used; the wrap-content
		// params below size it instead.
		mView = inflater.inflate(getResLayout("view_popup_listview"), null);
		LinearLayout.LayoutParams lp	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(mView, lp);
		mListView = (ListView) mView.findViewById(getResId("listview"));
		mAdapter	= new MyAdapter(getContext());
		mListView.setAdapter(mAdapter);
		mListView.setSelector(getResources().getDrawable(getResDraw("list_item_press")));
		mListView.setDivider(getResources().getDrawable(getResDraw("ic_devider_level")));
		mListView.setOnItemClickListener(mItemClickListener);		
	}
	
	/**
	 * The list is stored as given, not copied, so later changes to it show up in the rows and in
	 * clicks.
	 */
	public void onCreate(IPopupListener lsn, ArrayList<DictBean> list, int fontColor) {
		mListener	= lsn;
		mDataList	= list;
		mFontColor	= fontColor;
	}
	
	private class MyAdapter extends BaseAdapter {
		private Context mContext	= null;
		public MyAdapter(Context ctx) {
			mContext	= ctx;
		}
		
		@Override
		public int getCount() {
			return mDataList != null ? mDataList.size() : 0;
		}

		@Override
		public DictBean getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
	        // Holder reuse: a new row is inflated and its TextView is cached in the tag, and
	        // recycled rows skip the lookup.
	        if (convertView == null) {
	            holder = new ViewHolder();
	            
	            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = inflater.inflate(getResLayout("list_item_popup"), null);
	            holder.tv_line1 = (TextView)convertView.findViewById(getResId("tv_line1"));
                convertView.setTag(holder);
	
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        
	        DictBean item = mDataList.get(position);
	        holder.tv_line1.setText(item.getName());
	        // Set on every bind, since a recycled row keeps whatever color it had before; the
	        // color is white until onCreate passes another value.
	        holder.tv_line1.setTextColor(mFontColor);
	        
			return convertView;
		}
		
		private class ViewHolder {
            TextView tv_line1;
        }
		
	}
	
}
