/*
 * Reads settings for the program from two sources through static methods on one shared instance.
 * The system config is loaded once from a classpath resource by initSystemConfig. The custom
 * config is stored only as a path and is read again from that file on every getCustomConfig call.
 * The string and int getters return the given default when the config is not set, when the key is
 * absent, or when the value is not an integer.
 */
package jp.fenretor.t4m;

import java.io.InputStream;

import jp.fenretor.commons.io.MgTextFile;

public class T4MergeConfig {
	private static T4MergeConfig this_ = new T4MergeConfig();

	private MgTextFile systemConfig_;
	private String customPath_;

	public static void initSystemConfig(String path) {
		InputStream inStream = T4MergeConfig.class.getResourceAsStream(path);
		this_.systemConfig_ = new MgTextFile(inStream, null);
	}

	public static void initCustomConfig(String path) {
		this_.customPath_ = path;
	}

	public static MgTextFile getSystemConfig() {
		return this_.systemConfig_;
	}

	public static String getSystemString(String name, String defval) {
		if (this_.systemConfig_ != null) {
			return this_.systemConfig_.getString(name, defval);
		} else {
			return defval;
		}
	}

	public static int getSystemInt(String name, int defval) {
		String val = getSystemString(name, null);
		return this_._toInt(val, defval);
	}

	/**
	 * For example, "12" gives 12, while null gives defval and "abc" logs the text and gives
	 * defval.
	 */
	private int _toInt(String val, int defval) {
		try {
			if (val == null) {
				return defval;
			} else {
				return Integer.parseInt(val);
			}
		} catch (Exception e) {
			T4MergeMain.printInfo("数値変換異常=[" + val + "]");
			e.printStackTrace();
		}
		return defval;
	}

	public static MgTextFile getCustomConfig() {
		if (this_.customPath_ != null) {
			return new MgTextFile(this_.customPath_);
		}
		return null;
	}

	public static String getCustomString(String name, String defval) {
		MgTextFile customConfig = T4MergeConfig.getCustomConfig();
		if (customConfig != null) {
			return customConfig.getString(name, defval);
		} else {
			return defval;
		}
	}

	public static int getCustomInt(String name, int defval) {
		String val = getCustomString(name, null);
		return this_._toInt(val, defval);
	}
}
