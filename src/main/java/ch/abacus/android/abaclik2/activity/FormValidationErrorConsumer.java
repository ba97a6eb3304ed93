package ch.abacus.android.abaclik2.activity;

import ch.abacus.android.abaclik2.activity.base.FormActivity;
import ch.abacus.android.abaclik2.api.ValidationResult;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;
import ch.abacus.android.lib.viewmodel.forms.ComponentAdapter;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;

import io.zerocopy.json.schema.pointer.JsonPointerUtils;
import io.zerocopy.json.validator.SchemaViolation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shows the schema violations of a validation at the form components they concern. A violation
 * belongs to the component that the first segment of its property pointer names (by the given
 * property to component id map); the remaining segments are passed on as the error's property
 * path, e.g. "/userFields/size" gives the error path "size" at the user fields component.
 * <p/>
 * Until a save was attempted (or for an existing entry, see {@link #setSaveAttempted(boolean)})
 * no errors are shown, so a new, still empty form is not covered with errors.
 *
 * @param <Dto> the form data of the activity
 */
public class FormValidationErrorConsumer<Dto> extends AbstractExecutionListener<ValidationResult> {

    private final FormActivity<Dto> activity;

    private final BiMap<String, Integer> propertyComponents;

    private boolean saveAttempted = false;

    private ValidationResult lastResult;

    public FormValidationErrorConsumer(FormActivity<Dto> activity, BiMap<String, Integer> propertyComponents) {
        this.activity = activity;
        // a form without property components (e.g. the documents form) shows no field errors
        this.propertyComponents = propertyComponents != null ? propertyComponents : ImmutableBiMap.<String, Integer>of();
    }

    /**
     * Sets whether errors are shown; shows or clears the errors of the last validation at once.
     */
    public void setSaveAttempted(boolean saveAttempted) {
        if (this.saveAttempted != saveAttempted) {
            this.saveAttempted = saveAttempted;
            apply();
        }
    }

    @Override
    public void onExecutionFinished(ValidationResult result) {
        lastResult = result;
        apply();
    }

    private void apply() {
        if (activity.getFormAdapter() == null) {
            return;
        }

        final Map<Integer, Set<ValidationError>> errors = new HashMap<>();
        for (Integer componentId : propertyComponents.values()) {
            errors.put(componentId, new LinkedHashSet<ValidationError>());
        }

        if (saveAttempted && lastResult != null) {
            final List<String> path = new ArrayList<>();
            for (SchemaViolation violation : lastResult.schemaViolations) {
                JsonPointerUtils.split(path, violation.getProperty() != null ? violation.getProperty() : "");
                final Integer componentId = !path.isEmpty() ? propertyComponents.get(path.get(0)) : null;
                if (componentId != null) {
                    final List<String> subPath = path.subList(1, path.size());
                    errors.get(componentId).add(new ValidationError(ValidationError.Severity.ERROR,
                            violation.getLocalizedMessage(), subPath.toArray(new String[0])));
                }
            }
        }

        for (Map.Entry<Integer, Set<ValidationError>> entry : errors.entrySet()) {
            final ComponentAdapter<?, ?, ?> adapter = activity.getFormAdapter().getComponentAdapter(entry.getKey());
            if (adapter != null) {
                adapter.setErrors(entry.getValue().isEmpty()
                        ? Collections.<ValidationError>emptySet()
                        : entry.getValue());
            }
        }
    }
}
