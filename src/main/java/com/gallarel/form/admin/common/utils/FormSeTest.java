/*
 * Dividing by zero makes the catch print a trace and throw, so main ends before printing.
 */
package com.gallarel.form.admin.common.utils;

public class FormSeTest {
	
	public static void main(String[] args) throws Exception
	{
		int i=0;
		try{
			int i1=10/i;
			
		}catch(RuntimeException e){
			System.out.println("error le...");
			e.printStackTrace();
			throw new RuntimeException("-----抛出");
		}
		
		System.out.println(i);
	}
}
