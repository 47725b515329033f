/*
 * Build metadata constants whose toString returns the stored text rather than the constant's name.
 */
package com.lorriria.ns.mbuild;

public enum BuildInfo {
	PROJECT_VERSION("2.16.2"),
	GIT_BRANCH("d23ad8c52f398cb0a412abc14ea3302f2a1a61c6"),
	/**
	 * The suffix is appended only if the literal parses as true, so here nothing is added.
	 */
	GIT_REVISION("d23ad8c52f398cb0a412abc14ea3302f2a1a61c6".concat(Boolean.valueOf("false").booleanValue()?"-dirty":"")),
	GIT_REVISION_SHORT("d23ad8c".concat(!Boolean.valueOf("false").booleanValue()?"":"-dirty")),;

	private final String info;

	private BuildInfo(final String info) {
		this.info = info;
	}

	@Override
	public String toString() {
		return info;
	}
}
