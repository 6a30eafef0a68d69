package com.dorravex.interfaces;

/**
 * Told when all requested runtime permissions are granted.
 */
public interface PermissionRequestInterface {
    void requestGranted();
}
