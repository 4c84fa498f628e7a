package standin.oracle;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.OldOracleJoinBinaryExpression;
import net.sf.jsqlparser.parser.CCJSqlParser;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.PlainSelect;

/**
 * Stands in for the Oracle database (dialect layer of the stand-in): rewrites Oracle SQL text that
 * H2 in Oracle mode does not take as Oracle means it. TRUNC(?) and SYSDATE +/- ? get a typed
 * parameter, INSERT INTO table alias ( loses the alias, WMSYS.WM_CONCAT( becomes WM_CONCAT(, the
 * difference of two columns named ..._DATE becomes their number of days as a number that divides
 * like Oracle's (DATEDIFF, whole days: the code's dates carry no time), and
 * text holding Oracle's (+) outer-join mark has its joins rewritten by JSqlParser: in each query,
 * every top-level AND term carrying (+) goes into the ON of a LEFT JOIN of the table whose column
 * carries the mark; the other tables come first, joined by CROSS JOIN (H2 scopes an ON over comma
 * joins to the last table only), the outer tables after them, each once the tables its ON names are
 * joined. Terms without (+) stay in WHERE, as Oracle applies them after the join. Parameters are
 * numbered ?1..?n beforehand, so their binding follows any term or table that moves. Text the
 * conversion cannot handle goes to H2 as it is. Last, a hierarchical query of one table
 * (SELECT columns FROM table alias START WITH condition CONNECT BY x = PRIOR alias.y) becomes a
 * recursive common table expression with the same rows: the START WITH rows, then the rows whose
 * x is the y of a row already taken (UNION, so a cycle ends).
 */
final class Dialect {

	private static final Pattern TRUNC_PARAMETER = Pattern.compile("(?i)\\bTRUNC\\s*\\(\\s*\\?\\s*\\)");
	private static final Pattern SYSDATE_PARAMETER = Pattern.compile("(?i)\\bSYSDATE\\s*([-+])\\s*\\?");
	private static final Pattern INSERT_ALIAS = Pattern
			.compile("(?i)\\b(INSERT\\s+INTO\\s+[\\w.$#]+)\\s+(?!VALUES\\b|SELECT\\b)\\w+\\s*\\(");
	private static final Pattern WM_CONCAT = Pattern.compile("(?i)\\bWMSYS\\s*\\.\\s*WM_CONCAT\\s*\\(");
	private static final Pattern DATE_DIFFERENCE = Pattern.compile("(?i)\\b([\\w.]+_DATE)\\s*-\\s*([\\w.]+_DATE)\\b");
	private static final Pattern CONNECT_BY = Pattern.compile("(?is)\\bSELECT\\s+([\\w.]+(?:\\s*,\\s*[\\w.]+)*)"
			+ "\\s+FROM\\s+([\\w.$#]+)\\s+(\\w+)\\s+START\\s+WITH\\s+(.+?)\\s+CONNECT\\s+BY\\s+([\\w.]+)\\s*=\\s*PRIOR\\s+\\3\\.(\\w+)");

	private Dialect() {
	}

	/**
	 * @param sql the statement as the code writes it for Oracle
	 * @return the statement for H2
	 */
	static String rewrite(String sql) {
		String text = TRUNC_PARAMETER.matcher(sql).replaceAll("TRUNC(CAST(? AS TIMESTAMP))");
		text = SYSDATE_PARAMETER.matcher(text).replaceAll("SYSDATE $1 CAST(? AS INT)");
		text = INSERT_ALIAS.matcher(text).replaceAll("$1 (");
		text = WM_CONCAT.matcher(text).replaceAll("WM_CONCAT(");
		text = DATE_DIFFERENCE.matcher(text).replaceAll("CAST(DATEDIFF('DAY', $2, $1) AS NUMERIC(10))");
		if (text.contains("(+)")) {
			try {
				text = outerJoins(text);
			} catch (Exception e) {
				// H2 then reports what it cannot run
			}
		}
		return connectBy(text);
	}

	/**
	 * The text with each hierarchical query of CONNECT_BY as a recursive query over the columns
	 * it selects and the PRIOR column.
	 */
	private static String connectBy(String sql) {
		Matcher query = CONNECT_BY.matcher(sql);
		StringBuffer text = new StringBuffer();
		while (query.find()) {
			String alias = query.group(3);
			Set<String> columns = new LinkedHashSet<String>();
			for (String column : (query.group(1) + "," + query.group(6)).split(",")) {
				columns.add(column.trim().substring(column.trim().lastIndexOf('.') + 1));
			}
			StringBuilder names = new StringBuilder();
			StringBuilder taken = new StringBuilder();
			for (String column : columns) {
				names.append(names.length() == 0 ? "" : ", ").append(column);
				taken.append(taken.length() == 0 ? "" : ", ").append(alias).append('.').append(column);
			}
			String from = " FROM " + query.group(2) + " " + alias;
			query.appendReplacement(text, Matcher.quoteReplacement("WITH RECURSIVE CONNECT_BY(" + names
					+ ") AS (SELECT " + taken + from + " WHERE " + query.group(4) + " UNION SELECT " + taken
					+ from + ", CONNECT_BY WHERE " + query.group(5) + " = CONNECT_BY." + query.group(6)
					+ ") SELECT " + query.group(1) + " FROM CONNECT_BY " + alias));
		}
		return query.appendTail(text).toString();
	}

	private static String outerJoins(String sql) throws Exception {
		// parsed for nested subqueries at once: the default first try without takes up to seconds
		CCJSqlParser parser = CCJSqlParserUtil.newParser(numberParameters(sql)).withAllowComplexParsing(true);
		Statement statement = parser.Statement();
		for (PlainSelect select : find(statement, PlainSelect.class)) {
			if (select.getWhere() != null && select.getWhere().toString().contains("(+)")) {
				leftJoins(select);
			}
		}
		String converted = statement.toString();
		if (converted.contains("(+)")) {
			throw new IllegalArgumentException("(+) left in " + converted);
		}
		return converted;
	}

	/**
	 * The text with each ? outside quotes and -- comments numbered ?1, ?2, ... in order.
	 */
	private static String numberParameters(String sql) {
		StringBuilder numbered = new StringBuilder();
		int parameters = 0;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			int end = c == '\'' ? sql.indexOf('\'', i + 1) : sql.startsWith("--", i) ? sql.indexOf('\n', i) : i;
			if (end < 0) {
				end = sql.length() - 1;
			}
			numbered.append(sql, i, end + 1);
			if (c == '?') {
				numbered.append(++parameters);
			}
			i = end;
		}
		return numbered.toString();
	}

	private static void leftJoins(PlainSelect select) {
		Map<String, FromItem> tables = new LinkedHashMap<String, FromItem>();
		tables.put(name(select.getFromItem()), select.getFromItem());
		for (Join join : select.getJoins() == null ? Collections.<Join> emptyList() : select.getJoins()) {
			if (!join.isSimple()) {
				throw new IllegalArgumentException("not a comma join: " + join);
			}
			tables.put(name(join.getRightItem()), join.getRightItem());
		}
		Map<String, List<Expression>> on = new LinkedHashMap<String, List<Expression>>();
		List<Expression> where = new ArrayList<Expression>();
		for (Expression term : terms(select.getWhere(), new ArrayList<Expression>())) {
			if (!(term instanceof OldOracleJoinBinaryExpression)
					|| ((OldOracleJoinBinaryExpression) term).getOldOracleJoinSyntax() == OldOracleJoinBinaryExpression.NO_ORACLE_JOIN) {
				where.add(term);
				continue;
			}
			OldOracleJoinBinaryExpression join = (OldOracleJoinBinaryExpression) term;
			// JSqlParser's ORACLE_JOIN_RIGHT marks a(+) = b, its ORACLE_JOIN_LEFT a = b(+)
			Set<String> marked = tables(join.getOldOracleJoinSyntax() == OldOracleJoinBinaryExpression.ORACLE_JOIN_RIGHT
					? join.getLeftExpression() : join.getRightExpression());
			marked.retainAll(tables.keySet());
			if (marked.size() != 1) {
				throw new IllegalArgumentException("outer table of " + term);
			}
			String outer = marked.iterator().next();
			join.setOldOracleJoinSyntax(OldOracleJoinBinaryExpression.NO_ORACLE_JOIN);
			if (!on.containsKey(outer)) {
				on.put(outer, new ArrayList<Expression>());
			}
			on.get(outer).add(join);
		}
		List<Join> joins = new ArrayList<Join>();
		Set<String> joined = new HashSet<String>();
		for (Map.Entry<String, FromItem> table : tables.entrySet()) {
			if (!on.containsKey(table.getKey())) {
				if (joined.isEmpty()) {
					select.setFromItem(table.getValue());
				} else {
					joins.add(new Join().withCross(true).setFromItem(table.getValue()));
				}
				joined.add(table.getKey());
			}
		}
		while (!on.isEmpty()) {
			String next = null;
			for (String outer : on.keySet()) {
				Set<String> needed = tables(and(on.get(outer)));
				needed.retainAll(tables.keySet());
				needed.remove(outer);
				if (!joined.isEmpty() && joined.containsAll(needed)) {
					next = outer;
					break;
				}
			}
			if (next == null) {
				throw new IllegalArgumentException("no join order for " + on);
			}
			joins.add(new Join().withLeft(true).setFromItem(tables.get(next)).addOnExpression(and(on.remove(next))));
			joined.add(next);
		}
		select.setJoins(joins);
		select.setWhere(where.isEmpty() ? null : and(where));
	}

	/** The alias of a FROM item, else its table name, upper case. */
	private static String name(FromItem item) {
		return (item.getAlias() != null ? item.getAlias().getName() : ((Table) item).getName()).toUpperCase();
	}

	/** The top-level AND terms of a condition, in order. */
	private static List<Expression> terms(Expression condition, List<Expression> terms) {
		if (condition instanceof AndExpression) {
			terms(((AndExpression) condition).getLeftExpression(), terms);
			terms(((AndExpression) condition).getRightExpression(), terms);
		} else {
			terms.add(condition);
		}
		return terms;
	}

	private static Expression and(List<Expression> terms) {
		Expression condition = terms.get(0);
		for (int i = 1; i < terms.size(); i++) {
			condition = new AndExpression(condition, terms.get(i));
		}
		return condition;
	}

	/** The qualifiers of the columns an expression names, upper case; "" for an unqualified one. */
	private static Set<String> tables(Expression expression) {
		Set<String> tables = new HashSet<String>();
		for (Column column : find(expression, Column.class)) {
			tables.add(column.getTable() == null || column.getTable().getName() == null ? ""
					: column.getTable().getName().toUpperCase());
		}
		return tables;
	}

	/**
	 * Every node of the given type in a JSqlParser tree, found through the fields of its nodes
	 * (enums and the parser's own nodes skipped).
	 */
	private static <T> List<T> find(Object root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		find(root, type, found, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
		return found;
	}

	private static <T> void find(Object node, Class<T> type, List<T> found, Set<Object> seen) {
		if (node instanceof Collection) {
			for (Object element : (Collection<?>) node) {
				find(element, type, found, seen);
			}
			return;
		}
		if (node == null || node instanceof Enum || !jsqlparser(node.getClass()) || !seen.add(node)) {
			return;
		}
		if (type.isInstance(node)) {
			found.add(type.cast(node));
		}
		for (Class<?> c = node.getClass(); jsqlparser(c); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()) {
					field.setAccessible(true);
					try {
						find(field.get(node), type, found, seen);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}

	private static boolean jsqlparser(Class<?> c) {
		return c.getName().startsWith("net.sf.jsqlparser.") && !c.getName().startsWith("net.sf.jsqlparser.parser.");
	}
}
