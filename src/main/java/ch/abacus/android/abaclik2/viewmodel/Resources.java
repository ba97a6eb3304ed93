/*
 * Maps the app's domain values to Android resource ids. Immutable lookup tables, built once when
 * the class is initialized, tie log levels, units, enumerator types and built-in activity types
 * and categories (keyed by fixed global-id strings) to packed arrays of string, color and drawable
 * ids. Stateless static methods turn enum values or raw enumerator ids into labels, titles and
 * icons. Methods that take an int id resolve it through getBuiltinType first. Unmatched input is
 * handled in one of three ways, depending on the method: an AssertionError, a caller-supplied
 * default, or 0 as "no icon".
 */
package ch.abacus.android.abaclik2.viewmodel;

import android.content.Context;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.PaymentMedium;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abainbox.data.Approval;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.message.LogMessage;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Has only static members and is never instantiated here; every table is filled from class
 * initializers, so all of them are ready before any method runs.
 */
public class Resources {

    /**
     * These global-id strings are the keys of BUILTIN_ACTIVITY_TYPES and BUILTIN_CATEGORIES below.
     * An enumerator whose getGlobalId() equals one of them, character for character, is treated as
     * built in; there is no case folding or trimming.
     */
    public static final String BUILTIN_ACCOUNT_PERSONAL_GLOBAL_ID = "{BD3D9F7B-A0BA-4344-AE35-D128D95046BF}";
    public static final String BUILTIN_ACTIVITY_TYPE_ABSENCE = "{A8DA31DE-3266-480D-BB54-B42827D7EF72}";
    public static final String BUILTIN_ACTIVITY_TYPE_ACCIDENT = "{E376AD93-B338-49A1-A765-9094CF4B463C}";
    public static final String BUILTIN_ACTIVITY_TYPE_EDUCATION = "{5ECA670D-FED6-4138-95EC-767F6F538958}";
    public static final String BUILTIN_ACTIVITY_TYPE_MILITARY = "{B3A8BC3C-F6A2-460E-AD20-E18FCB57A2A8}";
    public static final String BUILTIN_ACTIVITY_TYPE_SICKNESS = "{5722EDA8-EFC3-4BF2-AAC7-1C9106F405CE}";
    public static final String BUILTIN_ACTIVITY_TYPE_VACATION = "{102C1F18-B8B0-4F75-A176-BCCD6FAD03D7}";
    public static final String BUILTIN_ACTIVITY_TYPE_WORK_BILLABLE = "{4EA3FEDA-FFD8-44EC-B01D-4AC6A9672486}";
    public static final String BUILTIN_ACTIVITY_TYPE_WORK_NON_BILLABLE = "{62B41282-AA2C-4CE5-B9AA-59A1B304B57D}";
    public static final String BUILTIN_CATEGORY_BREAK = "{709D6F0C-AB35-4FCF-ADAC-15E6BC0E2136}";
    public static final String BUILTIN_CATEGORY_BREAKFAST = "{17570A79-3FF7-4022-B289-11D3BBC37BAB}";
    public static final String BUILTIN_CATEGORY_DINNER = "{35572EF8-6AE3-46CF-AB2B-0233D54F2753}";
    public static final String BUILTIN_CATEGORY_ENTERTAINMENT = "{49811CA6-B977-4D9E-A8D0-E0A8B1912706}";
    public static final String BUILTIN_CATEGORY_FUEL = "{B7D741B7-26D1-4955-B71C-553636B0CE3D}";
    public static final String BUILTIN_CATEGORY_LODGING = "{986FDBC6-909B-47EA-B527-AE301C0ED0E6}";
    public static final String BUILTIN_CATEGORY_LUNCH = "{0F37DC1B-BA79-47F7-BC43-B467B71FA2D1}";
    public static final String BUILTIN_CATEGORY_OTHER = "{3EDB4FB4-869C-41E7-8AFE-D821EBDBEFFF}";
    public static final String BUILTIN_CATEGORY_SHOPPING = "{37435F67-EF15-42CE-A9B4-93D8AD41A425}";
    public static final String BUILTIN_CATEGORY_TRANSPORTATION = "{1E4AA087-8F46-4785-A8BE-395996CF93CC}";
    public static final String BUILTIN_CATEGORY_WORK = "{CD09EBDB-0F93-427E-AD84-8D70C2B0D342}";

    public static final int DEFAULT_DATE_FORMAT_STYLE = 1;


    /**
     * Created once and shared by STRING_RES_ID_TO_UNIT and CATEGORY_UNITS, so both tables hand out
     * the same Unit instance for the same unit. For example, R.string.unit_km yields UNIT_KM from
     * either table.
     */
    private static final Unit UNIT_HR = new Unit(Unit.Type.H, "hr");
    private static final Unit UNIT_MONEY = new Unit(Unit.Type.CURRENCY, "money");
    private static final Unit UNIT_KM = new Unit(Unit.Type._1, "km");
    private static final Unit UNIT_D = new Unit(Unit.Type._1, "d");
    private static final Unit UNIT_L = new Unit(Unit.Type._1, "l");
    private static final Unit UNIT_PC = new Unit(Unit.Type._1, "pc");

    /**
     * Each value is laid out as {label string id, text color id, icon drawable id}. VERBOSE, DEBUG
     * and INFO share the neutral color and info icon, while ERROR, ASSERT and _UNKNOWN share the
     * error pair. As with every ImmutableMap builder in this class, a repeated key or a null key
     * or value makes build() throw during class initialization.
     */
    public static final Map<LogMessage.Level, int[]> LOG_LEVELS =
        ImmutableMap.<LogMessage.Level, int[]>builder()
            .put(LogMessage.Level.VERBOSE, new int[]{R.string.log_level_verbose, R.color.text_statusNeutral, R.drawable.ic_notification_level_info})
            .put(LogMessage.Level.DEBUG, new int[]{R.string.log_level_debug, R.color.text_statusNeutral, R.drawable.ic_notification_level_info})
            .put(LogMessage.Level.INFO, new int[]{R.string.log_level_info, R.color.text_statusNeutral, R.drawable.ic_notification_level_info})
            .put(LogMessage.Level.WARN, new int[]{R.string.log_level_warning, R.color.text_statusWarning, R.drawable.ic_notification_level_warning})
            .put(LogMessage.Level.ERROR, new int[]{R.string.log_level_error, R.color.text_statusError, R.drawable.ic_notification_level_error})
            .put(LogMessage.Level.ASSERT, new int[]{R.string.log_level_assert, R.color.text_statusError, R.drawable.ic_notification_level_error})
            .put(LogMessage.Level._UNKNOWN, new int[]{R.string.value_unknown, R.color.text_statusError, R.drawable.ic_notification_level_error})
            .build();

    /**
     * Keyed by the string resource id of a unit's name rather than by the unit itself, so a caller
     * holding R.string.unit_hr gets UNIT_HR. It has five entries; money is not among them, because
     * money only appears in CATEGORY_UNITS.
     */
    public static final Map<Integer, Unit> STRING_RES_ID_TO_UNIT =
        ImmutableMap.<Integer, Unit>builder()
            .put(R.string.unit_d, UNIT_D)
            .put(R.string.unit_hr, UNIT_HR)
            .put(R.string.unit_km, UNIT_KM)
            .put(R.string.unit_l, UNIT_L)
            .put(R.string.unit_pc, UNIT_PC)
            .build();

    /**
     * Holds seven entries. EXPENSE_TYPE and TRIP_EXPENSE_TYPE share one label. Types without an
     * entry, such as TARIFF, WORK_PACKAGE, CURRENCY and ABSENCE_TYPE, make get() return null, so
     * callers must handle that case.
     */
    public static final ImmutableMap<Enumerator.Type, Integer> ENUMERATOR_CREATE_LABELS =
        ImmutableMap.<Enumerator.Type, Integer>builder()
            .put(Enumerator.Type.ACTIVITY_TYPE, R.string.label_create_activity_type)
            .put(Enumerator.Type.EXPENSE_TYPE, R.string.label_create_category)
            .put(Enumerator.Type.TRIP_EXPENSE_TYPE, R.string.label_create_category)
            .put(Enumerator.Type.COUNTRY, R.string.label_create_country)
            .put(Enumerator.Type.FOLDER, R.string.label_create_folder)
            .put(Enumerator.Type.PAYMENT_MEDIUM, R.string.label_create_payment_medium)
            .put(Enumerator.Type.PROJECT, R.string.label_create_project)
            .build();

    /**
     * Mirrors ENUMERATOR_CREATE_LABELS key for key: the same seven types, and the same sharing
     * between the two expense types. Any type added to one table usually needs a matching entry in
     * the other.
     */
    public static final ImmutableMap<Enumerator.Type, Integer> ENUMERATOR_SEARCH_HINTS =
        ImmutableMap.<Enumerator.Type, Integer>builder()
            .put(Enumerator.Type.ACTIVITY_TYPE, R.string.hint_search_activity_type)
            .put(Enumerator.Type.EXPENSE_TYPE, R.string.hint_search_category)
            .put(Enumerator.Type.TRIP_EXPENSE_TYPE, R.string.hint_search_category)
            .put(Enumerator.Type.COUNTRY, R.string.hint_search_country)
            .put(Enumerator.Type.FOLDER, R.string.hint_search_folder)
            .put(Enumerator.Type.PAYMENT_MEDIUM, R.string.hint_search_payment_medium)
            .put(Enumerator.Type.PROJECT, R.string.hint_search_project)
            .build();

    /**
     * Each value is laid out as {name string id, unit string id, unit type id, absence type id}.
     * The last slot is -1 where no BuiltinAbsenceType applies: ABSENCE itself and both work types.
     * The five specific absences use R.string.unit_d with Unit.Type._1. The two work types use
     * R.string.unit_hr with Unit.Type.H. The unit string id in slot 1 is also a key of
     * STRING_RES_ID_TO_UNIT.
     */
    public static final Map<String, int[]> BUILTIN_ACTIVITY_TYPES =
        ImmutableMap.<String, int[]>builder()
            .put(BUILTIN_ACTIVITY_TYPE_ABSENCE,
                new int[]{R.string.activity_type_absence, R.string.unit_d, Unit.Type._1.id, -1})
            .put(BUILTIN_ACTIVITY_TYPE_ACCIDENT,
                new int[]{R.string.activity_type_accident, R.string.unit_d, Unit.Type._1.id,
                    Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_ACCIDENT_TYPE.id})
            .put(BUILTIN_ACTIVITY_TYPE_EDUCATION,
                new int[]{R.string.activity_type_education, R.string.unit_d, Unit.Type._1.id,
                    Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_SCHOOL_TYPE.id})
            .put(BUILTIN_ACTIVITY_TYPE_MILITARY,
                new int[]{R.string.activity_type_military, R.string.unit_d, Unit.Type._1.id,
                    Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_MILITARY_TYPE.id})
            .put(BUILTIN_ACTIVITY_TYPE_SICKNESS,
                new int[]{R.string.activity_type_sickness, R.string.unit_d, Unit.Type._1.id,
                    Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_SICKNESS_TYPE.id})
            .put(BUILTIN_ACTIVITY_TYPE_VACATION,
                new int[]{R.string.activity_type_vacation, R.string.unit_d, Unit.Type._1.id,
                    Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_VACATION_TYPE.id})
            .put(BUILTIN_ACTIVITY_TYPE_WORK_BILLABLE,
                new int[]{R.string.activity_type_work_billable, R.string.unit_hr, Unit.Type.H.id, -1})
            .put(BUILTIN_ACTIVITY_TYPE_WORK_NON_BILLABLE,
                new int[]{R.string.activity_type_work_non_billable, R.string.unit_hr, Unit.Type.H.id, -1})
            .build();

    /**
     * Each value is laid out as {name string id, detail icon id, row icon id, unit type id}. Index
     * 1 is read by getEnumeratorDetailIcon and index 2 by getEnumeratorRowIcon, so the slot order
     * must stay fixed. BREAKFAST, DINNER and LUNCH share the food icons. Every entry uses
     * Unit.Type.CURRENCY.id.
     */
    public static final Map<String, int[]> BUILTIN_CATEGORIES =
        ImmutableMap.<String, int[]>builder()
            .put(BUILTIN_CATEGORY_BREAK,
                new int[]{R.string.category_break, R.drawable.ic_detail_category_break, R.drawable.ic_row_category_break,
                    Unit.Type.CURRENCY.id})
            .put(BUILTIN_CATEGORY_BREAKFAST,
                new int[]{R.string.category_breakfast, R.drawable.ic_detail_category_food, R.drawable.ic_row_category_food,
                    Unit.Type.CURRENCY.id})
            .put(BUILTIN_CATEGORY_DINNER,
                new int[]{R.string.category_dinner, R.drawable.ic_detail_category_food, R.drawable.ic_row_category_food,
                    Unit.Type.CURRENCY.id})
            .put(BUILTIN_CATEGORY_ENTERTAINMENT,
                new int[]{R.string.category_entertainment, R.drawable.ic_detail_category_entertainment,
                    R.drawable.ic_row_category_entertainment, Unit.Type.CURRENCY.id})
            .put(BUILTIN_CATEGORY_FUEL,
                new int[]{R.string.category_fuel, R.drawable.ic_detail_category_fuel, R.drawable.ic_row_category_fuel,
                    Unit.Type.CURRENCY.id})
            .put(BUILTIN_CATEGORY_LODGING,
                new int[]{R.string.category_lodging, R.drawable.ic_detail_category_lodging, R.drawable.ic_row_category_lodging,
                    Unit.Type.CURRENCY.id})
            .put(BUILTIN_CATEGORY_LUNCH,
                new int[]{R.string.category_lunch, R.drawable.ic_detail_category_food, R.drawable.ic_row_category_food,
                    Unit.Type.CURRENCY.id})
            .put(BUILTIN_CATEGORY_OTHER,
                new int[]{R.string.category_other, R.drawable.ic_detail_category_other, R.drawable.ic_row_category_other,
                    Unit.Type.CURRENCY.id})
            .put(BUILTIN_CATEGORY_SHOPPING,
                new int[]{R.string.category_shopping, R.drawable.ic_detail_category_shopping, R.drawable.ic_row_category_shopping,
                    Unit.Type.CURRENCY.id})
            .put(BUILTIN_CATEGORY_TRANSPORTATION,
                new int[]{R.string.category_transportation, R.drawable.ic_detail_category_transportation,
                    R.drawable.ic_row_category_transportation, Unit.Type.CURRENCY.id})
            .put(BUILTIN_CATEGORY_WORK,
                new int[]{R.string.category_work, R.drawable.ic_detail_category_work, R.drawable.ic_row_category_work,
                    Unit.Type.CURRENCY.id})
            .build();

    /**
     * This is the same map instance as STRING_RES_ID_TO_UNIT, not a copy, so both names always
     * return identical results.
     */
    public static final Map<Integer, Unit> ACTIVITY_TYPE_UNITS = STRING_RES_ID_TO_UNIT;
    /**
     * Holds only two entries: money and km. Any other unit string id returns null here.
     */
    public static final Map<Integer, Unit> CATEGORY_UNITS = ImmutableMap.<Integer, Unit>builder()
        .put(R.string.unit_money, UNIT_MONEY)
        .put(R.string.unit_km, UNIT_KM)
        .build();

    /**
     * Together the two limits describe a 320 by 240 box, a 4:3 ratio.
     */
    public static final int THUMBNAIL_MAX_HEIGHT = 240;
    public static final int THUMBNAIL_MAX_WIDTH = 320;

    /**
     * Returns the packed {string, color, drawable} array for a level. A null level, or a level
     * with no entry, falls back to the _UNKNOWN row, so the result is never null. The array
     * returned is the instance stored in LOG_LEVELS, so writing into it changes the table for
     * every later caller.
     */
    public static int[] getLogLevelResources(LogMessage.Level level) {
        int[] resources = null;
        if (level != null) {
            resources = LOG_LEVELS.get(level);
        }
        if (resources == null) {
            resources = LOG_LEVELS.get(LogMessage.Level._UNKNOWN);
        }
        return resources;
    }

    /**
     * Builds the label for an enumerator kind identified by an int id. When len is null, the
     * method returns the "no X" string. Otherwise it returns the plural form that Android picks
     * for the quantity len; for example, len 1 selects the singular form of R.plurals.country. An
     * id that does not resolve, or one resolving to a type with no case here (ABSENCE_TYPE is
     * one), ends in AssertionError(id).
     */
    public static String getEnumerationLabel(Context context, AbaCliKPreferenceManager preferenceManager, int id, Integer len) {
        Enumerator.Type type = Resources.getBuiltinType(id);
        if (type != null) {
            switch (type) {
                case COUNTRY:
                    return len == null ? context.getString(R.string.no_country)
                        : (context.getResources().getQuantityString(R.plurals.country, len));
                case FOLDER:
                    return len == null ? context.getString(R.string.no_folder) : (context.getResources().getQuantityString(R.plurals.folder, len));
                case ACTIVITY_TYPE:
                    return len == null ? context.getString(R.string.no_activity_type)
                        : (context.getResources().getQuantityString(R.plurals.activity_type, len));
                case PAYMENT_MEDIUM:
                    return len == null ? context.getString(R.string.no_payment_medium)
                        : (context.getResources().getQuantityString(R.plurals.payment_medium, len));
                case PROJECT:
                    return len == null ? context.getString(R.string.no_project) : (context.getResources().getQuantityString(R.plurals.project, len));
                case EXPENSE_TYPE:
                case TRIP_EXPENSE_TYPE:
                    return len == null ? context.getString(R.string.no_expense_type)
                        : (context.getResources().getQuantityString(R.plurals.expense_type, len));
                case TARIFF:
                    // Tariff wording depends on a preference: the label switches to the Germany
                    // variants only when the stored trip-mode value equals the string resource
                    // R.string.pref_id_trip_mode_germany. The value is read through
                    // preferenceManager.get, whereas getEnumerationTitle reads the same key with
                    // getString.
                    boolean trip_mode_germany = context.getString(R.string.pref_id_trip_mode_germany)
                        .equals(preferenceManager.get(R.string.pref_key_trip_mode));
                    return len == null ? context.getString(trip_mode_germany ? R.string.no_tariff_germany : R.string.no_tariff)
                        : (context.getResources().getQuantityString(trip_mode_germany ? R.plurals.tariff_germany : R.plurals.tariff, len));

                case WORK_PACKAGE:
                    return len == null ? context.getString(R.string.no_work_package)
                        : (context.getResources().getQuantityString(R.plurals.work_package, len));

                case CURRENCY:
                    return len == null ? context.getString(R.string.no_currency)
                        : (context.getResources().getQuantityString(R.plurals.currency, len));

            }
        }
        // Reached for a null type and for every type without a returning case above.
        throw new AssertionError(id);
    }

    /**
     * Chooses a details-screen title. A titleId equal to R.string.action_edit gives the "edit"
     * wording, and any other value, including 0, gives the "new" wording. CURRENCY ignores titleId
     * and always returns R.string.currency. Unlike getEnumerationLabel, this method has an
     * ABSENCE_TYPE case.
     */
    public static String getEnumerationTitle(Context context, AbaCliKPreferenceManager preferenceManager, int id, int titleId) {
        Enumerator.Type type = getBuiltinType(id);
        if (type != null) {
            switch (type) {
                case COUNTRY:
                    return titleId == R.string.action_edit ? context.getString(R.string.activity_country_details_edit)
                        : context.getString(R.string.activity_country_details_new);
                case FOLDER:
                    return titleId == R.string.action_edit ? context.getString(R.string.activity_folder_details_edit)
                        : context.getString(R.string.activity_folder_details_new);
                case ACTIVITY_TYPE:
                    return titleId == R.string.action_edit ? context.getString(R.string.activity_activity_type_details_edit)
                        : context.getString(R.string.activity_activity_type_details_new);
                case PAYMENT_MEDIUM:
                    return titleId == R.string.action_edit ? context.getString(R.string.activity_payment_medium_details_edit)
                        : context.getString(R.string.activity_payment_medium_details_new);
                case PROJECT:
                    return titleId == R.string.action_edit ? context.getString(R.string.activity_project_details_edit)
                        : context.getString(R.string.activity_project_details_new);
                case EXPENSE_TYPE:
                case TRIP_EXPENSE_TYPE:
                    return titleId == R.string.action_edit ? context.getString(R.string.activity_category_details_edit)
                        : context.getString(R.string.activity_category_details_new);
                case TARIFF:
                    // The trip mode drives two separate choices, so tariff titles come from four
                    // strings. For example, edit with the Germany mode selects
                    // activity_tariff_edit_germany, and new without it selects
                    // activity_tariff_new.
                    boolean trip_mode_germany = context.getString(R.string.pref_id_trip_mode_germany)
                        .equals(preferenceManager.getString(R.string.pref_key_trip_mode));
                    return context.getString(
                        titleId == R.string.action_edit ? (trip_mode_germany ? R.string.activity_tariff_edit_germany : R.string.activity_tariff_edit)
                            : (trip_mode_germany ? R.string.activity_tariff_new_germany : R.string.activity_tariff_new));
                // Work packages reuse the category edit/new strings rather than having strings of
                // their own.
                case WORK_PACKAGE:
                    return titleId == R.string.action_edit ? context.getString(R.string.activity_category_details_edit)
                        : context.getString(R.string.activity_category_details_new);
                case CURRENCY:
                    return context.getString(R.string.currency);
                case ABSENCE_TYPE:
                    return titleId == R.string.action_edit ? context.getString(R.string.activity_absence_type_details_edit)
                        : context.getString(R.string.activity_absence_type_details_new);
            }
        }
        // Thrown for an unresolvable id or a type with no case above.
        throw new AssertionError(id);
    }

    /**
     * All id-based methods here resolve their input through this method. The result comes from
     * Enumerator.Type.forId, and a null result is treated as unknown by each caller.
     */
    public static Enumerator.Type getBuiltinType(int id) {
        return Enumerator.Type.forId(id);
    }

    /**
     * Returns the detail icon at index 1 of the built-in category entry when the enumerator's
     * global id is non-blank and present in BUILTIN_CATEGORIES; otherwise it returns defaultIcon
     * unchanged. Unlike getEnumeratorRowIcon, it does not check the enumerator's type first. The
     * enumerator itself must not be null.
     */
    public static int getEnumeratorDetailIcon(Enumerator enumerator, int defaultIcon) {
        String globalId = enumerator.getGlobalId();
        // The blank check keeps null or whitespace-only ids away from the map lookup.
        if (!StringUtils.isNullOrBlank(globalId)) {
            if (BUILTIN_CATEGORIES.containsKey(globalId)) {
                defaultIcon = BUILTIN_CATEGORIES.get(globalId)[1];
            }
        }
        return defaultIcon;
    }

    /**
     * Dispatches on the enumerator's type. Expense types use the built-in category row icon at
     * index 2. Payment media use the icon for their sub-type. Activity types use the icon for
     * their absence type. Every other case, including a null type, yields defaultIcon.
     */
    public static int getEnumeratorRowIcon(Enumerator enumerator, int defaultIcon) {
        Enumerator.Type type = enumerator.getTypeEnum();
        if (type != null) {
            switch (type) {
                case EXPENSE_TYPE:
                case TRIP_EXPENSE_TYPE:
                    String globalId = enumerator.getGlobalId();
                    if (!StringUtils.isNullOrBlank(globalId)) {
                        if (BUILTIN_CATEGORIES.containsKey(globalId)) {
                            return BUILTIN_CATEGORIES.get(globalId)[2];
                        }
                    }
                    // Breaking out instead of returning lets a non-built-in expense type fall
                    // through to defaultIcon.
                    break;
                case PAYMENT_MEDIUM:
                    if (enumerator.getSubType() != null) {
                        // The sub-type id is turned into a PaymentMedium.Type via fromId. A
                        // sub-type with no icon mapping, such as CASH, returns 0 here rather than
                        // defaultIcon.
                        return getPaymentMediumTypeIcon(PaymentMedium.Type.fromId(enumerator.getSubType()));
                    }
                    break;
                case ACTIVITY_TYPE:
                    if (enumerator.getSubType() != null) {
                        // The sub-type is only tested for non-null; the icon itself comes from
                        // getAbsenceTypeEnum(). That value must not be null, because the switch in
                        // getEnumeratorAbsenceTypeIcon would then throw NullPointerException. A
                        // type outside the five standard ones yields 0, not defaultIcon.
                        return getEnumeratorAbsenceTypeIcon(enumerator.getAbsenceTypeEnum());
                    }
                    break;
            }
        }
        return defaultIcon;
    }

    /**
     * Maps an enumerator kind id to its generic row icon, with both expense types sharing one
     * icon. CURRENCY and ABSENCE_TYPE have no case here, so like unresolvable ids they end in
     * AssertionError(id).
     */
    public static int getEnumeratorRowTypeIcon(int id) {
        Enumerator.Type type = Resources.getBuiltinType(id);
        if (type != null) {
            switch (type) {
                case COUNTRY:
                    return R.drawable.ic_row_country;
                case FOLDER:
                    return R.drawable.ic_row_folder;
                case ACTIVITY_TYPE:
                    return R.drawable.ic_row_type;
                case PAYMENT_MEDIUM:
                    return R.drawable.ic_row_payment_method;
                case PROJECT:
                    return R.drawable.ic_row_project;
                case EXPENSE_TYPE:
                case TRIP_EXPENSE_TYPE:
                    return R.drawable.ic_row_category;
                case TARIFF:
                    return R.drawable.ic_row_tariff;
                case WORK_PACKAGE:
                    return R.drawable.ic_row_work_package;
            }
        }
        throw new AssertionError(id);
    }

    /**
     * When inverse is false, the personal icon is returned whatever accountType is. When inverse
     * is true, only AbaCliKAccount.Type.ABACUS gets its own business icon; every other type,
     * including null, gets the plain business icon.
     */
    public static int getAccountTypeDrawable(boolean inverse, AbaCliKAccount.Type accountType) {
        return inverse ?
            (accountType == AbaCliKAccount.Type.ABACUS ? R.drawable.ic_row_account_business_abacus : R.drawable.ic_row_account_business) :
            R.drawable.ic_row_account_personal;
    }

    /**
     * Returns 0 for null and for any type without a case, which includes CASH and NONE. Callers
     * must therefore treat 0 as "no icon" rather than as a drawable id.
     */
    public static int getPaymentMediumTypeIcon(PaymentMedium.Type type) {
        if (type != null) {
            switch (type) {
                case DEBIT_CARD_EC:
                    return R.drawable.ic_row_payment_method_ec;
                case DEBIT_CARD_POST:
                    return R.drawable.ic_row_payment_method_post;
                case CREDIT_CARD_MASTER:
                    return R.drawable.ic_row_payment_method_master;
                case CREDIT_CARD_VISA:
                    return R.drawable.ic_row_payment_method_visa;
                case CREDIT_CARD_DINER:
                    return R.drawable.ic_row_payment_method_diners;
                case CREDIT_CARD_AMERICAN_EXPRESS:
                    return R.drawable.ic_row_payment_method_amex;
                case DEBIT_CARD_MAESTRO:
                    return R.drawable.ic_row_payment_method_maestro;
            }
        }
        return 0;
    }

    /**
     * Null, and any type without a case (NONE among them), fall back to the "other" label, so the
     * method always returns a usable string id. It covers CASH, which getPaymentMediumTypeIcon
     * does not.
     */
    public static int getPaymentMediumTypeLabel(PaymentMedium.Type type) {
        if (type != null) {
            switch (type) {
                case DEBIT_CARD_EC:
                    return R.string.payment_medium_type_ec;
                case DEBIT_CARD_POST:
                    return R.string.payment_medium_type_postcard;
                case DEBIT_CARD_MAESTRO:
                    return R.string.payment_medium_type_maestro;
                case CREDIT_CARD_VISA:
                    return R.string.payment_medium_type_visa;
                case CREDIT_CARD_MASTER:
                    return R.string.payment_medium_type_mastercard;
                case CREDIT_CARD_DINER:
                    return R.string.payment_medium_type_diners_club;
                case CREDIT_CARD_AMERICAN_EXPRESS:
                    return R.string.payment_medium_type_american_express;
                case CASH:
                    return R.string.payment_medium_type_cash;
            }
        }
        return R.string.payment_medium_type_other;
    }

    /**
     * Only MOST_RECENTLY_USED gets its own label; every other suggestion type shares the generic
     * one. The argument must not be null, because a switch on a null enum throws
     * NullPointerException.
     */
    public static int getSuggestionTypeLabel(ItemManager.SuggestionType type) {
        switch (type) {
            case MOST_RECENTLY_USED:
                return R.string.label_used_most_recently;
            default:
                return R.string.label_suggestions;
        }
    }

    /**
     * Builds a new mutable list on each call, holding every PaymentMedium.Type except NONE, in the
     * enum's declaration order. Callers may change the returned list without affecting later
     * calls.
     */
    public static List<PaymentMedium.Type> getPaymentMediumTypes() {
        List<PaymentMedium.Type> selectablePaymentMediums = new ArrayList<>();
        for (PaymentMedium.Type type : PaymentMedium.Type.values()) {
            if (type != PaymentMedium.Type.NONE) {
                selectablePaymentMediums.add(type);
            }
        }
        return selectablePaymentMediums;
    }

    /**
     * Covers four trigger types. Any other value throws AssertionError, and null throws
     * NullPointerException at the switch. The same four cases appear in getZoneTriggerTypeLabel,
     * so a new trigger type needs a case in both methods.
     */
    public static int getZoneTriggerTypeIcon(ZoneTrigger.Type type) {
        switch (type) {
            case BEACON:
                return R.drawable.ic_row_zone_trigger_type_beacon;
            case BARCODE:
                return R.drawable.ic_row_zone_trigger_type_barcode;
            case GEOFENCE:
                return R.drawable.ic_row_zone_trigger_type_geofence;
            case NFC:
                return R.drawable.ic_row_zone_trigger_type_nfc;
            default:
                throw new AssertionError(type);
        }
    }

    /**
     * Pairs case for case with getZoneTriggerTypeIcon and has the same error behavior for unlisted
     * or null types.
     */
    public static int getZoneTriggerTypeLabel(ZoneTrigger.Type type) {
        switch (type) {
            case BEACON:
                return R.string.zone_trigger_type_beacon;
            case BARCODE:
                return R.string.zone_trigger_type_barcode;
            case GEOFENCE:
                return R.string.zone_trigger_type_geofence;
            case NFC:
                return R.string.zone_trigger_type_nfc;
            default:
                throw new AssertionError(type);
        }
    }

    /**
     * Maps the five standard absence types to their row icons, returning 0 for any other value; a
     * null argument throws NullPointerException. These drawables are the same ones
     * getAbsenceTypeIcon uses for the matching Approval.BuiltInType values.
     */
    public static int getEnumeratorAbsenceTypeIcon(Enumerator.BuiltinAbsenceType type) {
        switch (type) {
            case ABSENCE_STANDARD_ACCIDENT_TYPE:
                return R.drawable.ic_row_absence_type_accident;
            case ABSENCE_STANDARD_MILITARY_TYPE:
                return R.drawable.ic_row_absence_type_military;
            case ABSENCE_STANDARD_SCHOOL_TYPE:
                return R.drawable.ic_row_absence_type_school;
            case ABSENCE_STANDARD_SICKNESS_TYPE:
                return R.drawable.ic_row_absence_type_sickness;
            case ABSENCE_STANDARD_VACATION_TYPE:
                return R.drawable.ic_row_absence_type_vacation;
            default:
                return 0;
        }
    }

    /**
     * Works like getEnumeratorAbsenceTypeIcon but for approval types. The difference is that
     * OTHER_TYPE explicitly yields 0 (no icon), while any unlisted value throws AssertionError
     * instead of returning 0.
     */
    public static int getAbsenceTypeIcon(Approval.BuiltInType type) {
        switch (type) {
            case ACCIDENT_TYPE:
                return R.drawable.ic_row_absence_type_accident;
            case MILITARY_TYPE:
                return R.drawable.ic_row_absence_type_military;
            case SCHOOL_TYPE:
                return R.drawable.ic_row_absence_type_school;
            case SICKNESS_TYPE:
                return R.drawable.ic_row_absence_type_sickness;
            case VACATION_TYPE:
                return R.drawable.ic_row_absence_type_vacation;
            case OTHER_TYPE:
                return 0;
            default:
                throw new AssertionError(type);
        }
    }

    /**
     * Resolves the label text through the given context. OTHER_TYPE has its own string here, even
     * though getAbsenceTypeIcon gives it no icon. Unlisted values throw AssertionError, and a null
     * type throws NullPointerException at the switch.
     */
    public static String getAbsenceTypeLabel(Context context, Approval.BuiltInType absenceType) {
        switch (absenceType) {
            case ACCIDENT_TYPE:
                return context.getString(R.string.absence_type_accident);
            case MILITARY_TYPE:
                return context.getString(R.string.absence_type_military);
            case SCHOOL_TYPE:
                return context.getString(R.string.absence_type_school);
            case SICKNESS_TYPE:
                return context.getString(R.string.absence_type_sickness);
            case VACATION_TYPE:
                return context.getString(R.string.absence_type_vacation);
            case OTHER_TYPE:
                return context.getString(R.string.absence_type_other);
            default:
                throw new AssertionError(absenceType);
        }
    }

}
