/*
 * Reads and writes a card-package record on the device as TLV data. A write walks the annotated
 * fields of CardPackageInfo, turns each non-blank String value into a TLV entry, packs them and
 * sends the bytes in a SetCardPackageRequest. A read sends the requested tags as one byte string
 * in a QueryCardPackageRequest. It then fills a new CardPackageInfo from the TLV reply by matching
 * each tag to the field whose DeclareField annotation carries it. No state is kept between calls
 * apart from the logger.
 */
package com.newland.me.module.cardpackage;

import com.newland.me.command.cardpackage.QueryCardPackageRequest;
import com.newland.me.command.cardpackage.SetCardPackageRequest;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.cardpackageinfo.CardPackageInfo;
import com.newland.mtype.module.common.cardpackageinfo.CardPackageInfoManage;
import com.newland.mtype.module.common.healthmanage.AbstractTlvPackage;
import com.newland.mtype.module.common.healthmanage.BeanUtils;
import com.newland.mtype.module.common.healthmanage.DeclareField;
import com.newland.mtype.module.common.manage.FieldType;
import com.newland.mtype.tlv.TLVMsg;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.AbstractDeviceModule;
import com.newland.mtypex.CommunicationContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CardPackageManageModule extends AbstractDeviceModule implements CardPackageInfoManage {
	private DeviceLogger logger = DeviceLoggerFactory.getLogger(CardPackageManageModule.class);

	public CardPackageManageModule(CommunicationContext communicationContext) {
		super(communicationContext);
	}

	/**
	 * Concatenates each tag's byte form in the set's iteration order, so for a HashSet the order
	 * of tags in the request is not fixed. An empty set yields an empty array.
	 */
	static byte[] tagsToBytes(Set<Integer> tags) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (Integer tag : tags) {
			byte[] ts = ISOUtils.intToBytes(tag, true);
			try {
				bos.write(ts);
			} catch (IOException e) {
				throw new DeviceRTException(-100, "init trans context required tag failed!");
			}
		}
		return bos.toByteArray();
	}

	/**
	 * Needs a no-argument constructor on clz, private or not, and fails with code -105 if the
	 * instance can't be built. Reply entries whose tag has no mapped field are skipped. A field
	 * that rejects the String value, such as a field of another type, is logged and left at its
	 * default.
	 */
	public AbstractTlvPackage parseTlvPackage(byte[] data, Class<? extends AbstractTlvPackage> clz) {
		Map<Integer, Field> fieldsByTag = mapFieldsByTag(clz);
		AbstractTlvPackage result;
		try {
			Constructor<? extends AbstractTlvPackage> c = clz.getDeclaredConstructor();
			c.setAccessible(true);
			result = c.newInstance();
		} catch (Exception e) {
			throw new DeviceRTException(-105, "failed to create new instance of:" + clz.getName(), e);
		}
		TLVPackage tlvPackage = ISOUtils.newTlvPackage();
		tlvPackage.unpack(data);
		for (Enumeration<?> tlvEnum = tlvPackage.elements(); tlvEnum.hasMoreElements();) {
			TLVMsg msg = (TLVMsg) tlvEnum.nextElement();
			int tag = msg.getTag();
			Field field = fieldsByTag.get(tag);
			if (field != null) {
				try {
					field.set(result, tlvPackage.getString(tag));
				} catch (Exception e) {
					logger.warn("unpack field failed!" + field.getName() + " at " + clz.getName());
				}
			}
		}

		return result;
	}

	/**
	 * Maps each annotation tag to its field and makes the field writable by reflection. If two
	 * fields share a tag, the one seen last in getDeclaredFields order replaces the earlier entry.
	 */
	public Map<Integer, Field> mapFieldsByTag(Class<? extends AbstractTlvPackage> clz) {
		Map<Integer, Field> map = new HashMap<Integer, Field>();
		Field[] fields = clz.getDeclaredFields();
		for (Field field : fields) {
			DeclareField declareField = field.getAnnotation(DeclareField.class);
			field.setAccessible(true);
			map.put(declareField.tag(), field);
		}
		return map;
	}

	public byte[] packCardPackageInfo(CardPackageInfo packageInfo) {
		TLVPackage tlvPackage = ISOUtils.newTlvPackage();
		try {
			// Only fields marked BOTH or REQUEST are sent, and null, blank and non-String values
			// are left out of the package.
			for (Field field : CardPackageInfo.class.getDeclaredFields()) {
				DeclareField declareField = field.getAnnotation(DeclareField.class);
				if (declareField == null) {
					continue;
				}
				int tag = declareField.tag();
				if (declareField.fieldType() == FieldType.BOTH || declareField.fieldType() == FieldType.REQUEST) {
					Object obj = BeanUtils.forceGetProperty(packageInfo, field.getName());
					if (obj == null) {
						continue;
					}
					if (obj instanceof String) {
						String val = obj.toString();
						if (val.trim().equals("")) {
							continue;
						}
						// A too-long value throws here, but the outer catch wraps it into a
						// RuntimeException, so callers see that type with this exception as its
						// cause.
						if (val.length() > declareField.maxLength()) {
							throw new DeviceRTException(-105, "tag:" + tag + ", scope len is bigger!" +
									"expected:[" + declareField.maxLength() + "],but is:" + val.length());
						}
						// Short values are left-padded to minLength: with minLength 4, "12"
						// becomes two padding characters followed by "12". A negative minLength
						// turns padding off.
						if (declareField.minLength() >= 0 && val.length() < declareField.minLength()) {
							val = ISOUtils.padleft(val, declareField.minLength(), declareField.getPadding());
						}
						tlvPackage.append(declareField.tag(), val);
					}
				}
			}
			return tlvPackage.pack();
		} catch (Exception e) {
			throw new RuntimeException("failed to packup !", e);
		}
	}

	@Override
	public CardPackageInfo getCardPackageInfo(Set<Integer> tags) {
		// The returned object has only the fields whose tags came back in the reply; the rest keep
		// their defaults.
		QueryCardPackageRequest.CardPackageResponse cardPackageResponse = (QueryCardPackageRequest.CardPackageResponse) execute(
				new QueryCardPackageRequest(tagsToBytes(tags)));
		byte[] data = cardPackageResponse.getData();
		CardPackageInfo result = (CardPackageInfo) parseTlvPackage(data, CardPackageInfo.class);
		return result;
	}

	@Override
	public String getExModuleType() {
		return null;
	}

	@Override
	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_CARDPACKAGEMANAGE;
	}

	@Override
	public boolean isStandardModule() {
		return true;
	}

	@Override
	public void setCardPackageInfo(CardPackageInfo cardPackageInfo) {
		execute(new SetCardPackageRequest(packCardPackageInfo(cardPackageInfo)));
	}
}
