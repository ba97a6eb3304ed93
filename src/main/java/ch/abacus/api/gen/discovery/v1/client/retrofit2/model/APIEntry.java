/*
 * Data model for one entry of the list returned by the discovery call. Its name, version, url,
 * title and description are strings that Gson maps to the same JSON names. Each field has a fluent
 * setter that returns this, a getter and a plain setter. equals and hashCode cover all five
 * fields, and toString prints them one per line.
 */
package ch.abacus.api.gen.discovery.v1.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * An API the server offers: its name, version and path.
 */
public class APIEntry {
  @SerializedName("name")
  private String name = null;

  /**
   * The version is kept as a string, so versions compare as text: with String.compareTo, "1.10.0"
   * sorts before "1.9.0".
   */
  @SerializedName("version")
  private String version = null;

  @SerializedName("url")
  private String url = null;

  @SerializedName("title")
  private String title = null;

  @SerializedName("description")
  private String description = null;

  /**
   * The fluent setters let an entry be built in one chain, for example new
   * APIEntry().name("clik").version("1.0.0").
   */
  public APIEntry name(String name) {
    this.name = name;
    return this;
  }

   /**
   * Name der API, z.B. clik
   * @return name
  **/
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public APIEntry version(String version) {
    this.version = version;
    return this;
  }

   /**
   * Version der API (Semantic Versioning)
   * @return version
  **/
  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public APIEntry url(String url) {
    this.url = url;
    return this;
  }

   /**
   * Pfad der API relativ zur Server-URL
   * @return url
  **/
  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public APIEntry title(String title) {
    this.title = title;
    return this;
  }

   /**
   * Anzeigename der API
   * @return title
  **/
  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public APIEntry description(String description) {
    this.description = description;
    return this;
  }

   /**
   * Get description
   * @return description
  **/
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    APIEntry aPIEntry = (APIEntry) o;
    // Objects.equals treats two null fields as equal, so two fresh entries with nothing set are
    // equal and share a hash code.
    return Objects.equals(this.name, aPIEntry.name) &&
        Objects.equals(this.version, aPIEntry.version) &&
        Objects.equals(this.url, aPIEntry.url) &&
        Objects.equals(this.title, aPIEntry.title) &&
        Objects.equals(this.description, aPIEntry.description);
  }

  @Override
  public int hashCode() {
    // Objects.hash takes the same five fields in the same order as equals, which keeps hashCode
    // consistent with equals.
    return Objects.hash(name, version, url, title, description);
  }


  @Override
  public java.lang.String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class APIEntry {\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    version: ").append(toIndentedString(version)).append("\n");
    sb.append("    url: ").append(toIndentedString(url)).append("\n");
    sb.append("    title: ").append(toIndentedString(title)).append("\n");
    // Each field gets its own line. A description that contains line breaks is re-indented by
    // toIndentedString, so its extra lines stay inside the block.
    sb.append("    description: ").append(toIndentedString(description)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private java.lang.String toIndentedString(java.lang.Object o) {
    // Null fields print as the text null, so toString never throws on an unset field.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
