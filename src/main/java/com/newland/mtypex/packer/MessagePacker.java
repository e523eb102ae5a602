/*
 * Converts between message objects and bytes by walking the field specs in order: fixed-length
 * fields take exactly their declared byte count, while variable fields carry a two-byte BCD length
 * prefix. Encode and decode share that order and layout, so a spec's field list must be the same
 * on both sides.
 */
package com.newland.mtypex.packer;

import com.newland.mtype.DeviceRTException;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.codec.AbstractMessageCodec;
import com.newland.mtypex.codec.Message2;
import com.newland.mtypex.codec.MessageContext;
import com.newland.mtypex.codec.spec.ClassSpec;
import com.newland.mtypex.codec.spec.FieldSpec;
import com.newland.mtypex.codec.spec.MessageSpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.List;

/**
 * 
 * 设备消息打包机，支持定长和变长组包方式
 */
public class MessagePacker extends AbstractMessageCodec {

	private DeviceLogger logger = DeviceLoggerFactory.getLogger(MessagePacker.class) ;
	
	@Override
	protected Message2 decode(ClassSpec classSpec, byte[] messageData)
			throws IOException, IllegalAccessException,
			InstantiationException, ParseException {
		Object m = classSpec.getMessageClass().newInstance();
		ByteArrayInputStream bais = new ByteArrayInputStream(messageData);
		List<FieldSpec> fieldSpecs = classSpec.getFieldSpecs();

		for (FieldSpec fieldSpec : fieldSpecs) {

			byte[] contents;
			// A positive fixed length means no prefix is read; zero or less selects the
			// length-prefixed form.
			if (fieldSpec.getFixedLength() > 0) {
				contents = new byte[fieldSpec.getFixedLength()];
			} else {
				byte[] lenBytes = new byte[2];
				bais.read(lenBytes);
				// Four BCD digits in two bytes, so a prefix of 0x00 0x37 yields a 37-byte field
				// and the largest readable length is 9999.
				int len = ISOUtils.bcdToInt(lenBytes, 0, 4, true);
				contents = new byte[len];
			}
			bais.read(contents);

			Object value = decodeField(fieldSpec, contents);
			
			logger.debug("try to set "+(value == null ? "null" :  value.getClass().getName())+" into "+(m==null?"null":m.getClass().getName())+"'s "+(fieldSpec==null ? "null" : fieldSpec.getField().getName())+"!") ;
			// Sets the value reflectively onto the instance created above through the no-argument
			// constructor.
			fieldSpec.getField().set(m, value);
		}

		return (Message2) m;
	}

	@Override
	protected byte[] encode(MessageSpec messageSpec, MessageContext msg)
			throws IOException, IllegalAccessException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		List<FieldSpec> fieldSpecs = messageSpec.getFieldSpecs();

		for (FieldSpec fieldSpec : fieldSpecs) {
			if (fieldSpec.getFixedLength() > 0) {
				baos.write(encodeField(msg, fieldSpec));
			} else {
				byte[] contents = encodeField(msg, fieldSpec);
				int length = contents.length;
				// Rejects with -105 when the content exceeds either the field's own maximum or the
				// 9999 ceiling that the four-digit prefix can express.
				if (length > fieldSpec.getMaxLength()
						|| length > MessagePacker.MAX_BODY_LENGTH) {
					throw new DeviceRTException(-105, "LEN OUT OF RANGE!"
							+ contents.length);
				}
				baos.write(ISOUtils.intToBCD(length, 4, true));
				baos.write(contents);
			}
		}

		byte[] content = baos.toByteArray();
		return content;
	}

	/**
	 * 消息内容最大长度
	 */
	private static final int MAX_BODY_LENGTH = 9999;

	/**
	 * 长度域长度
	 */
	private static final int LENGTH_PREFIX_SIZE = 2;

}
