/*
 * Contract for resolving a form's current FTID by its id and for removing any cached value for it.
 */
package com.gallarel.form.render.util.ftid;

public interface MFtidService {
	
	public String getFtid(String fdId);
	
	public void deleteFtidCache(String fdId);
}
