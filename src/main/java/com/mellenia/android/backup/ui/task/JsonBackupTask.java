/*
 * Adds JSON helpers to the backup progress base for tasks that store their data as one JSON text
 * file. The put, add and get helpers skip null inputs or an empty name and swallow JSONException
 * after printing it. Callers therefore build or read a document without try blocks, but must check
 * for null results. writeBackupFile writes the finished text to backupPath and posts a message
 * before and after the write at full progress.
 */
package com.mellenia.android.backup.ui.task;

import android.content.Context;
import android.text.TextUtils;

import com.android.common.FileUtils;
import com.android.common.MRes;
import com.mellenia.android.backup.bean.IBackupBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonBackupTask extends BackupTaskBase {
    public JsonBackupTask(Context context) {
        super(context);
    }

    public void writeBackupFile(String jsonText) {
        // A null or empty jsonText skips both messages and the write, so nothing is written to
        // backupPath.
        if(!TextUtils.isEmpty(jsonText)){
            // totalCount * 1000 / totalCount is 1000 for any positive totalCount, so both messages
            // show the bar full; the file write is not counted as a slice of its own.
            int progress = totalCount * 1000 / totalCount;
            String start = MRes.getRString(context, "backup_write_file_start");
            reporter.postProgress(
                    "",
                    start,
                    progress);
            FileUtils.writeFile(backupPath, jsonText);
            String finish = MRes.getRString(context, "backup_write_file_end");
            reporter.postProgress(
                    "",
                    finish,
                    progress);
        }
    }

    protected void putJsonArray(JSONObject jsonObject, String name, JSONArray array){
        if(jsonObject != null &&
                !TextUtils.isEmpty(name) &&
                array != null){
            // A JSONException is printed and swallowed, leaving jsonObject without the entry and
            // giving the caller no signal.
            try {
                jsonObject.put(name, array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    protected void putJsonObject(JSONObject jsonObject, String name, JSONObject obj){
        if(jsonObject != null &&
                !TextUtils.isEmpty(name) &&
                obj != null){
            try {
                jsonObject.put(name, obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The bean serializes itself through toJsonObject; a null array or bean adds nothing.
     */
    protected void addBean(JSONArray array, IBackupBean bean) {
        if(array != null &&
                bean != null){
            array.put(bean.toJsonObject());
        }
    }

    protected JSONObject getJsonObject(JSONObject jsonObject, String name){
        JSONObject obj = null;
        if(jsonObject != null &&
                !TextUtils.isEmpty(name)){
            try {
                // has covers the missing-key case; a present key holding a non-object value throws
                // JSONException, which is printed, and null is returned in both cases.
                if(jsonObject.has(name)){
                    obj = jsonObject.getJSONObject(name);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * Same rules as getJsonObject: null for null input, an empty name, a missing key or a value
     * that is not an array.
     */
    protected JSONArray getJsonArray(JSONObject jsonObject, String name){
        JSONArray array = null;
        if(jsonObject != null &&
                !TextUtils.isEmpty(name)){
            try {
                if(jsonObject.has(name)){
                    array = jsonObject.getJSONArray(name);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }
}
