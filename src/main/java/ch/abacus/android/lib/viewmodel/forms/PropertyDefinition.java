/*
 * Serializable description of one editable property: key, display name, JSON Schema type and
 * whether null is allowed. It can also carry a default value, an enumeration, a maximum length,
 * and a precision and scale. Fields are public and mutable, and each constructor sets only its own
 * subset, leaving the rest null or 0.
 */
package ch.abacus.android.lib.viewmodel.forms;

import ch.abacus.android.abaclik2.activity.activity.LabelledEnumerator;

import io.zerocopy.json.schema.JsonSchemaV7;

import java.io.Serializable;
import java.util.LinkedHashSet;

public class PropertyDefinition<T> implements Serializable {
    public String key;
    public String name;
    public JsonSchemaV7.Type type;
    public boolean nullable;
    /**
     * Java serialization of a definition succeeds only if this value and every enumeration entry
     * are serializable as well.
     */
    public T defaultValue;
    public LinkedHashSet<LabelledEnumerator> enumeration;
    public Integer maxLength;
    public int precision;
    public int scale;

    public PropertyDefinition(String key, String name, JsonSchemaV7.Type type, boolean nullable) {
	this.key = key;
	this.name = name;
	this.type = type;
	this.nullable = nullable;
    }

    public PropertyDefinition(String key, String name, JsonSchemaV7.Type type, boolean nullable, int precision, int scale) {
	this.key = key;
	this.name = name;
	this.type = type;
	this.nullable = nullable;
	this.precision = precision;
	this.scale = scale;
    }

    public PropertyDefinition(String key, String name, JsonSchemaV7.Type type, boolean nullable, Integer maxLength) {
	this.key = key;
	this.name = name;
	this.type = type;
	this.nullable = nullable;
	this.maxLength = maxLength;
    }
}
