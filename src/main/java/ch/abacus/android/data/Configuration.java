/*
 * Maps setting names to raw JSON values, each with an optional destructive flag.
 */
package ch.abacus.android.data;

import com.google.gson.JsonElement;

import java.util.Map;

public class Configuration {

    public Map<String, Entry> appSettings;

    public static class Entry {

        JsonElement value;
        Boolean destructive;
    }

}
