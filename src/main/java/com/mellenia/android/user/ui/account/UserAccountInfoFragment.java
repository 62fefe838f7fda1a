/*
 * Shows and edits the signed-in user's profile: account, real name, nickname, email, sex,
 * signature, introduction and photo. Two copies of the profile are kept in step: the
 * application-wide one from BaseApplication, which drives most of the display, and the userInfo
 * field, filled by a server request when the view is set up. Each edit goes through UserCenterAPI
 * with a CommonHttpHandler whose integer tag (257 to 263) tells httpListener which response
 * arrived. The second tag carries the submitted value, so the handler can apply it to both copies
 * and then call refreshViews. Screens started for a result (email, sex list, icon) report back
 * through onActivityResult by request code.
 */
package com.mellenia.android.user.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserCenterAPI;
import com.mellenia.android.api.UserDictAPI;
import com.mellenia.android.api.bean.DictBean;
import com.mellenia.android.api.bean.ServerInfoBean;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.api.parse.DictParseAPI;
import com.mellenia.android.api.parse.UserCenterParseAPI;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.listener.DebouncedClickListener;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.view.ItemLeftTextRightContentView;
import com.mellenia.android.user.ui.activity.UserAccountFragActivity;
import com.mellenia.android.user.ui.activity.UserDictListActivity;
import com.mellenia.android.user.ui.view.UserIconUpdateView;

import java.util.ArrayList;

/**
 * 用户个人信息界面。
 */
public class UserAccountInfoFragment extends BaseV4Fragment implements MelleniaAPIUtils.Defs {

    /**
     * Filled in refreshViews by formatting the user id with the user_id_format string.
     */
    private TextView userIdView = null;

    private UserIconUpdateView userIconView = null;

    /**
     * Rows for each profile field, found by resource id in setupView; every row except accountItem
     * gets a click listener, so the account row is display-only.
     */
    private ItemLeftTextRightContentView
        accountItem = null,
        realNameItem = null,
        nickItem = null,
        emailItem = null,
        sexItem = null,
        signItem = null,
        introItem = null;

    /**
     * Profile returned by the tag 257 request; it stays null until that succeeds, and while null
     * the real name, nickname, signature and introduction rows ignore clicks.
     */
    private UserInfoBean userInfo = null;

    /**
     * Sex options, fetched on the first click of the sex row and reused afterwards; the list
     * position chosen in UserDictListActivity indexes into it both in onActivityResult and in the
     * tag 259 response.
     */
    private ArrayList<DictBean> sexList = null;

    /**
     * Each dialog is kept in a field so its confirm callback can read the entered text back from
     * the same instance.
     */
    private com.mellenia.android.ui.dialog.InputDialog
        realNameDialog = null,
        nickDialog = null,
        signDialog = null,
        introDialog = null;

    @Override
    protected View setupContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(getResLayout("activity_user_account_info"), parent, false);
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
    }

    /**
     * Casts whatever getRView finds under the given id, so each id passed in must name an
     * ItemLeftTextRightContentView in the layout.
     */
    private ItemLeftTextRightContentView findItemView(String id) {
        return (ItemLeftTextRightContentView)getRView(mView, id);
    }

    /**
     * Views must all be looked up before listeners are attached and before refreshViews runs,
     * because refreshViews writes to every one of them.
     */
    @Override
    protected void setupView() {
        userIdView = (TextView)getRView(mView, "tv_user_id");
        userIconView = (UserIconUpdateView)getRView(mView, "user_icon");
        accountItem = findItemView("sl_user_account");
        realNameItem = findItemView("sl_real_name");
        nickItem = findItemView("sl_user_nick");
        emailItem = findItemView("sl_user_email");
        sexItem = findItemView("sl_user_sex");
        signItem = findItemView("sl_user_sign");
        introItem = findItemView("sl_user_intro");

        setNormalBackMiddleTitleView(getRString("user_info"));

        realNameItem.setOnClickListener(realNameClick);
        nickItem.setOnClickListener(nickClick);
        emailItem.setOnClickListener(emailClick);
        sexItem.setOnClickListener(sexClick);
        signItem.setOnClickListener(signClick);
        introItem.setOnClickListener(introClick);
        userIconView.onCreateView(getActivity(), getString(getResString("user_update_photo")), iconClick);

        accountItem.setArrowVisible(View.GONE);

        // Renders the cached application-wide profile straight away, before the server copy has
        // arrived.
        refreshViews();

        // 初始化的时候加载数据
        if(BaseApplication.getApplication().getUserInfo() != null) {
            // Fetched only when someone is signed in; the tag 257 response replaces the userInfo
            // field and re-renders.
            UserCenterAPI.getUserInfo(new CommonHttpHandler(mContext, 257, null, httpListener));
        }
    }

    /**
     * Opens an input dialog pre-filled with the current real name; on confirm the text is sent as
     * the realname field.
     */
    private DebouncedClickListener realNameClick = new DebouncedClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            if(userInfo != null) {
                realNameDialog = new com.mellenia.android.ui.dialog.InputDialog(mContext, new EventCallback() {
                    @Override
                    public void onEvent() {
                        String content = realNameDialog.getContent();
                        // The entered text rides along as the second tag, so the tag 260 handler
                        // stores exactly what was submitted without reading the dialog again.
                        UserCenterAPI.updateInfo(new CommonHttpHandler(mContext, 260, content, httpListener), "realname", content);
                    }
                });
                realNameDialog.show();
                realNameDialog.setDialogTitle(getRString("user_update_info"));
                realNameDialog.setContent(getRString("user_real_name"), userInfo.getRealName());
            }
        }
    };
    private DebouncedClickListener nickClick = new DebouncedClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            if(userInfo != null) {
                nickDialog = new com.mellenia.android.ui.dialog.InputDialog(mContext, new EventCallback() {
                    @Override
                    public void onEvent() {

                        String content = nickDialog.getContent();
                        // Tag 261 marks a nickname update; its success handler also sets the
                        // activity result to OK.
                        UserCenterAPI.updateInfo(new CommonHttpHandler(mContext, 261, content, httpListener), "nickname", content);
                    }
                });
                nickDialog.show();
                nickDialog.setDialogTitle(getRString("user_update_info"));
                nickDialog.setContent(getRString("user_nick"), userInfo.getNickName());
            }
        }
    };
    /**
     * Unlike the text rows, this opens UserAccountFragActivity (type 1) whether or not userInfo is
     * loaded; its result comes back under request code 1.
     */
    private DebouncedClickListener emailClick = new DebouncedClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            Intent intent = new Intent(mContext, UserAccountFragActivity.class);
            intent.putExtra("type", 1);
            startActivityForResult(intent, 1);
        }
    };
    private DebouncedClickListener sexClick = new DebouncedClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // The first click only loads the list: the tag 258 response stores it and then opens
            // the picker, and later clicks open the picker directly.
            if(sexList == null || sexList.size() <= 0) {
                CommonHttpHandler handler = new CommonHttpHandler(mContext, 258, null, httpListener);
                handler.setSuccessLinstener(httpListener);
                UserDictAPI.getSexListAll(handler);
            } else {
                openSexList();
            }
        }
    };
    private DebouncedClickListener signClick = new DebouncedClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            if(userInfo != null) {
                signDialog = new com.mellenia.android.ui.dialog.InputDialog(mContext, new EventCallback() {
                    @Override
                    public void onEvent() {

                        String content = signDialog.getContent();
                        // Tag 262 marks a signature update; like the nickname, a success also sets
                        // the activity result to OK.
                        UserCenterAPI.updateInfo(new CommonHttpHandler(mContext, 262, content, httpListener), "signature", content);
                    }
                });
                signDialog.show();
                signDialog.setDialogTitle(getRString("user_update_info"));
                signDialog.setContent(getRString("user_sign"), userInfo.getSignature(), 4);
            }
        }
    };
    private DebouncedClickListener introClick = new DebouncedClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            if(userInfo != null) {
                introDialog = new com.mellenia.android.ui.dialog.InputDialog(mContext, new EventCallback() {
                    @Override
                    public void onEvent() {

                        String content = introDialog.getContent();
                        // Tag 263 marks an introduction update, which the success handler copies
                        // into both profiles.
                        UserCenterAPI.updateInfo(new CommonHttpHandler(mContext, 263, content, httpListener), "introduce", content);
                    }
                });
                introDialog.show();
                introDialog.setDialogTitle(getRString("user_update_info"));
                introDialog.setContent(getRString("user_intro"), userInfo.getIntroduce(), 4);
            }
        }
    };
    /**
     * Hands the click to the icon view, which starts its own menu screen; that screen's result
     * reaches the default branch of onActivityResult.
     */
    private View.OnClickListener iconClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            userIconView.onStartMenuActivity();
        }
    };

    /**
     * Request code 1 is the email screen, 2 the sex picker and 3 a plain refresh; any other code
     * goes to the icon view.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 1: {
            if(resultCode == Activity.RESULT_OK) {
                // After the email screen returns OK, the nickname in the application-wide profile
                // is copied into the local copy before re-rendering.
                UserInfoBean info = BaseApplication.getApplication().getUserInfo();
                if(info != null && userInfo != null) {
                    userInfo.setNickName(info.getNickName());
                }
                refreshViews();
                if(getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK);
                }
            }
        } break;
        case 2: {
            if(resultCode == Activity.RESULT_OK) {
                // The picker returns a list position, defaulting to 0. For example, picking the
                // second entry gives 1, which is used only if sexList has at least two items.
                int index = data.getIntExtra("result", 0);
                if(sexList != null && sexList.size() > index) {
                    DictBean dict = sexList.get(index);
                    // No request is sent when the chosen entry's id already equals the current
                    // sex; otherwise the position goes along as the second tag for the tag 259
                    // handler.
                    if(BaseApplication.getApplication().getUserInfo().getSex() != dict.getId()) {
                        UserCenterAPI.updateSex(new CommonHttpHandler(mContext, 259, index, httpListener), dict.getId(), dict.getName());
                    }
                }
            }
        } break;
        case 3: {
            refreshViews();
        } break;
        default: {
            userIconView.onActivityResult(requestCode, resultCode, data);
        } break;
        }

    }

    private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {
        @Override
        public void onHttpSuccess(Object tag, Object tag2, String content) {
            // The application-wide profile is read once per response and, for the update tags,
            // written back through setUserInfo after it is changed.
            UserInfoBean localUserInfo = BaseApplication.getApplication().getUserInfo();
            switch ((Integer)tag) {
            case 257: {
                userInfo = UserCenterParseAPI.getUserInfo(content);
                refreshViews();
            } break;
            case 258: {
                // The parsed list is stored before openSexList runs, because openSexList does
                // nothing while sexList is null.
                sexList = DictParseAPI.getSexList(content);
                openSexList();
            } break;
            case 259: {
                // The position is checked against the list size again here before it is used to
                // look up the entry.
                int index = (Integer)tag2;
                if(sexList != null && sexList.size() > index) {
                    DictBean dict = sexList.get(index);
                    // The id is narrowed to int for the profile's sex field, and the display name
                    // is stored alongside it so refreshViews can show it.
                    localUserInfo.setSex((int)dict.getId());
                    localUserInfo.setSexName(dict.getName());
                    if(userInfo != null) {
                        userInfo.setSex((int)dict.getId());
                        userInfo.setSexName(dict.getName());
                    }
                    BaseApplication.getApplication().setUserInfo(localUserInfo);
                    refreshViews();
                }
            } break;
            case 260: {
                // 实名
                String realName = (String)tag2;
                // Each text update sets the same value on the local copy and the application-wide
                // copy, stores the latter, then re-renders.
                userInfo.setRealName(realName);
                localUserInfo.setRealName(realName);
                BaseApplication.getApplication().setUserInfo(localUserInfo);
                refreshViews();
            } break;
            case 261: {
                // 昵称
                String nickName = (String)tag2;
                userInfo.setNickName(nickName);
                localUserInfo.setNickName(nickName);
                BaseApplication.getApplication().setUserInfo(localUserInfo);
                // getActivity is null-checked because the response can arrive after the fragment
                // has detached.
                if(getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK);
                }
                refreshViews();
            } break;
            case 262: {
                // 签名
                String signature = (String)tag2;
                userInfo.setSignature(signature);
                localUserInfo.setSignature(signature);
                BaseApplication.getApplication().setUserInfo(localUserInfo);
                if(getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK);
                }
                refreshViews();
            } break;
            case 263: {
                // 介绍
                String intro = (String)tag2;
                userInfo.setIntroduce(intro);
                localUserInfo.setIntroduce(intro);
                BaseApplication.getApplication().setUserInfo(localUserInfo);
                refreshViews();
            } break;
            }
        }

        // Failures are ignored here, so the rows keep their previous values.
        @Override
        public void onHttpFailed(Object tag, Object tag2, int httpCode, String content) {
        }
    };

    /**
     * Passes the whole list and a title to UserDictListActivity and asks for dialog mode; the
     * chosen position returns under request code 2.
     */
    private void openSexList() {
        if(sexList != null) {
            Intent intent = new Intent(mContext, UserDictListActivity.class);
            intent.putExtra("title", getString(getResString("user_sex")));
            intent.putExtra("dialog", true);
            intent.putParcelableArrayListExtra("list", sexList);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * The local variable shadows the field: every row except the introduction reads the
     * application-wide profile, and the introduction reads the server copy.
     */
    private void refreshViews() {
        UserInfoBean userInfo = BaseApplication.getApplication().getUserInfo();
        if(userInfo != null) {
            userIconView.updateView();
            // 用户ID
            String id_format = getString(getResString("user_id_format"));
            userIdView.setText(String.format(id_format, userInfo.getUserId()));
            // 用户账号
            accountItem.setText(getRString("user_user_account"), userInfo.getUserName());
            // 实名
            setItemText(realNameItem, getResString("user_real_name"), userInfo.getRealName());
            // 昵称
            setItemText(nickItem, getResString("user_nick"), userInfo.getNickName());
            // 性别
            setItemText(sexItem, getResString("user_sex"), userInfo.getSexName());
            // 签名
            setItemText(signItem, getResString("user_sign"), userInfo.getSignature());
            // 介绍
            if(this.userInfo != null) {
                // The introduction comes from the server copy, so it shows the "not filled" text
                // until the tag 257 request has finished.
                setItemText(introItem, getResString("user_intro"), this.userInfo.getIntroduce());
            } else {
                introItem.setText(getString(getResString("user_intro")), getString(getResString("user_no_write")));
            }
        } else {
            // With nobody signed in, the rows are cleared to empty values rather than the "not
            // filled" text.
            realNameItem.setText(getString(getResString("user_real_name")), "");
            nickItem.setText(getString(getResString("user_nick")), "");
            sexItem.setText(getString(getResString("user_sex")), "");
            signItem.setText(getString(getResString("user_sign")), "");
            introItem.setText(getString(getResString("user_intro")), "");
        }
        ServerInfoBean server = BaseApplication.getApplication().getServerInfo();
        // The email row shows the address only when server info reports email support; otherwise
        // it shows the "not supported" string, even with a profile loaded.
        if(server != null && server.isEmail()) {
            if(userInfo != null) {
                emailItem.setText(getRString("user_email"), userInfo.getEmail());
            } else {
                emailItem.setText(getRString("user_email"), "");
            }
        } else {
            emailItem.setText(getRString("user_email"), getRString("user_email_not_supported"));
        }
    }

    /**
     * Null or empty values show the user_no_write text instead. For example, an empty signature
     * displays that text, while a non-empty one is shown as it is.
     */
    private void setItemText(ItemLeftTextRightContentView item,  int textRes, String valueText) {
        if(item != null) {
            if(!TextUtils.isEmpty(valueText)) {
                item.setText(getString(textRes), valueText);
            } else {
                item.setText(getString(textRes), getString(getResString("user_no_write")));
            }
        }
    }

}
