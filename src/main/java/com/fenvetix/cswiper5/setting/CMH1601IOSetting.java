/*
 * Base profile for the CMH1601IO family, overriding CSetting with MH1601IODecode, the stereo
 * MH1601PlayThread, carrier 144, threshold 40, window 3000 and maximum length 4800.
 * createDefaultInstruct casts the carrier to a byte and passes it through the final
 * createInstruct, so every subclass builds the same instruct variant. Subclasses mostly override
 * one or two numeric getters or the decoder.
 */
package com.fenvetix.cswiper5.setting;

import com.fenvetix.cswiper5.IInstruct;
import com.fenvetix.cswiper5.decode.Decode;
import com.fenvetix.cswiper5.decode.MH1601IODecode;
import com.fenvetix.cswiper5.thread.MH1601PlayThread;
import com.fenvetix.cswiper5.thread.PlayThread;

public class CMH1601IOSetting extends CSetting
{
	@Override
	public Decode createDecode()
	{
		return new MH1601IODecode();
	}
	
	@Override
	public int getThresholdI()
	{    
		return 40;
	}  
	
	
    /* (non-Javadoc)
	 * @see com.fenvetix.cswiper5.setting.CSetting#getCarrierFrequency()
	 */
	@Override
	public int getCarrierFrequency()
	{
		return 144;
	}

	@Override
	protected final IInstruct createInstruct(byte carrierHz)
	{
		// Uses instructMode rather than instructVariant, so every CMH1601IO profile builds variant
		// 1 (CFenvetixInstruct).
		return createInstructOfType(carrierHz, instructMode);
	}    
	
	@Override
	public final IInstruct createDefaultInstruct()
	{
        // The carrier does not fit a signed byte: (byte)144 becomes -112 and (byte)148 becomes
        // -108, and that value reaches the instruct constructor.
        return createInstruct((byte)getCarrierFrequency());
	}   
	
	
	/* (non-Javadoc)
	 * @see com.fenvetix.cswiper5.setting.CSetting#getStartTolerance()
	 */
	@Override
	public int getStartTolerance()
	{
		return 30;
	}
	
	/* (non-Javadoc)
	 * @see com.fenvetix.cswiper5.setting.CSetting#getMinGap()
	 */
	@Override
	public int getMinGap()
	{
		return 25;
	}

	/* (non-Javadoc)
	 * @see com.fenvetix.cswiper5.setting.CSetting#getMinPulse()
	 */
	@Override
	public int getMinPulse()
	{
		return 5;
	}
	
    @Override
    public int getWindowSize()
    {
    	return 3000;
    }	
    
    @Override
    public PlayThread createPlayThread()
    {
    	return new MH1601PlayThread();
    }   	
    

    /* (non-Javadoc)
	 * @see com.fenvetix.cswiper5.setting.CSetting#getMaxLength()
	 */
    @Override
    public int getMaxLength()
    {
    	return 4800;
    }	    

}
