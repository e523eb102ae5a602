/*
 * Decides whether a project type such as "10" or "11" may be used, and returns 0 when it may or a
 * negative code when it may not. getDalbeliaAuth first looks for a license file in external
 * storage. If there is none, it tries an encrypted copy kept in the old_lsc table, then a license
 * read through DalbeliaLSCOperateTools. When none of these grants access, it activates in one of
 * two ways. A serial number goes through SerialNumberTask to createDalbeliaLSCBySerialNumber, and
 * the caller waits for the result. Otherwise a license package is used, whose kind (1, 2 or 3)
 * comes from its name or location. Both paths write the license, read it back, and let
 * DalbeliaAuthOperateTools.accordTypeDateNumber give the final code.
 */
package com.dalbelia.lisence;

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

/**
 * 本类的用途是程序外部的授权文件轮训处理类；
 * @param context 执行使用者传入的context对象
 * @function 调用getDalbeliaAuth方法执行授权；
 */

public class ProcedureAuthOperate {

	/**
	 * Single row with _id 1 of old_lsc holds the still-encrypted license text, so it can be
	 * restored when the file is gone.
	 */
	private static String query_old_lsc = "select * from old_lsc where _id=1"; 
	private static String insert_old_lsc = "insert into old_lsc(_id,wt_content) values(?,?)";
	private static String update_old_lsc = "update old_lsc set wt_content=? where _id=?";
	
	/**
	 * An AsyncTask instance can be executed only once, so this field allows one serial-number
	 * activation per ProcedureAuthOperate object.
	 */
	private AsyncTask<String, Void, Integer> snTask = new SerialNumberTask(this);
	private Context context;
	
	/**
	 * Create this before calling getDalbeliaAuth, because it hands the Context to
	 * DalbeliaLSCOperateTools, whose license calls run later.
	 */
	public ProcedureAuthOperate(Context context){
		this.context=context;
		DalbeliaLSCOperateTools.setContext(context);
	}
	
	/*
	 * 允许通过序列号和授权文件两中授权方式授权，同时授权文件OEM授权及DEO授权也跟此接口连用，及获取授权的入口；
	 * 默认使用数据库中存储的授权文件
	 */
	public int getDalbeliaAuth(String AuthProjectType,
			String sno, 
			String filepath , 
			String mno, 
			String imei,
			String androidid,
			String imsi_index ){
		// Same entry point with an empty cardorserial.
		return getDalbeliaAuth(AuthProjectType, sno, filepath, mno, imei,androidid,imsi_index,"");
	}
	
	/*
	 * 带cardorserial参数的授权入口，cardorserial随序列号激活请求一起提交
	 */
	public int getDalbeliaAuth(String AuthProjectType,
			String sno, 
			String filepath , 
			String mno, 
			String imei,
			String androidid,
			String imsi_index,
			String cardorserial){
		// flag is the returned code, starting at -1. authFlag stays true while activation below is
		// still needed.
		int flag=-1;
		boolean authFlag=true;
		CDKey checkserialnoutil = new CDKey();
		String auth_dalbelia_lsc="";
		// For example, "10" maps to <external>/dalbelia/plateid.lsc.
		auth_dalbelia_lsc = getOriginalAuthFilePathByProjectType(AuthProjectType);
		String oemlicenseStr = Environment.getExternalStorageDirectory().toString() + "/AndroidWT/wt.lsc";
		File filelsc = new File(auth_dalbelia_lsc);
		File oemlicense = new File(oemlicenseStr);
		if (!filelsc.exists() && !oemlicense.exists() && oemlicense.exists()) {//是个OEM授权
			authFlag=true;
			flag=-1;
		}else{
			// Pre-sized array, so the catch below can blank slots 1 and 2 when reading fails
			// before ResultArr is replaced.
			String[] ResultArr=new String[12];
			boolean wintoneflag=false;
			boolean call=false;
			if (filelsc.exists()) {
				try {
					// Besides decrypting the file, this also copies its encrypted text into
					// old_lsc.
					ResultArr=readOriginalAuthFileContent(auth_dalbelia_lsc);
				} catch (Exception e) {
					ResultArr[1]="";
					ResultArr[2]="";
				}
				// Field 2 is passed as the activation code and field 1 as the serial. Fields 8 and
				// 7 form a second pair, tried only when the first fails.
				wintoneflag=checkserialnoutil.checkjhm(ResultArr[2], mno, ResultArr[1]);//检查普通序列号
				if(!wintoneflag){//检查动态密钥
					if(ResultArr.length>=8 && ResultArr[8]!=null && ResultArr[7]!=null){
						wintoneflag=checkserialnoutil.checkjhm(ResultArr[8], mno, ResultArr[7]);
					}
				}
				// With a file present, access depends on wintoneflag alone.
				call=false;
			}else{//授权文件不存在时查询数据库
				// Opens wt.db at schema version 2, the same database that
				// readOriginalAuthFileContent writes to.
				SqliteHelperUtils db=new SqliteHelperUtils(context, "wt.db", 2);
				String dataBaseQuery=db.queryData( query_old_lsc , null );//查询旧授权文件数据
				// A stored copy is decrypted with the same key and checked with the same field
				// pairs. Its encrypted text is then written back to the license path, so the next
				// call finds the file.
				if (dataBaseQuery!=null&&!dataBaseQuery.equals("")) {
					try {
						Common common=new Common();
						//解密原密文，内容以逗号分隔
						String rr=common.getSrcPassword(dataBaseQuery, "wtversion5_5");
						String[] applyValArty=rr.split(",");
						wintoneflag=checkserialnoutil.checkjhm(applyValArty[2], mno, applyValArty[1]);//检查普通序列号
						if(!wintoneflag){//检查动态密钥
							if(applyValArty.length>=8 && applyValArty[8]!=null && applyValArty[7]!=null){
								wintoneflag=checkserialnoutil.checkjhm(applyValArty[8], mno, applyValArty[7]);
							}
						}
						//将数据库中的授权数据写回授权文件
						File dest = new File( Environment.getExternalStorageDirectory().toString() + "/dalbelia/");
			            if (!dest.exists()) {
		                    dest.mkdirs();
		                }
			            FileOutputStream fout = new FileOutputStream( auth_dalbelia_lsc );
			            fout.write( dataBaseQuery.getBytes() );
			            fout.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if (!oemlicense.exists() && oemlicense.exists()) {//是个OEM授权
					authFlag=false;
					flag=-1;
				}else{
					//以上都不成功，开始授权
					System.out.println("授权开始");
					// Last resort: the license is read with imei as key. After the key check
					// passes, accordTypeDateNumber decides whether AuthProjectType is covered,
					// where 0 means allowed. A non-zero code set here is replaced by -1 in the
					// merge below, because wintoneflag and call are both false.
					DalbeliaLSCXMLInformation UpdateInformationPackage = DalbeliaLSCOperateTools.ReadAuthFile(imei);
					System.out.println("读取数据结束");
					if (UpdateInformationPackage!=null) {
						wintoneflag=checkserialnoutil.checkjhm(UpdateInformationPackage.anoString, mno, UpdateInformationPackage.snoString);
						if (wintoneflag) {//标志位判断是否有权限使用，并且获取权限的信息
							int flagTemp=DalbeliaAuthOperateTools.accordTypeDateNumber(AuthProjectType, UpdateInformationPackage.typeStrings, UpdateInformationPackage.duedateStrings, UpdateInformationPackage.sumStrings);
							if (flagTemp==0) {//包有权限，直接获取权限信息
								flag=0;
								call=true;
							}else {//包没有权限
								flag=flagTemp;
								wintoneflag=false;
								call=false;
							}
						}
					}else{
						wintoneflag=false;
						call=false;
					}
				}
			}

			// Merges all branches. If access was found, the result is 0 and nothing more is done;
			// otherwise the result is -1 and activation runs below.
			if (!(wintoneflag)&&!(call)) {
				authFlag=true;
				flag=-1;//文件有问题必须重新获取
			}else{
				flag=0;//有权限直接执行返回0
				authFlag=false;
			}
		}
		
		if (authFlag) {//找不到授权文件信息
			//根据提供的序列号授权
			if (sno != null && !sno.equals("") && !sno.equals("null")) {//优先使用序列号
				// This order must match the args indexes that SerialNumberTask passes to
				// createDalbeliaLSCBySerialNumber.
				String[] args=new String[]{AuthProjectType,sno, mno, androidid, imei,imsi_index,cardorserial};
				// Stays -10014 when get() is interrupted or the task fails.
				flag=-10014;
				try {
					// execute runs the web request off the calling thread, but get() blocks the
					// caller until a code is returned.
					snTask.execute(args);
					flag=snTask.get();
				} catch (InterruptedException | ExecutionException e) {}
			} else {//使用资源文件授权
				if (filepath != null && !filepath.equals("") && !filepath.equals("null")&& !filepath.equals(" ")) {//使用参入的授权包	
					// Device id: imei unless it is empty or "null"; androidid otherwise.
					String IMNO=(imei != null && !imei.equals("") && !imei.equals("null")) ? imei : androidid;
					// A package whose name does not match this device is classed as 4, and
					// createDalbeliaLSCByAuthFile then returns -10015.
					int imeitype = getParameterAuthFileType(filepath, IMNO);
					Log.e("auth.jar", "type_int:"+imeitype);
					flag=createDalbeliaLSCByAuthFile(AuthProjectType, imeitype, filepath, mno, androidid, imei,imsi_index);
				}else {//使用默认包授权
					//在	本地查询的时候以IMEI为准
					String IMNO=(imei != null && !imei.equals("") && !imei.equals("null")) ? imei : androidid;
					// Looks in the external storage root, in this order: the project-specific txt,
					// the <device>.txt, then authfile.db. Type 4 yields an empty path, which ends
					// as -10012.
					int type_int=getAuthFileTypeFromRootDirectly(AuthProjectType,IMNO);
					String filepathStr=getRootDirectlyAuthFileFromTypeInt(type_int,AuthProjectType,IMNO);
					System.out.println("创建授权文件");
					flag=createDalbeliaLSCByAuthFile(AuthProjectType, type_int, filepathStr, mno, androidid, imei,imsi_index);
				}
			}
		}
		return flag;
	}
	
	/**
	 * Package-private so SerialNumberTask can call it. Returns -10006 when the server gives no
	 * reply, a fixed code for each known error text, and otherwise the result of writing and
	 * checking the returned license.
	 */
	final int createDalbeliaLSCBySerialNumber(
			String AuthProjectType,
			String sno,
			String mno, 
			String androidid, 
			String imei,
			String imsi_index,
			String cardorserial) {
		DalbeliaLSCXMLInformation information=new DalbeliaLSCXMLInformation();
		information.mnoString=mno;
		information.snoString=sno;
		information.deviceIdString=imei;
		information.androidIdString=androidid;
		information.simnoString=imsi_index;
		//如果没有IMEI，将mnoStr改为androidid
		String mnoStr = (imei != null && !imei.equals("") && !imei.equals("null")) ? imei : androidid;
		String fleg = "";
		int fff=-1;
		AESWithoutJCE operating = new AESWithoutJCE();
		try {
			byte[] mnoStrtemp=operating.a(sno.toString().getBytes("UTF-8"), "wtversion5_5".getBytes());
			byte[] snoStrtemp=operating.a(mno.toString().getBytes("UTF-8"), "wtversion5_5".getBytes());
			byte[] androididStrtemp=operating.a(mnoStr.toString().getBytes("UTF-8"), "wtversion5_5".getBytes());
			
			Base64 base64encode=new Base64();
			/*
			 * 提交云端的三个参数经Base64编码后，将"+"字符替换为"*"字符，另外将"/"替换为"-"字符；到服务端对应的逆操作即可；
			 */
			String snoStrBase64Encode = base64encode.a(mnoStrtemp).replace("+", "*").replace("/", "-");
			String mnoStrBase64Encode = base64encode.a(snoStrtemp).replace("+", "*").replace("/", "-");
			String androididBase64Encode = base64encode.a(androididStrtemp).replace("+", "*").replace("/", "-");
			
			// Any exception here, from encoding or the network call, is swallowed, leaving fleg as
			// "" and the result as -10006.
			fleg = CallWebService.post(snoStrBase64Encode, mnoStrBase64Encode, AuthProjectType, androididBase64Encode, cardorserial);//发帖消息，获取返回值
		} catch (Exception e2) {
		}
		
		//正常返回序列号要进行激活序列号
		if (fleg != null && !fleg.equals("")) {
			// Known error replies each map to a fixed code between -10007 and -10027.
			if (fleg.equals("Please check Serial Number")
					|| fleg == "Please check Serial Number") {// 序列号错误
				fff = -10007;
			} else if (fleg.equals("Used") || fleg == "Used") {// 序列号已经使用过
				fff = -10008;
			} else if (fleg.equals("Timeout")) {
				fff = -10021;
			} else if (fleg.equals("NoSuchKey")) {
				fff = -10022;
			} else if (fleg.equals("AboveQuota")) {
				fff = -10023;
			} else if (fleg.equals("KeyError")) {
				fff = -10024;
			} else if (fleg.equals("EmptySno")) {
				fff = -10025;
			} else if (fleg.equals("NoSuchType")) {
				fff = -10026;
			} else if (fleg.equals("Sorry , activate the number has more than 5 times this year !!!")) {
				fff = -10027;
			} else {// 序列号第一次使用进行激活,并写入本地生成授权文件
				// -10015 stays if the reply has too few fields, because the index error is caught
				// silently.
				fff = -10015;
				try {
					String[] anoStringArr = fleg.split("\\*");
					information.anoString=anoStringArr[0];
					information.typeStrings=anoStringArr[1].split("#");
					information.duedateStrings=anoStringArr[2].split("#");
					information.sumStrings=anoStringArr[3].split("#");
					//验证序列号是否合法
					CDKey checkserialnoutil=new CDKey();
					// The returned activation code must match this mno and sno before anything is
					// written.
					boolean flag=checkserialnoutil.checkjhm(anoStringArr[0], mno.toString(), sno.toString());
					System.out.println("fleg:"+flag);
					if (flag) { //通过提供的密钥、激活码、序列号 验证序列号合法性
						//获取权限，激活成功
						//把序列号激活信息写入授权文件
						if (DalbeliaLSCOperateTools.CreateAuthFile(information)) {
							DalbeliaLSCXMLInformation UpdateInformationPackage = DalbeliaLSCOperateTools.ReadAuthFile(imei);
							fff=DalbeliaAuthOperateTools.accordTypeDateNumber(AuthProjectType,UpdateInformationPackage.typeStrings, UpdateInformationPackage.duedateStrings, UpdateInformationPackage.sumStrings);
						} else {
							fff = -10013;
						}
					} else {
						fff = -10015;// 激活失败
					}

				} catch (Exception e) {
				}
			}
		}else{
			fff=-10006;
		}
		return fff;
	}

	/**
	 * 通过授权文件授权创建WintoneLSC授权文件函数
	 * @param AuthProjectType
	 *            授权工程类型
	 * @param filetype
	 *            授权文件的类型
	 * @param filepath
	 *            授权包的路径
	 * @param mno
	 *            无线运营商名称
	 * @param androidid
	 *            系统的androidid
	 * @param imei
	 *            机身标识
	 * @return int 授权结果
	 */
	private int createDalbeliaLSCByAuthFile(String AuthProjectType,	
											int filetype, 
											String filepath,
											String mno, 
											String androidid, 
											String imei,
											String imsi_index) {
		String jhm = "";
		String sno = "";
		int flag=-1;
		DalbeliaLSCXMLInformation information=new DalbeliaLSCXMLInformation();
		information.mnoString=mno;
		information.androidIdString=androidid;
		information.deviceIdString=imei;
		information.simnoString=imsi_index;
		File filelsclog = new File(filepath);
		// Both an empty path and a missing file give -10012.
		if ( filepath== null || filepath.equals("")) {
			flag = -10012;
		}else if (!filelsclog.exists()) {// 检查授权包是否存在
			flag = -10012;
		}else {
			// 验证序列号
			CDKey checkserialnoutil = new CDKey();
			switch (filetype) {
			// Kind 1: the lines are joined and split as "SNO*CODE". The type comes from the file
			// name's suffix, with a fixed distant due date and a count of Integer.MAX_VALUE.
			case 1:
				String anoStringTemp="";
				try {
					FileReader fr = new FileReader(filepath);
					BufferedReader br = new BufferedReader(fr);
					String line = br.readLine();
					while (line != null) {
						anoStringTemp += line;
						line = br.readLine();
					}
					br.close();
					fr.close();
				} catch (FileNotFoundException e1) {
					anoStringTemp="";
				} catch (IOException e2) {
					anoStringTemp="";
				}
				String[] authstr = anoStringTemp.split("\\*");
				if (authstr.length>=2) {
					
					sno = authstr[0];
					jhm = authstr[1];
					
					information.snoString=authstr[0];
					information.anoString=authstr[1];
					
					String typestr=getTypeByAuthFilePathString(filepath);
					information.typeStrings[0]=typestr;
					information.duedateStrings[0]="2113-01-01";
					information.sumStrings[0]=2147483647+"";
				}
				// With fewer than two fields, sno and jhm stay "" and are checked as empty
				// strings. Both are upper-cased before the check.
				if (!checkserialnoutil.checkjhm(jhm.toString().toUpperCase(), mno.toString(), sno.toString().toUpperCase())) {
					flag=-10015;
					return flag;
				}
				break;
			// Kind 3: the package is a database file, looked up by imei, or by androidid when imei
			// is empty or "null". Entries 0 to 4 are serial, code, types, due dates and sums.
			case 3:
				String[] AuthFileDBArticles=null;
				if (imei != null && !imei.equals("") && !imei.equals("null")) {
					AuthFileDBArticles=AuthFileReadDB.getInformationStringsByDB(filepath, imei);
				}else{
					AuthFileDBArticles=AuthFileReadDB.getInformationStringsByDB(filepath, androidid);
				}
			
				if (AuthFileDBArticles!=null) {
					sno=AuthFileDBArticles[0];
					jhm=AuthFileDBArticles[1];
					information.snoString=AuthFileDBArticles[0];
					information.anoString=AuthFileDBArticles[1];
					information.typeStrings=AuthFileDBArticles[2].split("#");
					information.duedateStrings=AuthFileDBArticles[3].split("#");
					information.sumStrings=AuthFileDBArticles[4].split("#");
					if (!checkserialnoutil.checkjhm(jhm.toString().toUpperCase(),mno.toString(), sno.toString().toUpperCase())) {
						flag=-10015;
						return flag;
					}
				}else{
					flag=-10015;
					return flag;
				}
				break;
			// Kind 2: the device id is imei when present. Fields 1 and 2 are the serial and code,
			// and field 0 is not read. The last character of the device id is the key that decodes
			// fields 3 to 5; for example, "abc9" gives key "9".
			case 2:
				if (imei != null && !imei.equals("") && !imei.equals("null")) {
					androidid=imei;
				}
				String authstrTemp="";
				try {
					FileReader fr = new FileReader(filepath);
					BufferedReader br = new BufferedReader(fr);
					String line = br.readLine();
					while (line != null) {
						authstrTemp += line;
						line = br.readLine();
					}
					br.close();
					fr.close();
				} catch (FileNotFoundException e1) {
					authstrTemp="";
				} catch (IOException e2) {
					authstrTemp="";
				}
				String[] authData = authstrTemp.split("\\*");
 				//[常量]，授权包中的授权内容分组以*分割；
				if (authData.length>=4) {
					sno=authData[1];
					jhm = authData[2];
					information.snoString=authData[1];
					information.anoString=authData[2];

					information.typeStrings=DalbeliaAuthOperateTools.decodeBase64StringWithSecretKey(String.valueOf(androidid.charAt(androidid.length()-1)), authData[3]).split("#"); // 授权内容
					information.duedateStrings=DalbeliaAuthOperateTools.decodeBase64StringWithSecretKey(String.valueOf(androidid.charAt(androidid.length()-1)), authData[4]).split("#");
					information.sumStrings=DalbeliaAuthOperateTools.decodeBase64StringWithSecretKey(String.valueOf(androidid.charAt(androidid.length()-1)), authData[5]).split("#");
					if (!checkserialnoutil.checkjhm(jhm.toString().toUpperCase(), mno.toString(), sno.toString().toUpperCase())) {
						flag=-10015;
						return flag;
					}
				}
				break;
			// Kind 4, or any unknown kind, is refused.
			default:
				flag=-10015;
				return flag;
			}
			// Every kind that reaches here writes the license, reads it back, and checks it again
			// against the mno stored in it before the type, date and count check.
			if (DalbeliaLSCOperateTools.CreateAuthFile(information)) {
				DalbeliaLSCXMLInformation UpdateInformationPackage=null;
				UpdateInformationPackage= DalbeliaLSCOperateTools.ReadAuthFile(imei);
				if (checkserialnoutil.checkjhm(UpdateInformationPackage.anoString.toUpperCase(), UpdateInformationPackage.mnoString.toString(), UpdateInformationPackage.snoString.toString().toUpperCase())) {
					flag=DalbeliaAuthOperateTools.accordTypeDateNumber(AuthProjectType,UpdateInformationPackage.typeStrings, UpdateInformationPackage.duedateStrings, UpdateInformationPackage.sumStrings);
				}else {
					flag=-10015;
				}
			}else{
				flag = -10013;
			}
		}
		
		return flag;
	}
	/**
	 * Example: "/sdcard/123_cp.txt" gives "cp", which maps to "10". Without '_', the text before
	 * the last '.' starting at index 0 is used. Without '.', substring throws and "" is returned.
	 */
	private String getTypeByAuthFilePathString( String filepath ){
		String type="";
		//取文件名中最后一个"_"与"."之间的类型
		try {
			int startlength=filepath.lastIndexOf(".");
			int endlength=filepath.lastIndexOf("_");
			type=filepath.substring(endlength+1, startlength);
		} catch (Exception e) {
		}
		if (type!=null && !type.equals("") && type.equals("cp")) {//车牌
			type="10";
		}
		if (type!=null && !type.equals("") && type.equals("zj")) {//证件
			type="11";
		}
		return type;
	}
	/**
	 * 根据根目录下存在的授权文件判断授权文件类型;
	 * @return
	 * 		<b>1</b>	工程类型对应的txt文件 <br>
	 * 		<b>2</b> 	以设备号命名的txt文件 <br>
	 * 		<b>3</b> 	authfile.db <br>
	 * 		<b>4</b> 	都不存在 <br>
	 */
	private int getAuthFileTypeFromRootDirectly(String AuthProjectType,String IMNO){
		// This path is "" for types other than "10" and "11". An empty path never exists, so the
		// check falls through to the next candidate.
		String filepathStr022 = getOriginalAuthActivationFilePathStringByProjectType(AuthProjectType,IMNO);
		String androidRootPath = Environment.getExternalStorageDirectory().toString()+"/";
		String filepathStr02=(androidRootPath + IMNO + ".txt");
		String filepathStr2 = (androidRootPath + "authfile.db");
		String filepathStr=filepathStr022;
		//授权文件处理
		File filelsc=new File(filepathStr);
		File file02=new File(filepathStr02);
		File filepathStr2F= new File(filepathStr2);
		int type_int=4;
		if (filelsc!=null && filelsc.exists()) {
			type_int=1;
		}else if (file02!=null && file02.exists()) {
			type_int=2;
		}else if (filepathStr2F!=null && filepathStr2F.exists()) {
			type_int=3;
		}
		return type_int;
	}
	/**
	 * Maps a kind from getAuthFileTypeFromRootDirectly back to its path. Kind 4 gives "".
	 */
	private String getRootDirectlyAuthFileFromTypeInt(int type_int,String AuthProjectType,String IMNO){
		String filepathStr = "";
		switch (type_int) {
		case 1:
			 filepathStr=getOriginalAuthActivationFilePathStringByProjectType(AuthProjectType,IMNO);
			break;
		case 2:
			String androidRootPath = Environment.getExternalStorageDirectory().toString()+"/";
			String filepathStr02=(androidRootPath + IMNO + ".txt");
			filepathStr=filepathStr02;
			break;
		case 3:
			androidRootPath = Environment.getExternalStorageDirectory().toString()+"/";
			String filepathStr2 = (androidRootPath + "authfile.db");
			filepathStr=filepathStr2;
			break;
		}
		return filepathStr;
	}
	//根据授权文件判断文件类型
	private int getParameterAuthFileType(String filepath,String IMNO){
		int type_int=3;
		Log.e("auth.jar", "devID:"+IMNO);
		int startIndex=filepath.lastIndexOf(".");
		int endIndex=filepath.lastIndexOf("/");
		String type=filepath.substring(startIndex, filepath.length());
		if (type.equals(".db")) {// 本地DB文件
			String deviceidTXT=filepath.substring(endIndex+1, startIndex);
			if (!deviceidTXT.equals("authfile")) {
				type_int=4;
			}
		}else{
			int startTXTIndex=0;
			try {
				startTXTIndex=filepath.lastIndexOf("_");
			} catch (Exception e) {
			}
			// A difference of 3 means exactly two characters between '_' and '.', as in "_cp" or
			// "_zj".
			if (startTXTIndex>0 && startIndex-startTXTIndex==3) {
				String deviceidTXT=filepath.substring(endIndex+1, startTXTIndex);
				Log.e("auth.jar", "-3.deviceidTXT:"+deviceidTXT);
				if (deviceidTXT.equals(IMNO)) {
					type_int=1;
				}else{
					type_int=4;
				}
			}else{
				String deviceidTXT=filepath.substring(endIndex+1, startIndex);
				Log.e("auth.jar", "-else.deviceidTXT:"+deviceidTXT);
				if (deviceidTXT.equals(IMNO)) {
					type_int=2;
				}else{
					type_int=4;
				}
			}
		}
		return type_int;
	}
	//根据工程类型获取对应的操作文件
	private String getOriginalAuthActivationFilePathStringByProjectType(String AuthProjectType,String IMNO){
		String androidRootPath = Environment.getExternalStorageDirectory().toString()+"/";
		String auth_dalbelia_lsc="";
		if (AuthProjectType.equals("10")) {//判断为车牌
			auth_dalbelia_lsc=androidRootPath + IMNO + "_cp.txt";
		}
		if (AuthProjectType.equals("11")) {//判断为证件
			auth_dalbelia_lsc=(androidRootPath + IMNO + "_zj.txt");
		}
		return auth_dalbelia_lsc;
	}
	/**
	 * 读取原始授权文件路径 （已考虑到旧版本数据库转移）
	 * @param filepath 原始授权文件路径
	 * @return 解密后以逗号分隔的授权内容
	 * @throws IOException 
	 */
	// 读取原始授权文件的函数
	@SuppressWarnings("static-access")
	public String[] readOriginalAuthFileContent( String filepath) throws IOException {
		Common common=new Common();
		
		String[] sxlArticle;
		FileReader fr = new FileReader( filepath );
		BufferedReader br = new BufferedReader( fr );
		String line = br.readLine();
		String dataBaseQuery = "";
		while ( line != null ) {
			dataBaseQuery += line;
			line = br.readLine();
		}
		br.close();
		fr.close();
		//解密原密文，内容以逗号分隔
		String rr=common.getSrcPassword(dataBaseQuery, "wtversion5_5");
		sxlArticle=rr.split(",");
		// 数据库操作,旧wt.Lsc转移至数据库
		String UserData=dataBaseQuery;
		/*
		 * 将原始授权文件内容写入数据库：已存在则更新，不存在则插入；
		 */
		System.out.println("查询数据库");
		SqliteHelperUtils db=new SqliteHelperUtils(context, "wt.db", 2);
		String dataBaseQuerySql=db.queryData( query_old_lsc , null );//查询旧授权文件数据
		if (dataBaseQuerySql!=null&&!dataBaseQuerySql.equals("")) {//存在
			System.out.println("开始更新数据库");
			Object[] parentIdUpdate = new Object[] { UserData, 1 };
			db.executeData(update_old_lsc, parentIdUpdate);//更新到数据库当中
			System.out.println("更新数据库结束");
		}
		else if (dataBaseQuerySql!=null&&dataBaseQuerySql.equals("")) {//不存在
			System.out.println("插入数据库");
			Object[] parentIdUpdate = new Object[] { 1, UserData};
			db.executeData(insert_old_lsc, parentIdUpdate);
		}
		return sxlArticle;
	}
	//根据工程类型获取对应的操作文件
	public String getOriginalAuthFilePathByProjectType(String AuthProjectType){
		String auth_dalbelia_lsc="";
		if (AuthProjectType==null||AuthProjectType.equals("")||AuthProjectType.equals("null")) {
			return Environment.getExternalStorageDirectory().toString()+"/we/fdfsf/gdgdg/ww.lsc";
		}else {
			if (AuthProjectType.equals("10")) {
				auth_dalbelia_lsc=Environment.getExternalStorageDirectory().toString()+"/dalbelia/plateid.lsc";
			}else if (AuthProjectType.equals("11")) {
				auth_dalbelia_lsc=Environment.getExternalStorageDirectory().toString()+"/dalbelia/idcard.lsc";
			}else if (AuthProjectType.equals("12")) {
				auth_dalbelia_lsc=Environment.getExternalStorageDirectory().toString()+"/dalbelia/namecard.lsc";
			}else {
				return Environment.getExternalStorageDirectory().toString()+"/we/fdfsf/gdgdg/ww.lsc";
			}
		}
		return auth_dalbelia_lsc;
	}
	
}
