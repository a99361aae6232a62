package com.zenletro.engineroom.nuheat.interfaces;

/**
 * Generic interface used in options classes for creating onclicklisteners.
 */
public interface HMTextUpdate {
    /**
     * Simple trigger needed to run listener functionality.
     */
    void event();
}
