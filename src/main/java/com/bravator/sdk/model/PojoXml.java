/*
 * Maps config XML onto a new object by reflection, building each nested object field from the text
 * of its matching element.
 */
package com.bravator.sdk.model;

import com.bravator.sdk.protocol.cmd.CommandUtil;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Builds an object from XML: each String field takes the element named as the field with its first
 * letter capitalized (adID from AdID), each object field is built from that element's contents, and
 * list fields are left for the caller.
 */
public final class PojoXml {

	public Object getPojo(String xml, Class<?> type) {
		try {
			// The type needs a no-argument constructor; any reflective failure becomes an
			// IllegalArgumentException that names the type.
			Object pojo = type.getDeclaredConstructor().newInstance();
			for (Field field : type.getDeclaredFields()) {
				String value = CommandUtil.getValue(xml,
						Character.toUpperCase(field.getName().charAt(0)) + field.getName().substring(1));
				field.setAccessible(true);
				if (field.getType() == String.class) {
					field.set(pojo, value);
				} else if (field.getType() != List.class) {
					// Recurses on that element's inner text; an absent element gives "", so the
					// nested object is still built, with every String field empty.
					field.set(pojo, getPojo(value, field.getType()));
				}
			}
			return pojo;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(type.getName(), e);
		}
	}
}
