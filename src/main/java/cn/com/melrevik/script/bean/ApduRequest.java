package cn.com.melrevik.script.bean;

import cn.com.melrevik.FM_Exception;
import cn.com.melrevik.util.BCCUtil;
import cn.com.melrevik.util.CRCUtil;
import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.FM_Long;
import cn.com.melrevik.util.FM_Shorts;
import cn.com.melrevik.util.FM_Utils;
import cn.com.melrevik.util.log.FMLog;
import cn.com.melrevik.util.log.LogFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Request Bean, holding the index, the indication data and the expected response codes.
 * <br>
 * 
 */
public class ApduRequest{
	private FMLog log = LogFactory.getInstance().getLog();
	private final String tag = FM_Exception.FM_Exception(3,107, "");	
	private byte type;
	private int index;
	private byte[] data;
	{
		valuesByKey = new HashMap();
	}
	
	private Map valuesByKey;
	private final int limit = 2;
	private final int start = 1;
	
	/**
	 * get the tag the Request was parsed from
	 * @return the tag the Request was parsed from
	 */
	public final byte getType() {
		return type;
	}
	
	/**
	 * set the tag the Request was parsed from
	 * @param type the tag the Request was parsed from
	 */
	public final void setType(byte type){
		try{
			this.type = type;
		}catch(RequestException e){
			
		}
		
	}
	
	/**
	 * set the Request index
	 * @param index the Request index
	 */
	public final void setIndex(int index){
		try{
			this.index = index;
		}catch(RequestException e){
			
		}
		
	}
	
	/**
	 * set the Request indication data
	 * @param data the Request indication data
	 */
	public final void setData(byte[] data){
		try{
			this.data = data;
		}catch(RequestException e){
			
		}
		
	}

	/**
	 * get the Request index
	 * @return the Request index
	 */
	public final int getIndex(){
		return index;
	}
	
	/**
	 * save an expected response code entry
	 * @param p a byte array of three bytes. The first two bytes are the response code,
	 * the third byte is the value stored for it.
	 * @return is save successfully or not
	 */
	public final boolean addEntry(byte[] p){
		boolean _ret = false;
		try{
			if(p==null) {
				log.warn(FM_Shorts.unscrambleShortsText(5, 13, ""), CRCUtil.unscrambleCrcText(5, ""));	
			} 
			else if(p.length == 3){
				byte[] key = Arrays.copyOf(p, 2);
				byte[] value = Arrays.copyOfRange(p,2,3);
				valuesByKey.put(FM_Bytes.bytesToInt(key), FM_Bytes.bytesToInt(value));
				_ret = true;
			}else{
				log.warn(FM_Utils.unscrambleUtilsText(2, 52, ""), BCCUtil.unscrambleBccText("", 4, 32));
			}
			return _ret;
		}catch(RequestException e){
			
		}
		return _ret;
	}
	
	/**
	 * lookup the expected response value of the input key 
	 * @param key  the response code, a byte array of two bytes
	 * @return  the expected response value of the input key, or -1 if there is none
	 */
	public final int lookup(byte[] key){
		if(key==null){
			log.warn(FM_Long.unscrambleLongText("",3), FM_Shorts.unscrambleShortsText(6, 125, ""));
			return -1;
		}
		int _ret = -1;
		Integer x = (Integer) valuesByKey.get(FM_Bytes.bytesToInt(key));
		if(x!=null)
			_ret = x;
		return  _ret;

	}
	
	/**
	 * get the Request indication data
	 * @return the Request indication data
	 */
	public final byte[] getData(){
		return data;
	}
	
	/**
	 * whether any expected response value is saved in the object
	 * @return is there any expected response value save in the object
	 */
	public final boolean hasEntries() {
		try{
			if(valuesByKey.isEmpty())
				return false;
			return true;
		}catch(RequestException e){
			
		}
		return false;
	}
	
	
}
