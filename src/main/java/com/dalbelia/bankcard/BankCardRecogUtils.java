/*
 * Runs a native bank-card recognizer and releases its output only after a licensing check. Each
 * public call reads an auth-mode text: recognizeNV21 takes it from external storage first, and the
 * other paths use the bundled asset only. In LSC mode, a caller-supplied string is checked against
 * the package name, the app label and the company_name string resource. Otherwise a stored key is
 * checked against a machine code built from the device ID and Android ID. The constructor captures
 * device identifiers and starts TimeService once per process, because serviceIntent is static.
 */
package com.dalbelia.bankcard;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalbelia.lisence.CDKey;
import com.dalbelia.lisence.Common;
import com.dalbelia.bankcard.lisence.DeviceFP;
import com.dalbelia.bankcard.lisence.ProcedureAuthOperate;
import com.dalbelia.bankcard.lisence.SqliteHelperUtils;
import com.dalbelia.bankcard.lisence.TimeService;
import com.dalbelia.bankcard.lisence.DalbeliaLSCOperateTools;
import com.dalbelia.bankcard.lisence.DalbeliaLSCXMLInformation;
import com.dalbelia.cipher.Base64;

import dalbelia.idcard.android.RecogParameterMessage;
import dalbelia.idcard.android.ResultMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BankCardRecogUtils {
	Context context;
	/**
	 * Static, so its value is shared by every instance; serviceConnection overwrites it with the
	 * authenticate result, and the device-key branches report it when verification fails.
	 */
	static int returnCode = -10012;
	private BankCardAPI api;
	private RecogParameterMessage recogParameters;
	private ResultMessage resultMessage;
	private ModeAuthFileResult modeAuthResult;

	private String simSerial = "";
	private String androidId = "";
	private String deviceId = "";
	/**
	 * Set by serviceConnection while bound and cleared when the service disconnects.
	 */
	AuthService.authBinder authBinder = null;
	String authKey = "";
	private Common common = new Common();
	/**
	 * Folder where readAuthModeFile looks for an external authmode.lsc before recognizeNV21 falls
	 * back to the asset.
	 */
	private String bankCardDir = Common.getExternalStoragePath()
			+ "/AndroidWT/BandCard/";
	private String dalbeliaDir = Common.getExternalStoragePath()
			+ "/AndroidWT/";

	public BankCardRecogUtils(Context context) {
		this.context = context;
		api = new BankCardAPI();
		resultMessage = new ResultMessage();
		this.modeAuthResult = new ModeAuthFileResult();
		recogParameters = new RecogParameterMessage();

		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Concatenating with "" turns a null IMEI into the text "null", which
		// MachineCode.generateMachineCode treats the same as a missing IMEI.
		deviceId =  deviceId = "" + tm.getDeviceId();
		androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		simSerial =  "" + tm.getSimSerialNumber();

		/***** start timer service *****/
		if (serviceIntent == null) {
			// Guarded by the static serviceIntent, so only the first instance in the process
			// starts TimeService.
			serviceIntent = new Intent(context, TimeService.class);
			context.startService(serviceIntent);
		}
	}
	
	/**
	 * 识别 NV21 帧中的银行卡号并校验授权
	 * 
	 * @return result[0] RecognizeNV21 的返回值
	 *         result[1] 识别出的号码
	 *         result[2] 授权错误码
	 */
	public final String[] recognizeNV21(byte[] imageData, int imageWidth,
			int imageHeight, int[] rect, int[] imageFormat, int[] intImageData,
			String packageName) {
		// Slot 0 is always filled; slots 1 and 2 stay null unless a branch below sets them.
		String[] retResult = new String[3];

		char[] bankCardImageHead = new char[30];
		int wSpeed;

		// The native call writes into the 30-char buffer; its return value goes into slot 0
		// whether or not authorization later succeeds.
		wSpeed = api.RecognizeNV21(imageData, imageWidth, imageHeight,
				rect, bankCardImageHead, 30, imageFormat, intImageData);
		retResult[0] = String.valueOf(wSpeed);

		// The external file wins; the asset is read only when readAuthModeFile returns null (file
		// absent or read failed).
		String authFlagContent = readAuthModeFile();
		if( authFlagContent == null ){
			authFlagContent = readAsset(context.getAssets(), "authmode.lsc");
		}
		ModeAuthFileOperate operate = new ModeAuthFileOperate();
		// Parsed again on every frame, so a changed authmode.lsc takes effect on the next call.
		this.modeAuthResult = operate.parseAuthMode(authFlagContent);
		int oldAuthCode = 0;
		// oldAuthCode affects only the LSC branch below; the device-key branch ignores it.
		if (this.modeAuthResult.needsOldAuth("14")||recogParameters.useOldAuth) {
			oldAuthCode = this.modeAuthResult.checkOldAuth("14",recogParameters.oldAuthParam);
		}


		/******* 授权模式文件验证 *******/

			if (authFlagContent != null
					&& modeAuthResult.isLscAuthMode("14")) {
				// LSC mode: the caller's packageName string is verified against this app's own
				// package name, label and company.
				String packName = context.getPackageName();
				PackageInfo packageInfo = null;
				try {
					packageInfo = context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
				}
				String appInfo = packageInfo.applicationInfo.loadLabel(
						context.getPackageManager()).toString();
				String company = "";

				int id;
				try {
					// On Resources.NotFoundException a fixed company text is used instead of the
					// resource.
					id = context.getResources().getIdentifier("company_name",
							"string", context.getPackageName());
					company = context.getResources().getString(id);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				    company = "Example Corp";
				}

				if (appInfo != null && company != null) {

					resultMessage.ReturnAuthority = modeAuthResult.authLscFile(
							"14", packageName, packName,
							appInfo, company);

					if ((resultMessage.ReturnAuthority == 0) && (oldAuthCode == 0)) {
						for (int i = 0; i < 30; ++i) {
							if(i == 0) {
								retResult[1] = String.valueOf(bankCardImageHead[i]);
							} else {
								retResult[1] += bankCardImageHead[i];
							}
						}
					}
					// A failed old-auth check alone leaves slots 1 and 2 null.
					if(resultMessage.ReturnAuthority != 0){
						retResult[2] = String.valueOf(resultMessage.ReturnAuthority);
					}
				}
			} else if (authFlagContent != null && !authFlagContent.equals("")) {

				// 生成机器码
				MachineCode mCode = new MachineCode();
				// Only the constructor's deviceId and androidId feed the machine code; simSerial
				// is not used here.
				String macCode = MachineCode.generateMachineCode("1.0",
						deviceId, androidId);
				/* 授权验证 */
				boolean deviceAuth = false;
				Common com = new Common();
				String recentCryptograph = "";
				// Four-slot default; if loadAuthData throws, cdkey keeps these empty strings and
				// verification uses them.
				String[] cdkey = { "", "", "", "" };

				DeviceFP deviceFP = new DeviceFP();
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				ProcedureAuthOperate pao = new ProcedureAuthOperate(context);
				String fileName = pao.getLscPath("14");
				// lsc授权文件的位置
				String lscPath = Common.getExternalStoragePath()
						+ "/AndroidWT/bankcard.lsc";
				File scanFile = new File(fileName);
				File lscFile = new File(lscPath);
				CDKey tempCdKey = new CDKey();

				// Key sources are tried in order: the key file at fileName, then row 1 of old_lsc
				// in wt.db, then the XML record looked up by IMEI or Android ID.
				if (scanFile.exists()) {
					try {

						cdkey = pao.loadAuthData(fileName);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Index 2 is passed as the cryptograph and index 1 as the key; index 3 holds
					// the device ID compared below.
					recentCryptograph = cdkey[2];
					deviceAuth = tempCdKey.verifyCdKey(recentCryptograph,
							macCode, cdkey[1]);

					// When DeviceFP has no usable device ID, the stored ID must equal this
					// device's ID or authorization is cancelled.
					if (deviceFP.deviceId == null
							|| deviceFP.deviceId.equals(" ")
							|| deviceFP.deviceId.equals("null")) {
						if (deviceId.equals(cdkey[3])) {
							deviceFP.deviceId = cdkey[3];
						} else {
							deviceAuth = false;
						}
					}

					// If the first key pair fails, a second pair at indexes 7 and 8 is tried, with
					// its device ID at index 9.
					if (!deviceAuth) {
						if (cdkey.length >= 8) {
							String middleCryptograph = "";
							String middleCDKey = "";
							if (cdkey[8] != null && cdkey[7] != null) {
								middleCryptograph = cdkey[8];
								middleCDKey = cdkey[7];
								deviceAuth = tempCdKey.verifyCdKey(
										middleCryptograph, macCode,
										middleCDKey);
							}
							if (deviceFP.deviceId == null
									|| deviceFP.deviceId.equals(" ")
									|| deviceFP.deviceId.equals("null")) {
								if (deviceId.equals(cdkey[9])) {
									deviceFP.deviceId = cdkey[9];
								} else {
									deviceAuth = false;
								}
							}
						}
					}
				} else {
					String oldLsc = new SqliteHelperUtils(context, "wt.db")
							.query(oldLscQuery);
					if (oldLsc != null && !oldLsc.equals("")) {
						try {
							Common common = new Common();
							// The database text is passed through encryptText and split on commas;
							// fields 1 and 2 play the same roles as in the file.
							String newExist = common.encryptText(oldLsc);
							String[] oldCdkey = newExist.split(",");
							recentCryptograph = oldCdkey[2];
							deviceAuth = tempCdKey.verifyCdKey(
									recentCryptograph, macCode, oldCdkey[1]);

							if (deviceFP.deviceId == null
									|| deviceFP.deviceId.equals(" ")
									|| deviceFP.deviceId.equals("null")) {
								if (deviceId.equals(cdkey[3])) {
									deviceFP.deviceId = cdkey[3];
								} else {
									deviceAuth = false;
								}

							}

							// The raw row text is written to fileName, so the next call takes the
							// key-file branch instead of the database.
							File file = new File(Environment
									.getExternalStorageDirectory().toString()
									+ "/dalbelia/");
							if (!file.exists()) {
								file.mkdirs();
							}
							FileOutputStream output = new FileOutputStream(
									fileName);
							output.write(oldLsc.getBytes());
							output.close();

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						System.out.println("读取授权文件");
						tm = (TelephonyManager) context
								.getSystemService(Context.TELEPHONY_SERVICE);
						// The IMEI is the preferred lookup key for the XML record; the Android ID
						// is used when the IMEI is null or empty.
						if (tm.getDeviceId() != null
								&& !tm.getDeviceId().equals("")) {
							DalbeliaLSCXMLInformation info = DalbeliaLSCOperateTools
									.loadInformation(tm.getDeviceId());
							if (info != null) {
								deviceAuth = tempCdKey.verifyCdKey(info.ano,
										macCode, info.sno);

								if (deviceFP.deviceId == null
										|| deviceFP.deviceId.equals(" ")
										|| deviceFP.deviceId.equals("null")) {
									deviceFP.deviceId = info.deviceId;
								}
							}
						} else {
							DalbeliaLSCXMLInformation info = DalbeliaLSCOperateTools
									.loadInformation(android.provider.Settings.Secure
											.getString(
													context.getContentResolver(),
													android.provider.Settings.Secure.ANDROID_ID));
							if (info != null) {
								deviceAuth = tempCdKey.verifyCdKey(info.ano,
										macCode, info.sno);

								if (deviceFP.deviceId == null
										|| deviceFP.deviceId.equals(" ")
										|| deviceFP.deviceId.equals("null")) {
									deviceFP.deviceId = info.deviceId;
								}
							}
						}
					}
				}
				// Success copies the 30 chars as in the LSC branch; failure reports the shared
				// static returnCode.
				if (deviceAuth) {
					for (int i = 0; i < 30; ++i) {
					    if(i == 0) {
					    	retResult[1] = String.valueOf(bankCardImageHead[i]);
					    } else {
					    	retResult[1] += bankCardImageHead[i];
					    }
					}
				} else {
					retResult[2] = String.valueOf(returnCode);
				}
			} else {
				// Reached when the auth-mode text is null or empty.
				retResult[2] = String.valueOf(-10401);
			}
		
		
		return retResult;
	}
	
	/**
	 * Sizes the buffer from available() and reads once; any exception returns null, which callers
	 * treat as having no auth mode.
	 */
	private static String readAsset( AssetManager am , String file ){
		String ret = null;
		try
		{
           		InputStream inputStream = am.open( file );
            	int length = inputStream.available();
            	byte[] buffer = new byte[ length ];
            	inputStream.read( buffer );
            	inputStream.close();
            	ret = new String( buffer );
		}catch( IOException ioe ){}
		catch( Exception ex ){}
		return ret;
	}

	public final ImageView createCopyrightView(String writeStr, String versionStr) {
		// 显示版权信息
		ImageView iv = new ImageView(context);
		int textY = 51;
		// When versionStr is null or non-empty, it is replaced by a text chosen from the locale
		// language; English also moves the baseline from 51 to 43.
		if(versionStr==null||!versionStr.equals("")) {
			String countryStr=context.getResources().getConfiguration().locale.getLanguage();
			if(countryStr.equals("zh")) {
				//zh的时候用
				versionStr="银行卡识别技术由 Example Corp 提供";
			} else if(countryStr.equals("en")) {
				//en的时候用
				versionStr="Copyright © 2015 by Example Corp";
				textY = 43;
			} else {
				//非中文和英文的时候用                    
				versionStr="Copyright © 2015 by Example Corp";
			}  
		}
		
		// The text is drawn in white at size 57 on a transparent 846x57 ARGB bitmap.
		int width = 846, height = 57;
		Bitmap drawCopyright = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(drawCopyright);
		Paint paint = new Paint();
		canvas.drawColor(Color.TRANSPARENT);
		paint.setColor(Color.WHITE);
		paint.setTextSize(57);
		paint.setAntiAlias(true);
		canvas.drawText(versionStr, 0, textY, paint);
		iv.setImageBitmap(drawCopyright);
		
		ModeAuthFileResult flag = new ModeAuthFileResult();
		// Only the bundled asset is read here, not the external authmode.lsc.
		String authFlagContent = readAsset(context.getAssets(), "authmode.lsc");
		ModeAuthFileOperate maupreade = new ModeAuthFileOperate();
		flag = maupreade.parseAuthMode(authFlagContent);
		
		// Outside LSC mode the view is returned with default visibility and no check.
		if (authFlagContent == null || !flag.isLscAuthMode("14")) {
			return iv;
		}
		String packName = context.getPackageName();
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		String appInfo = packageInfo.applicationInfo.loadLabel(
				context.getPackageManager()).toString();
		if (appInfo == null) {
			appInfo = "";
		}
		String company = "";

		int id;
		try {
			id = context.getResources().getIdentifier("company_name", "string",
					context.getPackageName());
			company = context.getResources().getString(id);
			if (company == null) {
				company = "";
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			if (company == null) {
				company = "";
			}
		}
		// writeStr is tried as given; on -10601 it is Base64-decoded, stored in decodedInput and
		// tried again. Direct success sets VISIBLE; success after decoding sets INVISIBLE.
		if(writeStr != null){
		    if (flag.authLscFile(
					"14", writeStr, packName,
					appInfo, company) == 0)
				iv.setVisibility(ImageView.VISIBLE);
			else if (flag.authLscFile(
					"14", writeStr, packName,
					appInfo, company) == -10601) {
				try {
				    new Base64();
					decodedInput = Base64.decode(writeStr);
				    if (flag.authLscFile(
							"14", decodedInput, packName,
							appInfo, company) == 0)
						iv.setVisibility(ImageView.INVISIBLE);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return iv;
	}

	private String decodedInput = null;
	/**
	 * Returns the string decoded by createCopyrightView's Base64 retry when one exists; otherwise
	 * returns output.
	 */
	public final String resolveDecoded(String output) {
		if( null != decodedInput )
		   return decodedInput;
		return output;
	}

	/**
	 * 银行卡识别接口
	 * @param authentic 授权校验字符串
	 * @param imageData 传给 GetBankInfo 的数据
	 * @return 银行卡识别结果，四位的字串数组；失败时0位为-1，1位为错误提示
	 */
	public final String[] recognizeBankCard(String authentic, String imageData) {
		// Like recognizeNV21, but it reads only the asset and returns the parsed bank info instead
		// of the frame's number.
		ModeAuthFileResult flag = new ModeAuthFileResult();
		//读取验证文件
		String authFlagContent = readAsset(this.context.getAssets(), "authmode.lsc");
		ModeAuthFileOperate maupreade = new ModeAuthFileOperate();
		flag = maupreade.parseAuthMode(authFlagContent);
		// All four slots stay null when, in LSC mode, authentic is null or imageData is null or
		// empty.
		String[] ret = new String[4];
		
		// 如果authFlagContent为空即授权文件不存在或者读取不到内容返回参数错误
		if (authFlagContent != null && flag.isLscAuthMode("14")) {
			String packName = this.context.getPackageName();
			PackageInfo packageInfo = null;
			try {
				packageInfo = this.context.getPackageManager().getPackageInfo(
						this.context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
			}
			//获取应用名称
			String appInfo = packageInfo.applicationInfo.loadLabel(
					this.context.getPackageManager()).toString();
			if (appInfo == null) {
				appInfo = "";
			}
			String company = "";

			int id;
			//获取公司名称
			try {
				id = this.context.getResources().getIdentifier("company_name", "string",
						this.context.getPackageName());
				company = this.context.getResources().getString(id);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			
			
			if (authentic != null && imageData != null && !imageData.equals("")) {
				//验证结果
				int nAuthLscFileResult = flag.authLscFile(
						"14", authentic, packName, appInfo,
						company);

				//验证成功
				if (nAuthLscFileResult == 0) {
					//调用api接口识别
					ret = parseBankInfo(imageData);
				} else if (nAuthLscFileResult == -10601) {
					//用Base64解码后的授权串重新验证
					try {
						Base64 base64 = new Base64();
						if (flag.authLscFile("14",
										base64.decode(authentic), packName, appInfo,
										company) == 0) {
							//调用api接口识别
							ret = parseBankInfo(imageData);
						} else {
							// The message is the toast_code string resource followed by the first
							// code, for example that text plus "-10601".
							ret[0] = "-1";
							ret[1] = context.getResources().getString(context.getResources().getIdentifier("toast_code", "string",
									context.getPackageName())) + nAuthLscFileResult;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					ret[0] = "-1";
					ret[1] = context.getResources().getString(context.getResources().getIdentifier("toast_code", "string",
							context.getPackageName())) + nAuthLscFileResult;
				}
			}
			
		} else if (authFlagContent != null && !authFlagContent.equals("")) {

			// 生成机器码
			MachineCode mCode = new MachineCode();
			String macCode = MachineCode.generateMachineCode("1.0",
					deviceId, androidId);
			/* 授权验证 */
			boolean deviceAuth = false;
			Common com = new Common();
			String recentCryptograph = "";
			String[] cdkey = { "", "", "", "" };

			DeviceFP deviceFP = new DeviceFP();
			TelephonyManager tm = (TelephonyManager) this.context
					.getSystemService(Context.TELEPHONY_SERVICE);
			ProcedureAuthOperate pao = new ProcedureAuthOperate(this.context);
			String fileName = pao.getLscPath("14");
			// lsc授权文件的位置
			String lscPath = Common.getExternalStoragePath()
					+ "/AndroidWT/bankcard.lsc";
			File scanFile = new File(fileName);
			File lscFile = new File(lscPath);
			CDKey tempCdKey = new CDKey();

			// Same key-source order and index layout as the device-key branch of recognizeNV21.
			if (scanFile.exists()) {
				try {

					cdkey = pao.loadAuthData(fileName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				recentCryptograph = cdkey[2];
				deviceAuth = tempCdKey.verifyCdKey(recentCryptograph,
						macCode, cdkey[1]);

				if (deviceFP.deviceId == null || deviceFP.deviceId.equals(" ")
						|| deviceFP.deviceId.equals("null")) {
					if (deviceId.equals(cdkey[3])) {
						deviceFP.deviceId = cdkey[3];
					} else {
						deviceAuth = false;
					}
				}

				if (!deviceAuth) {
					if (cdkey.length >= 8) {
						String middleCryptograph = "";
						String middleCDKey = "";
						if (cdkey[8] != null && cdkey[7] != null) {
							middleCryptograph = cdkey[8];
							middleCDKey = cdkey[7];
							deviceAuth = tempCdKey.verifyCdKey(
									middleCryptograph, macCode,
									middleCDKey);
						}
						if (deviceFP.deviceId == null || deviceFP.deviceId.equals(" ")
								|| deviceFP.deviceId.equals("null")) {
							if (deviceId.equals(cdkey[9])) {
								deviceFP.deviceId = cdkey[9];
							} else {
								deviceAuth = false;
							}
						}
					}
				}
			} else {
				String oldLsc = new SqliteHelperUtils(context, "wt.db")
						.query(oldLscQuery);
				if (oldLsc != null && !oldLsc.equals("")) {
					try {
						Common common = new Common();
						String newExist = common.encryptText(oldLsc);
						String[] oldCdkey = newExist.split(",");
						recentCryptograph = oldCdkey[2];
						deviceAuth = tempCdKey.verifyCdKey(
								recentCryptograph, macCode, oldCdkey[1]);

						if (deviceFP.deviceId == null || deviceFP.deviceId.equals(" ")
								|| deviceFP.deviceId.equals("null")) {
							if (deviceId.equals(cdkey[3])) {
								deviceFP.deviceId = cdkey[3];
							} else {
								deviceAuth = false;
							}

						}

						File file = new File(Environment
								.getExternalStorageDirectory().toString()
								+ "/dalbelia/");
						if (!file.exists()) {
							file.mkdirs();
						}
						FileOutputStream output = new FileOutputStream(
								fileName);
						output.write(oldLsc.getBytes());
						output.close();

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					System.out.println("读取授权文件");
					tm = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					DalbeliaLSCXMLInformation info = null;
					
					// Unlike recognizeNV21, the lookup key is chosen first and the record is
					// verified in one shared block.
					if (tm.getDeviceId() != null
							&& !tm.getDeviceId().equals("")) {
						info = DalbeliaLSCOperateTools
								.loadInformation(tm.getDeviceId());
					} else {
						info = DalbeliaLSCOperateTools
								.loadInformation(android.provider.Settings.Secure.getString(
												context.getContentResolver(),
												android.provider.Settings.Secure.ANDROID_ID));
					}
					
					if (info != null) {
						deviceAuth = tempCdKey.verifyCdKey(info.ano,
								macCode, info.sno);

						if (deviceFP.deviceId == null || deviceFP.deviceId.equals(" ")
								|| deviceFP.deviceId.equals("null")) {
							deviceFP.deviceId = info.deviceId;
						}
					}
				}
			}
			// The caller's image data is parsed only after device verification succeeds.
			if (deviceAuth) {
				ret = parseBankInfo(imageData);
			} else {
				ret[0] = "-1";
				ret[1] = context.getResources().getString(context.getResources().getIdentifier("toast_code", "string",
						this.context.getPackageName())) + returnCode;
			}
		} else {
			// Reached when the asset is missing or empty; the toast_code text is followed by
			// "-10401".
			ret[0] = "-1";
			ret[1] = context.getResources().getString(context.getResources().getIdentifier("toast_code", "string",
					this.context.getPackageName())) + "-10401";
		}
		
		return ret;
	}	
	
	/**
	 * Static, so it stays set for the process and later constructors skip starting TimeService.
	 */
	private static Intent serviceIntent = null;	
	/**
	 * 解析 GetBankInfo 返回的以 $ 分隔的银行卡信息
	 * @param imageDate 传给 GetBankInfo 的数据
	 * @return 第2到第5个 $ 之前的四段内容
	 */
	private static String[] parseBankInfo(String imageDate){
		// Assumes the text begins with '$', because field 0 always starts at index 1. Fields are
		// the text between the 1st/2nd, 2nd/3rd, 3rd/4th and 4th/5th '$'. For "$A$B$C$D$E$" the
		// result is A, B, C, D; E is ignored. With fewer than five '$', the later slots stay null.
		BankCardAPI bankCardApi = new BankCardAPI();
		StringBuffer sb = new StringBuffer(bankCardApi.GetBankInfo(imageDate));
		int counts = 0, firstSpace = 0, lastSpace = 0;
		String[] strs = new String[4];
		for (int i = 0; i < sb.length(); i++) {
			if (sb.charAt(i) == '$') {
				counts++;
				if (counts == 2) {
					firstSpace = i;
					strs[0] = sb.substring(1, firstSpace);
					lastSpace = (sb.length() == i + 1 ? i : i + 1);
				} else if (counts == 3) {
					firstSpace = i;
					String start = sb.substring(lastSpace, firstSpace);
					strs[1] = start;
					lastSpace = (sb.length() == i + 1 ? i : i + 1);
				} else if (counts == 4) {
					firstSpace = i;
					String start = sb.substring(lastSpace, firstSpace);
					strs[2] = start;
					lastSpace = (sb.length() == i + 1 ? i : i + 1);
				} else if (counts == 5) {
					strs[3] = sb.substring(lastSpace, i);
				}
			}
		}
		return strs;
	}
	
	/**
	 * On connect it sends authKey to the service, stores the result in the static returnCode,
	 * shows it as a toast and unbinds in finally.
	 */
	public ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			authBinder = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			authBinder = (AuthService.authBinder) binder;
			try {
				AuthParameterMessage parameters = new AuthParameterMessage();
				parameters.authKey = authKey;
				returnCode = authBinder.authenticate(parameters);
				if (returnCode != 0) {
					Toast.makeText(context, "ReturnAuthority:" + returnCode,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "success", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (authBinder != null) {
					context.unbindService(serviceConnection);
				}
			}
		}
	};
	
	/**
	 * Row 1 of old_lsc in wt.db is the second key source after the key file.
	 */
	private static String oldLscQuery = "select * from old_lsc where _id=1";
	
	/**
	 * Creating both folders is a side effect of every call. Returns null when authmode.lsc is
	 * absent or any exception occurs, and the file's full contents otherwise.
	 */
	private String readAuthModeFile() {
		String authModeFile = null;
		try {
			File file = new File(dalbeliaDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			file = new File(bankCardDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			File fileScanPath = new File(bankCardDir + "authmode.lsc");
			if (fileScanPath.exists()) {
				FileInputStream in = new FileInputStream(bankCardDir
						+ "authmode.lsc");
				byte[] buf = new byte[in.available()];
				in.read(buf);
				in.close();
				authModeFile = new String(buf);
			}
		} catch (Exception e) {
		}
		return authModeFile;
	}
}
