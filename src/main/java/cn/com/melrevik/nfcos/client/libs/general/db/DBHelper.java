package cn.com.melrevik.nfcos.client.libs.general.db;

import cn.com.melrevik.tsm.business.LocalDataHandler;

/**
 * The local data store the NFCOS client hands to its business manager.
 */
public class DBHelper implements LocalDataHandler {
}
