/*
 * Runnable tagged with taskMsgId; run calls execute and then marks the id finished.
 */
package com.calmevel.morecore.network.koalahttp;

/**
 * @ Description : For Internet Communication
 */

public abstract class LogicTask implements Runnable {

    public String taskMsgId;

    protected abstract void execute();

    public LogicTask(String taskMsgId) {
        this.taskMsgId = taskMsgId;
    }

    @Override
    public void run() {
        execute();
        // Not reached if execute throws.
        ExecuteHelper.getLogicHelper().finish(taskMsgId);
    }

}
