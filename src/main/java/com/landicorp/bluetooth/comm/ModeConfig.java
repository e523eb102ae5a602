/*
 * Holds three Bluetooth connection settings and a mode number from 1 to 12 that names each
 * combination of connection method 1, 2 or 3, pairing flag 0 or 1 and sleep time 1000 or 3000; any
 * other combination maps to 0. The index constructor expands a mode number into settings, and the
 * three-value constructor and resolveIndex map settings back to the number. copy() gives an
 * independent object because every field is a primitive.
 */
package com.landicorp.bluetooth.comm;

public class ModeConfig  implements Cloneable{
	/**
	 * Public and writable from outside, so it can disagree with the settings; resolveIndex()
	 * derives the number from the settings themselves.
	 */
	public short modeIndex=0;
	private  short rfCommMethod;
	private  short sleepTime;
	private  short needPair;
	
	@Override
	public Object clone()
	{
		return copy();
	}
	public ModeConfig()
	{
		// These defaults (method 0, sleep 1000, pairing 1) equal mode 0 in the index constructor.
		// resolveIndex() also returns 0 for them because method 0 appears in no row of the table.
		rfCommMethod = 0;
		sleepTime    = 1000;
		needPair=1;
	}
	public ModeConfig(short index)
	{
		// Modes 1–4 use method 3, 5–8 method 1 and 9–12 method 2. Within each group of four the
		// order is (pair 0, 3000), (pair 0, 1000), (pair 1, 3000), (pair 1, 1000). Example: index
		// 7 gives method 1, sleep 3000, pairing 1. Any other index, 0 included, falls back to the
		// defaults.
		switch(index)
		{
		case 1:
			 rfCommMethod = 3;
			 sleepTime    = 3000;
			 needPair=0;
			 modeIndex=1;
			break;
		case 2:
			 rfCommMethod = 3;
			 sleepTime    = 1000;
			 needPair=0;
			 modeIndex=2;
			break;
		case 3:
			 rfCommMethod = 3;
			 sleepTime    = 3000;
			 needPair=1;
			 modeIndex=3;
			break;
		case 4:
			 rfCommMethod = 3;
			 sleepTime    = 1000;
			 needPair=1;
			 modeIndex=4;
			break;
		case 5:
			 rfCommMethod = 1;
			 sleepTime    = 3000;
			 needPair=0;
			 modeIndex=5;
			break;
		case 6:
			 rfCommMethod = 1;
			 sleepTime    = 1000;
			 needPair=0;
			 modeIndex=6;
			break;
		case 7:
			 rfCommMethod = 1;
			 sleepTime    = 3000;
			 needPair=1;
			 modeIndex=7;
			break;
		case 8:
			 rfCommMethod = 1;
			 sleepTime    = 1000;
			 needPair=1;
			 modeIndex=8;
			break;
		case 9:
			 rfCommMethod = 2;
			 sleepTime    = 3000;
			 needPair=0;
			 modeIndex=9;
			break;
		case 10:
			 rfCommMethod = 2;
			 sleepTime    = 1000;
			 needPair=0;
			 modeIndex=10;
			break;
		case 11:
			 rfCommMethod = 2;
			 sleepTime    = 3000;
			 needPair=1;
			 modeIndex=11;
			break;
		case 12:
			 rfCommMethod = 2;
			 sleepTime    = 1000;
			 needPair=1;
			 modeIndex=12;
			break;
		default:
			 rfCommMethod = 0;
			 sleepTime    = 1000;
			 needPair=1;
			 modeIndex=0;
		}
	}
	
	public ModeConfig(short rfCommMethod,short sleepTime,short needPair)
	{
		
		this.rfCommMethod = rfCommMethod;
		this.sleepTime    = sleepTime;
		this.needPair = needPair;
		
		// Same table read backwards: method 1, sleep 1000, pairing 1 gives 8. A combination
		// outside the table, such as sleep 2000, stores index 0 but keeps the given settings.
		if(needPair==0&&rfCommMethod==3&&sleepTime==3000)
		{
			modeIndex = 1;
		}else if(needPair==0&&rfCommMethod==3&&sleepTime==1000)
		{
			modeIndex = 2;
		}else if(needPair==1&&rfCommMethod==3&&sleepTime==3000)
		{
			modeIndex = 3;
		}else if(needPair==1&&rfCommMethod==3&&sleepTime==1000)
		{
			modeIndex = 4;
		}else if(needPair==0&&rfCommMethod==1&&sleepTime==3000)
		{
			modeIndex = 5;
		}else if(needPair==0&&rfCommMethod==1&&sleepTime==1000)
		{
			modeIndex = 6;
		}else if(needPair==1&&rfCommMethod==1&&sleepTime==3000)
		{
			modeIndex = 7;
		}else if(needPair==1&&rfCommMethod==1&&sleepTime==1000)
		{
			modeIndex = 8;
		}else if(needPair==0&&rfCommMethod==2&&sleepTime==3000)
		{
			modeIndex = 9;
		}else if(needPair==0&&rfCommMethod==2&&sleepTime==1000)
		{
			modeIndex = 10;
		}else if(needPair==1&&rfCommMethod==2&&sleepTime==3000)
		{
			modeIndex = 11;
		}else if(needPair==1&&rfCommMethod==2&&sleepTime==1000)
		{
			modeIndex = 12;
		}else
		{
			modeIndex = 0;
		}
	}
	
	
	public  short resolveIndex()
	{
		
	// Must stay in step with the index constructor's table so that, for indexes 1–12, new
	// ModeConfig(resolveIndex()) rebuilds the same settings.
	if(needPair==0&&rfCommMethod==3&&sleepTime==3000)
		{
		return 1;
		}else if(needPair==0&&rfCommMethod==3&&sleepTime==1000)
			{
			return  2;
			}else if(needPair==1&&rfCommMethod==3&&sleepTime==3000)
				{
				return 3;
				}else if(needPair==1&&rfCommMethod==3&&sleepTime==1000)
					{
					return 4;
					}else if(needPair==0&&rfCommMethod==1&&sleepTime==3000)
						{
						return 5;
						}else if(needPair==0&&rfCommMethod==1&&sleepTime==1000)
							{
							return 6;
							}else if(needPair==1&&rfCommMethod==1&&sleepTime==3000)
								{
								return 7;
								}else if(needPair==1&&rfCommMethod==1&&sleepTime==1000)
									{
									return 8;
									}else if(needPair==0&&rfCommMethod==2&&sleepTime==3000)
										{
										return 9;
										}else if(needPair==0&&rfCommMethod==2&&sleepTime==1000)
											{
											return 10;
											}else if(needPair==1&&rfCommMethod==2&&sleepTime==3000)
												{
												return 11;
												}else if(needPair==1&&rfCommMethod==2&&sleepTime==1000)
													{
													return 12;
													}else
														{
														return 0;
														}	
	}




	public short getRfCommMethod()
	{
		return rfCommMethod;
	}

	public short getSleepTime()
	{
		return sleepTime;
	}
	public short getNeedPair()
	{
		return needPair;
	}
	
	@Override
	public String toString()
	{
		String ret = super.toString();
		ret = ret + " { rfCommMethod = " + rfCommMethod;
		
		ret = ret + ",sleepTime = " + sleepTime;
		ret = ret + ",needPair = " + needPair;
		
		ret = ret + " } "; 
		return ret;
	}
	
	public ModeConfig copy()
	{
			ModeConfig ret = null;
			try
			{
				// The class implements Cloneable, so super.clone() does not throw. It copies every
				// field, and since all are primitives the copy shares nothing with the original.
				ret = (ModeConfig)super.clone();
			}catch(CloneNotSupportedException e)
			{
				ret = null;
			}
			return ret;
	}
}
