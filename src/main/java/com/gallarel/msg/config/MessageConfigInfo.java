/*
 * Mutable bean holding one message code's settings, with no checks or defaults beyond Java's own;
 * each getter returns what its setter last stored.
 */
package com.gallarel.msg.config;

/**
 * The configuration of one message code: severity (1 fatal, 2-3 error, 4 warn, 5-6 info), the
 * texts for the log and for the user, and which log levels record it.
 */
public class MessageConfigInfo {
    /**
     * MessageConfigInfoContainer keys its map by this value when the bean is added, so it must be
     * set first: a null code makes the ConcurrentHashMap put throw NullPointerException, and a
     * code already present replaces the earlier configuration.
     */
    private String code;
    /**
     * Left unset this stays 0, below the 1 to 6 range described above.
     */
    private int severity;
    private String logMsg;
    private String displayMsg;
    private String content;
    /**
     * These flags start false, so a configuration that sets none of them enables no log level.
     */
    private boolean log;
    private boolean debugEnabled;
    private boolean infoEnabled;
    private boolean warnEnabled;
    /**
     * Its getter and setter keep this same name, isErrorEnable and setErrorEnable, unlike the
     * other level flags.
     */
    private boolean errorEnable;
    private boolean fatalEnabled;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getSeverity() {
        return severity;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public String getLogMsg() {
        return logMsg;
    }

    public void setLogMsg(String logMsg) {
        this.logMsg = logMsg;
    }

    public String getDisplayMsg() {
        return displayMsg;
    }

    public void setDisplayMsg(String displayMsg) {
        this.displayMsg = displayMsg;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isLog() {
        return log;
    }

    public void setLog(boolean log) {
        this.log = log;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public boolean isInfoEnabled() {
        return infoEnabled;
    }

    public void setInfoEnabled(boolean infoEnabled) {
        this.infoEnabled = infoEnabled;
    }

    public boolean isWarnEnabled() {
        return warnEnabled;
    }

    public void setWarnEnabled(boolean warnEnabled) {
        this.warnEnabled = warnEnabled;
    }

    public boolean isErrorEnable() {
        return errorEnable;
    }

    public void setErrorEnable(boolean errorEnable) {
        this.errorEnable = errorEnable;
    }

    public boolean isFatalEnabled() {
        return fatalEnabled;
    }

    public void setFatalEnabled(boolean fatalEnabled) {
        this.fatalEnabled = fatalEnabled;
    }
}
