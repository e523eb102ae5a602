/*
 * Matches a command APDU against registered policies by CLA and INS. It returns the first stored
 * data block equal to the command's bytes after the five-byte header, or null when nothing
 * matches.
 */
package cn.com.melrevik.script.core;

import cn.com.melrevik.util.BCCUtil;
import cn.com.melrevik.util.CRCUtil;
import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.log.FMLog;
import cn.com.melrevik.util.log.LogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ApduFilter {
	/**
	 * Holds FilterPolicy entries in the order they were added, and filter checks them in that
	 * order.
	 */
	private List policies = new ArrayList();

	public final void addPolicy(FilterPolicy paramFilterPolicy) {
		try {
			this.policies.add(paramFilterPolicy);
		} catch (FilterException localFilterException) {
		}
	}

	public final byte[] filter(byte[] paramArrayOfByte) {
		byte[] arrayOfByte = null;

		FMLog localFMLog = LogFactory.getInstance().getLog();
		// Null input, or input shorter than the five-byte header, logs an error and returns null.
		if ((paramArrayOfByte == null) || (paramArrayOfByte.length < 5)) {
			if (localFMLog != null) {
				localFMLog.error(ApduFilter.class.getName(), CRCUtil.unscrambleCrcText(6, ""));
			}

			return arrayOfByte;
		}

		if (this.policies.size() > 0) {
			Iterator localIterator = this.policies.iterator();
			while (localIterator.hasNext()) {
				FilterPolicy localFilterPolicy = (FilterPolicy) localIterator
						.next();
				// Skips null policies and any policy whose CLA or INS differs from command bytes 0
				// and 1. For example, command 00 A4 04 00 02 AA BB only reaches policies with CLA
				// 0x00 and INS 0xA4.
				if ((localFilterPolicy == null)
						|| (localFilterPolicy.getCla() != paramArrayOfByte[0])
						|| (localFilterPolicy.getIns() != paramArrayOfByte[1]))
					continue;

				// 跳过APDU头部(CLA, INS, P1, P2, Lc)，比较数据部分
				byte[] arrayOfByte1 = Arrays.copyOfRange(paramArrayOfByte, 5,
						paramArrayOfByte.length);

				byte[][] arrayOfArrayOfByte = localFilterPolicy.getResponses();
				int i = arrayOfArrayOfByte.length;
				for (int j = 0; j < i; ++j) {
					byte[] arrayOfByte2 = arrayOfArrayOfByte[j];
					// The comparison is exact over the whole tail. For the example above, a stored
					// {AA, BB} matches, but {AA} or {AA, BB, 00} does not.
					if (!(Arrays.equals(arrayOfByte2, arrayOfByte1)))
						continue;

					if (localFMLog != null) {
						StringBuilder localStringBuilder = new StringBuilder(
								BCCUtil.unscrambleBccText("", 3, 75));

						localStringBuilder.append(FM_Bytes.toHex(arrayOfByte2));
					}

					return arrayOfByte2;
				}
			}
		}

		return arrayOfByte;
	}

}
