/* Stand-in for the workflow engine's database storage: hands out the process package store. */
package com.gallarel.template.storage.db;

public final class StoreFactory {

    private static final PackageTemplateStore TEMPLATE_STORE = new PackageTemplateStore();

    private StoreFactory() {
    }

    public static PackageTemplateStore getTemplateStore() {
        return TEMPLATE_STORE;
    }
}
