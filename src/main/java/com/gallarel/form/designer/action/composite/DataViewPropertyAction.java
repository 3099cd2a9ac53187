/*
 * Inherits all of its behaviour from DataPropertyAction unchanged.
 */
package com.gallarel.form.designer.action.composite;

public class DataViewPropertyAction extends DataPropertyAction{

}
