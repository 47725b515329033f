/*
 * Marker type for project configuration replies; Jackson ignores unknown JSON properties.
 */
package com.lorriria.ns.service.configuration.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public interface NSProjectConfigurationGenericReply {}
