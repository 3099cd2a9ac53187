/*
 * Encodes a sample condition string with the project's Base64 utility, decodes it back, and prints
 * both results to show the round trip.
 */
package com.gallarel.form.render.runtime.basic;

import com.gallarel.web.engine.util.Base64;

public class TestMain {
	public static void main(String[] args) {
		String popupCondtion = " condition='测试' and 2>1 ";
		popupCondtion = Base64.encodeString(popupCondtion);
		String popupCondtion2 = Base64.decodeToString(popupCondtion);
		System.out.println(popupCondtion);
		System.out.println(popupCondtion2);
	}
}
