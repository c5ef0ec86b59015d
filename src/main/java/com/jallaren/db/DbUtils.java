/*
 * Maps plain Java objects onto SQLite rows by reflection: each class gets a table named from its
 * full class name, and each non-static, non-transient declared field becomes a column. save,
 * delete and the queries all first make sure the table exists, caching created classes per
 * instance. Queries take a Selector and rebuild objects with the no-argument constructor. Only int
 * and long fields, boxed or not, are typed INTEGER and read back as numbers; other fields are
 * stored and read as text.
 */
package com.jallaren.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallaren.db.sqlite.Selector;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 简单的 SQLite 对象存储: 一个类一张表 (包名中 '.' 换成 '_'), 类的非 static/transient 字段为列,
 * 行按插入顺序 (rowid) 读出.
 */
public final class DbUtils {
	/** 数据库名与版本 */
	public abstract static class DaoConfig {
		private final Context context;

		public DaoConfig(Context context) {
			this.context = context;
		}

		public abstract String getDbName();

		public abstract int getDbVersion();
	}

	private final SQLiteDatabase database;
	/**
	 * Classes whose CREATE TABLE already ran through this instance; only touched inside the
	 * synchronized createTableIfNeeded.
	 */
	private final Set<Class<?>> tables = new HashSet<Class<?>>();

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	public static DbUtils create(DaoConfig config) {
		SQLiteDatabase db = config.context.openOrCreateDatabase(config.getDbName(),
				Context.MODE_PRIVATE, null);
		db.setVersion(config.getDbVersion());
		return new DbUtils(db);
	}

	public static String tableName(Class<?> type) {
		// Example: com.a.Note becomes com_a_Note; a nested class keeps its '$' from getName.
		return type.getName().replace('.', '_');
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : type.getDeclaredFields()) {
			// Static and transient fields are left out; setAccessible lets private fields be read
			// and written below.
			if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

	private static boolean isInteger(Class<?> t) {
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}

	private synchronized void createTableIfNeeded(Class<?> type) {
		if (tables.contains(type)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
				.append(tableName(type)).append(" (");
		for (Field f : columns(type)) {
			sql.append(f.getName()).append(isInteger(f.getType()) ? " INTEGER," : " TEXT,");
		}
		// Turns the comma after the last column into the closing parenthesis, e.g. "(id
		// INTEGER,name TEXT," ends as "(id INTEGER,name TEXT)".
		sql.setCharAt(sql.length() - 1, ')');
		database.execSQL(sql.toString());
		tables.add(type);
	}

	public void save(Object entity) {
		createTableIfNeeded(entity.getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(entity.getClass())) {
				Object v = f.get(entity);
				if (v == null) {
					values.putNull(f.getName());
				} else if (v instanceof Number) {
					// Every Number is stored through longValue, which is also how delete binds
					// numbers, so the two compare alike.
					values.put(f.getName(), ((Number) v).longValue());
				} else {
					values.put(f.getName(), v.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		// insertOrThrow raises an SQLException on a failed insert instead of returning -1.
		database.insertOrThrow(tableName(entity.getClass()), null, values);
	}

	/** 删除与 entity 各字段都相同的最早一行 */
	public void delete(Object entity) {
		Class<?> type = entity.getClass();
		createTableIfNeeded(type);
		List<Field> fields = columns(type);
		StringBuilder where = new StringBuilder();
		Object[] args = new Object[fields.size()];
		try {
			for (int i = 0; i < args.length; i++) {
				where.append(i == 0 ? "" : " AND ").append(fields.get(i).getName()).append(" IS ?");
				Object v = fields.get(i).get(entity);
				// The WHERE uses IS, which also matches NULL with NULL, so a null field still
				// finds its row. Numbers are bound as long, as in save.
				args[i] = v instanceof Number ? ((Number) v).longValue() : v;
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		String table = tableName(type);
		// The inner SELECT picks the lowest rowid among matching rows, so of several identical
		// rows only the earliest is removed.
		database.execSQL("DELETE FROM " + table + " WHERE rowid = (SELECT rowid FROM " + table
				+ " WHERE " + where + " ORDER BY rowid LIMIT 1)", args);
	}

	public <T> T findFirst(Selector selector) {
		// Selector's SQL ends in ORDER BY rowid, so LIMIT 1 yields the earliest inserted match;
		// null is returned when there is none.
		List<T> list = query(selector, " LIMIT 1");
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Selector selector) {
		return query(selector, "");
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Selector selector, String limit) {
		Class<?> type = selector.getEntityType();
		createTableIfNeeded(type);
		List<Field> fields = columns(type);
		List<T> result = new ArrayList<T>();
		Cursor c = database.rawQuery(selector.toSql() + limit, selector.getArgs());
		try {
			while (c.moveToNext()) {
				// Needs an accessible no-argument constructor. A NULL column is skipped, leaving
				// the field at whatever that constructor set.
				Object entity = type.newInstance();
				for (Field f : fields) {
					// Throws if the table has no column for the field.
					int i = c.getColumnIndexOrThrow(f.getName());
					Class<?> t = f.getType();
					if (c.isNull(i)) {
						continue;
					} else if (t == int.class || t == Integer.class) {
						f.set(entity, c.getInt(i));
					} else if (t == long.class || t == Long.class) {
						f.set(entity, c.getLong(i));
					} else {
						f.set(entity, c.getString(i));
					}
				}
				result.add((T) entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			c.close();
		}
		return result;
	}
}
