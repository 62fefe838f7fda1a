/*
 * File helpers for UTF-8 text, whole-file bytes, directory creation and readable size labels.
 * readFile decodes what File2Byte returns. writeFile creates the parent folder through
 * createOrExistsFolder before it truncates and writes. IO errors are printed and reported as null
 * or false rather than thrown.
 */
package com.android.common;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * <p>Description: 文件读写工具类</p>
 */
public class FileUtils {
	/** 编码 **/
	private static final String ENCODE = "UTF-8";

	/**
	 * 读取文本文件（UTF-8）
	 * @param path 文件路径
	 * @return 文件内容；文件不存在或读取失败时返回 null
	 */
	public static String readFile(String path) {
		// Any failure inside File2Byte, such as an empty path, a directory or a read error,
		// arrives as null and is returned as null.
		byte[] data = File2Byte(path);
		String result = null;
		if (data != null) {
			try {
				result = new String(data, ENCODE);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 写入文本文件（UTF-8），覆盖原有内容，上级目录不存在时创建
	 * @param path 文件路径
	 * @param text 文本
	 * @return 写入成功返回 true
	 */
	public static boolean writeFile(String path, String text) {
		if (TextUtils.isEmpty(path) || text == null) {
			return false;
		}
		boolean result = false;
		File file = new File(path);
		// A bare name such as "a.txt" has no parent, so no folder is made; if mkdirs fails,
		// opening the stream throws and false is returned.
		if (file.getParentFile() != null) {
			createOrExistsFolder(file.getParentFile());
		}
		OutputStream os = null;
		try {
			// Append is false, so an existing longer file is cut down to exactly the new text.
			os = new FileOutputStream(file, false);
			os.write(text.getBytes(ENCODE));
			os.flush();
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 目录存在时直接返回，不存在时创建（含上级目录）
	 * @param folder 目录
	 * @return 目录存在或创建成功返回 true
	 */
	public static boolean createOrExistsFolder(File folder) {
		if (folder == null) {
			return false;
		}
		// A path that exists as a regular file is not a directory, so mkdirs fails and false is
		// returned.
		if (folder.isDirectory()) {
			return true;
		}
		return folder.mkdirs();
	}

	/**
	 * 读取文件的全部字节
	 * @param path 文件路径
	 * @return 文件内容；文件不存在或读取失败时返回 null
	 */
	public static byte[] File2Byte(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		byte[] result = null;
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			// The length only sizes the first buffer; the loop reads until end of stream, so the
			// result holds whatever the stream delivers.
			ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			result = bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 文件大小转为可读文本，如 512B、1.50K、2.00M、1.20G
	 * @param size 字节数
	 * @return 文本
	 */
	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		String result;
		// Thresholds are powers of 1024: 1536 bytes gives 1536/1024.0 = 1.5, printed "1.50K", and
		// 1048576 gives "1.00M"; negative sizes land in this first branch.
		if (size < 1024) {
			result = size + "B";
		} else if (size < 1048576) {
			result = df.format(size / 1024.0) + "K";
		} else if (size < 1073741824) {
			result = df.format(size / 1048576.0) + "M";
		} else {
			result = df.format(size / 1073741824.0) + "G";
		}
		return result;
	}
}
