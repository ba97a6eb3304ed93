package ch.abacus.android.lib.application;

import android.app.Application;

import ch.abacus.android.lib.injection.ObjectGraphHolder;

import dagger.ObjectGraph;

/**
 * Base of an application whose objects are wired by a Dagger object graph. On create, the graph is built from the
 * modules of {@link #getModules()} and the application itself is injected; {@link #onPreInject()} runs right before
 * and {@link #onPostInject()} right after.
 */
public abstract class BaseApplication extends Application implements ObjectGraphHolder {

    private ObjectGraph objectGraph;

    /**
     * Returns the modules of the application's object graph.
     */
    public abstract Object[] getModules();

    /**
     * Called before the object graph is built; nothing is injected yet.
     */
    protected void onPreInject() {
    }

    /**
     * Called after the application was injected.
     */
    protected void onPostInject() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        onPreInject();

        objectGraph = ObjectGraph.create(getModules());
        objectGraph.inject(this);

        onPostInject();
    }

    @Override
    public ObjectGraph getObjectGraph() {
        return objectGraph;
    }

}
