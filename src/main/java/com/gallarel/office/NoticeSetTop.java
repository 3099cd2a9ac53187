/*
 * Pins and unpins records by a top flag, where 0 marks a pinned record and 1 an unpinned one.
 * setTop and setTop1 first pin the requested record and stamp its time. They then keep only the
 * newest N pinned records, by time, and set every other record of the entity back to 1. N comes
 * from the related noticeColumn's topNum or the related newsTemplate's days. cancel and cancel1
 * unpin a single record. The first pair looks records up by mBizId and the second pair by uuid,
 * each read from the request.
 */
package com.gallarel.office;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NoticeSetTop {
	
public void setTop(String entityName) throws ParseException{
		
		DataService dataService=(DataService) MFormContext.getService("DataService");
		String mBizId=MFormContext.getParameter("mBizId");
		
			// The record is loaded by its mBizId, and its own uuid then serves as the key of the
			// noticeColumn row that supplies the pin limit.
			DataObject obj=dataService.load(entityName, mBizId);
			String uuid=obj.getString("uuid");
			DataObject data=dataService.load("office.info.notice.noticeColumn", uuid);
			int count=data.getInt("topNum");
			// 获取当前时间值
			Date time = new Date();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String date = time.toLocaleString();
			try {
				// The current time is turned into locale text and parsed back with the yyyy-MM-dd
				// HH:mm:ss pattern; if parsing fails, the error is printed and the time field is
				// left unchanged.
				Date times = df.parse(date);	
				obj.set("time",times);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			obj.set("top", 0);
			dataService.update(obj);
			// Fetches at most count pinned rows, newest first; these are the ones that stay
			// pinned.
			List<DataObject> list=dataService.queryList2("from "+entityName+" where top=0" + " Order By time Desc", null,0, count);
			if(list!=null&&list.size()>0){				
				for(DataObject datas:list){
					datas.set("top", 0);
					datas.getString("mBizId");
				}
				dataService.updateBatch(list);
			}
			
			String mBizIds=null;
			StringBuilder sb=new StringBuilder();
			List<String> lis=dataService.queryList2("select mBizId from "+entityName+" where top=0" + " Order By time Desc", null,0, count);
			for(String s:lis){
				sb.append(",").append("'").append(s).append("'");
			}
			// Every id is written with a leading comma, so the first character is removed to give
			// a list like 'a','b'.
			mBizIds = sb.deleteCharAt(0).toString();
			// Every record outside the newest count pinned ids is then unpinned, so, for example,
			// with count 3 a fourth pinned record drops back to top=1.
			String hql="from "+entityName+" where mBizId not in ("+mBizIds+")";
			List<DataObject> lists=dataService.queryList(hql.toString(), null);
			if(lists!=null&&lists.size()>0){
				for(DataObject Data:lists){
					Data.set("top", 1);
				}
				dataService.updateBatch(lists);
			}
			
	}
	
	public void cancel(String entityName){
		DataService dataService=(DataService) MFormContext.getService("DataService");
		String mBizId=MFormContext.getParameter("mBizId");
			dataService.load(entityName, mBizId);
			// Quotes in mBizId are doubled before the id goes into the literal, and the single
			// matching row is loaded and set to top=1.
			String Hql = "from "+entityName+" where mBizId="+"'"+mBizId.replace("'", "''")+"'";
			DataObject  obj1 = (DataObject) dataService.queryObject(Hql,null);
			obj1.set("top", 1);
			dataService.update(obj1);
		
	}
	
	/**
	 * Same flow as setTop, but keyed by uuid. The pin limit is the days value of the newsTemplate
	 * named by the record's mBizId, and the time is stored as the current Date without
	 * reformatting.
	 */
	public void setTop1(String entityName) throws ParseException{
		
		DataService dataService=(DataService) MFormContext.getService("DataService");
		String uuid=MFormContext.getParameter("uuid");
			DataObject obj=dataService.load(entityName, uuid);
			String mBizId=obj.getString("mBizId");
			DataObject data=dataService.load("office.info.news.newsTemplate", mBizId);
			int count=data.getInt("days");
			Date time = new Date();
			new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			time.toLocaleString();
			obj.set("time", time);
			obj.set("top", 0);
			dataService.update(obj);
			List<DataObject> list=dataService.queryList2("from "+entityName+" where top=0" + " Order By time Desc", null,0, count);
			if(list!=null&&list.size()>0){				
				for(DataObject datas:list){
					datas.set("top", 0);
					datas.getString("uuid");
				}
				dataService.updateBatch(list);
			}
			
			String uuids=null;
			StringBuilder sb=new StringBuilder();
			List<String> lis=dataService.queryList2("select uuid from "+entityName+" where top=0" + " Order By time Desc", null,0, count);
			for(String s:lis){
				sb.append(",").append("'").append(s).append("'");
			}
			uuids = sb.deleteCharAt(0).toString();
			String hql="from "+entityName+" where uuid not in ("+uuids+")";
			List<DataObject> lists=dataService.queryList(hql.toString(), null);
			if(lists!=null&&lists.size()>0){
				for(DataObject Data:lists){
					Data.set("top", 1);
				}
				dataService.updateBatch(lists);
			}
			
	}
	
	public void cancel1(String entityName){
		DataService dataService=(DataService) MFormContext.getService("DataService");
		String uuid=MFormContext.getParameter("uuid");
			dataService.load(entityName, uuid);
			// The uuid's quotes are doubled, and the one matching row is unpinned by setting top
			// to 1.
			String Hql = "from "+entityName+" where uuid="+"'"+uuid.replace("'", "''")+"'";
			DataObject  obj1 = (DataObject) dataService.queryObject(Hql,null);
			obj1.set("top", 1);
			dataService.update(obj1);
		
	}
	

}
