/*
 * Empty project configuration query body; Jackson accepts and drops any JSON properties.
 */
package com.lorriria.ns.service.configuration.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NSProjectConfigurationQuery {}
