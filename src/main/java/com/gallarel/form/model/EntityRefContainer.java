/*
 * Keeps one process-wide map from entity name to ref string, filled once from the FormStore bean
 * named "matrixFormStore" the first time getInstance runs. Lookups, updates and removals then act
 * on that map. Because the map is static, every caller sees the same contents.
 */
package com.gallarel.form.model;

import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.form.engine.foundation.FormStore;

import java.util.HashMap;

public class EntityRefContainer {
    private static EntityRefContainer container = null;

    private static HashMap refs;

    private EntityRefContainer() {
        refs = new HashMap();
    }

    /**
     * Synchronized, so only one instance is built and refs is loaded once before the instance is
     * published.
     */
    public static synchronized EntityRefContainer getInstance() {
        if (container == null) {
            EntityRefContainer instance = new EntityRefContainer();
            FormStore formStore = (FormStore) SpringAdapter
                    .getBean("matrixFormStore");
            refs = formStore.getEntityRefsName();
            container = instance;
        }
        return container;
    }

    public String getEntityRef(String entity) {
        return (String) refs.get(entity);
    }

    public void updateEntityRef(String entity, String value) {
        // A null, empty or whitespace-only value deletes the entry, so getEntityRef then returns
        // null instead of a blank string.
        if (value == null || value.trim().length() <= 0) {
            refs.remove(entity);
        } else {
            refs.put(entity, value);
        }
    }

    public void removeEntityRef(String entity) {
        refs.remove(entity);
    }
}
