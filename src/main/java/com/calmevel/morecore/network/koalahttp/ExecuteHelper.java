package com.calmevel.morecore.network.koalahttp;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @ Description : runs LogicTasks and plain Runnables off the main thread. A LogicTask whose
 * taskMsgId is still running is not started a second time.
 */
public class ExecuteHelper {

    private static ExecuteHelper logicHelper;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Set<String> runningTasks = new HashSet<>();

    public static ExecuteHelper getLogicHelper() {
        if (logicHelper == null) {
            synchronized (ExecuteHelper.class) {
                if (logicHelper == null) {
                    logicHelper = new ExecuteHelper();
                }
            }
        }
        return logicHelper;
    }

    void execute(LogicTask task) {
        synchronized (runningTasks) {
            if (!runningTasks.add(task.taskMsgId)) {
                return;
            }
        }
        executor.execute(task);
    }

    public void executeOnBackground(Runnable runnable) {
        executor.execute(runnable);
    }

    public void finish(String taskMsgId) {
        synchronized (runningTasks) {
            runningTasks.remove(taskMsgId);
        }
    }
}
