package com.chinamobile.bluetoothapi.impl.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A container class that is used for error handling of IPC transfers. It is
 * used via a call-by-reference semantic: if an error occurs while executing an
 * API function, the parameter of type {@link SmartcardError} that is passed
 * into the function stores the exception class and message, which can later be
 * turned back into an exception.
 */
public class SmartcardError implements android.os.Parcelable {
	/**
	 * Holds the fully qualified class name set by set(); an empty value makes toException() return
	 * null, so nothing is thrown.
	 */
	private String exceptionClass;
	private String message;

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public SmartcardError createFromParcel(Parcel in) {
			return new SmartcardError(in);
		}

		public SmartcardError[] newArray(int size) {
			return new SmartcardError[size];
		}
	};

	/**
	 * Default constructor
	 * 
	 */
	public SmartcardError() {
		exceptionClass = "";
		message = "";
	}

	/**
	 * Reads must stay in the same order as writeToParcel writes: class name first, then message.
	 */
	private SmartcardError(Parcel p) {
		exceptionClass = p.readString();
		message = p.readString();
	}

	/**
	 * Clears the stored error.
	 * 
	 */
	public final void clear() {
		exceptionClass = "";
		message = "";
	}

	/**
	 * Set error value.
	 * 
	 * @param clazz
	 *            class part of error
	 * @param msg
	 *            message part of error
	 */
	public final void set(Class clazz, String msg) {
		// Nulls become empty strings so toException() can call length() without a null check.
		this.exceptionClass = clazz == null ? "" : clazz.getName();
		this.message = msg == null ? "" : msg;
	}

	/**
	 * Converts this to a new {@link Exception} or <code>null</code> if not
	 * available.
	 * 
	 * @return it can return <code>null</code>
	 */
	public final Exception toException() {
		Exception ex;

		ex = null;
		try {
			// An empty message selects the no-argument constructor; otherwise a (String)
			// constructor is required. Any reflection failure (unknown class, no such constructor,
			// not an Exception) is swallowed and yields null.
			ex = exceptionClass.length() == 0 ? null
					: message.length() == 0 ? (Exception) (Class
							.forName(exceptionClass).newInstance())
							: (Exception) (Class.forName(exceptionClass)
									.getConstructor(new Class[] { String.class })
									.newInstance(new Object[] { message }));
		} catch (Exception e) {
		}
		return ex;
	}

	/**
	 * Throws the stored error, if any. A {@link SmartcardException} is thrown
	 * as such, runtime exceptions are rethrown and any other exception is
	 * wrapped in a {@link RuntimeException}.
	 * 
	 * @throws SmartcardException
	 *             if the stored error was <code>SmartcardException</code> or
	 *             one of its subclasses
	 */
	public final void throwIfError() throws SmartcardException {
		Exception ex;

		if ((ex = toException()) == null)
			return;
		if (ex instanceof SmartcardException)
			throw (SmartcardException) ex;
		if (ex instanceof RuntimeException)
			throw (RuntimeException) ex;
		// Checked exceptions other than SmartcardException cannot be thrown here, so they are
		// wrapped.
		throw new RuntimeException(ex);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel p, int flags) {
		p.writeString(exceptionClass);
		p.writeString(message);
	}
}
