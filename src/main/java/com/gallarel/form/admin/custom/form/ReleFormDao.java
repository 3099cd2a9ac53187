/*
 * Rebuilds the stored field references of the form in the current context. SaveRele first deletes
 * every ReleForm row whose curfdid is that form's id. It then saves one new row for each
 * referenced field that FormReleHelper reports.
 */
package com.gallarel.form.admin.custom.form;

import com.gallarel.form.admin.common.foundation.BaseDao;
import com.gallarel.form.admin.custom.helper.CommonHelper;
import com.gallarel.form.admin.custom.helper.FormReleHelper;
import com.gallarel.form.model.form.FormModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Session;
import org.springframework.stereotype.Repository;

@Repository("ReleFormDao")
public class ReleFormDao extends BaseDao {
	
	public void SaveRele()
	{
		Session session = this.getSession();
		FormReleHelper fh =new FormReleHelper();
		FormModel formModel = CommonHelper.getFormModel();
		delete(formModel.getId());
		try 
		{
		    // Maps a referenced form id to its field names. For example, {B: {x, y}} saves the
		    // rows (cur, B, x) and (cur, B, y). A null or empty set adds nothing.
		    Map<String, Set<String>> usedFieldMap = fh.getReleField();
			for (Map.Entry<String, Set<String>> entry : usedFieldMap.entrySet()) {
				String relefdid = entry.getKey();
				Set<String> fileSet = entry.getValue();
				if(fileSet!=null && fileSet.size()>0)
				{
					for(String value : fileSet)
					{
						//保存
						ReleForm rf = new ReleForm();
						rf.setCurfdid(formModel.getId());
						rf.setRelefdid(relefdid);
						rf.setReleprop(value);
						session.save(rf);
					}
				}
			}
			
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Rethrown as unchecked so that, when called through ReleFormServiceImpl, Spring's
			// default rule rolls back the transaction and the earlier delete is undone.
			throw new RuntimeException(e);
		}
	
	} 
	
    //删除
	public void delete(String mBizId) {
		String ophql = "delete from ReleForm where curfdid=?";
		List params = new ArrayList();
		params.add(mBizId);
		this.updateHql(ophql, params);
	}
	
	
}
