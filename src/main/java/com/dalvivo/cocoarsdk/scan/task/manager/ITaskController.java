/*
 * Neither method takes arguments, returns a value or declares checked exceptions.
 */
package com.dalvivo.cocoarsdk.scan.task.manager;

/**
 * A task that TaskManager queues: executeAction starts it, cancel stops it.
 */
public interface ITaskController {
    void executeAction();
    void cancel();
}
