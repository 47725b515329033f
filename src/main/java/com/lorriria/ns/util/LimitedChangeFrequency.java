package com.lorriria.ns.util;

/**
 * Defines a minimum time span between allowed changes.
 */
public class LimitedChangeFrequency {
    private final long minIntervalMs;
    private long lastChangeTime = 0;
    /**
     * Starts as an empty string so equals() never sees a null lastValue; passing null later would
     * throw on the next comparison.
     */
    private Object lastValue = "";
    private boolean sticky = false;

    public LimitedChangeFrequency(long minIntervalMs) {
        this.minIntervalMs = minIntervalMs;
    }

    private boolean isLastValue(Object value) {
        return lastValue.equals(value);
    }

    /**
     * Records a change if the value equals the last recorded one, if the last recorded change was made with
     * the "sticky" flag set, or if the minimum interval since the last change has passed.
     *
     * @return true if the change was recorded
     */
    public synchronized boolean changeIfAllowed(Object newValue, boolean sticky) {
        // Repeating the current value is always allowed and restarts the interval.
        if (isLastValue(newValue) || mayChange()) {
            this.sticky = sticky;
            recordChanged(newValue);
            return true;
        }
        return false;
    }

    protected boolean mayChange() {
        // A sticky last change lets the next change through at once; the interval check is strict,
        // so exactly minIntervalMs is still too soon.
        return sticky || System.currentTimeMillis()-lastChangeTime>minIntervalMs;
    }

    protected void recordChanged(Object newValue) {
        lastValue = newValue;
        lastChangeTime = System.currentTimeMillis();
    }
}
