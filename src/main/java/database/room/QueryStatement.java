/*
 * Stores a SQL string and its bound arguments in typed arrays so they can be replayed onto another
 * SqliteProgram through copyTo. Instances are pooled in a static TreeMap keyed by capacity:
 * acquire reuses the smallest pooled instance that can hold the argument count or builds a new
 * one, and release returns it and trims the pool. Callers should acquire, bind indices
 * 1..argumentCount, call copyTo, then release.
 */
package database.room;

import sqlite.SqliteProgram;
import sqlite.SqliteQuery;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class QueryStatement implements SqliteQuery, SqliteProgram {

	static final TreeMap<Integer, QueryStatement> statementPool = new TreeMap<>();

	final int capacity;

	final long[] longArgs;

	final double[] doubleArgs;

	final String[] stringArgs;

	final byte[][] blobArgs;

	// bound type per index: 1 null, 2 long, 3 double, 4 string, 5 blob
	private final int[] argTypes;

	private volatile String sql;

	int bindArgCount;

	private QueryStatement(int capacity) {
		this.capacity = capacity;
		// Bind indices are 1-based, so each array gets one extra slot and index 0 stays unused;
		// for example, capacity 3 gives arrays of length 4 covering indices 1..3.
		final int arraySize = capacity + 1;
		argTypes = new int[arraySize];
		longArgs = new long[arraySize];
		doubleArgs = new double[arraySize];
		stringArgs = new String[arraySize];
		blobArgs = new byte[arraySize][];
	}

	public static QueryStatement acquire(String query, int argumentCount) {
		synchronized (statementPool) {
			// ceilingEntry picks the smallest capacity at or above the requested count; with
			// pooled keys {2, 5, 8} and argumentCount 4, the instance with capacity 5 is taken out
			// of the pool.
			Map.Entry<Integer, QueryStatement> entry = statementPool.ceilingEntry(argumentCount);
			if (entry != null) {
				statementPool.remove(entry.getKey());
				QueryStatement sq = entry.getValue();
				sq.init(query, argumentCount);
				return sq;
			}
		}
		QueryStatement sq = new QueryStatement(argumentCount);
		sq.init(query, argumentCount);
		return sq;
	}

	/**
	 * argTypes and the value arrays are not cleared here, so on a reused instance an index that is
	 * not bound again keeps the type and value from its earlier use.
	 */
	void init(String query, int cnt) {
		sql = query;
		bindArgCount = cnt;
	}

	public void release() {
		synchronized (statementPool) {
			// The pool holds one instance per capacity, so putting a second instance of the same
			// capacity replaces the one already stored.
			statementPool.put(capacity, this);
			trimPool();
		}
	}

	// once the pool exceeds 15 entries, drop the largest ones until 10 remain
	private static void trimPool() {
		if (statementPool.size() > 15) {
			// The largest capacities are removed first; for example, with 16 entries the first 6
			// keys in descending order are removed, which leaves 10.
			int i = statementPool.size() - 10;
			Iterator<Integer> iterator = statementPool.descendingKeySet().iterator();
			for (; i > 0; i--) {
				iterator.next();
				iterator.remove();
			}
		}
	}

	@Override
	public void bindNull(int index) {
		argTypes[index] = 1;
	}

	@Override
	public void bindLong(int index, long value) {
		argTypes[index] = 2;
		longArgs[index] = value;
	}

	@Override
	public void bindDouble(int index, double value) {
		argTypes[index] = 3;
		doubleArgs[index] = value;
	}

	@Override
	public void bindString(int index, String value) {
		argTypes[index] = 4;
		stringArgs[index] = value;
	}

	@Override
	public void bindBlob(int index, byte[] value) {
		argTypes[index] = 5;
		blobArgs[index] = value;
	}

	@Override
	public void copyTo(SqliteProgram program) {
		// Only indices 1..bindArgCount are copied, and an index whose type is still 0 matches no
		// case and is not bound on the target.
		for (int index = 1; index <= bindArgCount; index++) {
			switch (argTypes[index]) {
				case 1:
					program.bindNull(index);
					break;
				case 2:
					program.bindLong(index, longArgs[index]);
					break;
				case 3:
					program.bindDouble(index, doubleArgs[index]);
					break;
				case 4:
					program.bindString(index, stringArgs[index]);
					break;
				case 5:
					program.bindBlob(index, blobArgs[index]);
					break;
			}
		}
	}

	@Override
	public String getSql() {
		return sql;
	}

	@Override
	public void close() {

	}

}
