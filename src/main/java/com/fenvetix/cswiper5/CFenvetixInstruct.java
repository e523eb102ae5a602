/*
 * Builds outgoing command frames and parses incoming response frames for a byte protocol. A frame
 * is a marker byte (0x8D out, 0x8F in), a big-endian length, an instruction byte, that many bytes
 * and an XOR checksum. parseFrame checks the marker, length and checksum, then dispatches on the
 * instruction byte to parsers that fill the instance fields the getters return. Every public
 * method is synchronized, so the parsed fields, lastError and the sequence byte are read and
 * written under the object's lock.
 */
package com.fenvetix.cswiper5;

import com.fenvetix.cswiper5.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;


public class CFenvetixInstruct implements IInstruct
{
	/**
	 * Outgoing templates; bytes 1-2 count everything after the instruction byte, e.g. authFrame
	 * has 18 bytes, 18-4 = 14 = 0x0E, and buildFrame overwrites byte 4 and the last byte.
	 */
	private final byte[] randFrame = { (byte) 0x8D, 0x00, 0x02, 0x2F, 0,
			(byte) 0xA0 };
	
	private final byte[] authFrame = {(byte) 0x8D,0, 0x0E, 0x30,0, 0, 0, 0,
			0, 0, 0, 0,0, 0, 0, 0,0, (byte) 0xB3 };
	
	private final byte[] idFrame = { (byte) 0x8D, 0x00, 0x02, 0x21, 0,
			(byte) 0xAE };

	private final byte[] cardFrame = { (byte) 0x8D, 0x00, 0x02, 0x22, 0,
			(byte) 0xAD };
	
	private final byte[] dataFrame = { (byte) 0x8D, 0x00, 0x02, 0x23, 0,
			(byte) 0xAC };
	
	private final byte[] finishFrame = { (byte) 0x8D, 0x00, 0x02, 0x25, 0,
			(byte) 0xAA };
	
	private final byte[] fromRandFrame = { (byte) 0x8F, 0x00, 0x05, 0x2F, 0, 0,
			0, 0, (byte) 0xA5 };
	
	private final byte[] fromIdFrame = { (byte) 0x8F, 0x00, 0x05, 0x21, 0, 0,
			0, 0, (byte) 0xAB };
	
	/**
	 * parseFrame accepts instruction 0x22 only when the frame's first six bytes equal this
	 * template exactly.
	 */
	private final byte[] fromCardFrame = { (byte) 0x8F, 0x00, 0x02, 0x22, 0,
			(byte) 0xAF };
	
	private final byte[] fromTimeoutFrame = { (byte) 0x8F, 0x00, 0x01, 0x24,
			(byte) 0xAA };
	
	private final byte[] fromFinishFrame = { (byte) 0x8F, 0x00, 0x01, 0x25,
			(byte) 0xAB };
	
	private final byte[] fromAbnormalFrame = { (byte) 0x8F, 0x00, 0x01, 0x20,
			(byte) 0xAE };

	/**
	 * Filled by parseDataFrame (secondBytes/secondText also by parseIdFrame) and cleared by reset
	 * at the start of each data frame.
	 */
	private byte[] firstBytes = null;
	private byte[] secondBytes = null;
	private byte[] thirdBytes = null;
	private int paramP = 0;
	private int paramQ = 0;
	private int paramR = 0;
	private byte[] serialBytes = null;
	private byte[] textBytes = null;
	private byte[] codeBytes = null;
	private byte[] tailBytes = null;
	
	private byte[] randBytes = null;
	
	private byte[] authBytes = null;

	private String randText = null;
	
	private String authText = null;
	
	private String firstText = null;
	private String secondText = null;
	private String thirdText = null;
	private String serialText = null;
	private String textValue = null;
	private String codeText = null;
	private String tailText = null;

	/**
	 * Each parseFrame call sets this to ERROR_UNKNOW first, so it only describes the latest frame.
	 */
	private ERROR lastError = ERROR.ERROR_SUCCESS;

	private byte sequence = 0;

	public CFenvetixInstruct(byte sequence) {
		this.sequence = sequence;
	}

	// XOR of the first len bytes
	private static byte checksum(final byte[] data, final int len){
		byte result = 0;
		for (int i = 0; i < len; ++i) {
			result ^= data[i];
		}
		return result;
	}

	/**
	 * Copies the first len bytes of src and compares them with dst, so dst must also be exactly
	 * len long; a shorter src gives false.
	 */
	private static boolean equal(final byte[] src, final byte[] dst, final int len){
		boolean result = false;
		if(src.length >= 0 + len){
			byte[] temp = new byte[len];
			System.arraycopy(src, 0, temp, 0, len);
			result = Arrays.equals(temp, dst);
		}
		return result;
	}

	/**
	 * Returns uppercase-or-lowercase hex as StringUtil produces it, or ISO-8859-1 text, and "" for
	 * null data, so empty fields read as "" rather than null.
	 */
	private static String toText(final byte[] data, boolean bIso8859) {
		if (data != null) {
			if(!bIso8859){
				return StringUtil.bytesToHex(data);
			}
			try {
				return new String(data, "ISO-8859-1");
			} catch (final UnsupportedEncodingException e) {
			}
		}
		return "";
	}

	/**
	 * Clears only data-frame fields; rand and auth results survive a later data frame.
	 */
	private void reset(){
		paramP = 0;
		paramQ = 0;
		paramR = 0;
		firstBytes = null;
		secondBytes = null;
		thirdBytes = null;
		serialBytes = null;
		textBytes = null;
		codeBytes = null;
		tailBytes = null;
		firstText = null;
		secondText = null;
		thirdText = null;
		serialText = null;
		textValue = null;
		codeText = null;
		tailText = null;
	}

	/**
	 * Any read past the end of data throws, which yields CMD_MAX with fields partly filled and
	 * lastError left at the caller's ERROR_UNKNOW.
	 */
	private CMD parseDataFrame(final byte[] data) {
		CMD result = CMD.CMD_MAX;
		byte res = data[0];
		reset();
		try {
			// A nonzero status leaves every field cleared and is reported as a data error.
			if (res == 0) {
				int off = 1;

				// Read unsigned, so 0-255; zero leaves firstBytes null and firstText "".
				int len = data[off++] & 0xff;
				if (len > 0) {
					firstBytes = new byte[len];
					System.arraycopy(data, off, firstBytes, 0,
							firstBytes.length);
					off += firstBytes.length;
				}
				firstText = toText(firstBytes, false);

				len = data[off++] & 0xff;
				if (len > 0) {
					secondBytes = new byte[len];
					System.arraycopy(data, off, secondBytes, 0,
							secondBytes.length);
					off += secondBytes.length;
				}
				secondText = toText(secondBytes, false);

				// Each parameter is preceded by a byte that is skipped unread.
				++off;
				// Stored as a signed byte, so 0x80 and above become negative ints.
				paramP = data[off++];
				++off;
				paramQ = data[off++];
				++off;
				paramR = data[off++];

				// the remaining length bytes are signed, so values above 127 count as empty
				len = data[off++];
				if (len > 0) {
					textBytes = new byte[len];
					System.arraycopy(data, off, textBytes, 0,
							textBytes.length);
					off += textBytes.length;
				}
				textValue = toText(textBytes, true);

				len = data[off++];
				if (len > 0) {
					thirdBytes = new byte[len];
					System.arraycopy(data, off, thirdBytes, 0,
							thirdBytes.length);
					off += thirdBytes.length;
				}
				thirdText = toText(thirdBytes, false);

				// Serial and code are fixed-width, 8 and 4 bytes, with no length prefix.
				serialBytes = new byte[8];
				System.arraycopy(data, off, serialBytes, 0,
						serialBytes.length);
				off += serialBytes.length;
				serialText = toText(serialBytes, false);

				codeBytes = new byte[4];
				System.arraycopy(data, off, codeBytes, 0,
						codeBytes.length);
				off += codeBytes.length;
				codeText = toText(codeBytes, true);

				len = data[off++];
				if (len > 0) {
					tailBytes = new byte[len];
					System.arraycopy(data, off, tailBytes, 0,
							tailBytes.length);
					off += tailBytes.length;
				}
				tailText = toText(tailBytes, true);
				result = CMD.CMD_FROM_DATA;
			} else {
				lastError = ERROR.ERROR_DATA;
			}
		} catch (final Exception e) {
			result = CMD.CMD_MAX;
		}
		return result;
	}

	/**
	 * data still ends with the checksum byte, so the 4 value bytes need len of at least 4;
	 * fromRandFrame has len 5.
	 */
	private CMD parseRandFrame(final byte[] data, final int len){
		CMD result = CMD.CMD_MAX;
		if(len >= 4){
			randBytes = new byte[4];
			System.arraycopy(data, 0, randBytes, 0, randBytes.length);
			randText = toText(randBytes, false);
			result = CMD.CMD_FROM_RAND;
			lastError = ERROR.ERROR_SUCCESS;
		}else{
			lastError = ERROR.ERROR_DATA;
		}
		return result;
	}

	private CMD parseAuthFrame(final byte[] data, final int len){
		CMD result = CMD.CMD_MAX;
		// The payload starts with a status byte, so 12 data bytes need len of at least 13.
		if(data[0] == 0){
			if(len >= 13){
				authBytes = new byte[12];
				System.arraycopy(data, 1, authBytes, 0, authBytes.length);
				authText = toText(authBytes, false);
				result = CMD.CMD_FROM_AUTH;
				lastError = ERROR.ERROR_SUCCESS;
			}
		}else{
			lastError = ERROR.ERROR_DATA;
		}
		return result;
	}

	/**
	 * The caller has already dropped the checksum, so all len bytes are the identifier.
	 */
	private CMD parseIdFrame(final byte[] data, final int len){
		CMD result = CMD.CMD_MAX;
		if (len > 0) {
			secondBytes = new byte[len];
			System.arraycopy(data, 0, secondBytes, 0, secondBytes.length);
			secondText = toText(secondBytes, false);
			result = CMD.CMD_FROM_ID;
			lastError = ERROR.ERROR_SUCCESS;
		} else {
			lastError = ERROR.ERROR_DATA;
		}
		return result;
	}


	@Override
	public final synchronized CMD parseFrame(final byte[] frame)
	{
		CMD result = CMD.CMD_MAX;
		lastError = ERROR.ERROR_UNKNOW;
		if(frame != null && frame.length >= 5){
			final byte ins = frame[3];
			if(frame[0] == (byte)0x8F){
				// Big-endian: bytes 0x00,0x05 give len 5 and frameLen 9, the size of
				// fromRandFrame.
				final int len = (frame[1] << 8) & 0xFF00 |
						(frame[2] & 0xFF);
				int frameLen = len + 4;
				if(frameLen <= frame.length){
					// XOR over the whole frame, checksum byte included, must be zero
					byte res = checksum(frame, frameLen);
					if(res != 0){
						lastError = ERROR.ERROR_CHECK;
					}else{
						switch(ins){
						case 0x2F:
							{
								final byte[] data = new byte[len];
								System.arraycopy(frame, 4, data, 0, len);
								result = parseRandFrame(data, len);
							}
							break;
						case 0x30:
							{
								final byte[] data = new byte[len];
								System.arraycopy(frame, 4, data, 0, len);
								result = parseAuthFrame(data, len);
							}
							break;
						case 0x21:
							{
								// len - 1 drops the trailing checksum before handing the payload
								// over.
								frameLen = len - 1;
								final byte[] data = new byte[frameLen];
								System.arraycopy(frame, 4, data, 0, frameLen);
								result = parseIdFrame(data, frameLen);
							}
							break;
						case 0x22:
							{
							if(equal(frame, fromCardFrame, fromCardFrame.length)){
								result = CMD.CMD_FROM_CARD;
							}
							}
							break;
						case 0x23:
							{
							frameLen = len - 1;
							final byte[] data = new byte[frameLen];
							System.arraycopy(frame, 4, data, 0, frameLen);
							result = parseDataFrame(data);
							}
							break;
						// Finish, timeout and abnormal frames are recognised by instruction byte
						// alone; their payload is not read.
						case 0x25:
							{
							result = CMD.CMD_FROM_FINISH;
							}
							break;
						case 0x24:
							{
							result = CMD.CMD_FROM_TIMEOUT;
							}
							break;
						case 0x20:
							{
							result = CMD.CMD_FROM_ABNORMAL;
							}
							break;
						default:
							lastError = ERROR.ERROR_CMD;
							break;
						}
					// Any recognised result overrides the parser's error with ERROR_SUCCESS.
					if(result != CMD.CMD_MAX){
						lastError = ERROR.ERROR_SUCCESS;
					}
					}
				}
			}
		}
		return result;
	}

	@Override
	public final synchronized byte[] buildFrame(final CMD cmd) {
		byte[] result = null;
		CMD cur = cmd;
		// Runs exactly once.
		do {
			byte[] res = null;
			switch(cur){
			case CMD_TO_ID:
			res = idFrame;
			break;
			case CMD_TO_FINISH:
			res = finishFrame;
			break;
			case CMD_TO_RAND:
			res = randFrame;
			break;
			case CMD_TO_DATA:
			res = dataFrame;
			break;
			case CMD_TO_CARD:
			res = cardFrame;
			break;
			case CMD_TO_PASSTHROUGH:
			case CMD_TO_AUTH:
			case CMD_TO_AUTHCLEAN:
			case CMD_FROM_ID:
			case CMD_FROM_CARD:
			case CMD_FROM_RAND:
			case CMD_FROM_AUTH:
			case CMD_FROM_DATA:
			case CMD_FROM_FINISTH:
			case CMD_FROM_FINISH:
			case CMD_FROM_TIMEOUT:
			case CMD_FROM_ABNORMAL:
			case CMD_FROM_PASSTHROUGH:
			break;
			case CMD_MAX:
			break;
		}
		if(res != null){
			result = res.clone();
			result[4] = sequence;
			result[result.length - 1] = checksum(result, result.length - 1);
		}
	}while(false);
	return result;
	}


	@Override
	public final synchronized String getId() {
		return secondText;
	}

	@Override
	public final synchronized String getSerial() {
		return firstText;
	}

	@Override
	public final synchronized String getCertificate() {
		return thirdText;
	}

	@Override
	public final synchronized int getStateCode() {
		return paramP;
	}

	@Override
	public final synchronized int getMode() {
		return paramQ;
	}

	@Override
	public final synchronized int getLevel() {
		return paramR;
	}

	@Override
	public final synchronized String getKey() {
		return serialText;
	}

	@Override
	public final synchronized String getTrack2() {
		return textValue;
	}

	@Override
	public final synchronized String getSessionToken() {
		return codeText;
	}

	@Override
	public final synchronized String getExtra() {
		return tailText;
	}

	@Override
	public final synchronized ERROR getLastError() {
		return lastError;
	}



}
