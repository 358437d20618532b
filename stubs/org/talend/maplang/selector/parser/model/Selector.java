/*
 * Stand-in for outside code: the root of a parsed selector, written for this project's build.
 */
package org.talend.maplang.selector.parser.model;

/**
 * A parsed selector: the chain of its location steps, none for an empty selector. Compared by
 * identity.
 */
public class Selector {

	private final LocationStep locationStep;

	public Selector(LocationStep locationStep) {
		this.locationStep = locationStep;
	}

	public boolean hasLocationStep() {
		return locationStep != null;
	}

	/**
	 * The first step; null when the selector is empty.
	 */
	public LocationStep getLocationStep() {
		return locationStep;
	}
}
