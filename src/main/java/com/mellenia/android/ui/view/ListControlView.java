/*
 * Shows a bar of list action buttons (share, backup, merge, select all, cancel all, edit, delete).
 * Which buttons exist for a screen is fixed by a bit mask of Mode flags passed to initView(int,
 * OnControlListener). showMode then re-enables or disables them from the current selection count.
 * Each button click reports its Mode flag to OnControlListener. mMode is the state shared by
 * showView, showMode and the click handlers, so initView(int, ...) must run before showMode gives
 * useful results.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class ListControlView extends BaseResLinearLayout {
    /**
     * Starts as Mode.NONE, so the constructor's showView call hides every button until
     * initView(int, ...) supplies a real mask.
     */
    private int mMode = Mode.NONE;

    private Button mBtnShare  = null;
    private Button mBtnBackup = null;
    private Button mBtnMerge  = null;
    private Button mAllSelect = null;
    private Button mAllCancel = null;
    private Button mBtnEdit = null;
    private Button mBtnDelete = null;

    private OnControlListener mListener = null;

    /**
     * Flags are single bits meant to be ORed together; NONE is bit 0, so any mask with bit 0 set
     * is handled as "show nothing".
     */
    public interface Mode {
        int NONE       = 0x00000001;
        int SHARE      = 0x00000001 << 1;
        int BACKUP     = 0x00000001 << 2;
        int MERGE      = 0x00000001 << 3;
        int ALL_SELECT = 0x00000001 << 4;
        int ALL_CANCEL = 0x00000001 << 5;
        int EDIT = 0x00000001 << 6;
        int DELETE = 0x00000001 << 7;
        int MORE = 0x00000001 << 8;
    }

    public ListControlView(Context context) {
        super(context);

        initView();
    }

    public ListControlView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public ListControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    /** 初期化 */
    private void initView() {
        View mContentView = LayoutInflater.from(getContext()).inflate(getResLayout("view_list_control"), null);
        addView(mContentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 共有
        mBtnShare = (Button)getRView(mContentView, "btn_share");
        // バックアップ
        mBtnBackup = (Button)getRView(mContentView, "btn_backup");
        // 更新（マージ）
        mBtnMerge = (Button)getRView(mContentView, "btn_merge");
        // 全選択
        mAllSelect = (Button)getRView(mContentView, "btn_all_select");
        // 全取消
        mAllCancel = (Button)getRView(mContentView, "btn_all_cancel");
        // 修正
        mBtnEdit = (Button)getRView(mContentView, "btn_edit");
        // 削除
        mBtnDelete = (Button)getRView(mContentView, "btn_delete");

        // mMode is still NONE at this point, so this call sets all seven buttons to GONE.
        showView(mMode, View.VISIBLE, true);

        mBtnShare.setOnClickListener(mShareListener);
        mBtnBackup.setOnClickListener(mBackupListener);
        mBtnMerge.setOnClickListener(mMergeListener);
        mAllSelect.setOnClickListener(mAllSelectListener);
        mAllCancel.setOnClickListener(mAllCancelListener);
        mBtnEdit.setOnClickListener(mEditListener);
        mBtnDelete.setOnClickListener(mDeleteListener);
    }

    /** 初期化 */
    public void initView(int nMode, OnControlListener mListener) {
        // Replaces mode and listener and reapplies the mask; buttons whose bit is absent keep
        // whatever visibility they already had, because the non-NONE branch touches only flagged
        // buttons.
        mMode = nMode;
        this.mListener = mListener;
        showView(mMode, View.VISIBLE, true);
    }

    /** 表示 */
    private void showView(int nMode, int nType, boolean isEnabled) {
        // Example: SHARE|DELETE is 2|128 = 130, so bit 0 is clear and only share and delete get
        // nType and isEnabled; SHARE|NONE is 3, so bit 0 is set and all seven buttons are hidden.
        if((nMode & Mode.NONE) == Mode.NONE) {
            mBtnShare.setVisibility(View.GONE);
            mBtnBackup.setVisibility(View.GONE);
            mBtnMerge.setVisibility(View.GONE);
            mAllSelect.setVisibility(View.GONE);
            mAllCancel.setVisibility(View.GONE);
            mBtnEdit.setVisibility(View.GONE);
            mBtnDelete.setVisibility(View.GONE);
        } else {
            // 共有
            if((nMode & Mode.SHARE) == Mode.SHARE) {
                setVisibilityEnable(mBtnShare, nType, isEnabled);
            }
            // バックアップ
            if((nMode & Mode.BACKUP) == Mode.BACKUP) {
                setVisibilityEnable(mBtnBackup, nType, isEnabled);
            }
            // 更新（マージ）
            if((nMode & Mode.MERGE) == Mode.MERGE) {
                setVisibilityEnable(mBtnMerge, nType, isEnabled);
            }
            // 全選択
            if((nMode & Mode.ALL_SELECT) == Mode.ALL_SELECT) {
                setVisibilityEnable(mAllSelect, nType, isEnabled);
            }
            // 全取消
            if((nMode & Mode.ALL_SELECT) == Mode.ALL_SELECT) {
                // The cancel-all button is governed by the ALL_SELECT bit; the ALL_CANCEL bit is
                // not read here.
                setVisibilityEnable(mAllCancel, nType, isEnabled);
            }
            // 修正
            if((nMode & Mode.EDIT) == Mode.EDIT) {
                setVisibilityEnable(mBtnEdit, nType, isEnabled);
            }
            // 削除
            if((nMode & Mode.DELETE) == Mode.DELETE) {
                setVisibilityEnable(mBtnDelete, nType, isEnabled);
            }
        }
    }

    /** 変更する */
    private void setVisibilityEnable(View mView, int nType, boolean isEnabled) {
        // Visibility and enabled state always change together through this helper.
        mView.setVisibility(nType);
        mView.setEnabled(isEnabled);
    }
    /**
     * モード変化
     *
     * @param nCheckCount 選択数
     * @param nAllCount 全件数
     */
    public void showMode(int nCheckCount, int nAllCount) {
        // 全選択と全取消の表示切替
        if(nAllCount <= 0) {
            // A total of zero or less hides everything through the NONE branch, but the share and
            // merge blocks after this chain still run. For 0 of 0, those buttons come back visible
            // and disabled when their bits are in mMode.
            showView(Mode.NONE, View.GONE, true);
        } else 
        // 未選択の場合は全選択ボタンを表示
        if(nCheckCount == 0) {
            // バックアップ
            if((mMode & Mode.BACKUP) == Mode.BACKUP) {
                // Nothing selected, e.g. 0 of 5: backup and delete are shown but disabled,
                // select-all is shown, and cancel-all is hidden whatever the mask.
                setVisibilityEnable(mBtnBackup, View.VISIBLE, false);
            }
            // 全選択
            if((mMode & Mode.ALL_SELECT) == Mode.ALL_SELECT) {
                setVisibilityEnable(mAllSelect, View.VISIBLE, true);
            }
            // 全取消
            setVisibilityEnable(mAllCancel, View.GONE, true);
            // 削除
            if((mMode & Mode.DELETE) == Mode.DELETE) {
                setVisibilityEnable(mBtnDelete, View.VISIBLE, false);
            }
        } else if(nCheckCount == nAllCount) {
            // バックアップ
            if((mMode & Mode.BACKUP) == Mode.BACKUP) {
                // Everything selected, e.g. 5 of 5: select-all is hidden whatever the mask, and
                // cancel-all, backup and delete are enabled.
                setVisibilityEnable(mBtnBackup, View.VISIBLE, true);
            }

            // 全選択
            setVisibilityEnable(mAllSelect, View.GONE, true);
            // 全取消
            if((mMode & Mode.ALL_SELECT) == Mode.ALL_SELECT) {
                setVisibilityEnable(mAllCancel, View.VISIBLE, true);
            }
            // 削除
            if((mMode & Mode.DELETE) == Mode.DELETE) {
                setVisibilityEnable(mBtnDelete, View.VISIBLE, true);
            }
        } else {
            // バックアップ
            if((mMode & Mode.BACKUP) == Mode.BACKUP) {
                // Partial selection, e.g. 3 of 5: backup and delete are enabled, select-all is
                // shown and cancel-all is hidden. The share and merge blocks below then disable
                // both buttons, since 3 is neither 1 nor 2.
                setVisibilityEnable(mBtnBackup, View.VISIBLE, true);
            }

            // 全選択
            if((mMode & Mode.ALL_SELECT) == Mode.ALL_SELECT) {
                setVisibilityEnable(mAllSelect, View.VISIBLE, true);
            }
            // 全取消
            setVisibilityEnable(mAllCancel, View.GONE, true);
            // 削除
            if((mMode & Mode.DELETE) == Mode.DELETE) {
                setVisibilityEnable(mBtnDelete, View.VISIBLE, true);
            }
        }

        // 1個の場合
        if(nCheckCount == 1) {
            // 共有
            if((mMode & Mode.SHARE) == Mode.SHARE) {
                // Share is enabled only when exactly one item is selected; any other count leaves
                // it visible but disabled.
                setVisibilityEnable(mBtnShare, View.VISIBLE, true);
            }
        } else {
            // 共有
            if((mMode & Mode.SHARE) == Mode.SHARE) {
                setVisibilityEnable(mBtnShare, View.VISIBLE, false);
            }
        }

        // 2個の場合
        if(nCheckCount == 2) {
            // 更新（マージ）
            if((mMode & Mode.MERGE) == Mode.MERGE) {
                // Merge is enabled only when exactly two items are selected, e.g. 2 of 5; any
                // other count leaves it visible but disabled.
                setVisibilityEnable(mBtnMerge, View.VISIBLE, true);
            }
        } else {
            // 更新（マージ）
            if((mMode & Mode.MERGE) == Mode.MERGE) {
                setVisibilityEnable(mBtnMerge, View.VISIBLE, false);
            }
        }
    }

    // 共有
    private View.OnClickListener mShareListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Each button reports its own Mode bit as the item id; with no listener set, the click
            // is ignored.
            if(mListener != null) mListener.onClick(Mode.SHARE);
        }
    };
    // バックアップ
    private View.OnClickListener mBackupListener = new View.OnClickListener() {
        public void onClick(View view) {
            if(mListener != null) mListener.onClick(Mode.BACKUP);
        }
    };
    // 更新（マージ）
    private View.OnClickListener mMergeListener = new View.OnClickListener() {
        public void onClick(View view) {
            if(mListener != null) mListener.onClick(Mode.MERGE);
        }
    };
    // 全選択
    private View.OnClickListener mAllSelectListener = new View.OnClickListener() {
        public void onClick(View view) {
            if(mListener != null) mListener.onClick(Mode.ALL_SELECT);

            // After notifying, the handler swaps select-all for cancel-all itself, so the pair
            // flips before the caller runs showMode.
            mAllSelect.setVisibility(View.GONE);
            mAllCancel.setVisibility(View.VISIBLE);
        }
    };
    // 全取消
    private View.OnClickListener mAllCancelListener = new View.OnClickListener() {
        public void onClick(View view) {
            if(mListener != null) mListener.onClick(Mode.ALL_CANCEL);

            // The mirror of the select-all handler: it shows select-all again and hides
            // cancel-all.
            mAllSelect.setVisibility(View.VISIBLE);
            mAllCancel.setVisibility(View.GONE);
        }
    };
    // 修正
    private View.OnClickListener mEditListener = new View.OnClickListener() {
        public void onClick(View view) {
            if(mListener != null) {
                mListener.onClick(Mode.EDIT);
            }
        }
    };
    // 削除
    private View.OnClickListener mDeleteListener = new View.OnClickListener() {
        public void onClick(View view) {
            if(mListener != null) {
                mListener.onClick(Mode.DELETE);
            }
        }
    };
    /** 押下のリスナー */
    public interface OnControlListener {
        /**
         * nItemId is one of SHARE, BACKUP, MERGE, ALL_SELECT, ALL_CANCEL, EDIT or DELETE.
         */
        void onClick(int nItemId);
    }
}
