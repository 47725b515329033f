package com.lorriria.gss.sicpaconnectproduct.model;

/**
 * A dropdown option of the whistleblowing list.
 */
public class Whistleblowing extends Default {
}
