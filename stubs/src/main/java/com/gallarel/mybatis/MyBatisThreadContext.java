// Stand-in for the platform's MyBatis thread context: the statement id a data processor chose for the
// queries of this thread.
package com.gallarel.mybatis;

public class MyBatisThreadContext {

	private static final ThreadLocal<String> KEY = new ThreadLocal<String>();

	public static void setKey(String key) {
		KEY.set(key);
	}

	public static String getKey() {
		return KEY.get();
	}
}
