/*
 * Stereo play thread that writes encoded data on the left channel and a fixed square pattern on
 * the right. Between messages it keeps the AudioTrack fed with an idle buffer. playData encodes
 * the message after 15000 silent samples, interleaves it and queues it. run holds this thread's
 * monitor and writes either a queued buffer or silenceBuffer on each pass. The thread starts
 * paused: run stops the track and waits until resumePlaying notifies it, then restarts playback at
 * the stored volume.
 */
package com.fenvetix.cswiper5.thread;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class MH1601PlayThread extends PlayThread
{	
	/**
	 * Period of 18 samples: 9 at or near full positive scale, then 9 negative, with 20000 at each
	 * edge. At 44100 Hz this repeats at 2450 Hz.
	 */
	private short[] pattern = {
			20000,
			Short.MAX_VALUE,
			Short.MAX_VALUE,
			Short.MAX_VALUE,
			Short.MAX_VALUE,
			Short.MAX_VALUE,
			Short.MAX_VALUE,
			Short.MAX_VALUE,
			20000,
		   -20000,
		   -Short.MAX_VALUE,
		   -Short.MAX_VALUE,
		   -Short.MAX_VALUE,
		   -Short.MAX_VALUE,
		   -Short.MAX_VALUE,
		   -Short.MAX_VALUE,
		   -Short.MAX_VALUE,
		   -20000,

	};
	
	protected final int bufferFactor = 10;
	/**
	 * Count of silent samples placed ahead of each encoded message.
	 */
	protected final int sampleLength = 15000;
	protected short[] silenceBuffer = null;

	/**
	 * Per-channel length of the idle buffer; after interleaving it holds 20480 shorts.
	 */
	protected final int chunkSize = 10240;
	protected boolean paused = true;
	protected Object lock = new Object();
	
	public MH1601PlayThread()
	{
	}
	

	@Override
	protected void initAudioTrack()
	{
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		
		// The buffer is channels (2) times the stereo minimum.
		minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
	    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
	    		channels * minBufferSize, AudioTrack.MODE_STREAM);
	    try
	    {
	    	audioTrack.play();
	    }
	    catch(IllegalStateException e)
	    {
	    }
	    // Starts at the minimum volume; run later applies leftVolume and rightVolume after each
	    // resume.
	    audioTrack.setStereoVolume(minVolume, minVolume);	
		
	    // Interleaving the silence keeps the pattern on the right channel while no message is
	    // playing.
	    silenceBuffer = createSilence(chunkSize);
	    silenceBuffer = interleaveChannels(silenceBuffer);
	}
	
	protected short[] interleaveChannels(short[] responseChannel)
	{		
    	//Interleave into stereo frames: the data on the left channel, the repeated pattern on the right.
		short[] result = new short[responseChannel.length * 2];
		// The pattern restarts at index 0 for every buffer, so each message begins on the same
		// phase.
		short[] patternBuffer = createPatternBuffer(responseChannel.length);
    	for(int i = 0; i < responseChannel.length; ++i)
    	{
    		result[2 * i] = responseChannel[i];
    		result[2 * i + 1] = patternBuffer[i];
    	} 	    	
    	
    	return result;
	}

	@Override
	protected final void releaseAudioTrack()
	{
 		super.releaseAudioTrack();
	}
	
	@Override
	public final void pausePlaying()
	{
		synchronized (lock)
		{
			if (!paused)
			{
				// Once run is inside wait() it has already stopped the track, so when this method
				// returns, playback has halted.
				paused = true;
				// blocks until the play loop releases the monitor in wait()
				synchronized (this)
				{
				}
			}
		}			
	}

	@Override
	public final void resumePlaying()
	{
		synchronized (lock)  
	    {
			if (paused)
			{
				paused = false;
				synchronized (this)
				{
					// run holds the monitor except while it is inside wait(), so this notify can
					// only wake it from that wait.
					this.notify();
				}
			}
	    }
	}	
	
	protected final short[] createPatternBuffer(int bufferSize)
	{
		short[] tmpPattern = new short[bufferSize];
		// For a length of 40: 2 full rounds of 18, then the first 4 pattern samples fill the rest.
		int round = bufferSize / pattern.length;
		int remain = bufferSize % pattern.length;
		
		int destPos = 0;
		for(int i = 0; i < round; ++i)
		{
			System.arraycopy(pattern, 0, tmpPattern, destPos, pattern.length);
			destPos += pattern.length;
		}

		if(remain > 0)
		{
			System.arraycopy(pattern, 0, tmpPattern, destPos, remain);
		}
		
		return tmpPattern;
	}	
	
	@Override
	protected short[] encodeToShorts(byte[] data)
	{
		// The encoding starts at the offset returned by fillSilence, after the 15000-sample
		// lead-in.
		short[] result = new short[sampleLength + encoder.estimateLength(data)];

		int newOffset = encoder.fillSilence(result, 0, sampleLength);
		encoder.encodeBytes(result, newOffset, data, data.length);
		return result;
	}
	
	@Override
	public final void playData(byte[] data)
	{
		short[] tmpBuffer = this.encodeToShorts(data);
		tmpBuffer = this.interleaveChannels(tmpBuffer);
		
		// The queued buffer is twice the encoded length because the samples are interleaved
		// stereo.
		queue.offer(tmpBuffer);
		Log.w("MH1601PlayThread", "Play add queue");
	}
	
	/**
	 * Does nothing here, because run writes silenceBuffer whenever the queue is empty.
	 */
	@Override
	public final void playSilence()
	{
		
	}
	
	@Override
	protected final short[] createSilence(int bufferSize)
	{
		return super.createSilence(bufferSize);
	}
	
	@Override
	public final void setVolume(float leftVolume, float rightVolume)
	{
		super.setVolume(leftVolume, rightVolume);
	}
	
	@Override
	public final void resetMaxVolume()
	{
		setVolume(maxVolume, maxVolume);
	}
	
	@Override
	public void run() 
	{
		synchronized (this)
		{
			try
			{
				initAudioTrack();
		
				while(true)
				{
	                // The flag is checked on every pass, so a pause takes effect after the current
	                // write.
	                if(paused)
	                {
	  	                if(audioTrack != null)
	  	                { 
	  	                	audioTrack.stop();
	  	                }
	  	            	// stopPlaying's interrupt lands here and is swallowed; the stopped check
	  	            	// below then ends the loop.
	  	            	try
	  	            	{
	  	                	wait();
	  	            	}
	  	            	catch(InterruptedException e)
	  	            	{
	  	            	}	 

	  	                if(audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
	  	                {
	  		    	    	try
	  		    	    	{
	  		    	    		audioTrack.play();	  		    	    		
	  		    	    	}
	  		    	    	catch(IllegalStateException e)
	  		    	    	{
	  		    	    	}
	  	                } 

	  	                audioTrack.setStereoVolume(leftVolume, rightVolume); 
	                }	
					
					
			        if(this.stopped)
			        {
			        	break;
			        }
			        
					short[] samples = null;
					// The size check means a poll is made only when a buffer is already queued, so
					// idle passes go straight to the silence buffer.
					if(queue.size() > 0)
					{			
						samples = (short[])queue.pollTimeout(1L);
					}
							
					if(samples == null)
					{
						samples = silenceBuffer;
					}
					else
					{
						// Flushing drops idle audio still pending in the track, so the message is
						// not delayed behind it.
						audioTrack.flush();
					}
					
					if(samples != null && samples.length > 0)
					{
						audioTrack.write(samples, 0, samples.length); 
					}						
				}					
			}
			catch(Exception e)
			{
			}
			finally
			{
				// Also clears any queued messages, so nothing queued before a stop is played
				// later.
				releaseAudioTrack();
			}
		}

	}

}
