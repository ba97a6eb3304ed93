/*
 * Describes the expected shape of a JSON value with a subset of JSON Schema keywords: a type,
 * default, const and enum values, per-property subschemas with required names, a string length cap
 * and numeric bounds. It only holds these keywords; nothing here validates data against them. The
 * nested TypeEnum reads and writes its lowercase wire names through its own Gson TypeAdapter,
 * attached by @JsonAdapter. Because properties maps names to further JSONSchema objects, equals,
 * hashCode and toString recurse through nested schemas, and the list and map keywords have add or
 * put helpers that create the collection on first use.
 */
package ch.abacus.api.gen.clik.v2_1.client.retrofit2.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * JSON schema (draft 7) of a value. Only the keywords listed here are kept.
 */
public class JSONSchema {
  /**
   * JSON type the schema allows.
   */
  @JsonAdapter(TypeEnum.Adapter.class)
  public enum TypeEnum {
    
    /**
     * Each constant carries its lowercase JSON spelling; the adapter writes and reads that
     * spelling rather than the Java constant name.
     */
    ARRAY("array"),
    
    BOOLEAN("boolean"),
    
    INTEGER("integer"),
    
    NULL("null"),
    
    NUMBER("number"),
    
    OBJECT("object"),
    
    STRING("string");

    private String value;

    TypeEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      // Prints the wire value, so a schema's toString shows "array", not "ARRAY".
      return String.valueOf(value);
    }

    /**
     * Matches the exact, case-sensitive wire value. An unknown or null input returns null.
     */
    public static TypeEnum fromValue(String input) {
      // Linear scan over the seven constants: fromValue("integer") gives INTEGER, while "Integer"
      // or "int" give null.
      for (TypeEnum b : TypeEnum.values()) {
        if (String.valueOf(b.value).equals(input)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<TypeEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final TypeEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public TypeEnum read(final JsonReader jsonReader) throws IOException {
        // An unknown type string such as "date" leaves the field null instead of failing the
        // parse, so a null type can mean either absent or unrecognized.
        return TypeEnum.fromValue(String.valueOf(jsonReader.nextString()));
      }
    }
  }

  
  @SerializedName("type")
  private TypeEnum type = null;

  @SerializedName("default")
  private Object _default = null;

  @SerializedName("const")
  private Object _const = null;

  @SerializedName("enum")
  private List<Object> _enum = null;

  /**
   * Each value is itself a schema, so schemas nest to any depth.
   */
  @SerializedName("properties")
  private Map<String, JSONSchema> properties = null;

  /**
   * Names of required properties; nothing checks that they also appear in properties.
   */
  @SerializedName("required")
  private List<String> required = null;

  /**
   * For the numeric keywords, null means the keyword is absent, not zero.
   */
  @SerializedName("maxLength")
  private Integer maxLength = null;

  @SerializedName("minimum")
  private BigDecimal minimum = null;

  @SerializedName("maximum")
  private BigDecimal maximum = null;

  @SerializedName("multipleOf")
  private BigDecimal multipleOf = null;

  /**
   * Get type
   * @return type
  **/
  public TypeEnum getType() {
    return type;
  }

  public void setType(TypeEnum type) {
    this.type = type;
  }

  public JSONSchema type(TypeEnum type) {
    this.type = type;
    return this;
  }

  /**
   * Get default
   * @return _default
  **/
  public Object getDefault() {
    return _default;
  }

  public void setDefault(Object _default) {
    this._default = _default;
  }

  public JSONSchema _default(Object _default) {
    this._default = _default;
    return this;
  }

  /**
   * Get const
   * @return _const
  **/
  public Object getConst() {
    return _const;
  }

  public void setConst(Object _const) {
    this._const = _const;
  }

  public JSONSchema _const(Object _const) {
    this._const = _const;
    return this;
  }

  /**
   * Get enum
   * @return _enum
  **/
  public List<Object> getEnum() {
    return _enum;
  }

  public void setEnum(List<Object> _enum) {
    this._enum = _enum;
  }

  public JSONSchema _enum(List<Object> _enum) {
    this._enum = _enum;
    return this;
  }

  /**
   * Creates an ArrayList on first use; values are appended in call order, duplicates kept.
   */
  public JSONSchema addEnumItem(Object _enumItem) {
    if (this._enum == null) {
      this._enum = new ArrayList<Object>();
    }
    this._enum.add(_enumItem);
    return this;
  }

  /**
   * Get properties
   * @return properties
  **/
  public Map<String, JSONSchema> getProperties() {
    return properties;
  }

  public void setProperties(Map<String, JSONSchema> properties) {
    this.properties = properties;
  }

  public JSONSchema properties(Map<String, JSONSchema> properties) {
    this.properties = properties;
    return this;
  }

  /**
   * LinkedHashMap keeps properties in insertion order for printing and serialization; a repeated
   * key replaces the earlier subschema.
   */
  public JSONSchema putPropertiesItem(String key, JSONSchema propertiesItem) {
    if (this.properties == null) {
      this.properties = new LinkedHashMap<String, JSONSchema>();
    }
    this.properties.put(key, propertiesItem);
    return this;
  }

  /**
   * Get required
   * @return required
  **/
  public List<String> getRequired() {
    return required;
  }

  public void setRequired(List<String> required) {
    this.required = required;
  }

  public JSONSchema required(List<String> required) {
    this.required = required;
    return this;
  }

  /**
   * Appends without checking for duplicates, so the same name may be listed twice.
   */
  public JSONSchema addRequiredItem(String requiredItem) {
    if (this.required == null) {
      this.required = new ArrayList<String>();
    }
    this.required.add(requiredItem);
    return this;
  }

  /**
   * Get maxLength
   * @return maxLength
  **/
  public Integer getMaxLength() {
    return maxLength;
  }

  public void setMaxLength(Integer maxLength) {
    this.maxLength = maxLength;
  }

  public JSONSchema maxLength(Integer maxLength) {
    this.maxLength = maxLength;
    return this;
  }

  /**
   * Get minimum
   * @return minimum
  **/
  public BigDecimal getMinimum() {
    return minimum;
  }

  public void setMinimum(BigDecimal minimum) {
    this.minimum = minimum;
  }

  public JSONSchema minimum(BigDecimal minimum) {
    this.minimum = minimum;
    return this;
  }

  /**
   * Get maximum
   * @return maximum
  **/
  public BigDecimal getMaximum() {
    return maximum;
  }

  public void setMaximum(BigDecimal maximum) {
    this.maximum = maximum;
  }

  public JSONSchema maximum(BigDecimal maximum) {
    this.maximum = maximum;
    return this;
  }

  /**
   * Get multipleOf
   * @return multipleOf
  **/
  public BigDecimal getMultipleOf() {
    return multipleOf;
  }

  public void setMultipleOf(BigDecimal multipleOf) {
    this.multipleOf = multipleOf;
  }

  public JSONSchema multipleOf(BigDecimal multipleOf) {
    this.multipleOf = multipleOf;
    return this;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    JSONSchema jSONSchema = (JSONSchema) o;
    // properties compares nested schemas through this same method, so equality is deep across the
    // whole tree; minimum, maximum and multipleOf use BigDecimal.equals, where 5 and 5.0 differ.
    return Objects.equals(this.type, jSONSchema.type) &&
        Objects.equals(this._default, jSONSchema._default) &&
        Objects.equals(this._const, jSONSchema._const) &&
        Objects.equals(this._enum, jSONSchema._enum) &&
        Objects.equals(this.properties, jSONSchema.properties) &&
        Objects.equals(this.required, jSONSchema.required) &&
        Objects.equals(this.maxLength, jSONSchema.maxLength) &&
        Objects.equals(this.minimum, jSONSchema.minimum) &&
        Objects.equals(this.maximum, jSONSchema.maximum) &&
        Objects.equals(this.multipleOf, jSONSchema.multipleOf);
  }

  @Override
  public int hashCode() {
    // Recurses into nested schemas through the properties map, matching what equals compares.
    return Objects.hash(type, _default, _const, _enum, properties, required, maxLength, minimum, maximum, multipleOf);
  }


  @Override
  public java.lang.String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class JSONSchema {\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    _default: ").append(toIndentedString(_default)).append("\n");
    sb.append("    _const: ").append(toIndentedString(_const)).append("\n");
    sb.append("    _enum: ").append(toIndentedString(_enum)).append("\n");
    // Nested schemas print through Map.toString, and toIndentedString re-indents their multi-line
    // text under this label.
    sb.append("    properties: ").append(toIndentedString(properties)).append("\n");
    sb.append("    required: ").append(toIndentedString(required)).append("\n");
    sb.append("    maxLength: ").append(toIndentedString(maxLength)).append("\n");
    sb.append("    minimum: ").append(toIndentedString(minimum)).append("\n");
    sb.append("    maximum: ").append(toIndentedString(maximum)).append("\n");
    sb.append("    multipleOf: ").append(toIndentedString(multipleOf)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private java.lang.String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
