package cn.com.melrevik.nfcos.client.libs.general;

import cn.com.melrevik.nfcos.client.libs.general.impl.NfcosClientManagerImpl;

/**
 * Makes the NFCOS client manager a host uses (SHCardManager keeps the one it gets).
 */
public class NfcosClientManagerFactory {
	public static NfcosClientManager getNfcosClientManager() {
		return new NfcosClientManagerImpl();
	}
}
