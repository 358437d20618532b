/*
 * Stand-in for outside code: a range of DSL text, written for this project's build.
 */
package org.talend.maplang.el.parser;

/**
 * Begin (inclusive) and end (exclusive) offsets in a DSL text.
 */
public class Range {

	private final int begin;
	private final int end;

	public Range(int begin, int end) {
		this.begin = begin;
		this.end = end;
	}

	public int getBegin() {
		return begin;
	}

	public int getEnd() {
		return end;
	}
}
