/*
 * Lets a caller wait until a batch of jobs on a shared ExecutorService has finished. Each job
 * counts itself when it is constructed. When its run ends it releases one semaphore permit, even
 * if it throws. Waiting acquires one permit per counted job and resets the count for the next
 * batch.
 */
package com.lorriria.ns.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

public class ConcurrentJobsSet {

	private final Semaphore jobsTerminationSemaphore = new Semaphore(0);
	private final AtomicInteger createdJobsCount = new AtomicInteger(0);
	private final ExecutorService executor;

	public static abstract class ConcurrentJob implements Runnable {

		private final ConcurrentJobsSet jobsSet;

		/**
		 * Jobs are counted here, not in execute. Every job that is constructed must therefore run,
		 * or the next wait never returns.
		 */
		public ConcurrentJob(ConcurrentJobsSet jobsSet) {
			this.jobsSet = jobsSet;

			jobsSet.notifyOneJobCreated();
		}

		@Override
		public final void run() {
			try {
				doJob();
			} finally {
				jobsSet.notifyOneJobEnded();
			}
		}

		protected abstract void doJob();
	}

	public ConcurrentJobsSet(ExecutorService executor) {
		this.executor = executor;
	}

	public void execute(ConcurrentJob job) {
		executor.execute(job);
	}

	/**
	 * Three created jobs mean three permits to acquire. With no jobs the count is zero and acquire
	 * returns at once.
	 */
	public void waitEndOfAllCreatedJobsAndResetCount() {
		int jobsCount = createdJobsCount.getAndSet(0);
		try {
			jobsTerminationSemaphore.acquire(jobsCount);
		} catch (InterruptedException e) {
			// On interrupt the method returns early without waiting; the count is given back so the
			// next wait still covers these jobs, and the interrupt flag is restored.
			createdJobsCount.addAndGet(jobsCount);
			Thread.currentThread().interrupt();
			Logger.getLogger("ConcurrentJobsSet").warning("Interrupted while waiting for jobs to end");
		}
	}

	private void notifyOneJobCreated() {
		createdJobsCount.incrementAndGet();
	}

	private void notifyOneJobEnded() {
		jobsTerminationSemaphore.release();
	}
}
