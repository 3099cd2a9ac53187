/* Stand-in for the workflow engine's process definitions: failure while storing or reading a definition. */
package com.gallarel.template.object;

public class WFTmplException extends Exception {

    public WFTmplException(String message) {
        super(message);
    }

    public WFTmplException(String message, Throwable cause) {
        super(message, cause);
    }
}
