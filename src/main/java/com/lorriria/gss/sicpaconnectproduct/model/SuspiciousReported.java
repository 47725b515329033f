package com.lorriria.gss.sicpaconnectproduct.model;

/**
 * A dropdown option of the suspicious reported list.
 */
public class SuspiciousReported extends Default {
}
