/*
 * Handles logon and logoff for a prototype-scoped controller and returns view names built from
 * CommonUtil.getFormUser() plus a suffix. Logon authenticates through the execution service,
 * stores the user in MFormContext and routes by role. Logoff sets FLAG to '0' on the user's
 * MF_ORG_USER row, ends a live session, and clears the stored service and context user. A private
 * helper rewrites an HQL string into table and column names using Hibernate mapping metadata.
 */
package com.gallarel.form.admin.logon.action;

import com.gallarel.api.MFExecutionAgent;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFUser;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.dasservice.DASAgent;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.logon.service.LogonService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.office.common.oplog.AuditInfoHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Resource;

import org.hibernate.cfg.Configuration;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.springframework.context.annotation.Scope;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;
import org.springframework.stereotype.Controller;

@Controller
@Scope(value = "prototype")
public class BPMLogonAction extends BaseAction
{
    @Resource
    LogonService logonService;

    /**
     * Authenticates the posted logonName and password. It returns the base view for designers and
     * "config" for SysAdmin or SubSysAdmin. A blank name, a null user, any other role or any
     * exception gives the base view plus "_error".
     */
    @SuppressWarnings("unchecked")
    public String logon()
    {
        String resultPage = CommonUtil.getFormUser();
        new AuditInfoHelper();
        isMobile();
        String logonName = request.getParameter("logonName");
        String password = request.getParameter("password");
        // A null, empty or whitespace-only name returns the error view before any logon attempt.
        if (logonName == null || logonName.trim().length() <= 0)
        {// 无效用户名
            return resultPage + "_error";
        }
        else
        {
            try
            {
                logonName = logonName.trim();
                MFExecutionService mfe = MFExecutionAgent.getExecutionService();
                // Any exception from here to the end of the try goes to the catch, which sets
                // InvalidPsd and returns the error view.
                mfe.logon(logonName, password);
                MFUser user = mfe.getMFUser();
                String userName = user == null ? null : user.getUserName();
                if (user != null)
                {
                    // The service is stored on the action only for a non-null user; logoff later
                    // reads it back through getMFExecutionService.
                    this.setMFExecutionService(mfe);
                    // 将User保存到FormContext
                    MFormContext.setUser(user);
                    List<String> roleIds = user.getRoleIds();
                    // Designer is tested first, so a user holding both designer and an admin role
                    // gets the designer page. Both success branches set phase 3 in MFormContext.
                    if (roleIds.contains("designer"))//普通表单设计者角色
                    {
                        MFormContext.setPhaseId(3);
                        return resultPage;
                    }
                    else if (roleIds.contains("SysAdmin") || roleIds.contains("SubSysAdmin"))
                    {// 登录成功进入主页
                        MFormContext.setPhaseId(3);
                        request.setAttribute("userName", userName);
                        return "config";
                    }
                    else
                    {// 角色验证失败
                        // A valid user with no recognised role gets the same InvalidPsd flag as a
                        // failed logon, then falls through to the final return.
                        request.setAttribute("InvalidPsd", "true");
                        resultPage += "_error";
                    }
                }
                else
                {// 用户验证不通过
                    request.setAttribute("InvalidUser", "true");
                    resultPage += "_error";
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // 验证不通过
                request.setAttribute("InvalidPsd", "true");
                resultPage += "_error";

            }
            return resultPage;
        }
    }
    
    /**
     * Ends the current user's session and returns the base view plus "_logoff". The flag update
     * runs before the session check, and the empty catch ignores errors from logoff or from
     * clearing the context.
     */
    public String logoff()
    {
        String resultPage = CommonUtil.getFormUser();
        new AuditInfoHelper();
        MFExecutionService mfe = this.getMFExecutionService();
        DataService dataService = (DataService) MFormContext.getService("DataService");
        if (mfe != null)
        {
            MFUser user = mfe.getMFUser();
            // escape quotes so the user id cannot break out of the SQL literal
            String objsql = "UPDATE MF_ORG_USER set FLAG='0' where USER_ID = '"+String.valueOf(user.getUserId()).replace("'", "''")+"'";
            dataService.executeSql(objsql, null, null);
        }
        try
        {
            // logoff is called only on a live session. If it throws, the two clearing steps are
            // skipped and the catch swallows the error, but the method still returns normally.
            if (mfe != null && mfe.isValidSession())
                mfe.logoff();
            this.setMFExecutionService(null);
            MFormContext.setUser(null);
        }
        catch (Exception e)
        {
        }
        return resultPage+"_logoff";
    }

    public LogonService getLogonService()
    {
        return logonService;
    }

    public void setLogonService(LogonService logonService)
    {
        this.logonService = logonService;
    }

    /**
     * Returns true only when the lowercased User-Agent contains both "iphone" and "mobile" at
     * positions after the first character, because indexOf > 0 rejects a match at index 0. A
     * missing header gives false.
     */
    private boolean isMobile()
    {
        final String header = getRequest().getHeader("USER-AGENT");
        if (header == null)
            return false;
        final String ua = header.toLowerCase();
        boolean flag = false;
        if ((ua.indexOf("iphone") > 0) && (ua.indexOf("mobile") > 0))
            flag = true;
        return flag;
    }

    
    /**
     * Rewrites HQL toward SQL. The first occurrence of entityName becomes its mapped table name.
     * For each mapped property, the first "name " occurrence becomes its first column name, and
     * the identifier is replaced last. Null hql is returned unchanged.
     */
    @SuppressWarnings("unused")
    private String convertHql(String entityName,String hql){
        if(hql==null)return hql;
        DASAgent.getFormDASService();
        // The "&" prefix makes Spring return the LocalSessionFactoryBean itself instead of the
        // SessionFactory it builds, and that bean exposes the Hibernate Configuration.
        LocalSessionFactoryBean configBean=(LocalSessionFactoryBean)SpringAdapter.getBean("&sessionFactory");
        org.hibernate.cfg.Configuration conf=configBean.getConfiguration();
        PersistentClass persistentClass=conf.getClassMapping(entityName);
        String tableName= persistentClass.getTable().getName();
        int i=hql.indexOf(entityName);
        // A space is appended after the table name. For example, entity "User" mapped to table
        // "T_USER" turns "from User u" into "from T_USER  u", with two spaces.
        hql=hql.substring(0,i)+tableName+" "+hql.substring(i+entityName.length());
        final Iterator pros=persistentClass.getPropertyIterator();
        Column column;
        Property p ;
        String propertyName;
        Iterator colmunIterator;
        HashMap items=new HashMap();
        while(pros.hasNext()){
            p=(Property)pros.next();
            propertyName=p.getName();
            colmunIterator=p.getColumnIterator();
          
            // Only a property's first column is used, and each pass replaces only the first match
            // of "name " in the current string.
            if(colmunIterator.hasNext()){
                column=(Column)colmunIterator.next();
                column.getName();
                items.put(propertyName, column.getName());
                String com=propertyName+" ";
                i=hql.indexOf(com);
                if(i>=0){
                    hql=hql.substring(0,i)+column.getName()+" "+hql.substring(i+com.length());
                }
                
            }
        }
        p=persistentClass.getIdentifierProperty();
        colmunIterator=p.getColumnIterator();
        while(colmunIterator.hasNext()){
            column=(Column )colmunIterator.next();
            column.getName();
            String com=p.getName()+" ";
            // This search looks for the bare identifier name, but the cut skips the name plus one
            // character. The character after the name is therefore removed and replaced by the
            // added space.
            i=hql.indexOf(p.getName());
            if(i>=0){
                hql=hql.substring(0,i)+column.getName()+" "+hql.substring(i+com.length());
            }
        }
        return hql;
    }

}
