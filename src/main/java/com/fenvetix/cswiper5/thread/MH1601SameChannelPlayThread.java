/*
 * Variant of MH1601PlayThread that puts the same samples on both channels. It adds no silent
 * lead-in before messages (zeroOffset is 0) and uses a pattern buffer instead of silence while
 * idle.
 */
package com.fenvetix.cswiper5.thread;

public class MH1601SameChannelPlayThread extends MH1601PlayThread
{
    protected final int zeroOffset = 0;
	
	@Override
	protected final void initAudioTrack()
	{
		super.initAudioTrack();
		
    	// Replaces the silence buffer built by super; because interleaving here duplicates
    	// samples, both channels carry the pattern while idle.
    	silenceBuffer = createPatternBuffer(chunkSize);
	    silenceBuffer = interleaveChannels(silenceBuffer);
	}	

	@Override
	protected final short[] encodeToShorts(byte[] buffer)
	{
		// With zeroOffset 0 the encoding starts at the offset fillSilence returns for an empty
		// span.
		short[] result = new short[zeroOffset + encoder.estimateLength(buffer)];
		int newOffset = encoder.fillSilence(result, 0, zeroOffset);
		encoder.encodeBytes(result, newOffset, buffer, buffer.length);
		
		return result;
	}
	
	@Override
	protected final short[] interleaveChannels(short[] responseChannel)
	{
		short[] result = new short[responseChannel.length * 2];
    	for(int i = 0; i < responseChannel.length; ++i)
    	{
    		result[2 * i] = responseChannel[i];
    		result[2 * i + 1] = responseChannel[i];
    	}
    	return result;
	}
}
