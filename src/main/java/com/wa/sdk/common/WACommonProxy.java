/*
 * Static entry points route common-module calls to components created by WAComponentFactory, keyed
 * by a channel code and the module name "CMN". Permission, log, event and update-link calls share
 * one WINGA component, created on first use and cached in mCommonComponent. Float view, ad page,
 * analytics and announcement calls first require WASdkProperties to list a CMN component for the
 * given channel, then create that component on each call. Lifecycle callbacks go to every channel
 * registered for CMN, and null components are skipped.
 */
package com.wa.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.wa.sdk.WAActivityAnalytics;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;

public final class WACommonProxy {
	/**
	 * Holds the shared WINGA common component. It stays null after a failed creation, so the next
	 * call tries to create it again.
	 */
	private static WAICommon mCommonComponent = null;

	/**
	 * If the WINGA component cannot be created, this logs an error and returns without ever
	 * invoking the callback.
	 */
	public static void checkSelfPermission(@NonNull final Activity activity, @NonNull String permission
			, WAPermissionCallback callback) {
		if(mCommonComponent == null) {
			mCommonComponent = (WAICommon) WAComponentFactory.createComponent
					("WINGA", "CMN");
			if(mCommonComponent == null) {
				Log.e("WA_INTERFACE_4.3.0", "Logcat dose not supported");
				return;
			}
		}
		mCommonComponent.checkSelfPermission(activity, permission, callback);
	}

	public static void disableLogcat(final Activity activity) {
		if(mCommonComponent == null) {
			mCommonComponent = (WAICommon) WAComponentFactory.createComponent
					("WINGA", "CMN");
			if(mCommonComponent == null) {
				Log.e("WA_INTERFACE_4.3.0", "Logcat dose not supported");
				return;
			}
		}
		mCommonComponent.disableLogcat(activity);
	}

	public static void enableLogcat(final Activity activity) {
		if(mCommonComponent == null) {
			mCommonComponent = (WAICommon) WAComponentFactory.createComponent
					("WINGA", "CMN");
			if(mCommonComponent == null) {
				Log.e("WA_INTERFACE_4.3.0", "Logcat dose not supported");
				return;
			}
		}
		mCommonComponent.enableLogcat(activity);
	}

	/**
	 * Two gates apply: the channel must be registered for CMN in WASdkProperties, and the factory
	 * must then return a component. If either fails, the method logs and returns without any other
	 * signal.
	 */
	public static void floatView(@NonNull final Activity activity, String channelCode, final boolean visible) {
		if(WASdkProperties.getInstance().getComponent(channelCode, "CMN") == null) {
			Log.e("WA_INTERFACE_4.3.0", "Common module dose not supported");
			return;
		}

		WAICommon commonComponent = (WAICommon) WAComponentFactory.createComponent
				(channelCode, "CMN");
		if(commonComponent == null) {
			Log.e("WA_INTERFACE_4.3.0", "Logcat dose not supported");
			return;
		}
		commonComponent.floatView(activity, visible);

	}

	/**
	 * Returns null when the channel has no CMN component or creation fails, so callers must
	 * null-check the page.
	 */
	public static WAActivityAdPage getActivityAdPage(@NonNull final Activity activity, String channelCode,
													 final WACallback<WAResult> callback) {
		if(WASdkProperties.getInstance().getComponent(channelCode, "CMN") == null) {
			Log.e("WA_INTERFACE_4.3.0", "Common module dose not supported");
			return null;
		}

		WAICommon commonComponent = (WAICommon) WAComponentFactory.createComponent
				(channelCode, "CMN");
		if(commonComponent == null) {
			Log.e("WA_INTERFACE_4.3.0", "Logcat dose not supported");
			return null;
		}
		return commonComponent.getActivityAdPage(activity, callback);
	}

	/**
	 * Uses the same two gates as getActivityAdPage and likewise returns null when either one
	 * fails.
	 */
	public static WAActivityAnalytics getActivityAnalytics(@NonNull final Activity activity, String channelCode) {
		if(WASdkProperties.getInstance().getComponent(channelCode, "CMN") == null) {
			Log.e("WA_INTERFACE_4.3.0", "Common module dose not supported");
			return null;
		}

		WAICommon commonComponent = (WAICommon) WAComponentFactory.createComponent
				(channelCode, "CMN");
		if(commonComponent == null) {
			Log.e("WA_INTERFACE_4.3.0", "Logcat dose not supported");
			return null;
		}
		return commonComponent.getActivityAnalytics(activity);
	}

	/**
	 * Unlike the other WINGA calls, a missing component is reported to the callback as error 400,
	 * with null in the last two arguments. A null callback is allowed.
	 */
	public static void getAppUpdateLink(final WACallback<String> callback) {
		if(mCommonComponent == null) {
			mCommonComponent = (WAICommon) WAComponentFactory.createComponent
					("WINGA", "CMN");
			if(mCommonComponent == null) {
				Log.e("WA_INTERFACE_4.3.0", "Logcat dose not supported");
				if(callback != null) {
					callback.onError(400
							,"WINGA platform not support module CMN"
							, null, null);
				}
				return;
			}
		}
		mCommonComponent.getAppUpdateLink(callback);
	}

	public static void getAnnouncementInfo(@NonNull final Activity activity, String channelCode) {
		if(WASdkProperties.getInstance().getComponent(channelCode, "CMN") == null) {
			Log.e("WA_INTERFACE_4.3.0", "Common module dose not supported");
			return;
		}

		WAICommon commonComponent = (WAICommon) WAComponentFactory.createComponent
				(channelCode, "CMN");
		if(commonComponent == null) {
			Log.e("WA_INTERFACE_4.3.0", "Logcat dose not supported");
			return;
		}
		commonComponent.getAnnouncementInfo(activity);
	}

	/**
	 * If the WINGA component cannot be created, the tag and message are dropped; only the error
	 * line reaches Logcat.
	 */
	public static void log(String tag, String msg) {
		if(mCommonComponent == null) {
			mCommonComponent = (WAICommon) WAComponentFactory.createComponent
					("WINGA", "CMN");
			if(mCommonComponent == null) {
				Log.e("WA_INTERFACE_4.3.0", "Logcat dose not supported");
				return;
			}
		}
		mCommonComponent.log(tag, msg);
	}

	/**
	 * Drops the event in the same way when the WINGA component is unavailable, with no retry or
	 * queuing here.
	 */
	public static void logEvent(String eventCode, String eventArgs, long time, String extend) {
		if(mCommonComponent == null) {
			mCommonComponent = (WAICommon) WAComponentFactory.createComponent
					("WINGA", "CMN");
			if(mCommonComponent == null) {
				Log.e("WA_INTERFACE_4.3.0", "Logcat dose not supported");
				return;
			}
		}
		mCommonComponent.logEvent(eventCode, eventArgs, time, extend);
	}

	/**
	 * Returns whether WACallbackManager consumed the result, which lets the four-argument overload
	 * stop early.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return WACallbackManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each registered channel receives the callback in the key order of the map returned by
	 * getComponentsByModule. A null component is skipped without stopping the loop; the other
	 * lifecycle methods follow the same pattern.
	 */
	public static void onCreate(Activity activity, Bundle savedInstanceState) {
		for(String channelCode : WASdkProperties.getInstance().getComponentsByModule("CMN").keySet()) {
			WAICommon component = (WAICommon) WAComponentFactory.createComponent
					(channelCode, "CMN");
			if(component != null) {
				component.onCreate(activity, savedInstanceState);
			}
		}
	}
	public static void onDestroy(Activity activity) {
		for(String channelCode : WASdkProperties.getInstance().getComponentsByModule("CMN").keySet()) {
			WAICommon component = (WAICommon) WAComponentFactory.createComponent
					(channelCode, "CMN");
			if(component != null) {
				component.onDestroy(activity);
			}
		}
	}

	public static void onNewIntent(Activity activity, Intent intent) {
		for(String channelCode : WASdkProperties.getInstance().getComponentsByModule("CMN").keySet()) {
			WAICommon component = (WAICommon) WAComponentFactory.createComponent
					(channelCode, "CMN");
			if(component != null) {
				component.onNewIntent(activity, intent);
			}
		}
	}

	public static void onPause(Activity activity) {
		for(String channelCode : WASdkProperties.getInstance().getComponentsByModule("CMN").keySet()) {
			WAICommon component = (WAICommon) WAComponentFactory.createComponent
					(channelCode, "CMN");
			if(component != null) {
				component.onPause(activity);
			}
		}
	}

	/**
	 * Only the WINGA component sees permission results, and this returns false when that component
	 * cannot be created.
	 */
	public static boolean onRequestPermissionsResult(@NonNull final Activity activity, final int requestCode
			, final String[] permissions, final int[] grantResults) {
		if(mCommonComponent == null) {
			mCommonComponent = (WAICommon) WAComponentFactory.createComponent
					("WINGA", "CMN");
			if(mCommonComponent == null) {
				Log.e("WA_INTERFACE_4.3.0", "Logcat dose not supported");
				return false;
			}
		}
		return mCommonComponent.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
	}

	public static void onRestart(Activity activity) {
		for(String channelCode : WASdkProperties.getInstance().getComponentsByModule("CMN").keySet()) {
			WAICommon component = (WAICommon) WAComponentFactory.createComponent
					(channelCode, "CMN");
			if(component != null) {
				component.onRestart(activity);
			}
		}
	}

	public static void onResume(Activity activity) {
		for(String channelCode : WASdkProperties.getInstance().getComponentsByModule("CMN").keySet()) {
			WAICommon component = (WAICommon) WAComponentFactory.createComponent
					(channelCode, "CMN");
			if(component != null) {
				component.onResume(activity);
			}
		}
	}

	public static void onStart(Activity activity) {
		for(String channelCode : WASdkProperties.getInstance().getComponentsByModule("CMN").keySet()) {
			WAICommon component = (WAICommon) WAComponentFactory.createComponent
					(channelCode, "CMN");
			if(component != null) {
				component.onStart(activity);
			}
		}
	}
	public static void onStop(Activity activity) {
		for(String channelCode : WASdkProperties.getInstance().getComponentsByModule("CMN").keySet()) {
			WAICommon component = (WAICommon) WAComponentFactory.createComponent
					(channelCode, "CMN");
			if(component != null) {
				component.onStop(activity);
			}
		}
	}

	/**
	 * Results consumed by WACallbackManager stop here. Otherwise every registered CMN component
	 * receives them, so a given result goes either to the callback manager or to the components,
	 * never to both.
	 */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if(onActivityResult(requestCode, resultCode, data)) {
			return;
		}
		for(String channelCode : WASdkProperties.getInstance().getComponentsByModule("CMN").keySet()) {
			WAICommon component = (WAICommon) WAComponentFactory.createComponent
					(channelCode, "CMN");
			if(component != null) {
				component.onActivityResult(activity, requestCode, resultCode, data);
			}
		}
	}

	/**
	 * This overload adds a force-check flag and dialog title and message text. It uses the same
	 * lazy WINGA lookup and returns without the callback when that lookup fails.
	 */
	public static void checkSelfPermission(@NonNull final Activity activity, @NonNull String permission,
										   boolean forceCheck, String msgTitle, String msg, WAPermissionCallback callback) {
		if(mCommonComponent == null) {
			mCommonComponent = (WAICommon) WAComponentFactory.createComponent
					("WINGA", "CMN");
			if(mCommonComponent == null) {
				Log.e("WA_INTERFACE_4.3.0", "Logcat dose not supported");
				return;
			}
		}
		mCommonComponent.checkSelfPermission(activity, permission,forceCheck, msgTitle,msg, callback);
	}
}
