/*
 * Wraps the Getui SDK behind IPush. init stores the application context and registers
 * GetuiPushService and GetuiIntentService with PushManager. turnOnPush and turnOffPush enable or
 * disable the SDK receiver and both services in the package manager, then start or stop the SDK.
 * destroy turns push off, stops both services, kills the ":pushservice" process and clears the
 * context. appContext is the shared state: turnOnPush and turnOffPush return early while it is
 * null.
 */
package com.dw.push.getui;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dw.push.BTPush;
import com.dw.push.IPush;
import com.dw.push.PushType;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.PushReceiver;

import java.util.List;

public class GetuiPush implements IPush
{
	/**
	 * Set by init and cleared by destroy; null means push was never initialized or has been
	 * destroyed.
	 */
	private Context appContext;

	@Override
	public void init(Context context)
	{
		appContext = context.getApplicationContext();

		// An exception from either call is reported through BTPush.notifyOnConnectFail with its
		// message instead of propagating to the caller.
		try
		{
			PushManager.getInstance().initialize(appContext, GetuiPushService.class);
			PushManager.getInstance().registerPushIntentService(appContext, GetuiIntentService.class);
		}
		catch(Exception e)
		{
			BTPush.notifyOnConnectFail(context, PushType.GETUI, e.getMessage());
		}
	}

	@Override
	public void turnOnPush(Context context)
	{
		if(appContext == null)
			return;

		final PackageManager pkgManager = appContext.getPackageManager();

		// 打开接收开关
		final ComponentName receiver = new ComponentName(appContext, PushReceiver.class);
		final ComponentName pushService = new ComponentName(appContext, GetuiPushService.class);
		final ComponentName intentService = new ComponentName(appContext, GetuiIntentService.class);

		// The components are enabled before the SDK is turned on, because a disabled receiver or
		// service cannot be started by intents. DONT_KILL_APP keeps the app process running while
		// the state changes.
		pkgManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		pkgManager.setComponentEnabledSetting(pushService, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		pkgManager.setComponentEnabledSetting(intentService, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		try
		{
			PushManager.getInstance().turnOnPush(appContext);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void turnOffPush()
	{
		if(appContext == null)
			return;

		final PackageManager pkgManager = appContext.getPackageManager();

		// 关闭接收开关
		final ComponentName receiver = new ComponentName(appContext, PushReceiver.class);
		final ComponentName pushService = new ComponentName(appContext, GetuiPushService.class);
		final ComponentName intentService = new ComponentName(appContext, GetuiIntentService.class);

		// While disabled, the receiver and both services cannot be started by broadcasts or
		// intents, even if the SDK still holds state.
		pkgManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		pkgManager.setComponentEnabledSetting(pushService, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		pkgManager.setComponentEnabledSetting(intentService, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		try
		{
			// A failure to stop the SDK is only printed; the components stay disabled either way.
			PushManager.getInstance().stopService(appContext);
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
		try
		{
			Intent pushIntent = new Intent(appContext, GetuiPushService.class);
			appContext.stopService(pushIntent);
			Intent intentService = new Intent(appContext, GetuiIntentService.class);
			appContext.stopService(intentService);
			ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
			// Kill the first process running the push service
			for(ActivityManager.RunningAppProcessInfo processInfo : processInfoList)
			{
				// The match is case-insensitive against the package name plus ":pushservice". Only
				// the first matching process is killed, then the loop stops.
				if(processInfo.processName.equalsIgnoreCase(appContext.getPackageName() + ":pushservice"))
				{
					android.os.Process.killProcess(processInfo.pid);
					break;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Cleared last, so later turnOnPush or turnOffPush calls do nothing until init runs again.
		appContext = null;
	}
}
