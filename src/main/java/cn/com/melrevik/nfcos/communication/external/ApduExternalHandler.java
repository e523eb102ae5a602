package cn.com.melrevik.nfcos.communication.external;

import cn.com.melrevik.script.ApduHandler;
import cn.com.melrevik.script.ApduHandler.ApduHandlerType;
import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.FM_Shorts;

import java.util.Arrays;

/**
 * Base for handlers whose APDUs are produced by a subclass through <i>buildApdu</i>.<br>
 * 
 * A SELECT header prepared by <i>prepareCommand</i> is passed to <i>buildApdu</i> first;
 * later APDUs are only passed on while that first result was accepted.
 */
public abstract class ApduExternalHandler implements ApduHandler {
	// SELECT by name header: CLA INS P1 P2 Lc
	private final static byte[] template = { 0x00, (byte) 0xA4, 0x04, 0x00, 0x09 }; 

	public abstract void onReset();

	public abstract byte[] buildApdu(byte[] responseApdu);

	private volatile byte[] cachedApdu = null;
	private volatile boolean cacheValid = false;

	@Override
	public final void reset() {
		try{
			System.out.println(FM_Shorts.unscrambleShortsText(3, 55, ""));
			cachedApdu = null;
			cacheValid = false;
			onReset();
		}catch(ExternalHandlerException e){
			
		}

	}

	@Override
	public final boolean prepareCommand(byte[] launchHeader)
	{
		boolean b = false;

		if (launchHeader != null)
		{
			try
			{
				byte[] apdu = template.clone();
				apdu[4] = (byte) (launchHeader.length & 0xFF);

				apdu = FM_Bytes.concat(apdu, new byte[][] { launchHeader });

				cachedApdu = apdu;
				b = true;
			}
			catch (ExternalHandlerException e)
			{
			}

		}

		return b;
	}

	@Override
	public final ApduHandlerType getHandlerType()
	{
		return ApduHandlerType.EXTERNAL;
	}

	@Override
	public final byte[] process(byte[] previousResponseApdu) {
		byte[] localCachedApdu = null;
		
		if (cachedApdu != null && !cacheValid) {
			localCachedApdu = buildApdu(cachedApdu);
			// the prepared command has to be accepted before anything else is passed on
			cacheValid = FM_Bytes.hasTrailerMarker(localCachedApdu);
			if (!cacheValid) {
				return null;
			}
		}
		
		if (cachedApdu == null) {
			// nothing prepared: pass the APDU on directly
			return buildApdu(previousResponseApdu);
		} 

		// same APDU as the prepared one, or not accepted: keep the current result
		if (Arrays.equals(previousResponseApdu, cachedApdu) || !cacheValid) {
			return localCachedApdu;
		}

		return buildApdu(previousResponseApdu);
	}
}
