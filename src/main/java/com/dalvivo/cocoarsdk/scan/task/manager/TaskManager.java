/*
 * Queues task controllers and runs them one after another on a single background thread. addTask
 * creates the executor and queue on first use, enqueues the task and submits a DoTask drainer when
 * none is marked running. DoTask polls and executes tasks until the queue is empty. The isRunning
 * flag and the queue are shared between the caller's thread and the worker. stop clears the queue,
 * cancels the current task and shuts the executor down, so a later addTask starts with a new
 * executor and queue.
 */
package com.dalvivo.cocoarsdk.scan.task.manager;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class TaskManager {

    private ExecutorService executorService;
    private LinkedList<ITaskController> tasks;
    private final int MAX_TASK_NUMBER = 1;
    private int activeTaskNumber;
    private ITaskController taskController;
    private boolean isRunning;

    public void addTask(ITaskController taskController) {
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }

        if (tasks == null) {
            tasks = new LinkedList<>();
        }

        try {
            this.tasks.offer(taskController);

        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }

        if (!isRunning && !executorService.isShutdown()) {
            executorService.submit(new DoTask());    // default runtime exception
        }
    }

    public void started() {
        activeTaskNumber++;
    }

    public void completed() {
        activeTaskNumber--;
    }

    /**
     * Allows a task while the active count is at most MAX_TASK_NUMBER, so 0 or 1 active tasks pass
     * and 2 do not; the count changes only through started and completed.
     */
    private Boolean isAvailable() {
        if (activeTaskNumber <= MAX_TASK_NUMBER) {
            return true;
        }

        return false;
    }

    public void stop() {
        if (tasks != null) {
            tasks.clear();
            tasks = null;
        }

        if (taskController != null) {
            taskController.cancel();
            taskController = null;
        }


        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdownNow();
            executorService = null;
        }

        activeTaskNumber = 0;
    }

    private class DoTask implements Runnable {
        @Override
        public void run() {
            isRunning = true;
            // Each task's executeAction runs on this worker thread; the loop ends once the queue
            // is drained, and after that a new addTask submits another DoTask.
            while (!tasks.isEmpty()) {
                if (isAvailable()) {
                    taskController = tasks.poll();
                    taskController.executeAction();
                }
            }
            isRunning = false;
        }
    }
}
