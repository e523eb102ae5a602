package com.chinamobile.bluetoothapi.impl.service;

/**
 * A card reader that opens {@link CardSession}s and gives access to them by
 * their handles.
 */
public interface CardReader {
	/**
	 * Returns the session that belongs to the given handle.
	 * 
	 * @param handle
	 *            the handle of the session
	 * @return the {@link CardSession}, or <code>null</code> if this reader
	 *         has no session with that handle
	 */
	public CardSession getSession(long handle);

	/**
	 * Opens the card without additional data.
	 * 
	 * @return the handle of the new session
	 * 
	 * @throws SmartcardException
	 *             if an error occurs
	 */
	public long openCard() throws SmartcardException;
	
	/**
	 * Opens the card with the given data.
	 * 
	 * @param preferedAtr
	 *            the data passed to the reader
	 * @return the handle of the new session
	 * 
	 * @throws SmartcardException
	 *             if an error occurs
	 */
	public long openCard(byte[] preferedAtr) throws SmartcardException;
	
	/**
	 * Powers on the card.
	 * 
	 * @return the handle of the new session
	 * 
	 * @throws SmartcardException
	 *             if the powering on failed
	 */
	public long powerOn() throws SmartcardException;

	/**
	 * Powers on the card with the given data.
	 * 
	 * @param atr
	 *            the data passed to the reader
	 * @return the handle of the new session
	 * 
	 * @throws SmartcardException
	 *             if the powering on failed
	 */
	public long powerOn(byte[] atr) throws SmartcardException;

	/**
	 * Opens a session with the given data.
	 * 
	 * @param commandAnswerPair
	 *            the data passed to the reader
	 * @return the handle of the new session
	 * @throws SmartcardException
	 *             if an error occurs
	 */
	public long transmit(byte[] commandAnswerPair) throws SmartcardException;
}
