/*
 * Holds the security settings for one form: authorization entries under a key built from form id
 * plus scope id, and scope entries grouped per form id in nested maps. The add methods build the
 * keys that the get methods expect.
 */
package com.gallarel.form.model.form.security;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FormSecurityInfo implements Serializable {
    /**
     * 表单的UUID
     */
    private String formTid;

    /**
     * 授权信息，以表单ID与范围ID拼接为键
     */
    private HashMap authorizationInfos;

    /**
     * 授权范围信息，以表单ID为键
     */
    private HashMap scopes;

    public FormSecurityInfo(String tid) {
        formTid = tid;
        authorizationInfos = new HashMap();
        scopes = new HashMap();
    }

    public HashMap getAuthorizationInfos() {
        return authorizationInfos;
    }

    public void setAuthorizationInfos(HashMap authorizationInfos) {
        this.authorizationInfos = authorizationInfos;
    }

    public void addAuthorizationInfo(AuthorizationInfo info) {
        // The key is plain string concatenation, so formTid F1 and scopeId S2 give F1S2.
        // getAuthorizationInfo must be passed that joined string, and a later entry with the same
        // pair replaces the earlier one.
        authorizationInfos.put(info.getFormTid() + info.getScopeId(), info);
    }

    public AuthorizationInfo getAuthorizationInfo(String id) {
        return (AuthorizationInfo) authorizationInfos.get(id);
    }

    /**
     * @return the formTid
     */
    public String getFormTid() {
        return formTid;
    }

    /**
     * @param formTid
     *            the formTid to set
     */
    public void setFormTid(String formTid) {
        this.formTid = formTid;
    }

    /**
     * @return the scopes
     */
    public HashMap getScopes() {
        return scopes;
    }

    /**
     * @param scopes
     *            the scopes to set
     */
    public void setScopes(HashMap scopes) {
        this.scopes = scopes;
    }

    public Map getAuthorizationScope(String scopeId) {
        // The outer map is keyed by form id in addAuthorizationScope, so pass a form id to get its
        // map of scope uuid to AuthorizationScope, or null.
        return (Map) scopes.get(scopeId);
    }

    public void addAuthorizationScope(AuthorizationScope info) {
        // Entries without a uuid are skipped because the uuid is the inner map key.
        if (info == null || info.getUuid() == null) {
            return;
        }
        Map map = (Map) scopes.get(info.getFormTid());
        if (map == null) {
            map = new HashMap();
        }
        map.put(info.getUuid(), info);
        scopes.put(info.getFormTid(), map);
    }
}
