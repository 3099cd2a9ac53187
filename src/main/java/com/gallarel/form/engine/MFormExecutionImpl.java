/*
 * Implements MFormExecutionService for the form engine. Form variables pass straight through to
 * MFormContext. Form models are loaded from the form store, a local file or the class path, then
 * parsed. SDO data objects are created for entity types, and a type is defined from its XSD when
 * the default context lacks it. In this class, models enter the shared FormContainer cache only in
 * reLoadFormDef, while getLatestFormModelByFDID only reads that cache. Store access, including
 * sequence numbers, goes through a new FormStoreImpl on each call.
 */
package com.gallarel.form.engine;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormException;
import com.gallarel.form.api.MFormExecutionService;
import com.gallarel.form.core.util.EntityHelper;
import com.gallarel.form.core.util.XSDPathInfos;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.engine.foundation.FormStoreImpl;
import com.gallarel.form.model.FormBasicInfo;
import com.gallarel.form.model.FormContainer;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.servlet.FormPathContent;

import commonj.sdo.DataObject;
import commonj.sdo.Type;
import commonj.sdo.helper.TypeHelper;
import commonj.sdo.impl.HelperProvider2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;

public class MFormExecutionImpl implements MFormExecutionService {
	
	
	@Override
	public Object getFormVariable(String variableName) throws MFormException {		
		// Variable reads and updates are handed to MFormContext unchanged.
		return MFormContext.getFormVariable(variableName);
	}	
	
	
	@Override
	public void reLoadFormDef(String fdid) throws MFormException {
		// The latest version of the fdid is read from the store again and replaces the cached model.
		FormModel formModel = this.getFormModelByFTID(FormContainer.getInstance().getFtid(fdid));
		FormContainer.getInstance().addForm(formModel);		
		return;
	}


	@Override
	public void updateFormVariable(String variableName, Object variableValue)
			throws MFormException {
		MFormContext.updateFormVariable(variableName, variableValue);
	}

	@Override
	public FormModel getLatestFormModelByFDID(String fdid) {
		new FormStoreImpl();
		// The model comes from the container cache only; nothing is loaded from the store here.
		String ftid = FormContainer.getInstance().getFtid(fdid);
		FormModel model = FormContainer.getInstance().getFormModel(ftid);
		return model;
	}


	@Override
	public DataObject getNewDataObjectOfEntity(String entityName) {
		// Blank names give null before any conversion.
		if(entityName==null||entityName.trim().length()==0)return null;
		String entityFullName = EntityHelper.convertEntityType(entityName);
		int index = entityFullName.lastIndexOf(":");
		if (index<=0)return null;
		String uri = new String(entityFullName.substring(0, index));
		String localPart = new String(entityFullName.substring(index+1));
		
		QName xsdName = new QName(uri, localPart);

		DataObject data = null;
		try {
			data = getDataObjectOfXsd(entityName, xsdName);
		} catch (Exception e) {
			System.out.println("error:get new DataObject error#"+entityName +"," +e.getMessage());
		}
		return data;
	}
	
	private DataObject getDataObjectOfXsd(String entity,QName xsdName) {
		String path = XSDPathInfos.getInstance().getPathOfXsd(xsdName);
		
		
		String namespaceURI = xsdName.getNamespaceURI();
		String localPart = xsdName.getLocalPart();
		
		TypeHelper th = HelperProvider2.getDefaultContext()
		.getTypeHelper();
        // The XSD is read only when the default SDO context has no such type yet.
        Type type = th.getType(namespaceURI, localPart);

		
		if (type == null) {
			InputStream in = null;
			try {
				// no registered path: derive it from the namespace and the type name
				if(StringUtils.isEmpty(path)){
					
					
					String cp = namespaceURI.replace("http://", "");
					String srcPrefix = null;
					if(srcPrefix != null && srcPrefix.trim().length() > 0 && 
						!(cp.startsWith("com.gallarel.form.model/") ||
								cp.startsWith("com.gallarel.commonservice/") || cp.startsWith("commonservice/") ||
								cp.startsWith("foundation/") || cp.startsWith("shareliberaries/"))){// for the own, erase it

						srcPrefix = srcPrefix.replaceAll("[.]", "/");
						cp = srcPrefix + "/" + cp; 
					}
					path = cp + "/"+localPart+".xsd"; 
				}
				
				if (path == null || path.trim().length() == 0) {
					throw new RuntimeException("invalid xsd");
			    }
				
				// The store's entity model is tried first; the class-path resource at the
				// registered or derived path is the fallback.
				FormStore store = new FormStoreImpl();
				in = store.getEntityModel(entity, null, 2);
				
				if (in == null) {
					in = DataObjectHelper.class.getClassLoader()
							.getResourceAsStream(path);
				}
				
				if (in == null) {
					throw new RuntimeException("invalid entity#"+entity+",please check it!");
				}
				
				
				// The whole stream is read, and an empty stream is rejected.
				java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				int n;
				// Buffering the whole stream lets an empty source be rejected before the bytes
				// reach defineType.
				while ((n = in.read(chunk)) != -1) {
					buf.write(chunk, 0, n);
				}
				byte[] bytes = buf.toByteArray();
				if(bytes.length==0){
					
					throw new RuntimeException("invalid entity#"+entity+",please check it!");
				}
				

				if (in == null || bytes.length <= 0) {
					throw new RuntimeException("invalid entity#"+entity+",please check it!");
				}

				DataObjectHelper.defineType(new java.io.ByteArrayInputStream(bytes));
			} catch (Exception ee) {
				// Every failure while loading or defining, including the invalid-entity errors
				// above, surfaces as this single exception naming the XSD path.
				throw new RuntimeException(
						"invalid xsd file content:" + path + ", please check it!");
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
			// Looked up again so that the newly defined type is the one instantiated.
			type = HelperProvider2.getDefaultContext()
			.getTypeHelper().getType(namespaceURI, localPart);
		}
	
		// A new data object of the type is created on each call.
		DataObject dataObject = HelperProvider2.getDefaultContext()
				.getDataFactory().create(type);
		
		return dataObject;
	}
	

	@Override
	public FormModel getFormModelByFTID(String ftid) {

		InputStream in = null;
		try {
			FormModel model = null;
			
			FormBasicInfo basicInfo=null;
			
			if (model == null) {
				FormStore formStore = new FormStoreImpl();
				// Basic info supplies the uuid, resource type and file location. The uuid is
				// mapped to the store path in FormPathContent before the model is read.
				basicInfo = formStore.getFormBasicInfoByFTID(ftid);
				
				FormPathContent pContent = FormPathContent.getInstance();
				String path = formStore.getPath(ftid);
				String uuid = basicInfo.getUuid();
				pContent.addFormPath(uuid, path);
				
				// Resource type 2 loads the model from a local "<path>.xml" file, or, where its location
				// is "classpath:src/<path>", from the class path as an entity's contents load. A missing
				// file is printed and leaves the model null.
				String location = basicInfo.getFileLocation();
				if (Integer.valueOf(2).equals(basicInfo.getResourceType()) && location != null && location.startsWith("classpath:")) {
					in = Thread.currentThread().getContextClassLoader().getResourceAsStream(location.substring(14));
				} else if (Integer.valueOf(2).equals(basicInfo.getResourceType())) {
					try {
						// The store path is converted by entityToUrl with the FORM kind, and
						// ".xml" is appended after that conversion.
						path = FormPathContent.entityToUrl(path, FormPathContent.FORM);
						File file = new File(path+".xml");
						in = new FileInputStream(file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					
				} else {
					in = formStore.getFormModelByFTID(ftid);
				}

				// Without a stream, for example after a missing file, null is returned with no
				// parsing.
				if (in != null) {
					FormContentHelper helper = new FormContentHelper();
					try {
						model = helper.parseDocument(in, false);
						// The parsed model is tagged with the template id it was loaded by and the
						// uuid from the basic info. A parse failure is printed and leaves the
						// model null.
						model.setFtid(ftid);		
						model.setFormTId(basicInfo.getUuid());		
					} catch (Exception e) {
						System.out.println("Error parse document for FormModel ,ftid is#"+ftid);
						e.printStackTrace();
					}
				}
			}
			return model;
		} finally {
			// The stream opened on any branch is closed here after parsing, whatever the outcome.
			if (in != null) {
				try {
					in.close();
					in = null;
				} catch (Exception e) {
				}
			}
		}
	}


	@Override
	public String getReleFtidByPiidAndFdid(String piid, String fdid) throws MFormException{
		FormStore formStore = new FormStoreImpl();
		// Resolved by the store from both ids on every call, without caching.
		String ftid = formStore.getReleFormTid(piid, fdid);
		return ftid;
	}


	@Override
	public String getNextSeqId(String catalogId) {
		FormStore formStore = new FormStoreImpl();
		
		// getNextSeqId asks the store for getNextNumber, and viewNextSeqId asks for
		// viewNextNumber, each through a fresh FormStoreImpl.
		return formStore.getNextNumber(catalogId);
	}


	@Override
	public String viewNextSeqId(String catalogId) {
		FormStore formStore = new FormStoreImpl();
		
		return formStore.viewNextNumber(catalogId);
	}

}
