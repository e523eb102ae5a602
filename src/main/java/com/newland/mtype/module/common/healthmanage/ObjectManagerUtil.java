/*
 * Converts between health-management objects and the hex strings exchanged with a device. Alarm
 * and sitting-reminder settings are encoded to hex and decoded back, while sleep, sport and
 * consume records are only decoded. Fields sit at fixed character offsets, two hex digits per
 * byte. A weekday set travels as one byte built by OR-ing each DaysOfPerWeek bit, and
 * chooseWitchDays turns that byte back into a list. Decoders log an error and return null when the
 * length is wrong, but return an empty or default-constructed result when the input string is
 * null.
 */
package com.newland.mtype.module.common.healthmanage;

import android.util.Log;

import com.newland.mtype.module.common.cardpackageinfo.LocalConsumeRecords;
import com.newland.mtype.util.ISOUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Object管理工具类
 *
 */
public class ObjectManagerUtil {
	private static final String TAG="ObjectManagerUtil";
	private static final String errorMsg="The length of the input parameters is incorrect";
	
	/**
	 * 将一天等分成24小时
	 */
	public static final String perHours[]={
        "hour0","hour1","hour2","hour3",
        "hour4","hour5","hour6","hour7",
        "hour8","hour9","hour10","hour11",
        "hour12","hour13","hour14","hour15",
        "hour16","hour17","hour18","hour19",
        "hour20","hour21","hour22","hour23",
	};
	/**
	 * 将一个小时等分成4个15分钟
	 */
	public static final String perQuarters[]={
	    "quarter1","quarter2","quarter3","quarter4",
	};

	/**
	 * 判断重复提醒时间点
	 * @param data
	 * @return
	 */
	public static List chooseWitchDays(int data) {
		// Each day's bit is tested separately, so the list is always in Monday-to-Sunday order
		// whatever order the bits were set in. Zero gives an empty list, and bits outside the
		// seven day bits are ignored.
		List list = new ArrayList();
		if ((DaysOfPerWeek.MONDAY.getPerDayBit() & data) != 0) {
			list.add(DaysOfPerWeek.MONDAY);
		}
		if ((DaysOfPerWeek.TUESDAY.getPerDayBit() & data) != 0) {
			list.add(DaysOfPerWeek.TUESDAY);
		}
		if ((DaysOfPerWeek.WEDNESDAY.getPerDayBit() & data) != 0) {
			list.add(DaysOfPerWeek.WEDNESDAY);
		}
		if ((DaysOfPerWeek.TURSDAY.getPerDayBit() & data) != 0) {
			list.add(DaysOfPerWeek.TURSDAY);
		}
		if ((DaysOfPerWeek.FRIDAY.getPerDayBit() & data) != 0) {
			list.add(DaysOfPerWeek.FRIDAY);
		}
		if ((DaysOfPerWeek.SATURDAY.getPerDayBit() & data) != 0) {
			list.add(DaysOfPerWeek.SATURDAY);
		}
		if ((DaysOfPerWeek.SUNDAY.getPerDayBit() & data) != 0) {
			list.add(DaysOfPerWeek.SUNDAY);
		}
		return list;
	}

	/**
	 * 处理封装闹钟设置内容，构造 String data
	 * 
	 * @param a
	 * @return
	 */
	public static String dealAlarmClock(AlarmClockObject a) {
		if (a != null) {
			StringBuffer sb = new StringBuffer();
			// The time string is copied unchanged, and the parser takes exactly its first four
			// characters as the time, so it must be four characters long for the following fields
			// to line up.
			sb.append(a.getTime());
			// OR-ing the day bits means a day listed twice still sets its bit only once.
			int receive_repeatDays=0;
			for(DaysOfPerWeek dows:(List<DaysOfPerWeek>) a.getRepeatDays()) {
				receive_repeatDays=receive_repeatDays|dows.getPerDayBit();
			}
			// Padded to two hex digits, as returnAlarmClockObject always reads two at offset 4.
			sb.append(ISOUtils.padleft(Integer.toHexString(receive_repeatDays),2,'0'));
			// The length byte is written from getTipsLength() as given, not derived from the
			// encoded tip bytes.
			sb.append(ISOUtils.padleft( Integer.toHexString(a.getTipsLength()),2,'0'));
			// The tip is encoded as GBK, the same charset used to decode it on the way back.
			sb.append(ISOUtils.hexString(a.getTip().getBytes(Charset.forName("GBK"))));	
			return sb.toString();
		}
		// A null object gives null here, whereas dealSittingRemindObject gives an empty string.
		return null;
	}
	
	/**
	 * Each field is written as two hex digits, e.g. start 8 gives "08", as the parser
	 * expects exactly 8 characters; null input gives an empty string.
	 */
	public static String dealSittingRemindObject(SittingRemindObject s){
		StringBuffer result=new StringBuffer();
		if(s!=null){
				result.append(ISOUtils.padleft(Integer.toHexString(s.getStartTime()),2,'0'));//开始提醒时间
				result.append(ISOUtils.padleft(Integer.toHexString(s.getEndTime()),2,'0'));	//结束提醒时间
				// The day bits are merged into one byte, which chooseWitchDays reverses when the
				// string is parsed.
				int chooseWitchDays=0;
				for(DaysOfPerWeek dows:(List<DaysOfPerWeek>) s.getWhichDays()){
					chooseWitchDays=chooseWitchDays|dows.getPerDayBit();
				}
				result.append(ISOUtils.padleft(Integer.toHexString(chooseWitchDays),2,'0'));//选择重复提醒时间
				result.append(ISOUtils.padleft(Integer.toHexString(s.getIntervalTime()),2,'0'));//每次提醒间隔
		}
		return result.toString();
	}

	/**
	 * 将得到的返回报文，封装成AlarmClockObject
	 * 
	 * @param sb
	 * @return
	 */
	public static AlarmClockObject returnAlarmClockObject(String sb) {
		AlarmClockObject a = new AlarmClockObject();
		if (sb != null) {
			// Eight characters form the fixed header: time, day byte and tip length. Anything
			// shorter is rejected with null, while a null string skips parsing and returns an
			// empty object.
			if (sb.length() < 8){
				Log.e(TAG,errorMsg);
				return null;
				}
			else {
				// For example, "07301F04" followed by tip hex gives time "0730", day byte 0x1F
				// passed to chooseWitchDays, and tip length 4.
				String time = sb.substring(0, 4);
				a.setTime(time);
				String chooseDays = sb.substring(4, 6);
				int receiveRepeatDays=Integer.parseInt(chooseDays, 16);
				a.setRepeatDays(chooseWitchDays(receiveRepeatDays));
				String length = sb.substring(6, 8);
				a.setTipsLength(Integer.parseInt(length, 16));
				// The tip is everything after the header, and the tip-length byte is not used to
				// cut it. If GBK is unsupported, the tip is left unset.
				if (sb.length() > 8) {
					String msg= sb.substring(8, sb.length());
					try {
						a.setTip(new String(ISOUtils.hex2byte(msg),"GBK"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return a;
	}
	
	
	public static SittingRemindObject returnSittingRemindObject(String sb){
		SittingRemindObject r=new SittingRemindObject();
		if(sb!=null){
			// Exactly eight characters are required, one byte per field in the order
			// dealSittingRemindObject writes them. For example, "08160A3C" gives start 8, end 22,
			// day byte 0x0A and interval 60.
			if(sb.length()!=8){
				Log.e(TAG,errorMsg);
				return null;
			}else{
				r.setStartTime(Integer.parseInt(sb.substring(0,2), 16));
				r.setEndTime(Integer.parseInt(sb.substring(2,4), 16));
				int chooseWitchDays=Integer.parseInt(sb.substring(4,6), 16);//选择重复提醒时间点
				r.setWhichDays((chooseWitchDays(chooseWitchDays)));//转化成每次提醒时间点					
				r.setIntervalTime(Integer.parseInt(sb.substring(6,8), 16));
			}
		}
		return r;
	}
	
	/**
	 * 将睡眠历史记录转换为Map类型。
	 */
	public static Map returnHisSleepRecords(String sb){
		Map parmas=new HashMap();
		if(sb!=null){
			// Forty-eight hex characters are 24 bytes, one per hour from hour0 to hour23.
			if(sb.length()!=48){
				Log.e(TAG,errorMsg);
				return null;
			}else{
				byte[] perHoursSleepRecords=ISOUtils.hex2byte(sb);
				for(int i=0;i<perHoursSleepRecords.length;i++){//i 0-->23 共24个小时 
					Map params1=new HashMap();
					byte  perQuarterSleepRecords=perHoursSleepRecords[i];
					// Shifting right by j brings quarter j/2+1 to the low bits, so j=0 reads
					// quarter1 from the lowest two bits and j=6 reads quarter4 from the top two.
					// The shifted value is tested unmasked against each SleepType bit in the order
					// ACTIVITY, CONSCIOUSNESS_SLEEP, SHALLOW_SLEEP, DEEP_SLEEP. The first match
					// wins, and a quarter with no match is left out of that hour's map.
					for(int j=0;j<8;j=j+2){//j 0,2,4,6 每个小时的睡眠分成4个时间段 ，每个时间段占两个位 
					     perQuarterSleepRecords=(byte) (perHoursSleepRecords[i]>>>j);
				      	if(	(SleepType.ACTIVITY.getBit()&perQuarterSleepRecords)!=0){
				      		params1.put(perQuarters[j/2], SleepType.ACTIVITY);
				      		continue;
				      	}else if(((SleepType.CONSCIOUSNESS_SLEEP).getBit()&perQuarterSleepRecords)!=0){
				      		params1.put(perQuarters[j/2], SleepType.CONSCIOUSNESS_SLEEP);
				      		continue;
				      	}else if(((SleepType.SHALLOW_SLEEP).getBit()&perQuarterSleepRecords)!=0){
				      		params1.put(perQuarters[j/2], SleepType.SHALLOW_SLEEP);
				      		continue;
				      	}else if(((SleepType.DEEP_SLEEP).getBit()&perQuarterSleepRecords)!=0){
				      		params1.put(perQuarters[j/2], SleepType.DEEP_SLEEP);
				      		continue;
				      	}
				     }
					// Every hour key is added, even when its quarter map is empty.
					parmas.put(perHours[i], params1);
				}
			}
		}
		return parmas;
	}

	/**
	 * 消费记录
	 */
	public static LocalConsumeRecords returnLocalConsumeRecords(String sb){
		LocalConsumeRecords l=new LocalConsumeRecords();
		if(sb!=null){
			// Any length other than 92 is rejected with null.
			if(sb.length()!=92){
				Log.e(TAG,errorMsg);
				return null;
			}
		}
		return l;
	}
	
	
	/**
	 * 将每小时的运动历史记录转换成Object
	 * @param sb
	 * @return
	 */
	public static PerHoursSportRecords returnPerHoursSportRecords(String sb){
		PerHoursSportRecords p=new PerHoursSportRecords();
		if(sb!=null){
			// Twenty-four hex characters hold six 16-bit fields of four hex digits each, in the
			// order walk count, run count, walk distance, run distance, walk time, run time. For
			// example, "0064" at offset 0 gives a walk count of 100.
			if(sb.length()!=24){
				Log.e(TAG,errorMsg);
				return null;
			}else{
				String  walkCount=sb.substring(0,4);
				p.setWalkCount(Integer.parseInt(walkCount, 16));
				String  runCount=sb.substring(4,8);
				p.setRunCount(Integer.parseInt(runCount, 16));
				String  walkDistance=sb.substring(8,12);
				p.setWalkDistance(Integer.parseInt(walkDistance, 16));
				String  runDistance=sb.substring(12,16);
				p.setRunDistance(Integer.parseInt(runDistance, 16));
				String  walkTime=sb.substring(16,20);
				p.setWalkTime(Integer.parseInt(walkTime, 16));
				String  runTime=sb.substring(20,24);
				p.setRunTime(Integer.parseInt(runTime, 16));
			}
		}
		return p;
	}
	
		/**
	 * 将一天的每小时运动历史记录全部转换为Object
	 * @param sb
	 * @return
	 */
	public static HisSportRecordsObject returnSportRecordsObject(String sb){
		HisSportRecordsObject obj=new HisSportRecordsObject();
		if(sb!=null){
			// Forty is the minimum length: a 16-character date plus one 24-character hour record.
			if(sb.length()<40){
				Log.e(TAG,errorMsg);
				return null;
			}else{
				String date=sb.substring(0,16);//16个字符的日期
				obj.setDate(date);
				//接着转换每小时的运动历史记录
				List<PerHoursSportRecords> list=new ArrayList<PerHoursSportRecords>();
				String  perHoursSportRecord=sb.substring(16,sb.length());
				// Only whole 24-character chunks are read, so a trailing remainder is dropped. For
				// example, 70 characters leave 54 after the date, which gives two records and
				// drops 6. Each chunk is exactly 24 long, so returnPerHoursSportRecords never
				// returns null here.
				for(int i=0;i+24<=perHoursSportRecord.length();i+=24){
				PerHoursSportRecords p=returnPerHoursSportRecords(perHoursSportRecord.substring(i,i+24));
				   list.add(p);
				}
			  obj.setPerHoursSportRecordsList(list);
			}
		}
		return obj;
	}
	

}
