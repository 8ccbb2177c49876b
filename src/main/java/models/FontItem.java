/*
 * Mutable row model holding a family name, its loaded typeface, which stays null until set, and a
 * ticked flag.
 */
package models;

import android.graphics.Typeface;

/**
 * One downloadable font family in the Add fonts list.
 */
public class FontItem {
    private String name;
    private Typeface typeface;
    /**
     * Starts false and changes only through setSelected.
     */
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
