package ch.abacus.android.persistence;

/**
 * Generic ordering type usable for abstracted database access.
 */
public enum Order {
    ASC,
    DESC,
    ASC_CI,    // Case insensitive ASC
    DESC_CI,   // Case insensitive DESC
    ASC_NUMERIC,
    DESC_NUMERIC
}
