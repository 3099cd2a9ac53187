/*
 * Names the EL implicit scope objects; getBaseString maps each constant to its variable name.
 */
package com.gallarel.form.core.el;

/**
 * 标识el表达式的作用域，如application,session,request等
 * 
 * 
 * 
 */
public enum ElScope {
	// 这里的次序要和getBaseString的次序相一致
	APPLICATION, SESSION, REQUEST, PARAM, PARAM_VALUES, COOKIE;

	/**
	 * 返回el中各个scope对应的变量名 如application指的是applicationScope
	 * 
	 * @return
	 */
	public String getBaseString() {
		String result = "";
		// An ordinal with no matching case returns the empty string.
		switch (this.ordinal()) {
		case 0:
			result="applicationScope";
			break;
		case 1:
			result="sessionScope";
			break;
		case 2:
			result="requestScope";
			break;
		case 3:
			result="param";
			break;
		case 4:
			result="paramValues";
			break;
		case 5:
			result="cookie";
			break;
		}
		
		return result;
	}

}
