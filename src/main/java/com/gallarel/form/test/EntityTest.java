/*
 * Test helpers that build sample authorization items.
 */
package com.gallarel.form.test;

import com.gallarel.form.model.form.security.AuthorizationItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class EntityTest {

	/**
	 * Returns a new list of two items, an input box followed by a combobox.
	 */
	public static List getTestAuthList(){
		List list = new ArrayList();
		
		AuthorizationItem auth = new AuthorizationItem();
		auth.setId("auth1");
		auth.setName("输入框");
		auth.setType("inputText");
		list.add(auth);
		
		AuthorizationItem auth1 = new AuthorizationItem();
		auth1.setId("combobox");
		auth1.setName("下拉框");
		auth1.setType("Combobox");
		list.add(auth1);
		return list;
	}

	
	
	public static void main(String[] args) throws UnsupportedEncodingException {
        String a = "asdf";
        System.out.println(a.substring(10))	;
	}
	
	/**
	 * Assigning to src replaces only the method's local reference, so the caller's string is
	 * unchanged.
	 */
	public static void changeStr(String src){
		  src = "reallyChange";
	}

}
