/*
 * Names configuration properties by their key and value type, and converts a raw string value to
 * that type.
 */
package ch.abacus.android.abainbox.util;

public enum ConfigurationProperty {

  handlerEssActive("handler.ess.active", Boolean.class);

  public final String id;
  public final Class type;

  private ConfigurationProperty(final String id, final Class type) {
    this.id = id;
    this.type = type;
  }

  public Object convert(final String value, final Object defaultValue) {
    if (type == Boolean.class) {
      // Blank input yields the given default. Otherwise Boolean.valueOf returns true only for
      // "true" ignoring case, so "yes" gives false.
      return StringUtil.isBlank(value) ? defaultValue : Boolean.valueOf(value);
    }
    else {
      throw new IllegalArgumentException(value);
    }
  }

}
