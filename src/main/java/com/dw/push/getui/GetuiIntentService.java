/*
 * Receives callbacks from the Getui SDK and forwards them to BTPush, tagged PushType.GETUI. The
 * client id becomes a connect event, and transparent payloads become pass-through messages.
 * Notification arrival and click events pass on the message id, title and content. Online state is
 * only logged, and command results and the service pid are ignored.
 */
package com.dw.push.getui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dw.push.BTPush;
import com.dw.push.PushType;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class GetuiIntentService extends GTIntentService
{
	@Override
	public void onReceiveClientId(Context context, String clientId)
	{
		Log.i("GTIntentService", "onReceiveClientId -> clientId = " + clientId);
		BTPush.notifyOnConnect(context, PushType.GETUI, clientId);
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage message)
	{
		// The payload bytes are decoded with the platform default charset. A null payload or an
		// empty decoded string drops the message, so BTPush never receives an empty pass-through
		// string.
		final byte[] payload = message.getPayload();

		if(null == payload)
			return;

		final String jsonStr = new String(payload);
		if(TextUtils.isEmpty(jsonStr))
			return;

		BTPush.notifyPassThroughMsgArrived(context, PushType.GETUI, jsonStr);
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online)
	{
		Log.i("GTIntentService", "onReceiveOnlineState -> " + online);
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage message)
	{}

	@Override
	public void onNotificationMessageArrived(Context context, GTNotificationMessage message)
	{
		// A null message is dropped before any field is read. The click handler below follows the
		// same rule.
		if(null == message)
			return;

		final String msgId = message.getMessageId();
		final String title = message.getTitle();
		final String content = message.getContent();

		BTPush.notifyNotificationMsgArrived(context, PushType.GETUI, msgId, title, content);
	}

	@Override
	public void onNotificationMessageClicked(Context context, GTNotificationMessage message)
	{
		if(null == message)
			return;

		final String msgId = message.getMessageId();
		final String title = message.getTitle();
		final String content = message.getContent();

		BTPush.notifyNotificationMsgClick(context, PushType.GETUI, msgId, title, content);
	}

	@Override
	public void onReceiveServicePid(Context context, int pid)
	{}
}
