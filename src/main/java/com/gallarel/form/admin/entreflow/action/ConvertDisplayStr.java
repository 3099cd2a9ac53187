/*
 * Escapes text so it can sit inside a single- or double-quoted script string literal: backslashes
 * are doubled first, then quotes, line feeds and carriage returns get a backslash prefix, and null
 * or whitespace-only input gives an empty string.
 */
package com.gallarel.form.admin.entreflow.action;

public class ConvertDisplayStr {
	public static final String displayStr(String sStr){
		if (sStr == null || sStr.trim().length() == 0)
			return "" ;
		String sTmp = sStr;
		// Backslashes are swapped for a marker and the marker for two backslashes before any other
		// step, so the backslashes added for quotes and line breaks below are not doubled again.
		if (sStr.indexOf("\\")>=0){
			sTmp = sStr.toString().replaceAll("\\\\","----#&#----");
		}
		int nPos = sTmp.indexOf("----#&#----");
		while (nPos >= 0){
			sTmp = sTmp.substring(0,nPos) +"\\\\" +sTmp.substring(nPos + "----#&#----".length());
			nPos = sTmp.indexOf("----#&#----");
		}
		
		if (sTmp.indexOf("'") >= 0){
			// In the regex replacement, a\'b needs the replacement \\' to produce the single
			// backslash in a\'b; for example it'd becomes it\'d.
			sTmp = sTmp.toString().replaceAll("'","\\\\'");
		}
		if (sTmp.indexOf("\"") >= 0){
			sTmp = sTmp.replaceAll("\"","\\\\\"");
		}
		
		if (sTmp.indexOf("\n") != -1){
			sTmp = sTmp.replaceAll("\n", "\\\\n");
		}
		if (sTmp.indexOf("\r") != -1){
			sTmp = sTmp.replaceAll("\r", "\\\\r");
		}
		return sTmp;
	}


}
