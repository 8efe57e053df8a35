/*
 * Declares a single run action that takes no arguments and returns nothing.
 */
package com.lorvivel.api;

public interface Task {
    void run();
}
