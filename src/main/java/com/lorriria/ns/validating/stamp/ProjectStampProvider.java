/*
 * Gives access to a project's static and dynamic stamps, lookup of a stamp by text and filtering
 * by symbol type.
 */
package com.lorriria.ns.validating.stamp;

import com.lorriria.ns.code2d.SymbolType;
import com.lorriria.ns.stamp.Stamp;

import java.util.List;

public interface ProjectStampProvider {

    Iterable getDynamicStamps();

    Stamp getStamp(String text);

    List<Stamp> getStampsOfType(SymbolType symbolType);

    Iterable getStaticStamps();
}
