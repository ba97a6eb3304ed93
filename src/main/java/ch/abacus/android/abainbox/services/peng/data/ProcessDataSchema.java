/*
 * Models a tree of schemas, each holding field definitions, properties and child schemas.
 * getSchema parses a path string into a queue with ProcessDataUtil.parsePath and walks down one
 * segment per level. getField and the property getters scan linearly by ID and return the first
 * match. The additionals getter returns an empty list, not null, when the key is absent.
 */
package ch.abacus.android.abainbox.services.peng.data;

import ch.abacus.android.abainbox.activities.peng.datarecord.ProcessDataUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;

public class ProcessDataSchema implements Serializable {

    public String ID;

    public String DisplayName;

    public ProcessDataRelation Relation;

    public List<ProcessDataFieldInfo> Fields;

    public List<ProcessDataElement> Properties;

    public List<ProcessDataSchema> ChildSchemas;

    /**
     * fieldID must be non-null whenever Fields has entries, because it is the receiver of equals.
     */
    public ProcessDataFieldInfo getField(String fieldID) {
        if (Fields == null || Fields.isEmpty()) return null;

        for (ProcessDataFieldInfo info : Fields)
            if (fieldID.equals(info.ID))
                return info;

        return null;
    }

    public int getChildSchemaCount() {
        if (ChildSchemas == null) return 0;

        return ChildSchemas.size();
    }

    public ProcessDataSchema getSchema(String id) {
        return getSchema(this, ProcessDataUtil.parsePath(id));
    }

    /**
     * Each call consumes one segment and recurses into the first child with that ID, so child IDs
     * must be non-null. If no child matches, the segment was the last and it names the current
     * schema, that schema is returned. For example, path [A] on a root with ID A and no child A
     * yields the root. Anything else gives null.
     */
    private ProcessDataSchema getSchema(ProcessDataSchema currentSchema, Queue<String> path) {
        if (path.isEmpty()) return currentSchema;

        String currentID = path.remove();

        if (currentSchema.getChildSchemaCount() > 0) {
            for (ProcessDataSchema childSchema : currentSchema.ChildSchemas)
                if (childSchema.ID.equals(currentID))
                    return getSchema(childSchema, path);
        }

        if (path.isEmpty() && Objects.equals(currentID, currentSchema.ID)) {
            return currentSchema;
        }

        return null;
    }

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

    public List<String> getSystemProcessAdditionals() {
        if (Properties == null) return new ArrayList<>();

        for (ProcessDataElement element : Properties)
            if ("SystemProcessAdditionals".equals(element.ID))
                return element.Elements;

        return new ArrayList<>();
    }

}
