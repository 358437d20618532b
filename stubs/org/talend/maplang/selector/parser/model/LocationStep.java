/*
 * Stand-in for outside code: a step of a parsed selector, written for this project's build.
 */
package org.talend.maplang.selector.parser.model;

import java.util.ArrayList;
import java.util.List;

import org.talend.maplang.el.parser.Range;

/**
 * A named step with its array predicates in order, at most one object predicate, and the next
 * step of the chain.
 */
public class LocationStep {

	private final String stepName;
	private Range range;
	private final List<ArrayPredicate> arrayPredicates = new ArrayList<>();
	private ObjectPredicate objectPredicate;
	private LocationStep locationStep;

	public LocationStep(String stepName) {
		this.stepName = stepName;
	}

	public String getStepName() {
		return stepName;
	}

	/**
	 * From the name to the end of the last predicate.
	 */
	public Range getRange() {
		return range;
	}

	public void setRange(Range range) {
		this.range = range;
	}

	public boolean hasArrayPredicates() {
		return !arrayPredicates.isEmpty();
	}

	public int getArrayPredicatesSize() {
		return arrayPredicates.size();
	}

	public ArrayPredicate getArrayPredicate(int i) {
		return arrayPredicates.get(i);
	}

	public List<ArrayPredicate> getArrayPredicates() {
		return arrayPredicates;
	}

	public void addArrayPredicate(ArrayPredicate arrayPredicate) {
		arrayPredicates.add(arrayPredicate);
	}

	public boolean hasObjectPredicate() {
		return objectPredicate != null;
	}

	public ObjectPredicate getObjectPredicate() {
		return objectPredicate;
	}

	public void setObjectPredicate(ObjectPredicate objectPredicate) {
		this.objectPredicate = objectPredicate;
	}

	public boolean hasPredicates() {
		return hasArrayPredicates() || hasObjectPredicate();
	}

	public boolean hasLocationStep() {
		return locationStep != null;
	}

	/**
	 * The next step; null at the last one.
	 */
	public LocationStep getLocationStep() {
		return locationStep;
	}

	public void setLocationStep(LocationStep locationStep) {
		this.locationStep = locationStep;
	}
}
