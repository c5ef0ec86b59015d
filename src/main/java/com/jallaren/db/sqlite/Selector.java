/*
 * Builds a SELECT over one entity class's table, with conditions joined by AND and each value
 * bound as a parameter converted through String.valueOf. Example:
 * from(com.a.Note.class).where("id", "=", 5) gives "SELECT * FROM com_a_Note WHERE id = ? ORDER BY
 * rowid" with args ["5"].
 */
package com.jallaren.db.sqlite;

import com.jallaren.db.DbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询条件: Selector.from(Entity.class).where("col", "=", v).and(...). 值作为参数绑定.
 */
public final class Selector {
	private final Class<?> entityType;
	private final StringBuilder where = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String column, String op, Object value) {
		where.append(column).append(' ').append(op).append(" ?");
		args.add(String.valueOf(value));
		return this;
	}

	/**
	 * For the second and later conditions; the first goes through where.
	 */
	public Selector and(String column, String op, Object value) {
		where.append(" AND ");
		return where(column, op, value);
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}

	public String toSql() {
		return "SELECT * FROM " + DbUtils.tableName(entityType)
				+ (where.length() > 0 ? " WHERE " + where : "") + " ORDER BY rowid";
	}
}
