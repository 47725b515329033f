package com.lorriria.common.concurrent;

import java.util.concurrent.Callable;

/**
 * One attempt of a concurrent search: call() returns the found result, or null when it found nothing. Tasks of lower
 * priority value run first.
 */
public abstract class ConcurrentSearchTask<T> implements Callable<T> {

	private final int priority;

	public ConcurrentSearchTask(int priority) {
		this.priority = priority;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * Declares no checked exception; an unchecked one ends the task with no result for the search.
	 */
	@Override
	public abstract T call();
}
