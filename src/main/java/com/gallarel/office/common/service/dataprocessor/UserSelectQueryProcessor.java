/*
 * Reads the userIds and optType request parameters and turns each semicolon-separated entry into
 * an office.common.selorg.QueryUser data object. Each entry's display name is looked up through
 * the DataService with one query per lookup. loadData accepts only a QueryForm, sets the
 * cached-query flag when needed, and then calls loadDataForQueryForm. That method asks
 * queryAllUsers for the rows and writes the total, the paging fields and the data back onto the
 * form. No state is kept in the instance, so every call depends only on the current request's
 * parameters.
 */
package com.gallarel.office.common.service.dataprocessor;

import com.gallarel.app.api.AppContext;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds QueryUser rows with allId, allName and type from the userIds parameter, resolving each
 * entry's display name through lookups.
 */
public class UserSelectQueryProcessor implements DataProcessor {

    public void UserSelectQueryProcessor() {
    }

    public void loadData(Object dataProvider) {
        // The single-argument form passes a null condition, which the two-argument form never
        // reads anyway.
        loadData(dataProvider, null);
    }

    public void loadData(Object dataProvider, String condition) {
        // A null provider, or anything other than a QueryForm, is ignored and the form is left
        // untouched.
        if(dataProvider != null && dataProvider instanceof QueryForm) {
            QueryForm qf = (QueryForm)dataProvider;
            if(qf.isQueryCached())
                AppContext.setQueryCachedFlag(true);
            loadDataForQueryForm(qf);
        }
    }

    /**
     * There is no paging. The whole list is read, and its size becomes the total count.
     */
    private void loadDataForQueryForm(QueryForm qf) {
        List listData = null;
        // 进行查询
        listData = queryAllUsers(qf);
        // queryAllUsers always returns a list, empty when no ids are given, so the total here is
        // that list's size.
        if(listData != null) {
            qf.setTotalCount(listData.size());
            if(qf.isQueryAll()) {
                qf.setPerPageCount(listData.size());
                qf.setCurrentPageNumber(1);
            }
        }else{
            qf.setTotalCount(0);
        }

        if(listData == null)
            listData = new ArrayList();
        
        // The rows are copied into a new ArrayList before being handed to the form.
        ArrayList result = new ArrayList();
        
        result.addAll(listData);
        
        qf.setData(result);
    }
    
    private List queryAllUsers(QueryForm qf){
        // Rows are appended in the order their entries appear in the parameter.
        List<DataObject> list = new ArrayList<DataObject>();
        DataService ds = (DataService)MFormContext.getService("DataService");
        String userIds = MFormContext.getParameter("userIds");
        String optType = MFormContext.getParameter("optType");
        // Without optType, each entry is "id:type". With any optType, every entry is a plain user
        // id and gets type 1.
        if(optType == null || "".equals(optType)){
            if(!"".equals(userIds) && userIds != null){
                // entries are "id:type"; type 1 user, 2 department, 3 role, 4 "depId,roleId"
                String[] entries = userIds.split(";");
                for (int j = 0; j < entries.length; j++) {
                    String entry = entries[j];
                    DataObject dbo=DataObjectHelper.getDataObjectOfEntity("office.common.selorg.QueryUser");
                    // For "u1:1", entryParts is ["u1","1"]. An entry with no colon gives a
                    // one-element array, and reading entryParts[1] then throws
                    // ArrayIndexOutOfBoundsException.
                    String[] entryParts = entry.split(":");
                    // allId keeps the raw id part, so for type 4 it is the whole "depId,roleId"
                    // pair.
                    dbo.setString("allId", entryParts[0]);
                    StringBuffer hql = null;
                    if("1".equals(entryParts[1])){
                        hql = new StringBuffer("select userName from foundation.org.User");
                        hql.append(" where ");
                        hql.append(" userId='" + entryParts[0].replace("'", "''") + "'");
                        dbo.setString("allName",(String)ds.queryValue(hql.toString(),null));
                    }else if("2".equals(entryParts[1])){
                        hql = new StringBuffer("select depName from foundation.org.Department");
                        hql.append(" where ");
                        hql.append(" sequenceId='" + entryParts[0].replace("'", "''") + "'");
                        dbo.setString("allName",(String)ds.queryValue(hql.toString(),null));
                    }else if("3".equals(entryParts[1])){
                        hql = new StringBuffer("select roleName from foundation.org.Role");
                        hql.append(" where ");
                        hql.append(" roleId='" + entryParts[0].replace("'", "''") + "'");
                        dbo.setString("allName",(String)ds.queryValue(hql.toString(),null));
                    }else if("4".equals(entryParts[1])){
                        // For "d1,r1:4", the department is looked up by d1 and the role by r1.
                        // Without a comma, depRoleIds[1] throws ArrayIndexOutOfBoundsException.
                        String[] depRoleIds = entryParts[0].split(",");
                        hql = new StringBuffer("select depName from foundation.org.Department");
                        hql.append(" where ");
                        hql.append(" sequenceId='" + depRoleIds[0].replace("'", "''") + "'");
                        StringBuffer hql2 = new StringBuffer("select roleName from foundation.org.Role");
                        hql2.append(" where ");
                        hql2.append(" roleId='" + depRoleIds[1].replace("'", "''") + "'");
                        // The two names are joined with a space. If either lookup returns null,
                        // string concatenation inserts the text "null" in its place.
                        dbo.setString("allName",(String)ds.queryValue(hql.toString(),null) + " " +(String)ds.queryValue(hql2.toString(),null));
                    }
                    // The type is stored as given even when it is none of 1 to 4, in which case
                    // allName is never set.
                    dbo.setString("type", entryParts[1]);
                    list.add(dbo);
                }
            }
        }else{
            // Empty or absent userIds gives an empty list in this mode as well.
            if(!"".equals(userIds) && userIds != null){
                // As above, trailing empty pieces are dropped. For example, "u1;u2" gives two rows
                // in that order.
                String[] ids = userIds.split(";");
                if(ids.length > 0){
                    for (int i = 0; i < ids.length; i++) {
                        DataObject dbo=DataObjectHelper.getDataObjectOfEntity("office.common.selorg.QueryUser");
                        StringBuffer hql = new StringBuffer("select userName from foundation.org.User");
                        hql.append(" where ");
                        hql.append(" userId='" + ids[i].replace("'", "''") + "'");
                        dbo.setString("allName", ids[i]);
                        // The name from the User lookup replaces the raw id stored just before it,
                        // so allName ends up null when no user matches.
                        dbo.setString("allName",(String)ds.queryValue(hql.toString(),null));
                        // In this mode every row is tagged as a user, whatever the id refers to.
                        dbo.setString("type", "1");
                        list.add(dbo);
                    }
                }
            }
        }
        
        return list;
    }
}
