/*
 * Runs Tasks on a pool of at most maxThreads TaskWorker threads, fed from a shared first-in,
 * first-out list of QueueTasks. enqueue adds the task, then either starts a new worker or wakes
 * the idle ones. Workers call obtainTask in a loop and count themselves as blocked while idle and
 * unblocked while running. A worker leaves through onWorkerExit when no task arrives within
 * waitTimeout. The monitor of pending guards the list and the wait/notify handoff, lock guards the
 * two counters, and workers guards the thread list.
 */
package com.talletia.fullshare.common.taskqueue;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class TaskQueue
{
    private Queue pending = null;
    private List workers = null;
    /**
     * Counts workers that have started and not yet exited. enqueue increments it before the thread
     * starts, so a concurrent enqueue already sees that slot as taken.
     */
    private int activeCount = 0;
    /**
     * Counts workers idle in obtainTask; while it is positive, enqueue wakes the waiting workers
     * instead of starting a thread.
     */
    private int blockedCount = 0;
    private int maxThreads = 10;
    /**
     * Milliseconds that an idle worker waits in obtainTask before it gives up, here 100 seconds.
     */
    private int waitTimeout = 100000;

    private Object lock = null;

    /**
     * TaskQueue构造方法
     * @param maxThreads 最大Threads值
     */
    public TaskQueue(int maxThreads)
    {
        this.pending = new LinkedList();
        this.workers = new ArrayList();
        this.lock = new Object();
        this.maxThreads = maxThreads;
    }

    /**
     * 分发方法
     * @param startWorker 是否startWorker
     */
    private void dispatch(boolean startWorker) {
        TaskWorker worker = null;
        if (startWorker)
        {
            worker = new TaskWorker(this);
            synchronized (this.workers)
            {
                this.workers.add(worker);
            }
            worker.start();
        }
        else
        {
            synchronized (this.pending)
            {
                this.pending.notifyAll();
            }
        }
    }

    /**
     * 获取最大Threads值
     * @return 最大Threads值
     */
    public int getMaxThreads()
    {
        return this.maxThreads;
    }

    /**
     * 任务入列
     */
    public Cancellable enqueue(Task task)
    {
        boolean startWorker = true;
        QueueTask queueTask = null;

        if (task != null)
        {
            queueTask = new QueueTask(this, task);

            synchronized (this.pending)
            {
                this.pending.add(queueTask);
            }
            queueTask.setState(1);

            synchronized (this.lock)
            {
                // For example, with maxThreads 10, 10 active workers and none idle, no thread
                // starts and the task waits for a running worker to finish. With one idle worker,
                // the notify hands the task to that worker.
                if ((this.blockedCount < 1) && (this.activeCount < this.maxThreads))
                {
                    this.activeCount += 1;
                }
                else
                {
                    startWorker = false;
                }
            }

            dispatch(startWorker);
        }

        return queueTask;
    }

    /**
     * 获取QueueTask
     * @param worker TaskWorker对象
     * @return QueueTask对象
     * @throws InterruptedException 异常
     */
    protected QueueTask obtainTask(TaskWorker worker)throws InterruptedException
    {
        QueueTask task = null;

        synchronized (this.pending)
        {
            if (this.pending.isEmpty())
            {
                // This is a single timed wait. If it ends by timeout or an early wake and the list
                // is still empty, null is returned and the calling worker exits.
                this.pending.wait(this.waitTimeout);
            }

            if (!this.pending.isEmpty())
            {
                task = (QueueTask)this.pending.poll();
            }
        }

        if (task != null)
        {
            task.setWorker(worker);
            task.setState(2);
        }

        return task;
    }

    /**
     * 移除任务
     * @param task QueueTask任务
     * @return 移除成功与否的状态
     */
    protected boolean removeTask(QueueTask task)
    {
        boolean ret = false;

        if (task != null)
        {
            synchronized (this.pending)
            {
                if (!this.pending.isEmpty())
                {
                    // Succeeds only while the task is still pending; in either case the task is
                    // then marked removed.
                    ret = this.pending.remove(task);
                }
            }
            task.setState(4);
        }

        return ret;
    }

    /**
     * 取消任务
     * @param worker 任务线程
     * @param task QueueTask任务
     * @return 取消成功与失败的状态
     */
    protected boolean cancelTask(TaskWorker worker, QueueTask task)
    {
        boolean ret = false;

        if (worker != null)
        {
            if (task != null) {
                task.setState(5);
            }
            worker.setCancelled(false);

            // A running task stops only through this interrupt, and only if the Task reacts to it.
            worker.interrupt();
            ret = true;
        }
        return ret;
    }

    /**
     * 阻断
     */
    protected void markBlocked()
    {
        synchronized (this.lock)
        {
            this.blockedCount += 1;
        }
    }

    /**
     * 当Worker退出时调用
     * @param worker 线程Worker
     */
    protected void onWorkerExit(TaskWorker worker)
    {
        synchronized (this.lock)
        {
            // Frees the slot that enqueue counted, so a later enqueue can start a new thread.
            this.activeCount -= 1;
        }
        synchronized (this.workers)
        {
            this.workers.remove(worker);
        }
    }

    /**
     * 标记为非阻断
     */
    protected void markUnblocked()
    {
        synchronized (this.lock)
        {
            this.blockedCount -= 1;
        }
    }

    /**
     * 获取激活的数量
     * @return 激活的数量
     */
    public int getActiveCount()
    {
        return this.activeCount;
    }
}
