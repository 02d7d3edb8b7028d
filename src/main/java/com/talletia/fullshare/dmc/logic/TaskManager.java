/*
 * getInstance is synchronized and creates the single instance on first call, so concurrent first
 * callers share one TaskQueue. submit only enqueues; the queue decides when each task runs.
 */
package com.talletia.fullshare.dmc.logic;

import com.talletia.fullshare.common.taskqueue.Task;
import com.talletia.fullshare.common.taskqueue.TaskQueue;

/**
 * Holds one shared TaskQueue for connection and browse tasks.
 */
public final class TaskManager {

    private static TaskManager instance;
    private TaskQueue executor;

    public synchronized static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    private TaskManager() {
        executor = new TaskQueue(2);
    }

    public void submit(Task task) {
        if (executor != null) {
            executor.enqueue(task);
        }
    }
}
