package standin.oracle;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.h2.api.AggregateFunction;

/**
 * Stands in for the Oracle database (dialect layer of the stand-in): the aggregate WM_CONCAT(x)
 * (Oracle's WMSYS.WM_CONCAT), the group's non-null values joined with ',', null when there are none.
 * Registered by {@link OracleDriver} as CREATE AGGREGATE.
 */
public class WmConcat implements AggregateFunction {

	private final List<String> values = new ArrayList<String>();

	public int getType(int[] inputTypes) {
		return Types.VARCHAR;
	}

	public void add(Object value) {
		if (value != null) {
			values.add(value.toString());
		}
	}

	public Object getResult() {
		return values.isEmpty() ? null : String.join(",", values);
	}
}
