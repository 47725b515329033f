/*
 * Request body carrying a project's string metrics and an optional image, given either inline in
 * the deprecated b64Image field or as the name of an image uploaded separately. setB64Image fills
 * the legacy field and puts a marker text into imageData. setAsyncUploadedImageName stores the
 * name in imageData and clears the legacy field. isImageUploadedAsync tells the two cases apart by
 * whether the legacy field is null.
 */
package com.lorriria.ns.service.metrics.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MetricsRecordingQuery {

	private Map<String, String> metrics = new HashMap<>();

	/**
	 * Marker written into imageData by setB64Image, so imageData is non-null even when the real
	 * content sits in b64Image.
	 */
	private static final String PROVIDED_IN_B64_TAG_FOR_IMAGE_DATA = "PROVIDED IN B64IMAGE FIELD";
	@Deprecated
	@JsonProperty
	private String b64Image = null;
	@JsonProperty
	private String imageData = null;
	@JsonProperty
	private String imageFileNameSuffixWithExtension = "";
	@JsonProperty
	private boolean imageDataIsZipped = false;
	@Deprecated
	@JsonProperty
	private boolean b64ImageIsZipped = false;
	private String projectName;

	public MetricsRecordingQuery() {
	}

	public MetricsRecordingQuery(String projectName, Map<String, String> metrics) {
		this.projectName = projectName;
		this.metrics = metrics;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public Map<String, String> getMetrics() {
		return metrics;
	}

	public void setMetrics(Map<String, String> metrics) {
		this.metrics = metrics;
	}

	@Deprecated
	/*
	 * Use getImageData()
	 */
	public String getB64Image() {
		return b64Image;
	}

	public String getImageData() {
		// Prefers imageData and falls back to the legacy field only when imageData is null, as
		// when JSON held only b64Image; after setB64Image this returns the marker, not the encoded
		// image.
		String imageData = this.imageData;
		if (imageData == null && b64Image != null) {
			imageData = b64Image;
		}
		return imageData;
	}

	@JsonIgnore
	public boolean hasImageData() {
		return b64Image != null || imageData != null;
	}

	public boolean getImageDataIsZipped() {
		return this.imageDataIsZipped;
	}

	@Deprecated
	/*
	 * Use getImageDataIsZipped()
	 */
	public boolean getB64ImageIsZipped() {
		return b64ImageIsZipped;
	}

	public String getImageFileNameSuffixWithExtension() {
		return imageFileNameSuffixWithExtension;
	}

	public void setB64Image(String b64Image, boolean isZipped, String imageFileNameSuffixWithExtension) {
		this.b64Image = b64Image;
		this.b64ImageIsZipped = isZipped;
		this.imageFileNameSuffixWithExtension = imageFileNameSuffixWithExtension;
		this.imageData = PROVIDED_IN_B64_TAG_FOR_IMAGE_DATA;
		this.imageDataIsZipped = isZipped;
	}

	public void setAsyncUploadedImageName(String imageFileName) {
		this.imageData = imageFileName;
		this.imageDataIsZipped = false;
		this.imageFileNameSuffixWithExtension = "";
		this.b64Image = null;
		this.b64ImageIsZipped = false;
	}

	@JsonIgnore
	public boolean isImageUploadedAsync() {
		// True after setAsyncUploadedImageName; false after setB64Image, because both fields are
		// set then.
		return imageData != null && b64Image == null;
	}

	@JsonIgnore
	public String getAsyncUploadedImageName() {
		return isImageUploadedAsync() ? imageData : "";
	}

	@Override
	public String toString() {
		// Values are concatenated unquoted, and b64Image is left out of the text.
		return "{\"projectName\": " + projectName +
			",\"metrics\": " + metrics +
			",\"imageData\": " + imageData +
			",\"imageDataIsZipped\": " + imageDataIsZipped +
			",\"imageFileNameSuffixWithExtension\": " + imageFileNameSuffixWithExtension +
			"}";
	}
}
