/*
 * Background task base that owns a Cursor. A subclass fills cursor and steps through it with
 * moveToNext, and closeCursor closes and drops it. Both methods do nothing once the cursor is null
 * or closed.
 */
package com.mellenia.android.base;

import android.content.Context;
import android.database.Cursor;

/**
 * 带游标的后台任务：子类把查询结果放到 cursor，逐条处理后关闭
 */
public abstract class BaseCursorRunnable extends BaseRunnable {

    /** 当前处理的游标 **/
    protected Cursor cursor = null;

    /**
     * fn:构造函数
     * @param context  Activity
     */
    public BaseCursorRunnable(Context context) {
        super(context);
    }

    /**
     * fn:游标移到下一条；已到最后时游标停在末尾之后（isAfterLast），读取到的记录为空
     */
    public void moveToNext() {
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToNext();
        }
    }

    /**
     * fn:关闭游标并置空
     */
    public void closeCursor() {
        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
            // Set to null so later calls to moveToNext and closeCursor do nothing.
            cursor = null;
        }
    }
}
