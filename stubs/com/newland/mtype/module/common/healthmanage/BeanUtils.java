// Stand-in for the Newland device SDK (no registry serves it): reads a field by name, whatever its access.
package com.newland.mtype.module.common.healthmanage;

import java.lang.reflect.Field;

public class BeanUtils {
	public static Object forceGetProperty(Object object, String propertyName) throws NoSuchFieldException {
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(propertyName);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new NoSuchFieldException(propertyName);
	}
}
