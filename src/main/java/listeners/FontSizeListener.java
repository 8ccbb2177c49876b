/*
 * Implementers get both the row index and its size value.
 */
package listeners;

/**
 * Receives the font size picked in FontSizeDialog, with the row it came from.
 */
public interface FontSizeListener {
    void onSizeSelected(int position, int size);
}
