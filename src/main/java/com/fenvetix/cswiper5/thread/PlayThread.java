/*
 * Base audio output thread. playData encodes bytes with the square encoder, appends 10240 silent
 * samples and queues the result. run opens a mono 16-bit AudioTrack; on each pass it polls the
 * queue, restarts the track, applies the stored volume, writes any buffer and stops the track
 * again. The loop ends only when stopped is set by stopPlaying or an exception occurs; finally
 * then releases the track and clears the queue.
 */
package com.fenvetix.cswiper5.thread;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.fenvetix.cswiper5.encode.Encode;
import com.fenvetix.cswiper5.setting.CSetting;
import com.fenvetix.cswiper5.util.SyncQueue;

public class PlayThread extends Thread
{
	protected int sampleRate = 44100;
	/**
	 * Multiplies minBufferSize in initAudioTrack; with mono output it only doubles the buffer
	 * size.
	 */
	protected int channels = 2;
	
	protected AudioTrack audioTrack = null;
	protected int minBufferSize = 0;
	protected boolean stopped = false;
	protected SyncQueue queue = new SyncQueue();

	/**
	 * Stored so that run can reapply the volume before each write, even when it was set before the
	 * track existed.
	 */
	protected float leftVolume = AudioTrack.getMaxVolume();
	protected float rightVolume = AudioTrack.getMaxVolume();
	protected float minVolume = AudioTrack.getMinVolume();
	protected float maxVolume = AudioTrack.getMaxVolume();
	
	protected Encode encoder = null;

	public PlayThread()
	{
        sampleRate = 44100;
        channels = 2;
		// Every play thread uses the same encoder type, because createEncode is static.
		this.encoder = CSetting.createEncode();
	}


	@Override
	protected void finalize() throws Throwable 
	{
		super.finalize();
	}

	protected  void initAudioTrack()
	{
		
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
	    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
	    		channels * minBufferSize, AudioTrack.MODE_STREAM);
	    try
	    {
	    	audioTrack.play();
	    }
	    catch(IllegalStateException e)
	    {
	    }
	    
	    audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
	}

	protected void releaseAudioTrack()
	{
		if(audioTrack != null)
		{
			// stop is skipped only when the track is already stopped.
			if(audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
			{
				audioTrack.stop();
			}
			audioTrack.release();
			Log.e("PlayThread", "audioTrack.release成功...");
			audioTrack = null;
		}
		if(queue != null)
		{
			queue.clear();
		}
		
	}

	public void pausePlaying()
	{
		
	}
	
	public void resumePlaying()
	{

	}

	public void setVolume(float leftVolume, float rightVolume)
	{
		this.leftVolume = leftVolume;
		this.rightVolume = rightVolume;
		if(audioTrack != null)
		{
			audioTrack.setStereoVolume(leftVolume, rightVolume);
		}
	}

	public final void resetMinVolume()
	{
		setVolume(minVolume, minVolume);
	}

	public void resetMaxVolume()
	{
		setVolume(maxVolume, maxVolume);
	}
	
	public void playData(byte[] data)
	{      
        //send data
		short[] tmpBuffer = this.encodeToShorts(data);
		queue.offer(tmpBuffer);
	}   

	public void playSilence()
	{
		// 10240 silent samples, the same amount encodeToShorts appends after data.
		short[] buffer = createSilence(1024 * 10);
		queue.offer(buffer);
	}
	
	public final void stopPlaying()
	{
        // The flag is read after each poll in run; the interrupt targets a poll that may be
        // blocking.
        stopped = true;      
        
        this.interrupt();
	}

	public final void clearQueue()
	{
		if(queue != null)
		{
			queue.clear();
		}
	}

	protected short[] encodeToShorts(byte[] data)
	{
		// For an estimate of 500 the buffer holds 10740 samples: the encoding from 0, then silence
		// from the offset it returns.
		short[] result = new short[encoder.estimateLength(data) + 1024 * 10];

		int offset = 0;
		
		offset = encoder.encodeBytes(result, offset, data, data.length);
		
		offset = encoder.fillSilence(result, offset, 1024 * 10);
		
		return result;
	}
	
	protected short[] createSilence(int bytesLength)
	{
		short[] result = new short[bytesLength];
		encoder.fillSilence(result, 0, bytesLength);
		return result;
	}

	@Override
	public synchronized void start()
	{
		super.start();
		// start holds this monitor, and run cannot begin its loop until start releases it, so run
		// sees the flag reset even after an earlier stopPlaying.
		stopped = false;
	}


	@Override
	public void run() 
	{
		synchronized (this)
		{
			super.run();
			try
			{
				initAudioTrack();

				do
				{	
					// Polled before the stopped check, so a stop still takes one buffer from the
					// queue without playing it.
					short[] samples = (short[])queue.poll();
					if(stopped)
					{
						break;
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
					if(samples != null && samples.length > 0)
					{
						audioTrack.write(samples, 0, samples.length); 
					}
					// The track is stopped after each write and restarted at the top of the next
					// pass.
					audioTrack.stop();
				}		
				while(true);
			}
			catch(Exception e)
			{
				Log.e("PlayThread", "PlayThread-Exception...");
			}
			finally
			{	
				Log.e("PlayThread", "finally执行...");
				releaseAudioTrack(); 
			}
		}

	}	
}
