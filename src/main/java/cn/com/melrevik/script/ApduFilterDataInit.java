package cn.com.melrevik.script;

import java.util.List;

/**
 * Supplies the APDU filter data.
 */
public interface ApduFilterDataInit {
	
	
	/**
	 * get the list of filters
	 * @return list of filters
	 */
	public List getFilters();

}
