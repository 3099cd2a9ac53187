/* Stand-in for the workflow engine (not in this repository): ExAttributesVO, written from its callers. */
package com.gallarel.engine.foundation.domain;

import com.gallarel.api.data.ExAttributes;

public class ExAttributesVO implements ExAttributes, java.io.Serializable {
	private String exAttributeA;
	private String exAttributeB;
	private String exAttributeC;
	private String exAttributeD;
	private String exAttributeE;
	private String exAttributeF;
	private String exAttributeG;
	private String exAttributeH;

	public String getExAttributeA() {
		return exAttributeA;
	}

	public void setExAttributeA(String exAttributeA) {
		this.exAttributeA = exAttributeA;
	}

	public String getExAttributeB() {
		return exAttributeB;
	}

	public void setExAttributeB(String exAttributeB) {
		this.exAttributeB = exAttributeB;
	}

	public String getExAttributeC() {
		return exAttributeC;
	}

	public void setExAttributeC(String exAttributeC) {
		this.exAttributeC = exAttributeC;
	}

	public String getExAttributeD() {
		return exAttributeD;
	}

	public void setExAttributeD(String exAttributeD) {
		this.exAttributeD = exAttributeD;
	}

	public String getExAttributeE() {
		return exAttributeE;
	}

	public void setExAttributeE(String exAttributeE) {
		this.exAttributeE = exAttributeE;
	}

	public String getExAttributeF() {
		return exAttributeF;
	}

	public void setExAttributeF(String exAttributeF) {
		this.exAttributeF = exAttributeF;
	}

	public String getExAttributeG() {
		return exAttributeG;
	}

	public void setExAttributeG(String exAttributeG) {
		this.exAttributeG = exAttributeG;
	}

	public String getExAttributeH() {
		return exAttributeH;
	}

	public void setExAttributeH(String exAttributeH) {
		this.exAttributeH = exAttributeH;
	}
}
