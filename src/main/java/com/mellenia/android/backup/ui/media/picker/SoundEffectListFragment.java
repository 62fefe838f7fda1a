/*
 * Lists sound effects page by page, filtered by category, label, rank type or search text, lets
 * the user preview them through a bound media player service, and returns a chosen sound's local
 * file URI as the activity result. A row tap stops the current sound and previews the tapped one,
 * and broadcasts from the player redraw the rows to show loading or playing state. Picking a sound
 * that is not on disk starts a chain of HTTP requests, told apart by integer codes: a detail
 * request, then either a direct download or an order lookup, order creation and payment, and
 * finally a download whose success calls applyRingtone again. currentBean carries the sound being
 * picked through that chain, playingPosition holds the data index being previewed (-1 for none),
 * and selectedPath is the file marked as already set. setupView creates the dialog, pay manager,
 * service binding and receiver that the rest of the code relies on, and onDestroyView releases the
 * binding and receiver.
 */
package com.mellenia.android.backup.ui.media.picker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.FileUtils;
import com.mellenia.android.api.bean.BaseBean;
import com.mellenia.android.api.bean.CategoryBean;
import com.mellenia.android.api.bean.LabelBean;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BasePageListFragment;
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
import com.mellenia.android.soundeffect.db.SoundEffectRecordLoader;
import com.mellenia.android.soundeffect.download.SoundEffectFileUtils;
import com.mellenia.android.soundeffect.download.SoundEffectPayManager;
import com.mellenia.android.soundeffect.data.parse.SoundEffectParser;
import com.mellenia.android.ui.dialog.CustomToast;
import com.mellenia.android.ui.dialog.ProgressDialog;
import com.mellenia.android.ui.listener.SimpleClickListener;
import com.mellenia.android.ui.mgr.SystemHelper;
import com.mellenia.android.ui.view.SearchHeaderView;

import java.io.File;
import java.util.List;

/**
 * 铃声列表
 */
public class SoundEffectListFragment extends BasePageListFragment {
    private boolean showTitle = false;//是否显示标题名称
    /**
     * Index into mDataList, not the list's click position; -1 means no row shows a play state and
     * player broadcasts do not start playback.
     */
    private int playingPosition = -1;//正在播放的位置
    private CategoryBean category = null;//分类
    private LabelBean label = null;//标签内容
    /**
     * Replaced by the "rank_type" argument (default -1) whenever arguments are present, so this
     * default only holds when the fragment has no arguments.
     */
    private int rankType = SoundEffectAPI.SOUNDRANK.normal.ordinal();//排名类型
    private Animation loadingAnimation = null;//loading动画
    /**
     * Null until onServiceConnected runs and again after onDestroyView; playPreview returns early
     * while it is null.
     */
    private MediaPlayerService2 mediaService = null;//音乐服务
    private String selectedPath = null;//已选中的路径
    /**
     * Set when a row's set button is clicked and read by the detail, download and payment steps
     * that follow.
     */
    private SoundEffectBaseBean currentBean = null;//当前被操作的内容
    private ProgressDialog downloadDialog = null;//下载进度框
    private HttpFileCacheParam downloadParam = null;//下载参数
    private SoundEffectPayManager payHelper = null;//支付管理器

    @Override
    protected void setupData(Bundle savedInstanceState) {
        super.setupData(savedInstanceState);
        mUserLogin = false;
        mDonation = false;
        // With no arguments every filter stays null, so the list is driven by the search text and
        // the default rank type alone.
        if (getArguments() != null) {
            selectedPath = getArguments().getString("path", null);
            if (selectedPath != null && selectedPath.startsWith("file")) {
                selectedPath = Uri.parse(selectedPath).getPath();
            }
            showTitle = getArguments().getBoolean("show_title", false);
            category = (CategoryBean) getArguments().getSerializable("category");
            label = (LabelBean) getArguments().getSerializable("label");
            rankType = getArguments().getInt("rank_type", -1);
        }
    }

    @Override
    protected void setupView() {
        super.setupView();
        if (showTitle && label != null) {
            setNormalBackMiddleTitleView(label.getTitle());
        }
        mSearchView.setVisibility(View.VISIBLE);
        loadingAnimation = AnimationUtils.loadAnimation(mContext, getResAnim("rotate_loading"));
        mSearchView.setListener(searchListener);
        downloadDialog = new ProgressDialog(mContext, cancelClickListener);
        //初始化支付
        payHelper = new SoundEffectPayManager(getActivity());
        payHelper.setLoadingView(mLoadView);
        payHelper.setResultCallback(paySuccessCallback);
        //启动服务
        Intent serviceIntent = new Intent(mContext, MediaPlayerService.class);
        mContext.startService(serviceIntent);
        Intent intent = new Intent(mContext, MediaPlayerService.class);
        mContext.bindService(intent, serviceConnection, 0);
        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mellenia.android.mediaplayer.asyncopencomplete");
        filter.addAction("com.mellenia.android.mediaplayer.playbackcomplete");
        filter.addAction("com.mellenia.android.mediaplayer.progress.buffer");
        mContext.registerReceiver(playerReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the registration and binding in setupView; calling this without a matching
        // setupView would throw.
        mContext.unregisterReceiver(playerReceiver);
        mContext.unbindService(serviceConnection);
        try {
            // Stops any preview so sound does not keep playing after the view is gone; a
            // RemoteException here is ignored because the service reference is dropped either way.
            if (mediaService != null) {
                mediaService.stop();
            }
        } catch (RemoteException e) {
        }
        mediaService = null;
    }

    /**
     * 请求数据
     */
    @Override
    public void getDataList(int page) {
        String searchKey = mSearchView.getSearchText();
        // -1 marks a filter that is not used in the request.
        long cateId = -1;
        long subCateId = -1;
        if (category != null) {
            // A category with parentId <= 0 is treated as top level; otherwise the parent becomes
            // the main id and the category itself the sub id, e.g. id 12 with parent 3 gives
            // cateId 3 and subCateId 12.
            if (category.getParentId() <= 0) {
                cateId = category.getId();
            } else {
                cateId = category.getParentId();
                subCateId = category.getId();
            }
        }
        // A label request passes the label title and ignores the search text and rank type.
        if (label != null) {//请求标签
            SoundEffectAPI.getSoundListByLabel(getListHandler(page), cateId, subCateId, label.getTitle(), page);
        } else {//请求列表
            SoundEffectAPI.getSoundList(getListHandler(page), cateId, subCateId, searchKey, rankType, page);
        }
    }

    @Override
    public List<BaseBean> parseDataList(String result) {
        return SoundEffectParser.parseSoundList(result, mPage);
    }

    @Override
    public void onItemClickEvent(int position) {
        // The click position is one ahead of the data index, so the first data item is at click
        // position 1; the stored index is what onShowItemView and the receiver compare against.
        playingPosition = position - 1;
        playPreview((SoundEffectBaseBean) mDataList.get(position - 1));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public View onShowItemView(View view, int position, BaseBean bean) {
        // Rows are recycled: a new layout is inflated only when no view is passed in, otherwise
        // the holder stored in the view's tag is reused.
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = getRLayout("list_item_sound_effect");
            holder.titleView = (TextView) getRView(view, "tv_line1");
            holder.playIcon = getRView(view, "iv_play");
            holder.playText = (TextView) getRView(view, "tv_play");
            holder.downIcon = getRView(view, "iv_down");
            holder.downText = (TextView) getRView(view, "tv_down");
            holder.cateText = (TextView) getRView(view, "tv_cate");
            holder.infoIcon = (ImageView) getRView(view, "iv_info");
            holder.playStateIcon = (ImageView) getRView(view, "iv_play_state");
            holder.setButton = (Button) getRView(view, "btn_setto");
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        SoundEffectBaseBean mData = (SoundEffectBaseBean) bean;
        holder.titleView.setText(mData.title);
        // Under a top-level category the row shows the sub category name, since the parent is
        // already known; in all other cases it shows the parent category name.
        if (category != null && category.getParentId() <= 0) {
            holder.cateText.setText(mData.s_cate_name);
        } else {
            holder.cateText.setText(mData.p_cate_name);
        }
        // Three price cases: free (price 0 or below), a price with no discount, and a discounted
        // price with the original struck through in red.
        if (mData.discount_price <= 0) {
            holder.playText.setTextColor(0xFF606060);
            holder.playText.setText(getRString("free"));
            holder.downText.setText(SystemHelper.formatDuration(
                    mContext, mData.down_count, 1));
            holder.playIcon.setVisibility(View.GONE);
            holder.downIcon.setVisibility(View.VISIBLE);
            // Clears the strike-through and anti-alias bits that a recycled row may still carry
            // from the discounted case.
            int flag = holder.playText.getPaint().getFlags()
                    & (~Paint.STRIKE_THRU_TEXT_FLAG) & (~Paint.ANTI_ALIAS_FLAG);
            holder.playText.getPaint().setFlags(flag);
        } else if (mData.source_price == mData.discount_price) {
            String discount_price = String.format(getRString("yuan_format"),
                    String.valueOf(mData.discount_price));
            holder.playText.setTextColor(0xFF606060);
            holder.playText.setText(getRString("now_price") + discount_price);
            holder.downText.setText(SystemHelper.formatDuration(
                    mContext, mData.down_count, 1));
            holder.playIcon.setVisibility(View.GONE);
            holder.downIcon.setVisibility(View.VISIBLE);
            int flag = holder.playText.getPaint().getFlags()
                    & (~Paint.STRIKE_THRU_TEXT_FLAG) & (~Paint.ANTI_ALIAS_FLAG);
            holder.playText.getPaint().setFlags(flag);
        } else {
            String format = getRString("yuan_format");
            String source_price = String.format(format,
                    String.valueOf(mData.source_price));
            String discount_price = String.format(format,
                    String.valueOf(mData.discount_price));
            holder.playText.setText(getRString("source_price") + source_price);
            holder.playText.getPaint().setFlags(
                    Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.playText.setTextColor(0xFFFF0000);
            holder.downText.setText(getRString("now_price") + discount_price);
            holder.playIcon.setVisibility(View.GONE);
            holder.downIcon.setVisibility(View.GONE);
        }
        try {
            // The play state is shown only for the previewed index, and only while the service is
            // still on the same URL, so a stale index does not mark the wrong row.
            if (playingPosition == position && mediaService != null && mData.getUrl().equals(mediaService.getCurrentUrl())) {
                holder.playStateIcon.setVisibility(View.VISIBLE);
                if (mediaService.isPlaying()) {
                    holder.playStateIcon.clearAnimation();
                    holder.playStateIcon.setImageResource(getResAnim("anim_playing"));
                    Drawable drawable = holder.playStateIcon.getDrawable();
                    if (drawable != null && drawable instanceof AnimationDrawable) {
                        AnimationDrawable an = (AnimationDrawable) drawable;
                        an.start();
                    }
                } else if (mediaService.getStatus() >= 0) {
                    stopLoadingAnimation(holder.playStateIcon);
                    holder.playStateIcon.setImageDrawable(getRDraw("ic_load_normal"));
                    holder.playStateIcon.startAnimation(loadingAnimation);
                } else {
                    stopLoadingAnimation(holder.playStateIcon);
                    holder.playStateIcon.clearAnimation();
                    holder.playStateIcon.setVisibility(View.GONE);
                }
            } else {
                stopLoadingAnimation(holder.playStateIcon);
                holder.playStateIcon.clearAnimation();
                holder.playStateIcon.setVisibility(View.GONE);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        //设置铃声状态
        String localPath = SoundEffectFileUtils.buildFilePath(mData.title, mData.getUrl());
        // A row reads "hasset" only when its built local path equals selectedPath exactly, whether
        // that came from the arguments or from a later pick.
        if (localPath.equals(selectedPath)) {
            holder.setButton.setText(getRString("hasset"));
            holder.setButton.setTextColor(getRColor("app_font_color"));
        } else {
            holder.setButton.setText(getRString("setto"));
            holder.setButton.setTextColor(0xFF000000);
        }
        holder.infoIcon.setVisibility(View.GONE);
        holder.setButton.setVisibility(View.VISIBLE);
        // The row's data index is stored on the button so the shared click handler reads the right
        // item after the row is recycled.
        holder.setButton.setTag(position);
        holder.setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the preview index before picking stops every row from drawing a play
                // state.
                playingPosition = -1;
                mAdapter.notifyDataSetChanged();
                int index = (Integer) v.getTag();
                currentBean = (SoundEffectBaseBean) mDataList.get(index);
                applyRingtone();
            }
        });
        return view;
    }

    class ViewHolder {
        public TextView titleView;
        public View playIcon;
        public TextView playText;
        public View downIcon;
        public TextView downText;
        public TextView cateText;
        public ImageView infoIcon;
        public ImageView playStateIcon;
        public Button setButton;
    }

    /**
     * 停止播放动画
     */
    private void stopLoadingAnimation(ImageView playStateIcon) {
        // Only frame animations are stopped; the rotating loading Animation is removed separately
        // with clearAnimation.
        Drawable drawable = playStateIcon.getDrawable();
        if (drawable != null && drawable instanceof AnimationDrawable) {
            AnimationDrawable an = (AnimationDrawable) drawable;
            an.stop();
        }
    }

    /**
     * 设置为铃声
     */
    private void applyRingtone() {
        String localPath = SoundEffectFileUtils.buildFilePath(currentBean.title, currentBean.getUrl());
        // If the file is already on disk it is returned at once as the picked ringtone URI;
        // otherwise the sound's detail is requested with code 259, which leads to a download or
        // payment and then back here.
        if (new File(localPath).isFile() && getActivity() != null) {
            selectedPath = localPath;
            Uri uri = Uri.fromFile(new File(localPath));
            Intent intent = new Intent();
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri);
            // The result is only set on the activity; it does not finish the activity, so the user
            // can keep picking and the last choice wins.
            getActivity().setResult(Activity.RESULT_OK, intent);
            mAdapter.notifyDataSetChanged();
        } else {
            mLoadView.onShowLoadView();
            SoundEffectAPI.getDetail(new CommonHttpHandler(mContext, 259, null,
                    httpResultListener), currentBean.getId());
        }
    }

    /**
     * 播放音乐
     */
    private void playPreview(SoundEffectBaseBean data) {
        // Does nothing until the service is bound or when the item has no URL.
        if (mediaService == null || data == null || TextUtils.isEmpty(data.getUrl())) {
            return;
        }
        try {
            mediaService.stop();
            // A remote URL that is already cached is played from the local file at once; an
            // uncached one is enqueued without starting, and playback starts when the
            // asyncopencomplete broadcast reaches playerReceiver.
            if (data.getUrl().startsWith("http")) {//网络连接需要判断本地是否已缓存
                String filePath = SoundEffectFileUtils.buildFilePath(data.title, data.getUrl());
                File file = new File(filePath);
                if (file.isFile()) {
                    mediaService.dequeue(filePath);
                    mediaService.start();
                } else {
                    mediaService.enqueue(data.getUrl());
                }
            } else {
                mediaService.dequeue(data.getUrl());
                mediaService.start();
            }
        } catch (Exception ex) {
            // Any failure, remote or otherwise, is only logged, so the row may stay in its loading
            // state until another broadcast or tap redraws it.
            Log.e("DemoAPI", "couldn't start playback: " + ex);
        }
    }

    /**
     * 播放结束监听器
     */
    private BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mellenia.android.mediaplayer.asyncopencomplete".equals(action)) {//音乐准备好
                try {
                    // Broadcasts arriving after a pick or after playback ended find -1 here and do
                    // not restart playback or count a play.
                    if (playingPosition != -1) {
                        mediaService.start();
                        //音乐播放统计
                        SoundEffectAPI.addPlayCount(new CommonHttpHandler(mContext,
                                258, playingPosition, httpResultListener), mDataList.get(playingPosition).getId());
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                mAdapter.notifyDataSetChanged();
            } else if ("com.mellenia.android.mediaplayer.playbackcomplete".equals(action)) {//播放结束
                try {
                    // On completion the service is stopped and the preview index cleared, so the
                    // redraw hides the play state.
                    if (playingPosition != -1) {
                        mediaService.stop();
                        playingPosition = -1;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                mAdapter.notifyDataSetChanged();
            } else {//播放中
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 搜索监听器
     */
    private SearchHeaderView.SearchListener searchListener = new SearchHeaderView.SearchListener() {
        @Override
        public void onSearch(String searchKey) {
            // Stores the key, goes back to page 1 and reloads; getDataList itself reads the text
            // straight from the search view.
            mSearchKey = searchKey;
            mPage.setCurrentPage(1);
            onRefreshPage(mPage.getCurrentPage());
        }
    };

    /**
     * 音乐播放服务连接监听器
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Converts the binder to the remote player interface; the reference is only cleared in
            // onDestroyView.
            mediaService = MediaPlayerService2.MediaPlayerServiceStub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * 数据请求的返回监听器
     */
    private CommonHttpHandler.HttpResultListener httpResultListener = new CommonHttpHandler.HttpResultListener() {
        // Read once, when the fragment is constructed, so the payment steps below see the login
        // state from that moment.
        UserInfoBean userInfo = BaseApplication.getApplication().getUserInfo();

        @Override
        public void onHttpSuccess(Object what, Object tag, String data) {
            // Request codes: 258 play count, 259 sound detail, 260 pay info for a paid sound, 261
            // new order; 262 and 263 are download statistics that need no handling here.
            switch (((Integer) what).intValue()) {
                case 258://音乐统计
                    int index = ((Integer) (tag)).intValue();
                    SoundEffectBaseBean soundEffectBaseBean = (SoundEffectBaseBean) mDataList.get(index);
                    soundEffectBaseBean.play_count++;
                    mAdapter.notifyDataSetChanged();
                    //统计本地播放次数
                    SoundEffectRecordBean recordBean = SoundEffectRecordLoader.queryByRecordId(soundEffectBaseBean.getId());
                    // A local record is created only when none exists or its count is 0, with the
                    // count set to 1; an existing record with plays is not incremented here.
                    if (recordBean == null || recordBean.play_count == 0) {
                        recordBean = new SoundEffectRecordBean();
                        recordBean.copy(soundEffectBaseBean);
                        recordBean.play_count = 1;
                        SoundEffectRecordLoader.save(null, recordBean);
                    }
                    break;
                case 259://获取音乐下载地址
                    SoundEffectDetailBean detailBean = SoundEffectParser.parseDetail(data);
                    if (detailBean != null) {
                        // A sound with discount price 0 or below is downloaded without an order; a
                        // paid one needs a logged-in user, otherwise the loading view is hidden
                        // and a login message shown.
                        if (detailBean.discount_price <= 0) {//免费直接下载
                            downloadBean();
                        } else if (userInfo != null) {//生成订单
                            SoundEffectAPI.getPayInfo(new CommonHttpHandler(mContext, 260,
                                    detailBean, httpResultListener), detailBean.getId());
                        } else {
                            mLoadView.onHideView();
                            CustomToast.showToast(mContext, getRString("user_account_login_message"));
                        }
                    }
                    break;
                case 260://生成订单
                    SoundEffectPayBean payBean = SoundEffectParser.parsePay(data);
                    // pay_status above 0 means the sound is already paid for, so it is downloaded;
                    // a null parse means there is no order yet, so one is built from the detail
                    // bean passed as the tag and posted with code 261.
                    if (payBean != null && payBean.pay_status > 0) {
                        //下载歌曲
                        downloadBean();
                    } else if (payBean == null) {
                        SoundEffectDetailBean effectBean = (SoundEffectDetailBean) tag;
                        payBean = new SoundEffectPayBean();
                        payBean.copy(userInfo.getUserId(), effectBean);
                        payBean.order_no = payHelper.getOrderNo();
                        payBean.app_name = getRString("app_name");
                        //生成支付订单
                        SoundEffectAPI.addPayOrder(new CommonHttpHandler(mContext, 261, payBean,
                                httpResultListener), payBean.sound_id, payBean.sound_name, payBean.order_no,
                                payBean.source_price, payBean.pay_price, payBean.app_name);
                    } else if (!TextUtils.isEmpty(payBean.order_no)) {
                        mLoadView.onHideView();
                        payHelper.setOrderNo(payBean.order_no);
                        payHelper.payForOrder(payBean);
                    }
                    break;
                case 261://生成订单，返回
                    // The tag is the order bean built in case 260, so payment uses its order
                    // number regardless of the response body.
                    SoundEffectPayBean payBean1 = (SoundEffectPayBean) tag;
                    if (payBean1 != null && !TextUtils.isEmpty(payBean1.order_no)) {
                        mLoadView.onHideView();
                        payHelper.setOrderNo(payBean1.order_no);
                        payHelper.payForOrder(payBean1);
                    }
                    break;
            }
        }

        @Override
        public void onHttpFailed(Object what, Object tag, int wrong, String message) {
            switch (((Integer) what).intValue()) {
                case 258:// 音乐统计

                    break;
                // For any failed step of the pick chain the loading view is hidden so the screen
                // is usable again; failed statistics need nothing.
                case 259:// 获取音乐下载地址
                case 260:
                case 261:
                    mLoadView.onHideView();

                    break;
            }
        }
    };

    /**
     * 取消下载监听器
     */
    private SimpleClickListener cancelClickListener = new SimpleClickListener() {
        @Override
        public void onClick() {
            // Cancelling only asks the download worker to cancel this URL's work; the dialog is
            // hidden by onFailed or onSuccess.
            if (downloadParam != null) {
                //取消下载
                HttpFileCacheWork.Instance().setCancelUrl(downloadParam);
            }
        }
    };

    /**
     * 下载监听器
     */
    private HttpFileCacheWork.DownFileCallBack downloadCallback = new HttpFileCacheWork.DownFileCallBack() {
        @Override
        public void onSuccess(HttpFileCacheParam param) {
            downloadDialog.dismiss();
            UserInfoBean userInfo = BaseApplication.getApplication().getUserInfo();
            // A download without a logged-in user is counted with code 262; with a user it is
            // recorded with code 263 together with the sound's category ids and names.
            if (currentBean != null && userInfo == null) {
                //声音下载统计
                SoundEffectAPI.addDownCount(new CommonHttpHandler(mContext, 262, null,
                        httpResultListener), currentBean.getId());
            } else if (currentBean != null && userInfo != null) {
                //声音购买统计
                SoundEffectAPI.addRecordDown(new CommonHttpHandler(mContext, 263, null,
                        httpResultListener), currentBean.getId(), currentBean.p_cate_id,
                        currentBean.p_cate_name, currentBean.s_cate_id, currentBean.s_cate_name);
            }
            //设置为铃声
            applyRingtone();
        }

        @Override
        public void onDownload(HttpFileDownProgress data) {
            String currentSize = FileUtils.FormetFileSize(data.getCurrSize());
            String totalSize = FileUtils.FormetFileSize(data.getTotalSize());
            downloadDialog.setTitle(8, currentBean.title);
            downloadDialog.setMessage(currentBean.title);
            downloadDialog.showMessage();
            downloadDialog.setProgressText(String.format("%s/%s", currentSize, totalSize));
            // The progress is cast to int before multiplying by ten, e.g. 4.7 becomes 4 and then
            // 40.
            downloadDialog.setProgress((int) data.getProgress() * 10);
        }

        @Override
        public void onFailed(HttpFileCacheParam param) {
            downloadDialog.dismiss();
        }
    };

    /**
     * 下载歌曲
     */
    private void downloadBean() {
        // The download is skipped when the file already exists or the item has no URL, so repeated
        // payment callbacks do not start a second download.
        String filePath = SoundEffectFileUtils.getFilePath(currentBean);
        if (new File(filePath).isFile() || currentBean == null || TextUtils.isEmpty(currentBean.getUrl())) {
            return;
        }
        mLoadView.onHideView();
        downloadDialog.show();
        downloadDialog.hideTitle();
        downloadDialog.showProgress();
        downloadDialog.setMessage(currentBean.title);
        downloadDialog.showMessage();
        // The initial text shows 0 with an unknown total until the first onDownload call supplies
        // real sizes.
        downloadDialog.setProgressText(String.format("%s/?", 0));
        downloadDialog.setProgress(0);
        downloadParam = new HttpFileCacheParam(downloadCallback,
                currentBean.getUrl(), filePath, null, null);
        // Progress and completion arrive through downloadCallback; downloadParam is kept so
        // cancelClickListener can cancel this download.
        HttpFileCacheWork.Instance().offer(downloadParam, true);
    }

    /**
     * 支付成功监听
     */
    private PaymentCallback paySuccessCallback = new PaymentCallback() {
        @Override
        public void onSuccess(BaseBean data) {
            // After a successful payment the sound is downloaded, and the download callback then
            // sets it as the ringtone.
            downloadBean();
        }
    };
}
