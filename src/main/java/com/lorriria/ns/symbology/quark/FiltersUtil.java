/*
 * Reads a Java-serialized FilterSet from the classpath resource "/phone_filter_set.ser" and writes
 * it as JSON to filters.json in the parent directory of the classpath root. main chains
 * loadFilters into serializeToJson, and the export runs only when loading returned a non-null set.
 */
package com.lorriria.ns.symbology.quark;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorriria.gs.gems.codec.quark.decoding.phone.FilterSet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

/**
 * Fast util class to export the default filters set as an external JSON file
 */
public enum FiltersUtil {
	INSTANCE;

	public static void main(String... args) {

		final FiltersUtil util = FiltersUtil.INSTANCE;

		FilterSet filterSet = util.loadFilters(QuarkDecoderFactory.class.getResourceAsStream("/phone_filter_set.ser"));

		if (filterSet != null) {
			util.serializeToJson(filterSet);
		} else {
			System.err.println("FAILED EXPORTING SERIALIZED FILTERS");
		}
	}


	public FilterSet loadFilters(InputStream in) {
		try (ObjectInputStream ois = new ObjectInputStream(in)) {
			return (FilterSet) ois.readObject();
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
		}

		// Reached only after a read or class-resolution failure, so callers must check for null.
		return null;
	}


	public void serializeToJson(FilterSet filters) {

		final Path root;
		try {
			// requireNonNull turns a missing root resource into a NullPointerException, which the
			// catch below does not cover.
			root = Paths.get(Objects.requireNonNull(this.getClass().getResource("/")).toURI())
					.getParent();

			final File out = new File(root.toFile(), "filters.json");

			try (JsonGenerator g = new JsonFactory(new ObjectMapper())
					.createGenerator(out, JsonEncoding.UTF8)) {

				// Passing an ObjectMapper as the factory codec is what lets writeObject serialize
				// the FilterSet through databind.
				g.writeObject(filters);
			}

		} catch (URISyntaxException | IOException e) {
			e.printStackTrace();
		}
	}
}
