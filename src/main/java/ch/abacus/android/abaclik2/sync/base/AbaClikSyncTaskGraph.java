/*
 * Adapts the generic task graph to sync handlers: it creates handlers by reflection and injects
 * them from the object graph, turns each task's string extras into Bundle-based Params, gathers
 * dependencies from Config annotations and from the handler, and decides when a task can be
 * skipped. A legacy handler that reports disabled or up to date always skips. Otherwise, unless
 * scheduling is forced, a recent history entry covering the same extras does. REST handlers use
 * only that history check, and any other handler type is rejected.
 */
package ch.abacus.android.abaclik2.sync.base;

import android.content.Context;
import android.os.Bundle;

import ch.abacus.android.abaclik2.api.RestSyncHandler;
import ch.abacus.android.abaclik2.sync.base.annotation.Config;
import ch.abacus.android.abaclik2.sync.base.annotation.Dependency;
import ch.abacus.android.abaclik2.sync.impl.legacy.handler.LegacySyncHandler;
import ch.abacus.android.abainbox.util.CommunicationState;

import dagger.ObjectGraph;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class AbaClikSyncTaskGraph extends TaskGraph<SyncHandler> {
    /**
     * Window for the history check in isUpToDate, in the same units as currentTime and the entry
     * times: an entry at 1000 still counts at 61000 (difference 60000) but not at 61001.
     */
    private static final long MAX_AGE = 60000L;

    private final Context context;
    private final ObjectGraph objectGraph;
    private final SyncHandler.Params commonParams;

    public AbaClikSyncTaskGraph(
            ExecutionContext executionContext,
            List<Class<? extends SyncHandler>> handlers,
            Context context,
            ObjectGraph objectGraph,
            SyncHandler.Params commonParams,
            TaskStateRepo<SyncHandler> taskStateRepo
    ) {
        super(executionContext, handlers, taskStateRepo);

        this.context = context;
        this.objectGraph = objectGraph;
        this.commonParams = commonParams;
    }

    /**
     * Each call gets a fresh copy, so setting extras never touches commonParams; task extras {k=v}
     * become a Bundle holding k=v, and null extras give Bundle.EMPTY.
     */
    public SyncHandler.Params createParams(Task<SyncHandler> task) {
        SyncHandler.Params p = commonParams.shallowCopy();
        p.extras = task.extras != null ? SyncBundleUtils.toBundle(task.extras) : Bundle.EMPTY;
        return p;
    }

    /**
     * Guarantees non-null extras for later steps: an existing map is cleaned by the task's
     * handler, which by default drops null values, and a missing map becomes an empty TreeMap.
     */
    @Override
    protected void normalizeExtras(Task<SyncHandler> task) {
        if (task.extras != null) {
            SyncHandler handler = getHandlerInstance(task.handlerClass);
            handler.normalizeExtras(task.extras);
        } else {
            task.extras = new TreeMap<>();
        }
    }

    /**
     * Uses the handler of a, so a's handler class decides how the two extras maps compare; by
     * default only equal maps match.
     */
    @Override
    protected boolean isSubSetOf(Task<SyncHandler> a, Task<SyncHandler> b) {
        SyncHandler handler = getHandlerInstance(a.handlerClass);
        return handler.equalToOrSubsetOf(a.extras, b.extras);
    }

    @Override
    protected boolean isUpToDate(Task<SyncHandler> task, long currentTime, boolean forceScheduled) {
        SyncHandler.Params params = createParams(task);

        if (RestSyncHandler.class.isAssignableFrom(task.handlerClass)) {
            // REST sync requests only rely on the task history below
        } else if (LegacySyncHandler.class.isAssignableFrom(task.handlerClass)) {
            // handle legacy sync requests
            LegacySyncHandler handler = (LegacySyncHandler) getHandlerInstance(task.handlerClass);
            CommunicationState communicationState = new CommunicationState();
            communicationState.context = context;
            communicationState.systemAccount = params.systemAccount;
            communicationState.abaclikAccount = params.abaclikAccount;
            SyncHandler.State state = handler.getSyncState(communicationState, params.extras);
            // This check runs before forceScheduled is looked at, so a disabled or current legacy
            // sync is skipped even when forced.
            if (state == SyncHandler.State.DISABLED || state == SyncHandler.State.ENABLED_UP_TO_DATE) {
                return true;
            }
        } else {
            throw new IllegalArgumentException("unsupported sync handler type: " + task.handlerClass);
        }

        if (forceScheduled) {
            return false;
        }

        if (taskStateRepo != null) {
            final SyncHandler handler = getHandlerInstance(task.handlerClass);
            List<TaskStateRepo.TaskHistoryEntry> historyEntries = taskStateRepo.getHistoryMatching(task);
            for (TaskStateRepo.TaskHistoryEntry e : historyEntries) {
                // An entry matches when it is within MAX_AGE and the task's extras equal, or by
                // the handler's rule are covered by, the extras that entry ran with.
                if (currentTime - e.time <= MAX_AGE && handler.equalToOrSubsetOf(task.extras, e.extras)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected void resolveDependencies(Set<TaskDependency<SyncHandler>> result, Task<SyncHandler> task) {
        // Walks the handler class and every superclass, reading only each class's own annotations,
        // so a Config on a base handler adds its dependencies to all subclasses.
        for (Class<?> cls = task.handlerClass; cls != null; cls = cls.getSuperclass()) {
            final Annotation[] annotations = cls.getDeclaredAnnotations();
            for (final Annotation annotation : annotations) {
                if (annotation instanceof Config) {
                    Config resourceConfig = (Config) annotation;
                    Dependency[] dependencies = resourceConfig.dependencies();
                    for (Dependency dep : dependencies) {
                        for (Class<? extends SyncHandler> depSyncHandler : dep.value()) {
                            if (!depSyncHandler.equals(task.handlerClass)) {
                                // this is not a self-dependency
                                TaskDependency<SyncHandler> taskDependency = new TaskDependency<>();
                                taskDependency.handlerClass = depSyncHandler;
                                taskDependency.extras = null;
                                taskDependency.runAfter = dep.runAfter();
                                result.add(taskDependency);
                            }
                        }
                    }
                }
            }
        }

        // After the annotated dependencies, the handler may add more to the same set based on the
        // task's concrete Params.
        SyncHandler handler = getHandlerInstance(task.handlerClass);
        SyncHandler.Params params = createParams(task);
        handler.resolveDependencies(result, params);
    }

    @Override
    protected SyncHandler createHandler(Class<? extends SyncHandler> cls) {
        final SyncHandler handler;
        try {
            // getConstructor finds only public constructors, so a handler without a public
            // no-argument one fails here with its own message.
            handler = cls.getConstructor().newInstance();
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("Failed to instantiate " + cls + " : missing public <init>()", e);
        } catch (Exception e) {
            throw new IllegalStateException("Failed to instantiate " + cls, e);
        }

        try {
            objectGraph.inject(handler);
        } catch (IllegalArgumentException ex) {
            // ignore, there is nothing to inject
        } catch (Throwable t) {
            throw new IllegalStateException("Failed to inject " + cls, t);
        }

        return handler;
    }
}
