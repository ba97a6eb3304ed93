/*
 * One radio choice for a field, with its ID, stored value, display name and display language.
 */
package ch.abacus.android.abainbox.services.peng.data;

import java.io.Serializable;

public class ProcessDataRadioValue implements Serializable {

    public String ID;

    public String Value;

    public String DisplayName;

    public String DisplayLanguage;

}
