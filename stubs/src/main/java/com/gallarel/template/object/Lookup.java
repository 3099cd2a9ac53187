/* Stand-in for the workflow engine's process definitions: finds the element of a definition list by its id. */
package com.gallarel.template.object;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public final class Lookup {

    private Lookup() {
    }

    /** The element of the list whose getId() equals id, or null. */
    @SuppressWarnings("unchecked")
    public static <T> T byId(List list, String id) {
        int i = indexOf(list, id);
        return i < 0 ? null : (T) list.get(i);
    }

    public static int indexOf(List list, String id) {
        if (list == null || id == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(idOf(list.get(i)))) {
                return i;
            }
        }
        return -1;
    }

    /** Removes the element of that id; true if there was one. */
    public static boolean remove(List list, String id) {
        int i = indexOf(list, id);
        if (i < 0) {
            return false;
        }
        list.remove(i);
        return true;
    }

    static String idOf(Object o) {
        if (o == null) {
            return null;
        }
        try {
            Method m = o.getClass().getMethod("getId");
            Object v = m.invoke(o);
            return v == null ? null : v.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
