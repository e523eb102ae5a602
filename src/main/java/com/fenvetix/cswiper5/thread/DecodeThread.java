/*
 * Consumer thread that takes PCM chunks from a RecordThread, feeds them through the profile's
 * decoder and queues each completed packet for takeFrame. start launches this thread and then
 * creates and starts the RecordThread. run loops until it is stopped or readBuffer returns null,
 * and then closeResources stops recording and clears state. After DECODE_COMPLETE or DECODE_ERROR
 * the decoder is reconfigured from the setting and the Voice is reset, so the next packet starts
 * decoding from a fresh state.
 */
package com.fenvetix.cswiper5.thread;

import com.fenvetix.cswiper5.decode.Decode;
import com.fenvetix.cswiper5.decode.Voice;
import com.fenvetix.cswiper5.setting.CSetting;
import com.fenvetix.cswiper5.util.LogFile;
import com.fenvetix.cswiper5.util.StringUtil;
import com.fenvetix.cswiper5.util.SyncQueue;

public class DecodeThread extends Thread
{
	private RecordThread recordThread = null;
    private CSetting setting = null;
    private boolean stopped = false;
    
    private SyncQueue syncQueue = new SyncQueue();
    private Decode decoder = null;
    private Voice voice = new Voice();
    private Decode.DecodeState decodeState;
	
	public DecodeThread(CSetting setting)
	{
		this.setting = setting;
		this.decoder = setting.createDecode();
	}
	
	/**
	 * Elements are the byte[] packets offered in run, each trimmed to getPackedLength bytes.
	 */
	public final byte[] takeFrame(Long timeout)
	{
		byte[] result = (byte[])syncQueue.pollTimeout(timeout);
		return result;
	}
	
	/**
	 * Drops queued packets and recorded chunks and resets the decoder and Voice, but leaves both
	 * threads running.
	 */
	public final void releaseResources()
	{
		if(syncQueue != null)
		{
			syncQueue.clear();
		}
		
		if(voice != null)
		{
			voice.reset();
		}

		if(recordThread != null)
		{
			recordThread.clearQueue();
		}		
		
		if(decoder != null)
		{
			decoder.configure(this.setting);
		}
	}
	
	public final void startRecording()
	{
		if(recordThread != null)
		{
			recordThread.pause();
		}
	}
	
	public final void pauseRecording()
	{
		if(recordThread != null)
		{
			recordThread.resumeRecording();
		}
	}
	
	public final void stopDecoding()
	{
		if(recordThread != null)
		{
			recordThread.stopThread();
		}
		
		stopped = true;
		
		this.interrupt();
	}
	
	private void initDecoder()
	{
		if(decoder != null)
		{
			decoder.configure(this.setting);
		}
	}
	
	private void closeResources()
	{
        if(recordThread != null)
        {
            recordThread.stopThread();
        }    
        
        if(syncQueue != null)
        {
        	syncQueue.clear();
        }
        
        if(voice != null)
        {
        	voice.reset();
        }
	}
	
	@Override
	public synchronized void start()
	{
	    super.start();
	    
	    stopped = false;
	    
		if(recordThread == null)
		{
			// Created only on the first start, from the same setting; later calls reuse and
			// restart it.
			recordThread = new RecordThread(this.setting);
		}
		recordThread.start();
	}
	
	@Override
	public void run()
	{
		// start holds this monitor until it has set up recordThread, so run cannot read
		// recordThread before that.
		synchronized (this)
		{
			super.run();
			
			try
			{
				initDecoder();
				
			    while(!stopped)
			    {
			  		short[] samples = recordThread.readBuffer();  	
			  		if(samples == null)
			  		{
			  			break;
			  		}
			  		
		  	        
		  	        LogFile.logBytes("recordQueue.pcm", StringUtil.shortsToBytes(samples));
			  		// One Voice is reused for every chunk: the samples are replaced, the limit is
			  		// set to the full chunk length and the read position returns to 0.
			  		voice.setSamples(samples);
			  		voice.setLimit(samples.length);
			  		voice.setReadPos(0);
			  		
		  			// States other than the two cases below change nothing, so a packet that spans
		  			// several chunks keeps its decoder progress into the next chunk.
		  			decodeState = decoder.decode(voice);
		            switch(decodeState)         		
		            {        	
		            	case DECODE_COMPLETE: 
		                 {	
		                	// Only the first tmpLength bytes are valid, so a packet of length 5
		                	// copies tmp[0..4]. The copy is queued because the same Voice buffer
		                	// is reused for the next packet.
		                	byte[] tmp = voice.getPacked();
		                	int tmpLength = voice.getPackedLength();
		        			byte[] packed = new byte[tmpLength];
		        			System.arraycopy(tmp, 0, packed, 0, packed.length);
		                	syncQueue.offer(packed);
		                	decoder.configure(this.setting);
		                    voice.reset();
		                    
		                    for(int i = 0; i < tmpLength; ++i)
		                    {
		                    	String tmpString = " ";
		                    	tmpString += tmp[i];
		                    } 
		        			break;
		                 }         		

		            	// A failed packet is discarded; reconfiguring and resetting lets decoding
		            	// resume with the next chunk.
		            	case DECODE_ERROR: 
		                 {
		            		decoder.configure(this.setting);
		                    voice.reset();
		        			break;
		                 }
		            }		  			    		
		  			    
				}
			}
			catch(Exception e)
			{
			}
			finally
			{
		        // Runs on a normal exit and after any exception swallowed above: it stops the
		        // RecordThread and clears unread packets.
		        closeResources(); 
			}
		}
	}

	
    @Override
    protected void finalize() throws Throwable
    {
    	super.finalize();
    } 	
	
}
