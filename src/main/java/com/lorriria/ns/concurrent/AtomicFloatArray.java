/*
 * Wraps a fixed-length float array behind one ReentrantLock. Every read, write and in-place update
 * holds that lock, so each one runs atomically with respect to all the others.
 */
package com.lorriria.ns.concurrent;

import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AtomicFloatArray {

	@SuppressWarnings("squid:S3077")
	private final Lock lock = new ReentrantLock();

	private final float[] array;

	public AtomicFloatArray(int length) {
		array = new float[length];
	}

	/**
	 * The int value is widened to float before the fill.
	 */
	public void fill(int value) {
		lock.lock();
		try {
			Arrays.fill(array, value);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Returns a copy, so the caller's array does not change with later updates.
	 */
	public float[] getValues() {
		lock.lock();
		try {
			return Arrays.copyOf(array, array.length);
		} finally {
			lock.unlock();
		}
	}

	public float get(int i) {
		lock.lock();
		try {
			return array[i];
		} finally {
			lock.unlock();
		}
	}

	public void set(int i, float value) {
		lock.lock();
		try {
			array[i] = value;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * The read, the addition and the write all happen under the lock, so concurrent adds to one
	 * slot are not lost.
	 */
	public void add(int i, float f) {
		lock.lock();
		try {
			array[i] += f;
		} finally {
			lock.unlock();
		}
	}

	public void divide(int i, float f) {
		lock.lock();
		try {
			array[i] /= f;
		} finally {
			lock.unlock();
		}
	}
}
