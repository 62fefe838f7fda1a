/*
 * Keeps two context-menu configurations, one for the middle position and one for the right, each
 * held in its own ContextMenuBean that the setContextMenu overloads fill with a title, item list,
 * style and default index. onStartContextMenu remembers the chosen position and opens
 * ContextMenuActivity with that bean for a result. onActivityResult reads the picked item's index
 * and hands it, with the remembered position, to onSelectContextMenu, which subclasses override to
 * react. Every lookup treats any position other than MIDDLE as RIGHT.
 */
package com.mellenia.android.base;

import android.app.Activity;
import android.content.Intent;

import com.mellenia.android.api.bean.ContextMenuBean;
import com.mellenia.android.ui.activity.ContextMenuActivity;

import java.util.ArrayList;

/**
 * 带中间/右侧上下文菜单的Support-V4基础Fragment
 * 
 */
public abstract class BaseV4ContextMenuFragment extends BaseV4Fragment {
	/**
	 * Request code given to ContextMenuActivity.start and matched in onActivityResult; other
	 * requests from subclasses need a different code to avoid being taken for a menu pick.
	 */
	private static final int REQ_CONTEXT_MENU = 0x08;

	/**
	 * Position of the menu last opened; onActivityResult needs it because the result Intent
	 * carries only the item index.
	 */
	private int								mPosIndex		= IPosMenu.RIGHT;

	/**
	 * Both beans are created up front, so the lookups below never yield null.
	 */
	private ContextMenuBean					mMRight			= new ContextMenuBean();
	private ContextMenuBean					mMMiddle		= new ContextMenuBean();
	
	private boolean							mEditChecked	= false;

	/******************************************************************************************************
	 * Custom functions - public
	 ******************************************************************************************************/
	public ContextMenuBean getContextMenu(int posIndex) {
		// Returns the stored bean itself, so changes a caller makes to it also change what
		// onStartContextMenu later sends.
		ContextMenuBean m = null;
		
		switch (posIndex) {
		case IPosMenu.MIDDLE:
			m = mMMiddle;
			break;

		case IPosMenu.RIGHT:
		default:
			m = mMRight;
			break;
		}

		return m;
	}
	
	public String getContextMenu(int posIndex, int menuItemIndex) {
		String str = null;

		ContextMenuBean m = null;
		switch (posIndex) {
		case IPosMenu.MIDDLE:
			m = mMMiddle;
			break;

		case IPosMenu.RIGHT:
		default:
			m = mMRight;
			break;
		}

		// Returns null for a missing or empty list or an index out of range: with three items,
		// index 3 or -1 gives null, index 2 gives the last item.
		if (m.list != null && m.list.size() > 0) {
			if (menuItemIndex >= 0 && m.list.size() > menuItemIndex) {
				str = m.list.get(menuItemIndex);
			}
		}

		return str;
	}
	
	/**
	 * Style and default index go in first, then the list; the title is left as it was.
	 */
	public void setContextMenu(int posIndex, ArrayList<String> list, int style, int defaultIndex) {
		setContextMenu(posIndex, style, defaultIndex);
		setContextMenu(posIndex, list);
	}

	public void setContextMenu(int posIndex, int style, int defaultIndex) {
		ContextMenuBean m = null;
		switch (posIndex) {
		case IPosMenu.MIDDLE:
			m = mMMiddle;
			break;

		case IPosMenu.RIGHT:
		default:
			m = mMRight;
			break;
		}
		m.style = style;
		// The default index is stored as given, with no check against the list size.
		m.index = defaultIndex;
	}
	
	public void setContextMenu(int posIndex, ArrayList<String> list) {
		ContextMenuBean m = null;
		switch (posIndex) {
		case IPosMenu.MIDDLE:
			m = mMMiddle;
			break;

		case IPosMenu.RIGHT:
		default:
			m = mMRight;
			break;
		}
		// Keeps the caller's list object, so later edits to that list show in the next menu
		// opened.
		m.list = list;
	}
	
	public void setContextMenu(int posIndex, String title) {
		ContextMenuBean m = null;
		switch (posIndex) {
		case IPosMenu.MIDDLE:
			m = mMMiddle;
			break;

		case IPosMenu.RIGHT:
		default:
			m = mMRight;
			break;
		}
		m.title = title;
	}
	
	/**
	 * Sets title and list; style and default index keep their current values.
	 */
	public void setContextMenu(int posIndex, String title, ArrayList<String> list) {
		setContextMenu(posIndex, title);
		setContextMenu(posIndex, list);
	}

	public boolean isEditCheck() {
		return mEditChecked;
	}
	
	public void setEditCheck(boolean isEditChecked) {
		mEditChecked = isEditChecked;
	}

	/******************************************************************************************************
	 * Override functions
	 ******************************************************************************************************/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQ_CONTEXT_MENU:
			if (resultCode == Activity.RESULT_OK) {
				// The index is -1 when the extra is absent, and it is passed on unchanged, so
				// overrides should allow for -1.
				int itemIndex = data.getIntExtra("index", -1);
				onSelectContextMenu(mPosIndex, itemIndex);
			}
			break;

		default:
			break;
		}
	}

	/******************************************************************************************************
	 * Custom functions - public
	 ******************************************************************************************************/
	public void onStartContextMenu(int posIndex) {
		// Recorded before the list check, so the position changes even when no menu opens.
		mPosIndex = posIndex;

		ContextMenuBean m = null;
		switch (mPosIndex) {
		case IPosMenu.MIDDLE:
			m = mMMiddle;
			break;

		case IPosMenu.RIGHT:
		default:
			m = mMRight;
			break;
		}

		// With no items nothing is launched and onSelectContextMenu is not called.
		if (m != null && m.list != null && m.list.size() > 0) {
			ContextMenuActivity.start(getActivity(), REQ_CONTEXT_MENU, m);
		}
	}

	/**
	 * Empty hook; receives the menu position and the picked item index.
	 */
	public void onSelectContextMenu(int posIndex, int itemIndex) {
		
	}
	
	/******************************************************************************************************
	 * Inner class
	 ******************************************************************************************************/
	public interface IPosMenu {
		int MIDDLE = 0;
		int RIGHT = 1;
	}
}
