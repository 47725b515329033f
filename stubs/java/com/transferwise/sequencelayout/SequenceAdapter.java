package com.transferwise.sequencelayout;

/**
 * Stand-in for TransferWise's SequenceAdapter (not served): the steps that a SequenceLayout shows.
 */
public abstract class SequenceAdapter<T> {

	public abstract int getCount();

	public abstract T getItem(int position);

	public abstract void bindView(SequenceStep sequenceStep, T item);
}
