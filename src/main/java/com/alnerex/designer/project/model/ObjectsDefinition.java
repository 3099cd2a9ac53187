/*
 * Groups the XSD object definitions of one component as child nodes in the project tree.
 * Component.getObjectsDefinition creates one of these per component and caches it. The first
 * non-lazy getChildren call scans a folder: the component's object folder name under its
 * composite's file path. Each .xsd file found is passed to ProjectUtil.buildObjectDefinition, and
 * each non-null result is attached as a child. A lock and a flag make the scan triggered through
 * getChildren run at most once.
 */
package com.alnerex.designer.project.model;

import com.alnerex.designer.project.ProjectUtil;
import com.alnerex.designer.sca.assemble.model.BaseModel;
import com.alnerex.designer.sca.assemble.model.Component;

import java.io.File;

public class ObjectsDefinition extends BaseInfoModel {
    public static final String OBJECTS_DISPLAYNAME = "";
    public static final String OBJECT_PATH_SUFFIX = "object";
    /**
     * This is the model the node was built for. getChildren passes it to initChildren, which scans
     * only when this element is a Component.
     */
    private BaseModel element;

    public ObjectsDefinition(final CompositeInfo compInfo, final BaseModel baseModel) {
        super(compInfo);
        this.element = baseModel;
    }

    public void addObjectDefinition(final ObjectDefinition objectDef) {
        this.addChild(objectDef);
        objectDef.setParent(this);
    }

    public boolean exists() {
        return false;
    }

    @Override
    public int getElementType() {
        return 16;
    }

    public void setComponent(final Component component) {
        this.component = component;
    }

    Component component = null;

    public BaseModel getElement() {
        return this.element;
    }

    public void initChildren(final Component component) {
        final CompositeInfo compInfo = component.getComposite().getCompositeInfo();
        File compFile = new File(compInfo.getFullFilePath() + "/" + component.getObjectFolderName());
        if (compFile.exists()) {
            for (final File f : compFile.listFiles()) {
                try {
                    if (!f.isFile()) {
                        continue;
                    }
                    final String str = f.getName();
                    // A name with no dot gives -1, so substring(-1) throws and the empty catch
                    // skips the file. The match is case-sensitive, so a file ending in .XSD is
                    // skipped.
                    final int idx = str.lastIndexOf(".");
                    if (!str.substring(idx).equals(".xsd")) {
                        continue;
                    }
                    final ObjectDefinition otd = ProjectUtil.buildObjectDefinition(f.getPath());
                    if (otd != null) {
                        // addObjectDefinition calls setParent again after this, this time with
                        // this node.
                        otd.setParent(compInfo);
                        this.addObjectDefinition(otd);
                    }
                } catch (final Exception e) {
                }
            }
        }
    }

    private void initChildren(final BaseModel model) {
        if (this.getElement() instanceof Component) {
            this.initChildren((Component) model);
        }
    }

    @Override
    public IBaseInfoModel[] getChildren() {
        return this.getChildren(false);
    }

    boolean lazy = false;
    Object lock = new Object();

    @Override
    public IBaseInfoModel[] getChildren(final boolean lazy) {
        synchronized (this.lock) {
            // The flag is set before scanning, so a scan never repeats, even when it found
            // nothing. Lazy callers get the current children without starting a scan.
            if (!lazy && !this.lazy) {
                this.lazy = true;
                this.initChildren(this.getElement());
            }
        }
        return super.getChildren(lazy);
    }

}
