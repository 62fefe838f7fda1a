/*
 * Shows the details of one sound-effect payment order and lets the user pay it when it is unpaid.
 * setupData reads a SoundEffectPayBean from the fragment arguments. setupView then draws that bean
 * at once and asks the server for fresh pay info by its sound_id. A successful response replaces
 * the bean and redraws it. The pay button hands the bean to SoundEffectPayManager, whose success
 * callback marks the bean paid and redraws. All views are filled only through updateView from the
 * shared payBean, and setupView dereferences payBean, so it relies on setupData having stored one
 * first.
 */
package com.mellenia.android.soundeffect.ui.detail;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.DateUtils;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.bean.BaseBean;
import com.mellenia.android.base.BaseV4ContextMenuFragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.pay.BasePayment;
import com.mellenia.android.soundeffect.api.SoundEffectAPI;
import com.mellenia.android.soundeffect.bean.SoundEffectPayBean;
import com.mellenia.android.soundeffect.data.parse.SoundEffectParser;
import com.mellenia.android.soundeffect.download.SoundEffectPayManager;
import com.mellenia.android.ui.listener.DebouncedClickListener;
import com.mellenia.android.ui.view.LoadingMessageView;

public class PayDetailFragment extends BaseV4ContextMenuFragment implements MelleniaAPIUtils.Defs {

    private TextView        orderNoView     = null;
    private TextView        nameView        = null;
    private TextView        sourcePriceView = null;
    private TextView        payPriceView    = null;
    private TextView        payModeView     = null;
    private TextView        payStatusView   = null;
    private TextView        applicationView = null;
    private TextView        dateView        = null;
    private Button          payButton       = null;
    private LoadingMessageView
                            loadMsgView     = null;
    
    private SoundEffectPayManager
                            payProcessor    = null;
    /**
     * Shared state for every handler here: set from arguments, replaced by the server response,
     * and changed in place by the payment callback.
     */
    private SoundEffectPayBean
                            payBean         = null;

    @Override
    protected void setupData(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Arguments must carry the bean under the key "object"; without arguments payBean
            // stays null and updateView draws nothing.
            payBean = (SoundEffectPayBean) getArguments().getSerializable("object");
        }
    }
    
    @Override
    protected void setupView() {
        orderNoView     = (TextView) getRView(mView, "tv_order_no");
        nameView        = (TextView) getRView(mView, "tv_name");
        sourcePriceView = (TextView) getRView(mView, "tv_source_price");
        payPriceView    = (TextView) getRView(mView, "tv_pay_price");
        payModeView     = (TextView) getRView(mView, "tv_pay_mode");
        payStatusView   = (TextView) getRView(mView, "tv_pay_status");
        applicationView = (TextView) getRView(mView, "tv_application");
        dateView        = (TextView) getRView(mView, "tv_date");
        payButton       = (Button)   getRView(mView, "btn_pay");
        loadMsgView     = (LoadingMessageView) getRView(mView, "load_msg_view");
        
        this.setNormalBackMiddleTitleView(this.getRString("order_info"));
        
        // The manager shows its progress in the same loading view and reports success to
        // paySuccessListener, which is why the view and the listener are wired before any payment
        // can start.
        payProcessor = new SoundEffectPayManager(getActivity());
        payProcessor.setLoadingView(loadMsgView); 
        payProcessor.setResultCallback(paySuccessListener);
        
        payButton.setOnClickListener(payClickListener);
        
        // The loading view stays up until the response for task id 257 hides it in httpListener.
        // The same 257 passed here is what that listener switches on.
        loadMsgView.onShowLoadView();
        SoundEffectAPI.getPayInfo(new CommonHttpHandler(mContext, Integer.valueOf(257), 
                null, httpListener), payBean.sound_id);
        
        // 初始化数据
        updateView();
    }
    
    /**
     * Copies every payBean field into its view; with a null bean the views keep whatever they
     * held.
     */
    private void updateView() {
        if (payBean != null) {
            // 订单号
            orderNoView.setText(payBean.order_no);
            // 音效名称
            nameView.setText(payBean.sound_name);
            String yuanFormat = getRString("yuan_format");
            // Prices are turned into strings with String.valueOf before formatting, so the
            // yuan_format resource has to accept a string argument.
            String sourcePrice = String.format(yuanFormat, String.valueOf(payBean.source_price));
            String payPrice    = String.format(yuanFormat, String.valueOf(payBean.pay_price));
            // 原价
            sourcePriceView.setText(getRString("source_price") + sourcePrice);
            sourcePriceView.setTextColor(Color.RED);
            // setFlags replaces all existing paint flags, leaving only strike-through and
            // anti-aliasing.
            sourcePriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG); //中间划线
            // 支付价格
            if (payBean.source_price == payBean.pay_price) {
                payPriceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                payPriceView.setText(payPrice);
                sourcePriceView.setVisibility(View.GONE);
            } else {
                payPriceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                payPriceView.setText(getRString("pay_price") + payPrice);
                sourcePriceView.setVisibility(View.VISIBLE);
            }
            // 支付方式
            switch (payBean.pay_mode) {
            case 1:
                payModeView.setText(getRString("pay_alipay"));
                break;
            case 2:
                payModeView.setText(getRString("pay_weixin"));
                break;
            case 3:
                payModeView.setText(getRString("pay_message"));
                break;
            default:
                payModeView.setText(getRString("unknown"));
                break;
            }
            // 支付状态
            if (payBean.pay_status == 1) {
                payStatusView.setTextColor(Color.BLACK);
                payStatusView.setText(getRString("pay_status_finish"));
            } else {
                payStatusView.setTextColor(Color.RED);
                payStatusView.setText(getRString("pay_status_not"));
            }
            // 来源应用
            applicationView.setText(payBean.app_name);
            // 支付时间
            String yearMonthDayFormat = getRString("format_year_month_day");
            // update_date is formatted with a pattern taken from resources, so the date layout
            // follows the locale's strings.
            String dateStr = DateUtils.getStringByFormat(payBean.update_date, yearMonthDayFormat);
            dateView.setText(dateStr);
            
            // 如果已经支付过了，将支付按钮隐藏
            if (payBean.pay_status == 1) {
                getRView(mView, "ll_pay").setVisibility(View.GONE);
            } else {
                getRView(mView, "ll_pay").setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Success is applied locally without a new server request. It records mode 1, the pay_alipay
     * label, whichever method was used.
     */
    private BasePayment.PaymentCallback paySuccessListener = new BasePayment.PaymentCallback() {
        @Override
        public void onSuccess(BaseBean obj) {
            if (payBean != null) {
                payBean.pay_mode = 1;
                payBean.pay_status = 1;
                updateView();
            }
        }
    };
    
    /**
     * Debounced, so a rapid double tap starts at most one payment; an order without an order
     * number is ignored.
     */
    private DebouncedClickListener payClickListener = new DebouncedClickListener() {
        @Override
        public void onNoDoubleClick(View v) { // 点击开始支付
            if (payBean != null && !TextUtils.isEmpty(payBean.order_no)) {
                payProcessor.payForOrder(payBean);
            }
        }
    };
    
    private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {
        @Override
        public void onHttpSuccess(Object taskId, Object object, String content) {
            final int TaskId = (Integer) taskId;
            switch (TaskId) {
            case 257:
                loadMsgView.onHideView();
                // The parsed bean replaces the old one entirely, including fields the arguments
                // had set.
                payBean = SoundEffectParser.parsePay(content);
                break;
            }
            // Redraws after any task id, not only 257.
            updateView();
        }
        
        @Override
        public void onHttpFailed(Object taskId, Object object, int reason, String content) {
            // A failed 257 request leaves payBean and the views as they were.
            final int TaskId = (Integer) taskId;
            switch (TaskId) {
            case 257:
                break;
            }
        }
    };

    @Override
    protected View setupContentView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the view is returned to the caller instead.
        return inflater.inflate(getResLayout("activity_sound_effect_pay_detail"), container, false);
    }
    
}
