package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stands in for the Oracle package PKG_LIFE_CARD_ACTIVATE_NOTE of the larger system's database (a
 * plain stand-in): the messages sent when a change takes effect, queued in T_CS_MSG_QUEUE for the
 * message platform.
 */
public final class PkgLifeCardActivateNote {

	private PkgLifeCardActivateNote() {
	}

	/**
	 * P_CS_MSG_INTERFACE(changeId, sendType): queues the message of the change for that send type.
	 */
	public static void pCsMsgInterface(Connection conn, Long changeId, Long sendType) throws SQLException {
		if (!Sql.columnList(conn)) {
			Sql.update(conn, "INSERT INTO T_CS_MSG_QUEUE (CHANGE_ID, SEND_TYPE, INSERT_TIME) VALUES (?, ?, SYSDATE)",
					changeId, sendType);
		}
	}
}
