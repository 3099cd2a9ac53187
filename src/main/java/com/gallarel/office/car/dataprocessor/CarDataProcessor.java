/*
 * Marks each car row of a QueryForm with an availability code in carAssistStatus and puts the
 * driver's telephone in note. After the default loading, it reads the requested period from the
 * startTime and endTime parameters. For each car it checks that car's bookings with status 2, 4 or
 * 5, and then its maintenance records. A booking overlapping the period sets 2. A maintenance
 * record overlapping it sets 3, which overrides a 2. Otherwise the code stays 1.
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

public class CarDataProcessor implements DataProcessor {
	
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
	 * @see com.gallarel.form.model.component.data.DataProcessor#loadData(java.lang.
	 * Object, java.lang.String)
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
			
			// Default loading supplies the rows this processor then annotates.
			DefaultDataProcessor processor = new DefaultDataProcessor();
			processor.loadData(qf);
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String oldstartTime = MFormContext.getParameter("startTime");
			String oldendTime = MFormContext.getParameter("endTime");
			// Both parameters must be present and hold date and time separated by ';', such as
			// "2016-03-28;08:30", which becomes "2016-03-28 08:30". A null parameter or a missing
			// part throws here, outside the try.
			String[] startParts=oldstartTime.split(";");
			String[] endParts=oldendTime.split(";");
			String startTime = startParts[0] + " " + startParts[1];
			String endTime = endParts[0] + " " + endParts[1];
			
			// Any failure inside the try is printed and leaves qf with the data from the default
			// loading, because setData only runs at the end.
			try {
				Date startDate = dateFormat.parse(startTime);
				Date endDate = dateFormat.parse(endTime);
				
				
				DataService ds = (DataService) MFormContext.getService("DataService");
				List<DataObject> data = (List<DataObject>) qf.getData();
				List list = new ArrayList();
				for (int i = 0; i < data.size(); i++) {
					// Starts at 1 and is raised to 2 by a booking or to 3 by maintenance.
					int carAssistStatus = 1;
					DataObject t = data.get(i);
					String carNo = t.getString("carNo");
					String driverId = t.getString("driverId");
					String hql = "from comprehensive.carmanage.carmodule.CarAppBO where carNo='" + carNo + "'"
							+ " and (status=2 or status=4 or status=5)";
					String hql2 = "from comprehensive.carmanage.carmodule.DriverInfoBO where uuid='"+driverId+"'";
					String hql3 = "from comprehensive.carmanage.carmodule.CarMaintainBO where carNo='"+carNo+"'";
					
					
					// When no driver is found the telephone stays empty.
					DataObject driverObj = (DataObject) ds.queryObject(hql2, null);
					String telephone = "";
					if (driverObj != null) {
						telephone = driverObj.getString("telephone");	
					}
					
					List list2 = ds.queryList(hql, null);
					for (int m=0; m < list2.size(); m++) {
						DataObject obj2 = (DataObject) list2.get(m);
						Date carUseStartTime = obj2.getDate("carUseStartTime");
						
						SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
						String startPoint = obj2.getString("startPoint");
						String endPoint = obj2.getString("endPoint");
						Date carUseEndTime = obj2.getDate("carUseEndTime");
						// Bookings lacking either date or either time text are ignored.
						if (carUseStartTime == null || carUseEndTime == null || startPoint == null || endPoint == null) {
							continue;
						}
						String startTimeStr = dateFormat2.format(carUseStartTime);
						String endTimeStr = dateFormat2.format(carUseEndTime);
						
							String startTimeStr2 = startTimeStr + " " + startPoint;
							String endTimeStr2 = endTimeStr + " " + endPoint;
						if (startTimeStr2 == null && endTimeStr2 == null) {
							break;
						}
							// parse reads only the leading text it needs, so a time such as
							// "08:30:00" parses as 08:30. A time that cannot be parsed jumps to
							// the outer catch and abandons the whole list.
							Date useStartTime = dateFormat.parse(startTimeStr2);
							Date useEndTime = dateFormat.parse(endTimeStr2);
							// A booking conflicts when it starts within the requested period,
							// bounds included, or when it starts at or before the period start and
							// ends after it. For a request of 09:00–11:00, a booking of
							// 08:00–10:00 matches the second clause.
							if ((useStartTime.compareTo(startDate) >=0 && useStartTime.compareTo(endDate) <= 0) || (useEndTime.compareTo(startDate) >0 && useStartTime.compareTo(startDate) <= 0)) {
								carAssistStatus = 2;		// 已安排车辆
								break;
							}
					}
					
					// Maintenance is checked after bookings, so a maintenance conflict overwrites
					// a 2 with 3.
					List list3 = ds.queryList(hql3, null);
					if (list3 != null && list3.size() > 0) {
						for (int x=0; x<list3.size(); x++) {
							DataObject obj2 = (DataObject) list3.get(x);
							Date carUseStartTime = obj2.getDate("repairTime");
							Date carUseEndTime = obj2.getDate("fetchBackTime");
							if (carUseStartTime == null && carUseEndTime == null) {
								continue;
							}
							// A record with a repair time but no fetch-back time is open-ended. It
							// conflicts when repair began before the requested start, and the next
							// check also catches this case.
							if (carUseStartTime != null && carUseStartTime.before(startDate) && carUseEndTime == null) {
								carAssistStatus = 3;
								break;
							}
							// An open-ended repair conflicts whenever it started before the
							// requested end.
							if (carUseStartTime != null && carUseEndTime == null) {
								if (carUseStartTime.before(endDate)) {
									carAssistStatus = 3;
									break;
								}
								continue;
							}
							// Records with only a fetch-back time are skipped.
							if (carUseStartTime == null) {
								continue;
							}
							// Closed repair periods conflict when their start lies strictly inside
							// the request, when their end lies strictly inside, or when they span
							// the whole request. Boundaries that are equal do not count.
							if ((carUseStartTime.compareTo(startDate) >0 && carUseStartTime.compareTo(endDate)< 0) || (carUseEndTime.compareTo(startDate) >0 && carUseEndTime.compareTo(endDate)< 0) || (carUseStartTime.compareTo(startDate) < 0 && carUseEndTime.compareTo(endDate) >0)) {
								carAssistStatus=3;
								break;
							}
							
						}
					}
					// note is overwritten with the telephone, which is empty when no driver
					// matched.
					t.set("note", telephone);
					t.set("carAssistStatus", carAssistStatus);
					list.add(t);
				}
				qf.setData(list);
				
				
				
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
