package ch.abacus.android.abaclik2.activity.activity;

import java.io.Serializable;
import java.util.Objects;

/**
 * One allowed value of an enumerated user field, with the label shown for it. Equal if label and
 * value are equal.
 */
public class LabelledEnumerator implements Serializable {

    public final String label;

    public final Serializable value;

    public LabelledEnumerator(String label, Serializable value) {
        this.label = label;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LabelledEnumerator)) {
            return false;
        }
        final LabelledEnumerator other = (LabelledEnumerator) o;
        return Objects.equals(label, other.label) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(label, value);
    }

    @Override
    public String toString() {
        return label;
    }
}
