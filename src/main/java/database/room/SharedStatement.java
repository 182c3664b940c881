/*
 * Hands out compiled statements built from the subclass's createQuery, caching one compiled
 * statement and lending it to one caller at a time. The released flag marks the cached statement
 * as in use. While it is taken, acquire compiles a fresh statement that is never cached, and
 * release clears the flag only when it is given the cached statement.
 */
package database.room;

import androidx.room.RoomDatabase;

import sqlite.SqliteStatement;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SharedStatement {

	private final RoomDatabase database;

	private volatile SqliteStatement statement;

	private final AtomicBoolean released = new AtomicBoolean(false);

	protected abstract String createQuery();

	public SharedStatement(RoomDatabase database) {
		this.database = database;
	}

	private SqliteStatement createNewStatement() {
		String query = createQuery();
		return database.compileStatement(query);
	}

	private SqliteStatement getStatement(boolean canUseCached) {
		final SqliteStatement stmt;
		if (canUseCached) {
			if (statement == null) {
				statement = createNewStatement();
			}
			stmt = statement;
		} else {
			stmt = createNewStatement();
		}
		return stmt;
	}

	public SqliteStatement acquire() {
		assertNotMainThread();
		// compareAndSet succeeds only for the first caller while the cached statement is free; it
		// claims the statement, and a caller that fails gets a newly compiled one.
		return getStatement(released.compareAndSet(false, true));
	}

	protected void assertNotMainThread() {
		database.c();
	}

	public void release(SqliteStatement statement) {
		if (statement == this.statement) {
			released.set(false);
		}
	}
}
