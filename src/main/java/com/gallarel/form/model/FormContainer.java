/*
 * getFormModel drives the cache. On a miss it loads the model by ftid from the execution service,
 * stores it through addForm, and builds its security info from the FormStore's scopes and
 * authorization infos. A model whose id ends in "_mobile" borrows the security info of its PC
 * form, which is found by stripping that suffix and asking the store for the latest ftid for the
 * remaining id. removeForm drops a model together with its security info, and clear detaches this
 * instance so the next getInstance starts empty.
 */
package com.gallarel.form.model;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.model.form.security.FormSecurityInfo;
import com.gallarel.form.render.util.ftid.MFtidService;
import com.gallarel.form.render.util.ftid.MFtidServiceFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide cache of form models, their security info, entity refs, query entity properties and
 * logic infos, keyed mainly by ftid. The HashMaps are guarded by this instance's lock.
 */
public class FormContainer {
    private static FormContainer container = null;

    /**
     * Models keyed by ftid, or by formTId when the model's ftid is blank.
     */
    private HashMap forms = new HashMap();

    /**
     * Keyed by ftid; a mobile form's ftid may point to the very same object stored under its PC
     * form's ftid.
     */
    private HashMap securityInfos = new HashMap();

    private HashMap refs = new HashMap();

    private HashMap queryEntityPros = new HashMap();

    private HashMap logicInfos = new HashMap();

    private FormContainer() {
    }

    /**
     * Lazy creation under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized FormContainer getInstance() {
        if (container == null) {
            container = new FormContainer();
        }
        return container;
    }

    public synchronized void clear() {
        // Nulling the static under the class lock makes the next getInstance build a fresh
        // container; code still holding this instance sees the maps reset below.
        synchronized (FormContainer.class) { container = null; }
        forms = new HashMap();
        securityInfos = new HashMap();
        refs = new HashMap();
        this.queryEntityPros = new HashMap();
    }

    public synchronized void addForm(FormModel formContent) {
        String ftid = formContent.getFtid();
        // A blank ftid (null, empty or spaces) falls back to getFormTId, so the form can only be
        // found again under that key.
        if (ftid == null || ftid.trim().length() == 0) {
            ftid = formContent.getFormTId();
        }
        forms.put(ftid, formContent);
    }

    public synchronized void removeForm(String ftid) {
        forms.remove(ftid);
        securityInfos.remove(ftid);
    }

    public synchronized boolean isExistForm(String ftid) {
        return (forms.keySet()).contains(ftid);
    }

    /**
     * Returns the cached model, or loads it by ftid, caches it and builds its security info. Any
     * exception is printed, drops the cached entry for the ftid and gives null, as for a missing form.
     */
    public FormModel getFormModel(String ftid) {
        if (ftid == null) {
            return null;
        }
        FormModel model;
        // Only the map read is locked; the load and security work below run without this lock, so
        // two threads missing the same ftid may both load, and the later addForm replaces the
        // earlier model.
        synchronized (this) { model = (FormModel) forms.get(ftid); }
        FormSecurityInfo secInfo  = null;
        try {
            if (model == null) {
                model = MFormContext.getExecutionService().getFormModelByFTID(
                        ftid);
                if (model != null) {
                	FormStore formStore = (FormStore) SpringAdapter
        					.getBean("matrixFormStore");
                	FormContainer.getInstance().addForm(model);
                	String formId = model.getId();
                	// mobile forms reuse the security info of their PC form
                	if(formId!=null && formId.endsWith("_mobile")){
                		// Strips the 7-character "_mobile" suffix; for example "order_mobile" (12
                		// characters) gives substring(0, 5), which is "order".
                		String pcId = formId.substring(0,formId.trim().length()-7);
                		String pcFtid = formStore.getLatestFTIDByFDID(pcId);
                		// When the store finds no PC ftid, the mobile form gets no security info
                		// at all.
                		if(pcFtid!=null){
                          // Any cached PC security info is attached first, then replaced below by
                          // one freshly built from the store for pcFtid and stored under both
                          // pcFtid and this mobile ftid.
                          secInfo = getFormSecurityInfo(pcFtid);
                          if (secInfo != null) {
                        	  setFormSecurityInfoByFtid(ftid, secInfo);
                          }
                          secInfo = new FormSecurityInfo(pcFtid);
                          Map scopes = formStore.getFormSecScopeByFTID(pcFtid);
                          Map infos = formStore.getFormAuthorizationInfosByFTID(pcFtid);
						  // The store's maps are cast to HashMap; any other Map type throws
						  // ClassCastException, which the catch below turns into removal and a
						  // null result.
						  secInfo.setScopes((HashMap)scopes);
						  secInfo.setAuthorizationInfos((HashMap)infos);
						  FormContainer.getInstance().setFormSecurityInfo(secInfo);
						  setFormSecurityInfoByFtid(ftid, secInfo);
                		}
                	}else{
                		secInfo = new FormSecurityInfo(ftid);
						Map scopes = formStore.getFormSecScopeByFTID(ftid);
						Map infos = formStore.getFormAuthorizationInfosByFTID(ftid);
						secInfo.setScopes((HashMap)scopes);
						secInfo.setAuthorizationInfos((HashMap)infos);
						FormContainer.getInstance().setFormSecurityInfo(secInfo);
                	}
                }
            }else{
            	// On a cache hit, non-mobile forms return unchanged. A mobile form lacking its own
            	// security info borrows the PC one only if that is already cached; no scopes are
            	// read from the store here.
            	FormStore formStore = (FormStore) SpringAdapter
    					.getBean("matrixFormStore");
            	String formId = model.getId();
            	
            	if(formId!=null && formId.endsWith("_mobile")){
            		FormSecurityInfo mSecInfo = getFormSecurityInfo(ftid);
            		if(mSecInfo==null){
            		String pcId = formId.substring(0,formId.trim().length()-7);
            		String pcFtid = formStore.getLatestFTIDByFDID(pcId);
            		if(pcFtid!=null){
                      secInfo = getFormSecurityInfo(pcFtid);
                      if (secInfo != null) {
                    	  setFormSecurityInfoByFtid(ftid, secInfo);
                      }
            		}
            	}
            }
        }
        } catch (Exception e) {
            // removeForm also drops any security info held under this ftid.
            e.printStackTrace();
            removeForm(ftid);
            return null;
        }
        return model;
    }

    public synchronized void setFormSecurityInfo(FormSecurityInfo info) {
        if (info != null) {
            securityInfos.put(info.getFormTid(), info);
        }
    }

    
    public synchronized void setFormSecurityInfoByFtid(String ftid, FormSecurityInfo info) {
        if (ftid != null && info != null) {
            securityInfos.put(ftid, info);
        }
    }
    
    public synchronized void removeFormSecurityInfo(String formTid) {
        securityInfos.remove(formTid);
    }

    public synchronized FormSecurityInfo getFormSecurityInfo(String formTid) {
        return (FormSecurityInfo) securityInfos.get(formTid);
    }

    public synchronized void updateEntityRef(String entity, String value) {
        if (value == null || value.trim().length() <= 0) {
            refs.remove(entity);
        } else {
            refs.put(entity, value);
        }
    }

    public synchronized void removeEntityRef(String entity) {
        refs.remove(entity);
    }

    public synchronized String getEntityRef(String entity) {
        return (String) refs.get(entity);
    }

    /**
     * Replaces the map reference, so later updateEntityRef calls change the caller's map object
     * itself.
     */
    public synchronized void setEntityRef(HashMap value) {
        refs = value;
    }

    /**
     * Returns the live map without taking the lock, so callers see and can change the container's
     * own entries.
     */
    public HashMap getEntityRefs() {
        return refs;
    }

    public HashMap getQueryEntityPros() {
        return queryEntityPros;
    }

    public synchronized void setQueryEntityPros(HashMap queryEntityPros) {
        this.queryEntityPros = queryEntityPros;
    }

    public synchronized Map getQueryEntityProsByName(String name) {
        return (Map) this.queryEntityPros.get(name);
    }

    public synchronized void removeQueryEntity(String name) {
        this.queryEntityPros.remove(name);
    }

    public HashMap getLogicInfos() {
        return logicInfos;
    }

    public synchronized void setLogicInfos(HashMap logicInfos) {
        this.logicInfos = logicInfos;
    }

    public String getFtid(String fdId) {
        MFtidService mFtidService = MFtidServiceFactory.createMFtidService();
        return mFtidService.getFtid(fdId);
    }

    /**
     * Builds "MB_" plus the upper-cased text after the entity's last dot; for example "a.b.Order"
     * gives "MB_ORDER". With no dot, lastIndexOf gives -1 and the whole entity is used. The entity
     * must be non-null.
     */
    public String getTableName(FormVariable formVariable) {

        StringBuffer name = new StringBuffer("MB_");
        DataService dataService = (DataService) MFormContext
                .getService("DataService");
        String entity = formVariable.getEntity();
        String mid = entity.substring(entity.lastIndexOf(".") + 1);
        name.append(mid.toUpperCase());
        return name.toString();
    }
}
