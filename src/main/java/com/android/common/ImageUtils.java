package com.android.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <p>Description: 图片转换、旋转与保存</p>
 */
public class ImageUtils {

	/**
	 * 图片压缩为字节
	 * @param bitmap 图片
	 * @param format 压缩格式
	 * @param quality 压缩质量 0-100
	 * @param recycle 完成后是否回收图片
	 * @return 字节；图片为空或已回收时返回 null
	 */
	public static byte[] bitmap2Bytes(Bitmap bitmap, Bitmap.CompressFormat format, int quality, boolean recycle) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(format, quality, bos);
		if (recycle) {
			bitmap.recycle();
		}
		return bos.toByteArray();
	}

	/**
	 * 字节解码为图片
	 * @param data 图片数据
	 * @return 图片；数据为空或不能解码时返回 null
	 */
	public static Bitmap bytes2Bimap(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Drawable 画到一张新的图片上（不共用 Drawable 内部的图片，可放心回收）
	 * @param drawable Drawable
	 * @return 新图片；drawable 为空时返回 null
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap.Config config = (drawable.getOpacity() != PixelFormat.OPAQUE) ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 旋转图片（原图不回收）
	 * @param bitmap 图片
	 * @param degrees 顺时针角度
	 * @return 旋转后的新图片；角度为 0（360 的倍数）时返回原图
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		if (bitmap == null || degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 图片保存为文件（覆盖已有文件）
	 * @param path 文件路径
	 * @param bitmap 图片
	 * @param format 压缩格式
	 * @param quality 压缩质量 0-100
	 * @param recycle 完成后是否回收图片
	 * @return 保存成功返回 true
	 */
	public static boolean bitmapToFile(String path, Bitmap bitmap, Bitmap.CompressFormat format, int quality,
			boolean recycle) {
		if (TextUtils.isEmpty(path) || bitmap == null || bitmap.isRecycled()) {
			return false;
		}
		boolean result = false;
		BufferedOutputStream bos = null;
		try {
			File file = new File(path);
			if (file.isFile()) {
				file.delete();
			}
			bos = new BufferedOutputStream(new FileOutputStream(file));
			result = bitmap.compress(format, quality, bos);
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (recycle && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		return result;
	}
}
