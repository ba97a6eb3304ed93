/*
 * Serializable input variable with a name, a type string and a required flag; the nested Type enum
 * lists ten value kinds.
 */
package ch.abacus.android.abainbox.services.peng.data;

import java.io.Serializable;

public class ProcessInputVariable implements Serializable {
    
    public String name;

    public String type;

    public boolean required;

    public enum Type {
        String,
        Number,
        Boolean,
        Date,
        GUID,
        Integer,
        Long,
        File,
        List,
        Map
    }
    
}
