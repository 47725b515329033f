package com.lorriria.gss.sicpaconnectproduct.model;

/**
 * A dropdown option of the genuine list.
 */
public class Genuine extends Default {
}
