package com.gallarel.form.admin.logon.filter;

/**
 * Marks the log-on package: callers only locate the compiled classes through this class.
 */
public class UserLogonFilter {
}
