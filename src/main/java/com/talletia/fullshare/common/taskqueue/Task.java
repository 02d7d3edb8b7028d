package com.talletia.fullshare.common.taskqueue;

/**
 * Unit of work: runTask runs on a TaskWorker thread, and onCancelTask runs on the thread calling
 * cancel.
 */
public abstract interface Task
{
    public abstract void runTask();

    public abstract void onCancelTask();
}
