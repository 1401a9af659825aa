package com.zaltaren.util;

/**
 * One row of the duration dialog: its label and whether it is the chosen duration.
 */
public class DurationItem {
    public String label;
    /**
     * Nothing here keeps only one item selected; that is up to whoever builds the list.
     */
    public boolean selected;

    public DurationItem(String label, boolean selected) {
        this.label = label;
        this.selected = selected;
    }
}
