package io.zerocopy.json.validator;

import java.util.List;

/**
 * Callback to be invoked during the JSON schema validation process.
 */
public interface ValidatorCallback {
  /**
   * This method gets explicitly invoked by the JSON validation code with the hierarchical element name.
   * @param propertyPath the property path.
   * @param targetBranchSize the size of the path.
   */
  void onPathPushed(List<String> propertyPath, int targetBranchSize);

  /**
   * This method gets explicitly invoked by the JSON validation code each time a JSON validation rule failure is detected
   * (associated to a given hierarchical element name which the calling code needs to track).
   *
   * @param schemaViolation the cause of the schema validation failure
   */
  void onViolation(SchemaViolation schemaViolation);
}
