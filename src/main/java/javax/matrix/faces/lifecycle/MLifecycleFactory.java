package javax.matrix.faces.lifecycle;

import java.util.Iterator;

/**
 * Hands out lifecycles by id; "DEFAULT" always exists.
 */
public abstract class MLifecycleFactory {
    public static final String DEFAULT_LIFECYCLE = "DEFAULT";

    public abstract void addLifecycle(String lifecycleId, MLifecycle lifecycle);

    public abstract MLifecycle getLifecycle(String lifecycleId);

    public abstract Iterator<String> getLifecycleIds();
}
