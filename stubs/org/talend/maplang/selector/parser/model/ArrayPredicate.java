/*
 * Stand-in for outside code: an array predicate of a parsed selector, written for this project's
 * build.
 */
package org.talend.maplang.selector.parser.model;

import org.talend.maplang.el.parser.Range;

/**
 * An index or a range of indexes between brackets: [i], [a..b], [a..] or [..b]. Indexes may be
 * negative, counting from the end; the indexes a type does not use are 0.
 */
public class ArrayPredicate {

	public enum Type {
		SINGLE,
		RANGE,
		BEGIN,
		END
	}

	private final Type type;
	private final int beginIndex;
	private final int endIndex;
	private final Range range;

	private ArrayPredicate(Type type, int beginIndex, int endIndex, Range range) {
		this.type = type;
		this.beginIndex = beginIndex;
		this.endIndex = endIndex;
		this.range = range;
	}

	public static ArrayPredicate single(int index, Range range) {
		return new ArrayPredicate(Type.SINGLE, index, 0, range);
	}

	public static ArrayPredicate range(int beginIndex, int endIndex, Range range) {
		return new ArrayPredicate(Type.RANGE, beginIndex, endIndex, range);
	}

	public static ArrayPredicate begin(int beginIndex, Range range) {
		return new ArrayPredicate(Type.BEGIN, beginIndex, 0, range);
	}

	public static ArrayPredicate end(int endIndex, Range range) {
		return new ArrayPredicate(Type.END, 0, endIndex, range);
	}

	public Type getType() {
		return type;
	}

	/**
	 * The index of a SINGLE predicate.
	 */
	public int getIndex() {
		return beginIndex;
	}

	/**
	 * The first index of a RANGE or BEGIN predicate.
	 */
	public int getBeginIndex() {
		return beginIndex;
	}

	/**
	 * The last index of a RANGE or END predicate.
	 */
	public int getEndIndex() {
		return endIndex;
	}

	/**
	 * True when an index the type uses is negative.
	 */
	public boolean hasNegativeIndex() {
		return Math.min(beginIndex, endIndex) < 0;
	}

	/**
	 * The brackets included.
	 */
	public Range getRange() {
		return range;
	}
}
