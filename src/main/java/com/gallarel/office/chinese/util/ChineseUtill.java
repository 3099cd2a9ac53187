/*
 * Re-decodes text whose characters all fit ISO-8859-1 by reading those bytes as UTF-8; other
 * strings, and any case that throws, are returned unchanged.
 */
package com.gallarel.office.chinese.util;

import java.nio.charset.Charset;

public class ChineseUtill {
    /**
     * iso8859bianma
     */
	public static String toChinese(String msg){
		try {
			
			boolean flag = Charset.forName("ISO-8859-1").newEncoder()
					.canEncode(msg);
			if(!flag){//不能解码编码不变
				return msg;
			}
			// 先按 ISO-8859-1 取字节，再按 UTF-8 解码
			return new String(msg.getBytes("ISO8859-1"), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return msg;
	}

}
