package com.mellenia.android.core.service;

import android.os.RemoteCallbackList;

/**
 * The callbacks registered with {@link CoreService}: register(CoreCallBack), unregister(CoreCallBack).
 */
public class CallbackRegistry extends RemoteCallbackList<CoreCallBack> {
}
