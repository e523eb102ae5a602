/*
 * Decides whether the app is licensed for a platform code, returning 0 when it is and -1 or a
 * negative code otherwise. authorize first tries local data: the platform's .lsc file, then the
 * copy kept in the old_lsc table of wt.db, which it also writes back to the .lsc path, then data
 * loaded through DalbeliaLSCOperateTools. If that gives a nonzero result, it falls back in turn to
 * online activation with a serial number, a caller-given licence file, or a licence file searched
 * for on external storage. verifyRemote and verifyFile both save the licence through
 * DalbeliaLSCOperateTools, reload it and finish with DalbeliaAuthOperateTools.checkAuth. The
 * constructor must run first because it hands the Context to DalbeliaLSCOperateTools and to the
 * database helper.
 */
package com.dalbelia.bankcard.lisence;

import com.dalbelia.lisence.CDKey;
import com.dalbelia.lisence.CallWebService;
import com.dalbelia.lisence.Common;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.dalbelia.cipher.AESWithoutJCE;
import com.dalbelia.cipher.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class ProcedureAuthOperate {
	/**
	 * old_lsc keeps one row, _id 1, whose wt_content is the raw encrypted licence text read from
	 * the .lsc file.
	 */
	private static String selectOldSql = "select * from old_lsc where _id=1";
	private static String insertOldSql = "insert into old_lsc(_id,wt_content) values(?,?)";
	private static String updateOldSql = "update old_lsc set wt_content=? where _id=?";
	private Context context;
	/**
	 * An Android AsyncTask can be executed only once, so each instance can take the online
	 * activation path a single time; a second execute throws IllegalStateException.
	 */
	private AsyncTask<String, Object, Integer> authTask = new ProcedureAuthOperate$1(this);

	public ProcedureAuthOperate(Context context) {
		this.context = context;
		DalbeliaLSCOperateTools.setContext(context);
	}

	public final int authorize(String platform, String sno, String filePath,
			String mno, String deviceid, String android_id, String sim,
			String channel) {
		String lscName = "";
		int result = 0;
		// Twelve slots exist up front so the catch below can set fields 1 and 2 when the file
		// cannot be read or decrypted.
		String[] authInformation = new String[12];
		boolean authFlag = false;
		CDKey cdkey = new CDKey();
		lscName = getLscPath(platform);
		String lsc_old = String
				.valueOf(Environment.getExternalStorageDirectory().toString())
				+ "/AndroidWT/bankcard.lsc";
		File lscFile = new File(lscName);
		File lsc_old2 = new File(lsc_old);
		if (lscFile.exists() || lsc_old2.exists() || !lsc_old2.exists()) {
			if (lscFile.exists()) {
				try {
					// Decrypted fields 1 and 2 are the serial number and key checked first; fields
					// 7 and 8 are a second serial and key pair tried only when the first fails.
					authInformation = loadAuthData(lscName);
				} catch (Exception e) {
					authInformation[1] = "";
					authInformation[2] = "";
				}

				// verifyCdKey takes the key, then mno, then the serial number, in that order at
				// every call in this class.
				authFlag = CDKey.verifyCdKey(authInformation[2], mno,
						authInformation[1]);
				System.out.println("校验标志:"+authFlag);
				if (!authFlag) {
					if ((authInformation.length > 8)
							&& (authInformation[8] != null)
							&& (authInformation[7] != null)) {
						authFlag = CDKey.verifyCdKey(authInformation[8],
								mno, authInformation[7]);
					}
				}
				result = authFlag ? 0 : -1;
			} else {
				// With no .lsc file, the copy saved in the database by an earlier loadAuthData
				// call is decrypted and checked the same way.
				String old_auth = new SqliteHelperUtils(context, "wt.db")
						.query(selectOldSql);
				if (old_auth != null && !old_auth.equals("")) {
					try {
						authInformation = Common.decryptText(old_auth).split(",");
						authFlag = CDKey.verifyCdKey(authInformation[2], mno,
								authInformation[1]);
						if (!authFlag) {
							if ((authInformation.length > 8)
									&& (authInformation[8] != null)
									&& (authInformation[7] != null)) {
								authFlag = CDKey.verifyCdKey(
										authInformation[8], mno,
										authInformation[7]);
							}
						}
						// getLscPath puts codes 10, 11, 12 and 14 under the dalbelia folder, so
						// the folder is made before the FileOutputStream creates the file; the
						// next call then takes the file branch.
						File file = new File(String
								.valueOf(Environment
										.getExternalStorageDirectory())
								+ "/dalbelia/");
						if (!file.exists()) {
							file.mkdirs();
						}
						FileOutputStream fos = new FileOutputStream(lscName);
						fos.write(old_auth.getBytes());
						fos.close();
						result = authFlag ? 0 : -1;
					} catch (Exception e) {
						e.printStackTrace();
						// A failure while writing the file keeps whatever the key check already
						// decided.
						result = authFlag ? 0 : -1;
					}

				} else if (!lsc_old2.exists() && lsc_old2.exists()) {
					result = -1;
				} else {
					// Last local source: data loaded by device id must carry a key that matches
					// mno and serial, and then checkAuth applies the platform, due-date and count
					// rules.
					System.out.println("授权开始");
					DalbeliaLSCXMLInformation information = DalbeliaLSCOperateTools
							.loadInformation(deviceid);
					System.out.println("读取数据结束");
					if (information != null) {
						authFlag = CDKey.verifyCdKey(
								information.ano, mno,
								information.sno);
						if (authFlag) {
							result = DalbeliaAuthOperateTools.checkAuth(
									platform, information.types,
									information.dueDates,
									information.sums);
						} else
							result = -1;
					} else {
						result = -1;
					}
				}

			}
		} else {
			result = -1;
		}
		// Any nonzero local result moves on to the fallbacks, in priority order: serial number
		// online, then an explicit file path, then a search of external storage.
		if(result!=0){
			if (sno != null && !sno.equals("") && !sno.equals("null")) {
				result = 0;
				try {
					String[] str = { platform, sno, mno, android_id,
							deviceid, sim, channel };
					// get() blocks the calling thread until verifyRemote finishes on the
					// background thread.
					result = authTask.execute(str).get().intValue();
				} catch (InterruptedException e) {
					result = -10014;
				} catch (ExecutionException e) {
					result = -10014;
				}
			} else if (filePath != null && !filePath.equals("")
					&& !filePath.equals("null") && !filePath.equals(" ")) {
				int type_int = 0;
				String deviceidTXT = "";
				if (deviceid == null || deviceid.equals("")
						|| deviceid.equals("null")) {
					deviceidTXT = android_id;
				} else {
					deviceidTXT = deviceid;
				}
				// Type 4 means the file name did not match the device id; verifyFile then returns
				// -10015.
				type_int = getFileMatchType(filePath, deviceidTXT);
				Log.e("auth.jar", "type_int:" + type_int);
				result = verifyFile(platform, type_int, filePath, mno,
						android_id, deviceid, sim);

			} else {
				String auth_devid = "";
				if (deviceid == null || deviceid.equals("")
						|| deviceid.equals("null")) {
					auth_devid = android_id;
				} else {
					auth_devid = deviceid;
				}
				// When nothing is found the type is 4, buildFilePath returns an empty path, and
				// verifyFile answers -10012.
				int auth_type = detectFileType(platform, auth_devid);
				String auth_filepath = buildFilePath(auth_type, platform,
						auth_devid);
				System.out.println("创建授权文件");
				result = verifyFile(platform, auth_type, auth_filepath, mno,
						android_id, deviceid, sim);
			}
		}
		return result;
	}

	/**
	 * type carries the serial number and extra the channel; the result starts at -10015, which
	 * stays when the reply parses but its key fails or parsing throws.
	 */
	static int verifyRemote(String platform, String type, String mno, String android_id, String deviceid, String sim, String extra) {
		String id = "";
		int result = 0;
		DalbeliaLSCXMLInformation information = new DalbeliaLSCXMLInformation();
		information.mno = mno;
		information.sno = type;
		information.deviceId = deviceid;
		information.androidId = android_id;
		information.simNo = sim;
		// The device id is used when present, otherwise the Android id.
		id = ((deviceid == null) || deviceid.equals("")|| deviceid.equals("null")) ? android_id: deviceid;
		result = -10015;
		AESWithoutJCE aes = new AESWithoutJCE();
		String activationResult = "";
		try {
			// Serial number, mno and id are each AES-encrypted and Base64-encoded with '+' changed
			// to '*' and '/' to '-'; any exception is swallowed, leaving activationResult empty,
			// which maps to -10006.
			byte[] type_result = aes.encrypt(type.toString().getBytes("UTF-8"),
					"AES_KEY_PLACEHOLDER".getBytes());
			byte[] mno_result = aes.encrypt(mno.toString()
					.getBytes("UTF-8"), "AES_KEY_PLACEHOLDER".getBytes());
			byte[] id_result = aes.encrypt(id.toString().getBytes("UTF-8"),
					"AES_KEY_PLACEHOLDER".getBytes());
			String sno = new Base64().encode(type_result).replace("+", "*")
					.replace("/", "-");
			String encodedMno = new Base64().encode(mno_result)
					.replace("+", "*").replace("/", "-");
			id = new Base64().encode(id_result).replace("+", "*")
					.replace("/", "-");
			activationResult = CallWebService
					.post(sno, encodedMno, platform, id, extra);
		} catch (Exception e) {
		}
		// Fixed text replies from the service map to their own codes; any other reply is treated
		// as licence data.
		if ((activationResult == null) || activationResult.equals("")) {
			result = -10006;
		} else if (!activationResult.equals("Please check Serial Number")&& (activationResult != "Please check Serial Number")) {
			if (!activationResult.equals("Used")&& (activationResult != "Used")) {
				if (activationResult.equals("Timeout")) {
					result = -10021;
				} else if (activationResult.equals("NoSuchKey")) {
					result = -10022;
				} else if (activationResult.equals("AboveQuota")) {
					result = -10023;
				} else if (activationResult.equals("KeyError")) {
					result = -10024;
				} else if (activationResult.equals("EmptySno")) {
					result = -10025;
				} else if (activationResult.equals("NoSuchType")) {
					result = -10026;
				} else {
					try {
						// cdkey*types*dates*counts, each list separated by '#'
						String[] responseParts = activationResult.split("\\*");
						information.ano = responseParts[0];
						information.types = responseParts[1].split("#");
						information.dueDates = responseParts[2].split("#");
						information.sums = responseParts[3].split("#");
						CDKey cdkey = new CDKey();
						boolean fleg = CDKey.verifyCdKey(responseParts[0],
								mno.toString(), type.toString());
						System.out.println("fleg:" + fleg);
						if (fleg) {
							// The licence is checked against the data reloaded after saving, so
							// the result reflects what was stored; a failed save gives -10013.
							if (DalbeliaLSCOperateTools
									.saveInformation(information)) {
								DalbeliaLSCXMLInformation savedInformation = DalbeliaLSCOperateTools
										.loadInformation(deviceid);
								result = DalbeliaAuthOperateTools.checkAuth(platform,
										savedInformation.types, savedInformation.dueDates,
										savedInformation.sums);
							} else {
								result = -10013;
							}
						}
					} catch (Exception e) {
					}
				}
			} else {
				result = -10008;
			}
		} else {
			result = -10007;
		}
		return result;
	}

	/**
	 * fileType 1 is a "<id>_cp.txt" or "<id>_zj.txt" file holding serial and key, 2 is "<id>.txt"
	 * with encrypted lists, 3 is an authfile.db database; any other type gives -10015.
	 */
	private static int verifyFile(String platform, int fileType,
			String filePath, String mno, String android_id, String deviceid,
			String sim) {
		int result = 0;
		DalbeliaLSCXMLInformation information = new DalbeliaLSCXMLInformation();
		information.mno = mno;
		information.androidId = android_id;
		information.deviceId = deviceid;
		information.simNo = sim;
		File file = new File(filePath);
		// An empty path or a file that does not exist both give -10012.
		if (filePath == null || filePath.equals("")) {
			result = -10012;
		} else if (!file.exists()) {
			result = -10012;
		} else {
			CDKey cdkey = new CDKey();
			switch (fileType) {
			case 1: {
				String line = "";
				String allinformation = "";
				try {
					FileReader fileReader = new FileReader(filePath);
					BufferedReader bufferedReader = new BufferedReader(
							fileReader);
					line = bufferedReader.readLine();
					while (line != null) {
						allinformation = allinformation + line;
						line = bufferedReader.readLine();
					}
					bufferedReader.close();
					fileReader.close();
				} catch (FileNotFoundException e) {
				     allinformation = "";
				} catch (IOException e) {
					 allinformation = "";
				}
				String cdkeyTXT = "";
				String sno = "";
				// Type 1 content is all lines joined without separators and split on '*' into
				// serial then key; with fewer than two parts both stay empty.
				String[] txt_information = allinformation.split("\\*");
				if (txt_information.length >= 2) {
					sno = txt_information[0];
					cdkeyTXT = txt_information[1];
					information.sno = txt_information[0];
					information.ano = txt_information[1];
					// The platform code comes from the file name: "abc_cp.txt" gives "cp", mapped
					// to "10".
					String typeCode = getFileSuffix(filePath);
					// Writes into slot 0 of the arrays the new DalbeliaLSCXMLInformation already
					// holds, so they must have at least one slot.
					information.types[0] = typeCode;
					// A far-future due date and Integer.MAX_VALUE as the count mean a type 1 file
					// never expires or runs out under checkAuth.
					information.dueDates[0] = "2113-01-01";
					information.sums[0] = "2147483647";
				}
				boolean fleg = CDKey.verifyCdKey(cdkeyTXT.toString()
						.toUpperCase(), mno.toString(), sno.toString()
						.toUpperCase());
				if (!fleg) {
					result = -10015;
				}
			}
				break;
			case 2: {
				// android_id now holds the effective device id, whose last character is the
				// decoding key below.
				android_id = (deviceid == null || deviceid.equals(""))
						|| deviceid.equals("null") ? android_id : deviceid;
				String line = "";
				String allinformation = "";
				try {
					FileReader fileReader = new FileReader(filePath);
					BufferedReader bufferedReader = new BufferedReader(
							fileReader);
					line = bufferedReader.readLine();
					while (line != null) {
						allinformation += line;
						line = bufferedReader.readLine();
					}
					bufferedReader.close();
					fileReader.close();
				} catch (FileNotFoundException e) {
					 allinformation = "";
				} catch (IOException e) {
					 allinformation = "";
				}
				String cdkeyTXT = "";
				String sno = "";
				// Type 2 content is '*'-separated: an unused first part, serial, key, then the
				// encrypted type, due-date and count lists.
				String[] txt_information = allinformation.split("\\*");
				if (txt_information.length >= 4) {
					sno = txt_information[1];
					cdkeyTXT = txt_information[2];
					information.sno = txt_information[1];
					information.ano = txt_information[2];
					// the lists are decoded with the last character of the device id
					information.types = DalbeliaAuthOperateTools.decrypt(
							new StringBuilder(String.valueOf(android_id.charAt(android_id.length() - 1))).toString(),
							txt_information[3]).split("#");
					information.dueDates = DalbeliaAuthOperateTools.decrypt(
							new StringBuilder(String.valueOf(android_id.charAt(android_id.length() - 1))).toString(),
							txt_information[4]).split("#");
					information.sums = DalbeliaAuthOperateTools.decrypt(
							new StringBuilder(String.valueOf(android_id.charAt(android_id.length() - 1))).toString(),
							txt_information[5]).split("#");
					boolean fleg = CDKey.verifyCdKey(cdkeyTXT.toString()
							.toUpperCase(), mno.toString(), sno.toString()
							.toUpperCase());
					if (!fleg) {
						result = -10015;
					}
				}

			}
				break;
			case 3: {
				String[] authFromDb = null;
				if (deviceid != null && !deviceid.equals("")
						&& !deviceid.equals("null")) {
					// The database lookup is keyed by device id, or by the Android id when the
					// device id is empty; a null result gives -10015.
					authFromDb = AuthFileReadDB.readAuthFromDb(filePath,
							deviceid);
				} else {
					authFromDb = AuthFileReadDB.readAuthFromDb(filePath,
							android_id);
				}
				String sno = null;
				String cdkeyTXT = null;
				if (authFromDb != null) {
					sno = authFromDb[0];
					cdkeyTXT = authFromDb[1];
					information.sno = authFromDb[0];
					information.ano = authFromDb[1];
					// Fields 2 to 4 are '#'-separated lists in the same parallel order checkAuth
					// expects.
					information.types = authFromDb[2].split("#");
					information.dueDates = authFromDb[3].split("#");
					information.sums = authFromDb[4].split("#");
					boolean fleg = CDKey.verifyCdKey(cdkeyTXT.toString()
							.toUpperCase(), mno.toString(), sno.toString()
							.toUpperCase());
					if (!fleg) {
						result = -10015;
					}
				} else {
					result = -10015;
				}

			}
				break;
			default:
				result = -10015;
			}
			// Once the file's key matched, the licence is saved, reloaded by device id, verified
			// again from the stored copy and then judged by checkAuth.
			if (result == 0) {
				boolean fleg;
				if (DalbeliaLSCOperateTools
						.saveInformation(information)) {
					information = DalbeliaLSCOperateTools
							.loadInformation(deviceid);
					fleg = CDKey.verifyCdKey(
							information.ano.toUpperCase(),
							information.mno.toString(),
							information.sno.toString()
									.toUpperCase());

					if (fleg) {
						result = DalbeliaAuthOperateTools.checkAuth(platform,
								information.types,
								information.dueDates,
								information.sums);
					} else {
						result = -10015;
					}
				} else {
					result = -10013;
				}
			}
		}

		return result;
	}

	/**
	 * Takes the text between the last '_' and the last '.'; without a '.' substring throws, which
	 * is caught and gives "". Only "cp" and "zj" are mapped, to "10" and "11"; other text is
	 * returned as it is.
	 */
	private static String getFileSuffix(String filePath) {
		String typecode = "";
		try {
			int lastdianIndex = filePath.lastIndexOf(".");
			int last_Index = filePath.lastIndexOf("_");
			typecode = filePath.substring(last_Index + 1, lastdianIndex);
		} catch (Exception e) {
			typecode = "";
		}

		if ((typecode != null && !typecode.equals("")) && typecode.equals("cp")) {
			typecode = "10";
		}
		if ((typecode != null && !typecode.equals("")) && typecode.equals("zj")) {
			typecode = "11";
		}
		return typecode;
	}

	/**
	 * Checks storage in a fixed order and the first hit wins: the platform file (codes 10 and 11
	 * only, since other codes give an empty path that never exists), then "<id>.txt", then
	 * authfile.db; 4 means none was found.
	 */
	private static int detectFileType(String platform, String deviceid) {
		int type = 0;
		String platfromPath = buildPlatformPath(platform, deviceid);
		File cpFile = new File(platfromPath);
		boolean exists = cpFile.exists();
		if (exists) {
			type = 1;
		} else {
			String txtPath = String
					.valueOf(Environment.getExternalStorageDirectory()
							.toString()) + "/" + deviceid + ".txt";
			File file = new File(txtPath);
			exists = file.exists();
			if (exists) {
				type = 2;
			} else {
				String dbPath = String.valueOf(Environment
						.getExternalStorageDirectory().toString())
						+ "/authfile.db";
				File fileDB = new File(dbPath);
				boolean existDB = fileDB.exists();
				if (existDB) {
					type = 3;
				} else {
					type = 4;
				}
			}
		}
		return type;
	}

	/**
	 * Gives the same paths detectFileType tested, so type and path agree; type 4 gives "".
	 */
	private static String buildFilePath(int file_type, String platform,
			String deviceid) {
		String filePath = "";
		switch (file_type) {
		case 1:
			String platfromPath = buildPlatformPath(platform, deviceid);
			filePath = platfromPath;
			break;
		case 2:
			String txtPath = String.valueOf(Environment
					.getExternalStorageDirectory().toString())
					+ "/" + deviceid + ".txt";
			filePath = txtPath;
			break;
		case 3:
			String dbPath = String.valueOf(Environment
					.getExternalStorageDirectory().toString())
					+ "/authfile.db";
			filePath = dbPath;
			break;
		default:
			break;
		}
		return filePath;
	}

	/**
	 * Classifies by name: "authfile.db" gives 3, another ".db" gives 4; "ABC_cp.txt" with id "ABC"
	 * gives 1, because exactly two characters lie between '_' and '.' and the text before '_'
	 * equals the id; "ABC.txt" gives 2; a name that does not match the id gives 4.
	 */
	private static int getFileMatchType(String filePath, String deviceidTXT) {
		int type_int = 0;
		Log.e("auth.jar","devID:"+deviceidTXT);
		int lastdianIndex = filePath.lastIndexOf(".");
		int lastgangIndex = filePath.lastIndexOf("/");
		// The path must contain a '.', otherwise substring(-1) throws
		// StringIndexOutOfBoundsException, which is not caught here.
		String typecode = filePath.substring(lastdianIndex, filePath.length());
		if (typecode.equals(".db")) {
			String dbName = filePath.substring(lastgangIndex + 1,lastdianIndex);
			if (dbName.equals("authfile")) {
				type_int = 3;
			}else {
				type_int=4;
			}
		} else {
			int newIndex = 0;
			try {
				newIndex = filePath.lastIndexOf("_");
			} catch (Exception e) {
			}
			if (newIndex > 0 && (lastdianIndex - newIndex) == 3) {
                String deviceidTXT_file = filePath.substring(lastgangIndex + 1,newIndex);
                Log.e("auth.jar","-3.deviceidTXT:"+deviceidTXT_file);
                if(deviceidTXT_file.equals(deviceidTXT)){
        				type_int = 1;
        			}else{
        				type_int=4;
        			}
			} else {
			  String deviceidTXT_file = filePath.substring(lastgangIndex + 1,lastdianIndex);
			  Log.e("auth.jar","-else.deviceidTXT:"+deviceidTXT_file);
			  if(deviceidTXT_file.equals(deviceidTXT)){
		    			type_int = 2;
		    		}else{
		    			type_int=4;
		    		}
			}
		}
		return type_int;
	}

	/**
	 * Only codes 10 and 11 have a platform file; every other code gets an empty path.
	 */
	private static String buildPlatformPath(String platform, String deviceid) {
		String platfromPath = "";
		if (platform.equals("10")) {
			platfromPath = String
					.valueOf(Environment.getExternalStorageDirectory()
							.toString()) + "/" + deviceid + "_cp.txt";
		}
		if (platform.equals("11")) {
			platfromPath = String
					.valueOf(Environment.getExternalStorageDirectory()
							.toString()) + "/" + deviceid + "_zj.txt";
		}
		return platfromPath;
	}

	/**
	 * Joins all lines of the file without line breaks, decrypts the text with Common.decryptText
	 * and splits it on ','; a read or decrypt failure propagates to the caller.
	 */
	public final String[] loadAuthData(String lscName) throws IOException {
		String str = "";
		Common common = new Common();
		FileReader fileReader = new FileReader(lscName);
		BufferedReader bufferedReader = new BufferedReader(fileReader);
		String[] authFields;
		String line = bufferedReader.readLine();
		while (line != null) {
			str = str + line;
			line = bufferedReader.readLine();
		}

		bufferedReader.close();
		fileReader.close();
		authFields = common.decryptText(str).split(",");
		// keep a copy of the raw licence content in the database
		SqliteHelperUtils utils = new SqliteHelperUtils(context, "wt.db");
		String authStr = utils.query(selectOldSql);
		// query returns "" both when no row exists and when the content is empty, so an existing
		// non-empty row is updated and otherwise row 1 is inserted; the argument order follows
		// each statement's placeholders, and a null content runs neither.
		if (authStr != null&&!authStr.equals("")) {
			Object[] args = new Object[2];
			args[0] = str;
			args[1] = Integer.valueOf(1);
			utils.execute(updateOldSql, args);
		}else if (authStr != null&&authStr.equals("")){
			Object[] args = new Object[2];
			args[0] = 1;
			args[1] = str;
			utils.execute(insertOldSql,args);
		}
		return authFields;
	}

	/**
	 * Maps a platform code to its licence path: 10 to plateid.lsc, 11 and 14 to idcard.lsc, 12 to
	 * namecard.lsc; null, "", "null" and any other code share one fixed path.
	 */
	public static String getLscPath(String platform) {
		String lscPath = "";

		if (platform != null && !platform.equals("") && !platform.equals("null")) {
			if (platform.equals("10")) {
				lscPath = String.valueOf(Environment.getExternalStorageDirectory().toString())+ "/dalbelia/plateid.lsc";
			} else {
				if (platform.equals("11") || platform.equals("14")) {
					lscPath = String.valueOf(Environment.getExternalStorageDirectory().toString())+ "/dalbelia/idcard.lsc";
				} else if (platform.equals("12")) {
					lscPath = String.valueOf(Environment.getExternalStorageDirectory().toString())+ "/dalbelia/namecard.lsc";
				} else {
					lscPath = String.valueOf(Environment.getExternalStorageDirectory().toString())+ "/we/fdfsf/gdgdg/ww.lsc";
				}
			}
		} else {
			lscPath = String.valueOf(Environment.getExternalStorageDirectory().toString())+ "/we/fdfsf/gdgdg/ww.lsc";
		}

		return lscPath;
	}
    
}
