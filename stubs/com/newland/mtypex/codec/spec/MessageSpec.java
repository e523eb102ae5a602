// Stand-in for the Newland device SDK (no registry serves it): the InstructionFields of a message class, in index order.
package com.newland.mtypex.codec.spec;

import com.newland.mtypex.packet.InstructionField;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageSpec {
	private final List<FieldSpec> fieldSpecs = new ArrayList<FieldSpec>();

	public MessageSpec(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getAnnotation(InstructionField.class) != null) {
					fields.add(f);
				}
			}
		}
		Collections.sort(fields, new Comparator<Field>() {
			public int compare(Field a, Field b) {
				return a.getAnnotation(InstructionField.class).index() - b.getAnnotation(InstructionField.class).index();
			}
		});
		for (Field f : fields) {
			fieldSpecs.add(new FieldSpec(f));
		}
	}

	public List<FieldSpec> getFieldSpecs() {
		return fieldSpecs;
	}
}
