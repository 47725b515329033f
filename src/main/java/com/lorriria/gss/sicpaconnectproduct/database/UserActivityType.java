package com.lorriria.gss.sicpaconnectproduct.database;

/**
 * Kind of a history entry. The constant's name is the value stored and queried.
 */
public enum UserActivityType {
    /**
     * Renaming or removing a constant hides stored entries from the history queries and makes
     * getActivityType throw for them.
     */
    ValidScan,
    InvalidScan,
    Report
}
