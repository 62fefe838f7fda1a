/*
 * Appends an image from the assets to an EditText as an ImageSpan drawn over a short text tag
 * built from the image name, and returns whether the append was reached.
 */
package com.mellenia.android.ui.mgr;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.mellenia.android.bitmap.BitmapTool;

import java.io.File;

public class ImageSpanInserter {

	public static boolean insertImage(Context context, AssetManager assetManager, EditText editor, String imageFolder, String imageName) {
		boolean result = false;
		if (editor != null && !TextUtils.isEmpty(imageFolder) && !TextUtils.isEmpty(imageName)) {
			try {
				// For folder emoji and name smile.png, the asset path is emoji/smile.png and the
				// tag is /smile, because the extension after the last dot is cut.
				String imagePath = imageFolder + File.separator + imageName;
				String imageTag = File.separator + imageName;
				int extIndex = imageName.lastIndexOf(".");
				if (extIndex != -1) {
					imageTag = File.separator + imageName.substring(0, extIndex);
				}
				Bitmap bitmap = BitmapTool.decodeAssetFile(assetManager, imagePath);
				ImageSpan span = new ImageSpan(context, bitmap);
				SpannableString ss = new SpannableString(imageTag);
				ss.setSpan(span, 0, imageTag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				editor.append(ss);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
