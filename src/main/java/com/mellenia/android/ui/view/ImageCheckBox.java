/*
 * Compound widget pairing an image with a checkbox, inflated from the view_image_checkbox layout
 * into this LinearLayout. The setters only swap the image or the checkbox's button drawable.
 * isChecked reads the box state on demand, since no change listener is exposed.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ImageCheckBox extends BaseResLinearLayout {

	private ImageView mImageView = null;
	private CheckBox  mCheckBox  = null;
	
	public ImageCheckBox(Context context) {
		super(context);
		initView();
	}

	public ImageCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ImageCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView() {
		// With a null parent the layout root's own params are not applied; the wrap-content params
		// passed to addView size it instead.
		View view = LayoutInflater.from(getContext()).inflate(getResLayout("view_image_checkbox"), null);
		addView(view, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mImageView = (ImageView) view.findViewById(getResId("imageview"));
		mCheckBox = (CheckBox) view.findViewById(getResId("checkbox"));
	}
	
	/**
	 * Takes two drawable resource ids: the first goes to the image, the second becomes the
	 * checkbox's button drawable.
	 */
	public void onCreate(int imageres, int boxres) {
		setImageView(imageres);
		setCheckBox(boxres);
	}
	
	public void setImageView(int res) {
		mImageView.setImageResource(res);
	}
	
	public void setImageView(Drawable drawable) {
		mImageView.setImageDrawable(drawable);
	}
	
	public void setImageView(Bitmap bitmap) {
		mImageView.setImageBitmap(bitmap);
	}
	
	public void setCheckBox(int res) {
		mCheckBox.setButtonDrawable(res);
	}
	
	public void setCheckBox(Drawable drawable) {
		mCheckBox.setButtonDrawable(drawable);
	}
	
	public boolean isChecked() {
		return mCheckBox.isChecked();
	}
}
