/*
 * Default device profile: it holds the audio parameters and factory methods that DecodeThread and
 * the play threads read. Subclasses override single getters. createDefaultInstruct feeds
 * getCarrierFrequency into the overridable createInstruct, which here selects variant 2.
 */
package com.fenvetix.cswiper5.setting;

import com.fenvetix.cswiper5.CFenvetixInstruct;
import com.fenvetix.cswiper5.CFenvetixInstructEx;
import com.fenvetix.cswiper5.IInstruct;
import com.fenvetix.cswiper5.decode.Decode;
import com.fenvetix.cswiper5.decode.SoftDecodeForAverage;
import com.fenvetix.cswiper5.encode.Encode;
import com.fenvetix.cswiper5.encode.SquareEncode;
import com.fenvetix.cswiper5.thread.DecodeThread;
import com.fenvetix.cswiper5.thread.PlayThread;

public class CSetting
{
	public final int instructMode = 1;
	public final int instructVariant = 2; // 1-variant1, 2-variant2
	
	protected IInstruct createInstruct(byte carrierHz)
	{
		return createInstructOfType(carrierHz, instructVariant);
	}

	/**
	 * Maps 1 to CFenvetixInstruct and 2 to CFenvetixInstructEx; any other variant returns null.
	 */
	protected static IInstruct createInstructOfType(byte carrierHz, int variant)
	{
	    IInstruct result = null;
		switch(variant)
		{
		case 1:
		{
	        result = new CFenvetixInstruct(carrierHz);
	        break;
		}
		
		case 2:
		{
	        result = new CFenvetixInstructEx(carrierHz);
	        break;
		}
		
		}
		
        return result;
	}
	
	public CSetting()
	{
	}

	public int getSampleRate()
	{    
		return 44100;
	}

    public int getWindowSize()
    {
    	return 2000;
    }	

    public int getCarrierFrequency()
    {
    	return 147;
    }	
	
	public Decode createDecode()
	{
		return new SoftDecodeForAverage();
	}
	
	/**
	 * Static, so no profile can change the encoder; PlayThread calls it in its constructor.
	 */
	public static Encode createEncode()
	{
		return new SquareEncode();
	}

	public int getStartTolerance()
	{
		return 30;
	}
	
	public int getThresholdI()
	{
		return 80;
	}
	
	public int getMinPulse()
	{
		return 3;
	}	
	
	public int getMinGap()
	{
		return 20;
	}
	
	public IInstruct createDefaultInstruct()
	{
        // 147 exceeds Byte.MAX_VALUE, so the cast passes -109 to the instruct.
        return createInstruct((byte)getCarrierFrequency());
	}  
	
    public PlayThread createPlayThread()
    {
    	return new PlayThread();
    }    
    
    
    /**
     * Final so that every profile hands itself to DecodeThread, which takes the decoder from it
     * and reconfigures that decoder with it.
     */
    public final DecodeThread createDecodeThread()
    {
    	return new DecodeThread(this);
    }

    /**
     * 0 here; only the CMH1601IO profiles set a length.
     */
    public int getMaxLength()
    {
    	return 0;
    }
    
    public int getOffsetG()
    {
    	return 0;
    }

    public int getOffsetH()
    {
    	return 0;
    }
}
