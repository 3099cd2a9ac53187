/*
 * Fills a QueryForm with occupancy entries for one car, without using the default data loading.
 * queryList reads carNo and selectedDate and computes a seven-day window as the calendar service
 * does. It then loads every application of that car with status 2, 4 or 5 and keeps those whose
 * date span touches the window. Each kept application becomes an OccupyObject data object with a
 * carUseTime display string. loadDataForQueryForm sets the total count, and in query-all mode a
 * single page holding every row, before storing the data.
 */
package com.gallarel.office.car.dataprocessor;

import com.gallarel.app.api.AppContext;
import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;

import commonj.sdo.DataObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CarOccupyDataProcessor implements DataProcessor {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.gallarel.form.model.component.data.DataProcessor#loadData(java.lang
	 * .Object)
	 */
	public void loadData(Object dataProvider) {
		loadData(dataProvider, null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.gallarel.form.model.component.data.DataProcessor#loadData(java.lang
	 * .Object, java.lang.String)
	 */
	public void loadData(Object dataProvider, String condition) {
		if (dataProvider == null) {
			return;
		}
		if (dataProvider instanceof QueryForm) {
			QueryForm qf = (QueryForm) dataProvider;
			if (qf.isQueryCached()) {
				AppContext.setQueryCachedFlag(true);
			}
			// The condition is passed through, but the rows come only from queryList.
			loadDataForQueryForm(qf, condition);
		}
	}

	/**
	 * 加载数据
	 * 
	 * @param qf
	 * @param otherQueryCondition
	 */
	private void loadDataForQueryForm(QueryForm qf, String otherQueryCondition) {
		List listData = null;
		listData = queryList();
		if (listData != null) {
			// In query-all mode the page size equals the total, so everything shows on page 1.
			qf.setTotalCount(listData.size());
			if (qf.isQueryAll()) {
				qf.setPerPageCount(listData.size());
				qf.setCurrentPageNumber(1);
			}
		} else {
			qf.setTotalCount(0);
		}
		List result = new ArrayList();
		// Copies the rows into a fresh list before handing them to the form.
		result.addAll(listData);
		qf.setData(result);
	}
	
	public static List queryList() {
		List<DataObject> lists = new ArrayList<DataObject>();
		String carNo = MFormContext.getParameter("carNo");
		String selectedDate = MFormContext.getParameter("selectedDate");
		
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		String startDate = "";
		String endDate = "";
		String hql = "";
		// Without selectedDate the window is this week's Monday through Sunday. Otherwise it
		// starts on the parsed date, or on today if parsing fails.
		if (selectedDate == null || selectedDate.trim().length() <= 0) {
			c.setTimeInMillis(new Date().getTime());
			Calendar cal = Calendar.getInstance();
			Date now = new Date(c.getTimeInMillis());
			
			c.setFirstDayOfWeek(Calendar.MONDAY);
			c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			Date monday = c.getTime();
			startDate = splitTime(formatDate.format(c.getTime()));
			c.add(Calendar.DATE, 6);
			endDate = splitTime(formatDate.format(c.getTime()));
			System.out.println("周日时间:" + endDate);
		} else {
			
			try {
				c.setTime(formatDate.parse(selectedDate));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			startDate = splitTime(formatDate.format(c.getTime()));
			c.add(Calendar.DATE, 6);
			endDate = splitTime(formatDate.format(c.getTime()));
			System.out.println("周日时间:" + endDate);
		}
		
		// c is on the window end, and stepping back 6 days gives the start. Both are zero-padded
		// so that string comparison matches date order.
		String weekTo = formatDate.format(c.getTime());
		c.add(Calendar.DATE, -6);
		String weekFrom = formatDate.format(c.getTime());
		String arr[]= startDate.split("-");
		
		DataService dataService = (DataService) MFormContext.getService("DataService");
		
		// 转义单引号，防止HQL注入
		String safeCarNo = carNo == null ? null : carNo.replace("\\", "\\\\").replace("'", "''");
		// The query has no date condition; the window filtering happens in the loop below.
		hql = "from comprehensive.carmanage.carmodule.CarAppBO where carUuid='" + safeCarNo + "'"
				+ " and (status=2 or status=4 or status=5)  ";
		
		List list = dataService.queryList(hql, null);
		for (int i = 0; i < list.size(); i++) {
			DataObject obj = (DataObject) list.get(i);
			String id = obj.getString("mBizId");
			String applyUser = obj.getString("carUserName");
			String applyDes = obj.getString("destination");
			Date beginDate = obj.getDate("carUseStartTime");
			Date carUseEndTime = obj.getDate("carUseEndTime");
			String startPoint = obj.getString("startPoint");
			String endPoint = obj.getString("endPoint");
			
			String begin = ""; 
			String end ="";
 			if (beginDate != null) {
				begin = formatDate.format(beginDate);
			}
			if (carUseEndTime != null) {
				end = formatDate.format(carUseEndTime);
			}
			// yyyy-MM-dd strings compare in date order. A booking is skipped when it ends before
			// weekFrom or starts after weekTo: with weekFrom 2016-03-28, a booking ending
			// 2016-03-27 is dropped. A missing date never causes a skip.
			if ((end.length() > 0 && end.compareTo(weekFrom) < 0)
					|| (begin.length() > 0 && begin.compareTo(weekTo) > 0)) {
				continue;
			}
			// startPoint and endPoint must be non-null and contain a colon; the cut drops the
			// seconds, so "08:30:00" becomes "08:30".
			int m = startPoint.lastIndexOf(":");
			int k = endPoint.lastIndexOf(":");
			
			String beginStr = begin + " " + startPoint.substring(0,m);
			String endStr = end + " " + endPoint.substring(0,k);
			
			String time = beginStr + " 至 " + endStr;
			
			int status = obj.getInt("status");
			int type = 2;
			// Creates an OccupyObject data object for each kept application.
			DataObject dataObject = CommonServiceHelper.createDataObject("comprehensive.carmanage.carmodule.OccupyObject");
				dataObject.set("uuid", id);
				dataObject.set("applyUser", applyUser);
				dataObject.set("applyDes", applyDes);
				dataObject.set("beginDate", beginDate);
				dataObject.set("endDate", carUseEndTime);
				// type receives the raw status (2, 4 or 5), not a mapped value.
				dataObject.set("type",status);
				dataObject.set("startPoint", startPoint);
				dataObject.set("endPoint", endPoint);
				dataObject.set("carUseTime", time);
				lists.add(dataObject);
		}
		return lists;
	}

	/**
	 * Drops only the month's leading zero: "2016-03-28" becomes "2016-3-28".
	 */
	public static String splitTime(String date) {
		String[] temp = date.split("-");
		String month = temp[1];
		if (month.startsWith("0")) {
			month = month.substring(1);
		}
		return temp[0] + "-" + month + "-" + temp[2];
	}
	
	 public static void main(String[] args) {
		 // Prints "split2016-3-28".
		 System.out.print("split"+splitTime("2016-03-28"));
	}

}
