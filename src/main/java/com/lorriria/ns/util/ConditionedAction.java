package com.lorriria.ns.util;

import java.util.EnumSet;

/**
 * Joins multiple conditions, and when all conditions are met, triggers the action (only once).
 */
public class ConditionedAction<CONDITIONS_ENUM extends Enum<CONDITIONS_ENUM>> {
    private final Runnable action;
    private final EnumSet<CONDITIONS_ENUM> conditionsMet;
    private final int conditionCount;
    private boolean fired = false;

    public ConditionedAction(Class<CONDITIONS_ENUM> conditionsEnum, Runnable action) {
        this.action = action;
        this.conditionsMet = EnumSet.noneOf(conditionsEnum);
        // The action needs every constant of the enum to be reported; an enum with no constants
        // makes conditionsMet.size() equal 0 but fires only on the first onCondition call.
        this.conditionCount = conditionsEnum.getEnumConstants().length;
    }

    private synchronized void runIfReady() {
        if (fired) {
            return;
        }
        // Since conditionsMet holds each constant at most once, reporting the same condition twice
        // does not count twice.
        boolean allMet = conditionsMet.size()==conditionCount;
        if (allMet) {
            fired = true;
            // Runs inside the lock, so the action blocks other onCondition and reset calls until
            // it returns.
            action.run();
        }
    }

    /**
     * Report that a condition is met, and checks whether the whole action shall be fired (if not done before).
     */
    public synchronized void onCondition(CONDITIONS_ENUM condition) {
        conditionsMet.add(condition);
        runIfReady();
    }

    /**
     * Resets the conditions, so that it could fire again.
     */
    public synchronized void reset() {
        fired = false;
        conditionsMet.clear();
    }
}
