/*
 * Computes a 16-bit CRC over a byte array, most significant bit first, with polynomial 0x1021 and
 * a starting value of 0xFFFF.
 */
package com.landicorp.protocol;

public class Crc16
{
	private int polynomial;
	public Crc16()
	{
		polynomial = 0x1021;
	}

	public short calculate(byte[] data)
	{
		short crc = (short) 0xFFFF;

		for (int i = 0; i < data.length; i++)
		{
			crc = (short) (crc ^ data[i] << 8);
			for (int j = 0; j < 8; j++)
			{
				if ((crc & 0x8000) != 0)
				{
					crc = (short) ((crc << 1) ^ polynomial);
				}
				else
				{
					crc = (short) (crc << 1);
				}
			}
		}

		return crc;
	}
}
