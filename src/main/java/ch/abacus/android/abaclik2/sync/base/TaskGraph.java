package ch.abacus.android.abaclik2.sync.base;

import ch.abacus.android.message.LogMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;

/**
 * Directed acyclic graph of tasks.
 *
 * @param <T> type of the task handlers
 */
public abstract class TaskGraph<T>
{
    /**
     * Used for all planning and execution logging.
     */
    private final ExecutionContext                   executionContext;
    private final List<Class<? extends T>>           knownHandlers;
    protected final TaskStateRepo<T>                 taskStateRepo;

    private       int                                depth = 0;
    /**
     * Registered tasks, keyed by identity.
     */
    private       Map<Task<T>, Task<T>> tasks        = new IdentityHashMap<>();

    /**
     * One handler instance per handler class, created on first request by getHandlerInstance.
     */
    private Map<Class<? extends T>, T> handlerInstances = new LinkedHashMap<>();

    /**
     * taskStateRepo may be null; execute then records no completions.
     */
    protected TaskGraph(ExecutionContext executionContext, List<Class<? extends T>> knownHandlers, TaskStateRepo<T> taskStateRepo)
    {
        this.executionContext = executionContext;
        this.knownHandlers = knownHandlers;
        this.taskStateRepo = taskStateRepo;
    }

    /**
     * Checks whether a task can be skipped.
     *
     * @param task task to check
     * @param currentTime time of the current planning pass
     * @param forced whether the execution was forced
     *
     * @return <code>true</code> if the task is up to date and gets skipped, <code>false</code> if it needs to run
     */
    protected abstract boolean isUpToDate(Task<T> task, long currentTime, boolean forced);

    /**
     * Collects the dependencies of a registered task. Invoked by {@link #add(Task)}.
     */
    protected abstract void resolveDependencies(Set<TaskDependency<T>> dependencies, Task<T> task);

    /**
     * Called in add before the new task is compared with registered ones.
     */
    protected abstract void normalizeExtras(Task<T> task);

    /**
     * Only consulted when both tasks share the same handler class.
     */
    protected abstract boolean isSubSetOf(Task<T> task, Task<T> superTask);

    /**
     * Checks whether two tasks are equal (type and extras) or whether {@code subTask} can be substituted by {@code parentTask}.
     *
     * @param subTask    the sub-task that probably is executed by {@code parentTask}
     * @param parentTask a potential super-set of {@code subTask}
     *
     * @return {@code true} if {@code parentTask} is a superset of {@code subTask} or the tasks are equal, {@code false}
     *         otherwise.
     */
    protected boolean equalToOrSubsetOf(Task<T> subTask, Task<T> parentTask)
    {
        // Handler classes are compared by reference; tasks of different handlers never cover each
        // other.
        if(subTask.handlerClass != parentTask.handlerClass) {
            return false;
        }
        // Equal extras mean the same task; otherwise the subclass decides whether parentTask
        // covers subTask.
        return Objects.equals(subTask.extras, parentTask.extras)
               || (subTask.handlerClass == parentTask.handlerClass && isSubSetOf(subTask, parentTask));
    }

    /**
     * Iterates through tasks to identify which need to run now.
     *
     * @return list of tasks to run next
     */
    private Collection<Task<T>> getPlannedExecutions(boolean forced)
    {
        long currentTime = System.currentTimeMillis();

        // Every task scheduled in this pass gets the same execution id.
        long suggestedExecutionId = System.currentTimeMillis();

        Collection<Task<T>> result = new ArrayList<>(tasks.size());

        // Identity sets, matching the identity keys of the tasks map.
        Set<Task<T>> handled = Collections.newSetFromMap(new IdentityHashMap<Task<T>, Boolean>());
        Set<Task<T>> remainingTasks = Collections.newSetFromMap(new IdentityHashMap<Task<T>, Boolean>());

        remainingTasks.addAll(tasks.keySet());

        // Each pass handles only tasks whose dependencies were all handled earlier, so the result
        // is in dependency order.
        while(!remainingTasks.isEmpty()) {
            int initialCount = remainingTasks.size();
            for(Iterator<Task<T>> iterator = remainingTasks.iterator(); iterator.hasNext(); ) {
                Task<T> task = iterator.next();
                validateTask(task);

                // A task is left for a later pass until every dependency is handled.
                if(!handled.containsAll(task.dependencies)) {
                    continue;
                }

                iterator.remove();
                handled.add(task);

                // A task still scheduled from an earlier run is marked handled but not returned
                // again.
                if(!task.scheduled) {
                    // The assignment sets scheduled to true exactly when the task is not up to
                    // date.
                    if(task.scheduled = !isUpToDate(task, currentTime, forced)) {
                        task.executionId = suggestedExecutionId;
                        if(result.add(task)) {
                            executionContext.log(LogMessage.Level.VERBOSE, " - scheduling " + getStatusString(task, forced));
                        }
                    } else {
                        executionContext.log(LogMessage.Level.VERBOSE, " - skipping " + getStatusString(task, forced));
                    }
                }
            }
            // A pass that handled nothing means the remaining tasks can never become ready, so
            // this throws instead of looping forever.
            if(remainingTasks.size() >= initialCount) {
                // in the last pass, not even a single task could be handled
                Task<T> unhandledTask = remainingTasks.iterator().next();
                throw new RuntimeException("cycle in task graph @ " + Task.toString(unhandledTask));
            }
        }

        return result;
    }

    /**
     * afterExecution always runs, even if planning or a task throws.
     */
    public void execute(boolean forced, TaskExecutor<T> taskExecutor)
    {
        try {
            taskExecutor.beforeExecution();

            Collection<Task<T>> tasks = getPlannedExecutions(forced);

            if(tasks != null) {
                for(Task<T> task : tasks) {
                    try {
                        taskExecutor.execute(task);

                        // Reached only when execute returned normally; a failing task is not
                        // marked completed, but the finally still clears scheduled so a later run
                        // can plan it again.
                        task.executionTime = System.currentTimeMillis();
                        task.requestedExplicitly = false;

                        if(taskStateRepo != null) {
                            taskStateRepo.markCompleted(task, task.executionTime);
                        }
                    } finally {
                        task.scheduled = false;
                    }
                }
            }

        } finally {
            // A task or planning that throws leaves later tasks unrun but planned; they are
            // cleared too, so a later run plans them again.
            for(Task<T> task : this.tasks.keySet()) {
                task.scheduled = false;
            }
            taskExecutor.afterExecution();
        }
    }

    /**
     * Extras are copied into a sorted TreeMap, so they must not be null; unknown handler classes
     * throw instead of returning false.
     */
    public boolean add(String origin, Class<? extends T> handlerClass, Map<String, String> extras, boolean requestedExplicitly)
    {
        if(knownHandlers.contains(handlerClass)) {
            Task<T> task = new Task<>();
            task.name = origin;
            task.handlerClass = handlerClass;
            task.extras = new TreeMap<>(extras);
            task.requestedExplicitly = requestedExplicitly;
            add(task);
        } else {
            // programmer error
            throw new IllegalStateException("T not registered in known sync handlers: " + handlerClass.getName());
        }

        return true;
    }

    /**
     * Add a TaskDescription to the Graph
     *
     * @param task the task to register
     *
     * @return the registered task, or an existing task that covers the given one
     */
    public Task<T> add(Task<T> task)
    {
        depth++;
        try {
            // Re-adding an already registered instance returns it unchanged.
            if(tasks.containsKey(task)) {
                // we encountered the task already
                return task;
            }

            normalizeExtras(task);

            // If a registered task covers this one, the new task is dropped and only its
            // explicit-request flag is kept; callers must use the returned task.
            for(Task<T> existing : tasks.values()) {
                if(equalToOrSubsetOf(task, existing)) {
                    // there's an existing same or super-task
                    // ignore this one
                    existing.requestedExplicitly |= task.requestedExplicitly;
                    return existing;
                }
            }

            Set<Task<T>> merged = new LinkedHashSet<>();

            // Registered tasks covered by the new one are removed and replaced by it, keeping
            // their explicit-request flag.
            for(Iterator<Task<T>> iterator = tasks.values().iterator(); iterator.hasNext(); ) {
                Task<T> existing = iterator.next();
                if(equalToOrSubsetOf(existing, task)) {
                    // this task is superset to existing task
                    // existing task will be removed from task graph.
                    task.requestedExplicitly |= existing.requestedExplicitly;

                    iterator.remove();
                    merged.add(existing);
                }
            }

            // Registered before rewiring and dependency resolution so validateTask finds it in the
            // graph.
            tasks.put(task, task);

            // Links from other tasks to removed tasks are redirected to the new task.
            if(!merged.isEmpty()) {
                for(Task<T> otherTask : tasks.values()) {
                    if(otherTask == task) {
                        continue;
                    }

                    if(otherTask.dependencies.removeAll(merged)) {
                        otherTask.dependencies.add(task);
                    }
                    if(otherTask.dependants.removeAll(merged)) {
                        otherTask.dependants.add(task);
                    }

                    // Redirecting links can close a cycle; validateTask then throws.
                    validateTask(otherTask);
                }
            }

            Set<TaskDependency<T>> additionalDeps = new LinkedHashSet<>();

            resolveDependencies(additionalDeps, task);

            addDependencies(task, additionalDeps);

            // The new task inherits the links of the tasks it replaced; the set still holds the
            // resolved dependencies, and add returns their already registered tasks.
            for(Task<T> mergedTask : merged) {
                additionalDeps.addAll(mergedTask.getDependencies());
                additionalDeps.addAll(mergedTask.getDependants());
            }

            addDependencies(task, additionalDeps);

            validateTask(task);

            return task;

        } finally {
            depth--;
        }
    }

    /**
     * Each dependency is registered through add and may resolve to an existing covering task;
     * runAfter makes it a dependant of target instead of a dependency.
     */
    private void addDependencies(Task<T> target, Set<TaskDependency<T>> dependencies)
    {
        for(TaskDependency<T> dep : dependencies) {
            Task<T> dependency = new Task<>(null);
            dependency.handlerClass = dep.handlerClass;
            dependency.extras = dep.extras;

            dependency = add(dependency);

            (dep.runAfter ? target.dependants : target.dependencies).add(dependency);
            (dep.runAfter ? dependency.dependencies : dependency.dependants).add(target);
        }
    }

    private void validate()
    {
        for(Task<T> task : tasks.keySet()) {
            validateTask(task);
        }
    }

    /**
     * Two rules: every linked task is registered, and walking dependencies from task never leads
     * back to it.
     */
    private void validateTask(Task<T> task)
    {

        // every other task that is referenced by a dependency must be in the task graph
        if(!tasks.keySet().containsAll(task.dependencies) || !tasks.keySet().containsAll(task.dependants)) {
            throw new RuntimeException("unregistered task references\n"
                                       + "    @" + Task.toString(task));
        }

        // there must not be any cycles
        Queue<Task<T>> dependencyQueue = new LinkedList<>();

        // Only dependencies are walked; dependants are not followed.
        dependencyQueue.addAll(task.dependencies);

        for(Task<T> current = dependencyQueue.poll(); current != null; current = dependencyQueue.poll()) {
            if(current == task) {
                throw new IllegalArgumentException("cycle in graph\n"
                                                   + "    @" + Task.toString(task));
            } else {
                dependencyQueue.addAll(current.dependencies);
            }
        }
    }

    private static String getStatusString(Task task, boolean forced)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(task.handlerClass.getName()).append(" (forced: ").append(forced);
        sb.append(", task:").append(Task.toString(task));
        sb.append(')');
        return sb.toString();
    }

    /**
     * createHandler runs again on later calls if it returned null.
     */
    public T getHandlerInstance(Class<? extends T> handlerClass)
    {
        T handler = handlerInstances.get(handlerClass);
        if(handler == null) {
            handler = createHandler(handlerClass);
            handlerInstances.put(handlerClass, handler);
        }

        return handler;
    }

    protected abstract T createHandler(Class<? extends T> handlerClass);

    /**
     * beforeExecution runs before planning; afterExecution runs even when execution fails.
     */
    public interface TaskExecutor<T>
    {
        void beforeExecution();

        void execute(Task<T> task);

        void afterExecution();
    }
}
