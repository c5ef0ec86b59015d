package com.meltera.ssosublibrary.action;

/**
 * A unit of work that runs when execute is called.
 */
public interface Action {

    /**
     * Execute the task.
     */
    public void execute();

}
