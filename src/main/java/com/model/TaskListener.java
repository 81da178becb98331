/*
 * Callbacks DataLoader uses to report when each request starts and what it returns.
 */
package com.model;

/**
 * 请求回调，均在主线程调用
 */
public interface TaskListener {

	void taskStarted(TaskType taskType);

	void taskFinished(TaskType taskType, Object result, boolean isCache);

	void taskIsCanceled(TaskType taskType);
}
