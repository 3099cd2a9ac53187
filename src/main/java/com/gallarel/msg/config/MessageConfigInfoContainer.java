package com.gallarel.msg.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The message configurations by code, for the whole application.
 */
public class MessageConfigInfoContainer {
    private static final MessageConfigInfoContainer instance = new MessageConfigInfoContainer();
    private final Map<String, MessageConfigInfo> infos = new ConcurrentHashMap<String, MessageConfigInfo>();

    private MessageConfigInfoContainer() {
    }

    public static MessageConfigInfoContainer getInstance() {
        return instance;
    }

    /** The configuration of the code, or null when it has none. */
    public MessageConfigInfo getMessageInfo(String code) {
        return code == null ? null : infos.get(code);
    }

    public void addMessageInfo(MessageConfigInfo info) {
        infos.put(info.getCode(), info);
    }
}
