/*
 * Parses a script message tag into ApduRequest objects and keeps them in a HashMap keyed by
 * request index. parseTag accepts a composite tag: either a -95 sequence whose non-null children
 * are -92 (sub-tags) or -96 (raw bytes) requests, or a single -96 request. Each parsed request
 * goes through putRequest, which only starts the map with index 1. getFirstRequest and getRequest
 * look requests up by index, and getRequests copies them out.
 */
package cn.com.melrevik.script.bean;

import cn.com.melrevik.communication.message.ITag;
import cn.com.melrevik.communication.message.exception.FMCommunicationMessageException;
import cn.com.melrevik.script.exception.FMScriptHandleException;
import cn.com.melrevik.util.BCCUtil;
import cn.com.melrevik.util.CRCUtil;
import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.FM_Int;
import cn.com.melrevik.util.FM_Utils;
import cn.com.melrevik.util.log.FMLog;
import cn.com.melrevik.util.log.LogFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Bean for the single step block Request
 * <br>
 * 
 */
public class ApduRequestList {
	private FMLog log = LogFactory.getInstance().getLog();
	private final String tag = FM_Bytes.unscrambleBytesText("", 1, 14);	
	private Map requests;
	/**
	 * Index that the first stored request must carry; getFirstRequest looks it up.
	 */
	final int firstIndex = 1;
	
	public ApduRequestList(){
		requests = new HashMap();
	}	
	
	// layout: index byte, data, two bytes of expected response code
	private static void parseRequest(byte[] t, ApduRequest rq) {
		try{
			int indexIndexByte = 0;
			int dataStartIndex = 1;
			// t needs at least three bytes. For a 6-byte t, t[0] is the index, t[1..3] is the data
			// and t[4], t[5] is the response code. With two bytes the range start exceeds the end
			// and copyOfRange throws.
			int dataEndIndex = t.length - 2;
			int respStartIndex = dataEndIndex;
			int respEndIndex = t.length;
			// The signed byte cast makes 0x80..0xFF become negative indices.
			rq.setIndex((int) t[indexIndexByte]);
			rq.setData(Arrays.copyOfRange(t, dataStartIndex, dataEndIndex));
			byte[] p = Arrays.copyOfRange(t, respStartIndex, respEndIndex);
			byte[] e = new byte[3];
			e[0] = p[0];
			e[1] = p[1];
			// The expected code is stored with value 0, so lookup on those two bytes returns 0
			// rather than -1.
			e[2] = 0;
			rq.addEntry(e);
		}catch(RequestListException e){
			
		}

	}

	/**
	 * Tag 56 sets the index, 57 the data and 60 adds a three-byte entry. Repeated 56 or 57
	 * overwrite earlier values while entries accumulate, and other ids are ignored.
	 */
	private static void fillFromTags(ITag[] tg, ApduRequest rq) {
		for (int i = 0; i < tg.length; i++) {
			switch (tg[i].getTagId()) {
			case 56:
				rq.setIndex(tg[i].getIntValue());
				break;
			case 57:
				rq.setData(tg[i].getBytesValue());
				break;
			case 60: {
				byte[] p = tg[i].getBytesValue();
				if (p != null) {
					rq.addEntry(p);
				}
				break;
			}
			}
		}

	}	

	// the first request stored has to be the one with the first index
	private boolean putRequest(ApduRequest rq) throws FMScriptHandleException {
		// Once anything is stored, any index is accepted and a duplicate index replaces the
		// earlier request. On an empty map, a first request with index 2 throws instead.
		if (requests.size() > 0 || firstIndex == rq.getIndex()) {
			requests.put(rq.getIndex(), rq);
		} else
		{
			throw new FMScriptHandleException(CRCUtil.unscrambleCrcText(4, ""));
		}
		return true;

	}	
	
	/**
	 * get the first request
	 * @return the first request
	 */
	public final ApduRequest getFirstRequest(){
		try{
			return (ApduRequest) requests.get(firstIndex);
		}catch(RequestListException e){
		}
		return null;
	}
	
	/**
	 * get the requests by index
	 * @param index the index of the request
	 * @return the request
	 */
	public final ApduRequest getRequest(int index){
		try{
			return (ApduRequest) requests.get(index);
		}catch(RequestListException e){
			
		}
		return null;
	}	

	/**
	 * parse the ITag and set to the requests
	 * @param Tag the ITag to be parsed
	 * @throws FMCommunicationMessageException
	 * @throws FMScriptHandleException
	 */
	public final void parseTag(ITag Tag) throws FMCommunicationMessageException, FMScriptHandleException{
		try{
			if(Tag==null)
				throw new FMCommunicationMessageException(
						CRCUtil.unscrambleCrcText(3, ""));
			byte t = Tag.getTagId();
			boolean isCmp = Tag.isComposite();
			if(!isCmp)
				throw new  FMCommunicationMessageException(String.format(FM_Int.unscrambleIntText(5, ""), Tag.getTagId()));
			if(t == -95)
			{
				int a = Tag.getChildCount();
				for(int i=0;i<a;i++){
					ITag tg = Tag.getChild(i);
					if(tg!=null)
					{
						ApduRequest rq = new ApduRequest();
						byte tagType = tg.getTagId();
						rq.setType(tagType);
						if(tagType == -92){
							fillFromTags(tg.getChildren(), rq);
						}else if(tagType == -96)
						{
							parseRequest(tg.getBytesValue(), rq);
						} else {
							// Drops requests stored by earlier children and earlier calls before
							// rejecting the unknown child type.
							requests.clear();
							throw new FMCommunicationMessageException(String.format(BCCUtil.unscrambleBccText("", 2, 86), tagType));
						}
						putRequest(rq);
					}
				}
			}else if(t == -96){
				ApduRequest rq = new ApduRequest();
				rq.setType(t);
				parseRequest(Tag.getBytesValue(), rq);
				putRequest(rq);
			} else
				throw new FMCommunicationMessageException(String.format(FM_Utils.unscrambleUtilsText(5, 9, ""), t));
		}catch(RequestListException e){
			
		}
	}
	
	/**
	 * get all Requests in a array
	 * @return the Requests array
	 */
	public final ApduRequest[] getRequests(){
		// Order follows HashMap key iteration, not necessarily ascending index.
		ApduRequest[] _ret = new ApduRequest[requests.size()];
		Set s = requests.keySet();
		Iterator it = s.iterator();
		int i = 0;
		while(it.hasNext()){
			_ret[i] = (ApduRequest) requests.get(it.next());
			i++;
		}
		
		return _ret;
	}
}
