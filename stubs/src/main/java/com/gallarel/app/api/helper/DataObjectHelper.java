// Stand-in for the platform's app API DataObject helper: the same thing as the program's
// com.gallarel.form.core.util.DataObjectHelper, whose static methods it shares.
package com.gallarel.app.api.helper;

public class DataObjectHelper extends com.gallarel.form.core.util.DataObjectHelper {
}
