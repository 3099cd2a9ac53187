/*
 * Transactional Spring service bean that holds an injected EditProcessDao and exposes it through a
 * getter and setter; it performs no operations of its own.
 */
package com.gallarel.form.admin.entreflow.service;

import com.gallarel.form.admin.entreflow.foundation.EditProcessDao;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class EditProcessServiceImpl implements EditProcessService {
	@Resource
	private EditProcessDao eidtProcessDao;

	public EditProcessDao getEidtProcessDao() {
		return eidtProcessDao;
	}

	public void setEidtProcessDao(EditProcessDao eidtProcessDao) {
		this.eidtProcessDao = eidtProcessDao;
	}

	
}
