/*
 * Contains only an empty main, so running it has no effect.
 */
package com.gallarel.form.test;

@SuppressWarnings("unchecked")
public class CommonSelectTest {
	
 
	public static void main(String[] args){
	}
 
}
