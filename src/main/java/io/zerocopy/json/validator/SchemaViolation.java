package io.zerocopy.json.validator;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;

import io.zerocopy.json.schema.JsonSchemaV7;
import io.zerocopy.json.schema.SchemaUtils;
import io.zerocopy.json.schema.pointer.JsonPointerUtils;
import io.zerocopy.json.validator.messages.MessageFactory;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * A cause of schema validation failure.
 */
public class SchemaViolation {
  /**
   * Escaped JSON pointer built by JsonPointerUtils.implode; an empty path gives "".
   */
  private String                 property;
  private JsonSchemaV7.Rule      rule;
  /**
   * Instances made with the no-arg constructor report ERROR until this is changed.
   */
  private Severity               severity = Severity.ERROR;

  private String                 messageKey;
  /**
   * Stays null until the first putMessageArg. A TreeMap keeps the arguments in name order, so
   * toString lists them the same way every time.
   */
  private Map<String, JsonNode>  messageArgs;
  private String                 nonLocalizedMessage;

  /**
   * Create an empty instance of this class.  Mutating methods can then
   * be used to populate the fields.
   */
  public SchemaViolation() {
  }
  /**
   * Create an instance of this class.
   *
   * @param propertyPath the full path of the problematic property, as a list of strings.
   * @param rule the JSON rule being violated
   * @param severity the perceived severity of this particular infraction
   * @param messageKey the i18n message key for this particular violation,
   *          e.g., <code>"must_be_specified"</code>
   * @param nonLocalizedMessage the (default, potentially non-internationalized) explanation of this violation.  If not
   *                            specified, the violation can be explained via the {@code rule} field.
   */
  public SchemaViolation(List<String> propertyPath, JsonSchemaV7.Rule rule, Severity severity, String messageKey, String nonLocalizedMessage) {
    this();
    // Storing one pointer string per property lets MessageFactory group violations on the same
    // property by plain string equality.
    this.property = JsonPointerUtils.implode(propertyPath);
    this.rule = rule;
    this.severity = severity;
    this.messageKey = messageKey;
    this.nonLocalizedMessage = nonLocalizedMessage;
  }
  /**
   * Create an instance of this class.
   *
   * @param propertyPath the full path of the problematic property, as a list of strings.
   * @param rule the JSON rule being violated
   * @param messageKey the i18n message key for this particular violation,
   *          e.g., <code>"must_be_specified"</code>
   */
  public SchemaViolation(List<String> propertyPath, JsonSchemaV7.Rule rule, String messageKey) {
    this(propertyPath, rule, Severity.ERROR, messageKey, null);
  }

  /**
   * Set the property path.
   *
   * @param propertyPath the full path of the problematic property, as a list of strings.
   * @return a reference to this very object
   */
  public SchemaViolation propertyPath(List<String> propertyPath) {
    this.property = JsonPointerUtils.implode(propertyPath);
    return this;
  }
  /**
   * Add a non-localized message.
   */
  public SchemaViolation nonLocalizedMessage(String nonLocalizedMessage) {
    this.nonLocalizedMessage = nonLocalizedMessage;
    return this;
  }
  /**
   * Add a message parameter.
   * @param argName the name of the message parameter (e.g., "gui_row_id")
   * @param argVal the value of the message parameter
   */
  public <T> SchemaViolation putMessageArg(String argName, T argVal) {
    // The value is converted to a Jackson tree at the time of the call. A second put with the same
    // name replaces the earlier value; ErrorDescriptor.addArg throws instead.
    if (messageArgs == null)
      messageArgs = new TreeMap<>();
    messageArgs.put(argName, SchemaUtils.OBJECT_MAPPER.valueToTree(argVal));
    return this;
  }

  /**
   * Get the property path of this rule violation.
   * @return the slash-separated property path (e.g., "/files/0/gui_row_id").
   */
  public String getProperty() {
    return property;
  }
  /**
   * Get the violated JSON schema rule.
   *
   * @return the violated JSON schema rule
   */
  public JsonSchemaV7.Rule getRule() {
    return rule;
  }
  /**
   * Get the message arguments.
   * @return the message arguments
   */
  public Map<String, JsonNode> getMessageArgs() {
    // Returns the live map, or null if no argument was ever put; MessageFactory treats null as no
    // arguments.
    return messageArgs;
  }
  /**
   * Get the message key in the i18n messaging system.
   *
   * @return the message key in the i18n messaging system
   */
  public String getMessageKey() {
    return messageKey;
  }
  /**
   * The (default) non-localized message text.
   * @return the non-localized message text
   */
  public String getNonLocalizedMessage() {
    return nonLocalizedMessage;
  }

  @Override
  public boolean equals(Object obj) {
    // Only the exact class matches, so a subclass instance never equals a SchemaViolation.
    if (this == obj) {
      return true;
    } else if (obj == null || SchemaViolation.class != obj.getClass()) {
      return false;
    }
    final SchemaViolation other = (SchemaViolation) obj;
    return Objects.equals(property, other.property) && rule == other.rule && severity == other.severity && Objects.equals(messageKey, other.messageKey) && Objects
        .equals(messageArgs, other.messageArgs) && Objects.equals(nonLocalizedMessage, other.nonLocalizedMessage);
  }

  @Override
  public int hashCode() {
    return Objects.hash(property, rule, severity, messageKey, messageArgs, nonLocalizedMessage);
  }

  @Override
  public String toString() {
    return "SchemaViolation{" +
           "property=" + property +
           ", rule=" + rule +
           ", severity=" + severity +
           ", messageKey='" + messageKey + '\'' +
           ", messageArgs=" + messageArgs +
           ", nonLocalizedMessage='" + nonLocalizedMessage + '\'' +
           '}';
  }

  /**
   * Get the localized message.
   *
   * @param locale the target (destination) locale
   * @return the localized message
   */
  @JsonIgnore
  public String getLocalizedMessage(Locale locale) {
    // The non-localized message is used only when there is no message key. A key whose template
    // cannot be rendered yields "Violation of rule ..." or UNKNOWN_PROBLEM instead.
    return MessageFactory.createMessage(locale, this).toString();
  }
  /**
   * Get the localized message for the default locale.
   *
   * @return the localized message
   */
  @JsonIgnore
  public String getLocalizedMessage() {
    return getLocalizedMessage(Locale.getDefault());
  }
  /**
   * A Convenience function for {@code getLocalizedMessage(Locale.US)}.
   * @return the message localized for {@code Locale.US}
   */
  @JsonIgnore
  public String getMessage() {
    // Fixed to Locale.US so the result does not change with the JVM default locale.
    return getLocalizedMessage(Locale.US);
  }

  /**
   * An enumeration of the severity levels of the various problems that may crop up.
   */
  public enum Severity {
    /**
     * Error condition.
     */
    ERROR,
    /**
     * Warning
     */
    WARNING,
    /**
     * Informational message
     */
    INFO
  }
}
