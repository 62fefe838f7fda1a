/*
 * Shows one sound effect passed in through the fragment arguments, loads its detail, the user's
 * use record and payment record from the server, and lets the user play it, like or dislike it,
 * favourite it, download it (paying first when it is priced) and set it as ringtone, notification
 * or alarm sound. Every server call goes through a CommonHttpHandler carrying an integer action
 * tag and an optional state object, and all replies land in httpListener, which parses them into
 * detailBean, recordBean or payBean, adjusts counters and the device-side localRecord, and then
 * calls updateViews. A logged-out user's marks live in localRecord, saved through
 * SoundEffectRecordLoader; a logged-in user's marks are sent to the server and mirrored in
 * recordBean. Downloading runs as a loop: startPayFlow picks one step, the reply to that step
 * calls startPayFlow again, and the loop ends in startDownload, whose success can replay a pending
 * context-menu choice.
 */
package com.mellenia.android.soundeffect.ui.detail;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.DisplayUtil;
import com.android.common.FileUtils;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.bean.BaseBean;
import com.mellenia.android.api.bean.LabelBean;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseRunnable;
import com.mellenia.android.base.BaseV4ContextMenuFragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.core.service.MediaPlayerService;
import com.mellenia.android.core.service.MediaPlayerService2;
import com.mellenia.android.httpfile.HttpFileCacheParam;
import com.mellenia.android.httpfile.HttpFileCacheWork;
import com.mellenia.android.httpfile.HttpFileDownProgress;
import com.mellenia.android.pay.PaymentCallback;
import com.mellenia.android.soundeffect.api.SoundEffectAPI;
import com.mellenia.android.soundeffect.bean.SoundEffectBaseBean;
import com.mellenia.android.soundeffect.bean.SoundEffectDetailBean;
import com.mellenia.android.soundeffect.bean.SoundEffectPayBean;
import com.mellenia.android.soundeffect.bean.SoundEffectRecordBean;
import com.mellenia.android.soundeffect.download.SoundEffectFileUtils;
import com.mellenia.android.soundeffect.download.SoundEffectPayManager;
import com.mellenia.android.soundeffect.data.parse.SoundEffectParser;
import com.mellenia.android.soundeffect.db.SoundEffectRecordLoader;
import com.mellenia.android.soundeffect.ui.activity.SoundEffectFragActivity;
import com.mellenia.android.ui.dialog.LoginDialog;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.dialog.ProgressDialog;
import com.mellenia.android.ui.listener.DebouncedClickListener;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.listener.SimpleClickListener;
import com.mellenia.android.ui.mgr.RingtoneSetter;
import com.mellenia.android.ui.mgr.SystemHelper;
import com.mellenia.android.ui.view.HeadBaseTitleView;
import com.mellenia.android.ui.view.LoadingMessageView;
import com.mellenia.android.ui.view.MusicPlayerControllerView;
import com.mellenia.android.ui.view.anim.PraiseBubbleAnimView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SoundEffectDetailFragment extends BaseV4ContextMenuFragment implements MelleniaAPIUtils.Defs {

    private TextView titleView = null;//铃声名称
    private TextView contentView = null;//详述
    private TextView cate1View = null;//铃声分类
    private TextView cate2View = null;//铃声风格
    private TextView dateView = null;//时间
    private TextView fileSizeView = null;//文件大小
    private TextView freeView = null;//免费标识
    private View chargeLayout = null;//付费时才显示的内容
    private View sourcePriceLayout = null;//原价
    private TextView sourcePriceView = null;//原价
    private TextView nowPriceView = null;//现价
    private LinearLayout labelLayout = null;//多彩标签
    private TextView readCountView = null;//阅读数
    private TextView playCountView = null;//播放数
    private TextView downCountView = null;//下载数
    private TextView zhanCountView = null;//赞
    private TextView caiCountView = null;//踩
    private TextView favorityView = null;//收藏
    private SoundEffectPayManager payManager = null;//支付管理器
    private MusicPlayerControllerView playerControllerView = null;//音频播放控制器
    private PraiseBubbleAnimView praiseBubbleView;//赞气泡
    private LoadingMessageView loadingView = null;//Loading视图
    private ProgressDialog progressDialog = null;//下载进度提示框
    private LoginDialog loginDialog = null;//登陆提示框
    private HttpFileCacheParam cacheParam = null;//下载参数
    /**
     * Byte size shown in the size label and used by startDownload for the initial "0/total" text;
     * written by FileSizeLoader off the UI thread, and 0 means the size is not known yet.
     */
    private long fileSize = 0;//文件大小
    private MediaPlayerService2 playerService = null;
    private SoundEffectBaseBean baseBean = null;//传递来的音效
    private SoundEffectDetailBean detailBean = null;//详述
    /**
     * Server-side use record for a logged-in user; it stays null until action 273 returns one, or
     * until ensureRemoteRecord builds an in-memory one from detailBean.
     */
    private SoundEffectRecordBean recordBean = null;
    /**
     * Device-side use record, read from SoundEffectRecordLoader or built from detailBean by
     * ensureLocalRecord; its flags block repeat likes and dislikes, and down_count == 1 lets
     * startPayFlow skip payment.
     */
    private SoundEffectRecordBean localRecord = null;
    private SoundEffectPayBean payBean = null;//支付Bean
    /**
     * Drawable names for the label chips; addLabelViews cycles through them by label index.
     */
    private List<String> labelColors = null;//标签颜色
    /**
     * Context-menu position to apply once a download finishes; -1 means none. onSelectContextMenu
     * sets it, and the download button clears it so a plain download applies no setting.
     */
    private int pendingMenuIndex = -1;//夙愿动作脚标
    /**
     * Tells "pay info not fetched yet" apart from "fetched but no payment exists", since payBean
     * is null in both cases; startPayFlow branches on the pair.
     */
    private boolean payInfoLoaded = false;

    @Override
    protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getResLayout("activity_sound_effect_detail"), container, false);
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // The sound arrives serialized under the key "object"; setupView and the service
            // connection dereference baseBean without checks, so callers must pass it.
            baseBean = (SoundEffectBaseBean)getArguments().getSerializable("object");
        }
        labelColors = new ArrayList<String>();
        labelColors.add("ic_btn_colorful_green");
        labelColors.add("ic_btn_colorful_red");
        labelColors.add("ic_btn_colorful_yellow");
        labelColors.add("ic_btn_colorful_purple");
        labelColors.add("ic_btn_colorful_blue");
        payManager = new SoundEffectPayManager(getActivity());
        // The order of these entries matches the switch cases 0, 1 and 2 in onSelectContextMenu;
        // the fourth entry, cancel, has no case and does nothing.
        ArrayList<String> strList = new ArrayList<String>();
        strList.add(getRString("sound_ringtone"));//铃声
        strList.add(getRString("sound_notification"));//通知
        strList.add(getRString("sound_alarm"));//闹钟
        strList.add(getRString("cancel"));//取消
        /** 设置ContextMenu功能 */
        setContextMenu(1, 0, -1);
        // 设置音效下载下来后的选项
        setContextMenu(1, getRString("sound_setting"), strList);//音效设置
    }

    @Override
    protected void setupView() {
        // Views are looked up by resource name through getRView instead of generated ids.
        titleView = (TextView) getRView(mView, "tv_title");
        contentView = (TextView) getRView(mView, "tv_content");
        cate1View = (TextView) getRView(mView, "tv_cate1");
        cate2View = (TextView) getRView(mView, "tv_cate2");
        dateView = (TextView) getRView(mView, "tv_date");
        fileSizeView = (TextView) getRView(mView, "tv_file_size");
        freeView = (TextView) getRView(mView, "tv_free");
        chargeLayout = (View) getRView(mView, "ll_charge");
        sourcePriceLayout = (View) getRView(mView, "ll_source_price");
        sourcePriceView = (TextView) getRView(mView, "tv_source_price");
        nowPriceView = (TextView) getRView(mView, "tv_now_price");
        labelLayout = (LinearLayout)getRView(mView, "ll_label");
        readCountView = (TextView) getRView(mView, "tv_read_count");
        zhanCountView = (TextView) getRView(mView, "tv_zhan_count");
        playCountView = (TextView) getRView(mView, "tv_play_count");
        downCountView = (TextView) getRView(mView, "tv_down_count");
        caiCountView = (TextView) getRView(mView, "tv_cai_count");
        favorityView = (TextView) getRView(mView, "tv_favority");
        playerControllerView = (MusicPlayerControllerView) getRView(mView, "music_player_view");
        loadingView = (LoadingMessageView) getRView(mView, "load_msg_view");
        praiseBubbleView = (PraiseBubbleAnimView)getRView(mView, "praise_bubble_view");
        /** 设置头部视图 */
        mFragTitleView.setTitle(getResString("sound_effect_detail"));//铃声详述
        mFragTitleView.setLeftImage(null, 0);
        mFragTitleView.showTitleStyle(1);
        mFragTitleView.setListener(titleListener);
        // The right-hand title text opens context menu 1 through titleListener.
        mFragTitleView.setRightText(getRString("setting"), 0);//设置
        setNormalBackMiddleTitleView(getRString("sound_effect_detail"));//铃声详述
        /** 设置监听器 */
        getRView(mView, "ll_down").setOnClickListener(downClickListener);
        getRView(mView, "ll_zhan").setOnClickListener(zhanClickListener);
        getRView(mView, "ll_cai").setOnClickListener(caiClickListener);
        getRView(mView, "ll_favority").setOnClickListener(favorityClickListener);
        /** 初始化ProgressDialog */
        progressDialog = new ProgressDialog(mContext, cancelDownListener);
        // Shown by startPayFlow and onSelectContextMenu whenever an action needs a logged-in user.
        loginDialog = new LoginDialog(mContext);
        /** 设置支付管理器 */
        payManager.setLoadingView(loadingView);
        // setupView relies on payManager being created in setupData, which must therefore run
        // first; paymentCallback turns a finished payment into startDownload.
        payManager.setResultCallback(paymentCallback);
        /** 更新视图 */
        updateViews();
        /** 获取文件大小 */
        MelleniaAPI.runTask(new FileSizeLoader(mContext));
        /** 获取详述 */
        loadingView.onShowLoadView();
        // Action 257 tags the detail request; its success parses detailBean and adds the label
        // chips, and both success and failure hide the loading view shown just above.
        SoundEffectAPI.getDetail(new CommonHttpHandler(mContext, 257, null, httpListener), baseBean.getId());
        // Use record (273) and pay info (262) are fetched only for a logged-in user; this pay
        // request carries no state, so its reply just stores payBean without restarting the pay
        // flow.
        if (BaseApplication.getApplication().getUserInfo() != null) {
            /** 获取使用记录 */
            SoundEffectAPI.getRecordInfo(new CommonHttpHandler(mContext, 273, null, httpListener), baseBean.getId());
            /** 获取支付记录 */
            SoundEffectAPI.getPayInfo(new CommonHttpHandler(mContext, 262, null, httpListener), baseBean.getId());
        }
        /** 绑定音频播放服务 */
        Intent intentService = new Intent(mContext, MediaPlayerService.class);
        // The service is started before binding because bindService is called with flags 0, which
        // does not create the service by itself; starting it keeps it alive independently of the
        // binding.
        mContext.startService(intentService);
        Intent serviceIntent = new Intent(mContext, MediaPlayerService.class);
        mContext.bindService(serviceIntent, serviceConnection, 0);
        /** 开启播放控制器 */
        playerControllerView.onStart();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder in the MediaPlayerService2 remote interface; its calls can throw
            // RemoteException, which onDestroyView catches.
            playerService = MediaPlayerService2.MediaPlayerServiceStub.asInterface(service);
            String fileUrl = null;
            if (baseBean != null) {
                fileUrl = baseBean.getUrl();
            }
            //设置需要播放的文件
            String localPath = SoundEffectFileUtils.buildFilePath(baseBean.title, baseBean.getUrl());
            File localFile = new File(localPath);
            if (localFile.isFile()) {
                playerControllerView.onCreate(playerService, playerListener, localPath);
            } else {
                playerControllerView.onCreate(playerService, playerListener, fileUrl);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private HeadBaseTitleView.OnHeadTitleListener titleListener = new HeadBaseTitleView.OnHeadTitleListener() {
        @Override
        public void onClick(HeadBaseTitleView.TPos tPos) {
            if (tPos == HeadBaseTitleView.TPos.LEFT) {//返回
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else if (tPos == HeadBaseTitleView.TPos.RIGHT) {//设置
                // Opens menu 1, whose choice comes back through onSelectContextMenu with
                // requestCode 1.
                onStartContextMenu(1);
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Teardown order: stop the controller, dismiss a visible login dialog, unbind, then stop
        // playback in the service and drop the reference so later callbacks see null.
        super.onDestroyView();
        playerControllerView.onStop();
        playerControllerView.onDestory();
        if (loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        mContext.unbindService(serviceConnection);
        try {
            if (playerService != null) {
                playerService.stop();
            }
        } catch (RemoteException e) {
        }
        playerService = null;
    }

    private MusicPlayerControllerView.IPlayerListener playerListener = new MusicPlayerControllerView.IPlayerListener() {
        @Override
        public void onPlay() {
            // Each play is counted once on the server: anonymously through action 258 when logged
            // out, or as a record entry through 274 with the category fields when logged in; both
            // replies share one case in httpListener.
            UserInfoBean userInfo = BaseApplication.getApplication().getUserInfo();
            if (baseBean != null && userInfo == null) {//未登录,记录播放次数
                SoundEffectAPI.addPlayCount(new CommonHttpHandler(mContext, 258, null, httpListener), baseBean.getId());
            } else if (detailBean != null && userInfo != null) {//登录了,记录播放次数
                SoundEffectAPI.addRecordPlay(new CommonHttpHandler(mContext, 274, null, httpListener),
                        detailBean.getId(), detailBean.p_cate_id, detailBean.p_cate_name, detailBean.s_cate_id, detailBean.s_cate_name);
            }
        }
    };

    private DebouncedClickListener downClickListener = new DebouncedClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // A press on the download button starts a plain download, so any menu choice left
            // pending from an earlier attempt is discarded.
            pendingMenuIndex = -1;
            startPayFlow();
        }
    };

    private DebouncedClickListener zhanClickListener = new DebouncedClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // A like already stored in localRecord blocks both branches. Logged out, the anonymous
            // counter is bumped (260); logged in, the request (276) is sent only when recordBean
            // does not already hold a like, but the bubble animation still plays.
            UserInfoBean userInfo = BaseApplication.getApplication().getUserInfo();
            boolean zhan = false;
            if (localRecord != null) {
                zhan = localRecord.zhan;
            }
            if (baseBean != null && zhan == false && userInfo == null) {//未登入，提交服务器
                SoundEffectAPI.addZhanCount(new CommonHttpHandler(mContext, 260, null, httpListener), baseBean.getId());
                praiseBubbleView.setResDraw(getResDraw("ic_photo_pop_zhan"));
                praiseBubbleView.addImageView(PraiseBubbleAnimView.BubbleStartPos.left);
            } else if (detailBean != null && zhan == false && userInfo != null) {//保存使用记录
                boolean isChanged = false;
                if (recordBean != null) {
                    if (recordBean.zhan == false) {
                        isChanged = true;
                    }
                } else {
                    isChanged = true;
                }
                if (isChanged == true) {
                    SoundEffectAPI.setRecordZhan(new CommonHttpHandler(mContext, 276, null, httpListener),
                            detailBean.getId(), detailBean.p_cate_id, detailBean.p_cate_name, detailBean.s_cate_id, detailBean.s_cate_name, true);
                }
                praiseBubbleView.setResDraw(getResDraw("ic_photo_pop_zhan"));
                praiseBubbleView.addImageView(PraiseBubbleAnimView.BubbleStartPos.left);
            }
        }
    };

    private DebouncedClickListener caiClickListener = new DebouncedClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // Same shape as the like handler with action tags 261 and 277; the logged-in branch
            // checks only recordBean, not the cai flag read from localRecord, and neither branch
            // shows a bubble.
            UserInfoBean userInfo = BaseApplication.getApplication().getUserInfo();
            boolean cai = false;
            if (localRecord != null) {
                cai = localRecord.cai;
            }
            if (baseBean != null && cai == false && userInfo == null) {//未登入
                SoundEffectAPI.addCaiCount(new CommonHttpHandler(mContext, 261, null, httpListener), baseBean.getId());
            } else if (detailBean != null && userInfo != null) {//保存使用记录
                boolean isChanged = false;
                if (recordBean != null) {
                    if (recordBean.cai == false) {
                        isChanged = true;
                    }
                } else {
                    isChanged = true;
                }
                if (isChanged == true) {
                    SoundEffectAPI.setRecordCai(new CommonHttpHandler(mContext, 277, null, httpListener),
                            detailBean.getId(), detailBean.p_cate_id, detailBean.p_cate_name, detailBean.s_cate_id, detailBean.s_cate_name, true);
                }
            }
        }
    };

    private DebouncedClickListener favorityClickListener = new DebouncedClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // Logged out, the favourite flag flips in localRecord and is saved right away with no
            // server call. Logged in, the new value is the opposite of recordBean.favority (true
            // when there is no record); for example a stored true sends false, and that value also
            // rides as the handler state so action 278 can write it back to both records.
            UserInfoBean userInfo = BaseApplication.getApplication().getUserInfo();
            if (detailBean != null && userInfo == null) {//未登入
                ensureLocalRecord();
                if (localRecord != null) {
                    localRecord.favority = !localRecord.favority;
                    SoundEffectRecordLoader.save(null, localRecord);
                    updateViews();
                }
            } else if (detailBean != null && userInfo != null) {//保存使用记录
                boolean favority = true;//更改使用记录
                loadingView.onShowLoadView();
                if (recordBean != null) {
                    if (recordBean.favority == true) {
                        favority = false;
                    } else {
                        favority = true;
                    }
                } else {
                    favority = true;
                }
                SoundEffectAPI.setRecordFavority(new CommonHttpHandler(mContext, 278, favority, httpListener),
                        detailBean.getId(), detailBean.p_cate_id, detailBean.p_cate_name, detailBean.s_cate_id, detailBean.s_cate_name, favority);
            }
        }
    };

    @Override
    public void onSelectContextMenu(int requestCode, int position) {
        // Runs for user taps and again from downCallback.onSuccess with the saved position; it
        // acts only for menu 1 and when a local path can be built for baseBean.
        super.onSelectContextMenu(requestCode, position);
        UserInfoBean userInfo = BaseApplication.getApplication().getUserInfo();
        String localPath = SoundEffectFileUtils.getFilePath(baseBean);
        if (requestCode == 1 && !TextUtils.isEmpty(localPath)) {
            if (userInfo == null) {//未登陆
                loginDialog.show();
            } else {//已登陆
                // Saving the position before checking the file lets the download-success callback
                // call this method again, which then finds the file and applies the setting.
                pendingMenuIndex = position;//挂起下载操作
                File file = new File(localPath);
                if (!file.isFile()) {//文件不存在，下载
                    // Confirming the dialog starts the pay/download loop; the message wording
                    // depends on whether the discounted price is above zero.
                    MessageDialog messageDialog = new MessageDialog(mContext, new EventCallback() {
                        @Override
                        public void onEvent() {
                            startPayFlow();
                        }
                    });
                    messageDialog.show();
                    messageDialog.setTitleText(getRString("sound_setting"));//音效设置
                    if (detailBean != null && detailBean.discount_price > 0) {//音效收费
                        messageDialog.setMessageText(getRString("sound_setting_message_pay"));
                    } else {//音效免费
                        messageDialog.setMessageText(getRString("sound_setting_message_down"));
                    }
                } else {//文件存在，则设置
                    switch (position) {
                        case 0://设置铃声
                            RingtoneSetter.setRingtone(mContext, localPath);
                            break;
                        case 1://设置通知
                            RingtoneSetter.setNotificationSound(mContext, localPath);
                            //设置到短信声音里
                            Intent intent = new Intent("com.mellenia.android.backup.SMS_SOUND_PATH");
                            intent.putExtra("path", localPath);
                            mContext.sendBroadcast(intent);
                            break;
                        case 2://设置闹钟
                            RingtoneSetter.setAlarmSound(mContext, localPath);
                            break;
                    }
                }
            }
        }
    }

    /** 启动支付流程 */
    private void startPayFlow() {
        // Branch order decides the step: login first, then refusal when detail or URL is missing,
        // then direct download for free sounds, for sounds this device already downloaded, and for
        // positive pay_status. Otherwise the server is asked to fix the price, fetch pay info or
        // create an order, and each reply calls this method again until the final branch hands
        // detailBean to payManager. Example: logged in, priced, nothing loaded: getPayInfo (262,
        // state true), then addPayOrder (264) if no payment exists, then payForSound unless the
        // new order's pay_status is positive.
        UserInfoBean userInfo = BaseApplication.getApplication().getUserInfo();
        if (userInfo == null) {
            loginDialog.show();//未登陆
        } else if (detailBean == null || baseBean == null || TextUtils.isEmpty(baseBean.getUrl())) {//不允许下载或支付
            //none
        } else if (detailBean.discount_price <= 0) {//免费
            startDownload();//直接下载了
        } else if (localRecord != null && localRecord.down_count == 1) {//下载过了
            startDownload();//直接下载了
        } else if (payBean != null && payBean.pay_status > 0) {//支付过了
            startDownload();//直接下载了
        } else if (userInfo != null && payBean != null && payBean.pay_status == 0 && (payBean.source_price != detailBean.source_price && payBean.pay_price != detailBean.discount_price)) {
            //支付过，但价格有所更改，修改价格
            SoundEffectAPI.updatePayPrice(new CommonHttpHandler(mContext, 263, null, httpListener),
                    baseBean.getId(), detailBean.source_price, detailBean.discount_price);
        } else if (userInfo != null && payInfoLoaded ==false) {//已登陆,未加载支付记录
            //读取服务器是否已经购买了，如果未购买，则需要继续购买
            SoundEffectAPI.getPayInfo(new CommonHttpHandler(mContext, 262, true, httpListener), baseBean.getId());
        } else if (userInfo != null && payInfoLoaded && payBean == null) {//已登录，但支付信息为空
            loadingView.onShowLoadView();
            SoundEffectPayBean bean = new SoundEffectPayBean();
            // The new order is built from the user id and the detail prices and passed as handler
            // state, so the 264 reply can adopt it as payBean without parsing the response.
            bean.copy(userInfo.getUserId(), detailBean);
            bean.order_no = payManager.getOrderNo();//获取订单号
            bean.app_name = getRString("app_name");//应用名称
            SoundEffectAPI.addPayOrder(new CommonHttpHandler(mContext, 264, bean, httpListener),
                    bean.sound_id, bean.sound_name, bean.order_no, bean.source_price, bean.pay_price, bean.app_name);
        } else {
            // Reuses the stored order number so paying again for an existing unpaid order does not
            // create a new one.
            if (payBean != null && !TextUtils.isEmpty(payBean.order_no)) {
                payManager.setOrderNo(payBean.order_no);//设置订单号
            }
            payManager.payForSound(detailBean);//用本地信息付费
        }
    }

    /** 显示下载提示框 */
    private void startDownload() {
        // Does nothing when the file already exists or the sound data is incomplete, so repeated
        // calls from the pay loop cannot start a second download of a finished file.
        String localPath = SoundEffectFileUtils.getFilePath(baseBean);
        File file = new File(localPath);
        if (!file.isFile() && detailBean != null && baseBean != null && !TextUtils.isEmpty(baseBean.getUrl())) {
            progressDialog.show();
            progressDialog.reset();
            progressDialog.showProgress();
            progressDialog.setFileName(baseBean.title);
            progressDialog.setProgressStart();
            // With a size from FileSizeLoader the dialog starts at "0/total"; without one it waits
            // for the first onDownload callback to fill in the text.
            if (fileSize > 0) {
                String totalSizeStr = FileUtils.FormetFileSize(fileSize);
                progressDialog.setProgressText(String.format("%s/%s", 0, totalSizeStr));
                progressDialog.setProgress(0);
            }
            // The parameter object is created once and reused, so cancelDownListener can cancel
            // the same object that was offered to HttpFileCacheWork.
            if (cacheParam == null) {//下载文件
                cacheParam = new HttpFileCacheParam(downCallback, baseBean.getUrl(), localPath, null, null);
            }
            HttpFileCacheWork.Instance().offer(cacheParam, true);
        }
    }

    /** 更新视图 */
    private void updateViews() {
        // baseBean supplies the first values; when detailBean is loaded its play and download
        // counts overwrite the ones set here.
        if (baseBean != null) {
            titleView.setText(baseBean.title);//文件名
            cate1View.setText(baseBean.p_cate_name);//铃声分类
            cate2View.setText(baseBean.s_cate_name);//铃声风格
            // Passing the same instant as start and end formats a single date and time rather than
            // a range.
            String date  = DateUtils.formatDateRange(mContext, baseBean.update_date, baseBean.update_date, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE);
            dateView.setText(date);
            playCountView.setText(SystemHelper.formatDuration(mContext, baseBean.play_count, 1));//播放数
            downCountView.setText(SystemHelper.formatDuration(mContext, baseBean.down_count, 1));//下载数
        }
        if (detailBean != null) {
            // "Free" here depends on source_price, while startPayFlow decides on discount_price.
            if (detailBean.source_price <= 0) {
                freeView.setText(getRString("free"));//免费
                chargeLayout.setVisibility(View.GONE);
                getRView(mView,"ll_down").setVisibility(View.VISIBLE);
            } else {
                String priceStrFormat = getRString("yuan_format");//元
                String sourcePriceStr = String.format(priceStrFormat, String.valueOf(detailBean.source_price));
                String nowPriceStr = String.format(priceStrFormat, String.valueOf(detailBean.discount_price));
                sourcePriceView.setText(sourcePriceStr);
                nowPriceView.setText(nowPriceStr);
                // The original price is struck through, and its row is hidden when it equals the
                // discounted price, so only a real discount shows two prices.
                sourcePriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                sourcePriceView.setTextColor(Color.RED);
                if (detailBean.source_price == detailBean.discount_price) {
                    sourcePriceLayout.setVisibility(View.GONE);
                } else {
                    sourcePriceLayout.setVisibility(View.VISIBLE);
                }
                freeView.setVisibility(View.GONE);
                chargeLayout.setVisibility(View.VISIBLE);
            }
            playCountView.setText(SystemHelper.formatDuration(mContext, detailBean.play_count, 1));//播放数
            downCountView.setText(SystemHelper.formatDuration(mContext, detailBean.down_count, 1));//下载数
            readCountView.setText(SystemHelper.formatDuration(mContext, detailBean.view_count, 1));//阅读数
            zhanCountView.setText(SystemHelper.formatDuration(mContext, detailBean.zhan_count, 1));//赞
            caiCountView.setText(SystemHelper.formatDuration(mContext, detailBean.cai_count, 1));//踩
            if (!TextUtils.isEmpty(detailBean.content)) {
                contentView.setText(detailBean.content);//详述
                contentView.setVisibility(View.VISIBLE);
            } else {
                contentView.setVisibility(View.GONE);
            }
            String localPath = SoundEffectFileUtils.getFilePath(baseBean);
            File file = new File(localPath);
            // The download icon and count colour show whether the file is already on disk, checked
            // fresh on every refresh.
            if (file.isFile()) {//文件已存在
                getRView(mView, "iv_down").setBackground(getRDraw("ic_photo_pop_down_succ"));
                downCountView.setTextColor(Color.GRAY);
            } else {
                getRView(mView, "iv_down").setBackground(getRDraw("ic_photo_pop_down"));
                downCountView.setTextColor(Color.BLACK);
            }
            SoundEffectRecordBean record = null;
            // Like, dislike and favourite state come from the server mirror for a logged-in user
            // and from the device record otherwise; a null record shows nothing marked.
            if (BaseApplication.getApplication().getUserInfo() != null) {//已登陆
                record = recordBean;
            } else {
                record = localRecord;
            }
            if (record != null && record.zhan == true) {//赞了
                zhanCountView.setTextColor(Color.GRAY);
            } else {
                zhanCountView.setTextColor(Color.BLACK);
            }
            if (record != null && record.cai == true) {//踩了
                caiCountView.setTextColor(Color.GRAY);
            } else {
                caiCountView.setTextColor(Color.BLACK);
            }
            if (record != null && record.favority == true) {//收藏
                getRView(mView, "iv_favority").setBackground(getRDraw("ic_photo_pop_favority_liked"));
                favorityView.setText(getResString("favority_has_add"));//已收藏
            } else {
                getRView(mView, "iv_favority").setBackground(getRDraw("ic_photo_pop_favority"));
                favorityView.setText(getResString("favority_no_add"));//未收藏
            }
        } else {
            contentView.setVisibility(View.GONE);
        }
    }

    /** 添加标签 */
    private void addLabelViews() {
        // Called only after the detail reply (257); without detail or labels no chips are added.
        if (detailBean == null) {
            return;
        }
        if (TextUtils.isEmpty(detailBean.label)) {
            return;
        }
        // Labels are separated by ';'; for example "a;b;c;d;e;f;g" gives seven chips coloured
        // green, red, yellow, purple, blue, then green and red again, since the colour index is
        // the label index modulo the five colours.
        String [] labels = detailBean.label.split(";");
        int count = 0;
        if (labels != null) {
            count = labels.length;
        }
        for (int i = 0; i < count; i++) {
            int colorIndex = i%labelColors.size();
            if (labelColors.size() <= colorIndex) {
                break;
            }
            Drawable colorDraw = getRDraw(labelColors.get(colorIndex));
            TextView textView = new TextView(mContext);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setBackground(colorDraw);
            textView.setPadding(DisplayUtil.dip2px(mContext, 10), DisplayUtil.dip2px(mContext, 2), DisplayUtil.dip2px(mContext, 10), DisplayUtil.dip2px(mContext, 2));
            textView.setMinWidth(DisplayUtil.dip2px(mContext, 60));
            textView.setGravity(Gravity.CENTER);
            textView.setText(labels[i]);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = DisplayUtil.dip2px(mContext, 10);
            labelLayout.addView(textView, layoutParams);
            // The label text is stored as the tag so the shared click code can read which chip was
            // pressed.
            textView.setTag(labels[i]);
            textView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    LabelBean bean = new LabelBean();
                    bean.setTitle((String)v.getTag());
                    // Opens the list screen for the tapped label, passing a LabelBean carrying
                    // only its title.
                    SoundEffectFragActivity.start(getActivity(), 2, bean, 257);
                }
            });
        }
    }

    /** 设置保存源对象 */
    private void setResultObject() {
        // Hands the updated baseBean back to the opening activity under the same "object" key, so
        // a caller can refresh its counts after plays or downloads.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("object", baseBean);
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, resultIntent);
        }
    }

    /**
     * Looks up the stored record only while localRecord is still null, then falls back to a copy
     * of detailBean; the new record is not saved here, so callers save it after changing it.
     * Without detailBean nothing happens.
     */
    private void ensureLocalRecord() {
        if (detailBean != null) {
            if (localRecord == null) {
                localRecord = SoundEffectRecordLoader.queryByRecordId(detailBean.getId());
            }
            if (localRecord == null) {
                localRecord = new SoundEffectRecordBean();
                localRecord.copy(detailBean);
            }
        }
    }

    /**
     * Builds an in-memory mirror only; the server record itself is changed by the request that was
     * just answered.
     */
    private void ensureRemoteRecord() {
        if (detailBean != null) {
            if (recordBean == null) {
                recordBean = new SoundEffectRecordBean();
                recordBean.copy(detailBean);
            }
        }
    }

    private SimpleClickListener cancelDownListener = new SimpleClickListener() {
        @Override
        public void onClick() {
            if (cacheParam != null) {
                // Hooked to the progress dialog's cancel action; marks the running download for
                // cancellation.
                HttpFileCacheWork.Instance().setCancelUrl(cacheParam);
            }
        }
    };

    private HttpFileCacheWork.DownFileCallBack downCallback = new HttpFileCacheWork.DownFileCallBack() {
        @Override
        public void onSuccess(HttpFileCacheParam fileCacheParam) {
            // Switches the player from the URL to the new local file before refreshing the
            // download icon.
            playerControllerView.onCreate(playerService, playerListener, fileCacheParam.getLocal());//设置播放文件
            updateViews();//更新显示
            progressDialog.dismiss(); //关闭进度栏
            UserInfoBean userInfo = BaseApplication.getApplication().getUserInfo();
            // Counts the download on the server: anonymously (259) when logged out, as a record
            // entry (275) when logged in.
            if (baseBean != null && userInfo == null) {//未登入，提交服务器
                SoundEffectAPI.addDownCount(new CommonHttpHandler(mContext, 259, null, httpListener), baseBean.getId());
            } else if (detailBean != null && userInfo != null) {//保存使用记录
                SoundEffectAPI.addRecordDown(new CommonHttpHandler(mContext, 275, null, httpListener),
                        detailBean.getId(), detailBean.p_cate_id, detailBean.p_cate_name, detailBean.s_cate_id, detailBean.s_cate_name);
            }
            // Replays the menu choice that triggered this download; onSelectContextMenu now finds
            // the file and applies the setting.
            if (pendingMenuIndex >= 0) {
                onSelectContextMenu(1, pendingMenuIndex);
            }
        }
        @Override
        public void onDownload(HttpFileDownProgress httpFileDownProgress) {
            // Progress text reads "current/total" using the formatted sizes reported by the
            // download.
            String prostr = FileUtils.FormetFileSize(httpFileDownProgress.getCurrSize());
            String totalSizeStr = FileUtils.FormetFileSize(httpFileDownProgress.getTotalSize());
            progressDialog.setTitle(8, baseBean.title);
            progressDialog.setFileName(baseBean.title);
            progressDialog.setProgressStart();
            progressDialog.setProgressText(String.format("%s/%s", prostr, totalSizeStr));
            progressDialog.setProgress((int) httpFileDownProgress.getProgress() * 10);
        }
        @Override
        public void onFailed(HttpFileCacheParam fileCacheParam) {
            progressDialog.dismiss(); //关闭进度栏
        }
    };

    private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {
        @Override
        public void onHttpSuccess(Object action, Object state, String resultStr) {
            // action is the integer tag given to the CommonHttpHandler and state is its third
            // argument; after any case updateViews refreshes the screen.
            switch ((Integer)action) {
                case 257://请求铃声详述
                    loadingView.onHideView();
                    // The record is ensured only once detailBean exists, since ensureLocalRecord
                    // needs it to build a fresh record.
                    detailBean = SoundEffectParser.parseDetail(resultStr);
                    ensureLocalRecord();
                    addLabelViews();//添加标签
                    break;
                case 273://查找记录
                    recordBean = SoundEffectParser.parseRecord(resultStr);
                    break;
                case 262://查找支付信息
                    // Marking pay info as loaded stops startPayFlow from fetching it again, even
                    // when parsePay gives no payment.
                    payInfoLoaded = true;
                    payBean = SoundEffectParser.parsePay(resultStr);
                    if (state != null && state instanceof Boolean) {
                        //尝试继续付费
                        if (((Boolean) state) == true) {
                            startPayFlow();
                        }
                    }
                    break;
                case 264://创建订单
                    loadingView.onHideView();
                    if (state != null && state instanceof SoundEffectPayBean) {
                        payInfoLoaded = true;
                        // The order sent with the request becomes payBean, so the next
                        // startPayFlow pass goes to payment instead of creating another order.
                        payBean = (SoundEffectPayBean)state;
                        startPayFlow();
                    }
                    break;
                case 263://修改订单金额
                    if (payBean != null && detailBean != null) {
                        payBean.source_price = detailBean.source_price;
                        payBean.pay_price = detailBean.discount_price;
                        startPayFlow();
                    }
                    break;
                case 258://音效播放未登录
                case 274://音效播放
                    // Both play tags update the device record and counts; only the logged-in tag
                    // also bumps the in-memory server record.
                    if ((Integer)action == 274) {
                        ensureRemoteRecord();
                        if (recordBean != null) {
                            recordBean.play_count = recordBean.play_count + 1;
                        }
                    }
                    ensureLocalRecord();//音效播放
                    if (baseBean != null) {
                        baseBean.play_count = baseBean.play_count + 1;
                    }
                    if (detailBean != null) {
                        detailBean.play_count = detailBean.play_count + 1;
                        // localRecord is non-null here because ensureLocalRecord builds one
                        // whenever detailBean exists; the local count is set to 1, marking that
                        // this device played the sound rather than how often.
                        localRecord.play_count = 1;
                        SoundEffectRecordLoader.save(null, localRecord);
                    }
                    setResultObject();//播放后更新外部显示内容
                    break;
                case 259://音效下载未登录
                case 275://下载
                    // Mirrors the play case; setting the local down_count to 1 is what
                    // startPayFlow later checks to skip payment for an already downloaded sound.
                    if ((Integer)action == 275) {
                        ensureRemoteRecord();
                        if (recordBean != null) {
                            recordBean.down_count = recordBean.down_count + 1;
                        }
                    }
                    ensureLocalRecord();//音效下载
                    if (baseBean != null) {
                        baseBean.down_count = baseBean.down_count + 1;
                    }
                    if (detailBean != null) {
                        detailBean.down_count = detailBean.down_count + 1;
                        localRecord.down_count = 1;
                        SoundEffectRecordLoader.save(null, localRecord);
                    }
                    setResultObject();//下载后更新外部显示内容
                    break;
                case 260://音效赞未登录
                case 276://赞
                    if ((Integer)action == 276) {
                        ensureRemoteRecord();
                        if (recordBean != null) {
                            recordBean.zhan = true;
                        }
                    }
                    ensureLocalRecord();
                    if (detailBean != null) {
                        detailBean.zhan_count = detailBean.zhan_count + 1 ;
                        // The sound id is set before saving so the stored record can be found
                        // again by SoundEffectRecordLoader.
                        localRecord.sound_id = detailBean.getId();
                        localRecord.zhan = true;
                        SoundEffectRecordLoader.save(null, localRecord);
                    }
                    break;
                case 261://音效踩未登录
                case 277://踩
                    if ((Integer)action == 277) {
                        ensureRemoteRecord();
                        if (recordBean != null) {
                            recordBean.cai = true;
                        }
                    }
                    ensureLocalRecord();
                    if (detailBean != null) {
                        detailBean.cai_count = detailBean.cai_count + 1 ;
                        localRecord.cai = true;
                        SoundEffectRecordLoader.save(null, localRecord);
                    }
                    break;
                case 278://收藏或取消等
                    loadingView.onHideView();
                    // state is the Boolean sent with the favourite request, so both records
                    // receive the value the server was asked to store.
                    boolean isFavority = (Boolean)state;
                    ensureRemoteRecord();
                    ensureLocalRecord();
                    if (recordBean != null) {
                        recordBean.favority = isFavority;
                    }
                    if (localRecord != null) {
                        localRecord.favority = isFavority;
                        SoundEffectRecordLoader.save(null, localRecord);
                    }
                    break;
            }
            updateViews();
        }
        @Override
        public void onHttpFailed(Object action, Object state, int errorCode, String message) {
            // Only requests that showed the loading view (257, 264, 278) hide it on failure; other
            // failures are ignored and leave the screen unchanged.
            switch ((Integer)action) {
                case 257:
                case 264:
                case 278:
                    loadingView.onHideView();
                    break;
                case 273:
                    break;
                case 262:
                    break;
            }
        }
    };

    private PaymentCallback paymentCallback = new PaymentCallback() {//付款结束后回调
        @Override
        public void onSuccess(BaseBean bean) {
            // A successful payment leads straight to the download; startDownload does nothing if
            // the file is already present.
            startDownload();
        }
    };

    /**
     * Runs through MelleniaAPI.runTask and reads the size from the downloaded file when it exists,
     * otherwise from the HTTP server for the URL.
     */
    private class FileSizeLoader extends BaseRunnable implements Runnable {
        public FileSizeLoader(Context context) {
            super(context);
        }
        @Override
        public void run() {
            if (baseBean != null && !TextUtils.isEmpty(baseBean.getUrl())) {
                String localPath = SoundEffectFileUtils.getFilePath(baseBean);
                File file = new File(localPath);
                if (file.isFile()) {//已下载过了
                    fileSize = file.length();
                } else {//未下载
                    fileSize = HttpFileCacheWork.getHttpFileSize(baseBean.getUrl());
                }
                // A size of 0 or less leaves the label untouched; the text is posted to the view
                // so it is set on the UI thread.
                if (fileSize > 0) {
                    fileSizeView.post(new Runnable() {
                        @Override
                        public void run() {
                            fileSizeView.setText(FileUtils.FormetFileSize(fileSize));
                        }
                    });
                }
            }
        }
    }
}
