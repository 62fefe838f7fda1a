package com.mellenia.android.core.service;

import android.os.IInterface;

/**
 * Callback of a client of {@link CoreService} (AIDL style), registered through
 * {@link CoreServiceInterface#registerCallBack(CoreCallBack)}.
 */
public interface CoreCallBack extends IInterface {
}
