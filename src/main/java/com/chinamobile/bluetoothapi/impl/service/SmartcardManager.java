package com.chinamobile.bluetoothapi.impl.service;

import android.content.Context;
import android.os.Binder;

import com.chinamobile.bluetoothapi.impl.service.common.CallerRequest;
import com.chinamobile.bluetoothapi.impl.service.common.CommandConstants;
import com.chinamobile.bluetoothapi.impl.service.reader.ReaderDriver;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;

import java.security.AccessControlException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;

/**
 * Collects the smartcard readers available to the system, dispatches calls to
 * them by reader name and maps session handles to their sessions.
 * 
 */
public final class SmartcardManager {
	/**
	 * the android specific context
	 */
	private Context context;
	
	/**
	 * performs the ability to log at different levels and capacities
	 */
	private DeviceLogger logger;

	/**
	 * This map holds all smart card readers by their names.
	 */
	private Map readers ;

	/**
	 * The error parameter is optional in every public method; a null error is skipped and the
	 * failure is then only visible through the return value.
	 */
	private static void setError(SmartcardError error, Class clazz, String msg) {
		if (error != null)
			error.set(clazz, msg);
	}

	private static void setErrorFrom(SmartcardError error, Exception ex) {
		if (error != null)
			error.set(ex.getClass(), ex.getMessage());
	}

	private static void clearError(SmartcardError error) {
		if (error != null)
			error.clear();
	}

	private CommandConstants defaultCommand = null;

	/**
	 * Class constructor.
	 * 
	 */
	public SmartcardManager(Context context) {
		super();
		this.context = context;
		logger = DeviceLoggerFactory.getLogger(this.getClass());
		// The names are kept sorted, so listReaders() returns them in name order.
		readers = new TreeMap();

		// Only this reader is registered; its getName() is the key callers must pass as
		// readerName.
		ReaderDriver reader1 = new ReaderDriver(context);
		readers.put(reader1.getName(), reader1);
	}

	/**
	 * Returns the card reader instance under a given readerName.
	 * 
	 * @param readerName
	 *            the name of the card reader
	 * @param error
	 *            an optional error handler to pass on an error
	 * @return the card reader, or <code>null</code> if there is none
	 */
	private CardReader findReader(String readerName, SmartcardError error) {
		// A natural-ordering TreeMap throws NullPointerException on a null key, so the null case
		// is reported through error instead. An unknown name returns null with no error set.
		if (readerName == null) {
			setError(error, NullPointerException.class,
					"reader must not be null");
			return null;
		}
		return (CardReader) readers.get(readerName);
	}

	/**
	 * Opens a smartcard with a specified reader.
	 * 
	 * @param readerName
	 *            the name of the reader
	 * @param setUpCommand
	 *            the data to give to the reader; may be empty
	 * @param error
	 *            an optional error handler to pass on an error
	 * @return the handle of the new session, or 0 on error
	 */
	public long openCard(String readerName, byte[] setUpCommand,
			SmartcardError error) {
		// 0 is the failure value; handle is only overwritten after the caller has been attached to
		// the session.
		long handle = 0L;
		long newHandle;
		CardReader reader;
		CallerRequest caller;
		boolean noAnswer = false;
		byte manageChannelAPDU[] = { 0x00, 0x00, 0x00, 0x00, 0x00 };

		// Clears any error left by an earlier call so only this call's outcome is reported.
		clearError(error);
		if ((reader = findReader(readerName, error)) == null)
			return handle;

		try {

			// Null and empty data are treated alike and select the no-argument openCard().
			if (setUpCommand == null || setUpCommand.length == 0) {
				setUpCommand = null;
				noAnswer = true;
			}

			caller = new CallerRequest();
			// Binder.getCallingPid() is the pid of the IPC caller; outside a binder transaction it
			// is this process's own pid.
			caller.setPid(Binder.getCallingPid());
			caller.reset();

			if (noAnswer) {
				newHandle = reader.openCard();
			} else {
				newHandle = reader.openCard(setUpCommand);
			}
			
			/*
			 * the caller is stored so that later commands on this session are
			 * only accepted from the same process
			 */
			findSession(newHandle, error).setCaller(caller);
			// Reached only if findSession and setCaller did not throw; otherwise 0 is returned and
			// the exception is passed to error.
			handle = newHandle;

		} catch (Exception e) {
			/* pass exceptions by their exception type to error */
			setErrorFrom(error, e);
		}
		return handle;
	}

	/**
	 * Closes a {@link CardSession}, referenced by a unique handle. If the
	 * handle is not valid an {@link IllegalArgumentException} is passed to
	 * the error handler.
	 * 
	 * @param handle
	 *            the handle of the session
	 * @param error
	 *            an optional error handler to pass on an error
	 */
	public void closeCard(long handle, SmartcardError error) {
		clearError(error);
		CardSession session = findSession(handle, error);
		if (session != null) {
			// Only an open, powered session has a channel to release.
			if (session.isOpen() && session.isPowered()) {
				try {
					session.getChannel().release();
				} catch (NoSuchElementException ex) {
					/* fall back to releasing with the default command */
					try {
						// If the plain release finds nothing, release is retried with
						// CommandConstants.DEFAULT.
						session.getChannel().release(CommandConstants.DEFAULT);
					} catch (NoSuchElementException e) {
						/* the session is closed anyway */
					}
				}
			}
			try {
				// Runs whether or not the release succeeded, so the session is always closed.
				session.close();
			} catch (Exception ex) {
				/* pass exceptions by their exception type to error */
				setErrorFrom(error, ex);
			}
		}
	}

	/**
	 * Transmits an APDU to a smartcard addressed by a handle. If the handle is
	 * not valid, an {@link IllegalArgumentException} is passed to the error
	 * handler.
	 * 
	 * @param h
	 *            the handle of the session the command is passed to
	 * @param command
	 *            the APDU to be transferred to a smartcard
	 * @param error
	 *            an optional error handler to pass on an error
	 * @return the response of the card; on error it can be <code>null</code>
	 */
	public byte[] transmit(long h, byte[] command, SmartcardError error) {
		boolean callerAccessOK;
		byte[] answer = null;

		clearError(error);
		try {

			if (command == null) {
				setError(error, NullPointerException.class,
						"command must not be null");
				return answer;
			}

			// Four bytes is the CLA, INS, P1, P2 header every ISO 7816-4 command APDU must have.
			if (command.length < 4) {
				setError(error, IllegalArgumentException.class,
						"command must have at least 4 bytes");
				return answer;
			}

			// On an unknown handle this has already set IllegalArgumentException and answer stays
			// null.
			CardSession session = findSession(h, error);
			if (session != null) {
				callerAccessOK = true;
				/*
				 * only the process that opened the session may send commands
				 */
				if (session.getCaller().getPid() != Binder.getCallingPid()) {
					callerAccessOK = false;
					setError(error, AccessControlException.class,
							"Wrong CallerUID. Access denied: command not allowed");
				}

				if (callerAccessOK) {
					answer = session.transmit(command);
				}
			}

		} catch (Exception e) {
			/* pass exceptions by their exception type to error */
			setErrorFrom(error, e);
		}
		return answer;
	}

	/**
	 * Returns the session that lies under <code>h</code>.
	 * 
	 * @param h
	 *            the handle of a session
	 * @param error
	 *            an optional error handler to pass on an error
	 * @return the card session corresponding to the handle or <code>null</code>
	 *         if there is no card session referenced by <code>h</code>
	 */
	private CardSession findSession(long h, SmartcardError error) {
		// Searches every reader; the first one that knows the handle wins, so handles are expected
		// to be unique across readers.
		Iterator it = readers.values().iterator();
		CardSession session;
		while (it.hasNext()) {
			if ((session = ((CardReader) it.next()).getSession(h)) != null)
				return session;
		}

		/* no reader knows the handle */
		setError(error, IllegalArgumentException.class, "invalid handle");
		// The error is set before returning null, so callers only need to check for null.
		return null;
	}

	/**
	 * Returns the names of all registered readers.
	 * 
	 * @return a list of card reader names
	 */
	public String[] listReaders(SmartcardError error) {
		clearError(error);
		logger.debug("getReaders()");
		Set set = readers.keySet();
		// The array is sized to the set so toArray fills it in place.
		return (String[]) set.toArray(new String[set.size()]);
	}

	/**
	 * Powers up a card on a specified reader.
	 * 
	 * @param readerName
	 *            the name of the reader
	 * @param commandAnswerPair
	 *            the data to give to the reader; may be empty
	 * @param error
	 *            an optional error handler to pass on an error
	 * @return the handle of the new session, or 0 on error
	 */
	public long powerOn(String readerName, byte[] commandAnswerPair,
			SmartcardError error) {
		long handle = 0L;
		long newHandle;
		CardReader reader;
		CallerRequest caller;
		boolean noAnswer = false;
		byte manageChannelAPDU[] = { 0x00, 0x00, 0x00, 0x00, 0x00 };

		clearError(error);
		if ((reader = findReader(readerName, error)) == null)
			return handle;

		try {

			// Null and empty data are treated alike and select the no-argument powerOn().
			if (commandAnswerPair == null
					|| commandAnswerPair.length == 0) {
				commandAnswerPair = null;
				noAnswer = true;
			}

			caller = new CallerRequest();
			caller.setPid(Binder.getCallingPid());
			caller.reset();

			if (noAnswer) {
				newHandle = reader.powerOn();
			} else {
				newHandle = reader.powerOn(commandAnswerPair);
			}
			
			/*
			 * the caller is stored so that later commands on this session are
			 * only accepted from the same process
			 */
			findSession(newHandle, error).setCaller(caller);
			handle = newHandle;

		} catch (Exception e) {
			/* pass exceptions by their exception type to error */
			setErrorFrom(error, e);
		}
		return handle;
	}

	/**
	 * Returns the ATR of a powered smartcard. If a problem occurs a
	 * <code>null</code> value may be returned.
	 * 
	 * @param h
	 *            the handle of a session
	 * @param error
	 *            an optional error handler to pass on an error
	 * @return the ATR; on error it can be <code>null</code>
	 */
	public byte[] getAtr(long h, SmartcardError error) {
		byte[] atr = null;

		clearError(error);
		try {
			CardSession session = findSession(h, error);
			if (session != null) {
				atr = session.getAtr();
			}
		} catch (Exception e) {
			/* pass exceptions by their exception type to error */
			setErrorFrom(error, e);
		}
		return atr;
	}

	/**
	 * Powers up a card on a specified reader with additional data.
	 * 
	 * @param readerName
	 *            the name of the reader
	 * @param commandAnswerPair
	 *            the data to give to the reader; may be empty
	 * @param error
	 *            an optional error handler to pass on an error
	 * @return the handle of the new session, or 0 on error
	 */
	public long powerOnWithData(String readerName, byte[] commandAnswerPair,
			SmartcardError error) {
		long handle = 0L;
		long newHandle;
		CardReader reader;
		CallerRequest caller;
		boolean noAnswer = false;
		byte manageChannelAPDU[] = { 0x00, 0x00, 0x00, 0x00, 0x00 };

		clearError(error);
		if ((reader = findReader(readerName, error)) == null)
			return handle;

		try {

			if (commandAnswerPair == null
					|| commandAnswerPair.length == 0) {
				commandAnswerPair = null;
				noAnswer = true;
			}

			caller = new CallerRequest();
			caller.setPid(Binder.getCallingPid());
			caller.reset();

			if (noAnswer) {
				newHandle = reader.powerOn();
			} else {
				// Unlike powerOn(), non-empty data goes to reader.transmit, which returns the new
				// session's handle.
				newHandle = reader.transmit(commandAnswerPair);
			}
			
			/*
			 * the caller is stored so that later commands on this session are
			 * only accepted from the same process
			 */
			findSession(newHandle, error).setCaller(caller);
			handle = newHandle;

		} catch (Exception e) {
			/* pass exceptions by their exception type to error */
			setErrorFrom(error, e);
		}
		return handle;
	}
}
