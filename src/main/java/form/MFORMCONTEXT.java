/*
 * Names MFormContext within package form, with all its behaviour inherited unchanged.
 */
package form;

import com.gallarel.form.api.MFormContext;

public class MFORMCONTEXT extends MFormContext {
}
