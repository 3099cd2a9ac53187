/*
 * Prints a sample path with each slash replaced by a dot: test.sdfsdf.ss.
 */
package com.gallarel.form.core.pageflow;

public class TestStr {
	public static void main(String[] args){
		String extInterfaceValue = "test/sdfsdf/ss";
		extInterfaceValue = extInterfaceValue.replaceAll("/", ".");
		System.out.println("........."+extInterfaceValue);
	}
}
