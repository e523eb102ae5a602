package cn.com.melrevik.script;

/**
 * Carries APDUs to the card: the host's secure-element channel behind it (see
 * ApduExternalHandler). The client opens it before a business step, runs commands through process,
 * and closes it after.
 */
public interface ApduHandler {
	/** Opens the session and channel to the card application; false if it can't. */
	boolean open();

	/** Closes the channel and session. */
	void close();

	/** Whether a channel is open, that is another step is using the card. */
	boolean isBusy();

	/** Forgets a prepared command and resets the handler's state. */
	void reset();

	/** Prepares the application select that opens a channel; false if there is none. */
	boolean prepareCommand(byte[] launchHeader);

	/** Sends one command APDU and answers the card's response APDU (null when it failed). */
	byte[] process(byte[] commandApdu);

	ApduHandlerType getHandlerType();

	/**
	 * EXTERNAL: the host carries the APDUs; CHANNEL: selects open logical channels; NFC and
	 * BLUETOOTH: the card is reached over NFC or a Bluetooth device (the platform counts both as
	 * an external card).
	 */
	enum ApduHandlerType {
		EXTERNAL, CHANNEL, NFC, BLUETOOTH
	}
}
