/*
 * Runs a full-size overlay that switches between a spinning loading panel and a message panel with
 * icon, title, summary and three buttons. Each onShow method stops or keeps the spinner, fills the
 * texts, sets each part's visibility and makes the whole overlay visible. Button clicks go to two
 * callbacks: OnClickListener for refresh and login, and DonationListener for donation. The title
 * text is shared state: the refresh handler compares it with the version-low string to choose
 * between opening the app store page and calling the refresh callback.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.ui.mgr.SystemHelper;

/**
 * View層
 *
 * <ol>
 * <li>ロード画面</li>
 * <li>エラーメッセージ</li>
 * </ol>
 */
public class LoadingMessageView extends BaseResRelativeLayout {
    private View         mLoadView  = null;
    private ImageView    mAnimView  = null;
    /**
     * Non-null only while setLoadingVisibility(View.VISIBLE) has a spin running; setting any other
     * visibility clears it.
     */
    private Animation    mAnimation = null;

    private View         mMsgView   = null;
    private ImageView    mIcon      = null;
    private TextView     mTitle     = null;
    private TextView     mSummary   = null;
    private Button       mBtnClick  = null;
    private Button       mBtnLogin  = null;
    private Button       mBtnDonation = null;

    /**
     * Refresh and login use mListener, while the donation button uses mDListener alone; each is
     * set through its own setMsgListener overload.
     */
    private OnClickListener mListener = null;
    private DonationListener mDListener = null;

    public LoadingMessageView(Context context) {
        super(context);

        initView();
    }

    public LoadingMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public LoadingMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    /** 初期化 */
    private void initView() {
        View mContentView = LayoutInflater.from(getContext()).inflate(getResLayout("view_loading_message"), null);
        addView(mContentView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mLoadView  = mContentView.findViewById(getResId("rl_loading"));
        mAnimView  = (ImageView) mContentView.findViewById(getResId("iv_loading"));
        // Giving the loading panel a click listener makes it clickable, so taps on it are consumed
        // and do not reach views beneath the overlay.
        mLoadView.setOnClickListener(mLoadClickListener);

        mMsgView   = mContentView.findViewById(getResId("rl_msg_view"));
        mIcon      = (ImageView) mContentView.findViewById(getResId("iv_icon"));
        mTitle     = (TextView) mContentView.findViewById(getResId("tv_title"));
        mSummary   = (TextView) mContentView.findViewById(getResId("tv_summary"));
        mBtnClick  = (Button) mContentView.findViewById(getResId("btn_click"));
        mBtnLogin  = (Button) mContentView.findViewById(getResId("btn_login"));
        mBtnDonation  = (Button) mContentView.findViewById(getResId("btn_donation"));

        // The refresh button's action depends on the current title text (see mRefershListener).
        mBtnClick.setOnClickListener(mRefershListener);
        mBtnLogin.setOnClickListener(mLoginListener);
        mBtnDonation.setOnClickListener(mDonationListener);
    }

    /**
     * ローディングを表示する（アニメーション）
     *
     * @param nVisibility
     */
    public void setLoadingVisibility(int nVisibility) {
        mLoadView.setVisibility(nVisibility);

        // The animation is loaded and started only when none is held, so repeated VISIBLE calls do
        // not restart the spin.
        if(nVisibility == View.VISIBLE) {
            if(mAnimation == null) {
                mAnimation = AnimationUtils.loadAnimation(getContext(), getResAnim("rotate_loading"));

                mAnimView.startAnimation(mAnimation);
            }
        } else {
            // Canceling and dropping the animation lets the next VISIBLE call load and start a new
            // one.
            if(mAnimation != null) {
                mAnimation.cancel();
                mAnimation = null;
            }
        }
    }

    /** ロード画面を開始する */
    public void onShowLoadView() {
        setLoadingVisibility(View.VISIBLE);

        // INVISIBLE keeps the message panel's layout space while it is hidden behind the loading
        // panel.
        mMsgView.setVisibility(View.INVISIBLE);

        // Every onShow method makes the outer view visible last, after its panels are set.
        setVisibility(View.VISIBLE);
    }

    /** メッセージ画面を開始する（アップグレード中） */
    public void onShowUpgradeMsgView() {
        setLoadingVisibility(View.INVISIBLE);

        // The upgrade notice uses a grey title with no summary; the button is INVISIBLE, so it
        // keeps its space but takes no taps.
        mTitle.setText(getRString("server_upgrade"));
        mTitle.setTextColor(Color.GRAY);
        mTitle.setVisibility(View.VISIBLE);
        mSummary.setVisibility(View.GONE);
        mBtnClick.setVisibility(View.INVISIBLE);
        mMsgView.setVisibility(View.VISIBLE);

        mBtnLogin.setVisibility(View.GONE);
        mBtnDonation.setVisibility(View.GONE);

        setVisibility(View.VISIBLE);
    }

    /** メッセージ画面を開始する（バージョンが低い） */
    public void onShowVersionLowMsgView() {
        setLoadingVisibility(View.INVISIBLE);

        // This exact title text is what the refresh handler checks, so the button here opens the
        // app store page instead of refreshing.
        mTitle.setText(getRString("server_version_low"));
        mSummary.setText(getRString("app_market_search"));
        mBtnClick.setText(getRString("click_search_install"));
        mTitle.setTextColor(Color.BLACK);
        mTitle.setVisibility(View.VISIBLE);
        mSummary.setVisibility(View.VISIBLE);
        mBtnClick.setVisibility(View.VISIBLE);
        mMsgView.setVisibility(View.VISIBLE);

        mBtnLogin.setVisibility(View.GONE);
        mBtnDonation.setVisibility(View.GONE);

        setVisibility(View.VISIBLE);
    }

    /** メッセージ画面を開始する（ネットワークエラー） */
    public void onShowNetErrorMsgView() {
        setLoadingVisibility(View.INVISIBLE);

        // The network error screen labels the button for refresh; tapping it hides the overlay and
        // calls mListener.onClick().
        mTitle.setText(getRString("network_exception"));
        mSummary.setText(getRString("check_network"));
        mBtnClick.setText(getRString("click_refresh"));
        mTitle.setTextColor(Color.BLACK);
        mTitle.setVisibility(View.VISIBLE);
        mSummary.setVisibility(View.VISIBLE);
        mBtnClick.setVisibility(View.VISIBLE);
        mMsgView.setVisibility(View.VISIBLE);

        mBtnLogin.setVisibility(View.GONE);
        mBtnDonation.setVisibility(View.GONE);

        setVisibility(View.VISIBLE);
    }

    /** メッセージ画面を開始する（ユーザー未ログインエラー） */
    public void onCheckNoLoginMsgView() {
        // ログインのチェック
        if(BaseApplication.getApplication().getUserInfo() == null) {
            // Reached only when getUserInfo() returns null; with a user present, the method
            // changes nothing, not even visibility.
            setLoadingVisibility(View.INVISIBLE);

            mTitle.setText(getRString("user_login_exception"));
            mSummary.setText(getRString("check_network"));
            mBtnLogin.setText(getRString("user_login"));
            mTitle.setTextColor(Color.BLACK);
            mTitle.setVisibility(View.VISIBLE);
            mSummary.setVisibility(View.VISIBLE);
            // The refresh button is hidden and the login button shown; tapping login hides the
            // overlay and calls onLogin().
            mBtnClick.setVisibility(View.GONE);
            mBtnLogin.setVisibility(View.VISIBLE);
            mMsgView.setVisibility(View.VISIBLE);

            mBtnDonation.setVisibility(View.GONE);

            setVisibility(View.VISIBLE);
        }
    }
    /** メッセージ画面を開始する（データなし） */
    public void onShowNotDataMsgView() {
        setLoadingVisibility(View.INVISIBLE);

        // The no-data screen uses the same layout as the upgrade notice: a grey title only and an
        // invisible button.
        mTitle.setText(getRString("not_data"));
        mTitle.setTextColor(Color.GRAY);
        mTitle.setVisibility(View.VISIBLE);
        mSummary.setVisibility(View.GONE);
        mBtnClick.setVisibility(View.INVISIBLE);
        mMsgView.setVisibility(View.VISIBLE);

        mBtnLogin.setVisibility(View.GONE);
        mBtnDonation.setVisibility(View.GONE);

        setVisibility(View.VISIBLE);
    }
    /** メッセージ画面を開始する（寄付） */
    public void onShowDonationMsgView() {
        setLoadingVisibility(View.INVISIBLE);

        // The donation screen hides the title and shows only the summary and the donation button.
        mSummary.setText(getRString("pay_body_donation"));
        mBtnLogin.setText(getRString("dotation_add"));
        mTitle.setTextColor(Color.BLACK);
        mTitle.setVisibility(View.GONE);
        mSummary.setVisibility(View.VISIBLE);
        mBtnClick.setVisibility(View.GONE);

        mBtnLogin.setVisibility(View.GONE);
        mMsgView.setVisibility(View.VISIBLE);
        mBtnDonation.setVisibility(View.VISIBLE);

        setVisibility(View.VISIBLE);
    }

    /** 画面を非表示にする */
    public void onHideView() {
        // Hides only the outer view and leaves mAnimation as it is, so a later
        // setLoadingVisibility(View.VISIBLE) will not restart a spin that is still held.
        setVisibility(View.INVISIBLE);
    }

    /** メッセージボタンのクリックリスナー */
    public void setMsgListener(OnClickListener mListener) {
        // The two setMsgListener overloads are chosen by argument type; a bare null argument needs
        // a cast to compile.
        this.mListener = mListener;
    }

    /** 寄付ボタンのクリックリスナー */
    public void setMsgListener(DonationListener mListener) {
        this.mDListener = mListener;
    }

    /** アイコン */
    public void setMsgIcon(int nResId) {
        // The icon is applied as the ImageView's background, not as its image content.
        mIcon.setBackgroundResource(nResId);
    }
    public void setMsgIcon(Drawable mDrawable) {
        mIcon.setBackgroundDrawable(mDrawable);
    }

    /** タイトル */
    public void setMsgTitle(int nText) {
        mTitle.setText(nText);
    }
    public void setMsgTitle(String sTitle) {
        mTitle.setText(sTitle);
    }

    /** 内容 */
    public void setMsgSummary(int nText) {
        mSummary.setText(nText);
    }
    public void setMsgSummary(String sText) {
        mSummary.setText(sText);
    }

    /** ボタン */
    public void setMsgButton(int nBgResId, int nText) {
        // The setMsgButton methods change only the refresh/market button, never the login or
        // donation buttons.
        setMsgButtonBackground(nBgResId);
        setMsgButtonText(nText);
    }
    /** ボタン */
    public void setMsgButton(Drawable mDrawable, String sText) {
        setMsgButtonBackground(mDrawable);
        setMsgButtonText(sText);
    }
    /** ボタンのバックグランド */
    public void setMsgButtonBackground(int nBgResId) {
        mBtnClick.setBackgroundResource(nBgResId);
    }

    public void setMsgButtonBackground(Drawable mDrawable) {
        mBtnClick.setBackgroundDrawable(mDrawable);
    }
    /** ボタンのテキスト */
    public void setMsgButtonText(int nText) {
        mBtnClick.setText(nText);
    }

    public void setMsgButtonText(String sText) {
        mBtnClick.setText(sText);
    }

    /**
     * Passes the application context and this app's own package name to SystemHelper.openMarket.
     */
    private void onStartMarket() {
        Context mContext = getContext().getApplicationContext();
        SystemHelper.openMarket(mContext, mContext.getPackageName());
    }

    private View.OnClickListener mLoadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {}
    };

    /** 再読み込みボタンのリスナー */
    private View.OnClickListener mRefershListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Matches only when the title equals the version-low text, e.g. after
            // onShowVersionLowMsgView. In that case the market opens and the overlay stays up;
            // otherwise the overlay hides first and then the refresh callback runs.
            String sText = getRString("server_version_low");
            if(sText.equals(mTitle.getText().toString())) {
                onStartMarket();
            } else {
                setVisibility(View.INVISIBLE);

                if(mListener != null) {
                    mListener.onClick();
                }
            }
        }
    };

    /** ログインボタンのリスナー */
    private View.OnClickListener mLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Hides the overlay before calling the callback, so the callback can show it again
            // with a new screen.
            setVisibility(View.INVISIBLE);

            if(mListener != null) {
                mListener.onLogin();
            }
        }
    };
    /** 寄付リスナー */
    private View.OnClickListener mDonationListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(mDListener != null) {
                // Always passes true, and unlike refresh and login it leaves the overlay visible.
                mDListener.onClick(true);
            }
        }
    };
    /**
     * onClick comes from the refresh button when the title is not the version-low text; onLogin
     * comes from the login button.
     */
    public interface OnClickListener {
        void onClick();
        void onLogin();
    }

    public interface DonationListener {
        void onClick(boolean isRef);
    }
}
