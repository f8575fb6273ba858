package com.calvodex.jobscheduler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool whose safeExecute waits for a free permit instead of having the job rejected when
 * the pool and its queue are full. A permit is given back when a job ends.
 */
public class CustomThreadPoolExecutor extends ThreadPoolExecutor {

	private final Semaphore semaphore;

	public CustomThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, int semaphorePermits) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
		this.semaphore = new Semaphore(semaphorePermits);
	}

	public void safeExecute(Runnable command) throws InterruptedException {
		semaphore.acquire();
		try {
			execute(command);
		} catch (RejectedExecutionException e) {
			semaphore.release();
			throw e;
		}
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		super.afterExecute(r, t);
		semaphore.release();
	}
}
