/*
 * Context in which sync steps run: it nests described steps, hands out int marks from beginStep
 * for endStepAt, collects errors and receives task callbacks and log output.
 */
package ch.abacus.android.abaclik2.sync.base;

import ch.abacus.android.lib.message.ErrorDescriptor;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

public interface ExecutionContext extends TaskCallbacks, LogCallback {

    <T> T step(String description, Step<T> step) throws Exception;

    int beginStep(String description);

    int endStepAt();

    int endStepAt(int mark);

    void addError(String errorKey);

    void addError(ErrorDescriptor errorDescriptor);

    int depth();
}
