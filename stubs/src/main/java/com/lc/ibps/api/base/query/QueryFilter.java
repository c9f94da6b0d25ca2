// Stand-in for the platform's query filter: column filters rendered as a WHERE clause with ? parameters, sorts and paging.
package com.lc.ibps.api.base.query;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class QueryFilter {
	private final Map<String, Object> params = new LinkedHashMap<>();
	private final Map<String, QueryOP> ops = new LinkedHashMap<>();
	private final List<String> sorts = new ArrayList<>();
	/** null when the query is not paged; the repository fills its counts */
	private PageResult page;

	/** The column that a name stands for: COL of Q^COL^T, or the name itself; null when it is no plain column name. */
	public static String column(String name) {
		String column = name.startsWith("Q^") ? name.split("\\^")[1] : name;
		return column.matches("[A-Za-z0-9_]+") ? column : null;
	}

	public void addFilterWithRealValue(String name, Object value, Object realValue, QueryOP op) {
		String column = column(name);
		if (column != null) {
			params.put(column, realValue);
			ops.put(column, op);
		}
	}

	public void addSort(String field, String order) {
		if (column(field) != null) {
			sorts.add(field + ("DESC".equalsIgnoreCase(order) ? " DESC" : " ASC"));
		}
	}

	/** The conditions joined with AND, their values appended to args; "1=1" when there is none. */
	public String where(List<Object> args) {
		List<String> conditions = new ArrayList<>();
		params.forEach((column, value) -> {
			QueryOP op = ops.get(column);
			if (op == QueryOP.IN) {
				List<Object> values = values(value);
				conditions.add(values.isEmpty() ? "1=0" : column + " IN (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")");
				args.addAll(values);
			} else {
				conditions.add(column + (op == QueryOP.LIKE ? " LIKE ?" : " = ?"));
				args.add(value);
			}
		});
		return conditions.isEmpty() ? "1=1" : String.join(" AND ", conditions);
	}

	public String orderBy() {
		return sorts.isEmpty() ? "" : " ORDER BY " + String.join(", ", sorts);
	}

	private static List<Object> values(Object value) {
		List<Object> values = new ArrayList<>();
		if (value instanceof Collection) {
			values.addAll((Collection<?>) value);
		} else if (value != null && value.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(value); i++) {
				values.add(Array.get(value, i));
			}
		} else {
			values.add(value);
		}
		return values;
	}
}
