/*
 * Keeps an entity's property list and its two generated descriptions, an XSD and a DS model, in
 * step. It stores them either as files beside the entity's path or as content rows through
 * EntityContentDao. The store type read from entityContentDao picks the medium: value 2 selects
 * files (.xml for the XSD, .ds for the DS), and any other value selects rows, with content type 2
 * for the XSD and 1 for the DS. saveProperties replaces the stored properties and then regenerates
 * that content; synPropsContent later reads it back, pushes it through Synchronize2DBHelper and
 * redefines the XSD type with DataObjectHelper. deleteEntityFile removes the files left under an
 * old entity path.
 */
package com.gallarel.form.admin.common.utils;

import com.gallarel.dasservice.db.Synchronize2DBHelper;
import com.gallarel.form.admin.entity.foundation.EntityContentDao;
import com.gallarel.form.admin.entity.foundation.EntityInfoDao;
import com.gallarel.form.admin.entity.foundation.EntityPropertyDao;
import com.gallarel.form.admin.entity.model.EntityContent;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.entity.EntityHelper;
import com.gallarel.form.entity.ModelHelper;
import com.gallarel.form.entity.models.XsdClass;
import com.gallarel.form.entity.models.XsdClassRootModel;
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.form.util.RefreshEntityHelper;
import com.gallarel.servlet.FormPathContent;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.List;

/**
 * 实体属性相关工具类
 * 
 */
public class EntityPropertyUtil {
	public XsdClass xsds = null;

	/**
	 * 重新加载实体
	 * 
	 * @param entity
	 *            实体表名
	 */
	public void refreshEntity(String entity) {
		// Any failure from the helper is rethrown unchecked with the entity name attached, so
		// callers get no checked exception to handle.
		RefreshEntityHelper helper = new RefreshEntityHelper();
		try {
			helper.refresh(entity);
		} catch (Exception e) {
			throw new IllegalStateException("Entity refresh failed: " + entity, e);
		}
	}

	/**
	 * 同步表达式、XSD配置到DAS上
	 * 
	 * @param entityUuid
	 *            实体UUID
	 */
	public boolean synPropsContent(String entityUuid, EntityContentDao entityContentDao, boolean isSynTable, String entity) {

		// This base path, without extension, serves below for both the .ds and the .xml file, so
		// it has to match the path the save methods wrote to.
		String entityToUrl = FormPathContent.entityToUrl(entity, 3);
		byte[] contentBytes = null;

		// 从entityContent获取ds
		if (Integer.valueOf(2).equals(entityContentDao.getStoreTypeByUuid(entityUuid))) {
			FileInputStream fileInput = null;
			try {
				// A read failure is only printed; contentBytes then stays null, which skips the
				// table sync below.
				fileInput = new FileInputStream(entityToUrl + ".ds");
				// 创建一个Buffer字符串
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// 每次读取的字符串长度，如果为-1，代表全部读取完毕
				int n = 0;
				// 每次读取一部分数据,每次读取4096个字节
				byte[] buffer = new byte[4096];
				// 使用一个输入流从buffer里把数据读取出来
				while ((n = fileInput.read(buffer)) != -1) {
					// 用一个输出流把读取出来的数据往buffer写进去
					out.write(buffer, 0, n);
				}
				contentBytes = out.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fileInput != null) {
					try {
						fileInput.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// Row storage: content type 1 holds the DS bytes written by saveByteArrayContentToDS;
			// with no row, contentBytes stays null.
			EntityContent entityContent = entityContentDao.getContentByEntityUuid(entityUuid, 1);
			if (entityContent != null) {
				contentBytes = entityContent.getContent();
			}
		}
		// A false result from the table sync returns before the expression sync and the XSD
		// redefinition, so those run only when the sync succeeded or was skipped; the expression
		// sync that follows runs with whatever contentBytes holds, null included.
		if (isSynTable && contentBytes != null) {
			boolean b = Synchronize2DBHelper.synchronize2db(contentBytes);
			if (!b) {
				return false;
			}
		}

		// 同步表达式配置到DAS上
		Synchronize2DBHelper.synchronize2hb(contentBytes);

		// 从entityContent获取xsd
		InputStream xsdIn = null;
		// The store type is looked up again rather than reused; a missing .xml file is printed and
		// leaves xsdIn null, so no type is redefined.
		if (Integer.valueOf(2).equals(entityContentDao.getStoreTypeByUuid(entityUuid))) {
			try {
				xsdIn = new FileInputStream(entityToUrl + ".xml");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			byte[] contentBytes2 = null;
			EntityContent entityContent2 = entityContentDao.getContentByEntityUuid(entityUuid, 2);
			if (entityContent2 != null) {
				contentBytes2 = entityContent2.getContent();
				xsdIn = new ByteArrayInputStream(contentBytes2);
			}
		}

		// The stream is closed in finally for both file and byte-array sources; a defineType
		// failure is printed and the method still returns true.
		if (xsdIn != null) {
			try {
				// 4.重新定义XSD
				DataObjectHelper.defineType(xsdIn);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					xsdIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * 保存实体属性信息
	 * 
	 * @param entityUuid
	 *            实体UUID
	 * @param props
	 *            实体列信息
	 * @param entityType
	 *            实体种类
	 */
	public void saveProperties(
		String entityUuid,
		List<EntityProperty> props,
		int entityType,
		EntityInfoDao entityInfoDao,
		EntityContentDao entityContentDao,
		EntityPropertyDao entityPropertyDao,
		String entity) {

		// 1.在定制阶段对于CRUD表增加一个主键用于和业务关联。
		int curPhase = CommonUtil.getCurPhase();
		// Only when the phase is 4 and the entity type is 1 does a non-empty property list with no
		// key property get an extra key; a null or empty list is left as is.
		if (curPhase == 4) {
			if (entityType == 1) {

				// 判断当前是否存在主键
				boolean hasKey = false;
				if (props != null && props.size() > 0) {
					for (EntityProperty p : props) {
						if (p.getIsKey()) {
							hasKey = true;
							break;
						}
					}
					// 如果当前没有主键则增加
					if (!hasKey) {
						// The new key takes the list size as its index, so with three properties
						// it gets index 3; props must be a mutable list for the add below.
						EntityProperty bizKeyProp = addEPropKeyColInCustPhase(entityUuid, props.size());
						props.add(bizKeyProp);
					}
				}
			}
		}

		// 1.删除原来的实体属性
		entityPropertyDao.deleteProperties(entityUuid);
		// 2.保存实体属性
		entityPropertyDao.saveProperties(props);

		// 3.保存数据
		if (1 == entityType) {
			// The property rows are already replaced at this point, so a thrown exception leaves
			// the new properties next to the old XSD or DS content. Type 1 gets both XSD and DS,
			// types 2 and 3 only the XSD, and other types write no content.
			if (!saveByteArrayContentToXsd(entityUuid, props, entityInfoDao, entityContentDao, entity)) {
				throw new IllegalStateException("XSD content not saved for entity " + entityUuid);
			}
			// The DS is written only after the XSD write succeeded.
			if (!saveByteArrayContentToDS(entityUuid, props, entityInfoDao, entityContentDao, entity)) {
				throw new IllegalStateException("DS content not saved for entity " + entityUuid);
			}
		} else if (2 == entityType || 3 == entityType) {
			if (!saveByteArrayContentToXsd(entityUuid, props, entityInfoDao, entityContentDao, entity)) {
				throw new IllegalStateException("XSD content not saved for entity " + entityUuid);
			}
		}
	}

	/**
	 * 刷新XSD和DS
	 * 
	 * @param entityUuid
	 *            实体UUID
	 * @param props
	 *            实体属性
	 * @param entityType
	 *            实体类型
	 */
	public void refreshDSAndXsdOfEntity(
		String entityUuid,
		List<EntityProperty> props,
		int entityType,
		EntityInfoDao entityInfoDao,
		EntityContentDao entityContentDao,
		String newEntityPath) {

		// 3.保存数据
		if (1 == entityType) {
			// Same dispatch as the end of saveProperties, but the boolean results are dropped, so
			// a failed write shows only as a printed stack trace; newEntityPath decides where
			// file-stored content goes.
			saveByteArrayContentToXsd(entityUuid, props, entityInfoDao, entityContentDao, newEntityPath);
			saveByteArrayContentToDS(entityUuid, props, entityInfoDao, entityContentDao, newEntityPath);
		} else if (2 == entityType || 3 == entityType) {
			saveByteArrayContentToXsd(entityUuid, props, entityInfoDao, entityContentDao, newEntityPath);
		}
	}

	/**
	 * 保存实体对应表的XSD
	 * 
	 * @param entityUuid
	 *            实体UUID
	 * @param props
	 *            实体列信息
	 */
	private boolean saveByteArrayContentToXsd(String entityUuid, List props, EntityInfoDao entityInfoDao, EntityContentDao entityContentDao, String entity) {
		// Any exception is printed and the method returns false.
		try {
			EntityInfo entityInfo = entityInfoDao.getEntityByUuid(entityUuid);
			byte[] contentBytes = null;
			EntityContent entityContent = null;

			// 1.将props信息转换为DS模型
			EntityHelper ehelper = new EntityHelper();
			// false asks the helper for the XSD form; the DS writers pass true with the same
			// inputs.
			XsdClass xsdCls = ehelper.convertXsdClass(entityInfo, props, false);

			// 2.将DS模型按照xsd格式写入到输出流中
			if (Integer.valueOf(2).equals(entityContentDao.getStoreTypeByUuid(entityUuid))) {
				// 创建实体文件
				String nodeUrl = FormPathContent.entityToUrl(entity, 3);
				// The parent directory is the text before the last slash, e.g. a/b/c gives
				// directory a/b and file a/b/c.xml; a path with no slash makes substring throw,
				// which ends in a false return.
				int lastSlash = nodeUrl.lastIndexOf("/"); // 前面的路径
				String theUrl = nodeUrl.substring(0, lastSlash);
				File urlFile = new File(theUrl);
				if (!urlFile.exists()) {
					urlFile.mkdirs();// 如dsUrl中的目录不存在，则需要逐级创建目录
				}
				File thefile = new File(nodeUrl + ".xml");
				if (!thefile.exists()) {
					thefile.createNewFile();
				}
				// FileOutputStream truncates an existing file, so the XSD is fully rewritten each
				// time.
				FileOutputStream out = new FileOutputStream(thefile);
				try {
					ModelHelper.saveXsdFile(out, xsdCls);
				} finally {
					out.close();
				}
			} else {
				ByteArrayOutputStream bos = null;
				bos = new ByteArrayOutputStream();
				ModelHelper.saveXsdFile(bos, xsdCls);
				contentBytes = bos.toByteArray();

				// 3.保存到数据库
				entityContent = entityContentDao.getContentByEntityUuid(entityUuid, 2);
				// First save for this entity: a new row with a null uuid, linked to the entity and
				// marked content type 2; an existing row is updated in place.
				if (entityContent == null) {
					entityContent = new EntityContent();
					entityContent.setUuid(null);
					entityContent.setEntityUuid(entityUuid);
					entityContent.setType(2);
				}
				entityContent.setContent(contentBytes);
				contentBytes = null;
				entityContentDao.saveOrUpdateEntityContent(entityContent);

				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 保存实体对应表的DS
	 * 
	 * @param entityUuid
	 *            实体UUID
	 * @param props
	 *            实体列信息
	 */
	private boolean saveByteArrayContentToDS(String entityUuid, List props, EntityInfoDao entityInfoDao, EntityContentDao entityContentDao, String entity) {
		// As in the XSD writer, a failure here returns false.
		try {
			EntityInfo entityInfo = entityInfoDao.getEntityByUuid(entityUuid);
			byte[] contentBytes = null;
			EntityContent entityContent = null;

			// 1.将props信息转换为DS模型
			EntityHelper ehelper = new EntityHelper();
			// The DS is wrapped in a root model with a fixed file location before serialising, and
			// the bytes are produced before the store type is checked, so both branches save the
			// same content.
			XsdClass ds = ehelper.convertXsdClass(entityInfo, props, true);
			XsdClassRootModel model = new XsdClassRootModel();
			model.setFileLocation("D:/test2.ds");
			model.addChild(ds);

			// 2.将DS模型按照ds格式写入到输出流中
			ByteArrayOutputStream dsBos = new ByteArrayOutputStream();
			ModelHelper.serializeDsFileRootModel(model, dsBos);
			contentBytes = dsBos.toByteArray();

			// 3.保存到文件或者数据库中
			if (Integer.valueOf(2).equals(entityContentDao.getStoreTypeByUuid(entityUuid))) {
				// 创建实体文件
				String nodeUrl = FormPathContent.entityToUrl(entity, 3);
				int lastSlash = nodeUrl.lastIndexOf("/"); // 前面的路径
				String theUrl = nodeUrl.substring(0, lastSlash);
				File urlFile = new File(theUrl);
				if (!urlFile.exists()) {
					urlFile.mkdirs();// 如dsUrl中的目录不存在，则需要逐级创建目录
				}
				File thefile = new File(nodeUrl + ".ds");
				if (!thefile.exists()) {
					thefile.createNewFile();
				}
				FileOutputStream out = new FileOutputStream(thefile);
				try {
					// The bytes are decoded as UTF-8 and written back through a UTF-8 writer;
					// closing the writer flushes it before the stream is closed in finally.
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "utf-8"));
					String content = new String(contentBytes, "utf-8");// ds文件内容字符串
					writer.write(content);
					writer.close();
				} finally {
					out.close();
				}
			} else {
				// Row storage uses content type 1, the same row synPropsContent reads for the
				// table sync.
				entityContent = entityContentDao.getContentByEntityUuid(entityUuid, 1);

				if (entityContent == null) {
					entityContent = new EntityContent();
					entityContent.setUuid(null);
					entityContent.setEntityUuid(entityUuid);
					entityContent.setType(1);
				}
				entityContent.setContent(contentBytes);
				entityContentDao.saveOrUpdateEntityContent(entityContent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 保存实体对应表的DS
	 * 
	 * @param entityInfo
	 *            实体信息
	 * @param props
	 *            实体列信息
	 */
	public void synEntityDS(EntityInfo entityInfo, List props, EntityContentDao entityContentDao) {
		// Same steps as saveByteArrayContentToDS, but the entity info is passed in and path and
		// uuid are taken from it. Errors are printed and rethrown.
		try {
			byte[] contentBytes = null;
			EntityContent entityContent = null;

			// 1.将props信息转换为DS模型
			EntityHelper ehelper = new EntityHelper();
			XsdClass ds = ehelper.convertXsdClass(entityInfo, props, true);

			// 2.将DS模型按照ds格式写入到输出流中
			String entity = entityInfo.getEntity();
			String entityUuid = entityInfo.getUuid();

			XsdClassRootModel model = new XsdClassRootModel();
			model.setFileLocation("D:/test2.ds");
			model.addChild(ds);
			ByteArrayOutputStream dsBos = new ByteArrayOutputStream();
			ModelHelper.serializeDsFileRootModel(model, dsBos);
			contentBytes = dsBos.toByteArray();
			// 3.保存到文件或者数据库中
			if (Integer.valueOf(2).equals(entityContentDao.getStoreTypeByUuid(entityUuid))) {
				// 创建实体文件
				String nodeUrl = FormPathContent.entityToUrl(entity, 3);
				int lastSlash = nodeUrl.lastIndexOf("/"); // 前面的路径
				String theUrl = nodeUrl.substring(0, lastSlash);
				File urlFile = new File(theUrl);
				if (!urlFile.exists()) {
					urlFile.mkdirs();// 如dsUrl中的目录不存在，则需要逐级创建目录
				}
				File thefile = new File(nodeUrl + ".ds");
				if (!thefile.exists()) {
					thefile.createNewFile();
				}
				FileOutputStream out = new FileOutputStream(thefile);
				try {
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "utf-8"));
					String content = new String(contentBytes, "utf-8");// ds文件内容字符串
					writer.write(content);
					writer.close();
				} finally {
					out.close();
				}
			} else {
				// An existing type-1 row is overwritten; a missing one is created with a null
				// uuid.
				entityContent = entityContentDao.getContentByEntityUuid(entityUuid, 1);

				if (entityContent == null) {
					entityContent = new EntityContent();
					entityContent.setUuid(null);
					entityContent.setEntityUuid(entityUuid);
					entityContent.setType(1);
				}
				entityContent.setContent(contentBytes);
				entityContentDao.saveOrUpdateEntityContent(entityContent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("DS content not saved", e);
		}
	}

	/**
	 * 删除实体文件
	 * 
	 * @param oldEnityPath
	 *            实体oldEnityPath
	 * @param type
	 *            实体type
	 */
	public void deleteEntityFile(String oldEnityPath, int type) {
		// Removes files named from the old path's base: the .xml always, plus _mybatis.xml for
		// type 2 or .bo for type 1; missing files are skipped and delete results are ignored.
		String oldFirUrl = FormPathContent.entityToUrl(oldEnityPath, 3);
		String oldUrl = oldFirUrl + ".xml";
		File file = new File(oldUrl);
		if (file.exists()) {
			file.delete();
		}

		if (2 == type) {
			oldUrl = oldFirUrl + "_mybatis.xml";
			file = new File(oldUrl);
			if (file.exists()) {
				file.delete();
			}
		}

		if (1 == type) {
			oldUrl = oldFirUrl + ".bo";
			file = new File(oldUrl);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * 给实体增加默认的系统元数据
	 */
	private List<EntityProperty> addSystemCols(List<EntityProperty> editColsList, String entityUuid) {
		EntityProperty sysColUpdateUser = new EntityProperty();
		sysColUpdateUser.setEntityUuid(entityUuid);
		sysColUpdateUser.setIsSystemCol(true);

		return editColsList;

	}

	/**
	 * 定制阶段，添加主键列
	 */
	private EntityProperty addEPropKeyColInCustPhase(String entityUuid, int index) {
		// Builds the key property that saveProperties adds: column M_BIZ_ID, field mBizId,
		// required, enabled, marked phase 4, length 40, shown with the plain input UI type, and
		// stamped with the current user and time.
		EntityProperty ep = new EntityProperty();
		ep.setColName("M_BIZ_ID");
		ep.setMid("mBizId");
		ep.setName("mBizId");
		ep.setPhase(4);
		ep.setCreatedDate(CommonUtil.getCurTimestamp());
		ep.setCreatedUser(CommonUtil.getCurUser());
		ep.setType(1);
		ep.setIndex(index);
		ep.setIsCol(true);
		ep.setIsKey(true);
		ep.setIsRequired(true);
		ep.setIsSystemCol(false);
		ep.setEnabled(true);
		ep.setEntityUuid(entityUuid);
		ep.setLength(40);
		ep.setUiType(EntityUIType.INPUT_INT);
		return ep;
	}
}
