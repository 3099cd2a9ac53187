/* Stand-in for the workflow engine's XML storage: a process package's XML that cannot be read or written. */
package com.gallarel.template.storage.xml;

public class XPDLXMLException extends Exception {

    public XPDLXMLException(String message) {
        super(message);
    }

    public XPDLXMLException(String message, Throwable cause) {
        super(message, cause);
    }
}
