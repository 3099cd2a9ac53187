/*
 * Collects every CompositeInfo reachable from an MBIRoot by walking its Module tree. Modules are
 * gathered depth-first, each parent before its nested modules. Each module then contributes only
 * its direct CompositeInfo children, as returned by trimChildren. Nodes that are neither Module
 * nor CompositeInfo are skipped.
 */
package com.alnerex.designer.project.model;

import java.util.ArrayList;
import java.util.List;

public class TreeModelUtils {
    /**
     * From root find all composite infos in composite folders.
     */
    public static List<CompositeInfo> findAllCompositeInofInRoot(final MBIRoot root) {
        final List<CompositeInfo> compositeInfos = new ArrayList<CompositeInfo>();
        final List<Module> modules = getModules(root);
        for (final Module model : modules) {
            compositeInfos.addAll(getCompositeInfoInModule(model));
        }
        return compositeInfos;
    }

    private static List<Module> getModules(final MBIRoot root) {
        final List<Module> modules = new ArrayList<Module>();
        for (final IBaseInfoModel model : root.getChildren()) {
            if (model instanceof Module) {
                modules.add((Module) model);
                getModules((Module) model, modules);
            }
        }
        return modules;
    }

    @SuppressWarnings("unchecked")
    private static void getModules(final Module parent, final List modules) {
        for (final IBaseInfoModel model : parent.getChildren()) {
            if (model instanceof Module) {
                modules.add((Module) model);
                getModules((Module) model, modules);
            }
        }
    }

    private static List<CompositeInfo> getCompositeInfoInModule(final Module module) {
        // Only direct children are checked here. Deeper composites are still reached because
        // getModules already listed each nested module on its own.
        final BaseInfoModel[] childrens = module.trimChildren();
        final List<CompositeInfo> compositeInfos = new ArrayList<CompositeInfo>();
        for (final BaseInfoModel model : childrens) {
            if (model instanceof CompositeInfo) {
                compositeInfos.add((CompositeInfo) model);
            }
        }

        return compositeInfos;
    }
}
