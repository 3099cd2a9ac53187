/*
 * Resolves a service name to a Java class and lists that class's methods, and renders a form model
 * as formatted XML text. The method lookup gets the class location either directly from the given
 * name or from the stored LogicInfo for the tenant, then loads the class with Class.forName and
 * sorts the methods.
 */
package com.gallarel.form.admin.designer.service;

import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.logic.foundation.LogicInfoDao;
import com.gallarel.form.admin.logic.model.LogicInfo;
import com.gallarel.form.model.action.ServiceClassHelper;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;

import java.util.List;

import javax.annotation.Resource;

import org.dom4j.Document;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class FormDesignServiceImpl implements FormDesignService {

	@Resource
	LogicInfoDao logicInfoDao;	

	@Override
	public List getServiceMethods(String serviceName, String tenantId, String type) throws ClassNotFoundException {	
		List methodList =null;
		String location = null;
		
		//开发环境或者非spring的情况
		int curPhase = CommonUtil.getCurPhase();
		// When CommonUtil.getCurPhase() returns 2 or the type is "javabean", the name itself is
		// the class name; otherwise the DAO's record for this name and tenant supplies the
		// location.
		if(curPhase==2 || "javabean".equals(type)){
			location = serviceName;
		}else{
			LogicInfo logicInfo = logicInfoDao.getLogicInfoByServiceName(serviceName,tenantId);
			location = logicInfo.getLocation();
		} 
		
		ServiceClassHelper helper = new ServiceClassHelper();
		Class clazz = Class.forName(location);	
		methodList = helper.cls2Model(clazz);		
		methodList= CommonUtil.serviceMethodsSort(methodList);		
		return methodList;
	}

	@Override
	public String getModelXmlFormat(FormModel model) {
		FormContentHelper helper = new FormContentHelper();
		Document document = helper.genDocument(model, true);
		
		String xmlContent = null;
		try {
			// A formatting failure is printed and the method then returns null.
			xmlContent = CommonUtil.xmlFormat(document);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlContent;
	}



}
