/*
 * Declares an empty public class with no fields, methods or explicit constructor.
 */
package com.gallarel.form.util;

public class FormConstants {

}
