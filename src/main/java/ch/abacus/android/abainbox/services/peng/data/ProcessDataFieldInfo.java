/*
 * Describes one schema field: its type, length, decimal places, display text and flags, plus radio
 * choices and extra properties. Each of the three getters scans Properties in order and returns
 * the first entry whose ID equals a fixed key. They return null when Properties is null or no
 * entry matches.
 */
package ch.abacus.android.abainbox.services.peng.data;

import java.io.Serializable;
import java.util.List;

public class ProcessDataFieldInfo implements Serializable {

    public String ID;

    public String Type;

    public int Length;

    public boolean IsList;

    public boolean IsRadio;

    public boolean ReadOnly;

    public boolean Visible;

    public boolean Mandatory;

    public boolean MultiLine;

    public int PreDec;

    public int PostDec;

    public String DisplayName;

    public String DisplayLanguage;

    public String AbaConnectID;

    public List<ProcessDataElement> Properties;

    public List<ProcessDataRadioValue> RadioValues;

    public String getSystemProcessAdd() {
        if (Properties == null) return null;

        for (ProcessDataElement element : Properties)
            if ("SystemProcessAdd".equals(element.ID))
                return element.Value;

        return null;
    }

    public String getSystemProcessEdit() {
        if (Properties == null) return null;

        for (ProcessDataElement element : Properties)
            if ("SystemProcessEdit".equals(element.ID))
                return element.Value;

        return null;
    }

    /**
     * Unlike the schema's getter of the same name, this one returns null rather than an empty list
     * when the key is absent.
     */
    public List<String> getSystemProcessAdditionals() {
        if (Properties == null) return null;

        for (ProcessDataElement element : Properties)
            if ("SystemProcessAdditionals".equals(element.ID))
                return element.Elements;

        return null;
    }

}
