package javax.matrix.faces.application;

/**
 * Creates and keeps the single MApplication.
 */
public abstract class MApplicationFactory {

    public abstract MApplication getApplication();

    public abstract void setApplication(MApplication application);
}
