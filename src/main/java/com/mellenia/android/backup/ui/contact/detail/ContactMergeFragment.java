/*
 * Finds groups of duplicate contacts in the background and lets the user merge them, either every
 * checked group at once or one group through a detail screen. LoadTask reads every contact sorted
 * by display name and pairs each one with each earlier contact it matches. findRepeats then joins
 * pairs that share a contact into groups and hands each group to the UI thread through handler.
 * Four parallel lists, indexed by group, hold the contacts, a per-contact check flag, a group flag
 * and the index of the contact kept as merge target; the adapter draws from them and the listeners
 * edit them. MergeTask walks the checked groups, folds the other checked contacts into a copy of
 * the target, deletes them, saves the result and then removes the merged groups on the UI thread.
 */
package com.mellenia.android.backup.ui.contact.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.DisplayUtil;
import com.android.common.MRes;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.provider.BaseProvider;
import com.mellenia.android.backup.contact.ContactBackupProvider;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.dialog.BackupProgressDialogController;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.backup.ui.view.BaseBackupItemView.ViewHolder;
import com.mellenia.android.base.BaseRunnable;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.backup.sync.ProgressReporter;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.EventCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactMergeFragment extends BaseV4Fragment {
	
	private ExpandableListView listView = null;
	
	private MergeAdapter adapter = null;
	
	private LinearLayout headerLayout = null;
	
	private LinearLayout bottomLayout = null;
	
	private Button mergeButton = null;
	
	/**
	 * One list per duplicate group. Index g here matches index g in groupChecked, groupSelected
	 * and childChecked, so groups must be added and removed in all four lists together.
	 */
	private List<List<ContactBean>> contactGroups = null;
	
	/**
	 * True when the group is marked for batch merge; setChildChecked sets it only when at least
	 * two of its contacts are checked.
	 */
	private List<Boolean> groupChecked = null;
	
	/**
	 * Index within the group of the contact kept as merge target; every new group starts at 0.
	 */
	private List<Integer> groupSelected = null;
	
	/**
	 * One flag per contact of the group, in the same order as contactGroups; every contact starts
	 * checked.
	 */
	private List<List<Boolean>> childChecked = null;
	
	private LoadTask loadTask = null;
	
	private MergeTask mergeTask = null;
	
	private BackupProgressDialogController mergeProgressDialog = null;
	
	private MessageDialog confirmDialog = null;
	
	/**
	 * Read from the show_title argument; when true, setupView adds a title bar.
	 */
	private boolean showTitle = false;
	
	/**
	 * Group index handed to the detail screen for manual merge; onActivityResult drops that index
	 * when the screen returns RESULT_OK.
	 */
	private int pendingGroup = -1;
	
	private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
		
		@Override
		public boolean onGroupClick(ExpandableListView parent,
				View v, int groupPosition, long id) {
			// Returning false leaves expanding and collapsing to the list's default handling.
			return false;
		}
	};
	
	private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			
			// A row click toggles the same flag as the row's checkbox. The extra manual-merge row
			// has childPosition equal to the contact count, so the size check skips it.
			List<Boolean> children = childChecked.get(groupPosition);
			if(childPosition < children.size()) {
				
				Boolean isSelected = children.get(childPosition);
				setChildChecked(groupPosition, childPosition, !isSelected);
				
				updateMergeButton();
			}
			
			return false;
		}
	};
	
	private View.OnClickListener manualMergeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// The tag is the group index set on the manual-merge row in getChildView. Only checked
			// contacts are sent, and only when at least two are checked, since a single contact
			// has nothing to merge with.
			int position = (Integer)v.getTag();
			int selectPosition = groupSelected.get(position).intValue();
			List<Boolean> booleans = childChecked.get(position);
			List<ContactBean> beans = contactGroups.get(position);
			
			List<IBackupBean> mergeBeans = new ArrayList<IBackupBean>();
			
			int i = 0;
			int size = beans.size();
			for(i=0; i<size; i++) {
				if(booleans.get(i).booleanValue()) {
					// The selected contact goes first as the merge target
					if(selectPosition == i)
						mergeBeans.add(0, beans.get(i));
					else
						mergeBeans.add(beans.get(i));
				}
			}
			
			if(mergeBeans.size() > 1) {
				// Remembered so the result can drop this group; 65281 is the request code that
				// onActivityResult matches.
				pendingGroup = position;

				BackupDetailFragActivity.startWithSearch(getActivity(), 
						0, 
						104, 
						(Serializable)mergeBeans, 
						null, 
						65281);
		    }
		}
	};
	
	private View.OnClickListener batchMergeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Counts groups marked for merge; with none checked, the click does nothing.
			int count = 0;
			for(Boolean isChanged : groupChecked) {
				if(isChanged)
					count++;
			}
			
			if(count > 0) {
				StringBuffer msg = new StringBuffer();
				// With more than one group, the count goes through the format string and is
				// highlighted further down; setMessage is only called after show.
				if(count > 1)
					msg.append(String.format(getRString("confirm_merge_data_format"), count));
				else
					msg.append(getRString("confirm_merge_data"));
				msg.append(getRString("data_operate_effect_message"));
				confirmDialog = new MessageDialog(mContext,
						new EventCallback() {
					
					@Override
					public void onEvent() {
						// mergeProgressDialog is also the listener MergeTask reports to, so it is
						// started before the task is handed to MelleniaAPI.runTask.
						mergeProgressDialog.start(null, mergeTask);
						MelleniaAPI.runTask(mergeTask);
					}
				});
				
				confirmDialog.show();
				
				if(count > 1) {
					confirmDialog.setMessage(BackupFormat.highlightNumber(mContext, 
		    				msg.toString(),
		    				count));
				} else
					confirmDialog.setMessageText(msg.toString());
			}
		}
	};
	
	private View.OnClickListener groupCheckListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v instanceof CheckBox) {
				
				// The tag is the group index. Checking a group header checks or unchecks every
				// contact in it, so the group flag and the child flags agree without going through
				// setChildChecked.
				int position = (Integer)v.getTag();
				boolean selected = ((CheckBox)v).isChecked();
				
				groupChecked.set(position, selected);
				List<Boolean> children = childChecked.get(position);
				int i = 0;
				int size = children.size();
				for(i=0; i<size; i++)
					children.set(i, selected);
				
				adapter.notifyDataSetChanged();
				
				updateMergeButton();
			}
		}
	};
	
	private View.OnClickListener childCheckListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v instanceof CheckBox) {
				
				boolean selected = ((CheckBox)v).isChecked();
				
				// The tag is "group;child" as set in getChildView; for example, "2;1" is the
				// second contact of the third group.
				String[] poss = ((String)v.getTag()).split(";");
				int parentPosition = Integer.valueOf(poss[0]);
				int childPosition = Integer.valueOf(poss[1]);
				
				setChildChecked(parentPosition, childPosition, selected);
				updateMergeButton();
			}
		}
	};
	
	private View.OnClickListener selectItemListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			String[] poss = ((String)v.getTag()).split(";");
			int parentPosition = Integer.valueOf(poss[0]);
			int childPosition = Integer.valueOf(poss[1]);
			
			// Tapping a contact's icon makes it the group's merge target without changing any
			// check flag.
			groupSelected.set(parentPosition, childPosition);
			
			adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Runs on the looper of the thread that creates the fragment. Every message expands all groups
	 * and refreshes the list and the button. Message 0 follows each group posted by findRepeats,
	 * and message 1 marks the end of loading or merging.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int count = contactGroups.size();
			if(count > 0) {
				int i = 0;
				for(i=0; i<count; i++)
					listView.expandGroup(i);
			}
			adapter.notifyDataSetChanged();
			
			updateMergeButton();
			
			switch(msg.what) {
				case 1:
					// If groups were found, the list and button become usable; if none were, the
					// no-data view replaces the loading view.
					if(count > 0) {
						listView.setEnabled(true);
						mLoadView.onHideView();
						mergeButton.setEnabled(true);
					} else {
						mLoadView.onShowNotDataMsgView();
					}
					break;
			}
		}
	};

	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(getResLayout("activity_listview_exp"), container, false);
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
		groupChecked = new ArrayList<Boolean>();
		groupSelected = new ArrayList<Integer>();
		childChecked = new ArrayList<List<Boolean>>();
		contactGroups = new ArrayList<List<ContactBean>>();
		mergeProgressDialog = new BackupProgressDialogController(mContext);
		loadTask = new LoadTask(mContext);
		mergeTask = new MergeTask(mContext, mergeProgressDialog);
		
		if(getArguments() != null)
			showTitle = getArguments().getBoolean("show_title", false);
	}

	@Override
	protected void setupView() {
		listView = (ExpandableListView) getRView(mView, "explistview");
		bottomLayout = (LinearLayout) getRView(mView, "ll_bottom");
		
		if(showTitle)
			setNormalBackMiddleTitleView(this.getRString("backup_contact_merge_repeat"));
		mSearchView.setVisibility(View.GONE);
		
		adapter = new MergeAdapter();
		listView.setAdapter(adapter);
		listView.setClickable(true);
		listView.setOnGroupClickListener(groupClickListener);
		listView.setOnChildClickListener(childClickListener);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		headerLayout = new LinearLayout(mContext);
		headerLayout.setGravity(Gravity.CENTER);
		headerLayout.setPadding(0, DisplayUtil.dip2px(mContext, 4), 0, DisplayUtil.dip2px(mContext, 4));
		TextView headerText = new TextView(mContext);
		headerLayout.addView(headerText);
		headerText.setTextColor(this.getRColor("app_font_color"));
		headerText.setSingleLine();
		headerText.setText(getRString("backup_contact_merge_repeat_header"));
		listView.addHeaderView(headerLayout);
		
		// The batch merge button is built in code at 130 by 38 dp and stays disabled until loading
		// ends and a group is checked.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				DisplayUtil.dip2px(mContext, 130),
				DisplayUtil.dip2px(mContext, 38)
				);
		bottomLayout.setGravity(Gravity.CENTER);
		bottomLayout.setPadding(0, DisplayUtil.dip2px(mContext, 8), 0, DisplayUtil.dip2px(mContext, 8));
		mergeButton = new Button(mContext);
		mergeButton.setBackground(this.getRDraw("ic_btn_colorful_green"));
		mergeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mergeButton.setSingleLine();
		mergeButton.setTextColor(Color.WHITE);
		mergeButton.setText(getRString("batch_merge"));
		bottomLayout.addView(mergeButton, params);
		mergeButton.setEnabled(false);
		mergeButton.setOnClickListener(batchMergeListener);
		
		// The list stays disabled and the load view stays shown until handler gets message 1 from
		// LoadTask.
		listView.setEnabled(false);
		mLoadView.onShowLoadView();
		MelleniaAPI.runTask(loadTask);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		loadTask.setStoped(0);
		mergeTask.setStoped(0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode) {
			case 65281: {
				if(resultCode == Activity.RESULT_OK) {
					// pendingGroup is an int, so each call is List.remove(int) and drops by index.
					// This matters for groupSelected, whose elements are Integers, where
					// remove(Object) would drop by value.
					groupChecked.remove(pendingGroup);
					groupSelected.remove(pendingGroup);
					childChecked.remove(pendingGroup);
					contactGroups.remove(pendingGroup);
					adapter.notifyDataSetChanged();
					updateMergeButton();
				}
			}
			break;
		}
	}

	/**
	 * Sets one contact's flag, then recomputes the group flag: a group counts as checked only with
	 * two or more checked contacts. If the toggled contact is the current target, the target moves
	 * to the last checked contact. For example, with target 0 and flags [T,T,T], unchecking 0
	 * gives [F,T,T] and target 2. With nothing checked, the target stays where it was.
	 */
	private void setChildChecked(int groupPosition, int childPosition, boolean selected) {
		
		List<Boolean> groupBooleans;
		int selectPosition = groupSelected.get(groupPosition).intValue();
		
		childChecked.get(groupPosition).set(childPosition, selected);
		groupBooleans = childChecked.get(groupPosition);
		int selectCount = 0;
		int i = 0;
		int lengthPosition = groupBooleans.size();
		for(i=0; i<lengthPosition; i++) {
			if(groupBooleans.get(i)) {
				selectCount++;
				if(selectPosition == childPosition)
					groupSelected.set(groupPosition, i);
			}
		}
		if(selectCount >= 2)
			groupChecked.set(groupPosition, true);
		else
			groupChecked.set(groupPosition, false);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The label is batch_merge plus the number of checked groups; with three checked, "(3)" is
	 * appended. The button is enabled only once loadTask.state is 0, which LoadTask sets when it
	 * finishes.
	 */
	private void updateMergeButton() {
		int count = 0;
		for(Boolean value : groupChecked) {
			if(value)
				count++;
		}
		
		StringBuffer sb = new StringBuffer();
		
		sb.append(getRString("batch_merge"));
		if(count > 0)
			sb.append(String.format("(%d)", count));
		mergeButton.setText(sb.toString());
		mergeButton.setEnabled(count > 0 && loadTask.state == 0);
	}
	
	// Joins overlapping duplicate pairs into groups and publishes each group
	private void findRepeats(List<List<ContactBean>> datass) {
		
		int i = 0;
		int j = 0;
		int k = 0;
		int m = 0;
		int count = datass.size();
		
		// Each loop level checks loadTask.state, so the join stops early once it drops to 0.
		for(i=0; i<count && loadTask.state != 0; i++) {
			
			List<ContactBean> datas = datass.get(i);
			// Lists emptied by an earlier join are skipped here, so each set of contacts is
			// published only once.
			if(datas == null || datas.size() <= 0) continue;
			
			for(j=i+1; j<count && loadTask.state != 0; j++) {
				
				List<ContactBean> datas1 = datass.get(j);
				if(datas1 == null || datas1.size() <= 0) continue;
				
				boolean hasSame = false;
				int size = datas.size();
				for(k=0; k<size && !hasSame; k++) {
					if(loadTask.state == 0)
						return;
					ContactBean bean = datas.get(k);
					
					for(ContactBean bean1 : datas1) {
						if(loadTask.state == 0)
							return;
						// Two pairs belong together when any contact matches by id or by
						// isSameItem. The later list's contacts not already present by id are then
						// appended, and the later list is cleared. For example, pairs [A,C] and
						// [B,C] become [A,C,B], and [B,C] becomes empty.
						if(bean.getId() == bean1.getId() || bean.isSameItem(bean1)) {
							for(ContactBean bean2 : datas1) {
								if(loadTask.state == 0)
									return;
								boolean has = false;
								for(m=0; m < size; m++) {
									if(datas.get(m).getId() == bean2.getId()) {
										has = true;
										break;
									}
								}
								if(!has)
									datas.add(bean2);
							}
							
							hasSame = true;
							datas1.clear();
							break;
						}
					}
				}
			}
			
			// Every contact in a new group starts checked; the group itself starts checked, with
			// index 0 as target.
			List<Boolean> bs = new ArrayList<Boolean>();
			int b = 0;
			int len = datas.size();
			for(b=0; b<len; b++)
				bs.add(true);
			
			// The lists grow on handler's thread, where the adapter reads them. The posted
			// Runnable runs before the message 0 sent next, since both go to the same queue in
			// order.
			handler.post(new Runnable() {
				@Override
				public void run() {
					childChecked.add(bs);
					contactGroups.add(datas);
					groupChecked.add(true);
					groupSelected.add(0);
				}
			});
			
			handler.sendEmptyMessage(0);
			loadTask.twait(1);
		}
	}

	/**
	 * Reads the four parallel lists directly, so every change to them is followed by
	 * notifyDataSetChanged.
	 */
	private class MergeAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return contactGroups.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// One extra child row for the manual merge entry
			return contactGroups.get(groupPosition).size() + 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return contactGroups.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return contactGroups.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions and hasStableIds is false, because groups shift down as
			// earlier ones are removed after a merge.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			
			ViewHolder h;
			
			if(convertView == null) {
				convertView = new BaseBackupItemView(mContext);
				
				h = BaseBackupItemView.createViewHolder(mContext, convertView);
			} else {
				h = (ViewHolder)convertView.getTag();
			}
			
			// The header text is the target's title followed by the number of checked contacts,
			// such as "X(2)". The title stays empty when the target index is past the end of the
			// group.
			int count = 0;
			
			for(Boolean selected : childChecked.get(groupPosition)) {
				if(selected)
					count++;
			}
			
			int selectPosition = groupSelected.get(groupPosition).intValue();
			Boolean isSelect = groupChecked.get(groupPosition);
			List<ContactBean> beans = contactGroups.get(groupPosition);
			String name = "";
			if(beans.size() > selectPosition)
				name = beans.get(selectPosition).getBTitle();
			
			h.line1.setText(name + "(" + count + ")");
			
			// Unchecked groups are drawn in grey.
			h.line1.setTextColor(isSelect?Color.BLACK:Color.GRAY);
			h.itemLayout.setBackground(getRDraw("dialog_backg_gray"));
			
			h.checkBox.setChecked(isSelect);
			h.checkBox.setButtonDrawable(getRDraw("ic_checkbox"));
			h.checkBox.setVisibility(View.VISIBLE);
			
			h.line2.setVisibility(View.GONE);
			h.arrow.setVisibility(View.GONE);
			
			int width = DisplayUtil.dip2px(mContext, 10);
			int height = DisplayUtil.dip2px(mContext, 38);
			
			ViewGroup.LayoutParams params = h.fixIcon.getLayoutParams();
			params.width = width;
			params.height = height;
			h.fixIcon.setLayoutParams(params);
			
			// The checkbox handles its own clicks; groupCheckListener reads the group index from
			// this tag.
			h.checkBox.setTag(groupPosition);
			h.checkBox.setOnClickListener(groupCheckListener);
			
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
			ViewHolder h;
			
			if(convertView == null) {
				convertView = new BaseBackupItemView(mContext);
				
				h = BaseBackupItemView.createViewHolder(mContext, convertView);
			} else {
				h = (ViewHolder)convertView.getTag();
			}
			
			int selectPosition = groupSelected.get(groupPosition).intValue();
			List<Boolean> booleans = childChecked.get(groupPosition);
			List<ContactBean> groups = contactGroups.get(groupPosition);
			
			// Positions below the contact count are contact rows; the one position past the end is
			// the manual-merge row.
			if(booleans.size() > childPosition) {
				Boolean isSeleted = booleans.get(childPosition);
				
				ContactBean bean = groups.get(childPosition);
				
				BaseBackupItemView.fillContact(mContext, h, bean, null, true);
				
				h.checkBox.setChecked(isSeleted);
				h.checkBox.setButtonDrawable(getRDraw("ic_checkbox"));
				h.checkBox.setVisibility(View.VISIBLE);
				h.arrow.setVisibility(View.GONE);
				h.endLayout.setVisibility(View.GONE);
				
				// Not focusable, so row clicks still reach childClickListener.
				h.checkBox.setFocusable(false);
				h.checkBox.setTag(groupPosition + ";" + childPosition);
				h.checkBox.setOnClickListener(childCheckListener);
				
				// ficonCheck marks the merge target; tapping fixIcon moves the target through
				// selectItemListener.
				if(selectPosition == childPosition)
					h.ficonCheck.setVisibility(View.VISIBLE);
				else
					h.ficonCheck.setVisibility(View.GONE);
				h.fixIcon.setTag(groupPosition + ";" + childPosition);
				h.fixIcon.setOnClickListener(selectItemListener);
			} else {
				h.itemLayout.setVisibility(View.GONE);
				h.endLayout.setVisibility(View.VISIBLE);
				h.endLayout.setBackground(getRDraw("list_item_grey"));
				
				// The manual-merge label is grey while the group is unchecked, though the click
				// listener is attached either way.
				if(groupChecked.get(groupPosition))
					h.end.setTextColor(getRColor("app_font_color"));
				else
					h.end.setTextColor(Color.GRAY);
				h.end.setText(getRString("manual_merge"));
				h.endLayout.setTag(groupPosition);
				h.endLayout.setOnClickListener(manualMergeListener);
			}
			
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}
	
	private class LoadTask extends BaseRunnable implements Runnable {

		public LoadTask(Context context) {
			super(context);
		}

		@Override
		public void run() {
			
			// State 2 while running. The loops here and in findRepeats continue only while state
			// is nonzero, and updateMergeButton waits for 0.
			state = 2;
			
			BaseProvider provider = null;
			
			List<List<ContactBean>> datass = new ArrayList<List<ContactBean>>();
			
			Cursor cursor = null;
			// Because contacts are sorted by display name, each pair holds the contact read first,
			// then the later one.
			provider = new ContactBackupProvider("display_name ASC");
			cursor = provider.queryAll(mContext);
			if(cursor != null && cursor.moveToFirst()) {
				
				List<ContactBean> tmp = new ArrayList<ContactBean>();
				ContactBean bean = null;
				
				do {
					
					bean = (ContactBean) provider.createBean(mContext, cursor);
					
					bean.sortComparator();
					
					// Every earlier contact that matches forms a duplicate pair
					for(ContactBean bean1 : tmp) {
						if(bean1.isSameItem(bean)) {
							List<ContactBean> beans = new ArrayList<ContactBean>();
							beans.add(bean1);
							beans.add(bean);
							
							// A contact matching k earlier ones yields k pairs; findRepeats later
							// joins them through the shared contact.
							datass.add(beans);
						}
						loadTask.twait(1);
					}
					
					tmp.add(bean);
				} while(state != 0 && cursor.moveToNext());
				
				// Runs on this same thread before state is reset, since its loops stop once state
				// is 0.
				findRepeats(datass);
			}
			
			// Setting state to 0 lets updateMergeButton enable the button; message 1 then shows
			// the result.
			state = 0;
			handler.sendEmptyMessage(1);
			
			if(cursor != null) {
				cursor.close();
			}
		}
		
	}
	
	private class MergeTask extends BaseRunnable implements Runnable {
		
		/**
		 * Reports to the listener given to the constructor, which is mergeProgressDialog.
		 */
		private ProgressReporter progress = null;
		
		public MergeTask(Context context, ProgressReporter.ProgressListener listener) {
			super(context);
			
			this.progress = new ProgressReporter();
			progress.setListener(listener);
		}

		@Override
		public void run() {
			
			state = 2;
			String title = MRes.getRString(context, "backup_contact_merge");
			progress.setPageAndFrameRate(0L, 0L);
			progress.postProgress(title, title, 0);
			
			ContactBackupProvider backupProvider = new ContactBackupProvider();
			List<ContactBean> mergeList;
			
			int count = 0;
			// Counted once up front as the progress total; with no checked group, the task
			// finishes at once.
			for(Boolean value : groupChecked) {
				if(value)
					count++;
			}
			
			float itemCount = count;
			if(itemCount <= 0) {
				progress.notifyFinished();
				return;
			}
			
			synchronized (contactGroups) {
				
				int i = 0;
				int r = 0;
				ContactBean withoutMergeBean = null;
				ContactBean mergeBean = null;
				int selectPosition;
				List<Boolean> isSelected;
				ContactBean bean;
				final List<Integer> merged = new ArrayList<Integer>();
				
				while(r < contactGroups.size() && state != 0) {
					if(groupChecked.get(r)) {
						selectPosition = groupSelected.get(r).intValue();
						isSelected = childChecked.get(r);
						List<ContactBean> beans = contactGroups.get(r);
						withoutMergeBean = null;
						mergeBean = null;
						
						try {
							
							mergeList = new ArrayList<ContactBean>();
							// If the target is unchecked, the first checked contact becomes the
							// target; for example, flags [F,T,T] with target 0 give target 1.
							if(!isSelected.get(selectPosition))
								selectPosition = isSelected.indexOf(Boolean.TRUE);
							
							int iSize = beans.size();
							for(i=0; i<iSize; i++) {
								if(isSelected.get(i)) {
									bean = beans.get(i);
									
									// The selected contact is kept; a copy of it collects the others
									if(i == selectPosition) {
										mergeBean = (ContactBean)bean.clone();
										withoutMergeBean = bean;
									} else {
										mergeList.add(bean);
									}
								}
							}
						
							// Progress names the contact being kept, with page 1 and count as the
							// total.
							if(withoutMergeBean != null && !TextUtils.isEmpty(withoutMergeBean.getBTitle())) {
								progress.setPageAndFrameRate(1, count);
								progress.postProgress(title, withoutMergeBean.getBTitle(), (int)((0 / itemCount) * 1000));
							}
							
							// The other contacts' details are folded into the copy before those
							// contacts are deleted by id. saveDetails then gets both the kept
							// original and the merged copy.
							for(ContactBean bean1 : mergeList)
								mergeBean.addNoSameItem(bean1);
							
							for(IBackupBean bean2 : mergeList)
								backupProvider.deleteContact(mContext, bean2.getId());
							backupProvider.saveDetails(mContext, withoutMergeBean, mergeBean);
							
							// the list's rows go on the UI thread, the last first so the earlier indexes stay
							merged.add(0, r);
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
							continue;
						}
					}
					r++;
				}
				// The removals run later on handler's thread; each call is remove(int), so it
				// drops by index.
				handler.post(new Runnable() {
					@Override
					public void run() {
						for(int at : merged) {
							groupChecked.remove(at);
							groupSelected.remove(at);
							childChecked.remove(at);
							contactGroups.remove(at);
						}
					}
				});
			}
			// Message 1 is queued after the posted removals, so the refresh sees the groups
			// already gone.
			state = 0;
			handler.sendEmptyMessage(1);
			progress.notifyFinished();
		}
		
	}

}
