/*
 * Holds a scheduled time, a repeat unit and count, and an expiry, and travels between components
 * as a Parcelable. getIntervalMillis turns the unit into a period, and advanceDate uses that
 * period to push the time past now. schedule uses both to drop expired tags from ScheduleManager
 * or re-register monthly ones with the next date.
 */
package com.fenvetix.core.schedule;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * {@link ScheduleDate}
 * <p>
 * 定时调度处理 包括单次定时调度以及按一定间隔周期调度 Schedule Manager
 * 将根据给调度处理的tag创建不同的调度频次、调度时间到期后将调用该任务处理。
 * 
 * @see ScheduleExecutor
 */
public final class ScheduleDate implements Parcelable {

	/**
	 * NULL marks a one-shot schedule; isRepeating tests exactly this.
	 */
	private IntervalUnit intervalUnit = IntervalUnit.NULL;
	private Calendar scheduledDate;
	private int interval;
	/**
	 * Long.MAX_VALUE by default, so schedule never unregisters for expiry unless this is changed.
	 */
	private long expiryMillis = Long.MAX_VALUE;

	public static final Parcelable.Creator<ScheduleDate> CREATOR = new Parcelable.Creator<ScheduleDate>() {

		public ScheduleDate createFromParcel(Parcel parcel) {

			return new ScheduleDate(parcel);
		}

		public ScheduleDate[] newArray(int size) {

			return new ScheduleDate[size];
		}
	};

	private ScheduleDate(Parcel parcel) {

		// Fields are read in the same order writeToParcel writes them, so the two must change
		// together.
		this.intervalUnit = (IntervalUnit) parcel.readSerializable();
		this.scheduledDate = (Calendar) parcel.readSerializable();
		this.interval = parcel.readInt();
		this.expiryMillis = parcel.readLong();
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeSerializable(this.intervalUnit);
		dest.writeSerializable(this.scheduledDate);
		dest.writeInt(this.interval);
		dest.writeLong(this.expiryMillis);
	}

	private void advanceDate() {

		// A future time is left as is. A past one-shot time becomes now plus 5 minutes, while a
		// past repeating time moves one interval per call, recursing until it passes now. The
		// repeating case needs a positive interval to ever finish.
		if (this.scheduledDate.getTimeInMillis() <= System.currentTimeMillis()) {
			if (!isRepeating()) {
				this.scheduledDate = Calendar.getInstance();
				this.scheduledDate.add(Calendar.MINUTE, 5);
			} else {
				this.scheduledDate.setTimeInMillis(this.scheduledDate.getTimeInMillis() + getIntervalMillis());
				advanceDate();
			}
		}
	}

	protected boolean isRepeating() {

		return this.intervalUnit != IntervalUnit.NULL;
	}

	protected long getScheduledMillis() {

		return this.scheduledDate.getTimeInMillis();
	}

	protected long getIntervalMillis() {

		long l;
		switch (this.intervalUnit) {
		case NULL:
			l = 0;
			break;
		case EVERY_DAY_OF_MONTH:
			// 按月重复调度，每月调用间隔为不定长度、以当前月与下次调度月的间隔时长为重复调度间隔
			Calendar nextCal = (Calendar) this.scheduledDate.clone();
			// For example, from 15 March with interval 1 the period is the 31 days to 15 April;
			// Calendar.add clamps the day, so 31 January plus one month lands on February's last
			// day.
			nextCal.add(Calendar.MONTH, interval);
			l = nextCal.getTimeInMillis() - this.scheduledDate.getTimeInMillis();
			break;
		default:
			l = interval * this.intervalUnit.unitMillis;
			break;
		}
		return l;
	}

	protected void schedule(Context context, String tag, ScheduleExecutor executor) {

		ScheduleManager manager = new ScheduleManager(context);
		// Expired tags are removed. Otherwise only EVERY_DAY_OF_MONTH schedules are touched: they
		// are unregistered, advanced past now, and registered again with this object, while other
		// units stay as registered.
		if (System.currentTimeMillis() > expiryMillis) {
			manager.unregister(tag);
		} else {
			if (this.intervalUnit == IntervalUnit.EVERY_DAY_OF_MONTH) {
				manager.unregister(tag);
				advanceDate();
				manager.register(tag, this, executor);
			}
		}
	}
}
