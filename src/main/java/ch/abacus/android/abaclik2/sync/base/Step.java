/*
 * Base for a unit of sync work that returns a T; nested steps and log calls all go through
 * executionContext, which must be set before execute runs.
 */
package ch.abacus.android.abaclik2.sync.base;

import ch.abacus.android.message.LogMessage;

public abstract class Step<T> implements LogCallback {

    public ExecutionContext executionContext;

    public abstract T execute() throws Exception;

    protected final <T2> T2 step(String description, Step<T2> step) throws Exception {
        return executionContext.step(description, step);
    }

    @Override
    public final void log(LogMessage.Level level, String message, Throwable t) {
        executionContext.log(level, message, t);
    }

    @Override
    public final void log(LogMessage.Level level, String message) {
        executionContext.log(level, message);
    }
}
