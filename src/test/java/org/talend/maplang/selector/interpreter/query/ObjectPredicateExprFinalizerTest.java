/*
 * Checks the guards put around the paths of an item filter by building the query for
 * "order.items{predicate}.sku" and rendering the WHERE expression of its first select's FROM as a
 * tree. Each path in a comparison gets a hasValue check joined by AND, and isNull gets an
 * isPresent check. A path that is already checked with hasValue is not checked again.
 */
package org.talend.maplang.selector.interpreter.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.talend.maplang.selector.interpreter.TestData.query;
import static org.talend.maplang.selector.interpreter.TestData.tree;

import org.junit.jupiter.api.Test;

/**
 * The guards that ObjectPredicateExprFinalizer puts around the paths of an item filter.
 */
class ObjectPredicateExprFinalizerTest {

	/**
	 * Digs out the WHERE expression of the items iteration and renders it as image(children...),
	 * for example ROOT(and(...)).
	 */
	private static String filter(String predicate) {
		return tree(query("order.items{" + predicate + "}.sku").getQueryNode().getSelectNodes().get(0).getFromNode()
				.getWhereNode().getELNode());
	}

	@Test
	void pathGetsAHasValueGuard() {
		assertEquals("ROOT(and(hasValue(alias_1.price), >(alias_1.price, 10)))", filter("price > 10"));
		// Each side of an OR gets its own guard inside its branch, so an item lacking qty can
		// still pass on price.
		assertEquals("ROOT(or(and(hasValue(alias_1.qty), >(alias_1.qty, 1)), "
				+ "and(hasValue(alias_1.price), >(alias_1.price, 10))))", filter("qty > 1 or price > 10"));
		// Beside a hasValue call, the guard joins the AND that is there
		assertEquals("ROOT(and(hasValue(alias_1.price), hasValue(alias_1.qty), >(alias_1.price, 1)))",
				filter("hasValue(qty) and price > 1"));
	}

	@Test
	void isNullGetsAnIsPresentGuard() {
		// isPresent rather than hasValue, since hasValue would drop a null qty, which isNull must
		// still see to answer true.
		assertEquals("ROOT(and(isPresent(alias_1.qty), isNull(alias_1.qty)))", filter("isNull(qty)"));
	}

	@Test
	void pathCheckedByHasValueIsNotGuardedTwice() {
		assertEquals("ROOT(and(hasValue(alias_1.qty), >(alias_1.qty, 1)))", filter("hasValue(qty) and qty > 1"));
		// The condition of the if already checks price, so the then branch is left as it is.
		assertEquals("ROOT(ifThenElse(if(hasValue(alias_1.price)), then(>(alias_1.price, 10)), else(false)))",
				filter("if hasValue(price) then price > 10 else false"));
	}

	@Test
	void arithmeticAndNonBooleanFunctionsGuardTheirComparison() {
		// The guard lands on the path inside the arithmetic or the function call, and the
		// resulting AND wraps the whole comparison.
		assertEquals("ROOT(and(hasValue(alias_1.price), >(*(alias_1.price, 2), 20)))", filter("price * 2 > 20"));
		assertEquals("ROOT(and(hasValue(alias_1.tags), >(size(alias_1.tags), 1)))", filter("size(tags) > 1"));
	}
}
