package org.teleal.cling.support.error.browse;

/**
 * The name under which the DLNA browse callbacks log (BrowseTreeCallback's logger).
 */
public final class BrowseTree {
    /**
     * The private constructor prevents instances; the class serves only as a name.
     */
    private BrowseTree() {
    }
}
