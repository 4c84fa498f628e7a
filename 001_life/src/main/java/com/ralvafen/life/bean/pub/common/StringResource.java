package com.ralvafen.life.bean.pub.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Message texts by key and language, read from the UTF-8 file messages_&lt;langId&gt;.properties
 * on the classpath. A text may hold {name} marks, replaced by the parameter of that name.
 */
public class StringResource {
	/** Start of the text given for a key that has no entry. */
	public static final String MSG_NOT_FOUND = "Msg Not Found";

	private static final Map<String, Properties> TABLES = new HashMap<String, Properties>();

	/**
	 * Get the text of a key
	 * @param key message key, e.g. ERR_1234
	 * @param langId language id
	 * @param params parameter values by name, may be null
	 * @return the text, or "Msg Not Found: " and the key when there is none
	 */
	public static String getStringData(String key, String langId, Hashtable params) {
		String text = table(langId).getProperty(key);
		if (text == null) {
			return MSG_NOT_FOUND + ": " + key;
		}
		if (params != null) {
			for (Object name : params.keySet()) {
				text = text.replace("{" + name + "}", String.valueOf(params.get(name)));
			}
		}
		return text;
	}

	/**
	 * Get the text of a key in the request's language. The texts exist in the default language
	 * only, so that is the request's language.
	 * @param key message key
	 * @param request HttpServletRequest
	 * @param params parameter values by name, may be null
	 * @return the text
	 */
	public static String getStringData(String key, HttpServletRequest request, Hashtable params) {
		return getStringData(key, Env.DEFAULT_LANGUAGE_ID, params);
	}

	private static synchronized Properties table(String langId) {
		Properties table = TABLES.get(langId);
		if (table == null) {
			table = new Properties();
			InputStream in = StringResource.class.getResourceAsStream("/messages_" + langId + ".properties");
			if (in != null) {
				try {
					table.load(new InputStreamReader(in, "UTF-8"));
					in.close();
				} catch (IOException e) {
					Log.error(e.getMessage());
				}
			}
			TABLES.put(langId, table);
		}
		return table;
	}
}
