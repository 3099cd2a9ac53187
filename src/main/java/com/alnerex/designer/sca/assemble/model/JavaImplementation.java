/*
 * Implementation whose type is "java" and whose source key is "class".
 */
package com.alnerex.designer.sca.assemble.model;

public class JavaImplementation extends BaseImplementation {
	@Override
	public String getType() {
		return "java";
	}

	@Override
	public String getSourceKey() {
		return "class";
	}
}
