package com.talletia.fullshare.common.taskqueue;

import com.talletia.fullshare.common.log.AppLogger;

/**
 * Pool thread: takes tasks until none arrives within the wait timeout, then leaves the queue.
 */
public class TaskWorker
        extends Thread
{
    private TaskQueue queue = null;
    private boolean cancelled = false;

    /**
     * TaskWorker构造方法
     * @param queue 任务队列
     */
    protected TaskWorker(TaskQueue queue)
    {
        this.queue = queue;
    }

    /**
     * 设置为取消
     * @param isCancelled 取消的标志
     */
    public void setCancelled(boolean isCancelled)
    {
        synchronized (this)
        {
            this.cancelled = isCancelled;
        }
    }

    /**
     * 判断为是否取消
     * @return 取消则返回ture
     */
    public synchronized boolean isCancelled()
    {
        return this.cancelled;
    }

    /**
     * 启动方法
     */
    @Override
    public void run()
    {
        // Counted as blocked while waiting for work, so enqueue wakes this thread instead of
        // starting another.
        this.queue.markBlocked();
        for (;;) {
            QueueTask queueTask;
            try
            {
                // Exits if activeCount ever exceeds maxThreads.
                if (this.queue.getActiveCount() > queue.getMaxThreads()) {
                    AppLogger.logError("Currently running thread already has more than the maximum number of threads");
                    break;
                }
                queueTask = this.queue.obtainTask(this);

                if (queueTask == null)
                {
                    break;
                }
            }
            catch (InterruptedException e)
            {
                AppLogger.logError("Exception occur while obtainTask ："  + e.toString());
                break;
            }
            this.queue.markUnblocked();
            try
            {
                Task task = queueTask.getTask();
                if (task != null)
                {
                    task.runTask();
                    // State 3 makes the cancel below return false without calling onCancelTask; it
                    // only clears the task reference.
                    queueTask.setState(3);

                    // Marked blocked again before looping back to obtainTask.
                    this.queue.markBlocked();
                    queueTask.cancel();

                }
            }
            catch (Exception ie)
            {
                // runTask() does not declare it, but an interrupted task may still throw InterruptedException
                if (!(ie instanceof InterruptedException))
                {
                    // Anything other than an interrupt is rethrown and ends this thread, which
                    // first frees its activeCount slot so that later tasks still get a worker.
                    this.queue.onWorkerExit(this);
                    throw ie;
                }
                AppLogger.logError("While task running, user terminate the task " + ie.toString());
                // Leaves only when the cancelled flag is set; cancelTask sets it false, so an
                // interrupted worker normally keeps running.
                if (isCancelled()) {
                    break;
                }
                this.queue.markBlocked();
            }
        }

        // Balances the markBlocked made before the last obtainTask, then frees this worker's
        // activeCount slot.
        this.queue.markUnblocked();
        this.queue.onWorkerExit(this);
    }
}
