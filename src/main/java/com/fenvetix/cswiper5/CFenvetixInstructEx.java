package com.fenvetix.cswiper5;

import com.fenvetix.cswiper5.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Random;

public class CFenvetixInstructEx implements IInstruct
{

	// 标记定义
	private final int abnormalTag     = 0x20;
	private final int idTag           = 0x21;
	private final int cardTag         = 0x22;
	private final int dataTag         = 0x23;
	private final int timeoutTag      = 0x24;
	private final int finishTag       = 0x25;
	private final int randTag         = 0x2F;
	private final int authTag         = 0x30;
	private final int authCleanTag   = 0x32;
	private final int reservedTag     = 0xA0;
	private final int passthroughTag = 0xA1;

	// 从读卡器返回的各类数据
	private byte[] serialBytes = null;
	private byte[] idBytes     = null;
	private byte[] certBytes    = null;
	private int    stateCode     = 0x00;
	private int    mode         = 0x00;
	private int    level         = 0x00;
	private byte[] keyBytes     = null;
	private byte[] track2Bytes        = null;
	private byte[] sessionTokenBytes     = null;
	private byte[] extraBytes         = null;
	private byte[] randBytes   = null;         // 随机数
	private byte[] authBytes   = null;         // 鉴权返回数据
	private byte[] passthroughBytes = null;

	// 随机数和鉴权信息
	private String randomValue = null;
	private String authValue   = null;

	private String serial   = null;
	private String deviceId     = null;
	private String certificate    = null;
	private String key     = null;
	private String track2        = null;
	private String sessionToken     = null;
	private String extra         = null;

	private ERROR lastError = ERROR.ERROR_SUCCESS;

	private byte addressByte  = 0x00;
	private int sequenceCounter = 0;

	// constructor
	public CFenvetixInstructEx(byte address)
	{
		addressByte = address;
		sequenceCounter = (byte) new Random(new Date().getTime()).nextInt();
	}

	// internal static function
	private static byte xorChecksum(byte[] buf, int len)
	{
		byte bcc = 0;
		for (int i = 0; i < len; i ++)
		{
			bcc ^= buf[i];
		}
		return bcc;
	}

	private static String toText(byte[] buf, boolean isCharset)
	{
		if (buf != null)
		{
			if (!isCharset)
			{
				return StringUtil.bytesToHex(buf);
			}
			else
			{
				try
				{
					return new String(buf, "ISO-8859-1");
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
		}

		return "";
	}

	private void clearState()
	{
		stateCode      = 0x00;
		mode          = 0x00;
		level          = 0x00;
		serialBytes       = null;
		idBytes      = null;
		certBytes     = null;
		keyBytes      = null;
		track2Bytes         = null;
		sessionTokenBytes      = null;
		extraBytes          = null;
		randBytes    = null;
		authBytes    = null;
		passthroughBytes = null;
		serial       = null;
		deviceId         = null;
		certificate        = null;
		key          = null;
		track2             = null;
		sessionToken          = null;
		extra              = null;
		randomValue        = null;
		authValue          = null;
	}

	private CMD parseDataFrame(byte[] frame)
	{
		CMD cmd;
		int idx = 0;
		int len = 0;
		byte type;

		cmd  = CMD.CMD_MAX;

		clearState();

		try 
		{
			type = frame[idx ++];

			// 如果存在返回数据
			if (type == (byte)0x00)
			{
				// 流水号
				len = frame[idx ++] & 0xFF;
				if (len > 0)
				{
					serialBytes = new byte[len];
					System.arraycopy(frame, idx, serialBytes, 0, serialBytes.length);
					idx += serialBytes.length;
				}

				// 流水号转换为文本
				serial = toText(serialBytes, false);

				// 设备唯一ID
				type = frame[idx ++];
				len  = type & 0xFF;
				if (len > 0)
				{
					idBytes = new byte[len];
					System.arraycopy(frame, idx, idBytes, 0, idBytes.length);
					idx += idBytes.length;
				}

				// 设备唯一ID转换为文本
				deviceId = toText(idBytes, false);

				// 状态码（前置一个字节被跳过）
				idx ++;
				type = frame[idx ++];
				stateCode = type;

				//mode
				idx ++;
				type = frame[idx ++];
				mode = type;

				//level
				idx ++;
				type = frame[idx ++];
				level = type;

				// addtional info
				type = frame[idx ++];
				len  = type;
				if (len > 0)
				{
					track2Bytes = new byte[len];
					System.arraycopy(frame, idx, track2Bytes, 0, track2Bytes.length);
					idx += track2Bytes.length;
				}

				// addtional info
				track2 = toText(track2Bytes, true);

				// 数字证书
				type = frame[idx ++];
				len  = type;
				if (len > 0)
				{
					certBytes = new byte[len];
					System.arraycopy(frame, idx, certBytes, 0, certBytes.length);
					idx += certBytes.length;
				}

				// 数字证书
				certificate = toText(certBytes, false);

				// 签名
				type = frame[idx ++];
				len  = type;
				if (len > 0)
				{
					keyBytes = new byte[len];
					System.arraycopy(frame, idx, keyBytes, 0, keyBytes.length);
					idx += keyBytes.length;
				}

				// 签名
				key = toText(keyBytes, false);

				// 令牌
				sessionTokenBytes = new byte[4];
				if (!StringUtil.matchesAt(frame, idx, new byte[] { (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF }, 4))
				{
					System.arraycopy(frame, idx, sessionTokenBytes, 0, sessionTokenBytes.length);

					// 令牌
					sessionToken = toText(sessionTokenBytes, true);
				}
				else
				{
					sessionToken = "";
				}
				idx += sessionTokenBytes.length;

				// 其他扩展信息
				type = frame[idx ++];
				len  = type;
				if (len > 0)
				{
					extraBytes = new byte[len];
					System.arraycopy(frame, idx, extraBytes, 0, extraBytes.length);
				}

				// 其他扩展信息
				extra = toText(extraBytes, true);

				// 成功
				cmd = CMD.CMD_FROM_DATA;
			}
			else
			{
				lastError = ERROR.ERROR_DATA;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return cmd;
	}

	private CMD parseRandFrame(byte[] frame, int len)
	{
		CMD cmd = CMD.CMD_MAX;

		if (len >= 0)
		{
			// 传递生产的随机数
			randBytes = new byte[len];
			System.arraycopy(frame, 0, randBytes, 0, randBytes.length);
			randomValue = toText(randBytes, false);

			// 成功
			cmd = CMD.CMD_FROM_RAND;
			lastError = ERROR.ERROR_SUCCESS;
		}
		else
		{
			lastError = ERROR.ERROR_DATA;
		}

		return cmd;
	}

	private CMD parseAuthFrame(byte[] frame, int len)
	{
		CMD cmd = CMD.CMD_MAX;

		// 保存鉴权数据
		if (len > 0 && frame[0] == (byte)0x00)
		{
			if (len >= 0)
			{
				authBytes = new byte[len - 1];
				System.arraycopy(frame, 1, authBytes, 0, authBytes.length);
				authValue = toText(authBytes, false);

				// 鉴权
				cmd = CMD.CMD_FROM_AUTH;
				lastError = ERROR.ERROR_SUCCESS;
			}
		}
		else
		{
			lastError = ERROR.ERROR_DATA;
		}

		return cmd;
	}

	private CMD parseIdFrame(byte[] frame, int len)
	{
		CMD cmd = CMD.CMD_MAX;

		// 保存设备ID
		if (len > 0)
		{
			idBytes = new byte[len];
			System.arraycopy(frame, 0, idBytes, 0, idBytes.length);
			deviceId = toText(idBytes, false);

			// ID
			cmd = CMD.CMD_FROM_ID;
			lastError = ERROR.ERROR_SUCCESS;
		}
		else
		{
			lastError = ERROR.ERROR_DATA;
		}

		return cmd;
	}

	private CMD parsePassthroughFrame(byte[] frame)
	{
		passthroughBytes = frame.clone();

		return CMD.CMD_FROM_PASSTHROUGH;
	}

	private byte nextSequence()
	{
		return (byte)(sequenceCounter ++);
	}

	// implements of IInstruct's
	@Override
	public synchronized final CMD parseFrame(byte[] frame)
	{
		CMD cmd = CMD.CMD_MAX;
		lastError = ERROR.ERROR_UNKNOW;

		if (frame != null)
		{
			if (frame.length >= 7)
			{
				int  len = 0;
				byte sw  = frame[2];

				// 起始标志
				if (frame[0] != (byte)0x8F)    // unsigned
				{
					// invalid frame
					return cmd;
				}

				// 读取关键信息
				len = ((frame[4] << 8) & 0xff00) | (frame[5] & 0xff);
				if (len + 7 > frame.length)
				{
					lastError = ERROR.ERROR_LEN;
				}
				else
				{
					// 校验
					if (xorChecksum(frame, 7 + len) != 0)
					{
						lastError = ERROR.ERROR_CHECK;
					}
					else
					{
						// 流水号
						if ((frame[1] >= (byte)(sequenceCounter - 2)) && (frame[1] <= (byte)sequenceCounter))
						{
							if (frame[1] == (byte)sequenceCounter)
							{
								sequenceCounter ++;
							}
						}
						else
						{
							if (frame[1] != (byte)sequenceCounter)
							{
								lastError = ERROR.ERROR_FRAME;
								return cmd;
							}
						}

						// 数据解析
						switch (sw)
						{
							// 标记分析
						case abnormalTag:
							cmd = CMD.CMD_FROM_ABNORMAL;
							break;
						case idTag:
							{
								byte[] data = new byte[len];
								System.arraycopy(frame, 6, data, 0, data.length);
								cmd = parseIdFrame(data, len);
							}
							break;
						case dataTag:
							{
								byte[] data = new byte[len];
								System.arraycopy(frame, 6, data, 0, data.length);
								cmd = parseDataFrame(data);
							}
							break;
						case timeoutTag:
							cmd = CMD.CMD_FROM_TIMEOUT;
							break;
						case finishTag:
							cmd = CMD.CMD_FROM_FINISH;
							break;
						case (byte)passthroughTag:
							{
								byte[] data = new byte[len];
								System.arraycopy(frame, 6, data, 0, data.length);
								cmd = parsePassthroughFrame(data);
							}
							break;
						case randTag:
							{
								byte[] data = new byte[len];
								System.arraycopy(frame, 6, data, 0, data.length);
								cmd = parseRandFrame(data, len);
							}
							break;
						case authTag:
							{
								byte[] data = new byte[len];
								System.arraycopy(frame, 6, data, 0, data.length);
								cmd = parseAuthFrame(data, len);
							}
							break;
						case authCleanTag:
							cmd = CMD.CMD_FROM_AUTHCLEAN;
							break;
						case cardTag:
							if (frame[6] == 0)
							{
								cmd = CMD.CMD_FROM_CARD;
							}
							else
							{
								return cmd;
							}
							break;
						default:
							lastError = ERROR.ERROR_CMD;
						}

						if (cmd != CMD.CMD_MAX)
						{
							lastError = ERROR.ERROR_SUCCESS;
						}
					}
				}
			}
			else
			{
				lastError = ERROR.ERROR_LEN;
			}
		}

		return cmd;
	}

	private void writeHeader(byte[] frame, byte sw)
	{
		frame[0] = (byte)0x8D;
		frame[1] = nextSequence();
		frame[2] = sw;
		frame[3] = addressByte;
		frame[4] = 0x00;
		frame[5] = 0x00;
		frame[frame.length - 1] = xorChecksum(frame, frame.length - 1);
	}

	@Override
	public synchronized final byte[] buildFrame(CMD cmd)
	{
		byte sw    = 0x00;
		byte[] frame = new byte[7];

		switch (cmd)
		{
		case CMD_TO_ID:
			sw = 0x21;
			break;
		case CMD_TO_AUTHCLEAN:
			sw = 0x32;
			break;
		case CMD_TO_CARD:
			sw = 0x22;
			break;
		case CMD_TO_DATA:
			sw = 0x23;
			break;
		case CMD_TO_FINISH:
			sw = 0x25;
			break;
		case CMD_FROM_TIMEOUT:
		case CMD_FROM_AUTH:
		case CMD_FROM_ID:
		case CMD_FROM_CARD:
		case CMD_FROM_DATA:
		case CMD_FROM_FINISH:
		case CMD_FROM_RAND:
		case CMD_FROM_PASSTHROUGH:
			frame = null;
			break;
		default:
			frame = null;
		}

		if (frame != null)
		{
			// 写入消息头
			writeHeader(frame, sw);
		}

		return frame;
	}

	// properties
	@Override
	public synchronized final String getId()
	{
		return deviceId;
	}

	@Override
	public synchronized final String getSerial()
	{
		return serial;
	}

	@Override
	public synchronized final String getCertificate()
	{
		return certificate;
	}

	@Override
	public synchronized final int getStateCode()
	{
		return stateCode;
	}

	@Override
	public synchronized final int getMode()
	{
		return mode;
	}

	@Override
	public synchronized final int getLevel()
	{
		return level;
	}

	@Override
	public synchronized final String getKey()
	{
		return key;
	}

	@Override
	public synchronized final String getTrack2()
	{
		return track2;
	}

	@Override
	public synchronized final String getSessionToken()
	{
		return sessionToken;
	}

	@Override
	public synchronized final String getExtra()
	{
		return extra;
	}

	@Override
	public synchronized final ERROR getLastError()
	{
		return lastError;
	}

}
