/*
 * Narrows a query form's driver list to the drivers who are free during a requested time window.
 * The default processor first fills the form with the permitted drivers. Then, for each driver,
 * the car-application records with status 2, 4 or 5 are checked for overlap with the window given
 * by the startTime and endTime parameters. Only drivers with no overlap are written back to the
 * form.
 */
package com.gallarel.office.car.dataprocessor;

import com.gallarel.app.api.AppContext;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;
import com.gallarel.form.model.component.data.DefaultDataProcessor;

import commonj.sdo.DataObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 驾驶员选择类
 */
public class DriverDataProcessor implements DataProcessor {

	/**
	 * 加载全部记录
	 */
	@Override
	public void loadData(Object dataProvider) {
		loadData(dataProvider,null);
	}

	/**
	 * 加载给定时间段内未被占用的驾驶员
	 */
	@Override
	public void loadData(Object dataProvider, String condition) {
		if (dataProvider != null && dataProvider instanceof QueryForm) {
			QueryForm qf = (QueryForm) dataProvider;
			// 判断是否启用Query缓存
			if (qf.isQueryCached())
				AppContext.setQueryCachedFlag(true);
			// 利用默认的数据加载器加载符合用户权限的所有活动人员
			DefaultDataProcessor processor = new DefaultDataProcessor();
			// Must run first, because the filtering below reads the rows this call puts into the
			// form.
			processor.loadData(qf);
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String oldstartTime = MFormContext.getParameter("startTime");
			String oldendTime = MFormContext.getParameter("endTime");
			
			//分割日期，并将日期转换为标准日期格式
			String[] startParts = oldstartTime.split(";");
			String[] endParts = oldendTime.split(";");
			// Each parameter holds a date part and an HH:mm part separated by a semicolon; they
			// are rejoined with a space to match the pattern above.
			String startTime = startParts[0]+" "+startParts[1];
			String endTime = endParts[0]+" "+endParts[1];
			// If either requested time fails to parse, or any later step throws, the stack trace
			// is printed and the form keeps the unfiltered driver list, since setData is reached
			// only at the end of this block.
			try{
			//将日期字符串转化为日期对象
			Date startDate = dateFormat.parse(startTime);
			Date endDate   = dateFormat.parse(endTime);

			DataService ds = (DataService) MFormContext.getService("DataService");
			List<DataObject> data = (List) qf.getData();//获取驾驶员数据
			List list = new ArrayList();
			for(int i=0;i<data.size();i++){					//循环全部驾驶员
				DataObject t = data.get(i);
				String uuid = t.getString("uuid");			//根据驾驶员uuid获取驾驶员用车信息
				boolean isOccupy = false;
				String hql  = "from comprehensive.carmanage.carmodule.CarAppBO where driverId='"+uuid+"' and " +
						"(status=2 or status=4 or status=5)";
				List list2 = ds.queryList(hql, null);
                //循环用车记录，判断在给定时间段内是否有用车时间
				for(int m=0;m<list2.size();m++){		
					DataObject obj2 = (DataObject) list2.get(m);
					Date carUseStartTime = obj2.getDate("carUseStartTime");
					SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
					String startPoint = obj2.getString("startPoint");
					String endPoint = obj2.getString("endPoint");
					Date carUseEndTime =  obj2.getDate("carUseEndTime");
					String startTimeStr = dateFormat2.format(carUseStartTime);
					String endTimeStr = dateFormat2.format(carUseEndTime);
					// A record's start and end are rebuilt from its date fields plus its
					// startPoint and endPoint strings, which must be in HH:mm form; a record that
					// fails to parse is skipped and does not block the driver.
					startTimeStr = startTimeStr+" "+startPoint;
					endTimeStr = endTimeStr+" "+endPoint;
					//格式化用车开始及结束时间为标准日期格式
					Date useStartTime;
					Date useEndTime;
					try{
						useStartTime = dateFormat.parse(startTimeStr);
						useEndTime = dateFormat.parse(endTimeStr);
					}catch(ParseException pe){
						pe.printStackTrace();
						continue;
					}
					
					//判断用车时间是否与给定时间段重叠，如果存在，认为该驾驶员在本时间段内已被占用，不符合要求
					if((useStartTime.compareTo(startDate) >= 0 && (useStartTime.compareTo(endDate) <= 0)
							|| (useEndTime.compareTo(startDate) > 0 && useStartTime.compareTo(startDate) <=0)))
					{
						// A record counts as occupying the driver when it starts inside the
						// window, both ends inclusive, or starts at or before the window start and
						// ends after it; a record ending exactly at the window start does not
						// count.
						isOccupy = true;
						break;
					}
				}
                //没有用车，符合条件，添加到新的数据集中
				if(!isOccupy){
					list.add(t);
				}
			}
			qf.setData(list);						//处理后的驾驶员数据
			
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}

}
