/*
 * Keeps a process-wide, static map from names to objects; set replaces an earlier value, and get
 * returns null for unknown names.
 */
package jp.fenretor.t4m;

import java.util.HashMap;
import java.util.Map;

public class ObjectCatalog {
	private static Map objectMap_ = new HashMap();

	public static void set(String name, Object val) {
		objectMap_.put(name, val);
	}

	public static Object get(String name) {
		return objectMap_.get(name);
	}
}
