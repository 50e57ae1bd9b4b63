/*
 * Keeps one single-thread executor per key, so tasks under one key run in order while different
 * keys run in parallel. Aborting works per key, or for every key at once through shutdownNow.
 */
package de.daldavik.infocable.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class MultiExecutorServiceHandler {

	private Map<Object, ExecutorService> services;
	private long timeOut;
	private TimeUnit unit;

	public MultiExecutorServiceHandler() {
		this(10, TimeUnit.SECONDS);
	}

	public MultiExecutorServiceHandler(long timeOut, TimeUnit unit) {
		this.timeOut=timeOut;
		this.unit=unit;	
		services = new HashMap<>();
	}	

	public void setTimeOut(long timeOut, TimeUnit unit) {
		this.timeOut=timeOut;
		this.unit=unit;
	}

	public void stopExcecution() {
		services.values().forEach(s -> s.shutdownNow());
	}

	public void stopExecution(Object key) {
		Optional.ofNullable(services.get(key)).ifPresent(s -> s.shutdownNow());
	}	

	public void submit(Object key, Runnable runnable, boolean abort) {
		if(abort) {
			stopExecution(key);
		}
		getExecutorService(key).submit(runnable);
	}	

	protected ExecutorService getExecutorService(Object key) {
		// Removing and then putting back the executor lets a shut-down one be replaced under the
		// same key; an unknown key simply gets a new executor.
		ExecutorService executorService = services.remove(key);
		if(executorService != null && executorService.isShutdown()) {
			try {
				// Waits at most the configured timeout for the interrupted task to end before the
				// replacement is created.
				executorService.awaitTermination(timeOut, unit);
			} catch(InterruptedException e) {
				e.printStackTrace();
			}
			executorService=null;
		}
		if(executorService == null) {
			executorService=Executors.newSingleThreadExecutor();
		}
		services.put(key, executorService);
		return executorService;
	}	

}
