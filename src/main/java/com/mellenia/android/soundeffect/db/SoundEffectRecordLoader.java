/*
 * Reads and writes rows of the record table through the shared connection from
 * SoundEffectDbManager, mapping each row to a SoundEffectRecordBean and back. Methods that take a
 * database argument fall back to the manager's connection when given null. queryByType,
 * queryByRecordId and save return null or do nothing when no connection is available. save chooses
 * between update and insert by matching the bean's sound_id against r_id. toValues and fromCursor
 * are the two halves of the mapping, and both URL columns pass through DesUtils with the key from
 * JLAuth.DBK() in each direction. Every write stamps date with the current time, which queryByType
 * uses to list the newest rows first.
 */
package com.mellenia.android.soundeffect.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mellenia.android.api.bean.BaseBean;
import com.android.common.DesUtils;
import com.mellenia.android.jni.JLAuth;
import com.mellenia.android.soundeffect.api.SoundEffectAPI;
import com.mellenia.android.soundeffect.bean.SoundEffectRecordBean;

import java.util.ArrayList;
import java.util.List;

public class SoundEffectRecordLoader {
    private static SQLiteDatabase getDatabase() {
        // Null until SoundEffectDbManager.initialize has run, or after close.
        return SoundEffectDbManager.getInstance() == null ? null : SoundEffectDbManager.getInstance().getDatabase();
    }

    /**
     * 查找记录
     */
    public static List<BaseBean> queryByType(SQLiteDatabase database, int type) {
        if (database == null) database = getDatabase();
        if (database == null) return null;
        List<BaseBean> listBeans = null;
        String sql = "SELECT * FROM record";
        String where = null;
        // type is compared with RecordType ordinals; an unmatched type returns null rather than an
        // empty list.
        if (type == SoundEffectAPI.RecordType.PLAY.ordinal()) {
            where = " WHERE is_play =? ";
        } else if (type == SoundEffectAPI.RecordType.DOWN.ordinal()) {
            where = " WHERE is_down =? ";
        } else if (type == SoundEffectAPI.RecordType.FAVORITY.ordinal()) {
            where = " WHERE is_favority =? ";
        } else if (type == SoundEffectAPI.RecordType.ZHAN.ordinal()) {
            where = " WHERE is_zhan =? ";
        } else {
            return listBeans;
        }
        where += " ORDER BY date DESC ";
        sql += where;
        // The single argument "1" fills the placeholder, so only rows whose flag column equals
        // exactly 1 match; for PLAY the query reads "SELECT * FROM record WHERE is_play =?  ORDER
        // BY date DESC " with "1".
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(1)});
        // Once the query has run the result is an empty list, not null, even when the cursor is
        // null or has no rows.
        listBeans = new ArrayList<BaseBean>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        SoundEffectRecordBean itemBean = fromCursor(cursor);
                        // Rows with a null or empty title are left out of the result.
                        if (itemBean != null && !TextUtils.isEmpty(itemBean.title)) {
                            listBeans.add(itemBean);
                        }
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        return listBeans;
    }

    /**
     * 根据记录编号获取记录
     */
    public static SoundEffectRecordBean queryByRecordId(long recordId) {
        SQLiteDatabase database = getDatabase();

        // Ids of zero or below return null without querying.
        if (database == null || recordId <= 0) {
            return null;
        }

        SoundEffectRecordBean itemBean = null;
        Cursor cursor = database.rawQuery("SELECT * FROM record WHERE r_id =? ", new String[]{String.valueOf(recordId)});
        if (cursor != null) {
            // If several rows share the r_id, only the first one is read.
            if (cursor.moveToFirst()) {
                itemBean = fromCursor(cursor);
            }
            cursor.close();
        }
        return itemBean;
    }

    // Updates the record if one with the same r_id exists, otherwise inserts it
    public static void save(SQLiteDatabase database, SoundEffectRecordBean itemBean) {
        if (database == null) database = getDatabase();
        if (database == null) return;
        if (itemBean == null) return;

        // The bean's sound_id is the key stored in r_id.
        if (exists(database, itemBean.sound_id)) {
            update(database, itemBean);
        } else {
            insert(database, itemBean);
        }
    }

    private static boolean exists(SQLiteDatabase database, long r_id) {
        boolean isExists = false;
        // count(*) always yields one row, so moveToFirst fails only when the query itself returns
        // nothing.
        Cursor cursor = database.rawQuery("SELECT count(*) FROM record WHERE r_id =? ", new String[]{String.valueOf(r_id)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                cursor.close();
                if (count > 0) {
                    isExists = true;
                }
            } else {
                cursor.close();
            }
        }
        return isExists;
    }

    public static void insert(SQLiteDatabase database, SoundEffectRecordBean itemBean) {
        if (database == null) database = getDatabase();
        database.insert("record", null, toValues(itemBean));
    }
    private static void update(SQLiteDatabase database, SoundEffectRecordBean itemBean) {
        // The where clause is built from the numeric sound_id and updates every row that shares
        // that r_id.
        database.update("record", toValues(itemBean),
                "r_id=" + itemBean.sound_id, null);
    }

    public static SoundEffectRecordBean fromCursor(Cursor cursor) {
        if (cursor != null) {
            SoundEffectRecordBean itemBean = new SoundEffectRecordBean();
            // sound_id comes from r_id, not from the autoincrement _id.
            itemBean.sound_id = cursor.getLong(cursor.getColumnIndex("r_id"));
            itemBean.p_cate_id = cursor.getLong(cursor.getColumnIndex("p_cate_id"));
            itemBean.p_cate_name = cursor.getString(cursor.getColumnIndex("p_cate_name"));
            itemBean.s_cate_id = cursor.getLong(cursor.getColumnIndex("s_cate_id"));
            itemBean.s_cate_name = cursor.getString(cursor.getColumnIndex("s_cate_name"));
            itemBean.title = cursor.getString(cursor.getColumnIndex("title"));
            {
                // URLs are stored encrypted
                String sourceUrl = cursor.getString(cursor.getColumnIndex("source_url"));
                // A null or empty stored URL becomes null instead of being passed to decrypt.
                if (!TextUtils.isEmpty(sourceUrl)) {
                    sourceUrl = DesUtils.decrypt(sourceUrl, JLAuth.DBK());
                } else {
                    sourceUrl = null;
                }

                String newUrl = cursor.getString(cursor.getColumnIndex("new_url"));
                if (!TextUtils.isEmpty(newUrl)) {
                    newUrl = DesUtils.decrypt(newUrl, JLAuth.DBK());
                } else {
                    newUrl = null;
                }
                itemBean.setUrl(sourceUrl, newUrl);
            }
            // is_play and is_down hold counts, copied into play_count and down_count.
            itemBean.play_count = cursor.getInt(cursor.getColumnIndex("is_play"));
            itemBean.down_count = cursor.getInt(cursor.getColumnIndex("is_down"));
            // Any nonzero stored value reads as true.
            itemBean.zhan = (cursor.getInt(cursor.getColumnIndex("is_zhan")) == 0) ? false : true;
            itemBean.cai = (cursor.getInt(cursor.getColumnIndex("is_cai")) == 0) ? false : true;
            itemBean.favority= (cursor.getInt(cursor.getColumnIndex("is_favority")) == 0) ? false : true;
            itemBean.update_date = cursor.getLong(cursor.getColumnIndex("date"));
            return itemBean;
        }
        return null;
    }

    private static ContentValues toValues(SoundEffectRecordBean itemBean) {
        if (itemBean == null) return null;
        ContentValues contentValues = new ContentValues();
        contentValues.put("r_id", itemBean.sound_id);
        contentValues.put("p_cate_id", itemBean.p_cate_id);
        contentValues.put("p_cate_name", itemBean.p_cate_name);
        contentValues.put("s_cate_id", itemBean.s_cate_id);
        contentValues.put("s_cate_name", itemBean.s_cate_name);
        contentValues.put("title", itemBean.title);
        // An empty URL leaves the column out: an insert then stores NULL, while an update keeps
        // the value already stored.
        if (!TextUtils.isEmpty(itemBean.getSourceUrl())) {
            String sourceUrl = DesUtils.encrypt(itemBean.getSourceUrl(), JLAuth.DBK());
            contentValues.put("source_url", sourceUrl);
        }
        if (!TextUtils.isEmpty(itemBean.getNewUrl())) {
            String newUrl = DesUtils.encrypt(itemBean.getNewUrl(), JLAuth.DBK());
            contentValues.put("new_url", newUrl);
        }
        contentValues.put("is_play", itemBean.play_count);
        contentValues.put("is_down", itemBean.down_count);
        contentValues.put("is_zhan", (itemBean.zhan) ? 1 : 0);
        contentValues.put("is_cai", (itemBean.cai) ? 1 : 0);
        contentValues.put("is_favority", (itemBean.favority) ? 1 : 0);
        // date records the time of this write, not a value from the bean; fromCursor reads it back
        // into update_date.
        contentValues.put("date", System.currentTimeMillis());
        return contentValues;
    }
}
