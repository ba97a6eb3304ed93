package ch.abacus.api.gen.clik.v2_1.client.retrofit2.model;

import java.util.HashMap;

/**
 * Settings of a mandant as name/value pairs; in JSON an object whose members are all strings.
 */
public class KeyValue extends HashMap<String, String> {
}
