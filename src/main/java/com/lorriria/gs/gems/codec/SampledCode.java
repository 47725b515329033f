package com.lorriria.gs.gems.codec;

/**
 * Empty class with no fields or methods; its instances carry no data.
 */
public class SampledCode {

}
