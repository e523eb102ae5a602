/*
 * Decides whether this app may use feature code "14" and returns an integer result, where 0 means
 * authorized and negative values are failures. onCreate captures the device identifiers once.
 * authenticate then parses an asset mode file and builds a machine code. It tries, in order, a
 * version file, a date file, the mode-file authorization, a package, app and company name match,
 * and finally a procedure authorizer. The mode-file key result is folded in last. Identifiers and
 * results live in outer-class fields shared by every call.
 */
package com.dalbelia.bankcard;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.dalbelia.lisence.Common;
import com.dalbelia.bankcard.lisence.DateAuthFileOperate;
import com.dalbelia.bankcard.lisence.ProcedureAuthOperate;
import com.fenvetix.ocr.R;

import java.io.IOException;
import java.io.InputStream;

public class AuthService extends Service {
	private Common common = new Common();
	private String idCardDirectory = Common.getExternalStoragePath() + "/AndroidWT/IDCard/";	
	private String appDirectory = Common.getExternalStoragePath() + "/AndroidWT";
	private boolean authFlag = false;
	/**
	 * Only ever set to true inside authenticate, so once set it stays true for later calls on this
	 * service instance.
	 */
	Boolean modeAuthorized = false;
	ModeAuthFileResult modeAuthResult = new ModeAuthFileResult();
	String machineCode;
	String deviceId;
	String androidId;
	String simSerialNumber;
	/**
	 * Result of the latest authenticate call; reset to -1 at the start of each call.
	 */
	int resultCode;
	private authBinder binder;

	@Override
	public void onCreate() {
		super.onCreate();
		binder = new authBinder();

		TelephonyManager tm = (TelephonyManager) this
				.getSystemService("phone");
		// Concatenating with "" turns a null identifier into the text "null", which is why the SIM
		// check below also tests for "null".
		deviceId = "" + tm.getDeviceId();
		androidId = "" + Settings.Secure.getString(this.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		simSerialNumber = "" + tm.getSimSerialNumber();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Returned from onBind, so bound clients call authenticate directly on this object.
	 */
	public class authBinder extends Binder {

		public final int authenticate(AuthParameterMessage message) {
			String wtPath = null;
			String datePath = null;
			String customerId = null;
			String versionCode = null;

			
			wtPath = message.d;
			datePath = message.a;
			customerId = message.b;
			versionCode = message.e;
			
			// Starting at -1 means a branch that assigns nothing returns -1, for example procedure
			// mode with a missing app or company name.
			AuthService.this.resultCode = -1;
			// 判断授权方式
			String authModeStr = readAssetFile(getAssets(), "authmode.lsc");
			// 判断是否存在权限文件 授权码
			ModeAuthFileOperate modeAuthFileOperate = new ModeAuthFileOperate();
			// The parsed result replaces the shared modeAuthResult on every call, even when the
			// asset could not be read.
			AuthService.this.modeAuthResult = modeAuthFileOperate.parseAuthMode(authModeStr);
			if (authModeStr != null) {
				if (AuthService.this.modeAuthResult.isAuthorized("14")) {
					AuthService.this.modeAuthorized = true;
				}				
			}
			// In file mode the SIM serial replaces the device ID, so the machine code and every
			// later check key off the SIM. Without a usable SIM serial the call stops with -10501.
			if (authModeStr != null
					&& AuthService.this.modeAuthResult.isFileMode("14")) {
				if (AuthService.this.simSerialNumber == null
						|| AuthService.this.simSerialNumber.equals("")
						|| AuthService.this.simSerialNumber.equals("null")) {
					AuthService.this.resultCode = -10501;
					return AuthService.this.resultCode;
				} else {
					AuthService.this.deviceId = AuthService.this.simSerialNumber;
				}				
			}
			
			MachineCode mc = new MachineCode();
			AuthService.this.machineCode = mc.generateMachineCode(
					"1.0", AuthService.this.deviceId,
					AuthService.this.androidId);
			// Stays 0 when the mode file has no entry for "14", so the merge at the end then has
			// no effect.
			int type1resultCode = 0;
			if (AuthService.this.modeAuthResult.hasMode("14")) {
				type1resultCode = AuthService.this.modeAuthResult.authorizeByKey("14",
						message.b);
			}
			// Only the first matching branch runs: a non-empty version path wins over a date path,
			// then mode authorization, then procedure-mode info matching, then the procedure
			// authorizer.
			if (wtPath != null && !wtPath.equals("")) {
				// 获取version授权码
				// 授权文件路径
				String versionFilePath = wtPath;
				// The literal "assets" redirects to a fixed file under external storage, not to
				// the APK assets.
				if (wtPath.equals("assets")) {
					versionFilePath = Environment.getExternalStorageDirectory().toString()+ "/AndroidWT/IDCard/wtversion.lsc";
				}
				VersionAuthFileOperate vfo = new VersionAuthFileOperate();
				AuthService.this.resultCode = vfo
						.authorize(versionFilePath, customerId, "14",
								versionCode, AuthService.this.deviceId);
				// the key result is not applied to version file authorization
				return AuthService.this.resultCode;
			} else if (datePath != null && !datePath.equals("")) {
				
				// 判断wtdate 授权时间
				// 授权文件路径
				String dateFilePath = datePath;
				if (datePath.equals("assets")) {
					dateFilePath = Environment.getExternalStorageDirectory().toString()
							+ "/AndroidWT/IDCard/wtdate.lsc";
				}
				// The file's type selects which of two initializers runs; the first passes feature
				// code "11" rather than "14".
				Boolean typeFlag = DateAuthFileOperate.isDateAuthFile(dateFilePath);
				DateAuthFileOperate dfo = new DateAuthFileOperate();
				if (typeFlag) {					
					AuthService.this.resultCode = dfo.applyWtDateInit(dateFilePath, customerId, "11", AuthService.this.deviceId);
					// -10090 is shown to the user, with the authorization data between two string
					// resources, and then treated as success.
					if (AuthService.this.resultCode == -10090) {
						Toast.makeText(getApplicationContext(), getString(R.string.decodeBeyondMaximumCount1) + dfo.getAuthData() + getString(R.string.decodeBeyondMaximumCount2), 1).show();						
						AuthService.this.resultCode = 0;
					}					
				} else {
					AuthService.this.resultCode = dfo.applyIdCardAuth(dateFilePath,
							customerId, AuthService.this.deviceId);																	
					if (AuthService.this.resultCode == -10090) {
						Toast.makeText(getApplicationContext(), getString(R.string.decodeBeyondMaximumCount1) + dfo.getAuthData() + getString(R.string.decodeBeyondMaximumCount2), 1).show();												
						AuthService.this.resultCode = 0;
					}
				}
			} else if (AuthService.this.modeAuthorized) {
				AuthService.this.resultCode = 0;
			}
			else if (AuthService.this.modeAuthResult.isProcedureMode("14")) {
				String appName = null;
				// 获取包名
				String packageName = getPackageName();
				Resources res = getResources();
				// get app_name		
				res.getIdentifier("app_name", "string",
						getPackageName());
				PackageManager pm = getPackageManager();
				PackageInfo pi = null;
				try {
					PackageManager manager = getPackageManager();
					pi = manager.getPackageInfo(getApplication()
							.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
				}
				appName = pi.applicationInfo.loadLabel(pm).toString();
				// get company_name
				String companyName = null;
				try {
					int companyId = res.getIdentifier("company_name", "string",
							getPackageName());
					companyName = res.getString(companyId);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();																
					Toast.makeText(getApplicationContext(), R.string.getCompanyFailed, 1).show();															
				}
				
				// If either name is missing, resultCode keeps its starting -1.
				if (appName == null
						|| companyName == null) {
				} else {
					AuthService.this.resultCode = AuthService.this.modeAuthResult.authorizeByInfo("14", message.b,
							packageName, appName, companyName);
					
				}
				
				// -10090 becomes 0 only when the key check passed. For example, -10090 with a key
				// result of -5 is returned as -10090.
				if (AuthService.this.resultCode == -10090
						&& type1resultCode == 0) {
					Toast.makeText(getApplicationContext(), getString(R.string.decodeBeyondMaximumCount1) + AuthService.this.modeAuthResult.getMessage() + getString(R.string.decodeBeyondMaximumCount2), 0).show();															
					AuthService.this.resultCode = 0;
				}
			}
			else {
				Log.e("AuthService", "未匹配到任何授权方式");
				ProcedureAuthOperate procedureAuthOperate = new ProcedureAuthOperate(AuthService.this);
				AuthService.this.resultCode = procedureAuthOperate.authorize("14", message.f, message.c,
						AuthService.this.machineCode, AuthService.this.deviceId, AuthService.this.androidId, AuthService.this.simSerialNumber, message.g);
			}
			
			// A branch success defers to the key result. For example, 0 with a key result of -3
			// returns -3, while a branch failure of -10 returns -10 whatever the key result.
			if (AuthService.this.resultCode == 0) {
				AuthService.this.resultCode = type1resultCode;
			}
			
			return AuthService.this.resultCode;
		}
	}

	/**
	 * Sizes the buffer from available(), reads once and decodes with the platform default charset.
	 * Returns null if opening or reading throws.
	 */
	static String readAssetFile(AssetManager assets, String path) {
		String result = null;
		try {
			InputStream open = assets.open(path);
			int length = open.available();
			byte[] buffer = new byte[length];
			open.read(buffer);
			open.close();
			result = new String(buffer);
			return result;
		} catch (IOException e) {

		} catch (Exception e) {
		}

		return result;
	}
}
