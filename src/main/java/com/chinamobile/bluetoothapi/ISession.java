package com.chinamobile.bluetoothapi;

import java.io.IOException;

/**
 * Init the channel use by seservice.
 * 
 */
public interface ISession {

	/**
	 * Opens and returns a channel to the Basic UICC application. The Basic UICC
	 * application may be selected.
	 * 
	 * @return a channel to the selected application
	 * @throws IOException
	 *             if no application can be selected or if there's a selection
	 *             problem
	 */
	IChannel openBasicChannel(byte[] APDU) throws IOException;

	/**
	 * close the session.
	 */
	void close();

	/**
	 * Opens and returns a new logical channel. The Basic UICC application is
	 * already selected on this channel. Any application on the UICC may be
	 * selected using the AID passed in with the application name.
	 * 
	 * @return a channel to the selected application
	 * @throws IOException
	 *             if no application can be selected or if there's a selection
	 *             problem
	 */
	IChannel openLogicalChannel(byte[] APDU) throws IOException;

	/**
	 * get the session state.
	 * 
	 * @return a boolean wether the session is closed.
	 */
	boolean isClosed();

	/**
	 * Opens and returns a new logical channel. The Basic UICC application is
	 * already selected on this channel. Any application on the UICC may be
	 * selected using the AID passed in with the application name.
	 * 
	 * @param aid
	 *            AID (Application Identifier) of the application to selected on
	 *            the logical channel, or the prefix AID if only the RID is
	 *            supplied
	 * @return a channel to the selected application
	 * @throws IOException
	 *             if no application can be selected or if there's a selection
	 *             problem
	 */
	public abstract IChannel openChannelByAid(byte[] aid) throws IOException;

	/**
	 * Closes every channel opened through this session; the session itself stays open.
	 */
	public abstract void closeChannels();

}
