package com.gallarel.office.performance.action;
import com.gallarel.app.api.Page;
import com.gallarel.app.api.model.PageVO;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.api.MFormContext;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PenetrationQueryAction extends BaseAction {
    /**
     * 提高运转效率-列表
     * @throws UnsupportedEncodingException
     */
    public String countImprove() throws UnsupportedEncodingException{
        String templet=request.getParameter("templetId");//模板id
        String start=request.getParameter("startTime");//区间一开始时间
        String end=request.getParameter("endTime");//区间一结束时间
        String start_2=request.getParameter("startTime_2");//区间二开始时间
        String end_2=request.getParameter("endTime_2");//区间二结束时间
        double min_1,max_1,sum_1,min_2,max_2,sum_2;
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder str=new StringBuilder();
        str.append("[");
        if(templet!=null && !templet.isEmpty()){
            List list=null;
            List list_2=null;
            DataService dataService=(DataService)MFormContext.getService("DataService");
            Timestamp startTime=Timestamp.valueOf(start);
            Timestamp endTime=Timestamp.valueOf(end);
            Timestamp startTime_2=Timestamp.valueOf(start_2);
            Timestamp endTime_2=Timestamp.valueOf(end_2);
            StringBuffer sql_1=new StringBuffer();
            StringBuffer sql_2=new StringBuffer();
            sql_1.append("select PROCESS_INS_ID,STARTED_DATE,EXPIRED_DATE, COMPLETED_DATE  from  wf_ins_process where ");
            sql_1.append("PROCESS_DEF_ID=?  AND COMPLETED_DATE IS NOT NULL AND STARTED_DATE> ? AND STARTED_DATE < ? ");
            sql_2.append("select PROCESS_INS_ID,STARTED_DATE,EXPIRED_DATE, COMPLETED_DATE  from  wf_ins_process where ");
            sql_2.append("PROCESS_DEF_ID=?  AND  STARTED_DATE> ? AND STARTED_DATE < ? ");
            Object[] params=new Object[3];
            params[0]=templet;
            params[1]=startTime;
            params[2]=endTime;
            min_1=Double.MAX_VALUE;
            max_1=Double.MIN_VALUE;
            sum_1=0;
            min_2=Double.MAX_VALUE;
            max_2=Double.MIN_VALUE;
            sum_2=0;

            list=dataService.querySqlList(sql_1.toString(), params, null);
            for(int i=0;i<list.size();i++){
                Object[] o=(Object[])list.get(i);

                Date begin_2=null;
                Date ended_2=null;
                try {
                    begin_2 = sdf.parse(o[1].toString());
                    ended_2=sdf.parse(o[3].toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                double runTime1=ended_2.getTime()-begin_2.getTime();
                if(min_1>runTime1)
                    min_1=runTime1;
                if(max_1<runTime1)
                    max_1=runTime1;
                    sum_1+=runTime1;
            }

            Object[] params_2=new Object[3];
            params_2[0]=templet;
            params_2[1]=startTime_2;
            params_2[2]=endTime_2;
            list_2=dataService.querySqlList(sql_1.toString(),params_2,null );
            for(int i=0;i<list_2.size();i++){
                Object[] o=(Object[])list_2.get(i);
                Date begin_2=null;
                Date ended_2=null;
                double runTime1 = 0;
                if(o[1] != null && o[3] != null){
                    try {
                        begin_2 = sdf.parse(o[1].toString());
                        ended_2=sdf.parse(o[3].toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    runTime1=ended_2.getTime()-begin_2.getTime();

                }
                else{
                    runTime1 = 0;
                }
                if(min_2>runTime1)
                    min_2=runTime1;
                if(max_2<runTime1)
                    max_2=runTime1;
                    sum_2+=runTime1;
            }

            if(list.size()>0) {
                str.append("{'name':'区间一',");
                str.append("'avg':'");
                if (list.size() > 0)
                    str.append(getTimesub(sum_1 / list.size()));
                else
                    str.append("0");
                str.append("','max':'");
                str.append(getTimesub(max_1));
                str.append("','min':'");
                str.append(getTimesub(min_1));
                str.append("'},");
            }else{
                str.append("{'name':'区间一',");
                str.append("'avg':'");
                if (list.size() > 0)
                    str.append(getTimesub(sum_1 / list.size()));
                else
                    str.append("0");
                str.append("','max':'");
                str.append("-");
                str.append("','min':'");
                str.append("-");
                str.append("'},");
            }
            if(list_2.size()>0) {
                str.append("{'name':'区间二',");
                str.append("'avg':'");
                if (list_2.size() > 0)
                    str.append(getTimesub(sum_2/ list_2.size()));
                else
                    str.append("0");
                str.append("','max':'");
                str.append(getTimesub(max_2));
                str.append("','min':'");
                str.append(getTimesub(min_2));
                str.append("'}");
            }else{
                str.append("{'name':'区间二',");
                str.append("'avg':'");
                if (list_2.size() > 0)
                    str.append(getTimesub(sum_2/ list_2.size()));
                else
                    str.append("0");
                str.append("','max':'");
                str.append("-");
                str.append("','min':'");
                str.append("-");
                str.append("'}");
            }
        }
        str.append("]");
        request.setAttribute("str",str);
        return "improveList";
    }

    /**
     * 提高运转效率-图表
     * @throws UnsupportedEncodingException
     */
    public String chartImprove() throws UnsupportedEncodingException{
        String templet=request.getParameter("templetId");
        String start=request.getParameter("startTime");
        String end=request.getParameter("endTime");
        String start_2=request.getParameter("startTime_2");
        String end_2=request.getParameter("endTime_2");
        double min_1,max_1,sum_1,min_2,max_2,sum_2;
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder legend=new StringBuilder();
        StringBuilder xAxis=new StringBuilder();
        StringBuilder series=new StringBuilder();
        series.append("[");
        if(templet!=null && !templet.isEmpty()){
            List list=null;
            List list_2=null;
            DataService dataService=(DataService)MFormContext.getService("DataService");
            Timestamp startTime=Timestamp.valueOf(start);
            Timestamp endTime=Timestamp.valueOf(end);
            Timestamp startTime_2=Timestamp.valueOf(start_2);
            Timestamp endTime_2=Timestamp.valueOf(end_2);
            StringBuffer sql_1=new StringBuffer();
            StringBuffer sql_2=new StringBuffer();
            sql_1.append("select PROCESS_INS_ID,STARTED_DATE,EXPIRED_DATE, COMPLETED_DATE  from  wf_ins_process where ");
            sql_1.append("PROCESS_DEF_ID=?  AND COMPLETED_DATE IS NOT NULL AND STARTED_DATE> ? AND STARTED_DATE < ? ");
            sql_2.append("select PROCESS_INS_ID,STARTED_DATE,EXPIRED_DATE, COMPLETED_DATE  from  wf_ins_process where ");
            sql_2.append("PROCESS_DEF_ID=?  AND  STARTED_DATE> ? AND STARTED_DATE < ? ");
            Object[] params=new Object[3];
            params[0]=templet;
            params[1]=startTime;
            params[2]=endTime;
            min_1=Double.MAX_VALUE;
            max_1=Double.MIN_VALUE;
            sum_1=0;
            min_2=Double.MAX_VALUE;
            max_2=Double.MIN_VALUE;
            sum_2=0;

            list=dataService.querySqlList(sql_1.toString(), params, null);
            for(int i=0;i<list.size();i++){
                Object[] o=(Object[])list.get(i);

                Date begin_2=null;
                Date ended_2=null;
                try {
                    begin_2 = sdf.parse(o[1].toString());
                    ended_2=sdf.parse(o[3].toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                double runTime=ended_2.getTime()-begin_2.getTime();
                if(min_1>runTime)
                    min_1=runTime;
                if(min_1>runTime)
                    min_1=runTime;
                    sum_1+=runTime;
            }

            Object[] params_2=new Object[3];
            params_2[0]=templet;
            params_2[1]=startTime_2;
            params_2[2]=endTime_2;
            list_2=dataService.querySqlList(sql_1.toString(),params_2,null );
            for(int i=0;i<list_2.size();i++){
                Object[] o=(Object[])list_2.get(i);
                Date begin_2=null;
                Date ended_2=null;
                try {
                    begin_2 = sdf.parse(o[1].toString());
                    ended_2=sdf.parse(o[3].toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                double runTime=ended_2.getTime()-begin_2.getTime();
                if(min_2>runTime)
                    min_2=runTime;
                if(max_2<runTime)
                    max_2=runTime;
                    sum_2+=runTime;
            }

            xAxis.append("['区间一','区间二',");
            series.append("'");
            // 平均运行时长, 毫秒换算为小时
            if(list.size()>0)
                series.append(sum_1/list.size()/3600000.0);
            else
                series.append("0");
            series.append("','");
            if(list_2.size()>0)
                series.append(sum_2/list_2.size()/3600000.0);
            else
                series.append("0");
            series.append("'");
        }
        xAxis.append("]");
        series.append("]");
        legend.append("['运行时长']");
        request.setAttribute("legend",legend);
        request.setAttribute("xAxis",xAxis);
        request.setAttribute("series",series);
        return "improveChart";
    }
    /**
     * 提高运转效率-h5综合列表
     */
    public String h5Comprehensive(){
    String str=request.getParameter("str");
    try {
        PrintWriter out=response.getWriter();
        JSONObject object=new JSONObject();
        object.put("rows",str);
        out.write(object.toString());
        out.close();
    } catch (IOException e) {
        e.printStackTrace();
    }
    return null;
    }
    
    /**
     * 提高运转效率-综合列表
     */
    public String comprehensive()
	{
		DecimalFormat df=new DecimalFormat("#.##");
		int curPageNum = 1;
		int totalPageNum = 0;
		int pageSize = 10;
		Long totalSize = Long.parseLong("0");
		int startPage = 1;
		
		response.setContentType("text/html;charset=utf-8");
		try {
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String dataGridId = (String)request.getParameter("dataGridId");
		String curPageNumStr = (String)request.getParameter("brpageDataGrid001_page");
		request.getParameter("QueryField002");
		
		String pageSizeStr = (String)request.getParameter(dataGridId + "_brpageDataGrid001_dynamic_perpage_count");
		if("0".equals(pageSizeStr)){
			pageSizeStr = null;
		}
		if(curPageNumStr != null && curPageNumStr.length() > 0){
			curPageNum = Integer.parseInt(curPageNumStr.trim());
		}
		if(pageSizeStr != null && pageSizeStr.trim().length() > 0){
			pageSize = Integer.parseInt(pageSizeStr.trim());
		}
		startPage = ((curPageNum - 1) * pageSize);
		String flowType=request.getParameter("flowType");
		String type=request.getParameter("type");
		String start=request.getParameter("startTime");
		String end=request.getParameter("endTime");
		String templetId=request.getParameter("templetId");
		StringBuilder str=new StringBuilder();
		StringBuffer sql = new StringBuffer();
		str.append("[");
		if(start!=null&&!start.isEmpty()&&end!=null&&!end.isEmpty()){
			List listData=new ArrayList();
			DataService dataService=(DataService)MFormContext.getService("DataService");
			start = start + " 00:00:00";
			end = end + " 00:00:00";
			Timestamp startTime=Timestamp.valueOf(start);
			Timestamp endTime=Timestamp.valueOf(end);
			Object [] params=new Object[3];
			params[0]=templetId;
			params[1]=startTime;
			params[2]=endTime;
			
			sql.append("select C_TITLE,C_PIID,C_PLATE_ID,C_WORK_DURATION,C_OVER_DURATION,C_DEADLINE_TYPE,C_DEADLINE_VALUE ");
			sql.append("from  wf_ins_process,mo_flow_biz_info where  C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) ");
			sql.append("AND ");
			if("0".equals(flowType))
				sql.append("C_TYPE='3' ");
			else
				sql.append("C_TYPE='1' ");
			sql.append("AND C_PLATE_ID=? AND STARTED_DATE> ? AND STARTED_DATE < ? ");
			listData = dataService.querySqlList(sql.toString(), params, null);
		    Page comprePage = new PageVO(listData, 0,listData.size(),listData.size());
		    curPageNum = comprePage.getCurrentPageNumber();
			totalPageNum = comprePage.getTotalPageNumber();
			pageSize = comprePage.getPageSize();
			totalSize = comprePage.getTotalSize();
			for(int i=0;i<listData.size();i++){
				
				Object[] objects=(Object[])listData.get(i);
				str.append("{'title':'");
				str.append(objects[0]);
				str.append("',");
				str.append("'templateId':'");
				str.append(objects[2]);
				str.append("',");
				str.append("'term':'");
				if(objects[5]!=null&&!objects[5].equals("")){
					if(Integer.parseInt(objects[5].toString())==1){
						if(objects[6]!=null){
							str.append(objects[6]+"小时");
						}
					}else if(Integer.parseInt(objects[5].toString())==2){
						if(objects[6]!=null){
							str.append(objects[6]+"天");
						}
					}else if(Integer.parseInt(objects[5].toString())==3){
						if(objects[6]!=null){
							str.append(objects[6]+"月");
						}
					}
				}
				str.append("',");
				str.append("'runTime':'");
				if(objects[3]!=null){
					str.append(dateSub(Math.round(Double.parseDouble(objects[3].toString()))+""));
				}
				str.append("',");
				str.append("'efficiency':'");
				if(objects[5]!=null&&objects[3]!=null&&!"0".equals(objects[3].toString())){
					if(objects[6]!=null){
						objects[6]=objects[6].toString().endsWith(".00")?objects[6].toString().substring(0,objects[6].toString().length()-3):objects[6];
					}
					if(Integer.parseInt(objects[5].toString())==1){
						if(objects[6]!=null){
							str.append(df.format((Integer.parseInt(objects[6].toString())*60)/Double.parseDouble(objects[3].toString()))+"%");
						}
					}else if(Integer.parseInt(objects[5].toString())==2){
						if(objects[6]!=null){
							str.append(df.format((Integer.parseInt(objects[6].toString())*24*60)/Double.parseDouble(objects[3].toString()))+"%");
						}
					}else if(Integer.parseInt(objects[5].toString())==3){
						if(objects[6]!=null){
							str.append(df.format((Integer.parseInt(objects[6].toString())*30*24*60)/Double.parseDouble(objects[3].toString()))+"%");
						}
					}
				}
				str.append("',");
				str.append("'overTime':'");
				if(objects[4]!=null){
					str.append(dateSub(Math.round(Double.parseDouble(objects[4].toString()))+""));
				}else{
					str.append("-");
				}
				str.append("',");
				str.append("'piid':'");
				str.append(objects[1]);
				if(i!=listData.size()-1){
					str.append("'},");
				}else{
					str.append("'}");
				}
			} 
		}
			str.append("]");
			StringBuffer resultSB = null;
			try {
				if (isAjaxRequest()) {
				PrintWriter out = response.getWriter();
				resultSB = new StringBuffer();
				resultSB.append(writeAjaxStart());
				resultSB.append("Matrix.getMatrixComponentById('" + escapeJsString(dataGridId) + "').setData(");
				resultSB.append(str);
				resultSB.append(");");
				resultSB.append("Matrix.fillDataPaginator('brpageDataGrid001'," + curPageNum + "," + totalPageNum + "," + pageSize + ",'DataGrid001'," + totalSize + ");");
				resultSB.append("Matrix.fillDataPaginator('blpageDataGrid001'," + curPageNum + "," + totalPageNum + "," + pageSize + ",'DataGrid001'," + totalSize + ");");
				
				resultSB.append(writeAjaxEnd());
				out.write(resultSB.toString());
				request.setAttribute("curPageNum",curPageNum);
				request.setAttribute("totalPageNum",totalPageNum);
				request.setAttribute("pageSize",pageSize);
				request.setAttribute("totalSize",totalSize);
				return null;
			} else {
				request.setAttribute("str",str);
				request.setAttribute("curPageNum",curPageNum);
				request.setAttribute("totalPageNum",totalPageNum);
				request.setAttribute("pageSize",pageSize);
				request.setAttribute("flowType",flowType);
				request.setAttribute("type",type);
				request.setAttribute("startTime",start);
				request.setAttribute("endTime",end);
				request.setAttribute("templetId",templetId);
			} } catch (Exception e) {
				e.printStackTrace();
			}
		return "h5List";
	}

	private static String escapeJsString(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
}
