package cn.com.melrevik.script.bean;

import cn.com.melrevik.communication.message.ITag;
import cn.com.melrevik.communication.message.MessageHandleFactory;
import cn.com.melrevik.communication.message.core.MessageHandler;
import cn.com.melrevik.communication.message.core.Tag;
import cn.com.melrevik.communication.message.exception.FMCommunicationMessageException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Bean for ApduResponse Sequence.  
 * <br>
 * 
 */
public class ApduReponseList{
	private List responses = new ArrayList();
	public ApduReponseList(){
		
	}

	/**
	 * get the response sequence data in type ITag
	 * @return the response sequence data in type ITag
	 * @throws FMCommunicationMessageException
	 */
	public final ITag toTag() throws FMCommunicationMessageException{
		try{
			MessageHandler handler = MessageHandleFactory.getMessageHandler();
			
			ITag _ret = handler.newTag((byte) -93);
			
			Iterator it = responses.iterator();
			while(it.hasNext()){
				ApduResponse rsp = (ApduResponse) it.next();
				if(rsp != null){
					_ret.addChild(handler.tagFromBytes(rsp.getResponse()));
				}
			}
			
			return _ret;
		}catch(ResponseListException e){
			return null;
		}
		

	}
	
	/**
	 * add one response to the sequence
	 * @param response the response to add
	 */
	public final void add(ApduResponse response){
		try{
			responses.add(response);
		}catch(ResponseListException e){
			
		}
		
	}
	
	/**
	 * get the first response and transform it to Tag
	 * @return the first response and transform it to Tag
	 */
	public final ITag getFirstTag(){
		try{
			MessageHandler handler = MessageHandleFactory.getMessageHandler();
			
			Tag _ret = null;
			if(responses.size()<=0)
				return null;
			ApduResponse rsp = (ApduResponse) responses.get(0);
			_ret = handler.tagFromBytes(rsp.getResponse());
			
			return _ret;
		}catch(ResponseListException e){
			
		}
		return null;
		
	}
	
	
	/**
	 * get the response sequence count
	 * @return the response sequence count
	 */
	public final int size(){
		try{
			return responses.size();
		}catch(ResponseListException e){
			
		}
		return 0;
	}
	

}
