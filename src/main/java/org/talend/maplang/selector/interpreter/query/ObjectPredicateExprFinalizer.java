package org.talend.maplang.selector.interpreter.query;

import java.util.ArrayList;
import java.util.List;

import org.talend.maplang.el.interpreter.api.ExprLangFunction;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.selector.interpreter.Messages;
import org.talend.maplang.selector.interpreter.SelectorQueryException;
import org.talend.maplang.selector.interpreter.model.SelectorNode;
import org.talend.maplang.selector.parser.DSSLConstants;

/**
 * This class is in charge of {@link ELNode} finalization for object predicates.
 * <p>
 * This process consists of adding root path existence check where appropriate.
 */
public class ObjectPredicateExprFinalizer {
	private MqlInterpreterContext context;

	/**
	 * Constructor.
	 * @param context {@link MqlInterpreterContext} instance
	 */
	public ObjectPredicateExprFinalizer(MqlInterpreterContext context) {
		this.context = context;
	}
	
	/**
	 * Applies necessary transformations to predicate expression nodes so that Object access safety is ensured.
	 * 
	 * For instance if a predicate expression contains some paths that are not null safe, then this method inserts
	 * hasValue expressions where appropriate.<br>
	 * This process can change the original model.
	 * 
	 * @param exprNode Expression node
	 * @return The transformed ELNode
	 */
	public ELNode finalize(ELNode exprNode) {
		// Find any path in there
		HPathNodeCollector pathNodeCollector = new HPathNodeCollector();
		// The collector is given the DSL content before it walks the expression.
		pathNodeCollector.setDslContent(context.getDslContent());
		exprNode.accept(pathNodeCollector);
		List<ELNode> foundPathNodes = pathNodeCollector.getFoundPathNodes();

		List<ELNode> nodesToHandle = new ArrayList<>();
		// hasValue arguments are converted in a first pass, before any needToHandle check. That
		// way their SelectorNode marks already exist when the other paths are examined.
		for (ELNode pathNode : foundPathNodes) {
			if (isHasValueCallCtx(pathNode)) {
				// Path already checked by a hasValue() call: only mark it as handled
				convertNodeIfNeeded(pathNode);
			}
			else {
				// Other paths must be examined to determine if a hasValue safety must be added
				nodesToHandle.add(pathNode);
			}
		}
		
		if (!nodesToHandle.isEmpty()) {
			for (ELNode pathNode : nodesToHandle) {
				// needToHandle is evaluated after each earlier handle call has reshaped the tree.
				// A path already guarded by an inserted AND is therefore not wrapped again.
				if (needToHandle(pathNode)) {
					handle(pathNode, pathNode);
				}
			}
		}

		return exprNode;
	}

	/**
	 * Indicates if the path is the argument of a hasValue() function call.
	 * <p>
	 * For example:
	 * <pre>
	 * hasValue(field1) and field2 = &quot;a&quot;
	 * </pre>
	 * 
	 * @param pathNode Node corresponding to the Path to check
	 * @return true if the parent node of the Path is a hasValue() function call.
	 */
	protected boolean isHasValueCallCtx(ELNode pathNode) {
		// The path node must have a parent. The name compare ignores case, so "HasValue(x)" also
		// counts.
		return pathNode.getParent().getType() == ELNodeType.FUNCTION_CALL
				&& "hasValue".toLowerCase().equals(pathNode.getParent().getImage().toLowerCase());
	}
	
	/**
	 * Converts part of the model so that the path checked by a hasValue() call is marked as handled.
	 * 
	 * @param pathNode Node corresponding to the Path
	 */
	protected void convertNodeIfNeeded(ELNode pathNode) {
		// The hasValue call is rebuilt as SelectorNodes and its parent marked for the path. Only
		// an AND or CONDITION parent is rewritten; under any other parent nothing is changed or
		// marked.
		ELNode hasValueFuncNode = pathNode.getParent();
		ELNode hasValFuncParentNode = hasValueFuncNode.getParent();
		if (hasValFuncParentNode != null) {
			String path = pathNode.getImage();

			// AND case: rebuild the AND node as a SelectorNode
			if (hasValFuncParentNode.getType() == ELNodeType.AND) {
				ELNode mainParent = hasValFuncParentNode.getParent();
				
				// The index is taken before removal so the new AND goes back to the same position
				// in mainParent.
				int andIndex = mainParent.getChildIndex(hasValFuncParentNode);
				mainParent.removeChild(hasValFuncParentNode);
				
				// Use a SelectorNode to actually mark this original path as handled
				SelectorNode selectorAndNode = new SelectorNode(ELNodeType.AND, DSSLConstants.AND);
				List<ELNode> andNodeChildren = new ArrayList<>(hasValFuncParentNode.getChildren());
				for (int i = 0 ; i < andNodeChildren.size(); i++) {
					ELNode child = andNodeChildren.get(i);
					// Each child is detached from the old AND before it is re-added, so none keeps
					// a stale parent. Children keep their order because child i is added at index
					// i.
					hasValFuncParentNode.removeChild(child);
					if (child == hasValueFuncNode) {
						// Use a SelectorNode to actually mark this original path as handled
						SelectorNode selectorHasValueFuncNode = new SelectorNode(ELNodeType.FUNCTION_CALL, "hasValue");
						SelectorNode selectorPathNode = new SelectorNode(ELNodeType.HPATH, path);
						selectorHasValueFuncNode.addChild(selectorPathNode);
						selectorAndNode.addChild(selectorHasValueFuncNode, i);
					}
					else {
						selectorAndNode.addChild(child, i);
					}
				}
				mainParent.addChild(selectorAndNode, andIndex);
				// Add the current path to the handled path list
				selectorAndNode.addHandledPath(path);
			}
			else if (hasValFuncParentNode.getType() == ELNodeType.CONDITION) {
				// Condition case: replace the hasValue() call by a SelectorNode
				hasValFuncParentNode.removeChild(hasValueFuncNode);
				
				// Use a SelectorNode to actually mark this original path as handled
				SelectorNode selectorHasValueFuncNode = new SelectorNode(ELNodeType.FUNCTION_CALL, "hasValue");
				SelectorNode selectorPathNode = new SelectorNode(ELNodeType.HPATH, path);
				selectorHasValueFuncNode.addChild(selectorPathNode);
				hasValFuncParentNode.addChild(selectorHasValueFuncNode);
				// Add the current path to the handled path list
				selectorHasValueFuncNode.addHandledPath(path);
			}
		}
	}
	
	/**
	 * Walks up to the root. Returns false when an ancestor SelectorNode already handles the path,
	 * or when the path sits in a THEN branch whose condition expression handles it.
	 */
	protected boolean needToHandle(ELNode pathNode) {
		String path = pathNode.getImage();
		
		// Make sure unwanted duplicates are avoided: if inside a node that already handles the same path, then the path is null safe
		ELNode parent = pathNode.getParent();
		while (parent != null) {
			if (parent instanceof SelectorNode && ((SelectorNode) parent).isHandled(path)) {
				return false;
			}
			else if (parent.getType() == ELNodeType.THEN) {
				// Check condition for same handled path
				ELNode ifThenElseNode = parent.getParent();
				int thenIndex = ifThenElseNode.getChildIndex(parent);
				// Relies on the condition node sitting directly before its THEN sibling in the
				// if-then-else node.
				ELNode conditionNode = ifThenElseNode.getChild(thenIndex - 1);
				ELNode conditionExprNode = conditionNode.getChild(0);
				
				if (conditionExprNode instanceof SelectorNode && ((SelectorNode) conditionExprNode).isHandled(path)) {
					return false;
				}
			}
			parent = parent.getParent();
		}
		return true;
	}

	/**
	 * Adds necessary transformations on tree nodes so that the input Path does not fail because of accessing a missing Object value.
	 * <p>
	 * This recursive method modifies the parse tree only if deemed necessary.<br>
	 * The choice of node modification is made according to the node position relative to its parents.
	 * 
	 * @param pathNode Instance of Path
	 * @param targetNode Node to protect, first the path node itself then one of its ancestors on recursion
	 */
	protected void handle(ELNode pathNode, ELNode targetNode) {
		// The rule depends on the parent of the target. In boolean positions (ROOT, CONDITION, OR)
		// the target is wrapped as AND(hasValue(path), target). In value positions it is replaced
		// by constantIfBlank(path, null). Arithmetic climbs to the operator node, so these rules
		// then apply to the whole arithmetic expression.
		String path = pathNode.getImage();
		ELNode targetParentNode = targetNode.getParent();
		
		switch (targetParentNode.getType()) {
		case ROOT:
		case CONDITION:
			insertHasValueCall(pathNode, targetNode);
			break;
		case EXPR_BLOCK:
		case ASSIGN:
		case CASE:
		case DEFAULT:
		case THEN:
		case ELSE:
			insertConstantIfBlankCall(pathNode, targetNode);
			break;
		case NOT:
			// Find the top level NOT node where to effectively place the check
			ELNode localTargetNode = checkNot(targetNode);
			handle(pathNode, localTargetNode);
			break;
		case AND:
			// An AND already built here gets the check added as its first operand instead of a
			// second wrapping AND.
			if (targetParentNode instanceof SelectorNode) {
				SelectorNode selectorAndNode = (SelectorNode) targetParentNode;
				if (! selectorAndNode.isHandled(path)) {
					addHandledPath(selectorAndNode, path);
				}
			}
			else {
				insertHasValueCall(pathNode, targetNode);
			}
			break;
		case OR:
			insertHasValueCall(pathNode, targetNode);
			break;
		case PLUS:
		case MINUS:
		case MULTIPLY:
		case DIVIDE:
		case MODULO:
			handle(pathNode, targetParentNode);
			break;
		case EQUAL:
		case GREATER_OR_EQUAL:
		case GREATER_THAN:
		case NOT_EQUAL:
		case LOWER_OR_EQUAL:
		case LOWER_THAN:
			// The check guards the comparison node, not the path alone. If the comparison sits in
			// a SelectorNode AND, the check is added to that AND instead.
			if (targetParentNode.getParent() instanceof SelectorNode && targetParentNode.getParent().getType() == ELNodeType.AND) {
				SelectorNode selectorAndNode = (SelectorNode) targetParentNode.getParent();
				if (! selectorAndNode.isHandled(path)) {
					addHandledPath(selectorAndNode, path);
				}
			}
			else {
				insertHasValueCall(pathNode, targetParentNode);
			}
			break;
		case FUNCTION_CALL:
			String functionName = targetParentNode.getImage();
			
			// isMissing is left unchanged, and isNull(path) becomes AND(isPresent(path),
			// isNull(path)). Any other function must be known to the context, or a
			// SelectorQueryException is thrown with the call's range.
			if ("isMissing".toLowerCase().equals(functionName.toLowerCase())) {
				// Nothing to do
			}
			else if ("isNull".toLowerCase().equals(functionName.toLowerCase())) {
				insertIsPresentCall(pathNode, targetParentNode);
			}
			else {
				ExprLangFunction function = context.getFunction(functionName);
				if (function == null) {
					throw new SelectorQueryException(Messages.getMessage("QueryBuilder.unknownFunction", functionName), context.getDslContent(), targetParentNode.getRange());
				}
				// Only a function whose single result class is Boolean gets the check wrapped
				// around the call. Other calls are protected as a value through their own parent.
				if (function.isSingleClassResult() && function.getResultClass().equals(Boolean.class)) {
					// Force a hasValue push down if a boolean result is returned
					insertHasValueCall(pathNode, targetParentNode);
				}
				else {
					// Not a boolean: protect the function call itself
					handle(pathNode, targetParentNode);
				}
			}
			break;
		// Other parent types are left untouched.
		default:
		}
	}
	
	/**
	 * The check goes in at index 0, ahead of the operands it guards, and the AND is marked for the
	 * path.
	 */
	protected void addHandledPath(SelectorNode andNode, String path) {
		SelectorNode hasValueFuncNode = new SelectorNode(ELNodeType.FUNCTION_CALL, "hasValue");
		SelectorNode argNode = new SelectorNode(ELNodeType.HPATH, path);
		hasValueFuncNode.addChild(argNode);
		andNode.addChild(hasValueFuncNode, 0);
		// Add the current path to the handled path list
		andNode.addHandledPath(path);
	}
	
	protected void insertHasValueCall(ELNode pathNode, ELNode targetNode) {
		insertFunctionCall("hasValue", pathNode, targetNode);
	}

	protected void insertIsPresentCall(ELNode pathNode, ELNode targetNode) {
		insertFunctionCall("isPresent", pathNode, targetNode);
	}

	/**
	 * Result: the target's slot in its parent becomes AND(functionName(path), target), with the
	 * AND marked for the path.
	 */
	protected void insertFunctionCall(String functionName, ELNode pathNode, ELNode targetNode) {
		String path = pathNode.getImage();
		ELNode targetParentNode = targetNode.getParent();
		
		// Use a SelectorNode to actually mark this original path as handled
		SelectorNode selectorAndNode = new SelectorNode(ELNodeType.AND, DSSLConstants.AND);
		SelectorNode hasValueFuncNode = new SelectorNode(ELNodeType.FUNCTION_CALL, functionName);
		SelectorNode argNode = new SelectorNode(ELNodeType.HPATH, path);
		hasValueFuncNode.addChild(argNode);
		selectorAndNode.addChild(hasValueFuncNode);

		// The index is taken before removal so the new AND keeps the target's position.
		int childIndex = targetParentNode.getChildIndex(targetNode);
		// Reset targetNode parent before adding it to new parent
		targetParentNode.removeChild(targetNode);
		targetParentNode.addChild(selectorAndNode, childIndex);
		selectorAndNode.addChild(targetNode);
		// Add the current path to the handled path list
		selectorAndNode.addHandledPath(path);
	}

	// Replaces the target node by a constantIfBlank(path, null) call
	protected void insertConstantIfBlankCall(ELNode pathNode, ELNode targetNode) {
		String path = pathNode.getImage();
		ELNode parentNode = targetNode.getParent();
		
		SelectorNode constIfBlankFuncNode = new SelectorNode(ELNodeType.FUNCTION_CALL, "constantIfBlank");
		SelectorNode argNode = new SelectorNode(ELNodeType.HPATH, path);
		constIfBlankFuncNode.addChild(argNode);
		
		SelectorNode nullNode = new SelectorNode(ELNodeType.NULL_LITERAL, "null");
		constIfBlankFuncNode.addChild(nullNode);

		// The index is taken before removal so the call keeps the target's position. The removed
		// target is not kept.
		int childIndex = parentNode.getChildIndex(targetNode);
		// Reset targetNode parent before adding it to new parent
		parentNode.removeChild(targetNode);
		parentNode.addChild(constIfBlankFuncNode, childIndex);		
	}
	
	/**
	 * Top most root location for NOT expression (could be invoked several times if inside several NOT expressions).
	 * @param node {@link ELNode} instance
	 * @return Top most root node of the NOT expression
	 */
	protected ELNode checkNot(ELNode node) {
		// Returns the node itself when its parent is not a NOT.
		ELNode myNode = node;
		ELNode parent = node.getParent();
		while (parent != null && parent.getType() == ELNodeType.NOT) {
			myNode = parent;
			parent = parent.getParent();
		}
		return myNode;
	}
}
