/*
 * Immutable tile data read by FunctionAdapter: icon is a drawable resource id passed to
 * setImageResource, the name is shown as text, and isNew switches the tag's visibility.
 */
package com.cy.privatespace.entity;

/**
 * One tile of Home's function grid; isNew marks the tile that gets the "new" tag.
 */
public class Functionbean {
    private final int icon;
    private final String functionName;
    private final boolean isNew;

    public Functionbean(int icon, String functionName, boolean isNew) {
        this.icon = icon;
        this.functionName = functionName;
        this.isNew = isNew;
    }

    public int getIcon() {
        return icon;
    }

    public String getFunctionName() {
        return functionName;
    }

    public boolean isNew() {
        return isNew;
    }
}
