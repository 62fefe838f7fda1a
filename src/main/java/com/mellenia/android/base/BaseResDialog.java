/*
 * Dialog base class with no title bar, a fullscreen window, and no cancel on an outside touch. It
 * looks up its layouts, strings, drawables, views and animations by resource name through MRes, so
 * subclasses can refer to resources by name instead of by generated id. It also supplies a back
 * listener that dismisses the dialog.
 */
package com.mellenia.android.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.common.MRes;
import com.mellenia.android.ui.listener.SimpleClickListener;

public class BaseResDialog extends Dialog {
    
    protected Context mContext = null;
    protected Window mWindow = null;
    
    public BaseResDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature is requested in onCreate, before a subclass can set its content view.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mWindow = this.getWindow();
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Touches outside the dialog do not close it; subclasses close it through dismiss or
        // mBackListener.
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void dismiss() {
        try {
            // Any exception from the platform dismiss is printed and swallowed, so callers can
            // dismiss without guarding.
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    protected int getResId(String name){
        // Resolves a resource of the given type by name through MRes.
        return MRes.getId(this.getContext(), "id", name);
    }
    
    protected int getResString(String name){
        return MRes.getId(this.getContext(), "string", name);
    }
    
    protected int getResLayout(String name){
        return MRes.getId(this.getContext(), "layout", name);
    }
    
    protected int getResDraw(String name){
        return MRes.getId(this.getContext(), "drawable", name);
    }
    
    protected int getResAnim(String name){
        return MRes.getId(this.getContext(), "anim", name);
    }
    
    protected View getRView(View parent, String name){
        // Returns null for a null parent instead of searching.
        return parent==null?null:parent.findViewById(getResId(name));
    }
    
    protected String getRString(String name){
        return mContext.getResources().getString(getResString(name));
    }
    
    
    protected View getRLayout(String name){
        // Inflates with no parent, so the root's layout params from the XML are not applied until
        // it is added to a parent.
        return LayoutInflater.from(mContext).inflate(getResLayout(name), null);
    }
    
    protected Drawable getRDraw(String name){
        return mContext.getResources().getDrawable(getResDraw(name));
    }
    
    /** 返回键监听 **/
    protected SimpleClickListener mBackListener = new SimpleClickListener(){

        @Override
        public void onClick() {
            BaseResDialog.this.dismiss();
        }
        
    };
}
