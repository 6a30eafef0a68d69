package com.dorravex.interfaces;

/**
 * Told the text typed in the toolbar search field.
 */
public interface SearchListInterface {
    void searchList(String searchString);
}
