package org.talend.maplang.selector.interpreter.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.talend.maplang.selector.interpreter.TestData.query;
import static org.talend.maplang.selector.interpreter.TestData.tree;

import org.junit.jupiter.api.Test;
import org.talend.maplang.mql.parser.model.FromNode;
import org.talend.maplang.mql.parser.model.QueryNode;
import org.talend.maplang.mql.parser.model.SelectNode;
import org.talend.maplang.mql.parser.model.UnnestNode;

/**
 * The queries that QueryBuilder makes of selectors over the test order.
 */
class QueryBuilderTest {

	private static SelectNode select(String selector) {
		return query(selector).getQueryNode().getSelectNodes().get(0);
	}

	private static String content(SelectNode selectNode) {
		return tree(selectNode.getAssignContentNode().getExpressionNode().getELNode());
	}

	@Test
	void negativeIndexBindsASizeVariable() {
		QueryNode queryNode = query("order.items[-1].sku").getQueryNode();
		assertEquals("$size1", queryNode.getWithNodes().get(0).getVariable());
		assertEquals("ROOT(size(order.items))", tree(queryNode.getWithNodes().get(0).getELNode()));
		FromNode fromNode = queryNode.getSelectNodes().get(0).getFromNode();
		assertEquals("$i1", fromNode.getIndexVariable());
		assertEquals("ROOT(==($i1, -($size1, 1)))", tree(fromNode.getWhereNode().getELNode()));

		// Inside an iteration the size is bound per row, on the enclosing iteration
		fromNode = select("order.items.tags[-2..]").getFromNode();
		assertEquals("$size1", fromNode.getLetNodes().get(0).getVariable());
		assertEquals("ROOT(size(alias_1.tags))", tree(fromNode.getLetNodes().get(0).getELNode()));
		assertEquals("ROOT(>=($i1, -($size1, 2)))", tree(fromNode.getUnnestNode().getWhereNode().getELNode()));
	}

	@Test
	void arrayInsideArrayGivesAnUnnest() {
		SelectNode selectNode = select("order.items.tags");
		FromNode fromNode = selectNode.getFromNode();
		assertEquals("ROOT(order.items)", tree(fromNode.getSourceNode()));
		assertEquals("alias_1", fromNode.getAlias());
		UnnestNode unnestNode = fromNode.getUnnestNode();
		assertEquals("ROOT(alias_1.tags)", tree(unnestNode.getSourceNode()));
		assertEquals("alias_2", unnestNode.getAlias());
		assertEquals("ROOT(constantIfBlank(alias_2, null))", content(selectNode));
	}

	@Test
	void arrayAndObjectPredicatesOfAStepAreJoined() {
		FromNode fromNode = select("order.items[1..2]{price > 1}.sku").getFromNode();
		assertEquals("ROOT(and(and(>=($i1, 1), <=($i1, 2)), and(hasValue(alias_1.price), >(alias_1.price, 1))))",
				tree(fromNode.getWhereNode().getELNode()));
	}

	@Test
	void recordPredicateGivesIfThenElse() {
		SelectNode selectNode = select("order.customer{name == 'Ann'}.address.city");
		assertNull(selectNode.getFromNode());
		assertEquals("ROOT(ifThenElse(if(and(hasValue(order.customer.name), ==(order.customer.name, Ann))), "
				+ "then(order.customer.address.city), else(null)))", content(selectNode));
	}

	@Test
	void choiceTakesTheAlternativeThatFits() {
		// customer: null or Customer; contact: Email or Phone
		assertEquals("ROOT(constantIfBlank(customer.address.city, null))", content(select("customer.address.city")));
		assertEquals("ROOT(constantIfBlank(contact.email, null))", content(select("contact.email")));
		assertEquals("ROOT(constantIfBlank(contact.phone, null))", content(select("contact.phone")));
	}
}
