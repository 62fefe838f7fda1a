/*
 * Static helpers for a UI layer. They build the app's storage paths under external storage, test
 * whether a URL names an HTTP image, hand text, pictures or links to other apps through intents,
 * save a snapshot of a view as a JPEG, and shorten large counts using string resources looked up
 * by name through MRes. The methods share no state except the path constants.
 */
package com.mellenia.android.ui.mgr;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.android.common.MRes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class MelleniaUtils {

    /**
     * Read once at class load; every path constant below is built from it.
     */
    private static final String SD_DIR      = Environment.getExternalStorageDirectory().getPath();
    private static final String FILE_SEP    = File.separator;
    /**
     * Forces both a leading and a trailing separator, so a storage path of sdcard becomes /sdcard/
     * and a folder name can be appended directly.
     */
    private static final String SDCARD      = SD_DIR.startsWith("/") ? SD_DIR + FILE_SEP
                                                    : (FILE_SEP + SD_DIR + FILE_SEP);
    /**
     * All app folders nest under this hidden folder, so DATABASE_PATH ends in .mellenia/user/db/
     * with a trailing separator.
     */
    public static final String MELLENIA_PATH  = SDCARD + ".mellenia" + FILE_SEP;
    public static final String BACKUP_PATH  = MELLENIA_PATH + "backup" + FILE_SEP;
    public static final String USER_PATH    = MELLENIA_PATH + "user" + FILE_SEP;
    public static final String DATABASE_PATH = USER_PATH + "db" + FILE_SEP;

    public static boolean isHttpImage(String url) {
        return (!TextUtils.isEmpty(url) && url.startsWith("http://") &&
                (url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".png") || url.endsWith(".gif")));
    }
    
    /**
     * Returns early only when there is no context, or when the text is empty and the list is null;
     * an empty list with text still goes on and is sent as text/plain.
     */
    public static void share(Context ctx, String contentText, ArrayList<String> picturePaths) {
        if (ctx == null || (TextUtils.isEmpty(contentText) && picturePaths == null)) {
            return;
        }
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        // The text goes into both the SMS extra and EXTRA_TEXT, so messaging apps and generic
        // share targets can each find it.
        intent.putExtra("sms_body", contentText);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, contentText);
        
        // Two or more paths switch to ACTION_SEND_MULTIPLE with a list of file URIs; exactly one
        // path keeps ACTION_SEND with a single stream.
        if (picturePaths != null && picturePaths.size() > 1) {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (String path : picturePaths) {
                uris.add(Uri.fromFile(new File(path)));
            }
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.setType("image/*");
        } else if (picturePaths != null && picturePaths.size() == 1) {
            Uri uri = Uri.fromFile(new File(picturePaths.get(0)));
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");
        } else {
            intent.setType("text/plain");
        }
        try {
            // NEW_TASK allows starting from a non-activity context; if no app handles the intent,
            // the exception is swallowed and nothing happens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
    
    public static void startURL(Context ctx, String url) {
        if(ctx == null || TextUtils.isEmpty(url)) {
            return;
        }
        
        try {
            Uri uri = Uri.parse((url.startsWith("http://") || url.startsWith("https://")) ? url : "http://" + url);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(i);
        } catch (ActivityNotFoundException e) {
            
        }
    }

    /**
     * Returns true only when compress reports success; a null view, an empty path, no drawing
     * cache or a file that cannot be opened all give false.
     */
    public static boolean decodeView(View view, String path) {
        boolean sd = false;
        if (view == null || TextUtils.isEmpty(path)) {
            return sd;
        }
        // Any old file at the path is removed first, so a failed capture does not leave an earlier
        // image behind.
        File tmpFile = new File(path);
        if (tmpFile.isFile()) {
            tmpFile.delete();
        }

        view.setDrawingCacheEnabled(true);
        Bitmap drawingCache = view.getDrawingCache();
        if (drawingCache == null) {
            view.setDrawingCacheEnabled(false);
            return sd;
        }
        // The cache is copied before caching is switched off, because disabling it may discard the
        // cached bitmap; the copy is recycled in finally.
        Bitmap cacheBmp = Bitmap.createBitmap(drawingCache);
        view.setDrawingCacheEnabled(false);
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Quality 100 keeps maximum JPEG quality; the result of compress becomes the return
            // value.
            sd = cacheBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (cacheBmp != null && !cacheBmp.isRecycled()) {
                cacheBmp.recycle();
            }
        }

        return sd;
    }

    /**
     * Counts from 100000000 are divided by 100000000, and counts from 10000 by 10000, as doubles
     * and passed to a format string resource; for example, 25000 gives 2.5 into the
     * count_million_format pattern. Smaller values, including negatives, print as they are.
     */
    public static String getFormatNumber(Context ctx, long value) {
        String rs = "";
        if (value >= 100000000) {
            String afrm = ctx.getString(MRes.getId(ctx, "string", "count_billion_format"));
            rs = String.format(afrm, value / 100000000.0);
        } else if (value >= 10000) {
            String afrm = ctx.getString(MRes.getId(ctx, "string", "count_million_format"));
            rs = String.format(afrm, value / 10000.0);
        } else {
            rs = String.valueOf(value);
        }
        return rs;
    }

    /**
     * Uses integer division, so the count is truncated and then followed by a suffix resource. For
     * example, 1999 gives 1 plus count_thousand_add, 150 gives 1 plus count_hundred_add, and
     * values under 100 print unchanged.
     */
    public static String getNumberAdd(Context ctx, long value) {
        StringBuffer sb = new StringBuffer();
        if (value >= 100000000) {
            sb.append(value / 100000000);
            sb.append(ctx.getString(MRes.getId(ctx, "string", "count_billion_add")));
        } else if (value >= 10000) {
            sb.append(value / 10000);
            sb.append(ctx.getString(MRes.getId(ctx, "string", "count_million_add")));
        } else if (value >= 1000) {
            sb.append(value / 1000);
            sb.append(ctx.getString(MRes.getId(ctx, "string", "count_thousand_add")));
        } else if (value >= 100) {
            sb.append(value / 100);
            sb.append(ctx.getString(MRes.getId(ctx, "string", "count_hundred_add")));
        } else {
            sb.append(value);
        }
        return sb.toString();
    }
}
