/*
 * Translates a parsed selector (a chain of location steps that may carry array and object
 * predicates) into an MQL script tree, guided by the input schema. buildQuery starts a recursive
 * walk. visitLocationStep resolves each step name against the current schema, and visitSchema
 * emits nodes for what it resolved to. The first array met becomes a FROM and deeper arrays become
 * UNNESTs, each with a fresh alias that starts the path for the following steps. Predicates become
 * EL expressions handed to a shared PredicateContext, which at the last step decides how the
 * select expression is wrapped. Choice schemas are settled by a dry walk over each alternative
 * that builds nothing, and counters on the builder name the generated variables, so the builder
 * keeps state between calls.
 */
package org.talend.maplang.selector.interpreter.query;

import java.util.List;

import org.talend.maplang.el.parser.DslContent;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.impl.schema.ChoiceMqlSchema;
import org.talend.maplang.mql.interpreter.impl.schema.MqlSchemaAlternative;
import org.talend.maplang.mql.interpreter.impl.schema.RecordMqlSchema;
import org.talend.maplang.mql.interpreter.schema.MqlSchema;
import org.talend.maplang.mql.interpreter.schema.MqlSchemaField;
import org.talend.maplang.mql.parser.model.AssignContentNode;
import org.talend.maplang.mql.parser.model.ExpressionNode;
import org.talend.maplang.mql.parser.model.FromNode;
import org.talend.maplang.mql.parser.model.IterationNode;
import org.talend.maplang.mql.parser.model.LetNode;
import org.talend.maplang.mql.parser.model.NestedIterationNode;
import org.talend.maplang.mql.parser.model.QueryNode;
import org.talend.maplang.mql.parser.model.ScriptNode;
import org.talend.maplang.mql.parser.model.SelectNode;
import org.talend.maplang.mql.parser.model.UnnestNode;
import org.talend.maplang.mql.parser.model.WithNode;
import org.talend.maplang.selector.interpreter.Messages;
import org.talend.maplang.selector.interpreter.SelectorQueryException;
import org.talend.maplang.selector.parser.DSSLConstants;
import org.talend.maplang.selector.parser.model.ArrayPredicate;
import org.talend.maplang.selector.parser.model.LocationStep;
import org.talend.maplang.selector.parser.model.ObjectPredicate;
import org.talend.maplang.selector.parser.model.Selector;

public class QueryBuilder {
    /**
     * Supplies the DslContent used for new script nodes and error locations, and is passed to the
     * object predicate finalizer.
     */
    private MqlInterpreterContext interpreterContext;

    /**
     * Name of the input; a first step equal to it addresses the whole input record. It must be set
     * before a record input is visited, since it is dereferenced there.
     */
    private String inputName;

    /**
     * Schema the first step is resolved against; buildQuery refuses to run while it is null.
     */
    private MqlSchema inputMqlSchema;

    private static final String INDEX_VAR_NAME_PREFIX = "$i";

    /**
     * Last number used for $i index variables; reset by each buildQuery, so the first array
     * predicate of every query gets $i1.
     */
    private int indexVarNameCounter = 0;

    private static final String ALIAS_PREFIX = "alias_";

    /**
     * Last number used for aliases, also reset per build, so the first iteration of a query is
     * alias_1.
     */
    private int aliasCounter = 0;

    private static final String SIZE_VAR_NAME_PREFIX = "$size";

    /**
     * Last number used for $size variables; buildQuery does not reset it, so these names keep
     * growing over the builder's lifetime.
     */
    private int sizeVarNameCounter = 0;

    /**
     * Collects the predicate expressions met along the selector, each with the iteration it
     * belongs to, and decides at the last step how the selected value is guarded; one instance
     * serves every build of this builder.
     */
    private PredicateContext predicateContext;

    public QueryBuilder(MqlInterpreterContext context) {
        interpreterContext = context;
        predicateContext = new PredicateContext();
    }

    protected DslContent getDslContent() {
        return interpreterContext.getDslContent();
    }

    public void setInputName(String inputName) {
        this.inputName = inputName;
    }

    public void setInputMqlSchema(MqlSchema inputMqlSchema) {
        this.inputMqlSchema = inputMqlSchema;
    }

    /**
     * A selector with no location step selects the whole input. Otherwise one query with one
     * select is created and filled by the recursive walk, starting at the first step with an empty
     * path, no enclosing iteration and the root flag set.
     */
    public ScriptNode buildQuery(Selector selector) throws SelectorQueryException {
        if (inputMqlSchema == null) {
            throw new SelectorQueryException(Messages.getMessage("QueryBuilder.noInputSchema"));
        }

        // Resetting here makes names restart at $i1 and alias_1 for each query built.
        indexVarNameCounter = 0;
        aliasCounter = 0;

        ScriptNode scriptNode = new ScriptNode(interpreterContext.getDslContent());

        if (!selector.hasLocationStep()) {
            scriptNode.setSelectAll(true);
        } else {
            QueryNode queryNode = new QueryNode();
            scriptNode.setQueryNode(queryNode);

            SelectNode selectNode = new SelectNode();
            queryNode.addSelectNode(selectNode);

            visitLocationStep(selector.getLocationStep(), inputMqlSchema, new Path(), queryNode, selectNode, null, true);
        }

        return scriptNode;
    }

    /**
     * Resolves one step name against the schema reached by the previous step and passes the result
     * to visitSchema. The name is appended to the path first, so the path always ends with the
     * step being resolved. Example: with input in holding a field items, the selector in.items
     * first keeps the record, then looks up items in it with path in.items.
     */
    protected void visitLocationStep(LocationStep locationStep, MqlSchema schema, Path path, QueryNode queryNode,
            SelectNode selectNode, IterationNode iterationNode, boolean root) {
        String stepName = locationStep.getStepName();
        path.addStep(stepName);

        MqlSchema.SchemaType schemaType = schema.getSchemaType();
        switch (schemaType) {
        case RECORD:
            // At the root, a record input is addressed either by its own name, which keeps the
            // whole record, or directly by one of its fields; in the second case the path starts
            // with the field name, not the input name.
            if (root && inputName.equals(stepName)) {
                visitSchema(locationStep, schema, path, queryNode, selectNode, iterationNode);
            } else {
                RecordMqlSchema recordSchema = (RecordMqlSchema) schema;
                MqlSchemaField field = recordSchema.getField(stepName);
                if (field == null) {
                    throw new SelectorQueryException(Messages.getMessage("QueryBuilder.unknownField", stepName),
                            getDslContent(), locationStep.getRange());
                }
                MqlSchema fieldSchema = field.getSchema();
                visitSchema(locationStep, fieldSchema, path, queryNode, selectNode, iterationNode);
            }
            break;
        case ARRAY:
            // An array is accepted only as the input itself, and its step name is not compared
            // with inputName. Elsewhere an array schema here means the previous step's items are
            // themselves arrays, which a further step cannot enter.
            if (root) {
                visitSchema(locationStep, schema, path, queryNode, selectNode, iterationNode);
            } else {
                throw new SelectorQueryException(Messages.getMessage("QueryBuilder.invalidSelector"));
            }
            break;
        default:
            throw new SelectorQueryException(Messages.getMessage("QueryBuilder.invalidSelector"));
        }
    }

    /**
     * Emits the nodes for one resolved schema, then either recurses into the next step or, at the
     * last step, sets the select expression. Records only add their object predicate, arrays open
     * an iteration whose alias starts a new path, choices are replaced by the first alternative
     * that fits the remaining steps, and other types end the selector.
     */
    protected void visitSchema(LocationStep locationStep, MqlSchema schema, Path path, QueryNode queryNode,
            SelectNode selectNode, IterationNode iterationNode) {
        IterationNode currentIteration = null;
        MqlSchema nextSchema = schema;
        String alias = null;

        MqlSchema.SchemaType schemaType = schema.getSchemaType();
        switch (schemaType) {
        case RECORD:
            // Index predicates have no meaning on a record; the error points at the first one.
            if (locationStep.hasArrayPredicates()) {
                ArrayPredicate arrayPredicate = locationStep.getArrayPredicate(0);
                throw new SelectorQueryException(Messages.getMessage("QueryBuilder.arrayPredicateOnRecord"),
                        getDslContent(), arrayPredicate.getRange());
            }
            if (locationStep.hasObjectPredicate()) {
                // On a record, the predicate is built against the current dotted path and
                // registered with no iteration.
                ELNode predicateExprNode = visitObjectPredicate(locationStep.getObjectPredicate(), path.get());
                predicateContext.onPredicateVisited(predicateExprNode);
            }
            break;
        case ARRAY:
            String sourcePath = path.get();
            String sizeVarName = null;
            // A size variable is needed only when a negative index must be turned into a position
            // counted from the end.
            if (hasNegativeIndexArrayPredicates(locationStep)) {
                sizeVarName = getSizeVariableName();
            }
            // generate iteration node
            if (iterationNode == null) { // first iteration
                // The first array becomes the FROM of the select, and its size, if needed, a WITH
                // variable on the query.
                if (sizeVarName != null) {
                    WithNode withNode = new WithNode();
                    withNode.setVariable(sizeVarName);
                    withNode.setELNode(buildLengthExpr(sourcePath));
                    queryNode.addWithNode(withNode);
                }

                currentIteration = new FromNode();
                selectNode.setFromNode((FromNode) currentIteration);
            } else { // nested iteration
                // A deeper array becomes an UNNEST of the enclosing iteration, which must be a
                // NestedIterationNode, and its size a LET on that iteration, computed from the
                // path relative to the enclosing alias.
                if (sizeVarName != null) {
                    LetNode letNode = new LetNode();
                    letNode.setVariable(sizeVarName);
                    letNode.setELNode(buildLengthExpr(sourcePath));
                    iterationNode.addLetNode(letNode);
                }

                currentIteration = new UnnestNode();
                ((NestedIterationNode) iterationNode).setUnnestNode((UnnestNode) currentIteration);
            }
            // The source is the path accumulated up to this array, e.g. in.items, or alias_1.lines
            // inside an outer iteration.
            currentIteration.setSourceNode(buildSourceNode(sourcePath));
            alias = getAlias();
            currentIteration.setAlias(alias);
            if (locationStep.hasPredicates()) {
                visitPredicatesOnArray(locationStep, currentIteration, alias, sizeVarName);
            }

            // Following steps see the item schema, not the array.
            nextSchema = schema.getItemSchema();
            break;
        case CHOICE:
            // Without a further step the choice itself is selected. With one, the same step is
            // visited again against the chosen alternative, which does all remaining work; hence
            // the return.
            if (locationStep.hasLocationStep()) {
                ChoiceMqlSchema choiceSchema = (ChoiceMqlSchema) schema;
                MqlSchema altSchema = getValidAlternative(locationStep, choiceSchema);
                if (altSchema != null) {
                    visitSchema(locationStep, altSchema, path, queryNode, selectNode, iterationNode);
                    return;
                } else {
                    throw new SelectorQueryException(Messages.getMessage("QueryBuilder.invalidAlternativeInChoice"));
                }
            }
            break;
        default:
            // A schema that is neither record, array nor choice cannot take another step.
            if (locationStep.hasLocationStep()) {
                LocationStep extraLocationStep = locationStep.getLocationStep();
                throw new SelectorQueryException(Messages.getMessage("QueryBuilder.extraLocationStepFound", extraLocationStep.getStepName()),
                        getDslContent(), extraLocationStep.getRange());
            }
        }

        Path nextPath;
        // Steps under records keep extending the same path. After an iteration, items are reached
        // through the alias, so a new path starts with it, e.g. alias_1 rather than in.items.
        if (currentIteration == null) {
            nextPath = path;
        } else {
            nextPath = new Path();
            if (alias != null) {
                nextPath.addStep(alias);
            }
        }

        if (locationStep.hasLocationStep()) {
            // A step without its own iteration passes the enclosing one on, so a later array nests
            // under the nearest array above it.
            if (currentIteration == null) {
                currentIteration = iterationNode;
            }
            visitLocationStep(locationStep.getLocationStep(), nextSchema, nextPath, queryNode, selectNode,
                    currentIteration, false);
        } else {
            // Last step: the predicate context settles its where clauses first. If it then reports
            // predicates on records only, the value is guarded by their condition; otherwise it is
            // wrapped in constantIfBlank.
            predicateContext.finalizeWhereClausesIfNeeded();
            ExpressionNode expressionNode = null;
            if (predicateContext.hasOnlyPredicateOnRecord()) {
                expressionNode = buildSelectExpressionWithPredicatesOnRecord(nextPath);
            } else {
                expressionNode = buildSelectExpression(nextPath);
            }
            AssignContentNode assignContentNode = new AssignContentNode();
            assignContentNode.setExpressionNode(expressionNode);
            selectNode.setAssignContentNode(assignContentNode);
        }
    }

    /**
     * Tries alternatives in the order getAlternatives returns them and returns the first whose
     * schema can take the remaining steps, or null if none can. The trial walk builds no nodes,
     * and a SelectorQueryException from it only means the alternative does not fit. Example: for a
     * choice of a string and a record with field name, a following step name picks the record.
     */
    protected MqlSchema getValidAlternative(LocationStep locationStep, ChoiceMqlSchema choiceSchema) {
        MqlSchema validAltSchema = null;
        for (MqlSchemaAlternative alternative : choiceSchema.getAlternatives()) {
            MqlSchema altSchema = alternative.getSchema();
            try {
                visitAlternativeSchema(locationStep, altSchema);
                validAltSchema = altSchema;
            } catch (SelectorQueryException e) {
                continue;
            }
            break;
        }
        return validAltSchema;
    }

    /**
     * Mirrors visitSchema without building anything or looking at predicates: arrays are entered
     * through their item schema, choices recurse into their own first fitting alternative, and any
     * other type throws if a step remains. The exceptions here carry no message because they serve
     * only as a no-match signal.
     */
    protected void visitAlternativeSchema(LocationStep locationStep, MqlSchema schema) {
        MqlSchema nextSchema = schema;

        MqlSchema.SchemaType schemaType = schema.getSchemaType();
        switch (schemaType) {
        case RECORD:
            break;
        case ARRAY:
            nextSchema = schema.getItemSchema();
            break;
        case CHOICE:
            if (locationStep.hasLocationStep()) {
                ChoiceMqlSchema choiceSchema = (ChoiceMqlSchema) schema;
                MqlSchema altSchema = getValidAlternative(locationStep, choiceSchema);
                if (altSchema != null) {
                    visitAlternativeSchema(locationStep, altSchema);
                    return;
                } else {
                    throw new SelectorQueryException(Messages.getMessage("QueryBuilder.invalidAlternativeInChoice"));
                }
            }
            break;
        default:
            if (locationStep.hasLocationStep()) {
                throw new SelectorQueryException();
            }
        }

        if (locationStep.hasLocationStep()) {
            visitAlternativeStep(locationStep.getLocationStep(), nextSchema);
        }
    }

    /**
     * Mirrors the non-root part of visitLocationStep, but accepts only a record holding the named
     * field; an array or choice met directly as the parent of a step rejects the alternative.
     */
    protected void visitAlternativeStep(LocationStep locationStep, MqlSchema schema) {
        String stepName = locationStep.getStepName();

        MqlSchema.SchemaType schemaType = schema.getSchemaType();
        switch (schemaType) {
        case RECORD:
            RecordMqlSchema recordSchema = (RecordMqlSchema) schema;
            MqlSchemaField field = recordSchema.getField(stepName);
            if (field == null) {
                throw new SelectorQueryException();
            }
            MqlSchema fieldSchema = field.getSchema();
            visitAlternativeSchema(locationStep, fieldSchema);
            break;
        default: // ARRAY - combining different cardinalities, CHOICE - nested choice
            throw new SelectorQueryException();
        }
    }

    /**
     * Builds ifThenElse(condition, path, null), giving the value only when the record predicates
     * hold. The condition loses its ROOT through removeRoot, so the expression held by the
     * predicate context is changed in place.
     */
    protected ExpressionNode buildSelectExpressionWithPredicatesOnRecord(Path path) {
        ELNode finalExprNode = predicateContext.getPredicateExprOnRecord();
        String selectPath = path.get();

        // root
        ELNode rootNode = new ELNode(ELNodeType.ROOT);

        // if then else
        ELNode ifThenElseNode = new ELNode(ELNodeType.IF_THEN_ELSE, "ifThenElse");

        // if
        ELNode ifNode = new ELNode(ELNodeType.CONDITION, "if");
        ifNode.addChild(removeRoot(finalExprNode));
        ifThenElseNode.addChild(ifNode);

        // then
        ELNode thenNode = new ELNode(ELNodeType.THEN, "then");
        ELNode pathNode = new ELNode(ELNodeType.HPATH, selectPath);
        thenNode.addChild(pathNode);
        ifThenElseNode.addChild(thenNode);

        // else
        ELNode elseNode = new ELNode(ELNodeType.ELSE, "else");
        ELNode nullNode = new ELNode(ELNodeType.NULL_LITERAL, "null");
        elseNode.addChild(nullNode);
        ifThenElseNode.addChild(elseNode);

        rootNode.addChild(ifThenElseNode);

        // expression
        ExpressionNode expressionNode = new ExpressionNode();
        expressionNode.setELNode(rootNode);
        return expressionNode;
    }

    /**
     * Builds constantIfBlank(path, null), so a blank value at the path is selected as null.
     */
    protected ExpressionNode buildSelectExpression(Path path) {
        String selectPath = path.get();

        // root
        ELNode rootNode = new ELNode(ELNodeType.ROOT);

        // constantIfBlank function
        ELNode constIfBlankFuncNode = new ELNode(ELNodeType.FUNCTION_CALL, "constantIfBlank");
        ELNode pathNode = new ELNode(ELNodeType.HPATH, selectPath);
        constIfBlankFuncNode.addChild(pathNode);
        ELNode nullNode = new ELNode(ELNodeType.NULL_LITERAL, "null");
        constIfBlankFuncNode.addChild(nullNode);
        rootNode.addChild(constIfBlankFuncNode);

        // expression
        ExpressionNode expressionNode = new ExpressionNode();
        expressionNode.setELNode(rootNode);
        return expressionNode;
    }

    /**
     * Descends one item level per array predicate on the step; with two predicates, an array of
     * arrays of strings yields the string schema.
     */
    protected MqlSchema getNextSchemaForMultipleArrayPredicates(MqlSchema schema, LocationStep locationStep) {
        MqlSchema returnedSchema = schema;
        for (int dimension = locationStep.getArrayPredicatesSize(); dimension > 0; dimension--) {
            returnedSchema = returnedSchema.getItemSchema();
        }

        return returnedSchema;
    }

    /**
     * True as soon as one array predicate uses a negative index; a step with none gives false.
     */
    protected boolean hasNegativeIndexArrayPredicates(LocationStep locationStep) {
        List<ArrayPredicate> arrayPredicates = locationStep.getArrayPredicates();
        for (ArrayPredicate arrayPredicate : arrayPredicates) {
            if (arrayPredicate.hasNegativeIndex()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when every array predicate is a single non-negative index, and also when the step has
     * none.
     */
    protected boolean isSinglePositiveIndexArrayPredicates(LocationStep locationStep) {
        List<ArrayPredicate> arrayPredicates = locationStep.getArrayPredicates();
        for (ArrayPredicate arrayPredicate : arrayPredicates) {
            if (arrayPredicate.getType() != ArrayPredicate.Type.SINGLE || arrayPredicate.getIndex() < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends each index between the bracket constants, so path a with indexes 0 and 2 becomes
     * a[0][2]. The path must already hold a step, since Path creates its buffer only in addStep.
     */
    protected void handleSinglePositiveIndexArrayPredicates(LocationStep locationStep, Path path) {
        List<ArrayPredicate> arrayPredicates = locationStep.getArrayPredicates();
        for (ArrayPredicate arrayPredicate : arrayPredicates) {
            path.addArrayIndex(arrayPredicate.getIndex());
        }
    }

    /**
     * Turns the step's predicates into one condition for the given iteration. The object predicate
     * is built against the alias so its paths address the current element, and when both kinds
     * exist they are joined by AND under a new ROOT. Nothing is registered when the step has
     * neither.
     */
    protected void visitPredicatesOnArray(LocationStep locationStep, IterationNode iterationNode, String alias, String sizeVarName) {
        ELNode arrayPredicateExprNode = null;
        ELNode objectPredicateExprNode = null;

        if (locationStep.hasArrayPredicates()) {
            // Only one index dimension per step; the error points at the second predicate.
            if (locationStep.getArrayPredicatesSize() > 1) {
                ArrayPredicate secondArrayPredicate = locationStep.getArrayPredicate(1);
                throw new SelectorQueryException(Messages.getMessage("QueryBuilder.multipleArrayPredicatesNotSupported"),
                        getDslContent(), secondArrayPredicate.getRange());
            }

            arrayPredicateExprNode = visitArrayPredicate(locationStep.getArrayPredicate(0), iterationNode, sizeVarName);
        }

        if (locationStep.hasObjectPredicate()) {
            objectPredicateExprNode = visitObjectPredicate(locationStep.getObjectPredicate(), alias);
        }

        ELNode predicatesExprNode = null;
        if (arrayPredicateExprNode != null || objectPredicateExprNode != null) {
            if (arrayPredicateExprNode != null && objectPredicateExprNode != null) {
                // root
                ELNode rootNode = new ELNode(ELNodeType.ROOT);

                // and
                ELNode andNode = new ELNode(ELNodeType.AND, DSSLConstants.AND);
                // Each operand loses its own ROOT so that a single ROOT sits above the AND.
                andNode.addChild(removeRoot(arrayPredicateExprNode));
                andNode.addChild(removeRoot(objectPredicateExprNode));
                rootNode.addChild(andNode);

                predicatesExprNode = rootNode;
            } else if (arrayPredicateExprNode != null) {
                predicatesExprNode = arrayPredicateExprNode;
            } else if (objectPredicateExprNode != null) {
                predicatesExprNode = objectPredicateExprNode;
            }
        }

        if (predicatesExprNode != null) {
            predicateContext.onPredicateVisited(predicatesExprNode, iterationNode);
        }
    }

    /**
     * Unwraps a ROOT by detaching and returning its first child, so the given root is left without
     * it. Any other node is returned unchanged.
     */
    protected ELNode removeRoot(ELNode node) {
        if (node.getType() == ELNodeType.ROOT) {
            ELNode child = node.getChild(0);
            node.removeChild(child);
            return child;
        } else {
            return node;
        }
    }

    /**
     * The prefix is the dotted path for a record or the alias for an array. The expression goes
     * through an HPathUpdater built with that prefix, then through the finalizer.
     */
    protected ELNode visitObjectPredicate(ObjectPredicate objectPredicate, String prefix) {
        ELNode exprNode = objectPredicate.getExpr();

        // update HPath
        HPathUpdater updater = new HPathUpdater(prefix);
        updater.setDslContent(interpreterContext.getDslContent());
        ELNode updatedExprNode = exprNode.accept(updater);

        // finalize
        return finalize(updatedExprNode);
    }

    protected ELNode finalize(ELNode exprNode) {
        ObjectPredicateExprFinalizer finalizer = new ObjectPredicateExprFinalizer(interpreterContext);
        return finalizer.finalize(exprNode);
    }

    /**
     * Each array predicate gets a fresh $i variable, which the iteration records as its index
     * variable and the built condition compares against. A RANGE is validated before anything is
     * built.
     */
    protected ELNode visitArrayPredicate(ArrayPredicate arrayPredicate, IterationNode iterationNode, String sizeVarName) {
        ELNode exprNode = null;
        String indexVarName = null;

        ArrayPredicate.Type type = arrayPredicate.getType();
        switch (type) {
        case RANGE:
            checkRange(arrayPredicate);
            indexVarName = getIndexVariableName();
            exprNode = buildRangeExpr(arrayPredicate, indexVarName, sizeVarName);
            break;
        case BEGIN:
            indexVarName = getIndexVariableName();
            exprNode = buildBeginExpr(arrayPredicate, indexVarName, sizeVarName);
            break;
        case END:
            indexVarName = getIndexVariableName();
            exprNode = buildEndExpr(arrayPredicate, indexVarName, sizeVarName);
            break;
        case SINGLE:
            indexVarName = getIndexVariableName();
            exprNode = buildSingleExpr(arrayPredicate, indexVarName, sizeVarName);
            break;
        }

        // A type outside the four cases leaves both null, so no index variable is set and null is
        // returned.
        if (indexVarName != null) {
            iterationNode.setIndexVariable(indexVarName);
        }

        return exprNode;
    }

    /**
     * Begin greater than end is rejected, e.g. [3..1] or [-1..-3]. Equal bounds are allowed and
     * select one element. Bounds of different signs are not compared, since their order depends on
     * the size.
     */
    protected void checkRange(ArrayPredicate arrayPredicate) {
        int beginIndex = arrayPredicate.getBeginIndex();
        int endIndex = arrayPredicate.getEndIndex();
        if ((beginIndex < 0) == (endIndex < 0) && beginIndex > endIndex) {
            throw new SelectorQueryException(Messages.getMessage("QueryBuilder.invalidRangeIndexes"), getDslContent(),
                    arrayPredicate.getRange());
        }
    }

    /**
     * Both bounds are inclusive: [1..3] gives "$i1 >= 1 and $i1 <= 3". If either bound is
     * negative, a negative bound is taken from the size and the other from the start.
     */
    protected ELNode buildRangeExpr(ArrayPredicate arrayPredicate, String indexVarName, String sizeVarName) {
        // root
        ELNode rootNode = new ELNode(ELNodeType.ROOT);

        ELNode node = null;
        if (arrayPredicate.hasNegativeIndex()) {
            node = buildNegativeRangeExpr(arrayPredicate, indexVarName, sizeVarName);
        } else {
            node = buildPositiveRangeExpr(arrayPredicate, indexVarName);
        }
        rootNode.addChild(node);

        return rootNode;
    }

    protected ELNode buildPositiveRangeExpr(ArrayPredicate arrayPredicate, String indexVarName) {
        // and
        ELNode andNode = new ELNode(ELNodeType.AND, DSSLConstants.AND);
        // $i1 >= 0
        ELNode geNode = buildGENode(arrayPredicate, indexVarName);
        andNode.addChild(geNode);
        // $i1 <= 3
        ELNode leNode = buildLENode(arrayPredicate, indexVarName);
        andNode.addChild(leNode);

        return andNode;
    }

    /**
     * With begin -3, end -1 and size 5 this keeps indexes 2 to 4; with begin 1, end -1 and size 5,
     * indexes 1 to 4.
     */
    protected ELNode buildNegativeRangeExpr(ArrayPredicate arrayPredicate, String indexVarName, String sizeVarName) {
        // and
        ELNode andNode = new ELNode(ELNodeType.AND, DSSLConstants.AND);
        // $i1 >= $size1 - 3 || $i1 >= 1
        ELNode geNode = arrayPredicate.getBeginIndex() < 0 ? buildGENode(arrayPredicate, indexVarName, sizeVarName)
                : buildGENode(arrayPredicate, indexVarName);
        andNode.addChild(geNode);
        // $i1 <= $size1 - 1 || $i1 <= 3
        ELNode leNode = arrayPredicate.getEndIndex() < 0 ? buildLENode(arrayPredicate, indexVarName, sizeVarName)
                : buildLENode(arrayPredicate, indexVarName);
        andNode.addChild(leNode);

        return andNode;
    }

    /**
     * Open range from a begin index, inclusive: 3 keeps $i1 >= 3, and -2 with size 5 also keeps
     * indexes from 3, the last two elements.
     */
    protected ELNode buildBeginExpr(ArrayPredicate arrayPredicate, String indexVarName, String sizeVarName) {
        // root
        ELNode rootNode = new ELNode(ELNodeType.ROOT);

        ELNode node = null;
        if (arrayPredicate.hasNegativeIndex()) {
            node = buildNegativeBeginExpr(arrayPredicate, indexVarName, sizeVarName);
        } else {
            node = buildPositiveBeginExpr(arrayPredicate, indexVarName);
        }
        rootNode.addChild(node);

        return rootNode;
    }

    protected ELNode buildPositiveBeginExpr(ArrayPredicate arrayPredicate, String indexVarName) {
        // $i1 >= 3
        return buildGENode(arrayPredicate, indexVarName);
    }

    protected ELNode buildNegativeBeginExpr(ArrayPredicate arrayPredicate, String indexVarName, String sizeVarName) {
        // $i1 >= $size1 - 3
        return buildGENode(arrayPredicate, indexVarName, sizeVarName);
    }

    protected ELNode buildGENode(ArrayPredicate arrayPredicate, String indexVarName) {
        return buildCompNode(ELNodeType.GREATER_OR_EQUAL, DSSLConstants.GE, indexVarName, arrayPredicate.getBeginIndex());
    }

    protected ELNode buildGENode(ArrayPredicate arrayPredicate, String indexVarName, String sizeVarName) {
        return buildSizeCompNode(ELNodeType.GREATER_OR_EQUAL, DSSLConstants.GE, indexVarName, sizeVarName,
                arrayPredicate.getBeginIndex());
    }

    /**
     * Upper bound only, from the end index and inclusive: 2 keeps indexes 0 to 2, and -1 keeps
     * every index up to size minus 1.
     */
    protected ELNode buildEndExpr(ArrayPredicate arrayPredicate, String indexVarName, String sizeVarName) {
        // root
        ELNode rootNode = new ELNode(ELNodeType.ROOT);

        // $i1 <= 3 || $i1 <= $size1 - 3
        ELNode node = null;
        if (arrayPredicate.hasNegativeIndex()) {
            node = buildNegativeEndExpr(arrayPredicate, indexVarName, sizeVarName);
        } else {
            node = buildPositiveEndExpr(arrayPredicate, indexVarName);
        }
        rootNode.addChild(node);

        return rootNode;
    }

    protected ELNode buildPositiveEndExpr(ArrayPredicate arrayPredicate, String indexVarName) {
        // $i1 <= 3
        return buildLENode(arrayPredicate, indexVarName);
    }

    protected ELNode buildNegativeEndExpr(ArrayPredicate arrayPredicate, String indexVarName, String sizeVarName) {
        // $i1 <= $size1 - 3
        return buildLENode(arrayPredicate, indexVarName, sizeVarName);
    }

    protected ELNode buildLENode(ArrayPredicate arrayPredicate, String indexVarName) {
        return buildCompNode(ELNodeType.LOWER_OR_EQUAL, DSSLConstants.LE, indexVarName, arrayPredicate.getEndIndex());
    }

    protected ELNode buildLENode(ArrayPredicate arrayPredicate, String indexVarName, String sizeVarName) {
        return buildSizeCompNode(ELNodeType.LOWER_OR_EQUAL, DSSLConstants.LE, indexVarName, sizeVarName,
                arrayPredicate.getEndIndex());
    }

    /**
     * One element: 3 matches index 3, and -1 with size 4 also matches index 3, the last one.
     */
    protected ELNode buildSingleExpr(ArrayPredicate arrayPredicate, String indexVarName, String sizeVarName) {
        // root
        ELNode rootNode = new ELNode(ELNodeType.ROOT);

        // $i1 == 3 || $i1 == $size1 - 3
        ELNode node = null;
        if (arrayPredicate.hasNegativeIndex()) {
            node = buildSingleNegativeExpr(arrayPredicate, indexVarName, sizeVarName);
        } else {
            node = buildSinglePositiveExpr(arrayPredicate, indexVarName);
        }
        rootNode.addChild(node);

        return rootNode;
    }

    protected ELNode buildSinglePositiveExpr(ArrayPredicate arrayPredicate, String indexVarName) {
        // $i1 == 3
        return buildCompNode(ELNodeType.EQUAL, DSSLConstants.EQ_2, indexVarName, arrayPredicate.getIndex());
    }

    protected ELNode buildSingleNegativeExpr(ArrayPredicate arrayPredicate, String indexVarName, String sizeVarName) {
        // $i1 == $size1 - 3
        return buildSizeCompNode(ELNodeType.EQUAL, DSSLConstants.EQ_2, indexVarName, sizeVarName, arrayPredicate.getIndex());
    }

    /**
     * Builds size(path), the value a WITH or LET binds so negative indexes can be measured from
     * the end.
     */
    protected ELNode buildLengthExpr(String path) {
        // root
        ELNode rootNode = new ELNode(ELNodeType.ROOT);

        // function call
        ELNode funcNode = new ELNode(ELNodeType.FUNCTION_CALL, "size");
        rootNode.addChild(funcNode);

        // argument
        ELNode argNode = new ELNode(ELNodeType.HPATH, path);
        funcNode.addChild(argNode);

        return rootNode;
    }

    /**
     * The index variable is the left operand and the literal index, written in decimal, the right
     * one.
     */
    protected ELNode buildCompNode(ELNodeType compType, String compImage, String indexVarName, int index) {
        // $i1 >= 0
        ELNode compNode = new ELNode(compType, compImage);

        ELNode indexVarNode = new ELNode(ELNodeType.VARIABLE, indexVarName);
        compNode.addChild(indexVarNode);

        ELNode indexNode = new ELNode(ELNodeType.INTEGER_LITERAL, Integer.toString(index));
        compNode.addChild(indexNode);

        return compNode;
    }

    /**
     * Builds "index op (size - |index|)", so -1 becomes "$size1 - 1", which is the last element
     * (index 3 when the size is 4). Callers pass only negative indexes.
     */
    protected ELNode buildSizeCompNode(ELNodeType compType, String compImage, String indexVarName, String sizeVarName, int index) {
        // $i1 >= $size1 - 3
        ELNode compNode = new ELNode(compType, compImage);

        ELNode indexVarNode = new ELNode(ELNodeType.VARIABLE, indexVarName);
        compNode.addChild(indexVarNode);

        ELNode minusNode = new ELNode(ELNodeType.MINUS, DSSLConstants.MINUS);
        compNode.addChild(minusNode);

        ELNode sizeVarNode = new ELNode(ELNodeType.VARIABLE, sizeVarName);
        minusNode.addChild(sizeVarNode);

        ELNode indexNode = new ELNode(ELNodeType.INTEGER_LITERAL, Integer.toString(Math.abs(index)));
        minusNode.addChild(indexNode);

        return compNode;
    }

    /**
     * Wraps the source path in a ROOT, the form set as an iteration's source.
     */
    protected ELNode buildSourceNode(String sourcePath) {
        // root
        ELNode rootNode = new ELNode(ELNodeType.ROOT);

        // hpath
        ELNode pathNode = new ELNode(ELNodeType.HPATH, sourcePath);
        rootNode.addChild(pathNode);

        return rootNode;
    }

    /**
     * Pre-increments, so after a reset the first name is $i1.
     */
    protected String getIndexVariableName() {
        indexVarNameCounter++;
        return INDEX_VAR_NAME_PREFIX + indexVarNameCounter;
    }

    protected String getAlias() {
        aliasCounter++;
        return ALIAS_PREFIX + aliasCounter;
    }

    /**
     * Pre-increments; as this counter survives between builds, a second query may start at $size2
     * or later.
     */
    protected String getSizeVariableName() {
        sizeVarNameCounter++;
        return SIZE_VAR_NAME_PREFIX + sizeVarNameCounter;
    }

    /**
     * Dotted path built one step at a time. The buffer exists only after the first addStep, so at
     * least one step must be added before get or addArrayIndex.
     */
    private static class Path {
        private StringBuilder buf;

        /**
         * The first step is written bare and each later one after DOT, so in followed by items
         * gives in.items.
         */
        public void addStep(String step) {
            if (buf == null) {
                buf = new StringBuilder();
            } else {
                buf.append(DSSLConstants.DOT);
            }
            buf.append(step);
        }

        public void addArrayIndex(int index) {
            buf.append(DSSLConstants.LEFT_SQ_BRACKET);
            buf.append(index);
            buf.append(DSSLConstants.RIGHT_SQ_BRACKET);
        }

        public String get() {
            return buf.toString();
        }
    }
}
