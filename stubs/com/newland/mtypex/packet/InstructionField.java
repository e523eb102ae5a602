// Stand-in for the Newland device SDK (no registry serves it): marks a field of a command or answer: its place, its length (fixLen, else a two-byte BCD length goes first) and its converter.
package com.newland.mtypex.packet;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InstructionField {
	String name();

	int index();

	int maxLen();

	int fixLen() default -1;

	Class<? extends FieldConverter> serializer();
}
