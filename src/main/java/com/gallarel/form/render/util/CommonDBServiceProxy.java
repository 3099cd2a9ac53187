/*
 * Loads runtime data for form components through a DataService: option lists for select items, and
 * stored file records for single and multiple upload fields. A lazily created singleton fetches
 * the service once in its constructor. getSelectItemsData chooses its source by the items' data
 * type: either a code row plus its custom-code settings, which name an entity, filter and order,
 * or the form store. The upload methods build a query from the component's condition and copy each
 * result row's mapped properties onto MatrixFile objects. Query caching is switched on through
 * AppContext around select-item loading and switched off again in finally blocks.
 */
package com.gallarel.form.render.util;

import com.gallarel.app.api.AppContext;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormException;
import com.gallarel.form.core.HelperBeansRegistry;
import com.gallarel.form.core.el.ExpressionConverter;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.engine.foundation.FormStoreImpl;
import com.gallarel.form.model.component.basic.FileUpload;
import com.gallarel.form.model.component.basic.MultiFileUpload;
import com.gallarel.form.model.component.basic.SelectItems;
import com.gallarel.form.model.component.composite.MatrixFile;
import com.gallarel.form.render.runtime.basic.FileUploadRenderer;
import com.gallarel.form.render.runtime.basic.MultiFileUploadRenderer;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommonDBServiceProxy {
	/**
	 * Set to 1 only after INSTANCE is assigned, inside the class lock, so the constructor runs
	 * once.
	 */
	private static volatile int hasInitialized=0;
	private static CommonDBServiceProxy INSTANCE=null;
	/**
	 * Public, non-final property names that the 'code' branch of getSelectItemsData sets as item
	 * label and item value.
	 */
	public static String PARAMETER_ENTIRY_LABEL="name";
	public static String PARAMETER_ENTIRY_VALUE="id";
	public static CommonDBServiceProxy getInstance(){
		// This unlocked check is the fast path; the second check inside the lock stops two threads
		// that both saw 0 from each building an instance.
		if ( hasInitialized==0 ){
			synchronized( CommonDBServiceProxy.class ){
			  if( hasInitialized==0 ){
			  	INSTANCE=new CommonDBServiceProxy();
			  	hasInitialized=1;
			  }
			}
		}
		return INSTANCE;		
	}
	DataService ds=null;
	private CommonDBServiceProxy(){
		// Looked up by name once per singleton; both upload methods query through this field,
		// while the custom branch of getSelectItemsData fetches its own bean from SpringAdapter.
		ds=(DataService)MFormContext.getService("DataService");	
	}
	/**
	 * 从Store中填充下拉数据源
	 *
	 */
	public SelectItems getSelectItemsData(SelectItems items){
		// Turns query caching on for the whole call when the component asks for it; the outer
		// finally turns it off again, even if a branch throws.
		if(items.isQueryCached()){
			AppContext.setQueryCachedFlag(true);
		}
		try {
		// The data type must be non-null; an unknown type matches no branch, and the items are
		// returned unchanged.
		if( items.getDataType().equals("custom")){
			if( items.getCatalogId()==null )
				throw new RuntimeException("getDataType=custom,expect parentName not null!");
			DataService dbService=(DataService)SpringAdapter.getBean("DataService");
			// The catalog id is matched against MCode.id; with no match the option list becomes an
			// empty list rather than null.
			List list=dbService.queryList(" from com.gallarel.form.model.MCode where id='"+items.getCatalogId()+"'", null);//这里catalogId就是parentName			
			String codeUUID=null;
			if( list==null || list.size()==0){
				items.setValue(new ArrayList());
			}else{
				DataObject nav=(DataObject)list.get(0);
				codeUUID=nav.getString("uuid");
				// Only the first MCustomCode row for that code's uuid is used; it supplies the
				// label and value property names, entity, filter and order text.
				List cusDatas=dbService.queryList("from com.gallarel.form.model.MCustomCode where codeUUID='"+codeUUID+"'", null);
				if( cusDatas==null || cusDatas.size()==0){
					items.setValue(new ArrayList());
				}else{
					nav=(DataObject)cusDatas.get(0);		
					String itemLable=nav.getString("itemLable");
					String itemValue=nav.getString("itemValue");
					String entity=nav.getString("entity");
					String filter=nav.getString("filter");
					String order=nav.getString("order");
					// Drops a leading qualifier, so 'c.name' becomes 'name'; since index must be
					// above 0, '.name' or 'name' is left as it is.
					int index=itemLable.indexOf(".");
					if( index>0 ) itemLable=itemLable.substring(index+1);
					index=itemValue.indexOf(".");
					if( index>0 ) itemValue=itemValue.substring(index+1);
					items.setItemLabel(itemLable);
					items.setItemValue(itemValue);
					StringBuilder sb=new StringBuilder("from ");
					sb.append(entity);
					String queryCondition=items.getQueryCondition();	
					//来自配置项目的条件(QueryCondition)
					if( queryCondition!=null && queryCondition.trim().length()>0 ){
						//来自数据库配置的条件(customCode)
						if( filter!=null && filter.trim().length()>0)
							filter=filter+" and "+queryCondition;			
						else
							filter=queryCondition;
					}
					// The combined filter, e.g. "status=1 and type='A'", is evaluated by the
					// expression converter and turned into text before it follows ' where '.
					if( filter!=null && filter.trim().length()>0){
						ExpressionConverter converter=HelperBeansRegistry.getExpressionConverter();
						filter = "" + converter.getValue(filter);
						
						sb.append(" where ");
						sb.append(filter);
					}			
					// The order text is appended as is after a space, so it must carry its own
					// 'order by' keyword.
					if( order!=null && order.trim().length()>0){
						sb.append(" ");
						sb.append(order);
					}			
					// For example 'from Dept where status=1 order by name'; the rows returned
					// become the option list.
					List data=dbService.queryList(sb.toString(), null);
					items.setValue(data);
				}
			}
		}else if (items.getDataType().equals("code")){
			// Unlike the custom branch, an empty catalog id is rejected here as well as a null
			// one.
			if( items.getCatalogId()==null || "".equals(items.getCatalogId()) )
				throw new RuntimeException("getDataType=code,expect parentName not null!");
			items.setItemLabel(PARAMETER_ENTIRY_LABEL);
			items.setItemValue(PARAMETER_ENTIRY_VALUE);
			List data=new ArrayList();
			// Caching is forced on for the store lookup, whatever isQueryCached says, and cleared
			// in the inner finally; an MFormException is printed and leaves an empty list.
			try {
				AppContext.setQueryCachedFlag(true);
				FormStore store=new FormStoreImpl();
				data=store.getSelectItems(items.getCatalogId(),items.getQueryCondition());
			} catch (MFormException e) {
				e.printStackTrace();
			} finally {
				AppContext.setQueryCachedFlag(false);
			}
			items.setValue(data);
		}else if (items.getDataType().equals("pageVar")){
			// pageVar items query nothing; the branch only checks that the item value and label
			// names are present and leaves the value as it was.
			if( items.getItemValue()==null || "".equals(items.getItemValue()) )
				throw new RuntimeException("getDataType=pageVar,expect itemKey not null!");
			if( items.getItemLabel()==null || "".equals(items.getItemLabel()) )
				throw new RuntimeException("getDataType=pageVar,expect itemLabel not null!");
		}
		
		} finally {
		if(items.isQueryCached()){
			AppContext.setQueryCachedFlag(false);
		}	
		
		}
		return items;
	}
	
	/**
	 * 拼装对应的表名(全名)
	 *
	 */
	private String getDBObjectFullName(String namespace,String localeName){
		String result="";
		String packageName=namespace.substring("http://".length()).trim();
		packageName=packageName.replace('/','.');
		packageName=packageName.replace('\\','.');
		result=packageName+"."+localeName;	
		return result;
	}

	/**
	 * Returns one MatrixFile per row found; a blank condition returns an empty list without
	 * querying. The condition is evaluated as an expression first; without 'from ' it becomes the
	 * where clause on the component's entity, e.g. "ownerId='7'" gives "from Attachment where
	 * ownerId='7'".
	 */
	public List getUploadFileData(MultiFileUpload uploadFile){
		List result=new ArrayList();		
		
		String conditions=uploadFile.getQueryCondition();
		if( conditions==null || conditions.trim().length()==0 ){
			return result;
		}		
		ExpressionConverter converter=HelperBeansRegistry.getExpressionConverter();
		conditions = "" + converter.getValue(conditions);
		// The check is case-insensitive, so a full query such as 'FROM Attachment where ...' is
		// used unchanged.
		if( conditions!=null && conditions.toLowerCase().indexOf("from ")<0)
			conditions="from "+uploadFile.getEntity()+" where "+conditions; 
		else if( conditions==null )
			conditions="from "+uploadFile.getEntity();
		MultiFileUploadRenderer.validateUploadFileAttribute(uploadFile, "encode");
		List tempFiles=ds.queryList(conditions, null);
		Iterator iter=tempFiles.iterator();
		while( iter.hasNext() ){
			DataObject tempFile=(DataObject)iter.next();
			MatrixFile testFile=new MatrixFile();
			// Bytes are read only for database storage, meaning a store type of null or 'db';
			// other store types leave contents unset.
			if( uploadFile.getStoreType()==null || "db".equals(uploadFile.getStoreType())){
				testFile.setContents(((tempFile.getBytes(uploadFile.getContents()))));
			}
			// Every row needs a non-null id and a length value that casts to Long, while name and
			// type are copied only when both the mapping and the row value exist.
			testFile.setId(tempFile.get(uploadFile.getFileId()).toString());
			testFile.setLength((Long)(tempFile.get(uploadFile.getLength())));
			if( uploadFile.getFileName()!=null && tempFile.get(uploadFile.getFileName())!=null )
				testFile.setName((tempFile.get(uploadFile.getFileName()))+"");
			if( uploadFile.getType()!=null && tempFile.get(uploadFile.getType())!=null )
				testFile.setType((tempFile.get(uploadFile.getType()))+"");
			result.add(testFile);
		}		
		return result;
	}
	/**
	 * Returns the first row with a non-blank id, or null when the condition is blank or no row
	 * qualifies. Unlike getUploadFileData, the condition is not passed through the expression
	 * converter.
	 */
	public MatrixFile getUploadFileBaseData(FileUpload uploadFileBase){
		MatrixFile result=new MatrixFile();				
		String conditions=uploadFileBase.getQueryCondition();
		if( conditions==null || conditions.trim().length()==0 ){
			return null;
		}	
		if(  conditions.toLowerCase().indexOf("from ")<0)
			conditions="from "+uploadFileBase.getEntity()+" where "+conditions;
		
		FileUploadRenderer.validateUploadFileBaseAttribute(uploadFileBase, "encode");
		List tempFiles=ds.queryList(conditions, null);
		Iterator iter=tempFiles.iterator();
		while( iter.hasNext() ){
			DataObject tempFile=(DataObject)iter.next();
			
			if( uploadFileBase.getStoreType()==null || "db".equals(uploadFileBase.getStoreType())){
				result.setContents((tempFile.getBytes(uploadFileBase.getContents())));
			}
			result.setId(tempFile.get(uploadFileBase.getFileId()).toString());
			result.setLength((Long)(tempFile.get(uploadFileBase.getLength())));
			if( uploadFileBase.getFileName()!=null && tempFile.get(uploadFileBase.getFileName())!=null )
				result.setName((tempFile.get(uploadFileBase.getFileName()))+"");
			if( uploadFileBase.getType()!=null && tempFile.get(uploadFileBase.getType())!=null )
				result.setType((tempFile.get(uploadFileBase.getType()))+"");
			// A row with a blank id is skipped, but fields already copied into result remain until
			// the next row overwrites them.
			if( result.getId()==null || result.getId().trim().length()==0 ){
				continue; 
			} 
			return result;
		}		
		return null;
	}

}
