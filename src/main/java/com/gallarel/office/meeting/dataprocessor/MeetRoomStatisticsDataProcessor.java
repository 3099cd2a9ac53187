/*
 * Fills two booked-hour columns on each row of a paginated meeting-room query form. The form's
 * rows are first loaded by DefaultDataProcessor. Eight HQL aggregate queries then sum reservation
 * hours per room: four over the current calendar month, and four over the current Monday-to-Monday
 * week or over the day range in the request parameters inputDate001 and inputDate002 when both are
 * present. Within each set of four the overlap cases are disjoint, so any reservation overlapping
 * the range is counted once, and only its part inside the range. Per-room sums are matched to rows
 * by room name and written as the benyue (month) and fromto (week or chosen range) strings.
 */
package com.gallarel.office.meeting.dataprocessor;

import com.gallarel.app.api.AppContext;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;
import com.gallarel.form.model.component.data.DefaultDataProcessor;

import commonj.sdo.DataObject;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no fields; each call computes its ranges from the current clock, so the figures change
 * with the day the form is opened.
 */
public class MeetRoomStatisticsDataProcessor implements DataProcessor {
	@Override
	public void loadData(Object dataProvider) {
		// The condition is passed as null; the two-argument method does not read it either.
		this.loadData(dataProvider, null);
	}

	@Override
	public void loadData(Object dataProvider, String condition) {
		if (dataProvider != null && dataProvider instanceof QueryForm) {
			QueryForm qf = (QueryForm) dataProvider;
			// The cached-query flag is set in AppContext before anything else, whether or not the
			// statistics branch below runs.
			if (qf.isQueryCached()) {
				AppContext.setQueryCachedFlag(
						true);
			}
			List listData = null;
			// Only a paginated form that is not set to query all rows is loaded and annotated
			// here; in any other case the method ends without loading data.
			if ((qf.getPagination()) && (!qf.isQueryAll())) {			
				                // The default processor must run first, because it fills qf's data
				                // with the page of rows that the loop further down reads and
				                // updates.
				                DefaultDataProcessor processor = new DefaultDataProcessor();
                processor.loadData(qf);
                String date1 = MFormContext.getParameter("inputDate001");
                String date2 = MFormContext.getParameter("inputDate002");
                  DataService dataService = (DataService) MFormContext.getService("DataService");
                  // Both ranges run from 00:00 on their first day to 00:00 on the day after their
                  // last, so the queries treat the upper bound as the end of the range.
                  Date thisMonthMorning1 = getTimesMonthmorning();
                Date thisMonthNight1 = getTimesMonthnight();
                  Date thisWeekMorning1=getTimesWeekmorning();
                   Date thisWeekNight1=getTimesWeeknight();
                   
                   // Minute precision is enough because every bound falls on 00:00, and it drops
                   // the milliseconds the Calendar helpers leave set; the same strings are
                   // compared with startTime and endTime in the HQL.
                   SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                  String thisMonthMorning= dateFormat.format(thisMonthMorning1);
                    String thisMonthNight = dateFormat.format(thisMonthNight1);
                  String thisWeekMorning =dateFormat.format(thisWeekMorning1);
                  String thisWeekNight=dateFormat.format(thisWeekNight1);
                  // When either parameter is missing, the week range stays in effect. Each value
                  // is cut to its first ten characters, so a shorter value throws
                  // StringIndexOutOfBoundsException, and a value that is not a real yyyy-MM-dd day
                  // makes parseDay throw IllegalArgumentException. Choosing the same day for both
                  // gives 00:00 to 00:00 the next day, a 24-hour range.
                  if(date1!=null && date2!=null){
                    	// the day part is parsed and formatted again, so only a real date reaches the HQL string literal
                    	thisWeekMorning =dateFormat.format(parseDay(date1.substring(0, 10)));
                    	// the range ends at 00:00 of the day after the end date, so all of the end date is counted
                    	Calendar night = Calendar.getInstance();
                    	night.setTime(parseDay(date2.substring(0, 10)));
                    	night.add(Calendar.DATE, 1);
                    	thisWeekNight=dateFormat.format(night.getTime());                    	
                    }
                
				
            	// booked hours per room, split into: started before the range, ended after it, inside it, spanning it
            	
                  String hql="select meetRoomName,sum(TIMESTAMPDIFF(minute, '"+thisMonthMorning+"',  endTime)/60.0) from office.meeting.meetingmodule.MeetingRoomAppBO where startTime<'"+thisMonthMorning+"' and (endTime>'"+thisMonthMorning+"' and endTime<='"+thisMonthNight+"') group by meetRoomId";
                  // queryList returns one Object[] per meetRoomId group, with [0] the room name
                  // and [1] the summed hours. Example: a booking from 23:00 the day before the
                  // range to 01:30 on its first day gives TIMESTAMPDIFF 90 minutes, and 90/60.0 =
                  // 1.5 hours.
                  List<Object[]> list1 = dataService.queryList(hql,null);
                 List llist1=new ArrayList();
                  // Each row gets its own single-entry map keyed by room name instead of one
                  // shared map, so two rooms with the same name keep separate sums and both are
                  // added to that name's form rows below.
                  for(int i=0;i<list1.size();i++){
                  Object[] obj = list1.get(i);
                  Object meetRoomName=obj[0];
                  Object benyue=obj[1];
                   HashMap map=new HashMap();
                   map.put(meetRoomName, benyue);
                  llist1.add(map);
                }
                

                  // A booking that starts inside the month and runs past its end counts only up to
                  // the month's end bound.
                  String hql2="select meetRoomName,sum(TIMESTAMPDIFF(minute, startTime,  '"+thisMonthNight+"')/60.0) from office.meeting.meetingmodule.MeetingRoomAppBO where endTime>'"+thisMonthNight+"' and (startTime>='"+thisMonthMorning+"' and startTime<'"+thisMonthNight+"') group by meetRoomId";
                 List<Object[]> list2 = dataService.queryList(hql2,null);	
                 List llist2=new ArrayList();
                 for(int i=0;i<list2.size();i++){
                  Object[] obj = list2.get(i);
                  Object meetRoomName=obj[0];
                  Object benyue=obj[1];
                   HashMap map=new HashMap();
                   map.put(meetRoomName, benyue);
                  llist2.add(map);
                }
                  
                  // A booking wholly inside the month counts its full length.
                  String hql3="select meetRoomName,sum(TIMESTAMPDIFF(minute, startTime,  endTime)/60.0) from office.meeting.meetingmodule.MeetingRoomAppBO where (endTime>'"+thisMonthMorning+"' and endTime<='"+thisMonthNight+"') and (startTime>='"+thisMonthMorning+"' and startTime<'"+thisMonthNight+"') group by meetRoomId";
                  List<Object[]> list3 = dataService.queryList(hql3,null);	
                  List llist3=new ArrayList();
                  for(int i=0;i<list3.size();i++){
                  Object[] obj = list3.get(i);
                  Object meetRoomName=obj[0];
                  Object benyue=obj[1];
                  HashMap map=new HashMap();
                  map.put(meetRoomName, benyue);
                  llist3.add(map);
                }

                  // Each booking that spans the whole month adds the month's full length; a 30-day
                  // month gives 43200 minutes, 720 hours.
                  String hql4="select meetRoomName,sum(TIMESTAMPDIFF(minute,  '"+thisMonthMorning+"',   '"+thisMonthNight+"')/60.0) from office.meeting.meetingmodule.MeetingRoomAppBO where startTime<'"+thisMonthMorning+"' and endTime>'"+thisMonthNight+"' group by meetRoomId";
                  List<Object[]> list4 = dataService.queryList(hql4,null);	
                  List llist4=new ArrayList();
                  for(int i=0;i<list4.size();i++){
                  Object[] obj = list4.get(i);
                  Object meetRoomName=obj[0];
                  Object benyue=obj[1];
                  HashMap map=new HashMap();
                  map.put(meetRoomName, benyue);
                  llist4.add(map);
                }
            	
                    
                  // These four queries repeat the month split over the week or chosen range and
                  // feed fromto instead of benyue.
                  String hql5="select meetRoomName,sum(TIMESTAMPDIFF(minute, '"+thisWeekMorning+"',  endTime)/60.0) from office.meeting.meetingmodule.MeetingRoomAppBO where startTime<'"+thisWeekMorning+"' and (endTime>'"+thisWeekMorning+"' and endTime<='"+thisWeekNight+"') group by meetRoomId";
                  List<Object[]> list5 = dataService.queryList(hql5,null);
                 List llist5=new ArrayList();
                  for(int i=0;i<list5.size();i++){
                  Object[] obj = list5.get(i);
                  Object meetRoomName=obj[0];
                  Object benyue=obj[1];
                   HashMap map=new HashMap();
                   map.put(meetRoomName, benyue);
                  llist5.add(map);
                }
                  

                  String hql6="select meetRoomName,sum(TIMESTAMPDIFF(minute, startTime,  '"+thisWeekNight+"')/60.0) from office.meeting.meetingmodule.MeetingRoomAppBO where endTime>'"+thisWeekNight+"' and (startTime>='"+thisWeekMorning+"' and startTime<'"+thisWeekNight+"') group by meetRoomId";
                 List<Object[]> list6 = dataService.queryList(hql6,null);	
                 List llist6=new ArrayList();
                 for(int i=0;i<list6.size();i++){
                  Object[] obj = list6.get(i);
                  Object meetRoomName=obj[0];
                  Object benyue=obj[1];
                   HashMap map=new HashMap();
                   map.put(meetRoomName, benyue);
                  llist6.add(map);
                }
                  
                  String hql7="select meetRoomName,sum(TIMESTAMPDIFF(minute, startTime,  endTime)/60.0) from office.meeting.meetingmodule.MeetingRoomAppBO where (endTime>'"+thisWeekMorning+"' and endTime<='"+thisWeekNight+"') and (startTime>='"+thisWeekMorning+"' and startTime<'"+thisWeekNight+"') group by meetRoomId";
                  List<Object[]> list7 = dataService.queryList(hql7,null);	
                  List llist7=new ArrayList();
                  for(int i=0;i<list7.size();i++){
                  Object[] obj = list7.get(i);
                  Object meetRoomName=obj[0];
                  Object benyue=obj[1];
                  HashMap map=new HashMap();
                  map.put(meetRoomName, benyue);
                  llist7.add(map);
                }

                  String hql8="select meetRoomName,sum(TIMESTAMPDIFF(minute,  '"+thisWeekMorning+"',   '"+thisWeekNight+"')/60.0) from office.meeting.meetingmodule.MeetingRoomAppBO where startTime<'"+thisWeekMorning+"' and endTime>'"+thisWeekNight+"' group by meetRoomId";
                  List<Object[]> list8 = dataService.queryList(hql8,null);	
                  List llist8=new ArrayList();
                  for(int i=0;i<list8.size();i++){
                  Object[] obj = list8.get(i);
                  Object meetRoomName=obj[0];
                  Object benyue=obj[1];
                  HashMap map=new HashMap();
                  map.put(meetRoomName, benyue);
                  llist8.add(map);
                }
                  
                  
                  
                  // These are the rows loaded by the default processor; each is updated in place,
                  // and no row is added or removed.
                  List<DataObject> data = (List<DataObject>) qf.getData();
                  for (int j = 0; j < data.size(); j++) {
                  	DataObject obj = data.get(j);
                  	String meetRoomName = obj.getString("meetRoomName");

                  	// Both sums start at 0, so a room with no matching bookings gets "0.0".
                  	double benyue = 0; 
                  	double fromto = 0; 
                  	if(llist1!=null && llist1.size()>0){
                  	for(int i=0;i<llist1.size();i++){
                  		HashMap map=(HashMap) llist1.get(i);
                  		if(map.get(meetRoomName)!=null){
                  		// The value is converted through its string form, so the numeric type
                  		// returned by the query does not matter as long as its text parses as a
                  		// double.
                  		benyue = benyue+Double.parseDouble(map.get(meetRoomName)+""); 
                  		}
                  	}}
                  	if(llist2!=null && llist2.size()>0){
                  	for(int i=0;i<llist2.size();i++){
                  		HashMap map=(HashMap) llist2.get(i);
                  		if(map.get(meetRoomName)!=null){
                  		benyue = benyue+Double.parseDouble(map.get(meetRoomName)+""); 
                  		}
                  	}}
                  	if(llist3!=null && llist3.size()>0){
                  	for(int i=0;i<llist3.size();i++){
                  		HashMap map=(HashMap) llist3.get(i);
                  		if(map.get(meetRoomName)!=null){
                  		benyue = benyue+Double.parseDouble(map.get(meetRoomName)+""); 
                  		}
                  	}}
                  	if(llist4!=null && llist4.size()>0){
                  	for(int i=0;i<llist4.size();i++){
                  		HashMap map=(HashMap) llist4.get(i);
                  		if(map.get(meetRoomName)!=null){
                  		benyue = benyue+Double.parseDouble(map.get(meetRoomName)+""); 
                  		}
                  	}}
                  	// The last four lists add into fromto, the week or chosen range.
                  	if(llist5!=null && llist5.size()>0){              	
                  	for(int i=0;i<llist5.size();i++){
                  		HashMap map=(HashMap) llist5.get(i);
                  		if(map.get(meetRoomName)!=null){
                  		fromto = fromto+Double.parseDouble(map.get(meetRoomName)+"");  
                  		}
                  	}}
                    if(llist6!=null && llist6.size()>0){
                  	for(int i=0;i<llist6.size();i++){
                  		HashMap map=(HashMap) llist6.get(i);
                  		if(map.get(meetRoomName)!=null){
                  		fromto = fromto+Double.parseDouble(map.get(meetRoomName)+"");  
                  		}
                  	}}
                  	if(llist7!=null && llist7.size()>0){
                  	for(int i=0;i<llist7.size();i++){
                  		HashMap map=(HashMap) llist7.get(i);
                  		if(map.get(meetRoomName)!=null){
                  		fromto = fromto+Double.parseDouble(map.get(meetRoomName)+"");  
                  		}
                  	}}
                    if(llist8!=null && llist8.size()>0){
                 	for(int i=0;i<llist8.size();i++){
                 		HashMap map=(HashMap) llist8.get(i);
                 		if(map.get(meetRoomName)!=null){
                  		fromto = fromto+Double.parseDouble(map.get(meetRoomName)+"");  
                  		}
                  	}}
                  	
                  	// Concatenating a double gives text such as "1.5" or "0.0", and both columns
                  	// are set as strings.
                  	String benyue1=benyue+"";
                  	String fromto1=fromto+"";
                  	obj.set("benyue", benyue1); 
                  	obj.set("fromto", fromto1); 
                  }  
                    return;
					
			}	    
	
		}
	}
	
	 /**
	  * Parses strictly: the non-lenient format rejects fields out of range, such as month 13, and
	  * the position check rejects trailing text, so only a complete yyyy-MM-dd day is accepted.
	  */
	 private static Date parseDay(String value) {
			SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
			dayFormat.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date day = dayFormat.parse(value, pos);
			// A null result means nothing parsed, and an index short of the end means text was
			// left over; both are rejected.
			if (day == null || pos.getIndex() != value.length()) {
				throw new IllegalArgumentException("Invalid date: " + value);
			}
			return day;
		}
	 /**
	  * Starts from today at 00:00:00 in the default time zone; the result is the default week's
	  * lower bound and the base for getTimesWeeknight.
	  */
	 public static Date getTimesWeekmorning() {		
			Calendar cal = Calendar.getInstance();
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DATE), 0, 0, 0);
			// Moves to Monday of the current week, with weeks taken to start on Monday whatever
			// the default locale. Milliseconds keep their current value.
			cal.setFirstDayOfWeek(Calendar.MONDAY);
			cal.set(Calendar.DAY_OF_WEEK, 2);
			return cal.getTime();
		}
	 public static Date getTimesWeeknight() {		
			Calendar cal = Calendar.getInstance();
			cal.setTime(getTimesWeekmorning());
			// Monday 00:00 plus 7 days gives the next Monday 00:00, so all of Sunday is included.
			cal.add(Calendar.DATE, 7);
			return cal.getTime();
		}
	 /**
	  * Takes today at 00:00:00 and sets day 1 through getActualMinimum, which gives the month's
	  * lower bound.
	  */
	 public static Date getTimesMonthmorning() {		
			Calendar cal = Calendar.getInstance();
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DATE), 0, 0, 0);
			cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
			return cal.getTime();
		}
	 /**
	  * Adding one day after the last day of the month rolls into the next month, and in December
	  * into the next year.
	  */
	 public static Date getTimesMonthnight() {		
			Calendar cal = Calendar.getInstance();
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DATE), 0, 0, 0);
			// Gives 00:00 on the day after the last day of the month, so all of the last day is included.
			cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
			cal.add(Calendar.DATE, 1);
			return cal.getTime();
		}
	
 		
}
