/*
 * Turns schema violations into readable messages, either from a resource bundle template with
 * {name} placeholders or from a plain-text fallback. The ResourceBundle overloads share one
 * template expander and differ only in how they fall back when it yields null, and the Locale
 * overload loads the default bundle and delegates to the SchemaViolation overload. coalesceErrors
 * groups raw violations by property path, merges compatible rules into one ErrorDescriptor per
 * property, and passes the rest through one by one. Its output map is read and extended rather
 * than replaced, so repeated calls add to the same per-property sets.
 */
package io.zerocopy.json.validator.messages;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

import io.zerocopy.json.schema.JsonSchemaV7;
import io.zerocopy.json.schema.SchemaUtils;
import io.zerocopy.json.schema.merger.SchemaMergerUtils;
import io.zerocopy.json.validator.SchemaViolation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

public class MessageFactory {
  /**
   * The package name with dots turned into slashes, plus "/validation_errors", giving
   * "io/zerocopy/json/validator/messages/validation_errors".
   */
  public static final String DEFAULT_RESOURCE_BUNDLE_BASE_NAME = MessageFactory.class.getPackage().getName().replace(".","/") + "/validation_errors";

  /**
   * Expands the template for messageKey, where "{name}" is replaced by that argument's text and a
   * backslash escapes a following backslash or brace. For example, "must be \{at least\} {min}"
   * with min=5 yields "must be {at least} 5".
   */
  public static CharSequence createMessage(ResourceBundle resourceBundle, String nonLocalizedMessage, String messageKey, Map<String, JsonNode> messageArgs) {
    // An absent argument map is treated as empty, so a template with any placeholder then fails
    // with "missing variable".
    if (messageArgs == null) messageArgs = Collections.emptyMap();
    // We first try the resource bundle:
    if (messageKey != null) {
      // When a key is given, any failure returns null rather than nonLocalizedMessage. That covers
      // a missing bundle entry, a missing variable or an unsupported escape, and the callers then
      // pick their own fallback.
      try {
        String strTemplate = resourceBundle.getString(messageKey);
        final StringBuilder output = new StringBuilder();
        boolean escapeNext = false;
        int varStart = -1, varEnd = -1;
        for (int i = 0; i < strTemplate.length(); ++i) {
          char c = strTemplate.charAt(i);
          switch (c) {
          case '\\':
            // Toggling lets "\\" emit a single backslash: the first sets the flag and the second
            // clears it and appends.
            escapeNext = !escapeNext;
            if (!escapeNext) output.append(c);
            break;
          case '{':
            if (escapeNext) {
              output.append(c);
              escapeNext = false;
            } else {
              // Only the start is recorded; characters up to the closing brace are suppressed by
              // the varStart check in the default branch.
              varStart = i;
            }
            break;
          case '}':
            if (varStart >= 0 && !escapeNext) {
              varEnd = i + 1;
              // get substring from start in end exclusive (-2)
              //  dropping { }
              // for example:
              // 01234567890
              // {abc}
              // {} is 0-1  so is not output
              // abc is 1-4: substring(1,4)
              final String key = strTemplate.substring(varStart+1, varEnd-1);
              final JsonNode val = messageArgs.get(key);
              // A key that is present but mapped to null is allowed and prints "null", while a key
              // absent from the map aborts the expansion.
              if (val == null && !messageArgs.containsKey(key)) throw new IllegalArgumentException("missing variable: \""+key+"\" for resource key \""+messageKey+"\"");
              if (val != null) {
                // array values are joined with commas
                if (val.isArray()) {
                  // Array arguments are joined by ", ", so ["a","b"] renders as "a, b".
                  for (int j = 0; j < val.size(); j++) {
                    final JsonNode el = val.get(j);
                    if (j > 0) output.append(", ");
                    output.append(el.asText());
                  }
                } else {
                  output.append(val.asText());
                }
              } else {
                output.append("null");
              }
              // Resetting both markers makes the characters after the brace print again.
              varStart = varEnd = -1;
            } else if (escapeNext) {
              output.append(c);
              escapeNext = false;
            }
            break;
          default:
            if (escapeNext) {
              // A backslash before any character other than a backslash or brace is rejected; the
              // outer catch turns this into a null result.
              throw new IllegalArgumentException("unsupported escape sequence @"+i);
            }
            if (varStart < 0) {
              output.append(c);
            }
            break;
          }
        }
        return output;
      } catch (Exception e) {
        return null;
      }
    }
    // Reached only when messageKey is null.
    return nonLocalizedMessage;
  }

  public static CharSequence createMessage(ResourceBundle resourceBundle, ErrorDescriptor error) {
    final CharSequence message = createMessage(resourceBundle, error.nonLocalizedMessage, error.messageId, error.messageArgs);
    // With no usable template or text, the error class name is used, e.g. "OUT_OF_RANGE".
    return message != null ? message : error.getErrorClass().name();
  }

  public static CharSequence createMessage(ResourceBundle resourceBundle, SchemaViolation error) {
    final CharSequence message = createMessage(resourceBundle, error.getNonLocalizedMessage(), error.getMessageKey(), error.getMessageArgs());
    if (message != null) return message;
    else {
      // The fallback names the rule if one is set, otherwise UNKNOWN_PROBLEM.
      if (error.getRule() != null) {
        return "Violation of rule \""+error.getRule()+"\"";
      } else {
        return ErrorClass.UNKNOWN_PROBLEM.name();
      }
    }
  }

  
  public static CharSequence createMessage(Locale locale, SchemaViolation error) {
    // The bundle is looked up on each call; a bundle that cannot be found raises
    // MissingResourceException here instead of returning null.
    return createMessage(ResourceBundle.getBundle(DEFAULT_RESOURCE_BUNDLE_BASE_NAME, locale), error);
  }

  /**
   * Per-property accumulator: the bound and set fields hold the merged TYPE, range, MULTIPLE_OF
   * and CONST constraints, and uncoalescedErrors holds violations that are reported unmerged.
   */
  private static class ErrorInfo {
    public boolean missing;
    public Set<Object>     _const;
    public BigDecimal      minimum;
    public BigDecimal      maximum;
    public BigDecimal      exclusiveMinimum;
    public BigDecimal      exclusiveMaximum;
    public BigDecimal      multipleOf;
    public Set<JsonSchemaV7.Type> types;
    public List<SchemaViolation> errors = new ArrayList<SchemaViolation>();
    public List<SchemaViolation> uncoalescedErrors = new ArrayList<SchemaViolation>();
  }

  public static void coalesceErrors(Map<String, Set<ErrorDescriptor>> coalescedErrors, Iterable<SchemaViolation> rawErrors) {
    // The key is the imploded pointer string, so violations from different rules on "/a/0" land in
    // the same ErrorInfo.
    Map<String, ErrorInfo> errorInfoByProperty = new HashMap<>();
    for (SchemaViolation e : rawErrors) {
      ErrorInfo coalesced = errorInfoByProperty.get(e.getProperty());
      if (coalesced == null) {
        coalesced = new ErrorInfo();
        errorInfoByProperty.put(e.getProperty(), coalesced);
      }
      if (e.getRule() != null) {
        switch (e.getRule()) {
        case TYPE:
          try {
            Set<JsonSchemaV7.Type> types = EnumSet.noneOf(JsonSchemaV7.Type.class);
            // The "type" argument must deserialize to an array of Type; a JSON failure is rethrown
            // as RuntimeException.
            types.addAll(Arrays.asList(SchemaUtils.OBJECT_MAPPER.treeToValue(e.getMessageArgs().get("type"), JsonSchemaV7.Type[].class)));
            if (coalesced.types == null) {
              coalesced.types = types;
            } else {
              // NULL is added to whichever side lacks it so that it survives the intersection. For
              // example, {STRING, NULL} merged with {INTEGER} becomes {INTEGER, NULL}, and
              // retainAll then leaves {NULL}.
              if (coalesced.types.contains(JsonSchemaV7.Type.NULL)) {
                types.add(JsonSchemaV7.Type.NULL);
              } else if (types.contains(JsonSchemaV7.Type.NULL)) {
                coalesced.types.add(JsonSchemaV7.Type.NULL);
              }
              coalesced.types.retainAll(types);
            }
          } catch (JsonProcessingException ex) {
            throw new RuntimeException(ex);
          }
          break;
        case MINIMUM:
          // Lower bounds are combined with SchemaMergerUtils.max and upper bounds with min, so
          // each accumulates one merged limit.
          coalesced.minimum = SchemaMergerUtils.max(coalesced.minimum, SchemaMergerUtils.scalarToBigInteger(e.getMessageArgs().get("minimum")));
          break;
        case MAXIMUM:
          coalesced.maximum = SchemaMergerUtils.min(coalesced.maximum, SchemaMergerUtils.scalarToBigInteger(e.getMessageArgs().get("maximum")));
          break;
        case EXCLUSIVE_MINIMUM:
          coalesced.exclusiveMinimum = SchemaMergerUtils.max(coalesced.exclusiveMinimum, SchemaMergerUtils.scalarToBigInteger(e.getMessageArgs().get("exclusiveMinimum")));
          break;
        case EXCLUSIVE_MAXIMUM:
          coalesced.exclusiveMaximum = SchemaMergerUtils.min(coalesced.exclusiveMaximum, SchemaMergerUtils.scalarToBigInteger(e.getMessageArgs().get("exclusiveMaximum")));
          break;
        case REQUIRED:
          coalesced.missing = true;
          break;
        case MULTIPLE_OF:
          // Repeated multipleOf constraints are combined with SchemaMergerUtils.lcm into one
          // divisor.
          coalesced.multipleOf = SchemaMergerUtils.lcm(coalesced.multipleOf, SchemaMergerUtils.scalarToBigInteger(e.getMessageArgs().get("multipleOf")));
          break;
        case CONST:
          if (coalesced._const == null) {
            coalesced._const = new HashSet<>();
          }
          // Each const value is stored as a scalar in a set, so equal values from several
          // violations collapse to one.
          coalesced._const.add(SchemaMergerUtils.scalar(e.getMessageArgs().get("const")));
          break;
        default:
          coalesced.uncoalescedErrors.add(e);
          break;
        }
      } else {
        coalesced.uncoalescedErrors.add(e);
      }
      // errors records every violation of the property, merged or not.
      coalesced.errors.add(e);
    }

    for (Map.Entry<String, ErrorInfo> entry: errorInfoByProperty.entrySet()) {
      final String hrProp = entry.getKey();
      final ErrorInfo errorInfo = entry.getValue();
      Set<ErrorDescriptor> errorList = coalescedErrors.get(hrProp);
      // Existing sets in the caller's map are reused, so descriptors from earlier calls stay and
      // equal ones are not duplicated.
      if (errorList == null) {
        errorList = new HashSet<>();
        coalescedErrors.put(hrProp, errorList);
      }
      ErrorDescriptor coalescedError = null;
      // Each later block assigns coalescedError again, so only one merged descriptor survives per
      // property. The precedence is const, then multipleOf, then range, then type, then missing;
      // for example, REQUIRED plus MINIMUM keeps only the range message.
      if (errorInfo.missing) {
        coalescedError = new ErrorDescriptor(ErrorClass.MISSING, "must_be_specified");
        coalescedError.addArg("property", hrProp);
      }
      if (errorInfo.types != null) {
        if (errorInfo.types.size() == 1) {
          coalescedError = new ErrorDescriptor(ErrorClass.INVALID_VALUE, "must_be_of_type");
          coalescedError.addArg("property", hrProp);
          coalescedError.addArg("type", errorInfo.types.iterator().next());
        } else if (errorInfo.types.size() > 1) {
          coalescedError = new ErrorDescriptor(ErrorClass.INVALID_VALUE, "must_be_of_one_of_the_following_types");
          coalescedError.addArg("property", hrProp);
          coalescedError.addArg("type", errorInfo.types.toArray());
        } else {
          if (errorInfo.missing) {
            coalescedError = new ErrorDescriptor(ErrorClass.INVALID_VALUE, "required_but_cannot_be_specified_due_to_conflicting_rules");
            coalescedError.addArg("property", hrProp);
            coalescedError.addArg("type", errorInfo.types.toArray());
          } else {
            coalescedError = new ErrorDescriptor(ErrorClass.INVALID_VALUE, "must_not_be_specified");
            coalescedError.addArg("property", hrProp);
            coalescedError.addArg("type", errorInfo.types.toArray());
          }
        }
      }
      if (errorInfo.minimum != null || errorInfo.exclusiveMinimum != null || errorInfo.maximum != null || errorInfo.exclusiveMaximum != null) {
        // The exclusiveness flag relies on reference identity, being true only when the chosen
        // bound is the very exclusiveMinimum object. For example, if exclusiveMinimum 5 and
        // maximum 10 are the chosen bounds, the key is "number_must_be_gt_lteq" with args
        // exclusiveMinimum=5 and maximum=10.
        final BigDecimal effectiveMinimum = SchemaMergerUtils.max(errorInfo.exclusiveMinimum, errorInfo.minimum);
        final boolean isEffectiveMinimumExclusive = effectiveMinimum != null && effectiveMinimum == errorInfo.exclusiveMinimum;
        final BigDecimal effectiveLiteralMaximum = SchemaMergerUtils.min(errorInfo.exclusiveMaximum, errorInfo.maximum);
        final boolean isEffectiveMaximumExclusive = effectiveLiteralMaximum != null && effectiveLiteralMaximum == errorInfo.exclusiveMaximum;
        final String messageKey;
        if (effectiveMinimum != null) {
          if (effectiveLiteralMaximum != null) {
            if (!isEffectiveMinimumExclusive) {
              if (!isEffectiveMaximumExclusive) {
                messageKey = "number_must_be_gteq_lteq";
              } else {
                messageKey = "number_must_be_gteq_lt";
              }
            } else {
              if (!isEffectiveMaximumExclusive) {
                messageKey = "number_must_be_gt_lteq";
              } else {
                messageKey = "number_must_be_gt_lt";
              }
            }
          } else {
            if (!isEffectiveMinimumExclusive) {
              messageKey = "number_must_be_gteq";
            } else {
              messageKey = "number_must_be_gt";
            }
          }
        } else {
          if (effectiveLiteralMaximum != null) {
            if (!isEffectiveMaximumExclusive) {
              messageKey = "number_must_be_lteq";
            } else {
              messageKey = "number_must_be_lt";
            }
          } else {
            // Not reachable from the condition above, since at least one bound is non-null there.
            messageKey = null;
          }
        }
        coalescedError = new ErrorDescriptor(ErrorClass.OUT_OF_RANGE, messageKey);
        coalescedError.addArg("property", hrProp);
        if (effectiveMinimum != null) {
          coalescedError.addArg(isEffectiveMinimumExclusive ? "exclusiveMinimum" : "minimum", effectiveMinimum);
        }
        if (effectiveLiteralMaximum != null) {
          coalescedError.addArg(isEffectiveMaximumExclusive ? "exclusiveMaximum" : "maximum", effectiveLiteralMaximum);
        }
      }
      if (errorInfo.multipleOf != null) {
        coalescedError = new ErrorDescriptor(ErrorClass.INVALID_VALUE, "value_must_be_an_integer_multiple_of");
        coalescedError.addArg("property", hrProp);
        coalescedError.addArg("multipleOf", errorInfo.multipleOf);
      }
      if (errorInfo._const != null) {
        if (errorInfo._const.size() == 1) {
          coalescedError = new ErrorDescriptor(ErrorClass.INVALID_VALUE, "must_be_eq_to");
          coalescedError.addArg("property", hrProp);
          coalescedError.addArg("const", errorInfo._const.iterator().next());
        } else if (errorInfo._const.size() >= 2) {
          coalescedError = new ErrorDescriptor(ErrorClass.INVALID_VALUE, "must_be_eq_one_of");
          coalescedError.addArg("property", hrProp);
          coalescedError.addArg("enum", errorInfo._const.toArray());
        } else {
          throw new IllegalArgumentException("empty constant set");
        }
      }
      if (coalescedError != null) {
        errorList.add(coalescedError);
      }
      for (SchemaViolation rawError: errorInfo.uncoalescedErrors) {
        // Violations that have a key keep it and their arguments under SCHEMA_VIOLATION. The
        // others get text rendered in Locale.US, which comes from their own nonLocalizedMessage or
        // else the rule name.
        if (rawError.getMessageKey() != null) {
          errorList.add(new ErrorDescriptor(ErrorClass.SCHEMA_VIOLATION, rawError.getMessageKey(), rawError.getMessageArgs()));
        } else {
          final ErrorDescriptor descriptor = new ErrorDescriptor(ErrorClass.SCHEMA_VIOLATION, null);
          descriptor.nonLocalizedMessage(createMessage(Locale.US, rawError).toString());
          errorList.add(descriptor);
        }
      }
    }
  }

  /**
   * The base class for an error.
   */
  public static class ErrorDescriptor {
    /**
     * The error classification.
     */
    private ErrorClass                   errorClass;
    /**
     * The non-localized message for this error
     */
    private String                       nonLocalizedMessage;
    /**
     * The message key
     */
    private String                       messageId;
    /**
     * The message arguments
     */
    private TreeMap<String, JsonNode>    messageArgs;
    /**
     * Default constructor
     */
    public ErrorDescriptor() {}
    /**
     * Construct an instance of this type.
     * @param errorClass the error classification for this problem
     * @param messageId the message identifier of the message to display
     * @param messageArgs the arguments with which to expand the variables in the localized message itself
     */
    public ErrorDescriptor(ErrorClass errorClass, String messageId, Map<String, JsonNode> messageArgs) {
      this.errorClass = errorClass;
      this.messageId = messageId;
      // The arguments are copied into a TreeMap owned by this descriptor, so later addArg calls do
      // not touch the caller's map.
      this.messageArgs = messageArgs != null ? new TreeMap<String, JsonNode>(messageArgs) : null;
    }
    /**
     * Construct an instance of this type.
     * @param errorClass the error classification for this problem
     * @param messageId the message identifier of the message to display
     */
    public ErrorDescriptor(ErrorClass errorClass, String messageId) {
      this(errorClass, messageId, null);
    }
    /**
     * Get the error classification.
     * @return the error class
     */
    public ErrorClass getErrorClass() {
      return errorClass;
    }
    /**
     * Add a non-localized message.
     * @param nonLocalizedMessage the plain text message
     * @return a reference to this object
     */
    @JsonIgnore
    public ErrorDescriptor nonLocalizedMessage(String nonLocalizedMessage) {
      this.nonLocalizedMessage = nonLocalizedMessage;
      return this;
    }
    /**
     * Add a message parameter.
     * @param argName the name of the message parameter (e.g., "gui_row_id")
     * @param argVal the value of the message parameter
     */
    @JsonIgnore
    public <T> ErrorDescriptor addArg(String argName, T argVal) {
      // The duplicate check is needed only once the map exists; the first argument creates it.
      if (this.messageArgs == null) {
        this.messageArgs = new TreeMap<>();
      } else {
        if (this.messageArgs.containsKey(argName)) {
          throw new IllegalArgumentException("duplicate key: "+argName);
        }
      }
      // Values pass through OBJECT_MAPPER.valueToTree, so a BigDecimal becomes a numeric node and
      // an Object[] becomes an array node that createMessage joins with commas.
      this.messageArgs.put(argName, SchemaUtils.OBJECT_MAPPER.valueToTree(argVal));
      return this;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      } else if (obj == null || ErrorDescriptor.class != obj.getClass()) {
        return false;
      }
      final ErrorDescriptor other = (ErrorDescriptor) obj;
      // Equality over every field lets the HashSet in coalesceErrors drop identical descriptors
      // for a property.
      return errorClass == other.errorClass && Objects.equals(nonLocalizedMessage, other.nonLocalizedMessage) && Objects.equals(messageId, other.messageId) && Objects
          .equals(messageArgs, other.messageArgs);
    }

    @Override
    public int hashCode() {
      return Objects.hash(errorClass, nonLocalizedMessage, messageId, messageArgs);
    }

    @Override
    public String toString() {
      return "ErrorDescriptor{" +
             "errorClass=" + errorClass +
             ", nonLocalizedMessage='" + nonLocalizedMessage + '\'' +
             ", messageId='" + messageId + '\'' +
             ", messageArgs=" + messageArgs +
             '}';
    }
  }
  /**
   * The classification of errors.
   */
  public enum ErrorClass {
    SCHEMA_VIOLATION,
    MISSING,
    NOT_ALLOWED,
    INVALID_VALUE,
    OUT_OF_RANGE,
    UNKNOWN_PROBLEM,
  }
}
