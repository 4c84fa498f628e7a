package standin.oracle;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Oracle's (+) outer joins run through the stand-in driver give Oracle's rows: a wrong join
 * direction, order or parameter binding would still run, only with other rows.
 */
public class OuterJoinTest {

	@Test
	public void oracleRows() throws SQLException {
		Connection c = DriverManager.getConnection("jdbc:standin:h2:mem:outerjoin;MODE=Oracle");
		try {
			Statement st = c.createStatement();
			st.execute("CREATE TABLE A(ID NUMBER(5))");
			st.execute("CREATE TABLE B(ID NUMBER(5), NAME VARCHAR2(9), LIAB NUMBER(5), V NUMBER(5))");
			st.execute("CREATE TABLE C(V NUMBER(5), W VARCHAR2(9))");
			st.execute("INSERT INTO A VALUES (1), (2), (3)");
			st.execute("INSERT INTO B VALUES (1, 'b1', 303, 7), (1, 'b5', 5, 8), (2, 'b2', 5, 9)");
			st.execute("INSERT INTO C VALUES (7, 'c7')");

			assertEquals("[1 b1, 2 null, 3 null]",
					rows(c, "SELECT A.ID, B.NAME FROM A, B WHERE A.ID = B.ID(+) AND B.LIAB(+) = 303"));
			assertEquals("[1 b1, 2 null, 3 null]",
					rows(c, "SELECT A.ID, B.NAME FROM B, A WHERE B.ID(+) = A.ID AND 303 = B.LIAB(+)"));
			assertEquals("[1 b1]", rows(c, "SELECT A.ID, B.NAME FROM A, B WHERE A.ID = B.ID(+) AND B.LIAB = 303"));
			assertEquals("[1 b1 c7, 1 b5 null, 2 b2 null, 3 null null]",
					rows(c, "SELECT A.ID, B.NAME, C.W FROM C, B, A WHERE A.ID = B.ID(+) AND B.V = C.V(+)"));
			assertEquals("[1 b1, 2 null]",
					rows(c, "SELECT A.ID, B.NAME FROM B, A WHERE A.ID <= ? AND A.ID = B.ID(+) AND B.LIAB(+) = ?", 2, 303));
		} finally {
			c.close();
		}
	}

	private static String rows(Connection c, String sql, Object... parameters) throws SQLException {
		PreparedStatement ps = c.prepareStatement(sql);
		for (int i = 0; i < parameters.length; i++) {
			ps.setObject(i + 1, parameters[i]);
		}
		ResultSet rs = ps.executeQuery();
		List<String> rows = new ArrayList<String>();
		while (rs.next()) {
			String row = rs.getString(1);
			for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
				row += " " + rs.getString(i);
			}
			rows.add(row);
		}
		ps.close();
		Collections.sort(rows);
		return rows.toString();
	}
}
