/*
 * Displays one or more contacts, taken from the "object" fragment argument, as a single editable
 * detail screen. Each field group is a LinearLayout that holds ContactItemView children. setupData
 * reads the beans, and setupView finds the views, fills them through fillViews and then enters
 * edit mode, because editing starts true. The header's position picks which contact supplies the
 * name, account and ringtone rows, and collectBean reads every row back into a clone of that
 * contact. An "add more fields" context menu lists the field types that have no rows; menuCodes
 * maps each menu position to a type code. Subclasses handle the right title button through
 * onRightClick.
 */
package com.mellenia.android.backup.ui.contact.detail;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.contact.ContactEmailBean;
import com.mellenia.android.backup.bean.contact.ContactEventBean;
import com.mellenia.android.backup.bean.contact.ContactImBean;
import com.mellenia.android.backup.bean.contact.ContactNicknameBean;
import com.mellenia.android.backup.bean.contact.ContactNoteBean;
import com.mellenia.android.backup.bean.contact.ContactOrganizationBean;
import com.mellenia.android.backup.bean.contact.ContactPhoneBean;
import com.mellenia.android.backup.bean.contact.ContactRelationBean;
import com.mellenia.android.backup.bean.contact.ContactRingtoneBean;
import com.mellenia.android.backup.bean.contact.ContactStructuredPostalBean;
import com.mellenia.android.backup.bean.contact.ContactWebsiteBean;
import com.mellenia.android.backup.ui.view.ContactHeaderInfoView;
import com.mellenia.android.backup.ui.view.ContactItemView;
import com.mellenia.android.backup.ui.view.RingtoneView;
import com.mellenia.android.base.BaseV4ContextMenuFragment;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.view.HeadBaseTitleView;
import com.mellenia.android.ui.view.ListControlView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseContactDetailFragment extends BaseV4ContextMenuFragment implements ListControlView.Mode {

	// Base
	protected ContactHeaderInfoView headerView = null;
	/**
	 * Assigned and shown by subclasses, for example by the merge confirmation in
	 * LocalContactMergeFragment.
	 */
	protected MessageDialog confirmDialog = null;
	/**
	 * One container per field group; a container may hold views other than ContactItemView, which
	 * is why every helper below checks instanceof before touching a child.
	 */
	private LinearLayout accountLayout = null,
			phoneLayout = null, emailLayout = null, imLayout = null,
			organizationLayout = null, relationLayout = null, eventLayout = null,
			postalLayout = null, webLayout = null, structuredNameLayout = null,
			nickLayout = null, noteLayout = null, ringtoneLayout = null,
			moreLayout = null;
	private Button addFieldsButton = null, deleteButton = null;
	private ImageView shareView = null;

	// Value
	protected IBackupBean currentBean = null;
	/**
	 * Contacts to show, each cast to ContactBean; the header position indexes into this list.
	 */
	protected List<IBackupBean> beans = null;
	protected List<Long> deletedIds = null;
	/**
	 * Starts true, so the screen opens with save and cancel in the title and all rows editable.
	 */
	protected boolean editing = true;

	// Menu
	private ArrayList<Integer> menuCodes = null;

	@Override
	protected View setupContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getResLayout("fragment_contact_detail"),
				container, false);
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {

		// An absent "object" entry leaves beans null; fillViews and the header listener then add
		// no rows.
		beans = (List<IBackupBean>) getArguments().getSerializable("object");
		
		menuCodes = new ArrayList<Integer>();
		// Menu 1: add more fields
		setContextMenu(1, 0, -1);
		
	}

	@Override
	protected void setupView() {

		headerView = (ContactHeaderInfoView) getRView(mView,
				"contact_header");

		accountLayout = (LinearLayout) getRView(mView,
				"ll_account");
		phoneLayout = (LinearLayout) getRView(mView,
				"ll_phone");
		emailLayout = (LinearLayout) getRView(mView,
				"ll_email");
		imLayout = (LinearLayout) getRView(mView,
				"ll_im");
		organizationLayout = (LinearLayout) getRView(mView,
				"ll_organization");
		relationLayout = (LinearLayout) getRView(mView,
				"ll_relation");
		eventLayout = (LinearLayout) getRView(mView,
				"ll_event");
		postalLayout = (LinearLayout) getRView(mView,
				"ll_postal");
		webLayout = (LinearLayout) getRView(mView,
				"ll_web");
		structuredNameLayout = (LinearLayout) getRView(mView, "ll_structured_name");
		nickLayout = (LinearLayout) getRView(mView,
				"ll_nick");
		noteLayout = (LinearLayout) getRView(mView,
				"ll_note");
		ringtoneLayout = (LinearLayout) getRView(mView,
				"ll_ringtone");
		moreLayout = (LinearLayout) getRView(mView,
				"ll_more");

		addFieldsButton = (Button) getRView(mView, "btn_addfields");

		deleteButton = (Button) getRView(mView, "btn_delete");
		shareView = (ImageView) getRView(mView, "iv_share");
		
		mFragTitleView.setLeftImage(null, View.VISIBLE);
		mFragTitleView.showTitleStyle(1);
		mFragTitleView.setListener(titleListener);
		mFragTitleView.setRightText(getRString("edit"), View.VISIBLE);
		mFragTitleView.setVisibility(View.VISIBLE);
		mFragTitleView.setTitle(getResString("backup_contact_merge"));

		headerView.setListener(headerListener);
		deleteButton.setVisibility(View.GONE);
		shareView.setVisibility(View.GONE);
		
		addFieldsButton.setOnClickListener(addFieldsClickListener);
		
		// Rows must exist before setEditMode runs, because it switches only the children already
		// present and builds the menu from which containers are empty.
		fillViews();
		
		if( editing ) {
			
			setEditMode(editing);
			
			// Replaces the "edit" text set above once the screen starts in edit mode.
			mFragTitleView.setRightText(getRString("save"), View.VISIBLE);
			mFragTitleView.setLeftText(getRString("cancel"), View.VISIBLE);
			
		}
		
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		
		headerView.recycleBitmap();
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The header gets every result first, for its own requests; only the ringtone request is
		// handled here.
		headerView.onActivityResult(requestCode, resultCode, data);
		
	    switch(requestCode)
	    {
	        // Ringtone picker result
	        case 57585:

	        	if( resultCode == Activity.RESULT_OK ) {

	        		Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    // A null URI becomes null, which setRingtone2 treats as empty, so the shown
                    // ringtone is left as it was and only the edit state is applied.
                    String ringtoneStr = uri != null ? uri.toString() : null;

	                setRingtone2(editing, ringtoneStr);
	            
	        	}
	        	
	            break;
	            
	        default:
	            break;
	    }		
		
	}
	
	/**
	 * Merges the field lists of all contacts into the containers. The first contact clears old
	 * rows, and later contacts add only beans that containsItemView does not find. Two contacts
	 * with equal phone beans therefore show one phone row. After the loop, one new phone, email
	 * and IM row each is appended, and the ringtone comes from the first contact.
	 */
	private void fillViews() {

		if( beans != null && beans.size() > 0 ) {
			
			int listSize = 0;
			
			if( beans != null ) {
				
				listSize = beans.size();
				
			}
						
			for( int i=0; i<listSize; i++ ) {
			
				boolean clear = false;
				
				if( i == 0 ) {
					
					clear = true;
					
				}
				
				ContactBean contactBean = (ContactBean) beans.get(i);

				addItemViews(clear, 1, phoneLayout,
						contactBean.getPhoneList());
				addItemViews(clear, 2, emailLayout,
						contactBean.getMailList());
				addItemViews(clear, 3, imLayout,
						contactBean.getImList());
				addItemViews(clear, 4, organizationLayout,
						contactBean.getOrgList());
				addItemViews(clear, 5, relationLayout,
						contactBean.getRelaList());
				addItemViews(clear, 6, eventLayout,
						contactBean.getEventList());
				addItemViews(clear, 7, postalLayout,
						contactBean.getPostalList());
				addItemViews(clear, 8, webLayout,
						contactBean.getWebList());
				
				// Name and account rows come only from the first contact; headerListener swaps
				// them when another contact is selected.
				if( i == 0 ) {
				
					addItemViews(clear, 9
							, structuredNameLayout, contactBean.getStruNameList());
					addItemViews(clear, 0, accountLayout
							, contactBean.getAccountList());
					
				}
				
				addItemViews(clear, 10, nickLayout,
						contactBean.getNickList());
				addItemViews(clear, 11, noteLayout,
						contactBean.getNoteList());
				
			}
			
			// These new rows add nothing on save unless filled, because collectItems skips any
			// item whose hasValue is false.
			ContactItemView.addItemView(getActivity(), itemListener,
					mLoadView, phoneLayout, 1,
					new ContactPhoneBean(1), false);
			
			ContactItemView.addItemView(getActivity(), itemListener,
					mLoadView, emailLayout, 2,
					new ContactEmailBean(1), false);
			
			ContactItemView.addItemView(getActivity(), itemListener,
					mLoadView, imLayout, 3,
					new ContactImBean(0), false);
			
			addRingtoneItem(listSize > 0 ? (ContactBean)beans.get(0) : null);
			
		}
		
	}
	
	/**
	 * Rebuilds ringtoneLayout with exactly one type 12 row. With a null contact the row holds an
	 * empty ContactRingtoneBean; setEditMode leaves this container out, so its edit state is set
	 * by headerListener and setRingtone2.
	 */
	private void addRingtoneItem(ContactBean contactBean) {
		
		removeItemViews(ringtoneLayout);
		
		ContactRingtoneBean contactRingtoneBean = new ContactRingtoneBean();
		
		if( contactBean != null ) {
		
			contactRingtoneBean.setRingtone(contactBean.getCustomRingtone());
			
		}
		
		ringtoneLayout.setVisibility(View.VISIBLE);
		
		ContactItemView itemView = ContactItemView
				.create(mContext, 12);
		ringtoneLayout.addView(itemView);
		
		itemView.bind(getActivity(), itemListener,
				mLoadView, ringtoneLayout, 12, contactRingtoneBean);
		itemView.setEditMode(false);
		
	}
		
	/**
	 * Adds an item view for every bean not yet shown in the container.
	 * 
	 * @param forceDisplay remove the existing item views first
	 * @param type item type
	 * @param container
	 * @param beanList
	 */
	private void addItemViews(boolean forceDisplay, final int type,
			LinearLayout container, List<IBackupBean> beanList) {

		// 只删除ContactItemView的实例
		if (forceDisplay && container != null) {

			removeItemViews(container);

		}

		// Also reached on the first contact after clearing, so a contact with no entries of a type
		// hides that container unless other children remain.
		if (container != null && beanList != null && beanList.size() > 0) {

			// Display
			container.setVisibility(View.VISIBLE);

			for (IBackupBean itemBean : beanList) {

				// Skips a bean already shown, as judged by equals(false, ...) against each row's
				// bean; this is what removes duplicates across merged contacts.
				if (containsItemView(container, itemBean)) {

					continue;

				}

				// Use factory to create UI
				ContactItemView itemView = ContactItemView.create(mContext, type);

				// UI
				container.addView(itemView);

				// Bind
				itemView.bind(this.getActivity(), itemListener,mLoadView, container, type, itemBean);
				// New rows always start read-only; callers apply the current editing flag
				// afterwards when needed.
				itemView.setEditMode(false);

			}

		} else {

			// An empty or null list keeps the container visible only if an earlier contact already
			// filled it.
			if (container.getChildCount() > 0) {

				container.setVisibility(View.VISIBLE);

			} else {

				container.setVisibility(View.GONE);

			}

		}

	}

	/**
	 * Switches the header, the more-fields area, the share icon and each field container, but not
	 * ringtoneLayout. The add-fields menu is rebuilt only when entering edit mode, since it is
	 * only reachable there.
	 */
	protected void setEditMode(boolean edit) {
		
		// Header View
		headerView.setEditMode(edit);

		// Display/Hide buttons
		moreLayout.setVisibility(edit ? View.VISIBLE : View.GONE);

		// If modify the state does not need to show the share button
		shareView.setVisibility(edit ? View.GONE : View.VISIBLE);

		// Switch sub view state
		// Items
		setItemsEditMode(edit, accountLayout);
		setItemsEditMode(edit, phoneLayout);
		setItemsEditMode(edit, emailLayout);
		setItemsEditMode(edit, imLayout);
		setItemsEditMode(edit, organizationLayout);
		setItemsEditMode(edit, relationLayout);
		setItemsEditMode(edit, eventLayout);
		setItemsEditMode(edit, postalLayout);
		setItemsEditMode(edit, webLayout);
		setItemsEditMode(edit, structuredNameLayout);
		setItemsEditMode(edit, nickLayout);
		setItemsEditMode(edit, noteLayout);

		if (edit) {

			updateAddFieldsMenu();

		}

	}
	
	/**
	 * A non-empty string replaces the shown ringtone; the edit state is applied to every
	 * RingtoneView child either way.
	 */
	private void setRingtone2(boolean edit, String ringtoneStr) {

		int childCount = ringtoneLayout.getChildCount();

		for (int i = 0; i < childCount; i++) {

			View view = ringtoneLayout.getChildAt(i);

			if (view instanceof RingtoneView) {

				if( !TextUtils.isEmpty(ringtoneStr) ) {
				
					((RingtoneView) view).setRingtone(ringtoneStr);

				}
				
				((RingtoneView) view).setEditMode(edit);

			}

		}

	}
	
	private void setItemsEditMode(boolean edit, LinearLayout container) {

		int childCount = container.getChildCount();

		for (int i = 0; i < childCount; i++) {

			View view = container.getChildAt(i);

			if (view instanceof ContactItemView) {

				((ContactItemView) view).setEditMode(edit);

			}

		}

	}

	/**
	 * Removes the ContactItemView children, from the last one back,
	 * so the indexes stay valid while removing.
	 * 
	 * @param container
	 */
	private void removeItemViews(LinearLayout container) {

		int childCount = container.getChildCount();

		if (childCount == 0) {

			return;

		}

		for (int i = childCount - 1; i >= 0; i--) {

			// Non-item children stay, so a container's own fixed views survive a refill.
			if (container.getChildAt(i) instanceof ContactItemView) {

				container.removeViewAt(i);

			}

		}

	}

	/**
	 * Counts hidden rows too; updateAddFieldsMenu uses it for every group except structured name,
	 * which instead uses hasVisibleItemViews.
	 */
	private boolean hasItemViews(LinearLayout container) {

		int childCount = container.getChildCount();

		for (int i = 0; i < childCount; i++) {

			View view = container.getChildAt(i);

			if (view instanceof ContactItemView) {

				return true;

			}

		}

		return false;

	}

	private boolean containsItemView(LinearLayout container, IBackupBean b) {

		// A null bean counts as not shown, so addItemViews still creates a row for it.
		if (container == null || b == null) {

			return false;

		}

		int childCount = container.getChildCount();

		for (int i = 0; i < childCount; i++) {

			View view = container.getChildAt(i);

			if (view instanceof ContactItemView) {

				ContactItemView item = (ContactItemView) view;

				if( b.equals(false, item.getBean() ) ) {
					
					return true;
					
				}

			}

		}

		return false;

	}

	/**
	 * Structured name rows may exist but be hidden; menu code 9 makes them visible through
	 * showItemViews instead of adding a new row.
	 */
	private boolean hasVisibleItemViews(LinearLayout container) {

		int childCount = container.getChildCount();

		for (int i = 0; i < childCount; i++) {

			View view = container.getChildAt(i);

			if (view instanceof ContactItemView && view.getVisibility() == View.VISIBLE ) {

				return true;

			}

		}

		return false;

	}
	
	private void showItemViews(LinearLayout container) {

		int childCount = container.getChildCount();

		for (int i = 0; i < childCount; i++) {

			View view = container.getChildAt(i);

			if (view instanceof ContactItemView) {

				view.setVisibility(View.VISIBLE);

			}

		}

	}

	/**
	 * Returns null when the header position is outside beans or cloning fails. Otherwise it stores
	 * the selected contact in currentBean, clones it, and overwrites the photo and every field
	 * list with what the rows hold. For example, with three beans and header position 1,
	 * currentBean is beans.get(1), while phone rows from all three contacts go into the result.
	 */
	protected ContactBean collectBean() {

		int headerPosition = headerView.getPosition();
		
		int listSize = 0;
		
		if( beans != null ) {
			
			listSize = beans.size();
			
		}

		ContactBean contactBean = null;
		
		if( headerPosition >= 0 && headerPosition < listSize ) {
			
			try {

				currentBean = beans.get(headerPosition);

				contactBean = (ContactBean) currentBean.clone();

				// New photo bytes win over old ones; if both are null the clone keeps its own
				// photo.
				if (headerView.getNewByte() != null) {

					contactBean.setPhoto(headerView.getNewByte());

				} else if (headerView.getOldByte() != null) {

					contactBean.setPhoto(headerView.getOldByte());

				}

				contactBean.setAccountList(collectItems(accountLayout));
				contactBean.setPhoneList(collectItems(phoneLayout));
				contactBean.setMailList(collectItems(emailLayout));
				contactBean.setImList(collectItems(imLayout));
				contactBean.setOrgList(collectItems(organizationLayout));
				contactBean.setRelaList(collectItems(relationLayout));
				contactBean.setEventList(collectItems(eventLayout));
				contactBean.setPostalList(collectItems(postalLayout));
				contactBean.setWebList(collectItems(webLayout));
				contactBean.setStruNameList(collectItems(structuredNameLayout));
				contactBean.setNickList(collectItems(nickLayout));
				contactBean.setNoteList(collectItems(noteLayout));
				contactBean.setCustomRingtone(getRingtone3());
				
				// Runs after every list is set, so it sees the final content.
				contactBean.sortComparator();
				
			} catch (CloneNotSupportedException e) {

				e.printStackTrace();

			}
			
		}

		return contactBean;

	}

	/**
	 * Returns a fresh list, empty when no row has a value, so each field list in collectBean is
	 * replaced, never merged.
	 */
	private List<IBackupBean> collectItems(LinearLayout container) {

		List<IBackupBean> beanList = new ArrayList<IBackupBean>();

		int childCount = container.getChildCount();

		for (int i = 0; i < childCount; i++) {

			View view = container.getChildAt(i);

			if (view instanceof ContactItemView) {

				ContactItemView item = (ContactItemView) view;

				IBackupBean bean = item.getBean();

				// Skip items without a value
				if (bean == null || !item.hasValue()) {

					continue;

				}

				// Clone
				try {

					// NOTE: add a copy, not the bean itself, so later
					// changes to the item's bean do not change beanList.

					beanList.add((IBackupBean) bean.clone());

				} catch (CloneNotSupportedException e) {

					e.printStackTrace();

				}

			}

		}

		return beanList;

	}

	/**
	 * Returns "" when there is no ringtone row. The cast holds because addRingtoneItem only ever
	 * places a ContactRingtoneBean row here.
	 */
	private String getRingtone3() {

		if( ringtoneLayout == null || ringtoneLayout.getChildCount() == 0 ) {
			
			return "";
			
		}
		
		int childCount = ringtoneLayout.getChildCount();

		for (int i = 0; i < childCount; i++) {

			View view = ringtoneLayout.getChildAt(i);

			if (view instanceof ContactItemView) {

				return ((ContactRingtoneBean)((ContactItemView) view).getBean()).getRingtone();

			}

		}

		return "";
		
	}
	
	/**
	 * Titles and codes are appended in the same order, so a menu position maps straight to its
	 * code. For example, with name rows visible and only the organization and note containers
	 * empty, menuCodes is [4, 11], and the second entry adds a note row. With no entries the
	 * add-fields button is hidden.
	 */
	private void updateAddFieldsMenu() {

		ArrayList<String> titles = new ArrayList<String>();
		menuCodes.clear();

		// Name pinyin
		if (!hasVisibleItemViews(structuredNameLayout)) {

			menuCodes.add(9);
			titles.add(getRString("backup_contact_name_pinyin"));

		}

		// Organization
		if (!hasItemViews(organizationLayout)) {

			menuCodes.add(4);
			titles.add(getRString("backup_contact_organization_company"));

		}

		// Relations
		if (!hasItemViews(relationLayout)) {

			menuCodes.add(5);
			titles.add(getRString("backup_contact_relation"));

		}

		// Address
		if (!hasItemViews(postalLayout)) {

			menuCodes.add(7);
			titles.add(getRString("backup_contact_address"));

		}

		// Event
		if (!hasItemViews(eventLayout)) {

			menuCodes.add(6);
			titles.add(getRString("backup_contact_event"));

		}

		// Website
		if (!hasItemViews(webLayout)) {

			menuCodes.add(8);
			titles.add(getRString("backup_contact_web"));

		}

		// Nickname
		if (!hasItemViews(nickLayout)) {

			menuCodes.add(10);
			titles.add(getRString("backup_contact_nick"));

		}

		// Note
		if (!hasItemViews(noteLayout)) {

			menuCodes.add(11);
			titles.add(getRString("backup_contact_note"));

		}

		setContextMenu(1
				, getRString("backup_contact_add_more_fields"), titles);
		
		addFieldsButton.setVisibility(menuCodes.size() == 0 ? View.GONE : View.VISIBLE);
		
	}

	@Override
	public void onSelectContextMenu(int menuCode, int position) {

		super.onSelectContextMenu(menuCode, position);

		// Positions refer to the list from the last updateAddFieldsMenu; the button listener
		// rebuilds that list just before opening the menu, so they match.
		switch( menuCodes.get(position) ) {

    		// Name pinyin
    		case 9:
    		
    			showItemViews(structuredNameLayout);
    			
    			break;
    			
    		// Organization
    		case 4:

    			// Rows added from the menu take the current editing flag, unlike the read-only
    			// rows that fillViews creates.
    			ContactItemView.addItemView(getActivity(), itemListener, mLoadView, organizationLayout
    				, 4,
    					new ContactOrganizationBean(1), editing);
    			
    			break;
    			
    		// Relations
    		case 5:
    			
    			ContactItemView.addItemView(getActivity(), itemListener, mLoadView, relationLayout
    					, 5,
    					new ContactRelationBean(1), editing);
    			
    			break;
    			
    		// Address
    		case 7:

    			ContactItemView.addItemView(getActivity(), itemListener, mLoadView, postalLayout
    				, 7, new ContactStructuredPostalBean(1), editing);
    			
    			break;
    			
    		// Event
    		case 6:
    			
    			ContactItemView.addItemView(getActivity(), itemListener, mLoadView, eventLayout
    					, 6,
    					new ContactEventBean(1), editing);
    			
    			break;
    			
    		// Website
    		case 8:
    			
    			ContactItemView.addItemView(getActivity(), itemListener, mLoadView, webLayout
    					, 8,
    					new ContactWebsiteBean(2), editing);
    			
    			break;
    			
    		// Nickname
    		case 10:
    			
    			ContactItemView.addItemView(getActivity(), itemListener, mLoadView, nickLayout
    					, 10,
    					new ContactNicknameBean(1), editing);
    			
    			break;
    			
    		// Note
    		case 11:
    			
    			ContactItemView.addItemView(getActivity(), itemListener, mLoadView, noteLayout
    					, 11, new ContactNoteBean(), editing);
    			
    			break;

		}

		// Rebuilt so the type just added drops out of the menu.
		updateAddFieldsMenu();

	}
	
	public abstract void onRightClick();
	
	/**
	 * Left in edit mode with at most one contact cancels the edit: the header is reset and
	 * fillViews rebuilds all rows from beans, dropping unsaved changes. With several contacts, or
	 * outside edit mode, the activity is closed.
	 */
	private HeadBaseTitleView.OnHeadTitleListener titleListener = new HeadBaseTitleView.OnHeadTitleListener() {

		@Override
		public void onClick(HeadBaseTitleView.TPos pos) {

			switch (pos) {
			
				case LEFT:
					
					if( editing ) {
						
						if( beans == null || beans.size() <= 1 ) {
							
							//  单个merge后 readonly
							mFragTitleView.setLeftText(null, View.GONE);
							mFragTitleView.setRightText(getRString("edit"), View.VISIBLE);
							
							// 恢复数据
							headerView.resetState();
							headerView.updateView();
							fillViews();
							
							// setEditMode
							editing = false;
							setEditMode(editing);
							
						} else {
							
							// 多个merge后 Activity.finish
							if( getActivity() != null ) {

								getActivity().finish();
								
							}						
						}
						
					} else { 
						
						if( getActivity() != null ) {

							getActivity().finish();
							
						}						
					}
					
					break;
					
				case RIGHT:
					
					onRightClick();
					
					break;
					
				default:
					break;
					
			}
			
		}
		
	};
	
	private View.OnClickListener addFieldsClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			
			updateAddFieldsMenu();
			// The menu is rebuilt just before opening it, so it reflects the current rows.
			onStartContextMenu(1);
			
		}
	};

	/**
	 * Editing a row can empty or fill a container, which changes which types the add-fields menu
	 * should offer.
	 */
	private ContactItemView.ItemCallback itemListener = new ContactItemView.ItemCallback() {

		@Override
		public void onItemChanged() {

			// Update the add fields menu.
			updateAddFieldsMenu();

		}

	};

	/**
	 * Selecting another contact in the header replaces only the name, account and ringtone rows
	 * with that contact's values; the merged field rows stay. The editing flag is reapplied
	 * because the new rows start read-only.
	 */
	private ContactHeaderInfoView.PositionListener headerListener = new ContactHeaderInfoView.PositionListener() {

		@Override
		public void onPositionChanged(int position) {

			// Ignore positions outside the list.
			int listSize = 0;

			if (beans != null) {

				listSize = beans.size();

			}

			if (position < 0 || position >= listSize) {

				return;

			}

			ContactBean contactBean = (ContactBean) beans.get(position);

			addItemViews(true, 9
					, structuredNameLayout, contactBean.getStruNameList());
			addItemViews(true, 0, accountLayout
					, contactBean.getAccountList());
			
			addRingtoneItem(contactBean);
			
			setItemsEditMode(editing, structuredNameLayout);
			setItemsEditMode(editing, accountLayout);
			setItemsEditMode(editing, ringtoneLayout);
			
		}

	};
	
}
