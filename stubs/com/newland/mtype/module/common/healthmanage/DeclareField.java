// Stand-in for the Newland device SDK (no registry serves it): binds a field of a TLV value object to its tag and length rules.
package com.newland.mtype.module.common.healthmanage;

import com.newland.mtype.module.common.manage.FieldType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DeclareField {
	int tag();

	/** -1: no padding. */
	int minLength() default -1;

	int maxLength() default 2;

	FieldType fieldType() default FieldType.BOTH;

	char getPadding() default '0';
}
