/*
 * Wraps Xiaomi push behind IPush, using an app id and key read from the manifest meta-data.
 * Registration results arrive later in MIPushReceiver, not here. appContext being null turns
 * turnOnPush and turnOffPush into no-ops.
 */
package com.dw.push.xiaomi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dw.push.BTPush;
import com.dw.push.IPush;
import com.dw.push.PushType;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MIPush implements IPush
{
	private String appId;
	private String appKey;
	private Context appContext;

	@Override
	public void init(Context context)
	{
		appContext = context.getApplicationContext();

		try
		{
			ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
					PackageManager.GET_META_DATA);

			// If the package lookup fails, appId and appKey keep their previous values (null on
			// the first init), and registerPush is still attempted. Any exception from it goes to
			// notifyOnConnectFail.
			appId = appInfo.metaData.getString("mipush_appid");
			appKey = appInfo.metaData.getString("mipush_key");
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		try
		{
			MiPushClient.registerPush(appContext, appId, appKey);
		}
		catch(Exception e)
		{
			BTPush.notifyOnConnectFail(context, PushType.XIAOMI, e.getMessage());
		}
	}

	@Override
	public void turnOnPush(Context context)
	{
		try
		{
			if(appContext != null)
			{
				// Registering again after enabling makes a fresh register result reach
				// MIPushReceiver.
				MiPushClient.enablePush(appContext);
				MiPushClient.registerPush(appContext, appId, appKey);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void turnOffPush()
	{
		try
		{
			if(appContext != null)
			{
				MiPushClient.unregisterPush(appContext);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{}

	@Override
	public void destroy()
	{
		turnOffPush();
		// Cleared after unregistering, so later turn-on or turn-off calls do nothing.
		appContext = null;
	}
}
