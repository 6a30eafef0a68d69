package com.dorravex.interfaces;

/**
 * Told when a new discussion message arrives by push while the discussion is open.
 */
public interface IPODiscussionListener {
    void newMessageArrived(Object message);
}
