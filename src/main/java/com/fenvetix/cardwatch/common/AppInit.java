/*
 * Runs the start-up sequence for an activity. checkUpgrade compares the installed version code
 * with the stored one, resets the login state if needed and starts CheckBundleTask with this
 * object as its callback. onMoveFinished then verifies the package signature, reports statistics,
 * initialises the business launcher and records the version. After one second it opens either the
 * guide or the requested page and finishes the activity, while a failed signature check shows a
 * warning dialog and ends the sequence there.
 */
package com.fenvetix.cardwatch.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.fenvetix.cardwatch.activity.SplashActivity;
import com.fenvetix.library.jni.FenvetixNative;
import com.fenvetix.library.util.AppUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.CreditUser;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.config.Config;
import com.fenvetix.platform.dao.UserDao;
import com.fenvetix.platform.fileupgrade.CheckBundleTask;
import com.fenvetix.platform.fileupgrade.CheckBundleTask.MoveCallBack;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.AlertDialog.AlertDialogDelegate;

public class AppInit implements MoveCallBack {

	Activity activity;
	String nextPage;
	boolean needsUpdate = false;
	boolean upgrading = false;
	
	private boolean firstRun;

	public AppInit(Activity activity , String nextPage) {
		this.activity = activity;
		this.nextPage = nextPage;
		this.firstRun = false;
	}

	/**
	 * needsUpdate is true when the version code is empty or differs from the stored app_code,
	 * which includes a first install; upgrading is true whenever an app_code was stored before, so
	 * a first install gives needsUpdate true and upgrading false.
	 */
	public void checkUpgrade() {

		String appCode = AppUtil.getAppVersionCode( activity );
		needsUpdate = StringUtil.isEmpty( appCode )
				|| !LklPreferences.getInstance().getString("app_code")
						.equals(appCode);
		
		upgrading = !StringUtil.isEmpty(LklPreferences.getInstance().getString("app_code"));
		
		clearSessionIfUpgraded();
		
		// The task receives whether the build changed, and the rest of start-up continues in
		// onMoveFinished.
		new CheckBundleTask(this).execute(
				ApplicationEx.getInstance().isBuildChanged());
	}
	

	/**
	 * The user is logged out only when upgrading, a user is in the session and the needLoginKey
	 * flag is true or unset; every path ends with that flag set to false, so this logout happens
	 * at most once until the flag is set true again.
	 */
	private void clearSessionIfUpgraded() {
		if (upgrading) {
			if (ApplicationEx.getInstance().getSession().getUser() != null) {
				if (LklPreferences.getInstance().getBoolean(
						CreditUser.needLoginKey, true)) {
					LklPreferences.getInstance()
							.setBoolean("login_out", true);
					LklPreferences.getInstance().setBoolean(
							CreditUser.needLoginKey, false);
					UserDao.getInstance().deleteAll();
					ApplicationEx.getInstance().getSession().logout();
					
				}else{
					LklPreferences.getInstance().setBoolean(
							CreditUser.needLoginKey, false);
				}
			}else{
				LklPreferences.getInstance().setBoolean(
						CreditUser.needLoginKey, false);
			}
		}else{
			LklPreferences.getInstance().setBoolean(
					CreditUser.needLoginKey, false);
		}
	}

	private boolean verifyApkSignature() {

		if (FenvetixNative.verifyApk(activity)) {
			return true;
		}

		// On failure a dialog is shown, and both its button and its destruction finish the
		// activity; exited stops onDialogDestroy from finishing the activity a second time after a
		// button click.
		AlertDialog alertDialog = AlertDialog
				.create("警告!",
						"检测到您正在使用非蓝鲸官方渠道版本,为了交易安全,请卸载并从正规渠道下载安装最新版本!");
		alertDialog.setDelegate(new AlertDialogDelegate() {

			boolean exited = false;

			@Override
			public void onButtonClick(AlertDialog alertDialog, View v,
					int buttonIndex) {
				alertDialog.dismiss();
				activity.finish();
				exited = true;
			}

			@Override
			public void onDialogDestroy() {
				super.onDialogDestroy();
				if (!exited && activity != null) {
					activity.finish();
				}
			}

		});
		// The activity must be a FragmentActivity, since the cast is needed to reach its fragment
		// manager.
		alertDialog.showDialog(((FragmentActivity) activity)
				.getSupportFragmentManager());

		return false;
	}

	@Override
	public void onMoveFinished() {
		
		// Returns here when verification fails, leaving app_code unchanged and leaving the dialog
		// to close the activity.
		if (!verifyApkSignature())
			return;
		
		reportStatistics();
		BusinessLauncher.getInstance().initialize();
		if (!firstRun) {
			// Storing app_code here means the next launch sees no update unless the version
			// changes again.
			LklPreferences.getInstance().setString("app_code", AppUtil.getAppVersionCode(activity));
			openHomeDelayed();
		}
	}

	private void reportStatistics() {

		AVAnalytics.trackAppOpened(new Intent());
		AVInstallation.getCurrentInstallation().saveInBackground(
				new SaveCallback() {
					@Override
					public void done(AVException e) {
						
						// This runs after the background save finishes, whether or not it reported
						// an exception, and sends the installation id and object id.
						CommonRequestFactory
								.upPushToken(
										activity,
										AVInstallation.getCurrentInstallation().getInstallationId(),
										AVInstallation.getCurrentInstallation().getObjectId())
								.execute();
					}
				});

		PushService.setDefaultPushCallback(activity, SplashActivity.class);

		String appVerCode = AppUtil.getAppVersionCode(activity);
		String appVer = LklPreferences.getInstance().getString(
				"AppVersionCode");

		LklPreferences.getInstance().setLong("FirmwareUpdateTime", 0);
		StatisticManager.getInstance().onEvent(StatisticManager.appOpenEvent, appVerCode, "", "");
		// The open event is sent on every launch, but the update event only when the version code
		// differs from AppVersionCode, a key kept separate from app_code and updated right after.
		if (!appVerCode.equals(appVer)) {
			StatisticManager.getInstance().onEvent(StatisticManager.appUpdateEvent, appVerCode, "", "");
			LklPreferences.getInstance().setString("AppVersionCode", appVerCode);
		}
	}

	private void openHomeDelayed() {
		// The Handler binds to the calling thread's Looper, so this must be called on a thread
		// that has one; the next page opens after 1000 ms.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				if ( needsUpdate ) {
					LklPreferences.getInstance().setBoolean( "first_open_app", false );
					// When no next page is given, both branches use "pre".
					if ( StringUtil.isEmpty( nextPage ) ) {
						nextPage = "pre";
					}
			       	intent.putExtra("KEY_NEXT_PAGE", nextPage);
		         	intent.putExtra("KEY_UPDATE", upgrading);
					BusinessLauncher.getInstance().launchForResult(activity, "guide", intent, 0);
					LklPreferences.getInstance().setBoolean("ISICONCOPYED", true);
				} else {
					if ( StringUtil.isEmpty( nextPage ) ) {
						nextPage = "pre";
					}
					BusinessLauncher.getInstance().launch( nextPage, intent );
				}
				// In debug builds that point at any server other than one fixed address, the debug
				// settings screen is also opened.
				if (Config.isDebug()
						&& !Config.getServerUrl().contains("http://203.0.113.10")) {
					BusinessLauncher.getInstance().launchActivity(activity,
							"com.fenvetix.platform.activity.DebugSettings", null, 0);
				}
				// The calling activity always finishes once the next screen has been launched.
				activity.finish();

			}
		}, 1000);
	}

}
