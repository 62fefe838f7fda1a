/*
 * Shows one settings screen filling the window, chosen by the "type" extra: 0 gives the backup
 * settings fragment and 1 the app settings fragment. onCreate builds a bare FrameLayout as the
 * container and replaces its content with the fragment from createFragment. launchForResult is the
 * entry point that supplies the extra.
 */
package com.mellenia.android.backup.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SlidingPaneLayout;
import android.widget.FrameLayout;

import com.mellenia.android.backup.ui.settings.AppSettingFragment;
import com.mellenia.android.backup.ui.settings.BackupSettingFragment;
import com.mellenia.android.base.BaseContextMenuFragActivity;
import com.mellenia.android.base.BaseV4Fragment;

/**
 * Shows the settings page chosen by the "type" extra in a Fragment.
 **/
public class BackupSettingActivity extends BaseContextMenuFragActivity {

    /**
     * The page type.
     */
    private int type = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout layout = new FrameLayout(this);
        // Id 100 links this container to the replace call below.
        layout.setId(100);
        layout.setLayoutParams(new SlidingPaneLayout.LayoutParams(
                SlidingPaneLayout.LayoutParams.MATCH_PARENT,
                SlidingPaneLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);

        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", -1);
        }

        // Any type other than 0 or 1, including the -1 default, gives null and leaves the frame
        // empty.
        BaseV4Fragment frag = createFragment();
        if (frag != null) {
            FragmentManager fragManager = getSupportFragmentManager();
            FragmentTransaction fragTran = fragManager.beginTransaction();
            fragTran.replace(100, frag);
            fragTran.commit();
        }
    }

    /**
     * Left empty because this activity shows no title view of its own, so there is nothing to
     * switch.
     */
    @Override
    public void onShowCancelTitleRight() {

    }

    @Override
    public void onShowNormalTitleRight() {

    }

    private BaseV4Fragment createFragment() {
        BaseV4Fragment frag = null;
        switch (type) {
            case 0:
                frag = new BackupSettingFragment();
                break;
            case 1:
                frag = new AppSettingFragment();
                break;
        }
        return frag;
    }

    public static void launchForResult(Activity activity, int type, int requestCode) {
        // A null activity or a negative type starts nothing, so the caller gets no result.
        if (activity != null && type >= 0) {
            Intent intent = new Intent(activity, BackupSettingActivity.class);
            intent.putExtra("type", type);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
