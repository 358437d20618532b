/*
 * Checks the query that QueryBuilder makes of a selector on the test order by walking its parsed
 * model. A range on an array nested in another array needs that inner array's size, which is
 * computed per outer item.
 */
package org.talend.maplang.selector.interpreter.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.talend.maplang.selector.interpreter.TestData.query;
import static org.talend.maplang.selector.interpreter.TestData.tree;

import org.junit.jupiter.api.Test;
import org.talend.maplang.mql.parser.model.FromNode;
import org.talend.maplang.mql.parser.model.QueryNode;

/**
 * The queries that QueryBuilder makes of selectors over the test order.
 */
class QueryBuilderTest {

	@Test
	void sizeOfANestedArrayIsALetOnTheEnclosingIteration() {
		// The open range -2.. keeps the last two tags of each item, which needs each item's own
		// tags count.
		QueryNode queryNode = query("order.items.tags[-2..]").getQueryNode();
		// No WITH clause: the size is computed inside the iteration rather than ahead of the
		// query.
		assertTrue(queryNode.getWithNodes().isEmpty());
		FromNode fromNode = queryNode.getSelectNodes().get(0).getFromNode();
		assertEquals("$size1", fromNode.getLetNodes().get(0).getVariable());
		assertEquals("ROOT(size(alias_1.tags))", tree(fromNode.getLetNodes().get(0).getELNode()));
		// For a tags array of size 3, $i1 >= 3 - 2 keeps indexes 1 and 2, the last two.
		assertEquals("ROOT(>=($i1, -($size1, 2)))", tree(fromNode.getUnnestNode().getWhereNode().getELNode()));
	}
}
