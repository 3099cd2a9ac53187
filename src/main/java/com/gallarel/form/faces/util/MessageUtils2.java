package com.gallarel.form.faces.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts for exceptions of the faces implementation, from FacesMessages2; an unknown key comes
 * back as itself with the arguments appended.
 */
public class MessageUtils2 {
    static final String BUNDLE = "com.gallarel.form.faces.util.FacesMessages2";

    private MessageUtils2() {
    }

    public static String getExceptionMessageString(String messageId, Object[] params) {
        String pattern;
        try {
            pattern = ResourceBundle.getBundle(BUNDLE).getString(messageId);
        } catch (MissingResourceException e) {
            StringBuilder sb = new StringBuilder(String.valueOf(messageId));
            if (params != null) {
                for (Object p : params) {
                    sb.append(' ').append(p);
                }
            }
            return sb.toString();
        }
        return MessageFormat.format(pattern, params == null ? new Object[0] : params);
    }
}
