/*
 * Data model for an expense type of a trip, which Gson serializes under the JSON names in its
 * SerializedName annotations. It adds a unit and a list of categories to what Enumerator holds.
 * The fluent setters return this so calls can be chained, and addCategoriesItem creates the list
 * on first use. Equality, hashing and toString also take in the Enumerator part through the super
 * calls.
 */
package ch.abacus.api.gen.clik.v2_1.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Expense type of trips.
 */
public class TripExpenseType extends Enumerator {
  
  @SerializedName("unit")
  private Unit unit = null;

  /**
   * This list stays null, not empty, until it is set or an item is added. The getter hands out
   * this same list, so changes made through it alter this object.
   */
  @SerializedName("categories")
  private List<TripExpenseCategory> categories = null;

  /**
   * Get unit
   * @return unit
  **/
  public Unit getUnit() {
    return unit;
  }

  public void setUnit(Unit unit) {
    this.unit = unit;
  }

  public TripExpenseType unit(Unit unit) {
    this.unit = unit;
    return this;
  }

  /**
   * Get categories
   * @return categories
  **/
  public List<TripExpenseCategory> getCategories() {
    return categories;
  }

  public void setCategories(List<TripExpenseCategory> categories) {
    this.categories = categories;
  }

  public TripExpenseType categories(List<TripExpenseCategory> categories) {
    this.categories = categories;
    return this;
  }

  public TripExpenseType addCategoriesItem(TripExpenseCategory categoriesItem) {
    // The list is created only on the first add, so an untouched object keeps a null list rather
    // than an empty one.
    if (this.categories == null) {
      this.categories = new ArrayList<TripExpenseCategory>();
    }
    this.categories.add(categoriesItem);
    return this;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Because the getClass comparison must match exactly, an instance of a subclass is never equal
    // to a TripExpenseType, even when all fields match.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TripExpenseType tripExpenseType = (TripExpenseType) o;
    return Objects.equals(this.unit, tripExpenseType.unit) &&
        Objects.equals(this.categories, tripExpenseType.categories) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(unit, categories, super.hashCode());
  }


  @Override
  public java.lang.String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TripExpenseType {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    unit: ").append(toIndentedString(unit)).append("\n");
    sb.append("    categories: ").append(toIndentedString(categories)).append("\n");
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
