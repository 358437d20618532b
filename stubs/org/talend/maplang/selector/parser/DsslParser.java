/*
 * Stand-in for outside code: the selector parser, written for this project's build.
 */
package org.talend.maplang.selector.parser;

import org.talend.maplang.el.parser.CustomOperators;
import org.talend.maplang.el.parser.DSELConstants;
import org.talend.maplang.el.parser.DSLFunctions;
import org.talend.maplang.el.parser.DslContent;
import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.maplang.selector.parser.model.ArrayPredicate;
import org.talend.maplang.selector.parser.model.LocationStep;
import org.talend.maplang.selector.parser.model.ObjectPredicate;
import org.talend.maplang.selector.parser.model.Selector;

/**
 * Parses a selector such as {@code order.items[0..2]{price > 10}.name} into its model, by
 * recursive descent over tokens read one at a time. White space between tokens is ignored, and
 * every expression node gets its range in the whole text. Function names are not checked here.
 */
public class DsslParser {

	private static final String IF_THEN_ELSE = "ifThenElse";

	private static final String[] KEYWORDS = { DSELConstants.AND, DSELConstants.OR, DSELConstants.NOT,
			DSELConstants.IF, DSELConstants.THEN, DSELConstants.ELSE, DSELConstants.TRUE, DSELConstants.FALSE,
			DSELConstants.NULL };

	/**
	 * Longest first, so that ".." is not read as two dots nor "<=" as "<".
	 */
	private static final String[] SYMBOLS = { "..", "==", "!=", "<=", ">=", "&&", "||", ".", "[", "]", "{", "}",
			"(", ")", ",", "+", "-", "*", "/", "%", "<", ">", "=", "!" };

	private enum Kind {
		NAME,
		INTEGER,
		DECIMAL,
		STRING,
		VARIABLE,
		SYMBOL,
		END
	}

	private String text;
	private DslContent dslContent;
	private int pos;

	// The current token: its kind, its text (a string's content without quotes) and its offsets
	private Kind kind;
	private String image;
	private int begin;
	private int end;
	// End of the token read before the current one
	private int previousEnd;

	public void setDslFunctions(DSLFunctions dslFunctions) {
	}

	public void setCustomOperators(CustomOperators customOperators) {
	}

	/**
	 * Empty text, or only white space, gives a selector without step.
	 *
	 * @throws SelectorParserException on a syntax error, with the range of the bad text
	 */
	public Selector parse(String text) {
		this.text = text == null ? "" : text;
		dslContent = new DslContent(this.text);
		pos = 0;
		end = 0;
		next();
		if (kind == Kind.END) {
			return new Selector(null);
		}
		LocationStep first = parseStep();
		LocationStep last = first;
		while (isSymbol(DSSLConstants.DOT)) {
			next();
			LocationStep step = parseStep();
			last.setLocationStep(step);
			last = step;
		}
		if (kind != Kind.END) {
			throw error("Expected '.', '[', '{' or the end of the selector but found " + describe());
		}
		return new Selector(first);
	}

	// --- Selector ---

	private LocationStep parseStep() {
		if (kind != Kind.NAME) {
			throw error("Expected a step name but found " + describe());
		}
		LocationStep step = new LocationStep(image);
		int stepBegin = begin;
		next();
		boolean more = true;
		while (more) {
			if (isSymbol(DSSLConstants.LEFT_SQ_BRACKET)) {
				step.addArrayPredicate(parseArrayPredicate());
			} else if (isSymbol("{")) {
				ObjectPredicate objectPredicate = parseObjectPredicate();
				if (step.hasObjectPredicate()) {
					throw error("Step '" + step.getStepName() + "' has more than one object predicate",
							objectPredicate.getRange());
				}
				step.setObjectPredicate(objectPredicate);
			} else {
				more = false;
			}
		}
		step.setRange(new Range(stepBegin, previousEnd));
		return step;
	}

	private ArrayPredicate parseArrayPredicate() {
		int predicateBegin = begin;
		next();
		if (isSymbol("..")) {
			next();
			if (isSymbol(DSSLConstants.RIGHT_SQ_BRACKET)) {
				throw error("An array predicate needs at least one index", new Range(predicateBegin, end));
			}
			int endIndex = parseIndex();
			expect(DSSLConstants.RIGHT_SQ_BRACKET);
			return ArrayPredicate.end(endIndex, new Range(predicateBegin, previousEnd));
		}
		int beginIndex = parseIndex();
		if (isSymbol("..")) {
			next();
			if (isSymbol(DSSLConstants.RIGHT_SQ_BRACKET)) {
				next();
				return ArrayPredicate.begin(beginIndex, new Range(predicateBegin, previousEnd));
			}
			int endIndex = parseIndex();
			expect(DSSLConstants.RIGHT_SQ_BRACKET);
			return ArrayPredicate.range(beginIndex, endIndex, new Range(predicateBegin, previousEnd));
		}
		if (!isSymbol(DSSLConstants.RIGHT_SQ_BRACKET)) {
			throw error("Expected '..' or ']' but found " + describe());
		}
		next();
		return ArrayPredicate.single(beginIndex, new Range(predicateBegin, previousEnd));
	}

	private int parseIndex() {
		int indexBegin = begin;
		String sign = "";
		if (isSymbol(DSSLConstants.MINUS)) {
			sign = DSSLConstants.MINUS;
			next();
		}
		if (kind != Kind.INTEGER) {
			throw error("Expected an index but found " + describe());
		}
		String digits = sign + image;
		next();
		try {
			return Integer.parseInt(digits);
		} catch (NumberFormatException e) {
			throw error("Index out of range: " + digits, new Range(indexBegin, previousEnd));
		}
	}

	private ObjectPredicate parseObjectPredicate() {
		int predicateBegin = begin;
		next();
		ELNode expr = parseOr();
		expect("}");
		ELNode root = new ELNode(ELNodeType.ROOT);
		root.addChild(expr);
		root.setRange(expr.getRange());
		return new ObjectPredicate(root, new Range(predicateBegin, previousEnd));
	}

	// --- Expression, lowest precedence first ---

	private ELNode parseOr() {
		int exprBegin = begin;
		ELNode first = parseAnd();
		if (!isKeyword(DSELConstants.OR) && !isSymbol("||")) {
			return first;
		}
		ELNode node = new ELNode(ELNodeType.OR, DSELConstants.OR);
		node.addChild(first);
		while (isKeyword(DSELConstants.OR) || isSymbol("||")) {
			next();
			node.addChild(parseAnd());
		}
		return withRange(node, exprBegin);
	}

	private ELNode parseAnd() {
		int exprBegin = begin;
		ELNode first = parseNot();
		if (!isKeyword(DSELConstants.AND) && !isSymbol("&&")) {
			return first;
		}
		ELNode node = new ELNode(ELNodeType.AND, DSELConstants.AND);
		node.addChild(first);
		while (isKeyword(DSELConstants.AND) || isSymbol("&&")) {
			next();
			node.addChild(parseNot());
		}
		return withRange(node, exprBegin);
	}

	private ELNode parseNot() {
		if (isKeyword(DSELConstants.NOT) || isSymbol("!")) {
			int exprBegin = begin;
			next();
			ELNode node = new ELNode(ELNodeType.NOT, DSELConstants.NOT);
			node.addChild(parseNot());
			return withRange(node, exprBegin);
		}
		return parseComparison();
	}

	private ELNode parseComparison() {
		int exprBegin = begin;
		ELNode left = parseAdd();
		ELNodeType type = getComparisonType();
		if (type == null) {
			return left;
		}
		ELNode node = new ELNode(type, "=".equals(image) ? DSSLConstants.EQ_2 : image);
		next();
		node.addChild(left);
		node.addChild(parseAdd());
		return withRange(node, exprBegin);
	}

	private ELNodeType getComparisonType() {
		if (kind != Kind.SYMBOL) {
			return null;
		}
		switch (image) {
		case "==":
		case "=":
			return ELNodeType.EQUAL;
		case "!=":
			return ELNodeType.NOT_EQUAL;
		case "<":
			return ELNodeType.LOWER_THAN;
		case "<=":
			return ELNodeType.LOWER_OR_EQUAL;
		case ">":
			return ELNodeType.GREATER_THAN;
		case ">=":
			return ELNodeType.GREATER_OR_EQUAL;
		default:
			return null;
		}
	}

	private ELNode parseAdd() {
		int exprBegin = begin;
		ELNode left = parseMultiply();
		while (isSymbol("+") || isSymbol("-")) {
			ELNode node = new ELNode(isSymbol("+") ? ELNodeType.PLUS : ELNodeType.MINUS, image);
			next();
			node.addChild(left);
			node.addChild(parseMultiply());
			left = withRange(node, exprBegin);
		}
		return left;
	}

	private ELNode parseMultiply() {
		int exprBegin = begin;
		ELNode left = parseUnary();
		while (isSymbol("*") || isSymbol("/") || isSymbol("%")) {
			ELNodeType type = ELNodeType.MODULO;
			if (isSymbol("*")) {
				type = ELNodeType.MULTIPLY;
			} else if (isSymbol("/")) {
				type = ELNodeType.DIVIDE;
			}
			ELNode node = new ELNode(type, image);
			next();
			node.addChild(left);
			node.addChild(parseUnary());
			left = withRange(node, exprBegin);
		}
		return left;
	}

	private ELNode parseUnary() {
		if (isSymbol("-")) {
			int exprBegin = begin;
			next();
			ELNode node = new ELNode(ELNodeType.MINUS, DSSLConstants.MINUS);
			node.addChild(parseUnary());
			return withRange(node, exprBegin);
		}
		return parsePrimary();
	}

	private ELNode parsePrimary() {
		switch (kind) {
		case INTEGER:
			return literal(ELNodeType.INTEGER_LITERAL);
		case DECIMAL:
			return literal(ELNodeType.DECIMAL_LITERAL);
		case STRING:
			return literal(ELNodeType.STRING_LITERAL);
		case VARIABLE:
			return literal(ELNodeType.VARIABLE);
		case NAME:
			return parseName();
		default:
			if (isSymbol("(")) {
				next();
				ELNode inner = parseOr();
				expect(")");
				return inner;
			}
			throw error("Expected an expression but found " + describe());
		}
	}

	/**
	 * A keyword literal, an if-then-else, a function call or a path.
	 */
	private ELNode parseName() {
		if (isKeyword(DSELConstants.TRUE) || isKeyword(DSELConstants.FALSE)) {
			return literal(ELNodeType.BOOLEAN_LITERAL);
		}
		if (isKeyword(DSELConstants.NULL)) {
			return literal(ELNodeType.NULL_LITERAL);
		}
		if (isKeyword(DSELConstants.IF)) {
			return parseIfThenElse();
		}
		if (isKeyword()) {
			throw error("Expected an expression but found the keyword " + describe());
		}
		int exprBegin = begin;
		String name = image;
		next();
		if (isSymbol("(")) {
			ELNode node = new ELNode(ELNodeType.FUNCTION_CALL, name);
			next();
			if (!isSymbol(")")) {
				node.addChild(parseOr());
				while (isSymbol(",")) {
					next();
					node.addChild(parseOr());
				}
			}
			expect(")");
			return withRange(node, exprBegin);
		}
		StringBuilder path = new StringBuilder(name);
		while (isSymbol(DSSLConstants.DOT)) {
			next();
			if (kind != Kind.NAME || isKeyword()) {
				throw error("Expected a name after '.' but found " + describe());
			}
			path.append(DSSLConstants.DOT).append(image);
			next();
		}
		return withRange(new ELNode(ELNodeType.HPATH, path.toString()), exprBegin);
	}

	private ELNode parseIfThenElse() {
		int exprBegin = begin;
		next();
		ELNode node = new ELNode(ELNodeType.IF_THEN_ELSE, IF_THEN_ELSE);
		node.addChild(parseBranch(ELNodeType.CONDITION, DSELConstants.IF, exprBegin));
		int thenBegin = begin;
		expectKeyword(DSELConstants.THEN);
		node.addChild(parseBranch(ELNodeType.THEN, DSELConstants.THEN, thenBegin));
		int elseBegin = begin;
		expectKeyword(DSELConstants.ELSE);
		node.addChild(parseBranch(ELNodeType.ELSE, DSELConstants.ELSE, elseBegin));
		return withRange(node, exprBegin);
	}

	/**
	 * A CONDITION, THEN or ELSE node over the expression that follows its keyword.
	 */
	private ELNode parseBranch(ELNodeType type, String keyword, int branchBegin) {
		ELNode node = new ELNode(type, keyword);
		node.addChild(parseOr());
		return withRange(node, branchBegin);
	}

	private ELNode literal(ELNodeType type) {
		ELNode node = new ELNode(type, image);
		node.setRange(new Range(begin, end));
		next();
		return node;
	}

	private ELNode withRange(ELNode node, int nodeBegin) {
		node.setRange(new Range(nodeBegin, previousEnd));
		return node;
	}

	// --- Tokens ---

	private boolean isSymbol(String symbol) {
		return kind == Kind.SYMBOL && symbol.equals(image);
	}

	private boolean isKeyword(String keyword) {
		return kind == Kind.NAME && keyword.equals(image);
	}

	private boolean isKeyword() {
		for (String keyword : KEYWORDS) {
			if (isKeyword(keyword)) {
				return true;
			}
		}
		return false;
	}

	private void expect(String symbol) {
		if (!isSymbol(symbol)) {
			throw error("Expected '" + symbol + "' but found " + describe());
		}
		next();
	}

	private void expectKeyword(String keyword) {
		if (!isKeyword(keyword)) {
			throw error("Expected '" + keyword + "' but found " + describe());
		}
		next();
	}

	private String describe() {
		if (kind == Kind.END) {
			return "the end of the selector";
		}
		return "'" + text.substring(begin, end) + "'";
	}

	private SelectorParserException error(String msg) {
		return error(msg, new Range(begin, end));
	}

	private SelectorParserException error(String msg, Range range) {
		return new SelectorParserException(msg + " at " + range.getBegin(), dslContent, range);
	}

	/**
	 * Reads the next token after any white space.
	 */
	private void next() {
		previousEnd = end;
		int length = text.length();
		while (pos < length && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
		begin = pos;
		if (pos >= length) {
			kind = Kind.END;
			image = "";
		} else {
			char c = text.charAt(pos);
			if (isNameStart(c)) {
				readName();
				kind = Kind.NAME;
				image = text.substring(begin, pos);
			} else if (isDigit(c)) {
				readNumber();
			} else if (c == '$') {
				pos++;
				if (pos >= length || !isNameStart(text.charAt(pos))) {
					throw error("Expected a variable name after '$'", new Range(begin, pos));
				}
				readName();
				kind = Kind.VARIABLE;
				image = text.substring(begin, pos);
			} else if (c == '\'' || c == '"') {
				readString(c);
			} else {
				readSymbol(c);
			}
		}
		end = pos;
	}

	private void readName() {
		while (pos < text.length() && isNamePart(text.charAt(pos))) {
			pos++;
		}
	}

	/**
	 * An integer, or a decimal when a digit follows the dot: "1..2" is read as 1, "..", 2.
	 */
	private void readNumber() {
		int length = text.length();
		while (pos < length && isDigit(text.charAt(pos))) {
			pos++;
		}
		kind = Kind.INTEGER;
		if (pos + 1 < length && text.charAt(pos) == '.' && isDigit(text.charAt(pos + 1))) {
			pos++;
			while (pos < length && isDigit(text.charAt(pos))) {
				pos++;
			}
			kind = Kind.DECIMAL;
		}
		if (pos < length && isNamePart(text.charAt(pos))) {
			readName();
			throw error("Invalid number '" + text.substring(begin, pos) + "'", new Range(begin, pos));
		}
		image = text.substring(begin, pos);
	}

	/**
	 * A quoted string; a backslash takes the next character as it is.
	 */
	private void readString(char quote) {
		int length = text.length();
		StringBuilder content = new StringBuilder();
		pos++;
		boolean closed = false;
		while (!closed) {
			if (pos >= length) {
				throw error("Unterminated string", new Range(begin, length));
			}
			char c = text.charAt(pos);
			if (c == quote) {
				closed = true;
			} else if (c == '\\' && pos + 1 < length) {
				pos++;
				content.append(text.charAt(pos));
			} else if (c != '\\') {
				content.append(c);
			}
			pos++;
		}
		kind = Kind.STRING;
		image = content.toString();
	}

	private void readSymbol(char c) {
		for (String symbol : SYMBOLS) {
			if (text.startsWith(symbol, pos)) {
				pos += symbol.length();
				kind = Kind.SYMBOL;
				image = symbol;
				return;
			}
		}
		throw error("Unexpected character '" + c + "'", new Range(begin, begin + 1));
	}

	private static boolean isNameStart(char c) {
		return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c == '_';
	}

	private static boolean isNamePart(char c) {
		return isNameStart(c) || isDigit(c);
	}

	private static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}
}
