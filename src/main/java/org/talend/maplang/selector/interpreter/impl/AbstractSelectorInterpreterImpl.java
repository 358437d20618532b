/*
 * Holds one selector at a time, as text, parsed model or built MQL query, and builds the query
 * lazily: getOrBuildMqlModel calls buildMqlModel, which gets or parses the Selector and hands it
 * to a QueryBuilder with the input name and the subclass's input schema. Two caches, from text to
 * parsed model and from model to query, outlive selector changes, so setting a known selector
 * again skips parsing and building. The input name and schema are read only when a query is built;
 * a held or cached query is reused as is.
 */
package org.talend.maplang.selector.interpreter.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.talend.maplang.el.interpreter.impl.CustomOperatorsImpl;
import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctions;
import org.talend.maplang.el.parser.CustomOperators;
import org.talend.maplang.el.parser.DSLFunctions;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.schema.MqlSchema;
import org.talend.maplang.mql.parser.model.ScriptNode;
import org.talend.maplang.selector.interpreter.Messages;
import org.talend.maplang.selector.interpreter.SelectorInterpreter;
import org.talend.maplang.selector.interpreter.SelectorInterpreterException;
import org.talend.maplang.selector.interpreter.SelectorQueryException;
import org.talend.maplang.selector.interpreter.query.QueryBuilder;
import org.talend.maplang.selector.parser.DsslParser;
import org.talend.maplang.selector.parser.SelectorParserException;
import org.talend.maplang.selector.parser.model.Selector;

public abstract class AbstractSelectorInterpreterImpl<T extends SelectorInterpreter<T>> implements SelectorInterpreter<T> {

	private String inputName;

	private String selector;
	private Selector selectorModel;
	
	private ScriptNode mqlModel;

	/**
	 * Filled only by buildSelectorModel and emptied only by clear; a later setSelector with equal
	 * text picks the stored model up.
	 */
	private Map<String, Selector> selectorCache = new HashMap<String, Selector>();
	/**
	 * Keyed by the parsed model, so lookups rely on Selector's own equals and hashCode; filled by
	 * buildMqlModel and emptied by clear.
	 */
	private Map<Selector, ScriptNode> mqlModelCache = new HashMap<Selector, ScriptNode>();

	/**
	 * Read-only view over the live map, so callers see later additions but cannot change it.
	 */
	public Map<String, Selector> getSelectorCache() {
		return Collections.unmodifiableMap(selectorCache);
	}
	
	public Map<Selector, ScriptNode> getMqlModelCache() {
		return Collections.unmodifiableMap(mqlModelCache);
	}

	/**
	 * Called first by both selector setters, so the held text, model and query are dropped before
	 * the new ones are set; an override that does not call clearSelector leaves the previous query
	 * in place.
	 */
	protected void onSelectorChanged() {
		clearSelector();
	}
	
	protected void clearSelector() {
		selector = null;
		selectorModel = null;
		mqlModel = null;
	}
	
	protected String getInputName() {
		return inputName;
	}

	protected void setInputName(String inputName) {
		this.inputName = inputName;
	}

	@Override
	public T setSelector(String selector) {
		onSelectorChanged();
		this.selector = selector;
		// A cache hit restores the parsed model and, if one was built from it, the query; on a
		// miss both stay null and are built at the next evaluation.
		Selector cachedSelectorModel = selectorCache.get(selector);
		if (cachedSelectorModel != null) {
			this.selectorModel = cachedSelectorModel;
			ScriptNode cachedMqlModel = mqlModelCache.get(cachedSelectorModel);
			if (cachedMqlModel != null) {
				mqlModel = cachedMqlModel; 
			}
		}
		return self();
	}

	public boolean hasSelector() {
		return selector != null;
	}

	public String getSelector() {
		return selector;
	}

	@Override
	public T setSelectorModel(Selector selectorModel) {
		onSelectorChanged();
		this.selectorModel = selectorModel;
		// Unlike setSelector, this leaves the text null, so buildSelectorModel is not reached for
		// a non-null model; only a matching query from the cache is taken over.
		ScriptNode cachedMqlModel = mqlModelCache.get(selectorModel);
		if (cachedMqlModel != null) {
			mqlModel = cachedMqlModel; 
		}
		return self();
	}

	public boolean hasSelectorModel() {
		return selectorModel != null;
	}

	public Selector getSelectorModel() {
		return selectorModel;
	}

	/**
	 * Passes when either the text or a model is held, since the query can be built from either.
	 */
	protected void checkForEval() {
		if (!hasSelector() && !hasSelectorModel()) {
			throw new SelectorInterpreterException(Messages.getMessage("SelectorInterpreter.noSelector"));			
		}
	}
	
	public boolean hasMqlModel() {
		return mqlModel != null;
	}
	
	public ScriptNode getMqlModel() {
		return mqlModel;
	}
	
	/**
	 * Builds at most once per held selector; the result stays until a selector setter or clear
	 * drops it.
	 */
	protected ScriptNode getOrBuildMqlModel() {
		if (mqlModel == null) {
			mqlModel = buildMqlModel();
		}
		return mqlModel;
	}
	
	protected abstract MqlInterpreterContext getMqlInterpreterContext(); 
	
	protected ScriptNode buildMqlModel() {
		Selector selectorModel = getOrBuildSelectorModel();		
		// A new builder each time, fed the name last given to setInput and the schema from the
		// subclass, which may throw if no schema is known.
		QueryBuilder queryBuilder = new QueryBuilder(getMqlInterpreterContext());
		queryBuilder.setInputName(inputName);
		queryBuilder.setInputMqlSchema(getInputMqlSchema());
		ScriptNode mqlModel = null;
		try {
			mqlModel = queryBuilder.buildQuery(selectorModel);
		} catch (SelectorQueryException e) {
			throw new SelectorInterpreterException(e.getMessage(), e);
		}
		mqlModelCache.put(selectorModel, mqlModel);
		return mqlModel;
	}
	
	protected abstract MqlSchema getInputMqlSchema();
	
	/**
	 * Needs the text; with a model set, getOrBuildSelectorModel never calls here. The parser gets
	 * fresh function and operator tables built from the context's expression-language context.
	 */
	protected Selector buildSelectorModel() {
		if (!hasSelector()) {
			throw new SelectorInterpreterException(Messages.getMessage("SelectorInterpreter.noSelector"));			
		}
		Selector model = null;
		DsslParser parser = new DsslParser();
		parser.setDslFunctions(getDslFunctions());
		parser.setCustomOperators(getCustomOperators());
		try {
			model = parser.parse(selector);
		} catch (SelectorParserException e) {
			throw new SelectorInterpreterException(e.getMessage(), e);
		}
		// Stored under the text, so setting the same text later skips parsing.
		selectorCache.put(selector, model);
		return model;
	}
	
	protected DSLFunctions getDslFunctions() {
		return new ExprLangFunctions(getMqlInterpreterContext().getExprLangContext());
	}
	
	protected CustomOperators getCustomOperators() {
		return new CustomOperatorsImpl(getMqlInterpreterContext().getExprLangContext());
	}
	
	protected Selector getOrBuildSelectorModel() {
		if (selectorModel == null) {
			selectorModel = buildSelectorModel();
		}
		return selectorModel;
	}

	/**
	 * Drops the held selector and both caches; the input name is kept.
	 */
	@Override
	public T clear() {
		clearSelector();
		selectorCache.clear();
		mqlModelCache.clear();
		return self();
	}
	
	/**
	 * Returns this instance typed as T so every setter can return it for chaining.
	 */
	public abstract T self();
}
