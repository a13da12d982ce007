// Stand-in for the stock org.teleal.cling.support.model.SortCriterion (UPnP library 1.x, not served); toString() is
// the ContentDirectory form, e.g. "+dc:title".
package org.teleal.cling.support.model;

public class SortCriterion {
    private final boolean ascending;
    private final String propertyName;

    public SortCriterion(boolean ascending, String propertyName) {
        this.ascending = ascending;
        this.propertyName = propertyName;
    }

    @Override
    public String toString() {
        return (ascending ? "+" : "-") + propertyName;
    }
}
