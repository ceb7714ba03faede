// Part of the ERP server stand-in written for this project's tests and runs (not the product's server).
package com.nordenia.erpstub;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JDBC helpers over the server's one SQLite connection. Every call synchronizes on the
 * connection, so handlers running on several HTTP threads take turns. Values are always bound
 * as ? parameters.
 */
public class Db {
	/** Work done inside one transaction, see {@link Db#transaction(Work)}. */
	public interface Work<T> {
		T run() throws Exception;
	}

	private final Connection connection;

	public Db(Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	/** All rows; each row maps column label to value (Long/Integer, Double, String, byte[] or null). */
	public List<Map<String, Object>> query(String sql, Object... args) throws SQLException {
		synchronized (connection) {
			PreparedStatement ps = prepare(sql, args);
			try {
				ResultSet rs = ps.executeQuery();
				try {
					ResultSetMetaData md = rs.getMetaData();
					int n = md.getColumnCount();
					List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
					while (rs.next()) {
						Map<String, Object> row = new LinkedHashMap<String, Object>();
						for (int i = 1; i <= n; i++) {
							row.put(md.getColumnLabel(i), rs.getObject(i));
						}
						rows.add(row);
					}
					return rows;
				} finally {
					rs.close();
				}
			} finally {
				ps.close();
			}
		}
	}

	/** The first row, or null when there is none. */
	public Map<String, Object> one(String sql, Object... args) throws SQLException {
		List<Map<String, Object>> rows = query(sql, args);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The first column of the first row, or null. */
	public Object scalar(String sql, Object... args) throws SQLException {
		synchronized (connection) {
			PreparedStatement ps = prepare(sql, args);
			try {
				ResultSet rs = ps.executeQuery();
				try {
					return rs.next() ? rs.getObject(1) : null;
				} finally {
					rs.close();
				}
			} finally {
				ps.close();
			}
		}
	}

	/** The first column of the first row as text; "" when absent or null. */
	public String string(String sql, Object... args) throws SQLException {
		Object v = scalar(sql, args);
		return v == null ? "" : String.valueOf(v);
	}

	/** The first column of the first row as a long; 0 when absent or null. */
	public long number(String sql, Object... args) throws SQLException {
		Object v = scalar(sql, args);
		if (v == null) {
			return 0;
		}
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		try {
			return (long) Double.parseDouble(v.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The first column of the first row as a double; 0 when absent or null. */
	public double decimal(String sql, Object... args) throws SQLException {
		Object v = scalar(sql, args);
		if (v == null) {
			return 0;
		}
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		try {
			return Double.parseDouble(v.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** True when the query gives at least one row. */
	public boolean exists(String sql, Object... args) throws SQLException {
		return !query(sql, args).isEmpty();
	}

	/** Runs an insert, update, delete or DDL statement; the number of rows changed. */
	public int execute(String sql, Object... args) throws SQLException {
		synchronized (connection) {
			PreparedStatement ps = prepare(sql, args);
			try {
				return ps.executeUpdate();
			} finally {
				ps.close();
			}
		}
	}

	/** Runs an insert; the rowid of the new row. */
	public long insert(String sql, Object... args) throws SQLException {
		synchronized (connection) {
			execute(sql, args);
			return number("select last_insert_rowid()");
		}
	}

	/** Runs a script of several ;-separated statements without parameters (seed data, DDL). */
	public void script(String sql) throws SQLException {
		synchronized (connection) {
			Statement st = connection.createStatement();
			try {
				st.executeUpdate(sql);
			} finally {
				st.close();
			}
		}
	}

	/**
	 * Runs the work in one transaction: committed when it returns, rolled back when it throws.
	 * The connection stays locked for the whole work, so other threads wait. Nested calls join the
	 * outer transaction.
	 */
	public <T> T transaction(Work<T> work) throws Exception {
		synchronized (connection) {
			if (!connection.getAutoCommit()) {
				return work.run();
			}
			connection.setAutoCommit(false);
			try {
				T result = work.run();
				connection.commit();
				return result;
			} catch (Exception e) {
				connection.rollback();
				throw e;
			} catch (Error e) {
				connection.rollback();
				throw e;
			} finally {
				connection.setAutoCommit(true);
			}
		}
	}

	private PreparedStatement prepare(String sql, Object... args) throws SQLException {
		PreparedStatement ps = connection.prepareStatement(sql);
		try {
			if (args != null) {
				for (int i = 0; i < args.length; i++) {
					Object a = args[i];
					if (a instanceof Boolean) {
						a = ((Boolean) a).booleanValue() ? 1 : 0;
					}
					ps.setObject(i + 1, a);
				}
			}
			return ps;
		} catch (SQLException e) {
			ps.close();
			throw e;
		}
	}
}
