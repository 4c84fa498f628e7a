package com.ralvafen.life.bean.pub.util.clone;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;

/**
 * Copies bean properties between objects of different classes.
 */
public class ClassClone {

	/**
	 * Copies every readable property of source into the writable property of target that has
	 * the same name and a type the value fits.
	 * @param source object read
	 * @param target object written
	 * @throws Exception
	 */
	public static void cloneClassData(Object source, Object target) throws Exception {
		Map<String, PropertyDescriptor> targets = new HashMap<String, PropertyDescriptor>();
		for (PropertyDescriptor property : Introspector.getBeanInfo(target.getClass()).getPropertyDescriptors()) {
			targets.put(property.getName(), property);
		}
		for (PropertyDescriptor from : Introspector.getBeanInfo(source.getClass()).getPropertyDescriptors()) {
			PropertyDescriptor to = targets.get(from.getName());
			if (from.getReadMethod() != null && to != null && to.getWriteMethod() != null
					&& to.getPropertyType().isAssignableFrom(from.getPropertyType())) {
				to.getWriteMethod().invoke(target, from.getReadMethod().invoke(source));
			}
		}
	}
}
