/*
 * Shows a list of strings from a ContextMenuBean passed in the Intent and returns the chosen row
 * to the caller. The static start method launches it for result, and only when the menu has at
 * least one entry. onCreate reads the bean, hides the title when it is empty, and picks a style.
 * Style 1 draws each row as a button whose tag holds its position. Every other style uses ordinary
 * list rows with a press selector and an item click listener. Either path puts the position in the
 * "index" extra, sets RESULT_OK and finishes; a tap on the empty background finishes without
 * setting a result.
 */
package com.mellenia.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellenia.android.api.bean.ContextMenuBean;
import com.mellenia.android.base.BaseMResActivity;
import com.mellenia.android.ui.listener.DebouncedClickListener;

/**
 * Context Menu Activity
 */
public class ContextMenuActivity extends BaseMResActivity {
	/**
	 * Hidden with GONE when the bean has no title, so the list moves up into its space.
	 */
	private View titleLayout = null;	// Title Layout
	private TextView titleView = null;	// Title View
	private ListView listView = null;	// ListView
	private ContextMenuAdapter adapter = null;	// Adapter
	/**
	 * Read once from the "object" extra; the adapter reads list, style and index from it on every
	 * row bind.
	 */
	private ContextMenuBean menuBean = null;	// Menu Bean
	
	/** 单击菜单后调用的 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 返回处理结果
			Intent intent = new Intent();
			intent.putExtra("index", position);
			setResult(Activity.RESULT_OK, intent);
			ContextMenuActivity.this.finish();
		}
	};
	
	/** 单击菜单后调用的处理 */
	private DebouncedClickListener clickListener = new DebouncedClickListener() {
		@Override
		public void onNoDoubleClick(View view) {
			// The tag is set to the row position in getView, so this unboxes the same number the
			// list style would return.
			int position = (Integer)view.getTag();
			// 返回处理结果
			Intent intent = new Intent();
			intent.putExtra("index", position);
			setResult(Activity.RESULT_OK, intent);
			ContextMenuActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(getResLayout("activity_context_menu"));
		titleLayout = findViewById(getResId("ll_title"));
		titleView = (TextView)findViewById(getResId("tv_title"));
		listView = (ListView)findViewById(getResId("listview"));
		
		Intent intent = getIntent();
		// With no Intent, menuBean stays null and the null check below closes the screen at once.
		if (intent != null) {
			menuBean = (ContextMenuBean)intent.getSerializableExtra("object");
			// 如果指定了标题的话，设定标题
			if (menuBean != null && !TextUtils.isEmpty(menuBean.title)) {
				titleView.setText(menuBean.title);
			} else {
				titleLayout.setVisibility(View.GONE);
			}
		}
		// A missing or wrongly typed extra ends the activity here, before the adapter is created,
		// so the adapter never sees a null bean.
		if (menuBean == null) {
			finish();
		} else {
			adapter = new ContextMenuAdapter();
			listView.setAdapter(adapter);
			
			// Style
			switch (menuBean.style) {
				case 0:
					// ListView Style
					listView.setSelector(getRDraw("list_item_press"));
					listView.setDivider(getRDraw("ic_devider_level"));
					listView.setOnItemClickListener(itemClickListener);
					break;
				// Button style clears the selector and divider, so only each row's own button
				// shows pressed feedback.
				case 1:
					// Button Style
					listView.setSelector(getRDraw("transparent"));
					listView.setDivider(null);
					break;
				default:
					// ListView Style
					listView.setSelector(getRDraw("list_item_press"));
					listView.setDivider(getRDraw("ic_devider_level"));
					listView.setOnItemClickListener(itemClickListener);
					break;
			}
			// 空白处单击后关闭画面
			findViewById(getResId("ll_main")).setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					finish();
				}
			});
		}
	}

	/**
	 * Context Menu 启动
	 * @param context {@link Activity}
	 * @param requestCode Request Code
	 * @param menu Context Menu
	 */
	public static void start(Activity context, int requestCode, ContextMenuBean menu) {
		// Null context, a null menu, a null list and an empty list are all dropped silently, so
		// the caller gets no result callback in those cases.
		if (context != null && menu != null && menu.list != null && menu.list.size() > 0) {
			Intent intent = new Intent(context, ContextMenuActivity.class);
			intent.putExtra("object", menu);
			context.startActivityForResult(intent, requestCode);
		}
	}

	/** Context Menu Adapter */
	private class ContextMenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The list is checked for null here, but getItemText and getView read it without a
			// check.
			return menuBean.list != null ? menuBean.list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getItemText(position);
		}

		/** 取得指定位置的文本数据 */
		public String getItemText(int position) {
			return menuBean.list.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused through the holder kept in the view tag, so every field below is set
			// again on each bind, whether or not the view is new.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getRLayout("list_item_context_menu");
				
				holder.normalLayout = getRView(convertView, "ll_normal");
				holder.buttonLayout = getRView(convertView, "ll_button");
				holder.textView = (TextView) getRView(convertView, "tv_line1");
				holder.checkIcon = (ImageView) getRView(convertView, "iv_check");
				holder.button = (Button) getRView(convertView, "button");
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Mirrors the style switch in onCreate: style 1 shows the button layout and any other
			// value shows the normal layout.
			switch (menuBean.style) {
				case 0:
					holder.normalLayout.setVisibility(View.VISIBLE);
					holder.buttonLayout.setVisibility(View.GONE);
					break;
				case 1:
					holder.normalLayout.setVisibility(View.GONE);
					holder.buttonLayout.setVisibility(View.VISIBLE);
					break;
				default:
					holder.normalLayout.setVisibility(View.VISIBLE);
					holder.buttonLayout.setVisibility(View.GONE);
					break;
			}
			
			// 设置文本
			String text = menuBean.list.get(position);
			
			holder.textView.setText(text);
			holder.button.setText(text);
			// The position stored here is what clickListener reads back as the result index.
			holder.button.setTag(position);
			holder.button.setOnClickListener(clickListener);
			
			// 隐藏标识
			holder.checkIcon.setVisibility(View.INVISIBLE);
			
			// index为-1时表示未选中
			if (menuBean.index != -1 && menuBean.index == position) {
				// 选中
				int color = getResources().getColor(getResColor("app_font_color"));
				int defaultTextColor = Color.BLACK;
				holder.textView.setTextColor(defaultTextColor);
				holder.button.setTextColor(color);
				
				if (menuBean.style == 0) {
					holder.checkIcon.setVisibility(View.VISIBLE);
				}
			} else {
				// 取消选中
				holder.textView.setTextColor(Color.BLACK);
				holder.button.setTextColor(Color.BLACK);
			}
			
			return convertView;
		}
		
		/** view holder */
		private class ViewHolder {
			View normalLayout;
			View buttonLayout;
			TextView textView;
			ImageView checkIcon;
			Button button;
		}
	}
}
