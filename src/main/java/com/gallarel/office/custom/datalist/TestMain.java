/*
 * Runs InitModel.converOrgCondition on a sample dep condition and prints the converted result.
 */
package com.gallarel.office.custom.datalist;

public class TestMain {
	public static void main(String[] args)
	{
		InitModel initModel = InitModel.getInstance();
		String condition = "{dep(00004)}";
		condition = initModel.converOrgCondition(condition);
		System.out.println("================= condition is:"+condition);
	}
}
