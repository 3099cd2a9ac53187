package com.gallarel.form.admin.security.foundation;

import com.gallarel.form.admin.security.model.FormSecurity;
import com.gallarel.form.admin.security.model.FormSecurityScope;
import com.gallarel.form.admin.security.model.FormSecurityScopeItem;

import java.io.InputStream;
import java.util.List;

import org.dom4j.Document;

/**
 * 对安全管理进行处理的接口
 *
 */
public interface FormSecurityHandleDao {
	
	/**
	 * 用于获得表单的安全域列表
	 * @param formUuid
	 * @return
	 */
	List<FormSecurityScope> getSecScopeList(String formUuid);
	
	
	/**
	 * 获得表单的安全域下的所有控件元素列表
	 * @param scopeUuid
	 * @return
	 */
	List<FormSecurityScopeItem> getSecScopeItemList(String scopeUuid);
	
	/**
	 * 用于将表单的安全域下的控件添加至xml中
	 * @param itemList
	 * @param document
	 */
	void addSecScopeSub(List<FormSecurityScopeItem> itemList,
						Document document);
	
	/**
	 * 用于获得当前Scope下的所有的FormSecirty下的安全权限
	 * @param scopeUuid
	 * @return
	 */
	List<FormSecurity> getSecurityList(String scopeUuid);
	
	/**
	 * 用于保存元素的安全权限,如果元素的安全权限信息不为空的话
	 * @param list
	 * @param scopeUuid
	 * @param document
	 */
	void saveSecMsg(List<FormSecurity> list, String scopeUuid,
					Document document);
	
	/**
	 * 给保存权限List的Document添加根节点信息
	 * @param document
	 * @param formUuid
	 */
	void addRootElement(Document document,String formUuid);
	
	/**
	 * 用于将表单的安全域添加至xml中
	 * @param list
	 * @param document
	 */
	void addScopeElement(List<FormSecurityScope> list, Document document);
	
	/**
     * 根据文件输入流返回该文件对应的Document对象
     *
     * @param inputStream
     * @return
     */
	Document getDocument(InputStream inputStream);

	/**
	 * 保存表单的安全域及其他相关信息
	 * @param formUuid
	 * @param list
	 * @param document
	 */
	void saveScopeAndOther(String formUuid, List<FormSecurityScope> list,
			Document document);


	/**
	 * 用于在数据库中保存FormSecurityScope对象
	 * @param securityScope
	 */
	void saveScope(FormSecurityScope securityScope);
	
	/**
	 * 查询Scope表不加过滤的 返回所有的List集合，
	 * @param fid
	 * @return
	 */
	List queryAllScopeByFid(String fid);
	
	/**
	 * 拷贝FormSecurity安全域控制方案
	 * @param newFid 新的表单FID
	 * @param oldFid 被拷贝的表单FID
	 */
	void copyFormSecurity(String newFid,String oldFid);
	
}
