/*
 * Prints a non-null DataObject's userName property to standard output.
 */
package com.gallarel.office.custom.component;

import commonj.sdo.DataObject;

public class UserSelectService {
	public void saveData(DataObject data)
	{
		if(data!=null){
			System.out.println(data.getString("userName"));
		}
	}
}
