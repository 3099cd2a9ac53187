/*
 * Parses and formats dates through one shared instance; parse strips a leading '$$DATE$$:' marker
 * and returns null for the text 'undefined'.
 */
package com.gallarel.form.render.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormator {
	private  static DateFormator instance=new DateFormator();
	private DateFormator(){
		
	}
	public static DateFormator instance(){
		return instance;
	}
	public Date parse(String pattern,String source) throws ParseException{
		if( source!=null && source.indexOf("$$DATE$$:")==0){
			source=source.substring("$$DATE$$:".length());
		}else
		if(source!=null && "undefined".equals(source)){
			return null;
		}
		// A new SimpleDateFormat per call keeps threads from sharing one formatter.
		DateFormat df=new SimpleDateFormat(pattern);
		return df.parse(source);
	}
	public String format(String pattern,Date date){
		DateFormat df=new SimpleDateFormat(pattern);
		return df.format(date);
	}
}
