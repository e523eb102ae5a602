/*
 * Keeps TLV elements in a HashMap keyed by tag, so a later element with the same tag replaces the
 * earlier one. parseAll fills it from consecutive encoded elements, and encode writes them out in
 * map iteration order.
 */
package com.landicorp.tlv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TlvContainer
{
	public Map tlvs;

	public TlvContainer()
	{
		tlvs = new HashMap();
		tlvs.clear();
	}

	/**
	 * Stops at the first bytes parseTlv cannot read. The count includes duplicate tags, though
	 * only the last of each is kept.
	 */
	public int parseAll(byte[] data, int begin, int ndata)
	{
		int consumed = 0;
		int nr_tlvs = 0;
		Tlv tlv = new Tlv();

		while ((consumed = Tlv.parseTlv(data, begin, ndata, tlv)) > 0) {
			System.out.println("tlv.tag = "+tlv.tag);
			tlvs.put(tlv.tag, tlv);
			tlv = new Tlv();

			nr_tlvs++;
			begin += consumed;
			ndata -= consumed;
		}

		return nr_tlvs;
	}

	public void put(Tlv tlv)
	{
		tlvs.put(tlv.tag, tlv);
	}

	/**
	 * The short tag is boxed to Short, the same key type that put stores.
	 */
	public Tlv get(short tag)
	{
		return (Tlv) tlvs.get(tag);
	}

	public byte[] encode()
	{
		int pos = 0;
		int total_size = 0;
		List tmp = new ArrayList();

		Set set = this.tlvs.entrySet();
		for (Iterator it = set.iterator(); it.hasNext();) {
			Map.Entry kv = (Map.Entry) it.next();
			Tlv tlv = (Tlv) kv.getValue();
			byte[] tlv_bytes = tlv.toBytes();
			total_size += tlv_bytes.length;

			tmp.add(tlv_bytes);
		}

		byte[] ret = new byte[total_size];

		for (int i = 0; i < tmp.size(); i++) {
			byte[] tlv_bytes = (byte[]) tmp.get(i);
			System.arraycopy(tlv_bytes, 0, ret, pos, tlv_bytes.length);
			pos += tlv_bytes.length;
		}

		return ret;
	}

	public void clear()
	{
		this.tlvs.clear();
	}
}
