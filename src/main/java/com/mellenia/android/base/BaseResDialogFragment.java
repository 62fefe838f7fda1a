/*
 * Base dialog fragment that shows no title and looks up resources by type and name through MRes
 * against mContext. mContext comes from the constructor or, if still null, from the hosting
 * activity in onCreate, so the lookup helpers depend on onCreate having run or on a context being
 * passed in. dismiss swallows exceptions, and mBackListener closes the dialog through it.
 */
package com.mellenia.android.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.android.common.MRes;
import com.mellenia.android.ui.listener.SimpleClickListener;

public class BaseResDialogFragment extends DialogFragment {

    protected Context mContext = null;
    protected Window mWindow = null;
    
    public BaseResDialogFragment() {
        super();
    }
    
    /**
     * Stores the context so resource lookups work before the fragment is attached.
     */
    public BaseResDialogFragment(Context context) {
        super();
        mContext = context;
    }
    
    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument constructor leaves mContext null, so the activity is used instead.
        if (mContext == null) {
            mContext = getActivity();
        }
        // Style is set in onCreate, before the dialog is built, so the title is dropped.
        this.setStyle(STYLE_NO_TITLE, 0);
    }
    
    @Override
    public void dismiss() {
        try {
            // Any exception from closing is printed and swallowed instead of reaching the caller.
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    protected int getResId(String name){
        return MRes.getId(mContext, "id", name);
    }

    protected int getResString(String name){
        return MRes.getId(mContext, "string", name);
    }

    protected int getResLayout(String name){
        return MRes.getId(mContext, "layout", name);
    }

    protected int getResDraw(String name){
        return MRes.getId(mContext, "drawable", name);
    }

    protected int getResAnim(String name){
        return MRes.getId(mContext, "anim", name);
    }

    protected View getRView(View parent, String name){
        // Returns null for a null parent instead of throwing.
        return parent==null?null:parent.findViewById(getResId(name));
    }

    protected String getRString(String name){
        return mContext.getResources().getString(getResString(name));
    }


    protected View getRLayout(String name){
        // Inflated with no parent, so the layout root is not attached to any view group.
        return LayoutInflater.from(mContext).inflate(getResLayout(name), null);
    }

    protected Drawable getRDraw(String name){
        return mContext.getResources().getDrawable(getResDraw(name));
    }

    /** 返回键监听 **/
    protected SimpleClickListener mBackListener = new SimpleClickListener(){

        @Override
        public void onClick() {
            BaseResDialogFragment.this.dismiss();
        }

    };
}
