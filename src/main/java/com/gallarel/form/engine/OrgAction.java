/*
 * Declares OrgAction, a public class with no fields or methods.
 */
package com.gallarel.form.engine;

public class OrgAction {
}
