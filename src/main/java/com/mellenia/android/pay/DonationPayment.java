/*
 * Builds a donation order from the current user and app info and submits it through submitPayment.
 * When the payment service reports it paid, the overriding pay(PayOrder) stamps and saves the
 * record before passing it to the callback registered by pay(PaymentCallback), which should be
 * called before donate.
 */
package com.mellenia.android.pay;

import android.app.Activity;

import com.android.common.MRes;
import com.android.common.MobileUtils;
import com.mellenia.android.api.bean.user.UserDonationBean;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.user.db.DonationDao;

/**
 * 赞赏(捐赠)支付: 支付成功后保存赞赏记录(user_donation表)并交给回调.
 * 
 */
public class DonationPayment extends BasePayment {

	/** 赞赏的支付结果通知地址 */
	private static final String NOTIFY_URL = "api/AlipayNotify/DonationUrl";

	/**
	 * 构造函数.
	 * @param context 支付界面
	 */
	public DonationPayment(Activity context) {
		super(context);
	}

	/**
	 * 设置赞赏成功的回调(回调得到UserDonationBean)
	 * @param callback 回调
	 */
	public void pay(PaymentCallback callback) {
		setResultCallback(callback);
	}

	/**
	 * 赞赏
	 * @param price 金额
	 */
	public void donate(float price) {
		UserInfoBean user = BaseApplication.getApplication().getUserInfo();
		// With no user logged in the id is 0, and that 0 goes into both the order number and
		// user_id.
		long uid = user != null ? user.getUserId() : 0;
		String appName = MRes.getRString(context, "app_name");

		UserDonationBean donation = new UserDonationBean();
		donation.orderNo = buildOutTradeNo(payMode, uid);
		donation.price = price;
		donation.user = user;
		donation.app_name = appName;
		donation.app_version = MobileUtils.getVersionName(context);
		donation.device_number = MobileUtils.getDeviceId(context);

		// Must come before submitPayment, because buildOrderInfo reads the notify url while
		// building the order.
		setNotifyUrl(NOTIFY_URL);
		boolean bOK = submitPayment(uid, payMode, donation, 0, donation.orderNo,
				MRes.getRString(context, "pay_donation_subject"), appName, price, price);
		// The order number is never empty here, so false means price <= 0, and a zero donation
		// shows the failure toast.
		if (!bOK) {
			postPayFailed(payMode);
		}
	}

	/**
	 * 赞赏已支付: 保存赞赏记录, 再交给回调
	 * @param order 已支付的订单
	 */
	@Override
	public void pay(PayOrder order) {
		UserDonationBean donation = (UserDonationBean) order.tag;
		donation.date = System.currentTimeMillis();
		// Saved before super.pay so the record exists when the callback runs.
		DonationDao.saveDonation(null, donation);
		super.pay(order);
	}

}
