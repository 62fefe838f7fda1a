/*
 * Lists the signed-in user's paid sound effect records page by page and lets a tapped row be
 * previewed through a bound media player service. setupView starts and binds the service and
 * registers two receivers, one for playback broadcasts and one for login and logout, and
 * onDestroyView releases them and stops playback. A tap stores selectedPosition and calls
 * playSound, which either plays a cached local file at once or enqueues the network URL. The
 * playback broadcasts then start or stop the player and redraw the list, and onShowItemView
 * compares selectedPosition and the service's current URL and state to show a playing, loading or
 * hidden indicator.
 */
package com.mellenia.android.soundeffect.ui.detail;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.TimestampUtils;
import com.mellenia.android.api.bean.BaseBean;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BasePageListFragment;
import com.mellenia.android.core.service.MediaPlayerService;
import com.mellenia.android.core.service.MediaPlayerService2;
import com.mellenia.android.soundeffect.api.SoundEffectAPI;
import com.mellenia.android.soundeffect.bean.SoundEffectPayBean;
import com.mellenia.android.soundeffect.data.parse.SoundEffectParser;
import com.mellenia.android.soundeffect.download.SoundEffectFileUtils;
import com.mellenia.android.soundeffect.ui.activity.SoundEffectFragActivity;

import java.io.File;
import java.util.List;

public class SoundEffectPayListFragment extends BasePageListFragment {

    /**
     * Index into mDataList of the row being previewed, or -1 for none; onShowItemView compares it
     * with the adapter position, and playback completion or an info icon tap resets it.
     */
    private int                 selectedPosition = -1;

    /**
     * Fixed to the PAY ordinal here; onShowItemView compares it with LOCAL to decide whether the
     * info icon is shown.
     */
    private int                 recordType = SoundEffectAPI.RecordType.PAY.ordinal();

    /**
     * Loaded in setupView and run on a row's state icon while its sound is still loading.
     */
    private Animation           rotateAnimation = null;

    /**
     * Null until the binding connects and again after onDestroyView; onItemClickEvent ignores taps
     * while it is null.
     */
    private MediaPlayerService2  playerService = null;

    @Override
    protected void setupData(Bundle savedInstanceState) {
        super.setupData(savedInstanceState);
        // Set after the base setup so these values replace whatever the base class assigned.
        mUserLogin = false;
        mDonation = false;
    }

    @Override
    protected void setupView() {
        super.setupView();

        rotateAnimation = AnimationUtils.loadAnimation(mContext, getResAnim("rotate_loading"));

        // 播放服务
        Intent startIntent = new Intent(mContext, MediaPlayerService.class);
        // The service is started explicitly because bindService is called with flags 0, which does
        // not create the service, so the binding only connects once the service is running.
        mContext.startService(startIntent);
        Intent bindIntent = new Intent(mContext, MediaPlayerService.class);
        mContext.bindService(bindIntent, serviceConnection, 0);

        // An async open completing starts the queued sound, playback completing clears the
        // selection, and buffer progress only redraws the rows.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mellenia.android.mediaplayer.asyncopencomplete");
        filter.addAction("com.mellenia.android.mediaplayer.playbackcomplete");
        filter.addAction("com.mellenia.android.mediaplayer.progress.buffer");
        mContext.registerReceiver(playbackReceiver, filter);

        // Either a login or a logout reloads the list from the first page.
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("com.mellenia.android.core.userlogin.succ.action");
        filter2.addAction("com.mellenia.android.core.userlogout.succ.action");
        mContext.registerReceiver(userLoginReceiver, filter2);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases each registration made in setupView, so those two methods must stay paired.
        mContext.unregisterReceiver(playbackReceiver);
        mContext.unregisterReceiver(userLoginReceiver);
        mContext.unbindService(serviceConnection);
        try {
            if (playerService != null) {
                playerService.stop();
            }
        } catch (RemoteException ex) {
        }
        // Dropping the reference makes later taps do nothing.
        playerService = null;
    }

    @Override
    public void getDataList(int pageIndex) {
        // For the first page, old rows are cleared and redrawn before the request so they do not
        // show while it loads.
        if (pageIndex <= 1) {
            mDataList.clear();
            mAdapter.notifyDataSetChanged();
        }
        // Without user info no request is made and only the loading view is hidden.
        if (BaseApplication.getApplication().getUserInfo() != null) {
            SoundEffectAPI.getPayList(getListHandler(Integer.valueOf(pageIndex)), pageIndex);
        } else {
            mLoadView.onHideView();
        }
    }

    @Override
    public List<BaseBean> parseDataList(String content) {
        return SoundEffectParser.parsePayList(content, mPage);
    }
    
    @Override
    public void onSelectContextMenu(int index, int menuId) {
    }

    @Override
    public void onItemClickEvent(int position) {
        if (playerService == null) {
            return;
        }
        // The click position is one ahead of the data index, so position 3 selects
        // mDataList.get(2).
        selectedPosition = position - 1;
        playSound((SoundEffectPayBean) mDataList.get(position - 1));
        mAdapter.notifyDataSetChanged();
    }

    private void playSound(SoundEffectPayBean dataBean) {
        // Does nothing unless the service is bound, the bean exists and it has a non-empty URL.
        if (playerService != null && dataBean != null && !TextUtils.isEmpty(dataBean.getUrl())) {
            try {
                // Stops the previous sound first so only one preview plays.
                playerService.stop();
                if (dataBean.getUrl().startsWith("http")) { 
                    // 网络地址
                    String fileName = SoundEffectFileUtils.buildFilePath(dataBean.sound_name, dataBean.getUrl());
                    // A network URL whose file already exists at the path built from the sound
                    // name and URL plays at once; otherwise the URL is enqueued, and playback
                    // starts later on the asyncopencomplete broadcast.
                    if (new File(fileName).isFile()) { // 如果在本地 
                        playerService.dequeue(fileName);
                        playerService.start();
                    } else { // 不在本地，在网络
                        playerService.enqueue(dataBean.getUrl());
                    }
                } else { // 本地地址
                    playerService.dequeue(dataBean.getUrl());
                    playerService.start();
                }
            } catch(Exception ex) { 
                // Any failure is only logged, so selectedPosition stays set.
                Log.e("MelleniaAPI", "couldn't start playback: " + ex);
            }
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            playerService = MediaPlayerService2.MediaPlayerServiceStub.asInterface(iBinder);
        }
        // The reference is not cleared here, so playerService keeps the old proxy after a
        // disconnect.
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mellenia.android.mediaplayer.asyncopencomplete".equals(action)) {
                try {
                    // Starts only while a row is selected, so an open that completes after an info
                    // icon tap or after completion stays silent.
                    if (selectedPosition != -1) {
                        playerService.start();
                    }
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
                mAdapter.notifyDataSetChanged();
            } else if ("com.mellenia.android.mediaplayer.playbackcomplete".equals(action)) {
                try {
                    // Clearing the selection makes the next redraw hide that row's indicator.
                    if (selectedPosition != -1) {
                        playerService.stop();
                        selectedPosition = -1;
                    }
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
                mAdapter.notifyDataSetChanged();
            } else {
                // Buffer progress needs only a redraw so the loading indicator stays current.
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    private BroadcastReceiver userLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mPage.reset();
            getDataList(mPage.getCurrentPage());
        }
    };

    @Override
    public View onShowItemView(View convertView, int position, BaseBean bean) {
        // Row views are recycled: a new view gets its child lookups cached in a ViewHolder tag,
        // and a reused view reads them back.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getRLayout("list_item_sound_effect");
            holder.nameView      = (TextView ) getRView(convertView, "tv_line1");
            holder.playIcon      = (ImageView) getRView(convertView, "iv_play");
            holder.playText      = (TextView ) getRView(convertView, "tv_play");
            holder.downIcon      = (ImageView) getRView(convertView, "iv_down");
            holder.downText      = (TextView)  getRView(convertView, "tv_down");
            holder.cateView      = (TextView ) getRView(convertView, "tv_cate");
            holder.infoIcon      = (ImageView) getRView(convertView, "iv_info");
            holder.playStateIcon = (ImageView) getRView(convertView, "iv_play_state");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SoundEffectPayBean record = (SoundEffectPayBean) bean;
        holder.nameView.setText(record.sound_name);
        // The play text is used for the price, shown after a currency sign and a dash.
        holder.playText.setText("\uffe5-" + String.valueOf(record.pay_price));
        holder.cateView.setText(TimestampUtils.getTimeString(mContext, record.update_date, null));

        // 设置字体颜色
        holder.playText.setTextColor(getRColor("app_font_color"));
        // 设置图片
        holder.playIcon.setVisibility(View.GONE);
        // Play and download icons are hidden for paid records.
        holder.downIcon.setVisibility(View.GONE);
        holder.downText.setVisibility(View.GONE);
        
        // 设置信息图标
        if (recordType == SoundEffectAPI.RecordType.LOCAL.ordinal()) {
            holder.infoIcon.setVisibility(View.GONE);
        } else {
            holder.infoIcon.setVisibility(View.VISIBLE);
        }
        // The tag holds the position this view is currently bound to, and the click handler reads
        // it back from the view.
        holder.infoIcon.setTag(Integer.valueOf(position));
        holder.infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the details stops any preview and clears the selection first, then opens
                // the activity with mode 3 for the record.
                selectedPosition = -1;
                try { 
                    if (playerService != null) {
                        playerService.stop(); 
                    }
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
                mAdapter.notifyDataSetChanged();

                int position = (Integer) v.getTag();
                BaseBean record = (BaseBean) mDataList.get(position);
                SoundEffectFragActivity.start(getActivity(), 3, 
                        record, 0);
            }
        });
        try {
            // The indicator appears only when this row is selected and its URL matches the URL the
            // service is currently playing.
            if (selectedPosition == position && record.getUrl().equals(playerService.getCurrentUrl())) {
                holder.playStateIcon.setVisibility(View.VISIBLE);
                // Three states follow: if playing, a frame animation runs; if not playing with a
                // status of zero or more, a rotating loading icon shows; otherwise the icon is
                // hidden.
                if (playerService.isPlaying()) {
                    // Clears any rotation left from the loading state before switching to the
                    // frame animation.
                    holder.playStateIcon.clearAnimation();
                    holder.playStateIcon.setImageResource(getResAnim("anim_playing"));
                    Drawable dra = holder.playStateIcon.getDrawable();
                    if (dra != null && dra instanceof AnimationDrawable) {
                        ((AnimationDrawable)dra).start();
                    }
                } else {
                    if (playerService.getStatus() >= 0) {
                        // Stops any frame animation first, because a recycled view may still be
                        // running one.
                        stopDrawableAnimation(holder.playStateIcon);
                        holder.playStateIcon.setImageDrawable(getRDraw("ic_load_normal"));
                        holder.playStateIcon.startAnimation(rotateAnimation);
                    } else {
                        stopDrawableAnimation(holder.playStateIcon);
                        holder.playStateIcon.clearAnimation();
                        holder.playStateIcon.setVisibility(View.GONE);
                    }
                }
            } else {
                // Rows that are not selected, or whose URL is not the current one, have every
                // animation stopped and the icon hidden.
                stopDrawableAnimation(holder.playStateIcon);
                holder.playStateIcon.clearAnimation();
                holder.playStateIcon.setVisibility(View.GONE);
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
        return convertView;
    }
    
    /**
     * Stops the image's frame animation if the drawable is an AnimationDrawable; other drawables
     * are left alone.
     */
    private void stopDrawableAnimation(ImageView imageView) {
        Drawable dra = imageView.getDrawable();
        if (dra != null && dra instanceof AnimationDrawable) {
            ((AnimationDrawable)dra).stop();
        }
    }

    /**
     * Caches one row's child views so recycled rows skip the lookups.
     */
    class ViewHolder {
        public TextView nameView;
        public ImageView playIcon;
        public TextView playText;
        public ImageView downIcon;
        public TextView downText;
        public TextView cateView;
        public ImageView infoIcon;

        /**
         * Shows the row's playback state: playing animation, loading spinner, or hidden.
         */
        public ImageView playStateIcon;
    }

}
