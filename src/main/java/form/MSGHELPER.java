/*
 * Names MessageHelper within package form, with all its behaviour inherited unchanged.
 */
package form;

import com.gallarel.msg.MessageHelper;

public class MSGHELPER extends MessageHelper {
}
