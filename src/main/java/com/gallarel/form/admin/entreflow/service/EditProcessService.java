/*
 * Empty service contract that EditProcessServiceImpl implements; it declares no operations.
 */
package com.gallarel.form.admin.entreflow.service;

public interface EditProcessService {
}
