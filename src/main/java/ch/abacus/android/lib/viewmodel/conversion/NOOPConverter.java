package ch.abacus.android.lib.viewmodel.conversion;

/**
 * Identity converter for any value type. Comparable values are ordered naturally; other values
 * only compare as equal (0) or different (-1).
 */
public class NOOPConverter<T> extends AbstractNOOPConverter<T> {

    @Override
    @SuppressWarnings("unchecked")
    protected int compare(T inputA, T inputB) {
        if (inputA == inputB) {
            return 0;
        } else if (inputA == null) {
            return -1;
        } else if (inputB == null) {
            return 1;
        } else if (inputA instanceof Comparable && inputA.getClass().isInstance(inputB)) {
            return ((Comparable<Object>) inputA).compareTo(inputB);
        } else {
            return inputA.equals(inputB) ? 0 : -1;
        }
    }
}
