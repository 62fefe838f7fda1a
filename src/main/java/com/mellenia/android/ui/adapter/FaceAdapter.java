/*
 * Lists the image files under the "face" asset folder and shows each one as a grid cell. The file
 * list is read once in the constructor; every bind decodes the asset image again, and the position
 * doubles as the item id.
 */
package com.mellenia.android.ui.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.common.MRes;
import com.mellenia.android.bitmap.BitmapTool;

import java.io.File;
import java.io.IOException;

/** Face Adapter */
public class FaceAdapter extends BaseAdapter {
	private Context context = null;
	private String[] faceFiles = null;
	private String faceDir = null;
	private AssetManager assets = null;
	
	/** 构造函数 */
	public FaceAdapter(Context context) {
		this.context = context;
		assets = context.getAssets();
		faceDir = "face";
		try {
			// On IOException faceFiles stays null, which getCount turns into an empty grid.
			faceFiles = assets.list(faceDir);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/** 表情文件路径 */
	public String getFaceDir() {
		return faceDir;
	}
	
	@Override
	public int getCount() {
		return faceFiles != null ? faceFiles.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return getFaceFileName(position);
	}

	/** Face文件名 */
	public String getFaceFileName(int position) {
		// Returns the bare file name; callers prepend getFaceDir and a separator to build the
		// asset path used in getView.
		return faceFiles[position];
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// For example, a file "1.png" is loaded from the asset path face/1.png, using
		// File.separator as the joiner.
		String faceName = faceDir + File.separator + faceFiles[position];
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(MRes.getId(context, "layout", "grid_item_face"), null);
			holder.icon = (ImageView)convertView.findViewById(MRes.getId(context, "id", "iv_icon"));
			holder.icon.setTag(null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Decoding runs on every bind, including for recycled views, so scrolling decodes each
		// image again.
		Bitmap mBitmap = BitmapTool.decodeAssetFile(assets, faceName);
		
        // When decoding returns null the icon is left unchanged, which for a reused view is the
        // image from its last position.
        if (mBitmap != null) {
        	holder.icon.setImageBitmap(mBitmap);
        }
		return convertView;
	}
	
	/** view holder */
	private class ViewHolder {
		ImageView icon;
	}
}
