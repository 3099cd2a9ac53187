package com.gallarel.form.entity.models.utils;

/**
 * <p>
 * 	入参不为javabean时，需要实现该方法
 * </p>
 */
public interface IListMatchByName {

	public String getName();
}
