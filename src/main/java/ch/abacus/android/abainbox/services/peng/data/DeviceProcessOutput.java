/*
 * Carries process output as either a single data record or a record list.
 */
package ch.abacus.android.abainbox.services.peng.data;

public class DeviceProcessOutput {

    public ProcessDataRecord datarecord;
    public ProcessDataRecordList datarecordlist;

}
