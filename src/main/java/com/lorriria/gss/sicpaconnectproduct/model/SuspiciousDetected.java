package com.lorriria.gss.sicpaconnectproduct.model;

/**
 * A dropdown option of the suspicious detected list.
 */
public class SuspiciousDetected extends Default {
}
