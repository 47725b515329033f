/*
 * Converts NSProject objects to and from YAML text whose first line carries a format version tag.
 * Reading consumes that line through readVersion to choose a format, then binds the remaining YAML
 * into an NSProjectConfig and wraps it in a StampProject. Writing copies the shared mapper, tunes
 * the copy, can drop named properties, and prepends the tag line so the text can be read back.
 */
package com.lorriria.ns.validating.stamp.serialization;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.AnnotatedClass;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.lorriria.ns.validating.stamp.NSProject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Single-instance enum, so one ObjectMapper and its typing setup are shared by every caller.
 */
public enum NSProjectSerializationTools {
    INSTANCE;

    private static final String EOL = System.lineSeparator();
    /**
     * Shared base mapper; serialization changes only a copy of it.
     */
    final ObjectMapper mapper = new ObjectMapper(new YAMLFactory());

    NSProjectSerializationTools() {
        // A document names the classes of its untyped values: only the project's own classes and Java's collections
        // are taken.
        mapper.activateDefaultTyping(BasicPolymorphicTypeValidator.builder()
                .allowIfSubType("com.lorriria.").allowIfSubType("java.util.").build());
    }

    /**
     * Expects the reader to be already past the version line, so it must run after readVersion.
     */
    private NSProject getNsProjectFromV1(BufferedReader bufferedReader) throws IOException {
        NSProjectConfig config = mapper.readValue(bufferedReader, NSProjectConfig.class);
        return new StampProject(config);
    }

    private NSProjectSerializationVersion readVersion(BufferedReader in) throws IOException {
        String line = in.readLine();

        if (line == null) {
            throw new IOException("NSProject config error: missing version in first line");
        }
        // Matching uses contains, so the tag may sit anywhere in the line, such as after the "# "
        // that toStringOf writes.
        if (line.contains(NSProjectSerializationVersion.NSProjectSerialization_V1.name())) {
            return NSProjectSerializationVersion.NSProjectSerialization_V1;
        }

        // A line naming some other serialization version is reported as unsupported rather than as
        // missing.
        if (line.contains("NSProjectSerialization"))
            throw new IOException("NSProject config error: unsupported version in :" + line);
        throw new IOException("NSProject config error: missing version in first line:" + line);
    }

    public final NSProject read(Reader reader) throws IOException {
        // The try-with-resources also closes the caller's reader once reading ends or fails.
        try (BufferedReader in = new BufferedReader(reader)) {

            NSProjectSerializationVersion version = readVersion(in);

            switch (version) {
                case NSProjectSerialization_V1:
                    return getNsProjectFromV1(in);
                default:
                    throw new IOException("NSProject config error: version not supported" + version.name());
            }
        } catch (JsonParseException | JsonMappingException e) {
            // Jackson parse and mapping failures are rewrapped with a config-error message; other
            // IOExceptions, such as those from readVersion, pass through unchanged.
            throw new IOException("NSProject config error", e);
        }
    }

    public final String toStringOf(NSProject config) throws JsonProcessingException {
        // The cast selects the array overload, since a bare null would match both it and the List
        // overload.
        return toStringOf(config, (String[]) null);
    }

    public final String toStringOf(NSProject config, List<String> fieldsToHide) throws JsonProcessingException {
        // A null list becomes a null array, which means no properties are hidden.
        return toStringOf(config, fieldsToHide == null ? null : fieldsToHide.toArray(new String[0]));
    }

    public final String toStringOf(NSProject config, String[] fieldsToHide) throws JsonProcessingException {
        // Settings below go on a copy so the shared mapper used by read keeps its configuration.
        ObjectMapper mapper = this.mapper.copy();
        mapper.enableDefaultTyping(ObjectMapper.DefaultTyping.NON_CONCRETE_AND_ARRAYS);
        mapper.enable(SerializationFeature.INDENT_OUTPUT);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_ABSENT);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);
        mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.PUBLIC_ONLY);

        ObjectWriter writer = mapper.writer();
        if (fieldsToHide != null && fieldsToHide.length > 0) {
            Set<String> hidden = new HashSet<>();
            for (String f : fieldsToHide) {
                // Entries are trimmed, and null or blank ones are dropped: {" password ", null, "
                // "} yields {"password"}.
                String field = f == null ? "" : f.trim();
                if (!field.isEmpty())
                    hidden.add(field);
            }
            // Every class gets the same filter id, so hidden names are dropped from nested objects
            // at any depth, not only from the top level.
            mapper.setAnnotationIntrospector(new JacksonAnnotationIntrospector() {
                @Override
                public Object findFilterId(Annotated a) {
                    return a instanceof AnnotatedClass ? "fieldsToHide" : super.findFilterId(a);
                }
            });
            // The filter provider is attached to the writer, because the introspector only names
            // the filter id and this provider supplies the matching filter.
            writer = mapper.writer(new SimpleFilterProvider().addFilter("fieldsToHide",
                    SimpleBeanPropertyFilter.serializeAllExcept(hidden)));
        }
        StringBuffer sb = new StringBuffer(writer.writeValueAsString(config));
        // Both inserts go at index 0, so the header is built in reverse: first the blank
        // separator, then the tag line in front of it, giving tag line, blank line, YAML.
        sb.insert(0, EOL + EOL);
        sb.insert(0, "# " + NSProjectSerializationVersion.NSProjectSerialization_V1.name() + "  this is mandatory information for deserialization");
        return sb.toString();
    }

    /**
     * Closes the writer even when append fails; an append failure still propagates, and only a
     * failure on close is swallowed.
     */
    public final void write(String stringOf, Writer writer) throws IOException {
        try {
            writer.append(stringOf);
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
                // a failure on close is ignored
            }
        }
    }
}
