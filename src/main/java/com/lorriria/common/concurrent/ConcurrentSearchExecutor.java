/*
 * Every task goes to a fixed pool of daemon threads, and results are taken in the order they
 * finish through a completion service, so a fast task can win over a slower one of lower priority
 * value. An atomic flag admits one submit at a time, and a second concurrent caller gets
 * AlreadySearchingException instead of waiting. The finally block cancels every future and clears
 * the flag, whatever the outcome.
 */
package com.lorriria.common.concurrent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs search tasks on a pool of threads, in order of priority (lower first). The first task to return a non-null
 * result wins and the others are cancelled; the search stops empty-handed at the timeout. One search at a time.
 */
public class ConcurrentSearchExecutor<T> {

	public static class AlreadySearchingException extends Exception {
		public AlreadySearchingException() {
			super("a search is already running on this executor");
		}
	}

	private final ExecutorService executor;
	private final AtomicBoolean searching = new AtomicBoolean(false);

	public ConcurrentSearchExecutor(int threadsNr) {
		// A thread count of zero or less still gives one thread, and daemon threads don't keep the
		// JVM alive.
		executor = Executors.newFixedThreadPool(Math.max(1, threadsNr), runnable -> {
			final Thread thread = new Thread(runnable, "concurrent-search");
			thread.setDaemon(true);
			return thread;
		});
	}

	public ConcurrentSearchResult<T> submit(Collection<ConcurrentSearchTask<T>> tasks, long timeout, TimeUnit unit)
			throws AlreadySearchingException {
		if (!searching.compareAndSet(false, true))
			throw new AlreadySearchingException();
		// Copied so the caller's collection is not reordered; List.sort is stable, so equal
		// priorities keep their input order.
		final List<ConcurrentSearchTask<T>> ordered = new ArrayList<>(tasks);
		ordered.sort(Comparator.comparingInt(ConcurrentSearchTask::getPriority));
		final CompletionService<T> completion = new ExecutorCompletionService<>(executor);
		final List<Future<T>> futures = new ArrayList<>(ordered.size());
		try {
			for (ConcurrentSearchTask<T> task : ordered)
				futures.add(completion.submit(task));
			// The deadline is fixed once, so each poll waits only for the time left, and a poll
			// past the deadline returns at once.
			final long deadline = System.nanoTime() + unit.toNanos(timeout);
			for (int done = 0; done < futures.size(); done++) {
				final Future<T> future = completion.poll(deadline - System.nanoTime(), TimeUnit.NANOSECONDS);
				if (future == null)
					break; // timeout
				try {
					final T result = future.get();
					if (result != null)
						return new ConcurrentSearchResult<>(result);
				} catch (ExecutionException e) {
					// A failed task counts as finished, and the search goes on with the others.
					e.getCause().printStackTrace();
				}
			}
			return new ConcurrentSearchResult<>(null);
		} catch (InterruptedException e) {
			// Restores the interrupt status that poll or get cleared.
			Thread.currentThread().interrupt();
			return new ConcurrentSearchResult<>(null);
		} finally {
			for (Future<T> future : futures)
				future.cancel(true);
			searching.set(false);
		}
	}
}
