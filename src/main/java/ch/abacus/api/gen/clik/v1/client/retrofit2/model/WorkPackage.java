/*
 * Extends the enumerator model with one project member, bound to "project" by @SerializedName and
 * held as a string. Equality and hashing combine that field with the inherited ones. toString
 * nests the inherited text above the project line.
 */
package ch.abacus.api.gen.clik.v1.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Work package of a project.
 */
public class WorkPackage extends Enumerator {
  @SerializedName("project")
  private String project = null;

  public WorkPackage project(String project) {
    this.project = project;
    return this;
  }

   /**
   * Id des übergeordneten Projekts
   * @return project
  **/
  public String getProject() {
    return project;
  }

  public void setProject(String project) {
    this.project = project;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    WorkPackage workPackage = (WorkPackage) o;
    // Both the own field and the inherited state must match; the exact-class check above keeps a
    // WorkPackage from equaling another enumerator subtype.
    return Objects.equals(this.project, workPackage.project) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // Includes super.hashCode(), so two work packages with the same project but different
    // inherited fields generally hash apart.
    return Objects.hash(project, super.hashCode());
  }


  @Override
  public java.lang.String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class WorkPackage {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    project: ").append(toIndentedString(project)).append("\n");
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
