/*
 * Loads and saves the skin value stored under a uuid.
 */
package com.gallarel.form.admin.sysinfo.service;

public abstract interface SysInfoService
{
	public abstract String loadSkinInfo(String uuid);
	
	public abstract void saveSkinInfo(String uuid, String skin);
}
