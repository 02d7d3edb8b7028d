/*
 * A unit of work that a TaskWorker runs, with a hook that is called on cancel.
 */
package com.talletia.fullshare.common.taskqueue;

public interface Task
{
    public void runTask();

    public void onCancelTask();
}
