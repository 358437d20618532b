/*
 * Stand-in for outside code: the text of a DSL, written for this project's build.
 */
package org.talend.maplang.el.parser;

/**
 * The text a model was parsed from; ranges are offsets into it.
 */
public class DslContent {

	private final String text;

	public DslContent(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
