/*
 * Names MDebugger within package form, with all its behaviour inherited unchanged.
 */
package form;

import com.gallarel.form.api.MDebugger;

public class MDEBUGGER extends MDebugger {
}
