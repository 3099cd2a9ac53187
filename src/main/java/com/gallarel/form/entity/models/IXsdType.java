/*
 * Empty marker interface with no methods; XsdClass implements it.
 */
package com.gallarel.form.entity.models;

public interface IXsdType {

}
