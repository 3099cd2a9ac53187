/*
 * Post-processes a QueryForm after the default loading so each car-use row carries a display
 * string in carUseTime. The string is made of the start date and time, the Chinese separator 至,
 * and the end date and time, with seconds dropped. Rows missing a start or end time text are
 * passed through unchanged, and the row order is kept.
 */
package com.gallarel.office.car.dataprocessor;

import com.gallarel.app.api.AppContext;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;
import com.gallarel.form.model.component.data.DefaultDataProcessor;

import commonj.sdo.DataObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CarBasicInfoDataProcessor implements DataProcessor {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.gallarel.form.model.component.data.DataProcessor#loadData(java.lang
	 * .Object)
	 */
	@Override
	public void loadData(Object dataProvider) {
		loadData(dataProvider, null);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.gallarel.form.model.component.data.DataProcessor#loadData(java.lang
	 * .Object, java.lang.String)
	 */
	@Override
	public void loadData(Object dataProvider, String condition) {

		// A null provider, and any provider that is not a QueryForm, is ignored.
		if (dataProvider == null) {
			return;
		}
		if (dataProvider instanceof QueryForm) {
			QueryForm qf = (QueryForm) dataProvider;
			if (qf.isQueryCached()) {
				AppContext.setQueryCachedFlag(true);
			}
			// The default processor fills qf's data first; the loop below reads that data back.
			DefaultDataProcessor processor = new DefaultDataProcessor();
			processor.loadData(qf);
			
			SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
			DataService ds = (DataService) MFormContext.getService("DataService");
			List<DataObject> data = (List<DataObject>) qf.getData();
			List list = new ArrayList();
			for (DataObject obj : data) {
				 Date beginDate = obj.getDate("carUseStartTime");
				 Date carUseEndTime = obj.getDate("carUseEndTime");
				 String startPoint = obj.getString("startPoint");
				 String endPoint = obj.getString("endPoint");
				 // Rows with a missing or blank time text are kept without carUseTime.
				 if (startPoint == null || startPoint.trim().length()<=0 || endPoint == null || endPoint.trim().length() <= 0) {
						list.add(obj);
						continue;
				 }
				 String begin = ""; 
				 String end ="";
				 // A null date leaves its date part empty, so the string starts with a space.
				 if (beginDate != null) {
					 begin = formatDate.format(beginDate);					
				 }
				 if (carUseEndTime != null) {
					 end = formatDate.format(carUseEndTime);					
				 }
				 
				 // 去掉时间的秒部分
				 int m = startPoint.lastIndexOf(":");
				 // Cutting at the last colon drops the seconds: "08:30:00" becomes "08:30". A time
				 // with no colon gives -1, and substring then throws.
				 int k = endPoint.lastIndexOf(":");
				 String beginStr = begin + " " + startPoint.substring(0,m); 
				 String endStr =  end + " " + endPoint.substring(0,k);
				 
				 // This gives, for example, "2016-03-28 08:30 至 2016-03-28 17:00".
				 String time = beginStr + " 至 " + endStr;
				 obj.set("carUseTime", time);
				 list.add(obj);
			}
			qf.setData(list);

		}
		

	}
	
	

}
