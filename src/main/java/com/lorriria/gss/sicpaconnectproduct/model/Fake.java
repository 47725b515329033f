package com.lorriria.gss.sicpaconnectproduct.model;

/**
 * A dropdown option of the fake list.
 */
public class Fake extends Default {
}
