/*
 * Pairs a unit type with an optional display name and orders units first by type, then by name.
 * Type links a numeric id and a server code to each constant, with lookups both ways that return
 * null for unknown input; getLabel falls back to the code when the name is blank.
 */
package ch.abacus.android.data;

import ch.abacus.android.lib.util.StringUtils;

import java.util.Objects;

import javax.persistence.Transient;

/**
 * Class represents a quantity dimension and its unit.
 */
public class Unit implements Comparable<Unit> {

    /**
     * Declaration order, not id, drives compareTo on types, so H with id 1 sorts after CURRENCY
     * with id 2, and _1 with id 0 sorts last.
     */
    public enum Type {

        CURRENCY(2, true, "{currency}"),
	    D(3, true, "d"),
        H(1, true, "h"),
        MIN(4, true, "min"),
        KM(5, false, "km"),
        _1(0, false, "1");


        public final int id;
        public final boolean temporal;

        /**
         * Unit code on the server.
         */
        public final String code;


        Type(int id, boolean temporal, String code) {

            this.id = id;
            this.temporal = temporal;
            this.code = code;

        }


        public static Type fromId(int id) {

            for (Type t : values()) {

                if (t.id == id) {

                    return t;

                }

            }

            return null;

        }

        /**
         * Matches the code exactly and case-sensitively; a null code gives null, since equals with
         * null is false.
         */
        public static Type forCode(String code) {

            for (Type t : values()) {

                if (t.code.equals(code)) {

                    return t;

                }

            }

            return null;

        }

    }


    public Unit(Type type, String name) {

        // Type must be non-null here and in setType; only the no-argument constructor leaves it
        // null, and then compareTo and getLabel with a blank name throw NullPointerException.
        Objects.requireNonNull(type);

        this.type = type;
        this.name = name;

    }

    public Unit() {
    }


    private Type type;

    private String name;


    public Type getType() {

        return type;

    }

    public void setType(Type type) {

        Objects.requireNonNull(type);

        this.type = type;

    }

    public String getName() {

        return name;

    }

    public void setName(String name) {

        this.name = name;

    }

    /**
     * @return Unit name, or the type code if no name has been set.
     */
    @Transient
    public String getLabel() {

        return !StringUtils.isNullOrBlank(name) ? name : type.code;

    }

    @Transient
    public boolean isTemporal() {

        // Null-safe, unlike getLabel: an unset type counts as not temporal.
        return type != null && type.temporal;

    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Unit unit = (Unit) o;

        if (type != unit.type) {
            return false;
        }

        return name != null ? name.equals(unit.name) : unit.name == null;
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    @Override
    public int compareTo(Unit rhs) {

        // A null argument returns the most negative int, placing this unit before null.
        if (rhs == null) {

            return Integer.MIN_VALUE;

        }

        int result = type.compareTo(rhs.type);

        if (result != 0) {

            return result;

        }

        // When one name is missing, the unnamed unit sorts first: own name set against a null one
        // gives MAX_VALUE, the reverse gives MIN_VALUE, and two nulls give 0.
        if (name != null && rhs.name != null) {

            result = name.compareTo(rhs.name);

        } else {

            result = name != null ? Integer.MAX_VALUE : (rhs.name != null ? Integer.MIN_VALUE : 0);

        }

        return result;

    }

    @Override
    public String toString() {

        final StringBuilder str = new StringBuilder();

        str.append("Unit").append('{');
        str.append("type=").append(type);
        str.append(", ");
        str.append("name='").append(name).append('\'');

        return str.append('}').toString();

    }

}
