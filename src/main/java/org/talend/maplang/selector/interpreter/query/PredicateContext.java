/*
 * Buffers predicate expressions as they are visited and groups them into entries, each tied to at
 * most one iteration node. finalizeWhereClausesIfNeeded then turns each entry that has an
 * iteration into a WhereNode on that iteration. Predicates seen before any iteration are held in a
 * first entry with no iteration. The first visit that comes with an iteration adopts that entry,
 * so the earlier record predicates join its WHERE clause. When a single entry never gets an
 * iteration, hasOnlyPredicateOnRecord and getPredicateExprOnRecord expose it instead. Several
 * expressions in one entry are combined under one AND node.
 */
package org.talend.maplang.selector.interpreter.query;

import java.util.ArrayList;
import java.util.List;

import org.talend.maplang.el.parser.DSELConstants;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.maplang.mql.parser.model.IterationNode;
import org.talend.maplang.mql.parser.model.WhereNode;

/**
 * Context used to keep track of the predicates visited.
 *
 * This class is used to buffer the predicates visited up until a choice is made and all buffered nodes can be attached
 * to the right iteration.
 */
public class PredicateContext {

    /**
     * Created lazily by getVisitedPredicates and stays null until the first visit, which the null
     * checks in finalizeWhereClausesIfNeeded and hasOnlyPredicateOnRecord rely on.
     */
    private List<VisitedPredicate> visitedPredicates;

    protected List<VisitedPredicate> getVisitedPredicates() {
        if(visitedPredicates == null) {
            visitedPredicates = new ArrayList<>();
        }
        return visitedPredicates;
    }

    public void onPredicateVisited(ELNode predicateExprNode, IterationNode iterationNode) {
        List<VisitedPredicate> visitedPredicates = getVisitedPredicates();

        // A lone entry is the only one that can be adopted, so an empty list or one with two or
        // more entries always gets a new entry. Example: record predicate p1, then p2 on iteration
        // I, gives one entry {I: p1, p2}; a later p3 on J then opens a second entry.
        if(visitedPredicates.isEmpty() || visitedPredicates.size() > 1) {
            visitedPredicates.add(new VisitedPredicate(predicateExprNode, iterationNode));
        } else {
            // size == 1
            VisitedPredicate visitedPredicate = visitedPredicates.get(0);

            if(visitedPredicate.hasIterationNode()) {
                // something went wrong it should not happen size == 1 => either no iteration node is used or one
                // iteration node is used per selectExpression
                visitedPredicates.add(new VisitedPredicate(predicateExprNode, iterationNode));
            } else {
                // The lone entry holds only record predicates so far, so it takes this iteration
                // and gains the new expression.
                visitedPredicate.setIterationNode(iterationNode);
                visitedPredicate.addExprNode(predicateExprNode);
            }
        }
    }

    public void onPredicateVisited(ELNode predicateExprNode) {
        List<VisitedPredicate> visitedPredicates = getVisitedPredicates();

        if(visitedPredicates.isEmpty()) {
            visitedPredicates.add(new VisitedPredicate(predicateExprNode, null));
        } else {
            // Without an iteration, the expression joins the most recent entry, whatever iteration
            // that entry has.
            VisitedPredicate lastVisitedPredicate = visitedPredicates.get(visitedPredicates.size()-1);
            lastVisitedPredicate.addExprNode(predicateExprNode);
        }
    }

    /**
     * Attach the WHERE clause to the visited iteration node if iteration nodes have been visited.
     */
    public void finalizeWhereClausesIfNeeded() {
        if(visitedPredicates != null && !visitedPredicates.isEmpty()) {
            for(VisitedPredicate visitedPredicate : visitedPredicates) {
                // Entries without an iteration get no WHERE clause here; their expressions are
                // read through getPredicateExprOnRecord.
                if(visitedPredicate.hasIterationNode()) {
                    // @todo : in case of multiple expr what happen if one use an iteration opened later => will have iterationNode == null
                    IterationNode iterationNode = visitedPredicate.getIterationNode();
                    WhereNode whereNode = new WhereNode();

                    if(visitedPredicate.hasMultipleExprNodes()) {
                        // need to put all expr together with an AND operator
                        ELNode rootNode = buildExprNode(visitedPredicate.getExprNodes());
                        whereNode.setELNode(rootNode);
                    } else {
                        whereNode.setELNode(visitedPredicate.getSingleExpr());
                    }

                    iterationNode.setWhereNode(whereNode);
                }
            }
        }
    }

    /**
     * Produces ROOT -> AND -> each expression with its own ROOT stripped; for example, [ROOT(a),
     * ROOT(b)] gives ROOT(AND(a, b)).
     */
    protected ELNode buildExprNode(List<ELNode> exprNodes) {
        ELNode rootNode = new ELNode(ELNodeType.ROOT);

        ELNode andNode = new ELNode(ELNodeType.AND, DSELConstants.AND);
        for(ELNode exprNode : exprNodes) {
            andNode.addChild(removeRoot(exprNode));
        }
        rootNode.addChild(andNode);

        return rootNode;
    }

    public boolean hasOnlyPredicateOnRecord() {
        return (visitedPredicates != null && visitedPredicates.size() == 1 && !visitedPredicates.get(0).hasIterationNode());
    }

    /**
     * Reads the field directly rather than through the lazy getter, so it throws if nothing has
     * been visited. It returns the first entry's expressions whether or not that entry has an
     * iteration.
     */
    public ELNode getPredicateExprOnRecord() {
        VisitedPredicate visitedPredicate = visitedPredicates.get(0);

        if(visitedPredicate.hasMultipleExprNodes()) {
            return buildExprNode(visitedPredicate.getExprNodes());
        }

        return visitedPredicate.getSingleExpr();
    }

    /**
     * Detaches and returns the first child of a ROOT node, changing the given node; other node
     * types are returned unchanged.
     */
    protected ELNode removeRoot(ELNode node) {
        if(node.getType() == ELNodeType.ROOT) {
            ELNode child = node.getChild(0);
            node.removeChild(child);
            return child;
        } else {
            return node;
        }
    }

    /**
     * One buffered group: the expressions that form a single WHERE clause and the iteration they
     * attach to, which is null while they apply to the record.
     */
    private static class VisitedPredicate {

        private IterationNode iterationNode;
        private List<ELNode> exprNodes;

        public VisitedPredicate(ELNode exprNode, IterationNode iterationNode) {
            this.iterationNode = iterationNode;
            this.exprNodes = new ArrayList<>();
            exprNodes.add(exprNode);
        }

        public boolean hasIterationNode() {
            return iterationNode != null;
        }

        public void setIterationNode(IterationNode iterationNode) {
            this.iterationNode = iterationNode;
        }

        public IterationNode getIterationNode() {
            return iterationNode;
        }

        public void addExprNode(ELNode exprNode) {
            if(exprNodes == null) {
                exprNodes = new ArrayList<>();
            }
            exprNodes.add(exprNode);
        }

        public boolean hasMultipleExprNodes() {
            return exprNodes.size() > 1;
        }

        public ELNode getSingleExpr() {
            return exprNodes.get(0);
        }

        public List<ELNode> getExprNodes() {
            return exprNodes;
        }

    }
}
