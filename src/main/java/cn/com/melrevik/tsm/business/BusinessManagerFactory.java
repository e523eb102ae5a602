package cn.com.melrevik.tsm.business;

import cn.com.melrevik.tsm.business.core.BusinessManagerImpl;

/**
 * Makes the business manager of the client.
 */
public class BusinessManagerFactory {
	public static BusinessManager getBusinessManager() {
		return new BusinessManagerImpl();
	}
}
