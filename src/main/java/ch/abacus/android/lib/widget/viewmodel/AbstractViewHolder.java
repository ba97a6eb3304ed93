package ch.abacus.android.lib.widget.viewmodel;

/**
 * A holder of the views that show one item, which may be reused for other items.
 */
public interface AbstractViewHolder {

    void setIsRecyclable(boolean recyclable);

    boolean isRecyclable();

    /**
     * Called when the holder's view is no longer shown, to release what the bound item holds.
     */
    void recycle();
}
