package com.gallarel.msg;

import java.io.Serializable;

/**
 * A message raised during a request: its code, severity (1 fatal ... 6 info) and text. The
 * request's MessageContainer is kept under MSG_KEY.
 */
public class MessageInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String MSG_KEY = "com.gallarel.msg.MessageContainer";

    private int code;
    private int severity;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getSeverity() {
        return severity;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
