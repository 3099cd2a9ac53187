/*
 * Lazily created singleton facade over the code service. Each call obtains an MCodeService from
 * MCodeServiceFactory and delegates to it, so the container itself stores no codes, and reads and
 * writes go wherever the factory's service keeps them.
 */
package com.gallarel.form.render.util;

import com.gallarel.form.render.util.code.MCodeService;
import com.gallarel.form.render.util.code.MCodeServiceFactory;

import commonj.sdo.DataObject;

import java.util.List;

public class MCodeInfoContainer {
	private static MCodeInfoContainer instance;

	private MCodeInfoContainer() {
	}

	public static MCodeInfoContainer getInstance() {
		if (instance == null) {
			instance = new MCodeInfoContainer();

		}
		return instance;
	}

	public List getmCodes() {
		// A service is requested from the factory on every call rather than cached in the
		// container.
		MCodeService codeService = MCodeServiceFactory.createMCodeService();

		return codeService.getmCodes();
	}

	public void setmCodes(List mCodes) {
		MCodeService codeService = MCodeServiceFactory.createMCodeService();
		codeService.setmCodes(mCodes);
	}

	public List getMCodesByParentId(String parentId) {
		MCodeService codeService = MCodeServiceFactory.createMCodeService();
		return codeService.getCodeItemsById(parentId);
	}

	public DataObject getMCodeById(String id) {
		MCodeService codeService = MCodeServiceFactory.createMCodeService();
		return codeService.getCodeById(id);
	}
}
