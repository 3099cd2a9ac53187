/*
 * Messages renderer that keeps MessagesRenderer2's behaviour unchanged.
 */
package com.gallarel.form.render.abstracts;

import com.gallarel.form.faces.renderkit.html_basic.MessagesRenderer2;

public class AbstractMessagesRenderer extends MessagesRenderer2 {
    
}
