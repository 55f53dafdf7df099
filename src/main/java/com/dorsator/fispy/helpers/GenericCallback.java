package com.dorsator.fispy.helpers;

/**
 * Something to run once an operation has finished.
 */
public interface GenericCallback {
    void run();
}
