package com.mellenia.android.pay;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.common.MRes;
import com.mellenia.android.api.BaseHttpAPI;
import com.mellenia.android.api.bean.BaseBean;
import com.mellenia.android.ui.dialog.CustomToast;
import com.mellenia.android.ui.view.LoadingMessageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 支付基类: 生成订单交给支付服务(支付宝式SDK, 见PayService), 支付成功后把订单所带的对象交给结果回调.
 * 
 */
public class BasePayment {

	/** 支付方式: 支付宝 */
	protected static final int PAY_MODE_ALIPAY = 1;

	/** 支付界面 */
	protected Activity context = null;

	/** 支付方式(1 支付宝, 2 微信, 3 短信) */
	protected int payMode = PAY_MODE_ALIPAY;

	/** 支付成功的回调 */
	protected PaymentCallback resultCallback = null;

	/** 支付时显示的加载视图 */
	private LoadingMessageView loadingView = null;

	/** 服务器上的支付结果通知地址 */
	private String notifyUrl = null;

	private Random random = new Random();

	/**
	 * 构造函数.
	 * @param context 支付界面
	 */
	public BasePayment(Activity context) {
		this.context = context;
	}

	/**
	 * 设置支付时显示的加载视图
	 * @param view 加载视图
	 */
	public void setLoadingView(LoadingMessageView view) {
		loadingView = view;
	}

	/**
	 * 设置支付成功的回调
	 * @param callback 回调
	 */
	public void setResultCallback(PaymentCallback callback) {
		resultCallback = callback;
	}

	/**
	 * 设置支付结果通知地址(接口服务器上的相对地址)
	 * @param url 相对地址, 如"api/AlipayNotify/SoundEffectUrl"
	 */
	protected void setNotifyUrl(String url) {
		notifyUrl = url;
	}

	/**
	 * 生成订单号: 时间(yyyyMMddHHmmss) + 支付方式 + 用户ID + 3位随机数, 每次调用都不同
	 * @param payMode 支付方式
	 * @param userId 用户ID
	 * @return 订单号
	 */
	protected String buildOutTradeNo(int payMode, long userId) {
		String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		return String.format(Locale.US, "%s%d%d%03d", time, payMode, userId, random.nextInt(1000));
	}

	/**
	 * 提交支付: 在后台把订单交给支付服务, 支付成功后调用pay(PayOrder), 否则postPayFailed
	 * @param userId 用户ID
	 * @param payMode 支付方式
	 * @param tag 支付成功后交给回调的对象
	 * @param goodsId 商品ID
	 * @param orderNo 订单号
	 * @param subject 商品名称
	 * @param body 商品描述(应用名称)
	 * @param sourcePrice 原价
	 * @param payPrice 支付价格
	 * @return false: 订单无效(没有订单号或价格<=0), 未提交
	 */
	protected boolean submitPayment(long userId, int payMode, BaseBean tag, long goodsId, String orderNo,
			String subject, String body, float sourcePrice, float payPrice) {
		if (TextUtils.isEmpty(orderNo) || payPrice <= 0) {
			return false;
		}

		final PayOrder order = new PayOrder();
		order.tag = tag;
		order.payMode = payMode;
		order.orderInfo = buildOrderInfo(userId, goodsId, orderNo, subject, body, sourcePrice, payPrice);

		if (loadingView != null) {
			loadingView.onShowLoadView();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean paid = PayService.pay(context, order.orderInfo);
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (paid) {
							if (loadingView != null) {
								loadingView.onHideView();
							}
							pay(order);
						} else {
							postPayFailed(order.payMode);
						}
					}
				});
			}
		}).start();
		return true;
	}

	/**
	 * 支付失败(或未支付): 隐藏加载视图并提示
	 * @param payMode 支付方式
	 */
	protected void postPayFailed(int payMode) {
		if (loadingView != null) {
			loadingView.onHideView();
		}
		CustomToast.showToastDuration(context, MRes.getRString(context, "pay_failed"), Toast.LENGTH_SHORT);
	}

	/**
	 * 订单已支付(仅在支付服务答复已支付后调用): 把订单所带的对象交给结果回调
	 * @param order 已支付的订单
	 */
	public void pay(PayOrder order) {
		if (resultCallback != null) {
			resultCallback.onSuccess((BaseBean) order.tag);
		}
	}

	private String buildOrderInfo(long userId, long goodsId, String orderNo, String subject, String body,
			float sourcePrice, float payPrice) {
		StringBuilder sb = new StringBuilder();
		sb.append("out_trade_no=\"").append(orderNo).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(body).append("\"");
		sb.append("&total_fee=\"").append(String.format(Locale.US, "%.2f", payPrice)).append("\"");
		sb.append("&source_fee=\"").append(String.format(Locale.US, "%.2f", sourcePrice)).append("\"");
		sb.append("&user_id=\"").append(userId).append("\"");
		sb.append("&goods_id=\"").append(goodsId).append("\"");
		if (!TextUtils.isEmpty(notifyUrl)) {
			sb.append("&notify_url=\"").append(BaseHttpAPI.getHttpUrl(notifyUrl)).append("\"");
		}
		return sb.toString();
	}

	/**
	 * 支付成功的回调.
	 */
	public interface PaymentCallback {
		/**
		 * 支付成功
		 * @param bean 订单所带的对象(如铃声、赞赏记录)
		 */
		void onSuccess(BaseBean bean);
	}

	/**
	 * 订单.
	 */
	public static class PayOrder {
		/** 支付成功后交给回调的对象 */
		public Object tag;

		/** 支付方式 */
		int payMode;

		/** 交给支付服务的订单信息 */
		String orderInfo;
	}

}
