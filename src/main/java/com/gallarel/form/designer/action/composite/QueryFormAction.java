/*
 * Adds nothing to CompositeAction; query forms use its inherited behaviour.
 */
package com.gallarel.form.designer.action.composite;

public class QueryFormAction  extends CompositeAction{
	
}
