/*
 * Copies a reply's list of maps into new bean objects by matching each map key to a declared field
 * name, converting numeric values so they fit the field's type. fillMapByReflect walks the list
 * and calls toType once per field it fills.
 */
package com.tormevex.etool.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReflectionUtil {

	/**
	 * Turns the reply's "datas" list of maps into beans of class c, by field name. Numbers are
	 * converted to the field's type.
	 */
	public static <T> List<T> fillMapByReflect(Class<T> c, Map map) throws Exception {
		List<T> beans = new ArrayList<T>();
		Object datas = map.get("datas");
		if (!(datas instanceof List)) {
			return beans;
		}
		for (Object item : (List) datas) {
			Map values = (Map) item;
			T bean = c.newInstance();
			for (Field field : c.getDeclaredFields()) {
				// Static fields, and fields whose name has no key in the map, keep the value the
				// no-argument constructor gave them.
				if (Modifier.isStatic(field.getModifiers()) || !values.containsKey(field.getName())) {
					continue;
				}
				field.setAccessible(true);
				field.set(bean, toType(values.get(field.getName()), field.getType()));
			}
			beans.add(bean);
		}
		return beans;
	}

	private static Object toType(Object value, Class<?> type) {
		if (!(value instanceof Number)) {
			return value;
		}
		Number n = (Number) value;
		if (type == Long.class || type == long.class) {
			return n.longValue();
		} else if (type == Integer.class || type == int.class) {
			return n.intValue();
		} else if (type == Double.class || type == double.class) {
			return n.doubleValue();
		} else if (type == String.class) {
			// A whole number stored into a String field loses its decimal part: a Double 12.0
			// becomes "12", while 12.5 stays "12.5".
			return n.doubleValue() == n.longValue() ? String.valueOf(n.longValue()) : n.toString();
		}
		return value;
	}
}
