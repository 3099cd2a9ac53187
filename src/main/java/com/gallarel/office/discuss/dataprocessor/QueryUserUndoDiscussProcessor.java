/*
 * Lists the users in a survey's published departments who have no row in the form's default data.
 * loadData first fills the QueryForm through DefaultDataProcessor and collects the userId of each
 * loaded row. It then reads the survey's publicDepId by the surveyId request parameter, turns it
 * into department ids, and fetches all user ids in those departments. Users already in the loaded
 * rows are removed. Each remaining user is looked up with name and department name and becomes a
 * SurveyRealTimeQuery object, and these objects replace the form's data. When publicDepId comes
 * back null or no users remain, the form gets an empty list and a count of zero.
 */
package com.gallarel.office.discuss.dataprocessor;

import com.gallarel.api.MFExecutionService;
import com.gallarel.app.api.AppContext;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;
import com.gallarel.form.model.component.data.DefaultDataProcessor;
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.office.investigation.common.CommonHelper;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * query had not gone discuss users
 * 
 */
@SuppressWarnings("unchecked")
public class QueryUserUndoDiscussProcessor implements DataProcessor {

    @Override
    public void loadData(Object dataProvider) {
        // Delegates to the two-argument form with no condition.
        loadData(dataProvider, null);
    }

    @Override
    public void loadData(Object dataProvider, String conditions) {
        if (dataProvider != null && dataProvider instanceof QueryForm) {
            QueryForm qf = (QueryForm) dataProvider;
            if (qf.isQueryCached()) {
                AppContext.setQueryCachedFlag(true);
            }
            // The default processor runs the form's own query first, so qf.getData holds the rows
            // whose users are then excluded.
            DefaultDataProcessor processor = new DefaultDataProcessor();
            processor.loadData(qf);

            DataService ds = (DataService) MFormContext.getService("DataService");
            List<DataObject> data = (List) qf.getData();
            List<DataObject> newDataList = new ArrayList<DataObject>();
            Set<String> userIdsSet = new HashSet<String>();
            MFExecutionService service = (MFExecutionService) SessionContextHolder.getSession().getAttribute(
                    "ExecutionService");
            for (int i = 0; i < data.size(); i++) {
                DataObject dataObject = data.get(i);
                String userId = (String) dataObject.get("userId");
                // A set is used so that several rows for one user count once.
                userIdsSet.add(userId);
            }

            String surveyId = MFormContext.getParameter("surveyId");
            // 转义单引号，防止HQL注入
            String safeSurveyId = surveyId == null ? null : surveyId.replace("'", "''");
            String getAreaIdsHql = "select publicDepId from comprehensive.survery.surverymodule.SurveryInfoBo where mBizId='"
                    + safeSurveyId + "'";
            // publicDepId holds "id:type" parts, as a survey's publication writes it: the ids of type 2, departments
            String publicDepId = (String) ds.queryValue(getAreaIdsHql, null);
            if (publicDepId == null) {
                qf.setTotalCount(0);
                qf.setData(newDataList);
                return;
            }
            // Removes a ":2" suffix when it is followed by ";" or the end of the string, keeping
            // the separator: "d1:2;d2:2" becomes "d1;d2", while "d1:2;x:3" becomes "d1;x:3".
            String areaIds = publicDepId.replaceAll(":2(;|$)", "$1");
            StringBuffer areaDepStr = new StringBuffer();
            StringBuffer authOrgBuf = new StringBuffer();
            areaDepStr.append("(");
            // The helper's result is wrapped in parentheses to form the IN list for the native
            // query below.
            areaDepStr.append(CommonHelper.getHasAuthSubOrgDep(areaIds, authOrgBuf));
            areaDepStr.append(")");

            String getUserSql = "select USER_ID from mf_user_in_org where DEP_ID in " + areaDepStr.toString();
            // A user who belongs to several of these departments is returned more than once; the
            // set below collapses the duplicates.
            List<String> allUserIdList = (List<String>) ds.querySqlList(getUserSql, null, null);
            Set<String> allUserIdsSet = new HashSet<String>();
            allUserIdsSet.addAll(allUserIdList);
            // After removeAll, only users in the departments who have no loaded row are left.
            allUserIdsSet.removeAll(userIdsSet);
            // 所有用户均已参与时无需再查询
            if (allUserIdsSet.isEmpty()) {
                qf.setTotalCount(0);
                qf.setData(newDataList);
                return;
            }
            StringBuffer allUserIdsStrBuf = new StringBuffer();
            allUserIdsStrBuf.append("(");
            for (String finalUserId : allUserIdsSet) {
                allUserIdsStrBuf.append("'");
                allUserIdsStrBuf.append(finalUserId);
                allUserIdsStrBuf.append("',");
            }
            // This drops the trailing comma, e.g. {u1,u2} gives ('u1','u2'). The early return
            // above guarantees at least one entry.
            allUserIdsStrBuf.delete(allUserIdsStrBuf.length() - 1, allUserIdsStrBuf.length());
            allUserIdsStrBuf.append(")");

            String getFinalDataSql = "select a.USER_ID,a.USER_NAME,b.DEP_NAME from mf_org_user a,mf_org_dep b,mf_user_in_org c where a.USER_ID=c.USER_ID and b.SEQUENCE_ID=c.DEP_ID and a.USER_ID in "
                    + allUserIdsStrBuf.toString();
            // The join returns one row per membership of [USER_ID, USER_NAME, DEP_NAME], across
            // all of a user's departments. A user in two departments therefore gives two rows, and
            // column 0 is not copied into the result.
            List<Object[]> finalData = ds.querySqlList(getFinalDataSql, null, null);
            for (Object[] newDataObjArr : finalData) {
                DataObject newData = DataObjectHelper
                        .getDataObjectOfEntity("comprehensive.survery.surverymodule.SurveyRealTimeQuery");
                newData.set("userName", newDataObjArr[1]);
                newData.set("userDepName", newDataObjArr[2]);
                newDataList.add(newData);
            }

            // The count is the number of rows built, which can exceed the number of distinct
            // users.
            qf.setTotalCount(newDataList.size());
            qf.setData(newDataList);
        }
    }
}
