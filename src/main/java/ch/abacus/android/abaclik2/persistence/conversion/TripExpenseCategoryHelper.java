/*
 * Converts between a list of trip expense categories and a single int bit mask in which each
 * category owns one distinct power-of-two bit. toInt ORs the bits of the list together, toList
 * tests each bit in a fixed order, and the isX predicates test one bit directly. Duplicates
 * collapse, so a round trip yields each set category once, in the order breakfast, lunch, dinner,
 * lodging, entertainment.
 */
package ch.abacus.android.abaclik2.persistence.conversion;

import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.TripExpenseCategory;

import java.util.ArrayList;
import java.util.List;

public class TripExpenseCategoryHelper {
    private static final int CATEGORY_BREAKFAST = 1;
    private static final int CATEGORY_LUNCH = 2;
    private static final int CATEGORY_DINNER = 4;
    private static final int CATEGORY_LODGING = 8;
    private static final int CATEGORY_ENTERTAINMENT = 16;

    /**
     * Null or empty input yields 0. For example [LUNCH, LODGING] gives 2 | 8 = 10.
     */
    public static int toInt(List<TripExpenseCategory> categories) {
        int result = 0;
        if (categories != null) {
            for (TripExpenseCategory type : categories) {
                result = result | categoryToInt(type);
            }
        }
        return result;
    }

    private static int categoryToInt(TripExpenseCategory type) {
        switch (type) {
            case BREAKFAST:
                return CATEGORY_BREAKFAST;
            case LUNCH:
                return CATEGORY_LUNCH;
            case DINNER:
                return CATEGORY_DINNER;
            case LODGING:
                return CATEGORY_LODGING;
            case ENTERTAINMENT:
                return CATEGORY_ENTERTAINMENT;
            // An enum constant without its own bit is rejected instead of being dropped. A null
            // element already throws NullPointerException at the switch.
            default:
                throw new IllegalArgumentException("unsupported type: " + type.getValue());
        }
    }

    /**
     * Bits above the five known ones are ignored, so 10 gives [LUNCH, LODGING] and 42 gives the
     * same.
     */
    public static List<TripExpenseCategory> toList(int tripCategories) {
        List<TripExpenseCategory> result = new ArrayList<>();
        if (isBreakfast(tripCategories)) {
            result.add(TripExpenseCategory.BREAKFAST);
        }

        if (isLunch(tripCategories)) {
            result.add(TripExpenseCategory.LUNCH);
        }

        if (isDinner(tripCategories)) {
            result.add(TripExpenseCategory.DINNER);
        }

        if (isLodging(tripCategories)) {
            result.add(TripExpenseCategory.LODGING);
        }

        if (isEntertainment(tripCategories)) {
            result.add(TripExpenseCategory.ENTERTAINMENT);
        }

        return result;
    }

    public static boolean isBreakfast(int tripExpenseCategory) {
        // Each isX masks out a single bit, so the result is positive exactly when that bit is set,
        // even for a negative mask.
        return (tripExpenseCategory & CATEGORY_BREAKFAST) > 0;
    }

    public static boolean isLunch(int tripExpenseCategory) {
        return (tripExpenseCategory & CATEGORY_LUNCH) > 0;
    }

    public static boolean isDinner(int tripExpenseCategory) {
        return (tripExpenseCategory & CATEGORY_DINNER) > 0;
    }

    public static boolean isLodging(int tripExpenseCategory) {
        return (tripExpenseCategory & CATEGORY_LODGING) > 0;
    }

    public static boolean isEntertainment(int tripExpenseCategory) {
        return (tripExpenseCategory & CATEGORY_ENTERTAINMENT) > 0;
    }

}
