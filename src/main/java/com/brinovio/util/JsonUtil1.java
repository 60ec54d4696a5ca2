/*
 * Maps JSON text onto plain objects by reflection. toBean collects public setters and public
 * non-static, non-final fields under normalized names, then walks the JSON keys, converting each
 * value through convert and assigning it. A setter wins over a field with the same normalized
 * name, and a value that cannot be converted is skipped, leaving the bean's default.
 */
package com.brinovio.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * json 与 对象 的映射工具类 (按 setter 或 public 属性赋值, key 忽略大小写和下划线)
 */
public class JsonUtil1 {

	/**
	 * json对象字符串转换为对象, 失败返回null
	 */
	public static <T> T parseObject(String json, Class<T> cls) {
		try {
			return toBean(new JSONObject(json), cls);
		} catch (Exception e) {
			// Any failure, from bad JSON to a class without an accessible no-arg constructor,
			// returns null.
			return null;
		}
	}

	/**
	 * json数组字符串转换为对象集合
	 */
	public static <T> List<T> parseArray(String json, Class<T> cls) throws Exception {
		// Unlike parseObject, failures propagate here; an element that is not an object throws.
		JSONArray ja = new JSONArray(json);
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < ja.length(); i++) {
			list.add(toBean(ja.getJSONObject(i), cls));
		}
		return list;
	}

	private static <T> T toBean(JSONObject jo, Class<T> cls) throws Exception {
		T bean = cls.newInstance();
		Map<String, Method> setters = new HashMap<String, Method>();
		for (Method m : cls.getMethods()) {
			if (m.getName().startsWith("set") && m.getParameterTypes().length == 1 && !Modifier.isStatic(m.getModifiers())) {
				setters.put(key(m.getName().substring(3)), m);
			}
		}
		Map<String, Field> fields = new HashMap<String, Field>();
		for (Field f : cls.getFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
				fields.put(key(f.getName()), f);
			}
		}
		Iterator<String> it = jo.keys();
		while (it.hasNext()) {
			String k = it.next();
			Method m = setters.get(key(k));
			Field f = fields.get(key(k));
			Object v;
			if (m != null) {
				if ((v = convert(jo.get(k), m.getParameterTypes()[0])) != null) {
					m.invoke(bean, v);
				}
			} else if (f != null && (v = convert(jo.get(k), f.getType())) != null) {
				f.set(bean, v);
			}
		}
		return bean;
	}

	/** 名称统一为小写且去掉下划线 */
	private static String key(String name) {
		// For example, "user_Id" and "UserId" both become "userid".
		return name.replace("_", "").toLowerCase(Locale.US);
	}

	/** 把json值转换为类型t, 不能转换返回null */
	private static Object convert(Object v, Class<?> t) {
		// JSON null gives null, so the key is skipped and the bean keeps its default.
		if (v == JSONObject.NULL) {
			return null;
		}
		try {
			if (t == String.class) {
				// A nested object or array becomes its JSON text.
				return v.toString();
			} else if (t == int.class || t == Integer.class) {
				// Numbers are narrowed, so 3.7 becomes 3; text such as " 12 " is trimmed and
				// parsed, and "abc" gives null, so the key is skipped.
				return v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString().trim());
			} else if (t == long.class || t == Long.class) {
				return v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
			} else if (t == double.class || t == Double.class) {
				return v instanceof Number ? ((Number) v).doubleValue() : Double.valueOf(v.toString().trim());
			} else if (t == boolean.class || t == Boolean.class) {
				// Any text other than true, in any letter case, parses as false.
				return v instanceof Boolean ? v : Boolean.valueOf(v.toString().trim());
			}
		} catch (NumberFormatException e) {
			return null;
		}
		// Other targets take the value only if it is already of that type, so a JSONObject reaches
		// only a parameter typed JSONObject or a supertype of it.
		return t.isInstance(v) ? v : null;
	}
}
