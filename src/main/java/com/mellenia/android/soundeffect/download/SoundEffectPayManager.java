/*
 * Starts sound effect payments through the inherited BasePayment flow. payForSound pays for a
 * sound detail and creates an order number first if none is stored. payForOrder pays again for an
 * existing order using the number that order carries. Both use the same notify path and the app
 * name from resources, and call postPayFailed when submitPayment returns false. pay passes the
 * order's tag to the result callback as a success.
 */
package com.mellenia.android.soundeffect.download;

import android.app.Activity;
import android.text.TextUtils;

import com.android.common.MRes;
import com.mellenia.android.api.bean.BaseBean;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.pay.BasePayment;
import com.mellenia.android.soundeffect.bean.SoundEffectDetailBean;
import com.mellenia.android.soundeffect.bean.SoundEffectPayBean;

public class SoundEffectPayManager extends BasePayment {
	
	private String orderNo = null;

	public SoundEffectPayManager(Activity context) {
		super(context);
	}

	/**
	 * Builds a new number on every call while a user is logged in and overwrites the stored one.
	 * With no user it returns whatever was stored last, which may be null.
	 */
	public String getOrderNo() {
		UserInfoBean user = BaseApplication.getApplication().getUserInfo();
		if(user != null) {
			orderNo = buildOutTradeNo(payMode, user.getUserId());
		}
		return orderNo;
	}
	
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void payForSound(SoundEffectDetailBean bean) {
		UserInfoBean user = BaseApplication.getApplication().getUserInfo();
		if(user != null && bean != null) {
			// Keeps a number already set by setOrderNo or getOrderNo, so repeated payments share
			// one order number until it is replaced.
			if(TextUtils.isEmpty(orderNo)) {
				orderNo = buildOutTradeNo(payMode, user.getUserId());
			}
			setNotifyUrl("api/AlipayNotify/SoundEffectUrl");
			long uid = user.getUserId();
			String appName = MRes.getRString(context, "app_name_sound_effect");
			boolean bOK = submitPayment(uid, payMode, bean, bean.getId(), orderNo, bean.title, appName, 
					bean.source_price, bean.discount_price);
			if(!bOK) {
				postPayFailed(payMode);
			}
		}
	}
	
	public void payForOrder(SoundEffectPayBean bean) {
		UserInfoBean user = BaseApplication.getApplication().getUserInfo();
		if(user != null && bean != null && !TextUtils.isEmpty(bean.order_no)) {
			setNotifyUrl("api/AlipayNotify/SoundEffectUrl");
			long uid = user.getUserId();
			String appName = MRes.getRString(context, "app_name_sound_effect");
			// Unlike payForSound, the stored orderNo is neither read nor changed here; the bean's
			// own order_no and pay_price are used.
			boolean bOK = submitPayment(uid, payMode, bean, bean.sound_id, bean.order_no, bean.sound_name, appName, 
					bean.source_price, bean.pay_price);
			if(!bOK) {
				postPayFailed(payMode);
			}
		}
	}

	@Override
	public void pay(PayOrder order) {
		// hand the order's bean straight to the result callback
		BaseBean bean = (BaseBean)order.tag;
		if(resultCallback != null) {
			resultCallback.onSuccess(bean);
		}
	}

}
