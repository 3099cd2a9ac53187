/*
 * Prints what Messages returns for the non-system key test.
 */
package com.gallarel.form.render.message;

public class Test {

	public static void main(String[] args) {
		String value = Messages.getResourceString("test");
		System.out.println("============= value is:"+value);
	}

}
