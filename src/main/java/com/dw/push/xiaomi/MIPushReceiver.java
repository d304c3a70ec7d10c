/*
 * Receives Xiaomi SDK callbacks and forwards them to BTPush, tagged PushType.XIAOMI. A successful
 * "register" command reports its first command argument as the connect id, and a failed one
 * reports the reason as a connect failure. Pass-through content and notification arrival and click
 * details are forwarded as well. Each handler calls the superclass first and drops null messages.
 */
package com.dw.push.xiaomi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dw.push.BTPush;
import com.dw.push.PushType;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MIPushReceiver extends PushMessageReceiver
{
	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message)
	{
		super.onReceiveRegisterResult(context, message);

		if(message == null)
			return;

		// Any command other than "register" that reaches this callback is ignored.
		if(!"register".equals(message.getCommand()))
		{
			return;
		}

		// A result code of 0 is treated as success; any other code takes the failure branch and
		// sends the reason.
		if(0 == message.getResultCode())
		{
			final List<String> args = message.getCommandArguments();
			// With no arguments there is no id to report, so nothing is sent, not even a failure.
			if(args == null || args.isEmpty())
				return;

			BTPush.notifyOnConnect(context, PushType.XIAOMI, args.get(0));
		}
		else
		{
			final String reason = message.getReason();
			Log.w("IPush", "mipush register fail: " + reason);
			BTPush.notifyOnConnectFail(context, PushType.XIAOMI, reason);
		}
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message)
	{
		super.onCommandResult(context, message);
	}

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message)
	{
		super.onReceivePassThroughMessage(context, message);

		if(null == message)
			return;

		final String jsonStr = message.getContent();
		// Null or empty content is dropped, so BTPush only receives non-empty pass-through
		// strings.
		if(TextUtils.isEmpty(jsonStr))
			return;

		BTPush.notifyPassThroughMsgArrived(context, PushType.XIAOMI, jsonStr);
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message)
	{
		super.onNotificationMessageClicked(context, message);

		if(null == message)
			return;

		// Title and content are passed as read, even if null; only a null message is filtered.
		final String msgId = message.getMessageId();
		final String title = message.getTitle();
		final String content = message.getContent();

		BTPush.notifyNotificationMsgClick(context, PushType.XIAOMI, msgId, title, content);
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message)
	{
		super.onNotificationMessageArrived(context, message);

		if(null == message)
			return;

		final String msgId = message.getMessageId();
		final String title = message.getTitle();
		final String content = message.getContent();

		BTPush.notifyNotificationMsgArrived(context, PushType.XIAOMI, msgId, title, content);
	}
}
