/*
 * Receives HMS service callbacks. New tokens become BTPush connect events and non-empty data
 * messages become pass-through messages, both tagged PushType.HUAWEI. Deleted-message and
 * token-error callbacks only defer to the superclass.
 */
package com.dw.push.huawei;

import android.text.TextUtils;
import android.util.Log;

import com.dw.push.BTPush;
import com.dw.push.PushType;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class HWPushService extends HmsMessageService
{
	@Override
	public void onNewToken(String token)
	{
		super.onNewToken(token);
		Log.i("HWReceiver", "onNewToken: " + token);
		BTPush.notifyOnConnect(this, PushType.HUAWEI, token);
	}

	@Override
	public void onMessageReceived(RemoteMessage message)
	{
		super.onMessageReceived(message);

		if(null == message)
			return;

		// The data string is forwarded unchanged. A null or empty string is dropped after the log
		// line.
		final String jsonStr = message.getData();

		Log.i("HWReceiver", "onMessageReceived");

		if(TextUtils.isEmpty(jsonStr))
			return;

		BTPush.notifyPassThroughMsgArrived(this, PushType.HUAWEI, jsonStr);
	}

	@Override
	public void onDeletedMessages()
	{
		super.onDeletedMessages();
	}

	@Override
	public void onTokenError(Exception e)
	{
		super.onTokenError(e);
	}
}
