/*
 * Plain data holder for one payment record, with public mutable fields and no behaviour. Dates,
 * amounts, rates and durations are held as strings, while usage type, position and payment type
 * are ints. Linked entities such as project, category, card and trip are nested objects, and
 * documents, signatures and times are lists.
 */
package ch.abacus.android.abaclik2.sync.data;

import java.util.List;
import java.util.Map;

public class Payment {
    public String                    identifier;
    public String                    tz;
    public String                    startDate;
    public String                    endDate;
    public boolean                   flat;
    /**
     * Keyed by string; each value is a UserField with type and value strings.
     */
    public Map<String, UserField>    userFields;
    public PaymentBeacon             beacon;
    public PaymentProject            project;
    public PaymentGrobplan           grobplan;
    public PaymentCategory           category;
    public PaymentFolder             folder;
    public PaymentTrip               trip;
    public PaymentTariff             tariff;
    public PaymentActivity           activity;
    public PaymentCard               card;
    public String                    amount;
    public String                    currency;
    public int                       usageType;
    public String                    rate;
    public String                    duration;
    public int                       position;
    public int                       paymentType;
    public String                    comment;
    public String                    textExternal;
    public String                    textInternal;
    public String                    poi;
    public List<PaymentDocument>     documents;
    public List<PaymentSignature>    signatures;
    public List<PaymentTime>         times;
    public String                    vatRegistrationNumber;
    public String                    paymentNumber;
    public String                    address;
    /**
     * A boxed Boolean, so it can be null as well as true or false.
     */
    public Boolean                   deduction;
}
