/*
 * Stand-in for outside code: the evaluator of query models, written for this project's build.
 */
package org.talend.maplang.mql.interpreter.impl;

import static org.talend.maplang.el.interpreter.api.ExprLangFunction.MISSING;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.avro.generic.GenericRecord;
import org.talend.maplang.el.interpreter.api.ExprLangFunction;
import org.talend.maplang.el.parser.DSLException;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.parser.model.IterationNode;
import org.talend.maplang.mql.parser.model.LetNode;
import org.talend.maplang.mql.parser.model.NestedIterationNode;
import org.talend.maplang.mql.parser.model.QueryNode;
import org.talend.maplang.mql.parser.model.ScriptNode;
import org.talend.maplang.mql.parser.model.SelectNode;
import org.talend.maplang.mql.parser.model.WithNode;

/**
 * Runs a script model over one named input: JSON read into maps, lists and values, or Avro values.
 * <p>
 * A path starts at an alias or at the input name, else at a field of the input; each further step
 * is a field of a JSON object or an Avro record. A field that is absent, or a step through null,
 * gives {@link ExprLangFunction#MISSING}: functions are given it, operators refuse it.
 */
public class QueryEvaluator {

	private final MqlInterpreterContext context;
	private final String inputName;
	private final Object input;

	public QueryEvaluator(MqlInterpreterContext context, String inputName, Object input) {
		this.context = context;
		this.inputName = inputName;
		this.input = input;
	}

	/**
	 * @return The input for a select-all; else the selected value, or a list of one value per row
	 *         when the selection iterates
	 */
	public Object evaluate(ScriptNode scriptNode) {
		if (scriptNode.isSelectAll()) {
			return input;
		}
		QueryNode queryNode = scriptNode.getQueryNode();
		Map<String, Object> variables = new HashMap<>();
		for (WithNode withNode : queryNode.getWithNodes()) {
			variables.put(withNode.getVariable(), eval(withNode.getELNode(), variables));
		}
		SelectNode selectNode = queryNode.getSelectNodes().get(0);
		ELNode selectExpr = selectNode.getAssignContentNode().getExpressionNode().getELNode();
		if (selectNode.getFromNode() == null) {
			return result(eval(selectExpr, variables));
		}
		List<Object> rows = new ArrayList<>();
		iterate(selectNode.getFromNode(), variables, selectExpr, rows);
		return rows;
	}

	/**
	 * Each item binds the alias and the index variable, then the LETs; a row that passes the WHERE
	 * runs the UNNEST under it, or else adds the selected value.
	 */
	private void iterate(IterationNode iterationNode, Map<String, Object> variables, ELNode selectExpr,
			List<Object> rows) {
		ELNode sourceNode = iterationNode.getSourceNode();
		Object source = eval(sourceNode, variables);
		if (source == MISSING || source == null) {
			return;
		}
		if (!(source instanceof List)) {
			throw new DSLException("Not a list: " + sourceNode.getChild(0).getImage(), context.getDslContent(),
					sourceNode.getRange());
		}
		IterationNode unnestNode = iterationNode instanceof NestedIterationNode
				? ((NestedIterationNode) iterationNode).getUnnestNode()
				: null;
		int index = 0;
		for (Object item : (List<?>) source) {
			Map<String, Object> row = new HashMap<>(variables);
			row.put(iterationNode.getAlias(), item);
			if (iterationNode.getIndexVariable() != null) {
				row.put(iterationNode.getIndexVariable(), index);
			}
			index++;
			for (LetNode letNode : iterationNode.getLetNodes()) {
				row.put(letNode.getVariable(), eval(letNode.getELNode(), row));
			}
			if (iterationNode.getWhereNode() != null && !test(iterationNode.getWhereNode().getELNode(), row)) {
				continue;
			}
			if (unnestNode != null) {
				iterate(unnestNode, row, selectExpr, rows);
			} else {
				rows.add(result(eval(selectExpr, row)));
			}
		}
	}

	private static Object result(Object value) {
		return value == MISSING ? null : value;
	}

	private Object eval(ELNode node, Map<String, Object> variables) {
		String image = node.getImage();
		switch (node.getType()) {
		case ROOT:
		case CONDITION:
		case THEN:
		case ELSE:
			return eval(node.getChild(0), variables);
		case INTEGER_LITERAL:
			return Long.valueOf(image);
		case DECIMAL_LITERAL:
			return new BigDecimal(image);
		case STRING_LITERAL:
			return image;
		case BOOLEAN_LITERAL:
			return Boolean.valueOf(image);
		case NULL_LITERAL:
			return null;
		case HPATH:
			return resolve(image, variables);
		case VARIABLE:
			if (!variables.containsKey(image)) {
				throw fail("Unknown variable: " + image, node);
			}
			return variables.get(image);
		case FUNCTION_CALL:
			ExprLangFunction function = context.getFunction(image);
			if (function == null) {
				throw fail("Unknown function: " + image, node);
			}
			Object[] args = new Object[node.getNbrOfChildren()];
			for (int i = 0; i < args.length; i++) {
				args[i] = eval(node.getChild(i), variables);
			}
			return function.call(args);
		case AND:
			for (ELNode child : node.getChildren()) {
				if (!test(child, variables)) {
					return Boolean.FALSE;
				}
			}
			return Boolean.TRUE;
		case OR:
			for (ELNode child : node.getChildren()) {
				if (test(child, variables)) {
					return Boolean.TRUE;
				}
			}
			return Boolean.FALSE;
		case NOT:
			return !test(node.getChild(0), variables);
		case IF_THEN_ELSE:
			return eval(node.getChild(test(node.getChild(0), variables) ? 1 : 2), variables);
		case EQUAL:
		case NOT_EQUAL:
		case GREATER_THAN:
		case GREATER_OR_EQUAL:
		case LOWER_THAN:
		case LOWER_OR_EQUAL:
			return compare(node, variables);
		case PLUS:
		case MINUS:
		case MULTIPLY:
		case DIVIDE:
		case MODULO:
			return compute(node, variables);
		default:
			throw fail("Unsupported expression: " + node.getType(), node);
		}
	}

	private Object resolve(String path, Map<String, Object> variables) {
		String[] steps = path.split("\\.");
		Object value = input;
		int first = 0;
		if (variables.containsKey(steps[0])) {
			value = variables.get(steps[0]);
			first = 1;
		} else if (steps[0].equals(inputName)) {
			first = 1;
		}
		for (int i = first; i < steps.length && value != MISSING; i++) {
			value = field(value, steps[i]);
		}
		return value;
	}

	private static Object field(Object value, String name) {
		if (value instanceof Map) {
			Map<?, ?> object = (Map<?, ?>) value;
			return object.containsKey(name) ? object.get(name) : MISSING;
		}
		if (value instanceof GenericRecord) {
			GenericRecord record = (GenericRecord) value;
			return record.getSchema().getField(name) != null ? record.get(name) : MISSING;
		}
		// null, a list or a scalar has no field
		return MISSING;
	}

	/**
	 * The value of an operand of an operator, which must not be missing.
	 */
	private Object operand(ELNode node, Map<String, Object> variables) {
		Object value = eval(node, variables);
		if (value == MISSING) {
			throw fail("No value at " + node.getImage(), node);
		}
		return value;
	}

	private boolean test(ELNode node, Map<String, Object> variables) {
		Object value = operand(node, variables);
		if (!(value instanceof Boolean)) {
			throw fail("Not a boolean: " + value, node);
		}
		return (Boolean) value;
	}

	private Number number(ELNode node, Map<String, Object> variables) {
		Object value = operand(node, variables);
		if (!(value instanceof Number)) {
			throw fail("Not a number: " + value, node);
		}
		return (Number) value;
	}

	/**
	 * Numbers compare by value and Avro strings as strings; an order with null is never met.
	 */
	private Boolean compare(ELNode node, Map<String, Object> variables) {
		Object left = operand(node.getChild(0), variables);
		Object right = operand(node.getChild(1), variables);
		ELNodeType type = node.getType();
		if (type == ELNodeType.EQUAL || type == ELNodeType.NOT_EQUAL) {
			boolean equal;
			if (left instanceof Number && right instanceof Number) {
				equal = decimal((Number) left).compareTo(decimal((Number) right)) == 0;
			} else if (left instanceof CharSequence && right instanceof CharSequence) {
				equal = left.toString().equals(right.toString());
			} else {
				equal = Objects.equals(left, right);
			}
			return equal == (type == ELNodeType.EQUAL);
		}
		if (left == null || right == null) {
			return Boolean.FALSE;
		}
		int order;
		if (left instanceof Number && right instanceof Number) {
			order = decimal((Number) left).compareTo(decimal((Number) right));
		} else if (left instanceof CharSequence && right instanceof CharSequence) {
			order = left.toString().compareTo(right.toString());
		} else if (left instanceof Boolean && right instanceof Boolean) {
			order = ((Boolean) left).compareTo((Boolean) right);
		} else {
			throw fail("Cannot compare " + left + " with " + right, node);
		}
		switch (type) {
		case GREATER_THAN:
			return order > 0;
		case GREATER_OR_EQUAL:
			return order >= 0;
		case LOWER_THAN:
			return order < 0;
		default:
			return order <= 0;
		}
	}

	/**
	 * Whole numbers compute as longs, any other number as a decimal; a MINUS with one operand
	 * negates it.
	 */
	private Number compute(ELNode node, Map<String, Object> variables) {
		Number left = number(node.getChild(0), variables);
		if (node.getNbrOfChildren() == 1) {
			return whole(left) ? (Number) (-left.longValue()) : decimal(left).negate();
		}
		Number right = number(node.getChild(1), variables);
		try {
			if (whole(left) && whole(right)) {
				long a = left.longValue();
				long b = right.longValue();
				switch (node.getType()) {
				case PLUS:
					return a + b;
				case MINUS:
					return a - b;
				case MULTIPLY:
					return a * b;
				case DIVIDE:
					return a / b;
				default:
					return a % b;
				}
			}
			BigDecimal a = decimal(left);
			BigDecimal b = decimal(right);
			switch (node.getType()) {
			case PLUS:
				return a.add(b);
			case MINUS:
				return a.subtract(b);
			case MULTIPLY:
				return a.multiply(b);
			case DIVIDE:
				return a.divide(b, MathContext.DECIMAL64);
			default:
				return a.remainder(b);
			}
		} catch (ArithmeticException e) {
			throw fail(e.getMessage(), node);
		}
	}

	private static boolean whole(Number number) {
		return number instanceof Integer || number instanceof Long || number instanceof Short
				|| number instanceof Byte;
	}

	private static BigDecimal decimal(Number number) {
		if (number instanceof BigDecimal) {
			return (BigDecimal) number;
		}
		if (number instanceof BigInteger) {
			return new BigDecimal((BigInteger) number);
		}
		return new BigDecimal(number.toString());
	}

	private DSLException fail(String msg, ELNode node) {
		return new DSLException(msg, context.getDslContent(), node.getRange());
	}
}
