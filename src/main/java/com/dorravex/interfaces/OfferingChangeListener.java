package com.dorravex.interfaces;

/**
 * Told when the current offering changes; newDataRequired asks for a fresh load from the backend.
 */
public interface OfferingChangeListener {
    void updateList(boolean newDataRequired);
}
