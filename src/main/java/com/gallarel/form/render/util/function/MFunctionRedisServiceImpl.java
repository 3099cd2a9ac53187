/*
 * Caches function data in Redis for building the current user's function list. The hash
 * Matrix:group2Function maps a group id to a comma-joined string of function ids,
 * Matrix:functionData maps a function id to its JSON, and the set Matrix:overallFunction holds the
 * default function ids. getFunctions ties these together: it takes the user's security group ids,
 * adds the default ids, removes duplicates and resolves the rest to entities sorted by
 * functionIndex. A cache miss at any step reads from the data service and writes the result back.
 * The delete methods remove hash fields so that the next read reloads them.
 */
package com.gallarel.form.render.util.function;

import com.gallarel.api.identity.MFUser;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.util.CommonUtil;
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.util.MJedisUtil;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONObject;

public class MFunctionRedisServiceImpl implements MFunctionService {
    private static String MATRIX_GROUP_FUNCTION="Matrix:group2Function";

    private static String MATRIX_FUNCTION="Matrix:functionData";

    private static String MATRIX_FUNCTION_GROUP="Matrix:functionDataGroup";


    private static String MATRIX_OVERALL_FUNCTION="Matrix:overallFunction";

    private static String ENTITY_FUNCTION="foundation.function.Function";

    /**
     * Looked up when each instance is built; the factory creates a new instance on every call.
     */
    DataService dataService = ((DataService)MFormContext.getService("DataService"));

    @Override
    public List getRoleFunctionByRoleId(List<String> group) throws Exception {
        List<String> list=new ArrayList<String>();
        if(group.size()==0){
            return list;
        }
        String[] groupArr=group.toArray(new String[group.size()]);
        // Index i of the returned values is taken to match groupArr[i]. A null or blank value puts
        // that group on the rebuild list.
        List<String> functions= MJedisUtil.getInstance().hmget(MATRIX_GROUP_FUNCTION, groupArr);
        List<String> emptylist=new ArrayList<String>();
        if(functions!=null){
            for (int i=0;i<functions.size();i++)
            {
                String functionStr=functions.get(i);
                if(functionStr==null||functionStr.trim().length()==0){
                    emptylist.add(groupArr[i]);
                }else{
                    list.addAll(Arrays.asList(functionStr.split(",")));
                }
            }
        }
        if(emptylist!=null&& emptylist.size()>0){
            for (int i = 0; i <emptylist.size(); i++) {
                String groupId=emptylist.get(i);
                // Only one caller rebuilds a group's cache; the others wait and re-read it
                String mutexKey="mutext:key:" + groupId;
                // A false result means another caller already holds this group's lock.
                if(!MJedisUtil.getInstance().setNxEx(mutexKey, "1", 180)){
                    try {
                        //等待保存完菜单权限关系后，重新获取
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The waiter reads once after 50 ms; if the rebuild has not finished, the
                    // group's ids are loaded from the database instead.
                    int sizeBefore=list.size();
                    List<String> laodFun= MJedisUtil.getInstance().hmget(MATRIX_GROUP_FUNCTION, new String[]{groupId});
                    for(int j=0;j<laodFun.size();j++){
                        String functionStr=laodFun.get(j);
                        if(functionStr!=null&&functionStr.trim().length()!=0){
                            list.addAll(Arrays.asList(functionStr.split(",")));
                        }
                    }
                    // An unchanged size means the re-read found nothing. A group with no links in
                    // the database adds nothing either way, and because nothing is written for it,
                    // the next caller rebuilds it again.
                    if(list.size()==sizeBefore){
                        list.addAll(setRoleFunctionCache(groupId));
                    }
                }else{
                    // The lock holder rebuilds the cache and adds the ids to this result.
                    list.addAll(setRoleFunctionCache(groupId));
                    MJedisUtil.getInstance().del(new String[]{mutexKey});
                }
            }
        }
        for (String s : list) {
        }
        return list;
    }

    /**
     * Loads functions from the JSON cache, sorted by functionIndex; a cache miss fills the cache
     * and adds the loaded function to this result.
     */
    @Override
    public List getFunctionsById(String[] functionIds) {
        List functions=new ArrayList();
        // Values are read by position, so a miss at index i is loaded using functionIds[i]. An id
        // found neither in the cache nor in the database is left out.
        List<String>functionStrs=MJedisUtil.getInstance().hmget(MATRIX_FUNCTION, functionIds);
        for(int i=0;i<functionStrs.size();i++){
            String functionStr=functionStrs.get(i);
            if(!CommonUtil.isNullOrEmpty(functionStr)){
                JSONObject jsonObject = JSONObject.fromObject(functionStr);
                try {
                    functions.add(json2FunctionObj(jsonObject));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                DataObject loaded=setFunctionCache(functionIds[i]);
                if(loaded!=null){
                    functions.add(loaded);
                }
            }
        }
        Collections.sort(functions, new Comparator<DataObject>() {
            @Override
            public int compare(DataObject o1, DataObject o2) {
                // Sorts by ascending functionIndex. For example, indexes 3 and 10 give -7, so the
                // function with index 3 comes first.
                return o1.getInt("functionIndex")-o2.getInt("functionIndex");
            }
        });
        return functions;
    }

    @Override
    public List setRoleFunctionCache(List group) {
        List<String> functionIdList=new ArrayList<String>();
        for(Object groupId:group){
            List groupFunctionIds = setRoleFunctionCache(groupId);
            if(groupFunctionIds!=null &&groupFunctionIds.size()>0){
                functionIdList.addAll(groupFunctionIds);
            }
        }
        return functionIdList;
    }

    /**
     * Queries the group's links and stores them as one comma-joined string, so F1 and F2 become
     * "F1,F2". The ids are returned as a list, and nothing is written for a group with no links.
     */
    private List setRoleFunctionCache(Object groupId){
        StringBuffer stringBuffer=new StringBuffer();
        List<String> functionIdList=new ArrayList<String>();
        List<DataObject> list=dataService.queryList("from foundation.group.GroupHasFunction where mGroupUuid=?",new Object[]{groupId});
        for(DataObject obj:list){
            if(stringBuffer.length()>0){
                stringBuffer.append(",");
            }
            stringBuffer.append(obj.getString("functionId"));
            functionIdList.add(obj.getString("functionId"));
        }
        if(stringBuffer.length()>0){
            MJedisUtil.getInstance().hset(MATRIX_GROUP_FUNCTION ,groupId.toString(), stringBuffer.toString());
        }
        return functionIdList;
    }


    @Override
    public DataObject setFunctionCache(String functionId){
        // The entity is returned even if writing it to the cache fails, because conversion errors
        // are caught and printed.
        DataObject function= (DataObject) dataService.queryObject("from " + ENTITY_FUNCTION + " where functionId=?", new Object[]{functionId});
        try {
            if(function!=null){
                MJedisUtil.getInstance().hset(MATRIX_FUNCTION, functionId, convert2FunctionJson(function).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return function;
    }

    @Override
    public List getOverallFunctionCache() {
        // An absent or empty set counts as a miss and triggers a reload from the database.
        Set<String> overallFunctions = MJedisUtil.getInstance().smembers(MATRIX_OVERALL_FUNCTION);
        if(overallFunctions!=null&&!overallFunctions.isEmpty()){
            return new ArrayList<String>(overallFunctions);
        }
      return setOverallFunctionCache();
    }

    @Override
    public List setOverallFunctionCache() {
        // Only functions flagged both default and visible are included. The Redis set keeps no
        // order, so a later cache hit may return these ids in another order; getFunctionsById
        // sorts them again.
        List list=dataService.querySqlList("SELECT M_FUNCTION_ID from mf_function WHERE M_IS_DEFAULT=1 AND M_IS_VISIBLE=1 order by M_FUNCTION_INDEX",null, null);
        // The cast needs every returned value to be a String; any other element makes toArray
        // throw ArrayStoreException.
        String[] array=(String[])list.toArray(new String[list.size()]);
        MJedisUtil.getInstance().sadd(MATRIX_OVERALL_FUNCTION, array);
        return list;
    }

    @Override
    public void deleteFunctionCache(String functionId) {
        MJedisUtil.getInstance().hdel(MATRIX_FUNCTION, functionId);
    }

    @Override
    public void deleteRoleFunctionCache(String roleId) {
        // Removes only the group's id list; the function JSON entries stay cached.
        MJedisUtil.getInstance().hdel(MATRIX_GROUP_FUNCTION, roleId);
    }

    @Override
    public void deleteFunction4RIdAndFId(String roleId,String functionId){
        // Removes both the group's id list and the function's JSON, so both reload on the next
        // read.
        MJedisUtil.getInstance().hdel(MATRIX_GROUP_FUNCTION, roleId);
        MJedisUtil.getInstance().hdel(MATRIX_FUNCTION, functionId);
    }

    /**
     * Writes the fields that json2FunctionObj reads back, including functionIndex, which the sort
     * relies on.
     */
    private JSONObject convert2FunctionJson(DataObject originalObj) throws Exception {
        JSONObject newObj = new JSONObject();
        if (originalObj != null) {
            newObj.accumulate("functionId", originalObj.getString("functionId"));
            newObj.accumulate("functionName", originalObj.getString("functionName"));
            newObj.accumulate("isCatalog", originalObj.getBoolean("isCatalog"));
            newObj.accumulate("functionValue", originalObj.getString("functionValue"));
            newObj.accumulate("lIconUrl", originalObj.getString("lIconUrl"));
            newObj.accumulate("sIconUrl", originalObj.getString("sIconUrl"));
            newObj.accumulate("parentId", originalObj.getString("parentId"));
            newObj.accumulate("functionIndex", originalObj.getInt("functionIndex"));
        }
        return newObj;
    }

    /**
     * functionId, functionName, isCatalog and functionIndex are read without a presence check, so
     * an entry missing one of them makes the getter throw. The caller then skips that entry. The
     * other string fields are copied only when present.
     */
    private DataObject json2FunctionObj(JSONObject originalObj) throws Exception {
        DataObject newObj = DataObjectHelper.getDataObjectOfEntity(ENTITY_FUNCTION);

        newObj.setString("functionId", originalObj.getString("functionId"));
        newObj.setString("functionName", originalObj.getString("functionName"));
        newObj.setBoolean("isCatalog", originalObj.getBoolean("isCatalog"));
        if(originalObj.containsKey("functionValue")){
            newObj.setString("functionValue", originalObj.getString("functionValue"));
        }
        if(originalObj.containsKey("lIconUrl")){
            newObj.setString("lIconUrl", originalObj.getString("lIconUrl"));
        }
        if(originalObj.containsKey("sIconUrl")){
            newObj.setString("sIconUrl", originalObj.getString("sIconUrl"));
        }
        if(originalObj.containsKey("parentId")){
            newObj.setString("parentId", originalObj.getString("parentId"));
        }
        newObj.setInt("functionIndex", originalObj.getInt("functionIndex"));
        return newObj;
    }


    @Override
    public List getFunctions() {
        MFUser user = MFormContext.getUser();
        List<String> functionIds=new ArrayList<String>();
        // With no current user, only the default functions are returned.
        if(user!=null){
            List groups= user.getSecurityGroups();
            List roleFunction=null;
            try {
                roleFunction = getRoleFunctionByRoleId(groups);
            } catch (Exception e) {
                e.printStackTrace();
            }
            functionIds.addAll(roleFunction);
        }
        List defaultFunctionIds=getOverallFunctionCache();
        functionIds.addAll(defaultFunctionIds);
        // LinkedHashSet removes duplicates and keeps first-seen order, so [F2, F1, F2] becomes
        // [F2, F1], with group ids ahead of default ids.
        List<String> distinctList = new ArrayList<String>(new LinkedHashSet<String>(functionIds));
        return getFunctionsById(distinctList.toArray(new String[distinctList.size()]));
    }
}
