package com.gallarel.form.engine;

import com.gallarel.form.model.action.FormEvent;

/**
 * 引擎抽象接口,表单交互动作接口
 *
 */
public interface IFormActionExecutor {

	/**执行一个表单事件
	 * 
	 * @param event
	 * @throws Throwable
	 */
	public void execute(FormEvent event)throws Throwable;
	
}
