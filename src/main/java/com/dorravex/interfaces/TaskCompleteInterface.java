package com.dorravex.interfaces;

/**
 * Told when a background task has finished, with its result.
 */
public interface TaskCompleteInterface {
    void taskCompleted(Object result);
}
