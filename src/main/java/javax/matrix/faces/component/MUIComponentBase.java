/*
 * Default implementation of a component: fields for id, name, parent, rendered flag and renderer
 * type, plus a lazily created child list, facet map, expression bindings and listener list.
 * Getters such as those of MUICommand go through stringValue or booleanValue, which prefer a local
 * field and fall back to the value expression of the same name, evaluated against the current
 * faces context. The rendered flag gates every pass: decode, validate, update and encode all skip
 * a subtree whose root is not rendered. Client ids are computed once and cached until the id, the
 * parent or the state changes.
 */
package javax.matrix.faces.component;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.el.ELContext;
import javax.el.ValueExpression;
import javax.matrix.faces.MFacesException;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.el.MValueBinding;
import javax.matrix.faces.event.MFacesEvent;
import javax.matrix.faces.event.MFacesListener;
import javax.matrix.faces.render.MRenderKit;
import javax.matrix.faces.render.MRenderer;

import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.render.DesignTimeRenderFactory;
import com.gallarel.form.render.RunTimeRenderFactory;

/**
 * Default behaviour of a component. getAttributes() reads and writes bean properties through
 * their getter and setter and keeps every other key in a plain map. The renderer is taken from
 * the design-time or the run-time render factory, after the view root's design-time flag, and
 * otherwise from the render kit.
 */
public abstract class MUIComponentBase extends MUIComponent {

    /**
     * Bean property descriptors per concrete class, shared by all instances and guarded by
     * synchronizing on the map itself; entries are never removed.
     */
    private static final Map<Class<?>, Map<String, PropertyDescriptor>> descriptorCache =
            new HashMap<Class<?>, Map<String, PropertyDescriptor>>();

    @MatrixUIAttribute
    private String id;
    private String oldId;
    @MatrixUIAttribute
    private String name;
    private String clientId;
    private MUIComponent parent;
    private boolean rendered = true;
    private Boolean renderedSet;
    private String rendererType;
    private boolean transientFlag;
    private List<MUIComponent> children;
    private Map<String, MUIComponent> facets;
    private Map<String, ValueExpression> bindings;
    private List<MFacesListener> listeners;
    /**
     * These three maps are skipped by Java serialization: the descriptors and the view are rebuilt
     * lazily, while plain attributes survive only through saveState.
     */
    private transient Map<String, Object> attributesValue;
    private transient Map<String, PropertyDescriptor> descriptorMap;
    private transient Map<String, Object> attributesView;

    public MUIComponentBase() {
    }

    // ---------------------------------------------------------------- attributes

    public Map<String, Object> getAttributes() {
        if (attributesView == null) {
            // Created once and backed by this component, so every caller shares the same view.
            attributesView = new AttributesMap();
        }
        return attributesView;
    }

    public Map<String, Object> getAttributesValue() {
        return attributesValue;
    }

    public void setAttributesValue(Map<String, Object> attributesValue) {
        this.attributesValue = attributesValue;
    }

    public Map<String, PropertyDescriptor> getDescriptorMap() {
        if (descriptorMap == null) {
            descriptorMap = descriptorsOf(getClass());
        }
        return descriptorMap;
    }

    public void setDescriptorMap(Map<String, PropertyDescriptor> descriptorMap) {
        this.descriptorMap = descriptorMap;
    }

    private static Map<String, PropertyDescriptor> descriptorsOf(Class<?> type) {
        synchronized (descriptorCache) {
            Map<String, PropertyDescriptor> map = descriptorCache.get(type);
            if (map == null) {
                map = new HashMap<String, PropertyDescriptor>();
                try {
                    // Introspector lists the properties of superclasses too, including "class", so
                    // get("class") returns the component's class.
                    BeanInfo info = Introspector.getBeanInfo(type);
                    for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
                        map.put(pd.getName(), pd);
                    }
                } catch (IntrospectionException e) {
                    // Nothing is cached on failure, so the next call introspects again.
                    throw new MFacesException(e);
                }
                descriptorCache.put(type, map);
            }
            return map;
        }
    }

    private Map<String, Object> attributesValue() {
        if (attributesValue == null) {
            attributesValue = new HashMap<String, Object>();
        }
        return attributesValue;
    }

    /** The attribute map: bean properties first, plain entries otherwise. */
    private class AttributesMap extends AbstractMap<String, Object> implements Serializable {
        private static final long serialVersionUID = 1L;

        public Object get(Object key) {
            PropertyDescriptor pd = getDescriptorMap().get(key);
            // A readable property is answered by its getter, even when the getter returns null.
            // "attributes" is skipped so that key does not return this view but is looked up like
            // a plain entry.
            if (pd != null && pd.getReadMethod() != null && !"attributes".equals(key)) {
                try {
                    return pd.getReadMethod().invoke(MUIComponentBase.this);
                } catch (Exception e) {
                    throw new MFacesException(e);
                }
            }
            // Other keys read the plain map and then the value expression of that name: get("foo")
            // gives the stored entry, else the value of a "foo" expression, else null.
            Object value = attributesValue == null ? null : attributesValue.get(key);
            if (value == null && key instanceof String) {
                return getComponentValue((String) key);
            }
            return value;
        }

        public boolean containsKey(Object key) {
            PropertyDescriptor pd = getDescriptorMap().get(key);
            // For a property, containsKey is true only when the getter returns non-null. For other
            // keys only stored entries count, so a key backed by an expression alone reports false
            // although get returns its value.
            if (pd != null && pd.getReadMethod() != null) {
                return get(key) != null;
            }
            return attributesValue != null && attributesValue.containsKey(key);
        }

        public Object put(String key, Object value) {
            if (key == null) {
                throw new NullPointerException();
            }
            // A writable property is set through its setter and the previous getter result is
            // returned. A value of the wrong type, or null for a primitive parameter as in
            // put("immediate", null) on MUICommand, fails inside invoke and comes out as
            // MFacesException.
            PropertyDescriptor pd = getDescriptorMap().get(key);
            if (pd != null && pd.getWriteMethod() != null) {
                Object old = get(key);
                try {
                    pd.getWriteMethod().invoke(MUIComponentBase.this, value);
                } catch (Exception e) {
                    throw new MFacesException(e);
                }
                return old;
            }
            // Keys without a setter, read-only properties included, go into the plain map and
            // return its previous entry; put("class", x) is stored, yet get("class") still answers
            // the getter.
            return attributesValue().put(key, value);
        }

        public Object remove(Object key) {
            // Only plain entries are removed; properties and value expressions stay.
            return attributesValue == null ? null : attributesValue.remove(key);
        }

        public Set<Map.Entry<String, Object>> entrySet() {
            // Iteration, size and isEmpty see only plain entries, never bean properties or
            // expressions.
            return attributesValue().entrySet();
        }
    }

    private String renderedStr;
    private String extentionAttribute;

    /** The rendered condition as written in the form file (an expression or "true"/"false"). */
    public String getRenderedStr() {
        if (renderedStr != null) {
            return renderedStr;
        }
        Object value = getComponentValue("renderedStr");
        return value == null ? null : value.toString();
    }

    public void setRenderedStr(String renderedStr) {
        this.renderedStr = renderedStr;
    }

    /** A component is visible when it is rendered and every ancestor is rendered. */
    public boolean isVisibled() {
        for (MUIComponent c = this; c != null; c = c.getParent()) {
            if (!c.isRendered()) {
                return false;
            }
        }
        return true;
    }

    public String getExtentionAttribute() {
        if (extentionAttribute != null) {
            return extentionAttribute;
        }
        Object value = getComponentValue("extentionAttribute");
        return value == null ? null : value.toString();
    }

    public void setExtentionAttribute(String extentionAttribute) {
        this.extentionAttribute = extentionAttribute;
    }

    /** A String property: the local value, else the value expression of the same name. */
    protected String stringValue(String local, String propertyName) {
        if (local != null) {
            return local;
        }
        // A local "red" is returned as it is. With no local value, an expression yielding Integer
        // 5 gives "5", and no expression or no faces context gives null.
        Object value = getComponentValue(propertyName);
        return value == null ? null : value.toString();
    }

    /** A Boolean property: the local value, else the value expression, else the default. */
    protected boolean booleanValue(Boolean local, String propertyName, boolean defaultValue) {
        if (local != null) {
            return local.booleanValue();
        }
        Object value = getComponentValue(propertyName);
        // Only the text "true" in any case counts as true: "TRUE" gives true, while "yes" or "1"
        // gives false. The default applies only when there is neither a local value nor an
        // expression result.
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value != null) {
            return "true".equalsIgnoreCase(value.toString());
        }
        return defaultValue;
    }

    /** Reads the value expression named after a property, or null when there is none. */
    protected Object getComponentValue(String propertyName) {
        ValueExpression ve = getValueExpression(propertyName);
        // Without an expression or without a current faces context the result is null, and no EL
        // evaluation happens.
        ELContext el = ve == null ? null : elContext();
        return el == null ? null : ve.getValue(el);
    }

    private ELContext elContext() {
        MFacesContext context = getFacesContext();
        return context == null ? null : context.getELContext();
    }

    public ValueExpression getValueExpression(String name) {
        // A null name throws NullPointerException for both lookup and update.
        if (name == null) {
            throw new NullPointerException();
        }
        return bindings == null ? null : bindings.get(name);
    }

    public void setValueExpression(String name, ValueExpression binding) {
        if (name == null) {
            throw new NullPointerException();
        }
        // A null binding removes the name; the map is created only when a binding is first stored.
        if (binding == null) {
            if (bindings != null) {
                bindings.remove(name);
            }
            return;
        }
        if (bindings == null) {
            bindings = new HashMap<String, ValueExpression>();
        }
        bindings.put(name, binding);
    }

    public MValueBinding getValueBinding(String name) {
        final ValueExpression ve = getValueExpression(name);
        if (ve == null) {
            return null;
        }
        // Each call wraps the current expression in a new adapter that evaluates against the EL
        // context of whichever faces context is passed to each method.
        return new MValueBinding() {
            public Object getValue(MFacesContext context) {
                return ve.getValue(context.getELContext());
            }

            public void setValue(MFacesContext context, Object value) {
                ve.setValue(context.getELContext(), value);
            }

            public Class<?> getType(MFacesContext context) {
                return ve.getType(context.getELContext());
            }

            public String getExpressionString() {
                return ve.getExpressionString();
            }
        };
    }

    /** Binds the attribute to the expression of the binding (null removes the binding). */
    public void setValueBinding(String name, MValueBinding binding) {
        if (binding == null) {
            setValueExpression(name, null);
            return;
        }
        // Needs a current faces context. Only the binding's expression text is kept, compiled into
        // a new expression of type Object, so the binding object itself is not held.
        MFacesContext context = getFacesContext();
        setValueExpression(name, context.getApplication().getExpressionFactory().createValueExpression(
                context.getELContext(), binding.getExpressionString(), Object.class));
    }

    // ---------------------------------------------------------------- identity

    public String getClientId(MFacesContext context) {
        if (context == null) {
            throw new NullPointerException();
        }
        // The result is cached until setId, setParent or restoreState clears it.
        if (clientId == null) {
            if (id == null) {
                // A missing id is assigned here: from the view root's createUniqueId, or "j_id"
                // plus the identity hash when the context has no view root.
                MUIViewRoot root = context.getViewRoot();
                setId(root != null ? root.createUniqueId() : "j_id" + System.identityHashCode(this));
            }
            String prefix = null;
            // Only the nearest naming container ancestor counts, since its own client id already
            // carries any outer prefixes: id "name" under a container whose client id is "form1"
            // gives "form1:name".
            for (MUIComponent p = getParent(); p != null; p = p.getParent()) {
                if (p instanceof MNamingContainer) {
                    prefix = p.getClientId(context);
                    break;
                }
            }
            clientId = prefix == null ? id : prefix + MNamingContainer.SEPARATOR_CHAR + id;
            // The renderer can rewrite the joined id before it is cached.
            MRenderer renderer = getRenderer(context);
            if (renderer != null) {
                clientId = renderer.convertClientId(context, clientId);
            }
        }
        return clientId;
    }

    public String getFamily() {
        return null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // Changing a non-null id to a different one keeps the previous id: "a" then "b" leaves
        // oldId "a". Setting the first id, or the same id again, leaves oldId as it was.
        if (this.id != null && !this.id.equals(id)) {
            this.oldId = this.id;
        }
        this.id = id;
        this.clientId = null;
    }

    public boolean hasId() {
        // An empty id counts as no id.
        return id != null && id.length() > 0;
    }

    public String getOldId() {
        return oldId;
    }

    public void setOldId(String oldId) {
        this.oldId = oldId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The tag this component is written under in a form file; the simple class name by default. */
    public String getTagName() {
        return getClass().getSimpleName();
    }

    private boolean dataCell;

    /** True for a component that stands in a data grid cell. */
    public boolean isDataCell() {
        return dataCell;
    }

    public void setDataCell(boolean dataCell) {
        this.dataCell = dataCell;
    }

    public MUIComponent getParent() {
        return parent;
    }

    public void setParent(MUIComponent parent) {
        this.parent = parent;
        // The client id prefix depends on the ancestors, so the cache is dropped when the parent
        // changes.
        this.clientId = null;
    }

    public boolean isRendered() {
        // An explicit setRendered, including one made by restoreState, wins over the rendered
        // expression.
        if (renderedSet != null) {
            return rendered;
        }
        Object value = getComponentValue("rendered");
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        // Any text other than "false" in any case counts as rendered: "False" hides and "no"
        // shows. Other value types, or no expression, fall back to the field, which is true by
        // default.
        if (value instanceof String) {
            return !"false".equalsIgnoreCase((String) value);
        }
        return rendered;
    }

    public void setRendered(boolean rendered) {
        this.rendered = rendered;
        this.renderedSet = Boolean.TRUE;
    }

    public void setRendered(Boolean rendered) {
        // A null Boolean means rendered.
        setRendered(rendered == null || rendered.booleanValue());
    }

    public String getRendererType() {
        return rendererType;
    }

    public void setRendererType(String rendererType) {
        this.rendererType = rendererType;
    }

    public boolean getRendersChildren() {
        MFacesContext context = getFacesContext();
        // Without a faces context or a renderer this is false, and the component's children are
        // then encoded one by one through encodeAll.
        MRenderer renderer = context == null ? null : getRenderer(context);
        return renderer != null && renderer.getRendersChildren();
    }

    // ---------------------------------------------------------------- tree

    @SuppressWarnings("unchecked")
    public <T extends MUIComponent> List<T> getChildren() {
        if (children == null) {
            // Created on first access; getChildCount does not create it, so leaf components can be
            // counted without allocating a list.
            children = new ChildList(this);
        }
        return (List<T>) children;
    }

    public int getChildCount() {
        return children == null ? 0 : children.size();
    }

    /** Keeps each child's parent pointing at the list's owner. */
    private static class ChildList extends ArrayList<MUIComponent> {
        private static final long serialVersionUID = 1L;
        private final MUIComponent owner;

        ChildList(MUIComponent owner) {
            this.owner = owner;
        }

        /** Sets the owner as parent; the child stays in any list that held it before. */
        private MUIComponent adopt(MUIComponent child) {
            if (child == null) {
                throw new NullPointerException();
            }
            child.setParent(owner);
            return child;
        }

        public boolean add(MUIComponent child) {
            return super.add(adopt(child));
        }

        public void add(int index, MUIComponent child) {
            super.add(index, adopt(child));
        }

        public MUIComponent set(int index, MUIComponent child) {
            // The replaced child loses its parent unless the same component was put back into its
            // own slot.
            MUIComponent old = super.set(index, adopt(child));
            if (old != null && old != child) {
                old.setParent(null);
            }
            return old;
        }

        public boolean addAll(java.util.Collection<? extends MUIComponent> c) {
            // Iterates a copy, so adding a list to itself appends each entry once instead of
            // looping. The result is true whenever c was not empty.
            for (MUIComponent child : new ArrayList<MUIComponent>(c)) {
                add(child);
            }
            return !c.isEmpty();
        }
    }

    public MUIComponent findComponent(String expr) {
        if (expr == null) {
            throw new NullPointerException();
        }
        MUIComponent base = this;
        // A leading ':' starts the search at the tree root. Otherwise it starts at the nearest
        // naming container among this component and its ancestors, or at the root when there is
        // none.
        if (expr.length() > 0 && expr.charAt(0) == MNamingContainer.SEPARATOR_CHAR) {
            while (base.getParent() != null) {
                base = base.getParent();
            }
            expr = expr.substring(1);
        } else {
            while (!(base instanceof MNamingContainer) && base.getParent() != null) {
                base = base.getParent();
            }
        }
        MUIComponent result = base;
        // Each ':'-separated part is looked for beneath the previous match, the match itself
        // included: "form1:name" finds "form1" and then "name" inside it. Any part not found gives
        // null.
        for (String part : expr.split(String.valueOf(MNamingContainer.SEPARATOR_CHAR))) {
            result = findById(result, part);
            if (result == null) {
                return null;
            }
        }
        return result;
    }

    private static MUIComponent findById(MUIComponent base, String id) {
        // Depth-first, facets before children; the first component with a matching id wins, even
        // inside a nested naming container.
        if (id.equals(base.getId())) {
            return base;
        }
        for (Iterator<MUIComponent> it = base.getFacetsAndChildren(); it.hasNext();) {
            MUIComponent found = findById(it.next(), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public Map<String, MUIComponent> getFacets() {
        if (facets == null) {
            facets = new LinkedHashMap<String, MUIComponent>() {
                private static final long serialVersionUID = 1L;

                public MUIComponent put(String key, MUIComponent value) {
                    // Only put adopts the facet as a child of this component, and a null facet
                    // throws NullPointerException here. Entries keep their insertion order.
                    value.setParent(MUIComponentBase.this);
                    return super.put(key, value);
                }
            };
        }
        return facets;
    }

    public MUIComponent getFacet(String name) {
        return facets == null ? null : facets.get(name);
    }

    public Iterator<MUIComponent> getFacetsAndChildren() {
        // A fresh list on each call, facets first in insertion order and then children, so the
        // tree can be changed while a caller iterates it.
        List<MUIComponent> all = new ArrayList<MUIComponent>();
        if (facets != null) {
            all.addAll(facets.values());
        }
        if (children != null) {
            all.addAll(children);
        }
        return all.iterator();
    }

    /** Row index of the nearest enclosing data component as text, or null outside any row. */
    public String getRowIndexValue(MFacesContext context) {
        for (MUIComponent p = getParent(); p != null; p = p.getParent()) {
            if (p instanceof MUIData) {
                int index = ((MUIData) p).getRowIndex();
                // Only the nearest data ancestor counts: a negative row index gives null, and
                // index 3 gives "3".
                return index < 0 ? null : String.valueOf(index);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- events

    public void addFacesListener(MFacesListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        if (listeners == null) {
            listeners = new ArrayList<MFacesListener>();
        }
        // Duplicates are kept, so a listener added twice is notified twice; removeFacesListener
        // takes out one occurrence per call.
        listeners.add(listener);
    }

    public MFacesListener[] getFacesListeners(Class<?> clazz) {
        List<MFacesListener> result = new ArrayList<MFacesListener>();
        if (listeners != null) {
            for (MFacesListener l : listeners) {
                // Keeps listeners that are instances of clazz, so an interface selects every
                // implementation. A null clazz throws NullPointerException once any listener is
                // registered.
                if (clazz.isInstance(l)) {
                    result.add(l);
                }
            }
        }
        return result.toArray(new MFacesListener[result.size()]);
    }

    public void removeFacesListener(MFacesListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void broadcast(MFacesEvent event) {
        if (event == null) {
            throw new NullPointerException();
        }
        if (listeners == null) {
            return;
        }
        // Iterates a copy, so a listener may add or remove listeners during delivery without
        // changing this round.
        for (MFacesListener l : new ArrayList<MFacesListener>(listeners)) {
            if (event.isAppropriateListener(l)) {
                event.processListener(l);
            }
        }
    }

    public void queueEvent(MFacesEvent event) {
        if (event == null) {
            throw new NullPointerException();
        }
        MUIComponent p = getParent();
        // Events climb the parent chain, and a component outside any tree throws
        // IllegalStateException.
        if (p == null) {
            throw new IllegalStateException("component " + getId() + " is not in a view");
        }
        p.queueEvent(event);
    }

    // ---------------------------------------------------------------- lifecycle

    public void decode(MFacesContext context) {
        if (context == null) {
            throw new NullPointerException();
        }
        MRenderer renderer = getRenderer(context);
        if (renderer != null) {
            renderer.decode(context, this);
        }
    }

    public void processDecodes(MFacesContext context) {
        if (!isRendered()) {
            return;
        }
        // Children and facets decode before this component does.
        for (Iterator<MUIComponent> it = getFacetsAndChildren(); it.hasNext();) {
            it.next().processDecodes(context);
        }
        try {
            decode(context);
        } catch (RuntimeException e) {
            // A runtime failure in this component's decode marks the response to be rendered next
            // and is then rethrown unchanged.
            context.renderResponse();
            throw e;
        }
    }

    public void processValidators(MFacesContext context) {
        if (!isRendered()) {
            return;
        }
        // No validation of its own; the pass is only carried to facets and children, and a hidden
        // component skips its whole subtree.
        for (Iterator<MUIComponent> it = getFacetsAndChildren(); it.hasNext();) {
            it.next().processValidators(context);
        }
    }

    public void processUpdates(MFacesContext context) {
        if (!isRendered()) {
            return;
        }
        // Same walk for the update pass, again with no work of its own.
        for (Iterator<MUIComponent> it = getFacetsAndChildren(); it.hasNext();) {
            it.next().processUpdates(context);
        }
    }

    public void encodeBegin(MFacesContext context) throws IOException {
        if (!isRendered()) {
            return;
        }
        MRenderer renderer = getRenderer(context);
        if (renderer != null) {
            renderer.encodeBegin(context, this);
        }
    }

    public void encodeChildren(MFacesContext context) throws IOException {
        if (!isRendered()) {
            return;
        }
        MRenderer renderer = getRenderer(context);
        // A renderer takes over the children entirely; without one, each child is encoded through
        // encodeAll.
        if (renderer != null) {
            renderer.encodeChildren(context, this);
        } else if (getChildCount() > 0) {
            for (MUIComponent child : getChildren()) {
                child.encodeAll(context);
            }
        }
    }

    public void encodeEnd(MFacesContext context) throws IOException {
        if (!isRendered()) {
            return;
        }
        MRenderer renderer = getRenderer(context);
        if (renderer != null) {
            renderer.encodeEnd(context, this);
        }
    }

    public MFacesContext getFacesContext() {
        // Every component uses the current context, so calls that need one, such as
        // setValueBinding or getComponentValue, depend on a faces context being current.
        return MFacesContext.getCurrentInstance();
    }

    public MRenderer getRenderer(MFacesContext context) {
        // No renderer type means no renderer, and neither render factory is asked.
        if (getRendererType() == null) {
            return null;
        }
        MUIViewRoot root = context == null ? null : context.getViewRoot();
        MRenderer renderer = null;
        // The view root's design-time flag picks the design-time factory. Any other case,
        // including no context or no view root, uses the run-time factory.
        if (root != null && root.isDesignTime()) {
            renderer = DesignTimeRenderFactory.getRender(this);
        } else {
            renderer = RunTimeRenderFactory.getRender(this);
        }
        // The render kit decides, by family and renderer type, only when the chosen factory has no
        // renderer; the base family is null.
        if (renderer == null && context != null) {
            MRenderKit kit = context.getRenderKit();
            if (kit != null) {
                renderer = kit.getRenderer(getFamily(), getRendererType());
            }
        }
        return renderer;
    }

    // ---------------------------------------------------------------- state

    public Object saveState(MFacesContext context) {
        // Six positional slots: id, name, renderer type, the rendered flag only when set
        // explicitly, then shallow copies of the plain attributes and the bindings. Children,
        // facets, listeners, oldId and the other fields are not part of it.
        return new Object[] { id, name, rendererType, renderedSet == null ? null : Boolean.valueOf(rendered),
                attributesValue == null ? null : new HashMap<String, Object>(attributesValue),
                bindings == null ? null : new HashMap<String, ValueExpression>(bindings) };
    }

    @SuppressWarnings("unchecked")
    public void restoreState(MFacesContext context, Object state) {
        // A null state leaves the component as it is.
        if (state == null) {
            return;
        }
        Object[] values = (Object[]) state;
        id = (String) values[0];
        name = (String) values[1];
        rendererType = (String) values[2];
        // A null rendered slot keeps the current flag and expression lookup unchanged.
        if (values[3] != null) {
            setRendered(((Boolean) values[3]).booleanValue());
        }
        // The restored maps are used as stored, without another copy.
        attributesValue = (Map<String, Object>) values[4];
        bindings = (Map<String, ValueExpression>) values[5];
        // The cached client id can rest on the old id, so it is dropped.
        clientId = null;
    }

    public boolean isTransient() {
        return transientFlag;
    }

    public void setTransient(boolean transientFlag) {
        this.transientFlag = transientFlag;
    }
}
