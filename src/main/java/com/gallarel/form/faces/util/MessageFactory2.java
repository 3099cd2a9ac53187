package com.gallarel.form.faces.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.matrix.faces.application.MFacesMessage;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

/**
 * Error messages for users: the text of the key from FacesMessages2 (in the view's locale)
 * filled with the parameters, as an error message.
 */
public class MessageFactory2 {

    private MessageFactory2() {
    }

    public static MFacesMessage getMessage(MFacesContext context, String messageId, Object... params) {
        Locale locale = null;
        if (context != null && context.getViewRoot() != null) {
            locale = context.getViewRoot().getLocale();
        }
        String text;
        try {
            ResourceBundle bundle = locale == null ? ResourceBundle.getBundle(MessageUtils2.BUNDLE)
                    : ResourceBundle.getBundle(MessageUtils2.BUNDLE, locale);
            text = MessageFormat.format(bundle.getString(messageId), params == null ? new Object[0] : params);
        } catch (MissingResourceException e) {
            text = messageId;
        }
        return new MFacesMessage(MFacesMessage.SEVERITY_ERROR, text, text);
    }

    /** The label of a component: its "label" attribute, else its name, else its client id. */
    public static Object getLabel(MFacesContext context, MUIComponent component) {
        Object label = component.getAttributes().get("label");
        if (label == null || label.toString().length() == 0) {
            label = component.getName();
        }
        if (label == null || label.toString().length() == 0) {
            label = context == null ? component.getId() : component.getClientId(context);
        }
        return label;
    }
}
