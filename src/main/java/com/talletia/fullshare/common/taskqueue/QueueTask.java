/*
 * Wraps a Task with its queue, the worker that runs it and a state. The states are 1 queued, 2
 * running, 3 finished, 4 removed and 5 interrupted while running. TaskQueue and TaskWorker set
 * these states. cancel uses the state to decide whether to take the task out of the pending queue
 * or to interrupt its worker.
 */
package com.talletia.fullshare.common.taskqueue;

import com.talletia.fullshare.common.log.AppLogger;

public class QueueTask
        implements Cancellable
{
    private TaskQueue queue = null;
    private Task task = null;
    private TaskWorker worker = null;

    private int state = 0;

    protected QueueTask(TaskQueue queue, Task task)
    {
        this.queue = queue;
        this.task = task;
    }

    protected void setState(int state)
    {
        this.state = state;
    }

    protected void setWorker(TaskWorker worker) {
        this.worker = worker;
    }

    /**
     * 取消任务
     * @return 如果任务已经碰到状态允许取消
     */
    public boolean cancel()
    {
        boolean ret = true;
        if (this.queue == null) {
            AppLogger.logError("taskQueue is  null, no need to cancel.");
            return false;
        }
        switch (state)
        {
            case 1:
                ret = this.queue.removeTask(this);
                this.task.onCancelTask();
                break;
            case 2:
                this.queue.cancelTask(this.worker, this);
                this.task.onCancelTask();
                break;
            case 3:

                ret = false;
                break;
            case 4:

                ret = true;
                break;
            default:
                ret = false;
        }
        // Past the null-queue check the Task is dropped on every path, so getTask returns null
        // afterwards. TaskWorker also calls cancel after a run; in state 3 that only releases the
        // Task and returns false.
        this.task = null;

        return ret;
    }

    public Task getTask() {
        return this.task;
    }
}
