/*
 * Serializable process definition: id, name, description, mandant number, system process name,
 * context, input variables, operation names and a data record.
 */
package ch.abacus.android.abainbox.services.peng.data;

import java.io.Serializable;
import java.util.List;

public class ProcessDefinitionItem implements Serializable {

    public String id;

    public String name;

    public String description;

    public int mandant;

    public String systemProcess;

    public String context;

    public List<ProcessInputVariable> variables;

    public List<String> operations;

    public ProcessDataRecord datarecord;

}
