/*
 * Names the serialization format versions of a project.
 */
package com.lorriria.ns.validating.stamp.serialization;

enum NSProjectSerializationVersion {
    NSProjectSerialization_V1, NSProjectSerialization_V2;
}
