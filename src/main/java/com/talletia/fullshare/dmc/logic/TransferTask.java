package com.talletia.fullshare.dmc.logic;

/**
 * transfer task.
 * 
 */
public class TransferTask
{
    /**
     * Task id, matched against the notification id.
     */
    public int id = 65793;

    /**
     * Cancels the task; empty here.
     */
    public void cancel()
    {
    }

    /**
     * Releases the task; empty here.
     */
    public void release()
    {
    }
}
