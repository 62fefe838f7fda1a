/*
 * Handles the MMS-received broadcast by reading the "data" byte-array extra of the intent; any
 * other action is ignored.
 */
package com.mellenia.android.backup.ui.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MmsReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent){

		String action = intent.getAction();
		if("android.provider.Telephony.MMS_RECEIVED".equals(action)){

			intent.getByteArrayExtra("data");
		}

	}
}
