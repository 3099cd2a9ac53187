/* Stand-in for the workflow engine (not in this repository): ExAttributes, written from its callers. */
package com.gallarel.api.data;

public interface ExAttributes {
	String getExAttributeA();
	String getExAttributeB();
	String getExAttributeC();
	String getExAttributeD();
	String getExAttributeE();
	String getExAttributeF();
	String getExAttributeG();
	String getExAttributeH();
}
