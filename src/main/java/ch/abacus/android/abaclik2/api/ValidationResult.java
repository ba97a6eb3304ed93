package ch.abacus.android.abaclik2.api;

import io.zerocopy.json.schema.document.SchemaReference;
import io.zerocopy.json.validator.SchemaViolation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Outcome of validating an item against its schema and the server's constraints.
 */
public class ValidationResult {

    /**
     * The merged schema the item was validated against, null if none could be loaded.
     */
    public SchemaReference schemaDocument;

    /**
     * JSON pointers of the properties the schema requires.
     */
    public final Set<String> requiredProperties = new LinkedHashSet<>();

    /**
     * All violations found; empty if the item is valid.
     */
    public final List<SchemaViolation> schemaViolations = new ArrayList<>();
}
