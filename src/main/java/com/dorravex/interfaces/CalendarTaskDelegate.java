package com.dorravex.interfaces;

/**
 * Told when a calendar task has finished, with the extra information it was started with.
 */
public interface CalendarTaskDelegate {
    void taskCompleted(Object extraInfo);
}
