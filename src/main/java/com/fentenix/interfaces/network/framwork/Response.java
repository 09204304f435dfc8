/*
 * Decodes server JSON into response objects by reflection. decodeJson builds an instance through
 * its no-arg constructor and calls decode. decode requires Header.RetCode, then fill copies each
 * public field whose name matches a JSON key. convert turns each value into the field's type and
 * recurses for nested objects. Any exception during decoding makes decodeJson return null rather
 * than throw.
 */
package com.fentenix.interfaces.network.framwork;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端应答的基类：{"Header":{"RetCode":0,"ErrMsg":""}, 其余字段按子类的 public 字段名解析}
 */
public class Response {

	public static class Header {
		public int RetCode;
		public String ErrMsg;
	}

	/**
	 * Null until decode succeeds; being protected, fill never writes it.
	 */
	protected Header mHeader;

	public Header getmHeader() {
		return mHeader;
	}

	/**
	 * @return 解析出的应答；JSON 不是该类应答时返回 null
	 */
	public static Response decodeJson(Class<? extends Response> clazz, JSONObject json) {
		if (json == null) {
			return null;
		}
		try {
			// The subclass needs a no-arg constructor; a reflection failure or any exception
			// thrown by decode is caught below and yields null.
			Response response = clazz.getDeclaredConstructor().newInstance();
			return response.decode(json) ? response : null;
		} catch (Exception e) {
			return null;
		}
	}

	protected boolean decode(JSONObject json) throws Exception {
		JSONObject header = json.optJSONObject("Header");
		// A missing Header or RetCode makes decodeJson return null even if the rest of the JSON is
		// valid.
		if (header == null || !header.has("RetCode")) {
			return false;
		}
		mHeader = new Header();
		mHeader.RetCode = header.getInt("RetCode");
		// ErrMsg is null when absent rather than an empty string.
		mHeader.ErrMsg = header.optString("ErrMsg", null);
		fill(this, json);
		return true;
	}

	/** 按 public 字段名把 JSON 的值填入对象 */
	protected static void fill(Object target, JSONObject json) throws Exception {
		// getFields covers public fields, including inherited ones, so subclass fields such as
		// QueryRsp.PayTypes are filled here.
		for (Field field : target.getClass().getFields()) {
			// isNull is true both for a missing key and for JSON null, so those fields keep their
			// defaults.
			if (Modifier.isStatic(field.getModifiers()) || json.isNull(field.getName())) {
				continue;
			}
			Class<?> type = field.getType();
			Object value = json.get(field.getName());
			if (List.class.isAssignableFrom(type)) {
				// A List field must declare a concrete element type, e.g. List<PayTypesSchema>;
				// otherwise this cast throws and the whole decode returns null.
				Class<?> item = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
				List<Object> list = new ArrayList<Object>();
				// If the JSON value is not an array, this cast throws, which also nulls the whole
				// decode.
				JSONArray array = (JSONArray) value;
				for (int i = 0; i < array.length(); i++) {
					list.add(convert(item, array.get(i)));
				}
				field.set(target, list);
			} else {
				field.set(target, convert(type, value));
			}
		}
	}

	private static Object convert(Class<?> type, Object value) throws Exception {
		if (type == String.class) {
			// Any value becomes text, so number 5 gives "5" and an object gives its JSON string.
			return String.valueOf(value);
		} else if (type == int.class || type == Integer.class) {
			// Numbers are truncated and strings parsed: 3.7 gives 3 and "12" gives 12, while "abc"
			// throws.
			return Integer.valueOf(value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString()));
		} else if (type == long.class || type == Long.class) {
			return Long.valueOf(value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString()));
		} else if (type == boolean.class || type == Boolean.class) {
			// Parses the text form: true and "TRUE" give true, while 1 or "yes" give false.
			return Boolean.valueOf(value.toString());
		} else if (type == JSONObject.class || type == JSONArray.class) {
			return value;
		} else if (value instanceof JSONObject) {
			Object nested = type.getDeclaredConstructor().newInstance();
			fill(nested, (JSONObject) value);
			return nested;
		}
		// Unsupported pairs, e.g. a double field or an object field given a string, throw, and
		// decodeJson then returns null.
		throw new JSONException("can't decode " + type.getName());
	}
}
