/*
 * Singleton created on the first getInstance call that holds the raw list of collected MyBatis
 * resource paths.
 */
package com.gallarel.form.scanner;

import java.util.ArrayList;
import java.util.List;

public class MyBatisSrcContainer {
    private static MyBatisSrcContainer ins;
	private List  mybatisSrcList = new ArrayList();
	public static MyBatisSrcContainer getInstance(){
		if(ins==null){
			ins = new MyBatisSrcContainer();
		}
		return ins;
	}
	private MyBatisSrcContainer(){}
	/**
	 * Returns the live list, so anything callers add goes into shared state.
	 */
	public List getMybatisSrcList() {
		return mybatisSrcList;
	}
	public void setMybatisSrcList(List mybatisSrcList) {
		this.mybatisSrcList = mybatisSrcList;
	}
	
}
