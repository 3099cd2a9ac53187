/*
 * Static helpers for a form designer. They attach EL method expressions to grid, paginator and
 * tree components, search component trees by id, and generate three-digit-padded id numbers.
 * Numbering probes ids made of a name plus a zero-padded counter through findComponentById until
 * no searched tree holds that id, so every number generator relies on that recursive search. The
 * session-based variants read several objects from the HttpSession: the form model, its copy, an
 * optional composite model and a map of sub-component models. They keep the highest number found
 * across them. The id initialisers walk a tree depth first and give an id and name to components
 * that lack an id.
 */
package com.gallarel.form.model.config;

import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.faces.RIConstants2;
import com.gallarel.form.model.action.ActionSupport;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataList;
import com.gallarel.form.model.component.composite.DataPaginator;
import com.gallarel.form.model.component.composite.DynamicTreeNode;
import com.gallarel.form.model.component.composite.MatrixClientTreeNode;
import com.gallarel.form.model.component.composite.Tree;
import com.gallarel.form.model.component.event.DataGridEventType;
import com.gallarel.form.model.component.event.DataGridListener;
import com.gallarel.form.model.component.event.PaginateListener;
import com.gallarel.form.model.component.event.TreeListener;
import com.gallarel.form.model.component.hidden.InputHidden;
import com.gallarel.form.model.component.layout.UITableLayout;
import com.gallarel.form.model.component.layout.UITd;
import com.gallarel.form.model.component.layout.UITr;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.el.MethodExpression;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpSession;

/**
 * 设置UIComponent的相应属性
 * 
 */
public class ComponentUtil {

    /**
     * Binds each event hook of a data grid, paginator, tree or dynamic tree node to a method
     * expression. The hook uses the component's own expression string and falls back to a
     * FormAction default when that string is absent. Components of any other type are left
     * unchanged. The argument type arrays passed here fix the parameter types that the target
     * method must accept when the expression is invoked.
     */
    public static void handleActionListener(MFacesContext context, MUIComponent component) {

        if (component instanceof DataGrid) {
            DataGrid dg = (DataGrid) component;
            MethodExpression me = null;
            String onsortaction = dg.getOnSortAction();
            // The tree branches further down test with trim(), so a string of spaces also falls
            // back to the default there; here the test is left to CommonUtil.
            if (CommonUtil.isNullOrEmpty(onsortaction)) {
                onsortaction = "#{FormAction.sortGrid}";
            }
            Class[] argsClass = RIConstants2.EMPTY_CLASS_ARGS;
            // A null expected return type tells the EL factory that the caller does not care what
            // the method returns, so grid results are not coerced.
            me = context.getApplication().getExpressionFactory().createMethodExpression(context.getELContext(),
                onsortaction, null, argsClass);
            // Each listener is tagged with its event type, so one grid ends up holding one
            // listener for each of sort, select, delete and update.
            dg.addActionListener(new DataGridListener(me, DataGridEventType.SORT));

            me = null;
            String onselectaction = dg.getOnSelectAction();
            if (CommonUtil.isNullOrEmpty(onselectaction)) {
                onselectaction = "#{FormAction.selectGrid}";
            }
            // Select and delete expressions are built for a method that takes a single List
            // argument.
            Class[] selectArgsClass = {List.class};
            me = context.getApplication().getExpressionFactory().createMethodExpression(context.getELContext(),
                onselectaction, null, selectArgsClass);
            dg.addActionListener(new DataGridListener(me, DataGridEventType.SELECT));

            me = null;
            String ondeleteaction = dg.getOnDeleteAction();
            if (CommonUtil.isNullOrEmpty(ondeleteaction)) {
                ondeleteaction = "#{FormAction.deleteGrid}";
            }
            Class[] deleteArgsClass = {List.class};
            me = context.getApplication().getExpressionFactory().createMethodExpression(context.getELContext(),
                ondeleteaction, null, deleteArgsClass);
            dg.addActionListener(new DataGridListener(me, DataGridEventType.DELETE));

            me = null;
            String onsaveaction = dg.getOnSaveAction();
            if (CommonUtil.isNullOrEmpty(onsaveaction)) {
                onsaveaction = "#{FormAction.saveGrid}";
            }
            Class[] updateArgsClass = RIConstants2.EMPTY_CLASS_ARGS;
            me = context.getApplication().getExpressionFactory().createMethodExpression(context.getELContext(),
                onsaveaction, null, argsClass);
            dg.addActionListener(new DataGridListener(me, DataGridEventType.UPDATE));
        } else if (component instanceof DataPaginator) {
            DataPaginator dp = (DataPaginator) component;
            MethodExpression me = null;
            String onpageaction = dp.getOnPageAction();
            if (CommonUtil.isNullOrEmpty(onpageaction)) {
                onpageaction = "#{FormAction.pageGrid}";
            }
            // The paging expression must resolve to a method that takes one Integer.
            Class[] pageArgsClass = {Integer.class};
            me = context.getApplication().getExpressionFactory().createMethodExpression(context.getELContext(),
                onpageaction, null, pageArgsClass);
            // The listener receives the method expression itself; it is not resolved at this
            // point.
            dp.addActionListener(new PaginateListener(me));
        } else if (component instanceof Tree) {
            Tree tree = (Tree) component;

            // Tree expressions expect a Boolean result. Remove passes two nodes and the tree, drop
            // and both move actions pass three nodes and the tree, and select passes one node.
            Class[] argsClass = {MatrixClientTreeNode.class, MatrixClientTreeNode.class, Tree.class};
            String onRemoveAction = tree.getOnRemoveAction();
            if (onRemoveAction == null || onRemoveAction.trim().length() == 0) {
                onRemoveAction = "#{FormAction.removeTreeNode}";
            }
            MethodExpression removeMe =
                context.getApplication().getExpressionFactory().createMethodExpression(context.getELContext(),
                    onRemoveAction, Boolean.class, argsClass);
            // Tree expressions are stored through the setters ending in 2 rather than wrapped in
            // listeners; the single TreeListener added at the end of this branch is the listener
            // attached.
            tree.setOnRemoveAction2(removeMe);

            argsClass = new Class[] {MatrixClientTreeNode.class, MatrixClientTreeNode.class,
                MatrixClientTreeNode.class, Tree.class};
            String onDropAction = tree.getOnDropAction();
            if (onDropAction == null || onDropAction.trim().length() == 0) {
                onDropAction = "#{FormAction.dropTreeNode}";
            }
            MethodExpression dropMe =
                context.getApplication().getExpressionFactory().createMethodExpression(context.getELContext(),
                    onDropAction, Boolean.class, argsClass);
            tree.setOnDropAction2(dropMe);

            argsClass = new Class[] {MatrixClientTreeNode.class};
            String onSelectAction = tree.getOnSelectAction();
            if (onSelectAction == null || onSelectAction.trim().length() == 0) {
                onSelectAction = "#{FormAction.selectTreeNode}";
            }
            MethodExpression selectMe =
                context.getApplication().getExpressionFactory().createMethodExpression(context.getELContext(),
                    onSelectAction, Boolean.class, argsClass);
            tree.setOnSelectAction2(selectMe);

            // move up action
            String onMoveUpAction = tree.getOnMoveUpAction();
            if (onMoveUpAction == null || onMoveUpAction.trim().length() == 0) {
                onMoveUpAction = "#{FormAction.moveUpTreeNode}";
            }
            Class[] moveUpArgsClass = {MatrixClientTreeNode.class, MatrixClientTreeNode.class,
                MatrixClientTreeNode.class, Tree.class};
            MethodExpression moveUpMe =
                context.getApplication().getExpressionFactory().createMethodExpression(context.getELContext(),
                    onMoveUpAction, Boolean.class, moveUpArgsClass);
            tree.setOnMoveUpAction2(moveUpMe);

            // move down action
            String onMoveDownAction = tree.getOnMoveDownAction();
            if (onMoveDownAction == null || onMoveDownAction.trim().length() == 0) {
                onMoveDownAction = "#{FormAction.moveDownTreeNode}";
            }
            Class[] moveDownArgsClass = {MatrixClientTreeNode.class, MatrixClientTreeNode.class,
                MatrixClientTreeNode.class, Tree.class};
            MethodExpression movedownMe =
                context.getApplication().getExpressionFactory().createMethodExpression(context.getELContext(),
                    onMoveDownAction, Boolean.class, moveDownArgsClass);
            tree.setOnMoveDownAction2(movedownMe);

            // A new TreeListener instance is added on every call, so this method is meant to run
            // once per tree.
            tree.addTreeListener(new TreeListener());
        } else if (component instanceof DynamicTreeNode) {
            DynamicTreeNode dtn = (DynamicTreeNode) component;

            // Same remove and drop wiring as for Tree, with the same defaults, but with no select
            // or move hooks.
            Class[] argsClass = {MatrixClientTreeNode.class, MatrixClientTreeNode.class, Tree.class};
            String onRemoveAction = dtn.getOnRemoveAction();
            if (onRemoveAction == null || onRemoveAction.trim().length() == 0) {
                onRemoveAction = "#{FormAction.removeTreeNode}";
            }
            MethodExpression removeMe =
                context.getApplication().getExpressionFactory().createMethodExpression(context.getELContext(),
                    onRemoveAction, Boolean.class, argsClass);
            dtn.setOnRemoveAction2(removeMe);

            argsClass = new Class[] {MatrixClientTreeNode.class, MatrixClientTreeNode.class,
                MatrixClientTreeNode.class, Tree.class};
            String onDropAction = dtn.getOnDropAction();
            if (onDropAction == null || onDropAction.trim().length() == 0) {
                onDropAction = "#{FormAction.dropTreeNode}";
            }
            MethodExpression dropMe =
                context.getApplication().getExpressionFactory().createMethodExpression(context.getELContext(),
                    onDropAction, Boolean.class, argsClass);
            dtn.setOnDropAction2(dropMe);

            String loaChildrenAction = dtn.getLoadChildrenAction();
            if (loaChildrenAction == null || loaChildrenAction.trim().length() == 0) {
                loaChildrenAction = "#{FormAction.loadChildren}";
            }
            // Loading children must return a List; it receives the clicked client node, the tree
            // and this dynamic node.
            Class<?> returnType = List.class;
            argsClass = new Class[] {MatrixClientTreeNode.class, Tree.class, DynamicTreeNode.class};
            MethodExpression loadMe =
                context.getApplication().getExpressionFactory().createMethodExpression(context.getELContext(),
                    loaChildrenAction, returnType, argsClass);
            dtn.setLoadChildrenAction2(loadMe);
        }
    }

    /**
     * 通过id获取组件的UIComonent
     * 
     * @param component
     * @param id
     * @return
     */
    public static MUIComponent findComponentById(MUIComponent component, String id) {
        // A null or blank id returns null without searching. The comparison below uses the
        // untrimmed id.
        if (id == null || id.trim().length() == 0) {
            return null;
        }

        // The root is tested first, then each child and its subtree in child order. The search is
        // depth first, so when ids repeat, the first match in that order is returned.
        if (id.equals(component.getId())) {
            return component;
        } else {
            List children = component.getChildren();
            Iterator it = children.iterator();
            while (it.hasNext()) {
                Object obj = it.next();

                // Every child is cast to MUIComponent, so a child of another type raises
                // ClassCastException here, whereas the id initialisers skip such children.
                MUIComponent subCom = (MUIComponent) obj;
                if (id.equals(subCom.getId())) {
                    return subCom;
                }

                MUIComponent result = findComponentFromChilds(subCom, id);
                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }

    /**
     * Recursive helper that visits every descendant of the given component but never tests the
     * component itself; it returns null for a leaf.
     */
    private static MUIComponent findComponentFromChilds(MUIComponent component, String id) {
        List children = component.getChildren();
        Iterator it = children.iterator();
        while (it.hasNext()) {
            Object obj = it.next();

            MUIComponent subCom = (MUIComponent) obj;
            if (id.equals(subCom.getId())) {
                return subCom;
            } else {
                MUIComponent result = findComponentFromChilds(subCom, id);
                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }

    /** Returns the component whose child is the first data grid found; its caller reads the grid from its children. */
    public static MUIComponent findDataGridById(MUIComponent component) {
        // Only descendants are tested, so a root that is itself a DataGrid is not found. For
        // example, for form > panel > grid, the search returns panel.
        List children = component.getChildren();
        Iterator it = children.iterator();
        while (it.hasNext()) {
            Object obj = it.next();

            MUIComponent subCom = (MUIComponent) obj;

            if (subCom instanceof DataGrid) {
                return component;
            } else {
                MUIComponent result = findDataGridFromChilds(subCom);
                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }

    /**
     * Same depth-first walk as findDataGridById, returning the parent of the first grid reached
     * below this component.
     */
    private static MUIComponent findDataGridFromChilds(MUIComponent component) {
        List children = component.getChildren();
        Iterator it = children.iterator();
        while (it.hasNext()) {
            Object obj = it.next();

            MUIComponent subCom = (MUIComponent) obj;

            if (subCom instanceof DataGrid) {
                return component;
            } else {
                MUIComponent result = findDataGridFromChilds(subCom);
                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }

    /**
     * 获取一个新表单组件的id编号
     * 
     * @param session
     * @param containerCom
     *            新组件容器，form或composite（此时page为composite，container为组件span）
     * @param name
     * @return
     */
    public static String getNewComponentNumber(HttpSession session, MUIComponent containerCom, String name) {
        // The session must hold a form model under FORM_MODEL; otherwise getViewRoot is called on
        // null and throws a NullPointerException.
        FormModel formModel = (FormModel) session.getAttribute(ActionConstants.FORM_MODEL);
        MUIViewRoot page = formModel.getViewRoot();

        return getNewInnerComponentNumber(session, formModel, containerCom, name);
    }

    public static String getNewComponentNumber(HttpSession session, String name) {
        FormModel formModel = (FormModel) session.getAttribute(ActionConstants.FORM_MODEL);
        MUIViewRoot page = formModel.getViewRoot();

        return getNewInnerComponentNumber(session, formModel, null, name);
    }

    public static String getNewComponentNumber2(HttpSession session, String name) {
        // The number2 variants number against the form model copy kept under FORM_MODEL_COPY
        // instead of the live form model.
        FormModel formModel = (FormModel) session.getAttribute(ActionConstants.FORM_MODEL_COPY);
        MUIViewRoot page = formModel.getViewRoot();

        return getNewInnerComponentNumber(session, formModel, null, name);
    }

    public static String getNewComponentNumber2(HttpSession session, MUIComponent containerCom, String name) {
        FormModel formModel = (FormModel) session.getAttribute(ActionConstants.FORM_MODEL_COPY);
        MUIViewRoot page = formModel.getViewRoot();

        return getNewInnerComponentNumber(session, formModel, containerCom, name);
    }

    // 取新的组件编号，查找所有表单和子组件中的组件
    public static String getNewInnerComponentNumber(HttpSession session, FormModel formModel, MUIComponent containerCom,
        String name) {
        // 本表单
        MUIViewRoot page = formModel.getViewRoot();
        // The overload is chosen by which optional trees exist: composite and container together,
        // either one alone, or the page only. The number found is free in all of the trees
        // searched.
        MUIComponent compositeModel = (MUIComponent) session.getAttribute(ActionConstants.COMPOSITE_MODEL);
        String number = null;
        if (compositeModel != null && containerCom != null) {
            number = getValidComponentNumber(page, compositeModel, containerCom, name);
        } else if (compositeModel != null) {
            number = getValidComponentNumber(page, compositeModel, name);
        } else if (containerCom != null) {
            number = getValidComponentNumber(page, containerCom, name);
        } else {
            number = getValidComponentNumber(page, name);
        }

        // 子组件
        String major = "001";
        Map<String, Object> modelMap = (Map<String, Object>) session.getAttribute(ActionConstants.SUBCOMPONENT_MODEL);
        if (modelMap != null) {
            Iterator it = modelMap.values().iterator();
            while (it.hasNext()) {
                Object obj = it.next();
                if (obj instanceof MUIComponent) {
                    // For each sub model, the first free number within that model alone is found
                    // and the largest is kept. Values are compared as integers, so "010" beats
                    // "009".
                    String oName = getValidComponentNumber((MUIComponent) obj, name);
                    if (Integer.valueOf(oName).intValue() > Integer.valueOf(major).intValue()) {
                        major = oName;
                    }
                } else if (obj instanceof List) {
                    // Map values can also be lists of models; non-component entries in them are
                    // ignored.
                    Iterator i = ((List<?>) obj).iterator();
                    while (i.hasNext()) {
                        Object o = i.next();
                        if (o instanceof MUIComponent) {
                            String oName = getValidComponentNumber((MUIComponent) o, name);
                            int number1 = Integer.valueOf(oName).intValue();
                            int number2 = Integer.valueOf(major).intValue();
                            if (number1 > number2) {
                                major = oName;
                            }
                        }
                    }
                }
            }
        }

        // The larger of the page number and the sub-model number wins. For example, page free at
        // "003" and a sub model free at "005" gives "005".
        int number1 = Integer.valueOf(number).intValue();
        int number2 = Integer.valueOf(major).intValue();
        if (number2 > number1) {
            number = major;
        }

        return number;
    }

    /**
     * 查找当前组件树中该组件名下第一个未被使用的数字编号
     * 
     * @param root
     * @param name
     * @return
     */
    public static String getValidComponentNumber(MUIComponent root, String name) {
        // Returns only the digits, not the full id. The search finds the first gap, not max plus
        // one. With input002 present but input001 absent, it returns "001"; with input001 and
        // input002 present, it returns "003". Above 999 the padding adds nothing, so 1000 yields
        // "1000".
        int number = 1;
        String numberStr = number + "";
        while (numberStr.length() < 3) {
            numberStr = "0" + numberStr;
        }
        String id = name + numberStr;
        MUIComponent component = findComponentById(root, id);

        while (component != null) {
            number++;
            numberStr = number + "";
            while (numberStr.length() < 3) {
                numberStr = "0" + numberStr;
            }
            id = name + numberStr;
            component = findComponentById(root, id);
        }

        return numberStr;
    }

    /**
     * 查找在页根组件树和给定组件树中都未被使用的编号
     * 
     * @param root
     * @param component
     * @param name
     * @return
     */
    public static String getValidComponentNumber(MUIComponent root, MUIComponent component, String name) {
        // A number is rejected when either tree contains the candidate id, so the result is free
        // in both.
        int number = 1;
        String numberStr = number + "";
        while (numberStr.length() < 3) {
            numberStr = "0" + numberStr;
        }
        String id = name + numberStr;
        MUIComponent com1 = findComponentById(root, id);
        MUIComponent com2 = findComponentById(component, id);

        while (com1 != null || com2 != null) {
            number++;
            numberStr = number + "";
            while (numberStr.length() < 3) {
                numberStr = "0" + numberStr;
            }
            id = name + numberStr;
            com1 = findComponentById(root, id);
            com2 = findComponentById(component, id);
        }

        return numberStr;
    }

    /**
     * 查找在页根组件树和两个给定组件树中都未被使用的编号
     * 
     * @param root
     * @param component1
     * @param component2
     * @param name
     * @return
     */
    public static String getValidComponentNumber(MUIComponent root, MUIComponent component1, MUIComponent component2,
        String name) {
        // Three-tree form of the same search: the counter advances while any of root, component1
        // or component2 holds the id.
        int number = 1;
        String numberStr = number + "";
        while (numberStr.length() < 3) {
            numberStr = "0" + numberStr;
        }
        String id = name + numberStr;
        MUIComponent com1 = findComponentById(root, id);
        MUIComponent com2 = findComponentById(component1, id);
        MUIComponent com3 = findComponentById(component2, id);

        while (com1 != null || com2 != null || com3 != null) {
            number++;
            numberStr = number + "";
            while (numberStr.length() < 3) {
                numberStr = "0" + numberStr;
            }
            id = name + numberStr;
            com1 = findComponentById(root, id);
            com2 = findComponentById(component1, id);
            com3 = findComponentById(component2, id);
        }

        return numberStr;
    }

    public static String getValidComponentNumberAfterNumber(MUIComponent root, String name, String numberValue) {
        // The search starts at numberValue rather than at 1, and that value is returned padded if
        // it is already free. A non-numeric value throws NumberFormatException.
        int number = Integer.valueOf(numberValue).intValue();
        String numberStr = number + "";
        while (numberStr.length() < 3) {
            numberStr = "0" + numberStr;
        }
        String id = name + numberStr;
        MUIComponent component = findComponentById(root, id);

        while (component != null) {
            number++;
            numberStr = number + "";
            while (numberStr.length() < 3) {
                numberStr = "0" + numberStr;
            }
            id = name + numberStr;
            component = findComponentById(root, id);
        }

        return numberStr;
    }

    /**
     * 初始化session中表单设计和所有子组件中所需要的component id集合
     * 
     * @param component
     * @param isUnit
     */
    public static void initTotalComponentIdsOfSession(MUIComponent component, boolean isUnit) {
        ComponentIdInitiator ic = new ComponentIdInitiator();
        MFacesContext context = MFacesContext.getCurrentInstance();
        // getSession(false) does not create a session, so with no active session the FORM_MODEL
        // lookup below runs on null.
        HttpSession session = (HttpSession) context.getExternalContext().getSession(false);
        ic.setSession(session);

        FormModel formModel = (FormModel) session.getAttribute(ActionConstants.FORM_MODEL);
        // The same component is passed twice, as both the container and the node to start from,
        // alongside the page root of the session form model.
        ic.initComponentIdsOfSession(formModel.getViewRoot(), component, component, isUnit);
    }

    /**
     * 初始化session中表单设计和所有子组件中所需要的component id集合
     * 
     * @param component
     * @param session
     */
    public static void initTotalComponentIdsOfSession(MUIComponent component, HttpSession session) {
        // Variant for callers that already hold the session; it always passes false for the unit
        // flag.
        ComponentIdInitiator ic = new ComponentIdInitiator();
        ic.setSession(session);

        FormModel formModel = (FormModel) session.getAttribute(ActionConstants.FORM_MODEL);
        ic.initComponentIdsOfSession(formModel.getViewRoot(), component, component, false);
    }

    /**
     * 初始化子组件中的component id
     * 
     * @param component
     */
    public static void initComponentIdsOfModel(MUIViewRoot root, MUIComponent component) {
        // The component serves as both the container that numbers are checked against and the
        // first node to number.
        initComponentIdsOfSubModel(root, component, component);
    }

    /**
     * 初始化子组件中的component id
     * 
     * @param component
     */
    public static void initComponentIdsOfSubModel(MUIViewRoot root, MUIComponent container, MUIComponent component) {
        if (!component.hasId()) {
            // The first number free in both the page and the container is taken, so the new
            // id is unused in either. Because ids are assigned during the walk, later
            // siblings see the earlier ones and get higher numbers.
            String numberStr = getValidComponentNumber(root, container, component.getTagName());
            String dimNumberStr = getValidComponentNumber(container, component.getTagName());
            if (dimNumberStr != null) {
                int dimNumber = Integer.valueOf(dimNumberStr).intValue();
                int number = Integer.valueOf(numberStr).intValue();
                if (dimNumber > number) {
                    numberStr = dimNumberStr;
                }
            }
            // Id and name are both set to the tag name followed by the padded number.
            component.setId(component.getTagName() + numberStr);
            component.setName(component.getTagName() + numberStr);
        }

        // Recursion continues into children even when this component already had an id, and
        // non-component children are skipped.
        List children = component.getChildren();
        Iterator it = children.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            if (!(obj instanceof MUIComponent)) {
                continue;
            }
            MUIComponent subCom = (MUIComponent) obj;
            initComponentIdsOfSubModel(root, container, subCom);
        }
    }

    public static void initComponentIds(MUIComponent component) {
        if (!component.hasId()) {
            // The search root is the component being numbered, so uniqueness is checked only
            // within its own subtree, not the whole page, on each recursive step.
            String newNumberStr = getValidComponentNumber(component, component.getTagName());
            component.setId(component.getTagName() + newNumberStr);

            // Table layouts, rows and cells receive an id but no name.
            if (!(component instanceof UITableLayout) && !(component instanceof UITr) && !(component instanceof UITd)) {
                component.setName(component.getTagName() + newNumberStr);
            }
        }

        List children = component.getChildren();
        Iterator iterator = children.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (!(obj instanceof MUIComponent)) {
                continue;
            }
            MUIComponent subCom = (MUIComponent) obj;
            initComponentIds(subCom);
        }
    }

    /**
     * Combines three numbers and keeps the largest: one from the session form model and its sub
     * models, one from the container, and one from the form model copy.
     */
    private static String getNewNumber(String name, MUIComponent containerCom) {
        MFacesContext context = MFacesContext.getCurrentInstance();
        HttpSession session = (HttpSession) context.getExternalContext().getSession(false);

        String numberStr = getNewComponentNumber(session, name);
        String dimNumberStr = getValidComponentNumber(containerCom, name);
        if (dimNumberStr != null) {
            int dimNumber = Integer.valueOf(dimNumberStr).intValue();
            int number = Integer.valueOf(numberStr).intValue();
            if (dimNumber > number) {
                numberStr = dimNumberStr;
            }
        }

        String initNumberStr = getNewComponentNumber2(session, name);
        if (initNumberStr != null) {
            int initNumber = Integer.valueOf(initNumberStr).intValue();
            int number = Integer.valueOf(numberStr).intValue();
            if (initNumber > number) {
                numberStr = initNumberStr;
            }
        }
        return numberStr;
    }

    /**
     * Moves every ActionSupport child to the end of the child list in place. Both groups keep
     * their relative order, so [a, act1, b, act2] becomes [a, b, act1, act2].
     */
    public void resortChildren(MUIComponent eventObject) {
        List children = eventObject.getChildren();
        List actions = new ArrayList();
        Iterator iterator = children.iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            if (object instanceof ActionSupport) {
                actions.add(object);
            }
        }

        if (actions.size() > 0) {
            iterator = actions.iterator();
            while (iterator.hasNext()) {
                Object object = iterator.next();
                // remove(Object) drops the first element equal to the action, which is the one
                // collected above when the list holds no equal duplicates.
                children.remove(object);
            }
        }
        children.addAll(actions);
    }

    public static void handleBizComponent(MFacesContext context, MUIComponent component) {

        // DataGrid is excluded explicitly, so only other DataList components get the hidden cell
        // input, which is built from the component id.
        if (!(component instanceof DataGrid) && component instanceof DataList) {
            InputHidden input = DataTypeBuilder.getHiddenCellUUID(component.getId());
            // The hidden input is appended on every call, so repeated calls add more than one.
            component.getChildren().add(input);
        }
    }

}
