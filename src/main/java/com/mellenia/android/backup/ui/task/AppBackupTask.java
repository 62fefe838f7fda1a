/*
 * Copies the APKs of a list of apps into a backup directory on whatever thread runs it, and
 * reports progress through a ProgressReporter on a 0 to 1000 scale. start must be called first to
 * store the listener, directory and app list and to set state to 1. run then copies each app in
 * order via AppUtils.copyApk, and a per-app ProgressCallback turns that app's own progress into
 * overall progress. Setting state to 0 from elsewhere stops the loop before the next app.
 */
package com.mellenia.android.backup.ui.task;

import android.content.Context;
import android.text.TextUtils;

import com.android.common.MRes;
import com.mellenia.android.backup.sync.ProgressReporter;
import com.mellenia.android.backup.bean.AppsBean;
import com.mellenia.android.backup.ui.utils.AppUtils;
import com.mellenia.android.base.BaseRunnable;

import java.util.List;

public class AppBackupTask extends BaseRunnable implements Runnable {

    private ProgressReporter progressReporter = null;
    private List<AppsBean> apps = null;
    private String backupDir = null;
    private String taskTitle = null;

    public AppBackupTask(Context context) {
        super(context);
        progressReporter = new ProgressReporter();
        taskTitle = MRes.getRString(context, "backup_app");
    }

    public void start(ProgressReporter.ProgressListener callback, String backupPath, List<AppsBean> apps) {
        this.state = 1;
        progressReporter.setListener(callback);
        this.backupDir = backupPath;
        this.apps = apps;
    }

    @Override
    public void run() {
        // A missing context or directory, or a null or empty list, ends the run at once with
        // notifyFinished, so the listener still gets a finish event and nothing is copied.
        if (context == null ||
                TextUtils.isEmpty(backupDir)) {
            progressReporter.notifyFinished();
            return;
        }

        if(apps == null ||
                apps.size() <= 0){
            progressReporter.notifyFinished();
            return;
        }
        // State goes from 1 (started) to 2 (running) here, and to 3 after the loop, also when the
        // loop was stopped early.
        this.state = 2;

        int size = apps != null? apps.size() : 0;

        progressReporter.setPageAndFrameRate(0, size);
        progressReporter.postProgress(
                taskTitle,
                taskTitle,
                0);
        for(int i = 0; i < size; i++){
            // state 0 means the task was stopped
            if(this.state == 0){
                break;
            }
            AppsBean appsBean = apps.get(i);
            progressReporter.setPageAndFrameRate(i + 1, size);
            // Progress before copying app i is i/size of 1000; with 4 apps, the third (i = 2)
            // posts 500.
            progressReporter.postProgress(
                    taskTitle,
                    appsBean.getBTitle(),
                    (int)(((float)i / size) * 1000));
            AppUtils.copyApk(new ProgressCallback(i + 1, size), backupDir, appsBean);
        }

        this.state = 3;
        progressReporter.notifyFinished();
    }

    private class ProgressCallback implements AppUtils.ProgressCallback{

        private int index = 0;
        private int total = 0;

        public ProgressCallback(int index, int total){
            this.index = index;
            this.total = total;
        }

        @Override
        public void onProgress(AppsBean appsBean, float progress) {
            // Maps the app's own progress into its slice of the 1000 scale: slice width 1000/total
            // times progress, plus the (index - 1) slices already done. For index 3 of 4 and
            // progress 0.5 this is 125 + 500 = 625.
            int progressRes = (int)((float)1000 / total * progress + (index - 1) * 1000 / total);
            progressReporter.postProgress(
                    taskTitle,
                    appsBean.getBTitle(),
                    progressRes);
        }
    }
}
