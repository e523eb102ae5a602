package com.fenvetix.platform.watch.openmobile;

/**
 * Entry point to a secure element service; callers list its readers and open sessions from the
 * first one.
 */
public interface LKLSEService {

	/**
	 * The Interface CallBack.
	 */
	public interface CallBack {

	}

	/**
	 * Gets the readers.
	 *
	 * @return the readers
	 */
	LKLReader[] getReaders();
}
