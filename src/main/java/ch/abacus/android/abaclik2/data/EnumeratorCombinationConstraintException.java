/*
 * Holds one ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION row. The id is a nullable Long that stays
 * null until a row id is set. rootId and targetId are primitive longs that read as 0 when never
 * set. The class is a plain data holder, not a Throwable.
 */
package ch.abacus.android.abaclik2.data;

/**
 * Entity mapped to table "ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION".
 */
public class EnumeratorCombinationConstraintException {

    private Long id;
    private long rootId;
    private long targetId;

    public EnumeratorCombinationConstraintException() {
    }

    public EnumeratorCombinationConstraintException(Long id) {
        this.id = id;
    }

    public EnumeratorCombinationConstraintException(Long id, long rootId, long targetId) {
        this.id = id;
        this.rootId = rootId;
        this.targetId = targetId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getRootId() {
        return rootId;
    }

    public void setRootId(long rootId) {
        this.rootId = rootId;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

}
