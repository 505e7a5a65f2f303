package com.galneza.module;

/** A step run when the user picks something. */
public interface Task {
    /**
     * Takes and returns nothing, so any state it needs lives in the implementing object.
     */
    void run();
}
