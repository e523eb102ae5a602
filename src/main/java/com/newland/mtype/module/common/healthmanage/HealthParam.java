/*
 * Holds a device's personal health settings and records as text fields. Each field carries a
 * @DeclareField tag and length bounds for the AbstractTlvPackage base. The public accessors hide
 * that text. Numeric settings go through Integer.toHexString on write and Integer.valueOf(text,
 * 16) on read. ObjectManagerUtil converts alarm clocks, the sitting reminder, and sport and sleep
 * records between objects and strings. RESPONSE fields have only getters, while the reset flags
 * and the sync mask have only setters. A new instance has every field null, so the null-checking
 * getters return null for anything not yet set.
 */
package com.newland.mtype.module.common.healthmanage;

import com.newland.mtype.module.common.manage.FieldType;
import com.newland.mtype.util.ISOUtils;

import java.util.Map;

public class HealthParam extends AbstractTlvPackage {

	/**
	 * The five alarm slots use consecutive tags 0xDF60 to 0xDF64, so slot N has tag 0xDF5F + N.
	 * Each slot holds the string built by ObjectManagerUtil.dealAlarmClock, at most 32 long.
	 */
	@DeclareField(tag = 0xDF60, maxLength = 32)
	private String alarmClock1;
	@DeclareField(tag = 0xDF61, maxLength = 32)
	private String alarmClock2;
	@DeclareField(tag = 0xDF62, maxLength = 32)
	private String alarmClock3;
	@DeclareField(tag = 0xDF63, maxLength = 32)
	private String alarmClock4;
	@DeclareField(tag = 0xDF64, maxLength = 32)
	private String alarmClock5;
	/**
	 * The sleep goal is kept as hex text written by setCurSleepGoal, and its bounds allow exactly
	 * 4 characters.
	 */
	@DeclareField(tag = 0xDF08, minLength = 4, maxLength = 4)
	private String curSleepGoal;
	/**
	 * These sleep records sit at 0xDF40, directly below the 31 history slots. The field is marked
	 * RESPONSE and has no setter here, so callers only read it through getCurSleepRecords.
	 */
	@DeclareField(tag = 0xDF40, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String curSleepRecords;
	/**
	 * The sport goal is kept as hex text, and its length bounds pin it to exactly 8 characters.
	 */
	@DeclareField(tag = 0xDF06, minLength = 8, maxLength = 8)
	private String curSportGoal;
	/**
	 * These sport records sit at 0xDF20, the base of the sport history block. Unlike the history
	 * slots, this field declares no maxLength.
	 */
	@DeclareField(tag = 0xDF20, fieldType = FieldType.RESPONSE)
	private String curSportRecords;
	/**
	 * Height, weight, sex and both step lengths declare length bounds of exactly 2. Apart from
	 * sex, each is read back by parsing the text as base 16.
	 */
	@DeclareField(tag = 0xDF01, minLength = 2, maxLength = 2)
	private String height;
	/**
	 * History sleep slot N, for N from 1 to 31, uses tag 0xDF40 + N: slot 1 is 0xDF41, slot 10 is
	 * 0xDF4A and slot 31 is 0xDF5F. The fields are listed in name order (1, 10, 11 … 19, 2, 20 …),
	 * not tag order.
	 */
	@DeclareField(tag = 0xDF41, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSleepRecords1;
	@DeclareField(tag = 0xDF4A, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSleepRecords10;
	@DeclareField(tag = 0xDF4B, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSleepRecords11;
	@DeclareField(tag = 0xDF4C, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSleepRecords12;
	@DeclareField(tag = 0xDF4D, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSleepRecords13;
	@DeclareField(tag = 0xDF4E, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSleepRecords14;
	@DeclareField(tag = 0xDF4F, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSleepRecords15;
	@DeclareField(tag = 0xDF50, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSleepRecords16;
	@DeclareField(tag = 0xDF51, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSleepRecords17;
	@DeclareField(tag = 0xDF52, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSleepRecords18;
	@DeclareField(tag = 0xDF53, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSleepRecords19;
	@DeclareField(tag = 0xDF42, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSleepRecords2;
	@DeclareField(tag = 0xDF54, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSleepRecords20;
	@DeclareField(tag = 0xDF55, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSleepRecords21;
	@DeclareField(tag = 0xDF56, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSleepRecords22;
	@DeclareField(tag = 0xDF57, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSleepRecords23;
	@DeclareField(tag = 0xDF58, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSleepRecords24;
	@DeclareField(tag = 0xDF59, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSleepRecords25;
	@DeclareField(tag = 0xDF5A, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSleepRecords26;
	@DeclareField(tag = 0xDF5B, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSleepRecords27;
	@DeclareField(tag = 0xDF5C, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSleepRecords28;
	@DeclareField(tag = 0xDF5D, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSleepRecords29;
	@DeclareField(tag = 0xDF43, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSleepRecords3;
	@DeclareField(tag = 0xDF5E, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSleepRecords30;
	@DeclareField(tag = 0xDF5F, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSleepRecords31;
	@DeclareField(tag = 0xDF44, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSleepRecords4;
	@DeclareField(tag = 0xDF45, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSleepRecords5;
	@DeclareField(tag = 0xDF46, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSleepRecords6;
	@DeclareField(tag = 0xDF47, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSleepRecords7;
	@DeclareField(tag = 0xDF48, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSleepRecords8;
	@DeclareField(tag = 0xDF49, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSleepRecords9;
	/**
	 * History sport slots follow the same scheme from 0xDF20: slot N has tag 0xDF20 + N, so slot
	 * 10 is 0xDF2A and slot 31 is 0xDF3F. All are RESPONSE fields capped at 1024.
	 */
	@DeclareField(tag = 0xDF21, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSportRecords1;
	@DeclareField(tag = 0xDF2A, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSportRecords10;
	@DeclareField(tag = 0xDF2B, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSportRecords11;
	@DeclareField(tag = 0xDF2C, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSportRecords12;
	@DeclareField(tag = 0xDF2D, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSportRecords13;
	@DeclareField(tag = 0xDF2E, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSportRecords14;
	@DeclareField(tag = 0xDF2F, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSportRecords15;
	@DeclareField(tag = 0xDF30, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSportRecords16;
	@DeclareField(tag = 0xDF31, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSportRecords17;
	@DeclareField(tag = 0xDF32, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSportRecords18;
	@DeclareField(tag = 0xDF33, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSportRecords19;
	@DeclareField(tag = 0xDF22, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSportRecords2;
	@DeclareField(tag = 0xDF34, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSportRecords20;
	@DeclareField(tag = 0xDF35, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSportRecords21;
	@DeclareField(tag = 0xDF36, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSportRecords22;
	@DeclareField(tag = 0xDF37, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSportRecords23;
	@DeclareField(tag = 0xDF38, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSportRecords24;
	@DeclareField(tag = 0xDF39, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSportRecords25;
	@DeclareField(tag = 0xDF3A, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSportRecords26;
	@DeclareField(tag = 0xDF3B, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSportRecords27;
	@DeclareField(tag = 0xDF3C, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSportRecords28;
	@DeclareField(tag = 0xDF3D, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSportRecords29;
	@DeclareField(tag = 0xDF23, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSportRecords3;
	@DeclareField(tag = 0xDF3E, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSportRecords30;
	@DeclareField(tag = 0xDF3F, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSportRecords31;
	@DeclareField(tag = 0xDF24, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSportRecords4;
	@DeclareField(tag = 0xDF25, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSportRecords5;
	@DeclareField(tag = 0xDF26, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSportRecords6;
	@DeclareField(tag = 0xDF27, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSportRecords7;
	@DeclareField(tag = 0xDF28, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSportRecords8;
	@DeclareField(tag = 0xDF29, maxLength = 1024, fieldType = FieldType.RESPONSE)
	private String hisSportRecords9;
	/**
	 * The run step length is written as hex by setRunStepLength and parsed back by
	 * getRunStepLength.
	 */
	@DeclareField(tag = 0xDF05, minLength = 2, maxLength = 2)
	private String runStepLength;
	/**
	 * Holds "00" or "01" as written by setSex. getSex reads only whether it equals "00".
	 */
	@DeclareField(tag = 0xDF03, minLength = 2, maxLength = 2)
	private String sex;
	/**
	 * The sitting reminder is kept in the string form made by
	 * ObjectManagerUtil.dealSittingRemindObject, exactly 8 long.
	 */
	@DeclareField(tag = 0xDF0A, minLength = 8, maxLength = 8)
	private String sittingRemind;
	/**
	 * Only the no-argument setSleepReset writes this field, and always with "00". No getter
	 * exposes it.
	 */
	@DeclareField(tag = 0xDF09, minLength = 2, maxLength = 2)
	private String sleepReset;
	/**
	 * This is the only field here marked REQUEST. Like sleepReset, its setter can only ever store
	 * "00".
	 */
	@DeclareField(tag = 0xDF07, fieldType = FieldType.REQUEST, minLength = 2, maxLength = 2)
	private String sportReset;
	/**
	 * Holds the bit mask built by setSynchronous as hex text. No getter reads it back.
	 */
	@DeclareField(tag = 0xDF0F, minLength = 8, maxLength = 8)
	private String synchronous;
	@DeclareField(tag = 0xDF04, minLength = 2, maxLength = 2)
	private String walkStepLength;
	@DeclareField(tag = 0xDF02, minLength = 2, maxLength = 2)
	private String weight;

	/**
	 * Decodes the stored slot text into an AlarmClockObject through the helper. The field holds a
	 * String, so changes to the returned object reach this instance only when passed back through
	 * setAlarmClock1.
	 */
	public AlarmClockObject getAlarmClock1() {
		return ObjectManagerUtil.returnAlarmClockObject(this.alarmClock1);
	}

	public AlarmClockObject getAlarmClock2() {
		return ObjectManagerUtil.returnAlarmClockObject(this.alarmClock2);
	}

	public AlarmClockObject getAlarmClock3() {
		return ObjectManagerUtil.returnAlarmClockObject(this.alarmClock3);
	}

	public AlarmClockObject getAlarmClock4() {
		return ObjectManagerUtil.returnAlarmClockObject(this.alarmClock4);
	}

	public AlarmClockObject getAlarmClock5() {
		return ObjectManagerUtil.returnAlarmClockObject(this.alarmClock5);
	}

	/**
	 * Returns the raw hex text, not a number, unlike getCurSportGoal. After setCurSleepGoal(480)
	 * this returns "1e0".
	 */
	public String getCurSleepGoal() {
		return this.curSleepGoal;
	}

	/**
	 * Parses the sleep records with the same helper as the history slots, into an untyped Map.
	 */
	public Map getCurSleepRecords() {
		return ObjectManagerUtil.returnHisSleepRecords(this.curSleepRecords);
	}

	/**
	 * Parses the text as base 16, so "2710" gives 10000. A null field stays null, and text that is
	 * not hex throws NumberFormatException.
	 */
	public Integer getCurSportGoal() {
		return this.curSportGoal == null ? null : Integer.valueOf(this.curSportGoal, 16);
	}

	/**
	 * Decodes the sport records with the same helper used by all 31 sport history getters.
	 */
	public HisSportRecordsObject getCurSportRecords() {
		return ObjectManagerUtil.returnSportRecordsObject(this.curSportRecords);
	}

	/**
	 * Round trip with setHeight: 170 is stored as "aa" and read back here as 170. If the field was
	 * never set, this returns null.
	 */
	public Integer getHeight() {
		return this.height == null ? null : Integer.valueOf(this.height, 16);
	}

	/**
	 * The sleep history getters differ only in which field they pass to the helper. Slot N reads
	 * the value tagged 0xDF40 + N.
	 */
	public Map getHisSleepRecords1() {
		return ObjectManagerUtil.returnHisSleepRecords(this.hisSleepRecords1);
	}

	public Map getHisSleepRecords10() {
		return ObjectManagerUtil.returnHisSleepRecords(this.hisSleepRecords10);
	}

	public Map getHisSleepRecords11() {
		return ObjectManagerUtil.returnHisSleepRecords(this.hisSleepRecords11);
	}

	public Map getHisSleepRecords12() {
		return ObjectManagerUtil.returnHisSleepRecords(this.hisSleepRecords12);
	}

	public Map getHisSleepRecords13() {
		return ObjectManagerUtil.returnHisSleepRecords(this.hisSleepRecords13);
	}

	public Map getHisSleepRecords14() {
		return ObjectManagerUtil.returnHisSleepRecords(this.hisSleepRecords14);
	}

	public Map getHisSleepRecords15() {
		return ObjectManagerUtil.returnHisSleepRecords(this.hisSleepRecords15);
	}

	public Map getHisSleepRecords16() {
		return ObjectManagerUtil.returnHisSleepRecords(this.hisSleepRecords16);
	}

	public Map getHisSleepRecords17() {
		return ObjectManagerUtil.returnHisSleepRecords(this.hisSleepRecords17);
	}

	public Map getHisSleepRecords18() {
		return ObjectManagerUtil.returnHisSleepRecords(this.hisSleepRecords18);
	}

	public Map getHisSleepRecords19() {
		return ObjectManagerUtil.returnHisSleepRecords(this.hisSleepRecords19);
	}

	public Map getHisSleepRecords2() {
		return ObjectManagerUtil.returnHisSleepRecords(this.hisSleepRecords2);
	}

	public Map getHisSleepRecords20() {
		return ObjectManagerUtil.returnHisSleepRecords(this.hisSleepRecords20);
	}

	public Map getHisSleepRecords21() {
		return ObjectManagerUtil.returnHisSleepRecords(this.hisSleepRecords21);
	}

	public Map getHisSleepRecords22() {
		return ObjectManagerUtil.returnHisSleepRecords(this.hisSleepRecords22);
	}

	public Map getHisSleepRecords23() {
		return ObjectManagerUtil.returnHisSleepRecords(this.hisSleepRecords23);
	}

	public Map getHisSleepRecords24() {
		return ObjectManagerUtil.returnHisSleepRecords(this.hisSleepRecords24);
	}

	public Map getHisSleepRecords25() {
		return ObjectManagerUtil.returnHisSleepRecords(this.hisSleepRecords25);
	}

	public Map getHisSleepRecords26() {
		return ObjectManagerUtil.returnHisSleepRecords(this.hisSleepRecords26);
	}

	public Map getHisSleepRecords27() {
		return ObjectManagerUtil.returnHisSleepRecords(this.hisSleepRecords27);
	}

	public Map getHisSleepRecords28() {
		return ObjectManagerUtil.returnHisSleepRecords(this.hisSleepRecords28);
	}

	public Map getHisSleepRecords29() {
		return ObjectManagerUtil.returnHisSleepRecords(this.hisSleepRecords29);
	}

	public Map getHisSleepRecords3() {
		return ObjectManagerUtil.returnHisSleepRecords(this.hisSleepRecords3);
	}

	public Map getHisSleepRecords30() {
		return ObjectManagerUtil.returnHisSleepRecords(this.hisSleepRecords30);
	}

	/**
	 * This is the highest sleep slot, tag 0xDF5F. There is no slot 0, because 0xDF40 belongs to
	 * the records returned by getCurSleepRecords.
	 */
	public Map getHisSleepRecords31() {
		return ObjectManagerUtil.returnHisSleepRecords(this.hisSleepRecords31);
	}

	public Map getHisSleepRecords4() {
		return ObjectManagerUtil.returnHisSleepRecords(this.hisSleepRecords4);
	}

	public Map getHisSleepRecords5() {
		return ObjectManagerUtil.returnHisSleepRecords(this.hisSleepRecords5);
	}

	public Map getHisSleepRecords6() {
		return ObjectManagerUtil.returnHisSleepRecords(this.hisSleepRecords6);
	}

	public Map getHisSleepRecords7() {
		return ObjectManagerUtil.returnHisSleepRecords(this.hisSleepRecords7);
	}

	public Map getHisSleepRecords8() {
		return ObjectManagerUtil.returnHisSleepRecords(this.hisSleepRecords8);
	}

	public Map getHisSleepRecords9() {
		return ObjectManagerUtil.returnHisSleepRecords(this.hisSleepRecords9);
	}

	/**
	 * The sport history getters decode one slot each into a HisSportRecordsObject. Slot N reads
	 * the value tagged 0xDF20 + N.
	 */
	public HisSportRecordsObject getHisSportRecords1() {
		return ObjectManagerUtil.returnSportRecordsObject(this.hisSportRecords1);
	}

	public HisSportRecordsObject getHisSportRecords10() {
		return ObjectManagerUtil.returnSportRecordsObject(this.hisSportRecords10);
	}

	public HisSportRecordsObject getHisSportRecords11() {
		return ObjectManagerUtil.returnSportRecordsObject(this.hisSportRecords11);
	}

	public HisSportRecordsObject getHisSportRecords12() {
		return ObjectManagerUtil.returnSportRecordsObject(this.hisSportRecords12);
	}

	public HisSportRecordsObject getHisSportRecords13() {
		return ObjectManagerUtil.returnSportRecordsObject(this.hisSportRecords13);
	}

	public HisSportRecordsObject getHisSportRecords14() {
		return ObjectManagerUtil.returnSportRecordsObject(this.hisSportRecords14);
	}

	public HisSportRecordsObject getHisSportRecords15() {
		return ObjectManagerUtil.returnSportRecordsObject(this.hisSportRecords15);
	}

	public HisSportRecordsObject getHisSportRecords16() {
		return ObjectManagerUtil.returnSportRecordsObject(this.hisSportRecords16);
	}

	public HisSportRecordsObject getHisSportRecords17() {
		return ObjectManagerUtil.returnSportRecordsObject(this.hisSportRecords17);
	}

	public HisSportRecordsObject getHisSportRecords18() {
		return ObjectManagerUtil.returnSportRecordsObject(this.hisSportRecords18);
	}

	public HisSportRecordsObject getHisSportRecords19() {
		return ObjectManagerUtil.returnSportRecordsObject(this.hisSportRecords19);
	}

	public HisSportRecordsObject getHisSportRecords2() {
		return ObjectManagerUtil.returnSportRecordsObject(this.hisSportRecords2);
	}

	public HisSportRecordsObject getHisSportRecords20() {
		return ObjectManagerUtil.returnSportRecordsObject(this.hisSportRecords20);
	}

	public HisSportRecordsObject getHisSportRecords21() {
		return ObjectManagerUtil.returnSportRecordsObject(this.hisSportRecords21);
	}

	public HisSportRecordsObject getHisSportRecords22() {
		return ObjectManagerUtil.returnSportRecordsObject(this.hisSportRecords22);
	}

	public HisSportRecordsObject getHisSportRecords23() {
		return ObjectManagerUtil.returnSportRecordsObject(this.hisSportRecords23);
	}

	public HisSportRecordsObject getHisSportRecords24() {
		return ObjectManagerUtil.returnSportRecordsObject(this.hisSportRecords24);
	}

	public HisSportRecordsObject getHisSportRecords25() {
		return ObjectManagerUtil.returnSportRecordsObject(this.hisSportRecords25);
	}

	public HisSportRecordsObject getHisSportRecords26() {
		return ObjectManagerUtil.returnSportRecordsObject(this.hisSportRecords26);
	}

	public HisSportRecordsObject getHisSportRecords27() {
		return ObjectManagerUtil.returnSportRecordsObject(this.hisSportRecords27);
	}

	public HisSportRecordsObject getHisSportRecords28() {
		return ObjectManagerUtil.returnSportRecordsObject(this.hisSportRecords28);
	}

	public HisSportRecordsObject getHisSportRecords29() {
		return ObjectManagerUtil.returnSportRecordsObject(this.hisSportRecords29);
	}

	public HisSportRecordsObject getHisSportRecords3() {
		return ObjectManagerUtil.returnSportRecordsObject(this.hisSportRecords3);
	}

	public HisSportRecordsObject getHisSportRecords30() {
		return ObjectManagerUtil.returnSportRecordsObject(this.hisSportRecords30);
	}

	/**
	 * This is the last sport slot, tag 0xDF3F. 0xDF20 itself is the record returned by
	 * getCurSportRecords.
	 */
	public HisSportRecordsObject getHisSportRecords31() {
		return ObjectManagerUtil.returnSportRecordsObject(this.hisSportRecords31);
	}

	public HisSportRecordsObject getHisSportRecords4() {
		return ObjectManagerUtil.returnSportRecordsObject(this.hisSportRecords4);
	}

	public HisSportRecordsObject getHisSportRecords5() {
		return ObjectManagerUtil.returnSportRecordsObject(this.hisSportRecords5);
	}

	public HisSportRecordsObject getHisSportRecords6() {
		return ObjectManagerUtil.returnSportRecordsObject(this.hisSportRecords6);
	}

	public HisSportRecordsObject getHisSportRecords7() {
		return ObjectManagerUtil.returnSportRecordsObject(this.hisSportRecords7);
	}

	public HisSportRecordsObject getHisSportRecords8() {
		return ObjectManagerUtil.returnSportRecordsObject(this.hisSportRecords8);
	}

	public HisSportRecordsObject getHisSportRecords9() {
		return ObjectManagerUtil.returnSportRecordsObject(this.hisSportRecords9);
	}

	/**
	 * Parses base 16 like getHeight, so "4b" gives 75. It returns null only when the field was
	 * never set.
	 */
	public Integer getRunStepLength() {
		return this.runStepLength == null ? null : Integer.valueOf(this.runStepLength, 16);
	}

	// "00" means female, anything else male
	public String getSex() {
		// Calling equals on the constant means a null field does not throw. A null or any other
		// value yields the second literal.
		return "00".equals(this.sex) ? "\u5973" : "\u7537";
	}

	/**
	 * Decodes the 8-character stored form into a SittingRemindObject through the helper.
	 */
	public SittingRemindObject getSittingRemind() {
		return ObjectManagerUtil.returnSittingRemindObject(this.sittingRemind);
	}

	/**
	 * Parses base 16 like getRunStepLength, and returns null when the field is unset.
	 */
	public Integer getWalkStepLength() {
		return this.walkStepLength == null ? null : Integer.valueOf(this.walkStepLength, 16);
	}

	/**
	 * Parses base 16, so "3c" gives 60. A null field gives null rather than throwing.
	 */
	public Integer getWeight() {
		return this.weight == null ? null : Integer.valueOf(this.weight, 16);
	}

	public void setAlarmClock1(AlarmClockObject alarmClock1) {
		// Encodes the object into slot text through the helper. The result replaces any earlier
		// value held in slot 1.
		this.alarmClock1 = ObjectManagerUtil.dealAlarmClock(alarmClock1);
	}

	public void setAlarmClock2(AlarmClockObject alarmClock2) {
		this.alarmClock2 = ObjectManagerUtil.dealAlarmClock(alarmClock2);
	}

	public void setAlarmClock3(AlarmClockObject alarmClock3) {
		this.alarmClock3 = ObjectManagerUtil.dealAlarmClock(alarmClock3);
	}

	public void setAlarmClock4(AlarmClockObject alarmClock4) {
		this.alarmClock4 = ObjectManagerUtil.dealAlarmClock(alarmClock4);
	}

	public void setAlarmClock5(AlarmClockObject alarmClock5) {
		this.alarmClock5 = ObjectManagerUtil.dealAlarmClock(alarmClock5);
	}

	public void setCurSleepGoal(int curSleepGoal) {
		// Stores lowercase hex with no leading zeros, so 480 becomes "1e0". getCurSleepGoal
		// returns that text unchanged, not as a number.
		this.curSleepGoal = Integer.toHexString(curSleepGoal);
	}

	public void setCurSportGoal(int curSportGoal) {
		// Stores hex text, so 10000 becomes "2710", and getCurSportGoal parses it back to 10000.
		this.curSportGoal = Integer.toHexString(curSportGoal);
	}

	public void setHeight(int height) {
		// Integer.toHexString reads negatives as unsigned, so -1 would be stored as "ffffffff".
		this.height = Integer.toHexString(height);
	}

	public void setRunStepLength(int runStepLength) {
		// Uses the same hex encoding as setHeight, so 75 is stored as "4b".
		this.runStepLength = Integer.toHexString(runStepLength);
	}

	public void setSex(String sex) {
		// Only an exact match with the first literal stores "00". Any other string, including
		// null, stores "01", and getSex then returns the second literal.
		this.sex = "\u5973".equals(sex) ? "00" : "01";
	}

	public void setSittingRemind(SittingRemindObject object) {
		// Replaces the stored reminder with the helper's encoded string for the given object.
		this.sittingRemind = ObjectManagerUtil
				.dealSittingRemindObject(object);
	}

	public void setSleepReset() {
		// Takes no argument, so the flag can only be raised to "00". No method here sets it back
		// to null.
		this.sleepReset = "00";
	}

	public void setSportReset() {
		// Works the same way as setSleepReset: it stores the fixed value "00" in the one field
		// marked REQUEST.
		this.sportReset = "00";
	}

	// Combines the selected items into one bit mask, sent as hex
	public void setSynchronous(SynchronousObject[] sys) {
		// Starting from zero means an empty array gives mask 0, which is stored as "0000".
		int sysNum = 0;
		for (SynchronousObject sy : sys) {
			// OR-ing makes order and repeats irrelevant: if getBit returns 0x1 and 0x4, the mask
			// is 5 whichever comes first. A null array or a null element throws
			// NullPointerException.
			sysNum |= sy.getBit();
		}
		// Left-pads the hex to 4 characters with '0', so mask 5 becomes "0005" and mask 0x1F
		// becomes "001f".
		this.synchronous = ISOUtils.padleft(Integer.toHexString(sysNum), 4,
				'0');
	}

	public void setWalkStepLength(int walkStepLength) {
		// Uses the same hex encoding as setRunStepLength, and getWalkStepLength parses it back.
		this.walkStepLength = Integer.toHexString(walkStepLength);
	}

	public void setWeight(int weight) {
		// Stores weight as lowercase hex, so 60 becomes "3c", which getWeight turns back into 60.
		this.weight = Integer.toHexString(weight);
	}
}
