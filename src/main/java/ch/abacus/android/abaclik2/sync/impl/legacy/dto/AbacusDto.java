/*
 * Mutable holder for one entry of the legacy sync, with getters, setters and a toString that lists
 * every field. It also holds three enums that convert between string or numeric ids and constants.
 * The absence type has two accessor pairs, getAbsence/setAbsence and
 * getAbsenceType/setAbsenceType, which read and write the same field.
 */
package ch.abacus.android.abaclik2.sync.impl.legacy.dto;

import ch.abacus.android.data.Unit;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AbacusDto
{
    private static final String TAG = AbacusDto.class.getName();

    private String account;
    private String parentId;

    private String type;
    private PTAMessagingType messagingType;

    private String id;
    private String barcodeId;
    private String label;
    private String secondaryLabel;
    private String description;
    private String valueFactor;
    private Unit valueUnit;
    private JSONObject extras;
    private AbsenceType absenceType;
    private Date availabilityStartDate;
    private Date availabilityEndDate;
    private Long itemTypeMask;

    public String getAccount()
    {
        return account;
    }

    public void setAccount(String account)
    {
        this.account = account;
    }

    public String getParentId()
    {
        return parentId;
    }

    public void setParentId(String parentId)
    {
        this.parentId = parentId;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public PTAMessagingType getMessagingType()
    {
        return messagingType;
    }

    public void setMessagingType(PTAMessagingType messagingType)
    {
        this.messagingType = messagingType;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getBarcodeId()
    {
        return barcodeId;
    }

    public void setBarcodeId(String barcodeId)
    {
        this.barcodeId = barcodeId;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getSecondaryLabel()
    {
        return secondaryLabel;
    }

    public void setSecondaryLabel(String secondaryLabel)
    {
        this.secondaryLabel = secondaryLabel;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getValueFactor()
    {
        return valueFactor;
    }

    public void setValueFactor(String valueFactor)
    {
        this.valueFactor = valueFactor;
    }

    public Unit getValueUnit()
    {
        return valueUnit;
    }

    public void setValueUnit(Unit valueUnit)
    {
        this.valueUnit = valueUnit;
    }

    public AbsenceType getAbsence()
    {
        return absenceType;
    }

    /**
     * Writes the same field as setAbsenceType, so whichever setter runs last wins.
     */
    public void setAbsence(AbsenceType absenceType)
    {
        this.absenceType = absenceType;
    }

    public JSONObject getExtras()
    {
        return extras;
    }

    public void setExtras(JSONObject extras)
    {
        this.extras = extras;
    }

    public AbsenceType getAbsenceType()
    {
        return absenceType;
    }

    public void setAbsenceType(AbsenceType absenceType)
    {
        this.absenceType = absenceType;
    }

    public Date getAvailabilityStartDate()
    {
        return availabilityStartDate;
    }

    public void setAvailabilityStartDate(Date availabilityStartDate)
    {
        this.availabilityStartDate = availabilityStartDate;
    }

    public Date getAvailabilityEndDate()
    {
        return availabilityEndDate;
    }

    public void setAvailabilityEndDate(Date availabilityEndDate)
    {
        this.availabilityEndDate = availabilityEndDate;
    }

    public Long getItemTypeMask()
    {
        return itemTypeMask;
    }

    public void setItemTypeMask(Long itemTypeMask)
    {
        this.itemTypeMask = itemTypeMask;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("AbacusDto{");
        sb.append("account='").append(account).append('\'');
        sb.append(", parentId='").append(parentId).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append(", messagingType=").append(messagingType);
        sb.append(", id='").append(id).append('\'');
        sb.append(", barcodeId='").append(barcodeId).append('\'');
        sb.append(", label='").append(label).append('\'');
        sb.append(", secondaryLabel='").append(secondaryLabel).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", valueFactor='").append(valueFactor).append('\'');
        // valueUnit is wrapped in quotes, unlike the other non-String fields.
        sb.append(", valueUnit='").append(valueUnit).append('\'');
        // Appends JSONObject.toString, which is compact single-line JSON, or "null" when no extras
        // are set.
        sb.append(", extras=").append(extras);
        sb.append(", absenceType=").append(absenceType);
        sb.append(", availabilityStartDate=").append(availabilityStartDate);
        sb.append(", availabilityEndDate=").append(availabilityEndDate);
        sb.append(", itemTypeMask=").append(itemTypeMask);
        sb.append('}');
        return sb.toString();
    }

    private static String formatJson(JSONObject json)
    {
        if (json != null)
        {
            try
            {
                return json.toString(4);
            } catch (JSONException e)
            {
                // Ignore
            }

            return "### INVALID JSON ###";
        }
        else
        {
            return null;
        }
    }

    /**
     * Each constant name is the upper-case form of a lower-case id.
     */
    public enum Type {
        COUNTRY,
        PROJECT,
        EXPENSE_TYPE,
        ACTIVITY_TYPE,
        TARIFF,
        WORK_PACKAGE;

        /**
         * Upper-cases the id and looks up the constant, so "project" gives PROJECT and
         * "work_package" gives WORK_PACKAGE. An unknown id throws IllegalArgumentException and a
         * null id throws NullPointerException.
         */
        public static Type fromId(String id)
        {
            return Type.valueOf(id.toUpperCase());
        }

        /**
         * Inverse of fromId: WORK_PACKAGE gives "work_package".
         */
        public String id()
        {
            return name().toLowerCase();
        }
    }

    /**
     * Each id equals the constant's ordinal, and fromId depends on that.
     */
    public enum AbsenceType {
        NONE(0),
        ABSENCE(1),
        STANDARD_ABSENCE(2);

        public final int id;

        AbsenceType(int id)
        {
            this.id = id;
        }

        public static AbsenceType fromId(int id)
        {
            // Indexes values() by id, so ids must keep matching ordinals. For example, 1 gives
            // ABSENCE and 2 gives STANDARD_ABSENCE, while 0, negatives and anything above 2 fall
            // back to NONE.
            return (id > 0 && id < AbsenceType.values().length) ? AbsenceType.values()[id] : NONE;
        }

        public static int toId(AbsenceType value)
        {
            // null maps to -1, which fromId turns back into NONE.
            return value != null ? value.id : -1;
        }
    }

    /**
     * The ids are not contiguous (0, then 3 to 7), so fromId searches linearly instead of indexing
     * by ordinal.
     */
    public enum PTAMessagingType {
        ABSENCE_UNDEFINED(0),
        ABSENCE_VACATION(3),
        ABSENCE_MILITARY(4),
        ABSENCE_SICKNESS(5),
        ABSENCE_ACCIDENT(6),
        ABSENCE_SCHOOL(7);

        public final int id;

        PTAMessagingType(int id)
        {
            this.id = id;
        }

        public static PTAMessagingType fromId(int id)
        {
            // Returns the constant carrying the id, or null for unknown ids such as 1 or 2.
            for (PTAMessagingType type : PTAMessagingType.values())
            {
                if (type.id == id)
                {
                    return type;
                }
            }

            return null;
        }

        public static int toId(PTAMessagingType value)
        {
            // null maps to -1, which fromId maps back to null.
            return value != null ? value.id : -1;
        }
    }
}
