package ch.abacus.android.client.dto;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;

/**
 * App configurations of an account by their unique id, in the order the directory lists them.
 */
public class ConfigurationMap extends LinkedHashMap<String, JsonObject> {
}
