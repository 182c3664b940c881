/*
 * Inserts one entity by borrowing a statement from SharedStatement, letting the subclass bind the
 * entity's values, executing the insert, and always handing the statement back in finally.
 */
package database.room;

import androidx.room.RoomDatabase;

import sqlite.SqliteStatement;

public abstract class InsertionAdapter<T> extends SharedStatement {

	protected abstract void bind(SqliteStatement statement, T entity);

	public InsertionAdapter(RoomDatabase database) {
		super(database);
	}

	public final void insert(T entity) {
		final SqliteStatement stmt = acquire();
		try {
			bind(stmt, entity);
			stmt.executeInsert();
		} finally {
			release(stmt);
		}
	}
}
