package ch.abacus.api.gen.clik.v1.client.retrofit2.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Objects;

/**
 * Which enumerators of one type may be combined with the constrained enumerator: all or none,
 * except the listed ids.
 */
public class CombinationConstraintEntry {
  /**
   * Whether all or no enumerators are allowed, apart from the except list.
   */
  @JsonAdapter(AllowEnum.Adapter.class)
  public enum AllowEnum {
    
    ALL("all"),
    
    NONE("none");

    private String value;

    AllowEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Matches the exact, case-sensitive wire value. An unknown or null input returns null.
     */
    public static AllowEnum fromValue(String input) {
      for (AllowEnum b : AllowEnum.values()) {
        if (String.valueOf(b.value).equals(input)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<AllowEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final AllowEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public AllowEnum read(final JsonReader jsonReader) throws IOException {
        return AllowEnum.fromValue(String.valueOf(jsonReader.nextString()));
      }
    }
  }

  @SerializedName("allow")
  private AllowEnum allow = null;

  @SerializedName("except")
  private SparseIdArray except = null;

  public CombinationConstraintEntry allow(AllowEnum allow) {
    this.allow = allow;
    return this;
  }

   /**
   * Get allow
   * @return allow
  **/
  public AllowEnum getAllow() {
    return allow;
  }

  public void setAllow(AllowEnum allow) {
    this.allow = allow;
  }

  public CombinationConstraintEntry except(SparseIdArray except) {
    this.except = except;
    return this;
  }

   /**
   * Get except
   * @return except
  **/
  public SparseIdArray getExcept() {
    return except;
  }

  public void setExcept(SparseIdArray except) {
    this.except = except;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CombinationConstraintEntry combinationConstraintEntry = (CombinationConstraintEntry) o;
    return Objects.equals(this.allow, combinationConstraintEntry.allow) &&
        Objects.equals(this.except, combinationConstraintEntry.except);
  }

  @Override
  public int hashCode() {
    return Objects.hash(allow, except);
  }


  @Override
  public java.lang.String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class CombinationConstraintEntry {\n");
    sb.append("    allow: ").append(toIndentedString(allow)).append("\n");
    sb.append("    except: ").append(toIndentedString(except)).append("\n");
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
