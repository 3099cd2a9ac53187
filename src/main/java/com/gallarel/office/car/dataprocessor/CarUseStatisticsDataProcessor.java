/*
 * Builds a per-car usage summary for a paged query form, with one summary row for each car record.
 * Each row holds the trip count, mileage, six fee totals, their sum and a repair count, all taken
 * over a period chosen by request parameters. loadData feeds the form, but calls queryPage only
 * when the form is paginated and not set to query everything. queryPage reads the "option"
 * parameter to pick a day, month or year range, then runs the same three per-car queries in each
 * mode. Period values pass through escapeLiteral before being placed into the query strings.
 */
package com.gallarel.office.car.dataprocessor;

import com.gallarel.app.api.AppContext;
import com.gallarel.app.api.Page;
import com.gallarel.app.api.model.PageVO;
import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

/** 用车统计数据处理器
*/
public class CarUseStatisticsDataProcessor implements DataProcessor {
	
	@Override
	public void loadData(Object dataProvider){
		loadData(dataProvider,null);
	}

	@Override
	public void loadData(Object dataProvider,String condition) {
		// With any other provider type, the form's data is left untouched; the same holds for a
		// form that is not paginated or asks for all rows.
		if (dataProvider != null && dataProvider instanceof QueryForm) {
			QueryForm qf = (QueryForm) dataProvider;
			if (qf.isQueryCached()){
				AppContext.setQueryCachedFlag(true);
			}
			List listData = null;
			if (qf.getPagination()&&!qf.isQueryAll()){
				List result = new ArrayList();
				Page page = null;
				page = this.queryPage(qf);
				
				listData = page.getDataList();
				
				// The total count is the number of cars, because queryPage reports the size of the
				// full car list; the value is turned into text and parsed back to an int.
				qf.setTotalCount(Integer.parseInt(page.getTotalSize()+""));
				// The form receives a new ArrayList holding the page's rows rather than the page's
				// own list object.
				result.addAll(listData);
				qf.setData(result);
			}
		}
	}
	
	
	
	/**
	 * Doubles every backslash and every single quote so the text can sit inside a single-quoted
	 * literal, so ab'c becomes ab''c; null comes back as null, and string concatenation then
	 * writes the text null into the query.
	 */
	private static String escapeLiteral(String value){
		if (value == null){
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * Produces one CarUseSum object per car, in the order CarInfoBO returns them. It returns null
	 * when option is anything other than absent, 1, 2 or 3. The form's startRow and rowCount are
	 * handed to PageVO together with the full car count.
	 */
	public Page queryPage(QueryForm qf){
		DataService dataService = (DataService) MFormContext.getService("DataService");
		//查询全部车辆基本信息。
		List list = dataService.queryList("from comprehensive.carmanage.carmodule.CarInfoBO", null);
		int startRow = qf.getStartRowNumber();
		int rowCount = qf.getPerPageCount();
		String option = MFormContext.getParameter("option");//如果用户按时间查询，则option传来的值是1
		List newList = new ArrayList();
		//按时间查询
		if(option==null||"1".equals(option)){
			String startDate = escapeLiteral(MFormContext.getParameter("startDate"));
			String endDate = escapeLiteral(MFormContext.getParameter("endDate"));//获得开始查询时间和结束查询时间
			for(int i=0;i<list.size();i++){
				DataObject obj = (DataObject) list.get(i);
				String carNo = obj.getString("carNo");//获得车牌号
				DataObject objData = CommonServiceHelper.createDataObject("comprehensive.carmanage.carmodule.CarUseSum");
				objData.set("carNo", carNo);
				//获得实际车辆出库次数。（首先要根据用户的选择开始时间和结束时间查询前端类中获得车辆出库实际时间）
				List olist = dataService.queryList("from comprehensive.carmanage.carmodule.CarAppBO where carNo='"+carNo+"' and outCarTime between '"+startDate+"' and '"+endDate+"'", null);
				// Trips are counted by departure time, while the fees below are summed by return
				// time. A trip that leaves inside the range but returns after it therefore adds
				// its mileage here but none of its fees.
				int outTime = olist.size();
				int driveMil = 0;
				//获得车辆实际行驶公里数。
				for(int k=0;k<olist.size();k++){
					DataObject oobj = (DataObject) olist.get(k);
					int driveMileage = oobj.getInt("driveMileage");
					driveMil+=driveMileage;
				}
				//获得车费信息。
				List rlist = dataService.queryList(" from comprehensive.carmanage.carmodule.CarAppBO where carNo='"+carNo+"' and returnCarTime between '"+startDate+"' and '"+endDate+"'", null);
				// The six fee totals start at zero, so a car with no returns in range reports
				// every fee and sumCost as 0. For example, two returns with road tolls 10 and 15
				// and parking fees 5 and 0 give sroadFee 25 and sparkingFee 5, and with the other
				// fees zero, sumCost 30.
				double sroadFee = 0;
				double sparkingFee = 0;
				double sfuelCardFee = 0;
				double scashCost = 0;
				double scarWash = 0;
				double sotherCost = 0;
				for(int j=0;j<rlist.size();j++){
					DataObject dobj = (DataObject) rlist.get(j);
					double otherCost = dobj.getDouble("otherCost");
					double roadToll = dobj.getDouble("roadToll");
					double parkingFee = dobj.getDouble("parkingFee");
					double fuelCardFee = dobj.getDouble("fuelCardFee");
					double cashCost = dobj.getDouble("cashCost");
					double carWash = dobj.getDouble("carWash");
					
					sroadFee+=roadToll;
					sparkingFee+=parkingFee;
					sfuelCardFee+=fuelCardFee;
					scashCost+=cashCost;
					scarWash+=carWash;
					sotherCost+=otherCost;
				}
				//获得车辆维修次数统计
				List relist = dataService.queryList(" from comprehensive.carmanage.carmodule.CarMaintainBO where carNo='"+carNo+"' and repairTime between '"+startDate+"' and '"+endDate+"'", null);
								
				double sumCost = 0;
				sumCost = sroadFee+sparkingFee+sfuelCardFee+scashCost+scarWash+sotherCost;
				
				objData.set("outTimes", outTime);
				objData.set("driveMil", driveMil);
				objData.set("fuelCardFee", sfuelCardFee);
				objData.set("cashCost", scashCost);
				objData.set("roadToll", sroadFee);
				objData.set("carWash", scarWash);
				objData.set("parkingFee", sparkingFee);
				objData.set("otherCost", sotherCost);
				// repairTimes counts maintenance records whose repair time falls in the same
				// range; a null result list counts as 0.
				objData.set("repairTimes", relist==null?0:relist.size());
				objData.set("sumCost", sumCost);
				newList.add(objData);
				
			}
			// The reported total is the number of cars, not the number of trips.
			return new PageVO(newList, startRow, rowCount, list.size());
		}
		//按月查询
		else if("2".equals(option)){
			// Month mode compares DATE_FORMAT(...,'%y%m'), a two-digit year followed by a
			// two-digit month, as text. startMonth and endMonth must therefore use the same
			// four-character form for the comparison to order correctly.
			String startMonth = escapeLiteral(MFormContext.getParameter("startMonth"));//获得用户查询时间信息
			String endMonth = escapeLiteral(MFormContext.getParameter("endMonth"));
			for(int i=0;i<list.size();i++){
				DataObject obj = (DataObject) list.get(i);
				String carNo = obj.getString("carNo");//获得车牌号
				DataObject objData = CommonServiceHelper.createDataObject("comprehensive.carmanage.carmodule.CarUseSum");
				objData.set("carNo", carNo);
				//获得实际车辆出库次数。（首先要根据用户的选择开始时间和结束时间查询前端类中获得车辆出库实际时间）
				List olist = dataService.queryList("from comprehensive.carmanage.carmodule.CarAppBO where carNo='"+carNo+"' and DATE_FORMAT(outCarTime,'%y%m')  >= '"+startMonth+"' and DATE_FORMAT(outCarTime,'%y%m')<= '"+endMonth+"'", null);
				int outTime = olist.size();
				int driveMil = 0;
				//获得车辆实际行驶公里数。
				for(int k=0;k<olist.size();k++){
					DataObject oobj = (DataObject) olist.get(k);
					int driveMileage = oobj.getInt("driveMileage");
					driveMil+=driveMileage;
				}
				//获得车费信息。
				List rlist = dataService.queryList(" from comprehensive.carmanage.carmodule.CarAppBO where carNo='"+carNo+"' and DATE_FORMAT(returnCarTime,'%y%m') >= '"+startMonth+"' and DATE_FORMAT(returnCarTime,'%y%m') <='"+endMonth+"'", null);
				double sroadFee = 0;
				double sparkingFee = 0;
				double sfuelCardFee = 0;
				double scashCost = 0;
				double scarWash = 0;
				double sotherCost = 0;
				for(int j=0;j<rlist.size();j++){
					DataObject dobj = (DataObject) rlist.get(j);
					double otherCost = dobj.getDouble("otherCost");
					double roadToll = dobj.getDouble("roadToll");
					double parkingFee = dobj.getDouble("parkingFee");
					double fuelCardFee = dobj.getDouble("fuelCardFee");
					double cashCost = dobj.getDouble("cashCost");
					double carWash = dobj.getDouble("carWash");
					
					sroadFee+=roadToll;
					sparkingFee+=parkingFee;
					sfuelCardFee+=fuelCardFee;
					scashCost+=cashCost;
					scarWash+=carWash;
					sotherCost+=otherCost;
				}
				//获得车辆维修次数统计
				List relist = dataService.queryList(" from comprehensive.carmanage.carmodule.CarMaintainBO where carNo='"+carNo+"' and DATE_FORMAT(repairTime,'%y%m') >= '"+startMonth+"' and DATE_FORMAT(repairTime,'%y%m') <='"+endMonth+"'", null);
				
				double sumCost = 0;
				sumCost = sroadFee+sparkingFee+sfuelCardFee+scashCost+scarWash+sotherCost;
				
				objData.set("outTimes", outTime);
				objData.set("driveMil", driveMil);
				objData.set("fuelCardFee", sfuelCardFee);
				objData.set("cashCost", scashCost);
				objData.set("roadToll", sroadFee);
				objData.set("carWash", scarWash);
				objData.set("parkingFee", sparkingFee);
				objData.set("otherCost", sotherCost);
				objData.set("repairTimes", relist==null?0:relist.size());
				objData.set("sumCost", sumCost);
				newList.add(objData);
				
			}
			return new PageVO(newList, startRow, rowCount, list.size());
		}
		//按年报表查询统计
		else if("3".equals(option)){
			// Year mode compares year() of each timestamp against startYear and endYear given as
			// quoted literals, with both ends inclusive.
			String startYear = escapeLiteral(MFormContext.getParameter("startYear"));//获得用户查询时间信息
			String endYear = escapeLiteral(MFormContext.getParameter("endYear"));
			for(int i=0;i<list.size();i++){
				DataObject obj = (DataObject) list.get(i);
				String carNo = obj.getString("carNo");//获得车牌号
				DataObject objData = CommonServiceHelper.createDataObject("comprehensive.carmanage.carmodule.CarUseSum");
				objData.set("carNo", carNo);
				//获得实际车辆出库次数。（首先要根据用户的选择开始时间和结束时间查询前端类中获得车辆出库实际时间）
				List olist = dataService.queryList("from comprehensive.carmanage.carmodule.CarAppBO where carNo='"+carNo+"' and year(outCarTime)  >= '"+startYear+"' and year(outCarTime)<= '"+endYear+"'", null);
				// Counting, summing and the output fields are the same as in the other two modes;
				// only the range condition differs.
				int outTime = olist.size();
				int driveMil = 0;
				//获得车辆实际行驶公里数。
				for(int k=0;k<olist.size();k++){
					DataObject oobj = (DataObject) olist.get(k);
					int driveMileage = oobj.getInt("driveMileage");
					driveMil+=driveMileage;
				}
				//获得车费信息。
				List rlist = dataService.queryList(" from comprehensive.carmanage.carmodule.CarAppBO where carNo='"+carNo+"' and year(returnCarTime) >= '"+startYear+"' and year(returnCarTime) <='"+endYear+"'", null);
				double sroadFee = 0;
				double sparkingFee = 0;
				double sfuelCardFee = 0;
				double scashCost = 0;
				double scarWash = 0;
				double sotherCost = 0;
				for(int j=0;j<rlist.size();j++){
					DataObject dobj = (DataObject) rlist.get(j);
					double otherCost = dobj.getDouble("otherCost");
					double roadToll = dobj.getDouble("roadToll");
					double parkingFee = dobj.getDouble("parkingFee");
					double fuelCardFee = dobj.getDouble("fuelCardFee");
					double cashCost = dobj.getDouble("cashCost");
					double carWash = dobj.getDouble("carWash");
					
					sroadFee+=roadToll;
					sparkingFee+=parkingFee;
					sfuelCardFee+=fuelCardFee;
					scashCost+=cashCost;
					scarWash+=carWash;
					sotherCost+=otherCost;
				}
				//获得车辆维修次数统计
				List relist = dataService.queryList(" from comprehensive.carmanage.carmodule.CarMaintainBO where carNo='"+carNo+"' and year(repairTime) >= '"+startYear+"' and year(repairTime) <='"+endYear+"'", null);
				
				double sumCost = 0;
				sumCost = sroadFee+sparkingFee+sfuelCardFee+scashCost+scarWash+sotherCost;
				
				objData.set("outTimes", outTime);
				objData.set("driveMil", driveMil);
				objData.set("fuelCardFee", sfuelCardFee);
				objData.set("cashCost", scashCost);
				objData.set("roadToll", sroadFee);
				objData.set("carWash", scarWash);
				objData.set("parkingFee", sparkingFee);
				objData.set("otherCost", sotherCost);
				objData.set("repairTimes", relist==null?0:relist.size());
				objData.set("sumCost", sumCost);
				newList.add(objData);
				
			}
			return new PageVO(newList, startRow, rowCount, list.size());
		}else{
			// An unrecognised option produces no page.
			return null;
		}
	}
	
}
