/*
 * Reads and writes personal health parameters on the device as TLV data, mapping each tag to a
 * HealthParam field through its DeclareField annotation. Writes pack String and Integer field
 * values into TLV bytes and send them in a SetHealthRequest, either built from a HealthParam or
 * taken as raw bytes. The set methods report success as a boolean rather than throwing from the
 * send. Reads send a QueryHealthRequest that lists tags, either chosen by the caller or every
 * BOTH/REQUEST tag of HealthParam. A new HealthParam is then filled from the TLV reply.
 */
package com.newland.me.module.healthmanage;

import com.newland.me.command.healthmanage.QueryHealthRequest;
import com.newland.me.command.healthmanage.SetHealthRequest;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.healthmanage.AbstractTlvPackage;
import com.newland.mtype.module.common.healthmanage.BeanUtils;
import com.newland.mtype.module.common.healthmanage.DeclareField;
import com.newland.mtype.module.common.healthmanage.HealthManage;
import com.newland.mtype.module.common.healthmanage.HealthParam;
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
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HealthManageModule extends AbstractDeviceModule implements HealthManage {
	private DeviceLogger logger = DeviceLoggerFactory.getLogger(HealthManageModule.class);

	public HealthManageModule(CommunicationContext communicationContext) {
		super(communicationContext);
	}

	/**
	 * Concatenates the byte form of each tag in set iteration order. For the HashSet built in
	 * getAllPersonalHealthParam, that order is not fixed.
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
	 * Builds clz through its no-argument constructor, failing with -105 if it can't, then writes
	 * each reply entry's String value into the field mapped to its tag. Unmapped tags are skipped,
	 * and a field that refuses a String is logged and keeps its default.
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
	 * A later field with an already-seen tag replaces the earlier entry in the map.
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

	public byte[] packHealthParam(HealthParam healthParam) {
		TLVPackage tlvPackage = ISOUtils.newTlvPackage();
		try {
			// Only BOTH and REQUEST fields with a non-null value are packed, and values of types
			// other than String and Integer are skipped.
			for (Field field : HealthParam.class.getDeclaredFields()) {
				DeclareField declareField = field.getAnnotation(DeclareField.class);
				if (declareField == null) {
					continue;
				}
				int tag = declareField.tag();
				if (declareField.fieldType() == FieldType.BOTH || declareField.fieldType() == FieldType.REQUEST) {
					Object obj = BeanUtils.forceGetProperty(healthParam, field.getName());
					if (obj == null) {
						continue;
					}
					if (obj instanceof String) {
						String val = obj.toString();
						if (val.trim().equals("")) {
							continue;
						}
						// The -105 error thrown here is caught by the outer catch and rethrown as
						// a RuntimeException with it as the cause.
						if (val.length() > declareField.maxLength()) {
							throw new DeviceRTException(-105, "tag:" + tag + ", scope len is bigger!" +
									"expected:[" + declareField.maxLength() + "],but is:" + val.length());
						}
						// Short strings are left-padded to minLength: with minLength 3, "7" gets
						// two padding characters in front. A negative minLength disables this.
						if (declareField.minLength() >= 0 && val.length() < declareField.minLength()) {
							val = ISOUtils.padleft(val, declareField.minLength(), declareField.getPadding());
						}
						tlvPackage.append(declareField.tag(), val);
					} else if (obj instanceof Integer) {
						Integer val = (Integer) obj;
						// maxLength bounds the decimal digit count, so with maxLength 4 the value
						// 12345 (five digits) is refused. A negative value's minus sign counts as
						// a character.
						if (String.valueOf(val).length() > declareField.maxLength()) {
							throw new DeviceRTException(-105, "tag:" + tag + ", scope len is bigger!" +
									"expected:[" + declareField.maxLength() + "],but is:" +
									String.valueOf(val).length());
						}
						// Byte width is maxLength halved and rounded up: maxLength 5 gives 5/2 +
						// 5%2 = 3 bytes, and maxLength 4 gives 2.
						tlvPackage.append(declareField.tag(), ISOUtils.intToBytes(val, declareField.maxLength() / 2
										+ declareField.maxLength() % 2,
								true));
					}
				}
			}
			return tlvPackage.pack();
		} catch (Exception e) {
			throw new RuntimeException("failed to packup !", e);
		}
	}

	@Override
	public HealthParam getAllPersonalHealthParam() {
		// Requests every tag the write path could send, so the reply covers the same fields that
		// packHealthParam handles.
		Set<Integer> tags = new HashSet<Integer>();
		for (Field field : HealthParam.class.getDeclaredFields()) {
			DeclareField declareField = field.getAnnotation(DeclareField.class);
			if (declareField == null) {
				continue;
			}
			if (declareField.fieldType() == FieldType.BOTH || declareField.fieldType() == FieldType.REQUEST) {
				tags.add(declareField.tag());
			}
		}

		QueryHealthRequest.HealthResponse exResponse = (QueryHealthRequest.HealthResponse) execute(
				new QueryHealthRequest(tagsToBytes(tags)));
		byte[] data = exResponse.getData();
		HealthParam result = (HealthParam) parseTlvPackage(data, HealthParam.class);
		return result;
	}

	@Override
	public String getExModuleType() {
		return null;
	}

	@Override
	public HealthParam getPersonalHealthParam(Set<Integer> tags) {
		QueryHealthRequest.HealthResponse exResponse = (QueryHealthRequest.HealthResponse) execute(
				new QueryHealthRequest(tagsToBytes(tags)));
		byte[] data = exResponse.getData();
		HealthParam result = (HealthParam) parseTlvPackage(data, HealthParam.class);
		return result;
	}

	@Override
	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_HEALTHMANAGE;
	}

	@Override
	public boolean isStandardModule() {
		return true;
	}

	@Override
	public boolean setPersonalHealthParam(HealthParam healthParam) {
		boolean result = false;
		// Packing errors from packHealthParam are thrown before the try and reach the caller. Only
		// failures inside execute turn into a false result.
		byte[] data = packHealthParam(healthParam);
		try {
			execute(new SetHealthRequest(data));
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public boolean setPersonalHealthParam(byte[] sendData) {
		boolean result = false;
		try {
			// sendData is sent as given, and any exception from execute makes the method return
			// false.
			execute(new SetHealthRequest(sendData));
			result = true;
		} catch (Exception e) {
		}
		return result;
	}
}
