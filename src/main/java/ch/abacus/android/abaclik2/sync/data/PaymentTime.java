/*
 * Data holder for one time span; the start and stop users are nullable Integers, and everything
 * else is a string.
 */
package ch.abacus.android.abaclik2.sync.data;

public class PaymentTime {
    public String  start;
    public String  end;
    public Integer startedBy;
    public String  startedAt;
    public Integer stoppedBy;
    public String  stoppedAt;
    public String  location;
    public String  locationEnd;
}
