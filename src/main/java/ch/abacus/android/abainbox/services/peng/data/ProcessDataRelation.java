/*
 * Schema relation settings: a type string, child key field names and key generators.
 */
package ch.abacus.android.abainbox.services.peng.data;

import java.io.Serializable;
import java.util.List;

public class ProcessDataRelation implements Serializable {

    public String Type;

    public List<String> ChildKeyFields;

    public List<ProcessDataKeyGenerator> KeyGenerators;

}
