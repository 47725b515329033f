package com.lorriria.common.concurrent;

/**
 * Outcome of a concurrent search: the first non-null result of its tasks, if any.
 */
public class ConcurrentSearchResult<T> {

	private final T successfulResult;

	public ConcurrentSearchResult(T successfulResult) {
		this.successfulResult = successfulResult;
	}

	/**
	 * A task result of null and no result at all can't be told apart: both are unsuccessful.
	 */
	public boolean isSuccessful() {
		return successfulResult != null;
	}

	public T getSuccessfulResult() {
		return successfulResult;
	}
}
