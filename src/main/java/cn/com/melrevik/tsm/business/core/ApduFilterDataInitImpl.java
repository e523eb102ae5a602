/*
 * Turns a set of byte-array patterns into the filter list that APDU script handling reads. A null
 * set gives a null list. Otherwise the list holds a single FilterPolicy: its CLA entries are
 * cleared and its INS entries reset, then each non-null pattern is added as a response entry.
 */
package cn.com.melrevik.tsm.business.core;

import cn.com.melrevik.script.ApduFilterDataInit;
import cn.com.melrevik.script.core.FilterPolicy;

import java.util.ArrayList;
import java.util.List;

public class ApduFilterDataInitImpl implements ApduFilterDataInit {
	byte[][] filters = null;

	public ApduFilterDataInitImpl(byte[][] paramArrayOfByte) {
		this.filters = paramArrayOfByte;
	}

	@Override
	public final List getFilters() {
		Object localObject;
		if (this.filters == null) {
			localObject = null;
		} else {
			localObject = new ArrayList();
			FilterPolicy localFilterPolicy = new FilterPolicy();
			localFilterPolicy.clearCla();
			localFilterPolicy.resetIns();
			for (byte[] arrayOfByte : this.filters) {
				if (arrayOfByte != null) {
					localFilterPolicy.addResponse(arrayOfByte);
				}
			}
			((List) localObject).add(localFilterPolicy);
		}
		return ((List) localObject);
	}
}
