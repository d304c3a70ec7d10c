/*
 * Wraps Huawei HMS push behind IPush. init reads the app id from the AGConnect config and fetches
 * a token on a background thread, reporting it to BTPush as a connect event. destroy turns push
 * off and deletes that token, also on a background thread. turnOnPush and turnOffPush only log the
 * outcome of their async tasks. onActivityResult handles the result of the HMS error-resolution
 * screen and calls turnOnPush again for some result codes.
 */
package com.dw.push.huawei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dw.push.BTPush;
import com.dw.push.IPush;
import com.dw.push.PushType;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;

public class HWPush implements IPush
{
	/**
	 * The application context is used by every HMS call, including the background threads. The
	 * context argument of turnOnPush is ignored in favour of this field.
	 */
	private Context context;
	private String  appId;
	/**
	 * onActivityResult ignores any request code other than this one, so the code that starts the
	 * resolution activity must pass this value.
	 */
	public static final int REQUEST_HMS_RESOLVE_ERROR = 65450;

	@Override
	public void init(Context context)
	{
		this.context = context.getApplicationContext();
		AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(this.context);
		appId = config.getString("client/app_id");
		requestToken();
	}

	@Override
	public void turnOnPush(Context context)
	{
		HmsMessaging.getInstance(this.context).turnOnPush().addOnCompleteListener(new OnCompleteListener<Void>()
		{
			@Override
			public void onComplete(Task<Void> task)
			{
				if(task.isSuccessful())
					Log.d("PushMgr", "turn on push success!");
				else
					Log.w("PushMgr", "turn on push failure!");
			}
		});
	}

	@Override
	public void turnOffPush()
	{
		HmsMessaging.getInstance(this.context).turnOffPush().addOnCompleteListener(new OnCompleteListener<Void>()
		{
			@Override
			public void onComplete(Task<Void> task)
			{
				if(task.isSuccessful())
					Log.d("PushMgr", "turn off push success!");
				else
					Log.w("PushMgr", "turn off push failure!");
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == REQUEST_HMS_RESOLVE_ERROR)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				// A missing extra defaults to 0, which takes the resolved branch and calls
				// turnOnPush again.
				int resolveResult = data.getIntExtra("intent.extra.RESULT", 0);
				if(resolveResult == 0)
				{
					Log.i("PushMgr", "错误成功解决");
					// Passing null is fine, because turnOnPush reads this.context rather than its
					// argument.
					turnOnPush(null);
				}
				else if(resolveResult == 13)
				{
					Log.i("IPush", "解决错误过程被用户取消");
				}
				else if(resolveResult == 8)
				{
					Log.i("IPush", "发生内部错误，重试可以解决");
					turnOnPush(null);
				}
				else
				{
					Log.w("IPush", "未知返回码:" + resolveResult);
				}
			}
			else
			{
				Log.w("IPush", "调用解决方案发生错误");
			}
		}
	}

	@Override
	public void destroy()
	{
		turnOffPush();
		deleteToken();
	}

	private void requestToken()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// getToken blocks, so it runs on its own thread. An empty token is not
					// reported here; HWPushService.onNewToken also reports tokens through BTPush.
					String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
					Log.i("IPush", "get token:" + token);
					if(!TextUtils.isEmpty(token))
					{
						BTPush.notifyOnConnect(context, PushType.HUAWEI, token);
					}
				}
				catch(ApiException e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void deleteToken()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Uses the same appId and "HCM" scope as requestToken. A failure is only
					// printed.
					HmsInstanceId.getInstance(context).deleteToken(appId, "HCM");
				}
				catch(ApiException e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}
}
