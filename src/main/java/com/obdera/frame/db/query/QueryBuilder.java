package com.obdera.frame.db.query;

import java.util.ArrayList;
import java.util.List;

/** The arguments of a local query, in the order appended. */
public class QueryBuilder {

	private final List<Object> args = new ArrayList<Object>();

	public QueryBuilder append(Object arg) {
		args.add(arg);
		return this;
	}

	public Object[] build() {
		return args.toArray();
	}
}
