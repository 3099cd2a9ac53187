/*
 * Formats the string "66" with the DecimalFormat pattern "#,###.00", giving "66.00", and prints it
 * after a dashed label.
 */
package com.gallarel.form.render.util;

import com.gallarel.form.core.util.FacesUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class TestMain {
	public static void main(String[] args){
		String formatPattern = "#,###.00";
		String textValue = "66";
		// A value FacesUtils.isEmpty reports as empty, or a blank pattern, is printed unformatted.
		if(FacesUtils.isEmpty(textValue)||
				formatPattern==null||formatPattern.trim().length()<=0){
			
		}else{
			DecimalFormat df1 = new DecimalFormat(formatPattern);
			textValue= df1.format(new BigDecimal(textValue));
		}
		System.out.println("------------------- info is:"+textValue);
	}
}
