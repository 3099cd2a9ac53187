/*
 * Unchecked exception carrying only a message, thrown by the rule stores.
 */
package com.gallarel.form.admin.process.foundation.rule;

import java.io.Serializable;

public class RuleException extends RuntimeException implements Serializable{
    public RuleException(String message) {
        super(message);
    }
}
