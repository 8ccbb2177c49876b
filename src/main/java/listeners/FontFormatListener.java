/*
 * Callback contract for a single-choice dialog's row pick.
 */
package listeners;

/**
 * Receives the row a single-choice dialog reports: its position and the item shown there.
 */
public interface FontFormatListener {
    void onFormatSelected(int position, Object item);
}
