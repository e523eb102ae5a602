// Stand-in for the Newland device SDK (no registry serves it): one InstructionField of a message class.
package com.newland.mtypex.codec.spec;

import com.newland.mtypex.packet.FieldConverter;
import com.newland.mtypex.packet.InstructionField;

import java.lang.reflect.Field;

public class FieldSpec {
	private final Field field;
	private final InstructionField instruction;

	public FieldSpec(Field field) {
		this.field = field;
		this.instruction = field.getAnnotation(InstructionField.class);
		field.setAccessible(true);
	}

	public Field getField() {
		return field;
	}

	public int getFixedLength() {
		return instruction.fixLen();
	}

	public int getMaxLength() {
		return instruction.maxLen();
	}

	public String getName() {
		return instruction.name();
	}

	public FieldConverter newConverter() {
		try {
			return instruction.serializer().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("no converter for " + field, e);
		}
	}
}
