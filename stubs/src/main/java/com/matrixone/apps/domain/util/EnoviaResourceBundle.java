/*
 * Stand-in for the server platform: text resources. A bundle is a property file in the stand-in's
 * resources (<bundle>_<language>.properties, then <bundle>.properties) or a page of the database
 * named <bundle>_<language>_Custom.properties, which wins; a missing key comes back as the key.
 */
package com.matrixone.apps.domain.util;

import java.io.InputStream;
import java.io.StringReader;
import java.util.Locale;
import java.util.Properties;

import com.lanvebex.platform.standin.Db;

import matrix.db.Context;

public class EnoviaResourceBundle {
	private static final String FRAMEWORK = "emxFrameworkStringResource";

	/** The language of a locale or tag such as "fr-FR" or "fr-fr": "fr". */
	private static String language(String tag) {
		return tag == null || tag.isEmpty() ? "en" : tag.toLowerCase().split("[-_;]")[0];
	}

	public static String getProperty(Context context, String bundle, Locale locale, String key) {
		return lookup(bundle, language(locale == null ? null : locale.toString()), key);
	}

	/** A system setting, from emxSystem.properties. */
	public static String getProperty(Context context, String key) throws FrameworkException {
		return lookup("emxSystem", "", key);
	}

	private static String lookup(String bundle, String lang, String key) {
		String page = Db.get().pages.get(bundle + "_" + lang + "_Custom.properties");
		if (page != null) {
			String v = load(page).getProperty(key);
			if (v != null)
				return v;
		}
		for (String name : new String[] { "/" + bundle + "_" + lang + ".properties", "/" + bundle + ".properties" }) {
			try (InputStream in = EnoviaResourceBundle.class.getResourceAsStream(name)) {
				if (in == null)
					continue;
				Properties p = new Properties();
				p.load(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8));
				if (p.getProperty(key) != null)
					return p.getProperty(key);
			} catch (Exception e) {
				// an unreadable bundle is as good as a missing one
			}
		}
		return key;
	}

	private static Properties load(String text) {
		Properties p = new Properties();
		try {
			p.load(new StringReader(text));
		} catch (Exception e) {
			// an unreadable page holds nothing
		}
		return p;
	}

	private static String key(String name) {
		return name.replace(' ', '_');
	}

	public static String getTypeI18NString(Context context, String type, String lang) {
		return lookup(FRAMEWORK, language(lang), "emxFramework.Type." + key(type));
	}

	public static String getAttributeTypeI18NString(Context context, String attribute, String lang) {
		return lookup(FRAMEWORK, language(lang), "emxFramework.Attribute." + key(attribute));
	}

	public static String getRangeI18NString(Context context, String attribute, String value, String lang) {
		return lookup(FRAMEWORK, language(lang), "emxFramework.Range." + key(attribute) + "." + key(value));
	}

	public static String getDimensionI18NString(Context context, String unit, String lang) {
		return lookup(FRAMEWORK, language(lang), "emxFramework.Unit." + key(unit));
	}

	public static String getMXI18NString(Context context, String name, String suffix, String lang, String kind) {
		return lookup(FRAMEWORK, language(lang), "emxFramework." + kind + "." + key(name));
	}
}
