/*
 * Defines system process identifiers as string constants, each value starting with ESS_. The class
 * is final and holds only static constants, so callers refer to them directly by name.
 */
package ch.abacus.android.abainbox.services.peng.data;

public final class SystemProcess {
    public static final String AbsenceApproval = "ESS_AbsenceApproval";
    public static final String AbsenceBalance = "ESS_AbsenceBalance";
    public static final String AbsenceReport = "ESS_AbsenceReport";
    public static final String ChildAllowance = "ESS_ChildAllowance";
    public static final String EditAddress = "ESS_EditAddress";
    public static final String Overview  = "ESS_Overview";
    public static final String MaritalState  = "ESS_MaritalState";
    public static final String MONTH_REPORT  = "ESS_MonthReport";
}
