/*
 * Shows a list of DictBean names passed in by the caller and returns the position of the tapped
 * row. onCreate reads the "title", "dialog" and "list" extras, picks a fallback title and, if
 * needed, the dialog theme; initViews then binds the ListView to DictListAdapter, which reads
 * dictList directly. A row click puts the position under "result" with RESULT_OK and finishes, so
 * the caller maps it back into the list it sent.
 */
package com.mellenia.android.user.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mellenia.android.api.bean.DictBean;
import com.mellenia.android.base.BaseMResActivity;
import com.mellenia.android.ui.view.HeadTitleView;

import java.util.ArrayList;

/**
 * 词典列表选择界面，返回选中项的位置
 */
public class UserDictListActivity extends BaseMResActivity {

    private HeadTitleView headTitleView = null;
    private ListView listView = null;

    /** 词典列表 */
    private ArrayList<DictBean> dictList = null;
    private DictListAdapter adapter = null;

    /** 是否当做对话框显示 */
    private boolean showAsDialog = false;

    /** 窗口标题 */
    private String title = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            showAsDialog = intent.getBooleanExtra("dialog", false);
            // The list must arrive as a Parcelable ArrayList under "list". If it is absent,
            // dictList stays null and the adapter reports zero rows.
            dictList = intent.getParcelableArrayListExtra("list");
        }

        // A null or empty title extra is replaced by the app name string.
        if (TextUtils.isEmpty(title)) {
            title = getString(getResString("app_name"));
        }

        // The theme is applied before setContentView because a theme only affects views inflated
        // after it is set.
        if (showAsDialog) {
            setTheme(getResStyle("dialog"));
        }

        setContentView(getResLayout("activity_user_dict_listview"));
        initViews();
    }

    private void initViews() {
        headTitleView = (HeadTitleView) findViewById(getResId("head_title_view"));
        listView = (ListView) findViewById(getResId("listview"));

        headTitleView.setTitle(title);
        headTitleView.setLeftImage(null, 0);
        headTitleView.showTitleStyle(1);
        headTitleView.setListener(mBackListener);

        // The top and bottom views are made visible only in dialog mode. Otherwise they keep the
        // visibility the layout gives them.
        if (showAsDialog) {
            findViewById(getResId("ll_top_view")).setVisibility(View.VISIBLE);
            findViewById(getResId("ll_bottom_view")).setVisibility(View.VISIBLE);
        }

        adapter = new DictListAdapter(this);
        listView.setAdapter(adapter);
        listView.setSelector(getResources().getDrawable(getResDraw("list_item_press")));
        listView.setDivider(getResources().getDrawable(getResDraw("ic_devider_level")));
        listView.setOnItemClickListener(itemClickListener);
    }

    /** 列表项点击事件，返回选中的位置 */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final Intent intent = new Intent();

            // The position is an index into dictList as it was sent, since the adapter shows every
            // entry in order with no filtering or sorting.
            intent.putExtra("result", position);
            setResult(RESULT_OK, intent);
            finish();
        }
    };
    
    /**
     * 词典列表内容
     */
    private class DictListAdapter extends BaseAdapter {
        private Context context = null;

        public DictListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list reads as empty, so the screen can open without a "list" extra.
            return dictList != null ? dictList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getDict(position);
        }

        public DictBean getDict(int position) {
            return dictList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the row positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row is inflated once and keeps its TextView in a ViewHolder stored as its tag.
            // Recycled rows reuse that holder, so findViewById runs only when a row is inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(getResLayout("list_item_single"), null);

                holder.titleView = (TextView)convertView.findViewById(getResId("tv_line1"));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            DictBean dictBean = dictList.get(position);

            holder.titleView.setText(dictBean.getName());
            
            return convertView;
        }

        private class ViewHolder {
            TextView titleView;
        }
    }
    
}
