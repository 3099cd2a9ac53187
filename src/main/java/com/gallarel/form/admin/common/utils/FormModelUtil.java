/*
 * Converts FormModel objects to and from UTF-8 XML bytes through FormContentHelper, and persists a
 * saved form model. saveFormVersion regenerates the XML, then replaces the form's reference rows:
 * it deletes them by uuid and saveFormRefs batch-inserts the current ones. It then picks one
 * storage target: an .xml file under the entity path when the stored type is 2, a file in the
 * composite's folder in phase 2, or otherwise the content of the existing FormContent row.
 * getLogicStringType maps numeric logic types to the string constants declared here.
 */
package com.gallarel.form.admin.common.utils;

import com.gallarel.form.admin.develop.utils.DCommonUtil;
import com.gallarel.form.admin.form.foundation.FormContentDao;
import com.gallarel.form.admin.form.model.FormContent;
import com.gallarel.form.admin.refactor.foundation.FormRefInfoDao;
import com.gallarel.form.admin.refactor.model.FormRefInfo;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.config.FormRefactorHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormRefs;
import com.gallarel.servlet.FormPathContent;
import com.alnerex.designer.project.model.CompositeInfo;
import com.alnerex.designer.project.model.MBIRoot;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.io.XMLWriter;

/**
 * <pre>
 * project:M-Form
 * module:common.utils
 * file:FormModelUtil.java
 * </pre>
 * 
 */
public class FormModelUtil {
	/**
	 * These are the values getLogicStringType returns for codes 1 to 4.
	 */
	public static final String OP_INNER_SPRING_BEAN = "service";
	public static final String OP_INNER_JAVA_BEAN = "javabean";
	public static final String OP_INNER_JS = "script";
	public static final String OP_CUSTOM = "custom";

	/**
	 * 
	 * 解析xml方法的类型
	 * 
	 * @param logicType
	 * @return
	 */
	public static String getLogicStringType(int logicType) {
		// Codes outside 1 to 4 match no case, so the method returns null.
		String returnValue = null;
		switch (logicType) {
		case 1:
			returnValue = OP_INNER_SPRING_BEAN;
			break;
		case 2:
			returnValue = OP_INNER_JAVA_BEAN;
			break;
		case 3:
			returnValue = OP_INNER_JS;
			break;
		case 4:
			returnValue = OP_CUSTOM;
			break;
		}
		return returnValue;
	}

	/**
	 * Any parse failure is printed and turns into a null return, so callers must check for null.
	 * On success, formUuid is stamped onto the model as its form template id.
	 */
	public static FormModel byteArrayTOModel(byte[] bytesContent, String formUuid) {
		FormModel model = null;
		ByteArrayInputStream bis = null;
		try {
			bis = new ByteArrayInputStream(bytesContent);
			FormContentHelper helper = new FormContentHelper();
			model = helper.parseDocument(bis, true);
			model.setFormTId(formUuid);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return model;
	}

	/**
	 * This is the inverse of byteArrayTOModel: genDocument builds the document,
	 * CommonUtil.xmlFormat formats it, and the text is encoded as UTF-8. Exceptions propagate to
	 * the caller.
	 */
	public static byte[] modelToByteArray(FormModel model) throws Exception {
		FormContentHelper helper = new FormContentHelper();
		Document document = helper.genDocument(model, true);
		String info = CommonUtil.xmlFormat(document);
		byte contents[] = null;
		contents = info.getBytes("UTF-8");
		return contents;
	}

	public void saveFormVersion(FormModel model, FormContentDao formContentDao, FormRefInfoDao formRefInfoDao,
			String entity) {
		int phase = CommonUtil.getCurPhase();
		org.dom4j.Document document = null;
		String formId = null;
		String formUuid = null;
		FileOutputStream out = null;
		XMLWriter xmlWriter = null;
		FormContentHelper helper = new FormContentHelper();
		document = helper.genDocument(model, true);
		formId = model.getId();
		formUuid = model.getFormTId();
		// 引用关系
		formRefInfoDao.deleteByFormUuid(formUuid);
		FormRefactorHelper formRefHelper = new FormRefactorHelper();
		FormRefs formRefs = formRefHelper.getReleEntities(model);
		saveFormRefs(formRefs, formId, formUuid, formRefInfoDao);

		// 存储类型为2时写入文件
		if (Integer.valueOf(2).equals(formContentDao.getStoreTypeByUuid(formUuid))) {
			try {
				// 获取存储路径
				String entityToUrl = FormPathContent.entityToUrl(entity, 1);

				// 构造路径
				int lastSlash = entityToUrl.lastIndexOf("/");
				String theUrl = entityToUrl.substring(0, lastSlash);
				File urlFile = new File(theUrl);
				if (!urlFile.exists()) {
					// 不存在的路径，先建路径
					urlFile.mkdirs();
				}
				File thefile = new File(entityToUrl + ".xml");
				if (!thefile.exists()) {
					thefile.createNewFile();
				}
				// Opening a FileOutputStream truncates any existing file, so the new document
				// replaces the previous content.
				out = new FileOutputStream(thefile);
				CommonUtil.xmlFormat2File(out, document);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("表单模型写入文件时异常!");
			} finally {
				try {
					if (xmlWriter != null) {
						xmlWriter.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			// In phase 2, the model's form template id is used as a class path to find the
			// composite through MBIRoot, and the file is written in its folder. The early return
			// means the database content is not updated in this phase.
			if (2 == phase) {
				String moduleClsPath = model.getFormTId();
				try {
					MBIRoot root = MBIRoot.getInstance();
					CompositeInfo compInfo = root.findCompositeInfoByPath(moduleClsPath);
					String path = compInfo.getFilePath();
					String formFullName = DCommonUtil.getFormFileFullName(path, formId);
					File file = new File(formFullName);
					out = new FileOutputStream(file);
					CommonUtil.xmlFormat2File(out, document);
				} catch (Exception e) {
					e.printStackTrace();
					throw new RuntimeException("表单模型写入文件时异常!");
				} finally {
					try {
						if (xmlWriter != null) {
							xmlWriter.close();
						}
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				return;
			}
			// In the remaining case, the compact asXML text is stored as UTF-8 bytes into the
			// FormContent row already recorded for this uuid.
			FormContent formContent = formContentDao.getFormContentByFormUuid(formUuid);
			byte contents[] = null;
			try {
				String info = document.asXML();
				contents = info.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw new RuntimeException("数据编码转换异常");
			}
			formContent.setContent(contents);
			formContentDao.updateFormContent(formContent);
		}
	}

	/**
	 * One FormRefInfo is built for each referenced form id and each referenced entity id, tagged
	 * with the matching type constant. A null set adds nothing, and everything is saved in a
	 * single batch, which may be empty.
	 */
	private void saveFormRefs(FormRefs formRefs, String formId, String formUuid, FormRefInfoDao formRefInfoDao) {
		Set refFormIds = formRefs.getRefFormIds();
		Set refEntityIds = formRefs.getRefEntityIds();
		List<FormRefInfo> formRefList = new ArrayList<FormRefInfo>();
		FormRefInfo formRefInfo = null;

		if (refFormIds != null) {
			Iterator iter = refFormIds.iterator();
			while (iter.hasNext()) {
				String refValue = (String) iter.next();
				formRefInfo = new FormRefInfo();
				formRefInfo.setFormId(formId);
				formRefInfo.setFormUuid(formUuid);
				formRefInfo.setRefType(FormRefInfo.FORM_REF_TYPE);
				formRefInfo.setRefValue(refValue);
				formRefList.add(formRefInfo);
			}
		}

		if (refEntityIds != null) {
			Iterator iter = refEntityIds.iterator();
			while (iter.hasNext()) {
				String refValue = (String) iter.next();
				formRefInfo = new FormRefInfo();
				formRefInfo.setFormId(formId);
				formRefInfo.setFormUuid(formUuid);
				formRefInfo.setRefType(FormRefInfo.ENTITY_REF_TYPE);
				formRefInfo.setRefValue(refValue);
				formRefList.add(formRefInfo);
			}
		}

		formRefInfoDao.saveBatch(formRefList);
	}

}
