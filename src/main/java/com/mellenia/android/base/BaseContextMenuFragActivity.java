/*
 * Links the activity to a popup context menu shown by ContextMenuActivity for whichever fragment
 * is current. onStartContextMenu stores the clicked position, asks mCurrFragment for the menu
 * contents and opens the menu for a result. onActivityResult reads the chosen index and
 * onContextMenuSelect passes it back to the fragment together with the stored position. Every
 * other result is forwarded to mCurrFragment.
 */
package com.mellenia.android.base;

import android.content.Intent;

import com.mellenia.android.api.bean.ContextMenuBean;
import com.mellenia.android.ui.activity.ContextMenuActivity;

public abstract class BaseContextMenuFragActivity extends BaseMResFragActivity
{
	/*************************************************************
	 *
	 * 静态常量
	 *
	 *************************************************************/
	private static final int REQ_CONTEXT_MENU = 0xff88;
	
	/*************************************************************
	 *
	 * 普通变量
	 *
	 *************************************************************/
	protected int 				mMenuPos	 = 1;
	/**
	 * Set by subclasses; a null value means no menu is opened and results are not forwarded.
	 */
	protected BaseV4Fragment    mCurrFragment= null;
	
    /** Activity 返回后调用方法 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch(requestCode)
    	{
    	case REQ_CONTEXT_MENU:
    		if(resultCode == RESULT_OK)
    		{
    			// A missing "index" extra gives -1, which onContextMenuSelect ignores.
    			int index = data.getIntExtra("index", -1);
    			onContextMenuSelect(index);
    		}
    		break;
    	default:
    		if(mCurrFragment != null)
    		{
    			// Only the low 16 bits of the code are passed on; for example, 0x10005 reaches the
    			// fragment as 5.
    			mCurrFragment.onActivityResult(0xffff & requestCode, resultCode, data);
    		}
    		break;
    	}
    }
    
    /**
     * 函数功能说明 : 打开菜单
     * @param position
     */
    protected void onStartContextMenu(int position)
    {
    	ContextMenuBean pBlock = null;

    	// Saved so that the reply, which arrives later in onActivityResult, can be matched to the
    	// same row.
    	mMenuPos = position;
    	
    	//从当前fragment取得菜单内容，并打开菜单
    	if(mCurrFragment != null)
    	{
        	if(mCurrFragment instanceof BaseV4ContextMenuFragment)
        	{
        		pBlock = ((BaseV4ContextMenuFragment)mCurrFragment).getContextMenu(mMenuPos);
        	}
        	else if(mCurrFragment instanceof BaseV4ContextMenuPageFragment)
        	{
        		pBlock = ((BaseV4ContextMenuPageFragment)mCurrFragment).getContextMenu(mMenuPos);
        	}
        	
        	// The menu is opened whenever a fragment is present; if the fragment is neither menu
        	// type, pBlock stays null.
        	ContextMenuActivity.start(this, REQ_CONTEXT_MENU, pBlock);
    	}
    }
    
    protected void onContextMenuSelect(int result)
    {
    	// Negative results, such as a reply with no index, are dropped here.
    	if(mCurrFragment != null && result >= 0)
    	{
        	if(mCurrFragment instanceof BaseV4ContextMenuFragment)
        	{
        		((BaseV4ContextMenuFragment)mCurrFragment).onSelectContextMenu(mMenuPos, result);
        	}
        	else if(mCurrFragment instanceof BaseV4ContextMenuPageFragment)
        	{
        		((BaseV4ContextMenuPageFragment)mCurrFragment).onSelectContextMenu(mMenuPos, result);
        	}
    	}
    }
}
