package com.mellenia.android.pay;

/**
 * 支付成功的回调(BasePayment.PaymentCallback的顶层写法, 可传给BasePayment.setResultCallback).
 * 
 */
public interface PaymentCallback extends BasePayment.PaymentCallback {

}
