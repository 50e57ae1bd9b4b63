/*
 * Runs submitted tasks one after another on a single-thread executor that is created lazily and
 * can be abandoned so that only the newest task proceeds.
 */
package de.daldavik.infocable.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ExecutorServiceHandler {
	
	private ExecutorService executorService;
	private long timeOut;
	private TimeUnit timeUnit;
	
	public ExecutorServiceHandler() {
		this(10, TimeUnit.SECONDS);
	}
	
	public ExecutorServiceHandler(long timeOut, TimeUnit unit) {
		this.timeOut=timeOut;
		this.timeUnit=unit;
	}
	
	public void setTimeOut(long timeOut, TimeUnit unit) {
		this.timeOut=timeOut;
		this.timeUnit=unit;
	}
	
	public void stopExcecution() {
		if(executorService!=null) {
			executorService.shutdownNow();
		}
	}
	
	/**
	 * With abort set, shutdownNow interrupts the running task and drops queued ones before the new
	 * task goes to a replacement executor.
	 */
	public void submit(Runnable runnable, boolean abort) {
		if(abort) {
			stopExcecution();
		}
		getNewExecutorService().submit(runnable);
	}

	protected ExecutorService getNewExecutorService() {
		if(executorService != null && executorService.isShutdown()) {
			try {
				// Waits at most the configured timeout, 10 seconds by default, for the old task to
				// end; a new executor is created afterwards either way.
				executorService.awaitTermination(timeOut, timeUnit);
			} catch(InterruptedException ignored) {}
			executorService=null;
		}
		if(executorService == null) {
			executorService=Executors.newSingleThreadExecutor();
		}
		return executorService;
	}

}
