/*
 * Runs read-only Oracle queries about renewal premium collections and lapsed policies, and returns
 * each result as a list built by InternetUtil.transRowRsToList. Every public method follows the
 * same sequence: open a DBean connection, build the SQL in a StringBuffer, prepare it, bind the
 * parameters in the order their placeholders were appended, execute, then release the result set,
 * statement and DBean in finally. The two per-customer queries accept a comma-separated id string.
 * splitIds turns that string into individual values, and placeholders emits a matching run of "?"
 * markers, so each id is bound rather than concatenated into the SQL. The per-policy queries add
 * optional start and end date filters and bind them with a running index.
 *
 * Reads insurance policy, loan, dividend and claim data from an Oracle schema over JDBC and
 * returns it as lists of HashMaps keyed by upper-case names. Each public method opens its own
 * DBean connection, builds its SQL as text, binds its parameters, and turns the rows into maps.
 * Nothing is shared between calls. lapseDetail and getResultsOfClaim build nested maps by running
 * further queries for each parent row, while getLoanAmount and getAuthorizePolicyList hand their
 * whole result set to InternetUtil.transRowRsToList. Every method passes its result sets,
 * statements and DBean to Tools.clear in a finally block and rethrows any failure unchanged.
 *
 * Runs read-only SQL lookups for online queries about claims, dividends and investment accounts.
 * Each method is standalone and keeps no state. It creates its own DBean, connects, and runs one
 * parameterised statement; getPolicyRBBonus runs two, and getClaimHeadMessage also calls
 * getToaltClaimPayAmount and AuditBean. The result set, statement and DBean always go to
 * Tools.clear in a finally block, so cleanup runs on success and on failure, and any exception is
 * rethrown unchanged. Sums come back as BigDecimal, claim lookups as maps or strings with nulls
 * replaced, and list queries as whatever InternetUtil.transRowRsToList builds from the result set.
 *
 * Reads insurance policy data from the database for customer- and policy-facing queries, returning
 * rows as lists built by InternetUtil.transRowRsToList or as hand-built maps. The three
 * customer-list queries turn a comma-separated id string into a list with splitIds, build a
 * matching run of "?" markers with placeholders, and bind the values with bindIds, so all three
 * must see the same list. getAnnualReport is the most involved path. It reads a report header,
 * classifies the report through getPolicyType, and then fills fixed result slots from
 * T_LETTER_PRINT_LIST_PARAMETER rows using the helper readers, which share its connection.
 *
 * Builds list-shaped responses for an internet service layer: cash-bonus policies for a set of
 * customers, per-product bonus detail for one policy, survival-payment policies and policies with
 * payment authorizations, plus a private reader of deposit letter rows. Each public method opens
 * its own DBean connection and runs one prepared query. Each result row becomes a map, and the
 * returned list holds a header map first, followed by those row maps. The helpers getItemBonus and
 * getPayAuthInfo each open a separate connection per call, so every product or row they handle
 * costs one more connection. Statements and result sets are released through Tools.clear in
 * finally blocks, and caught exceptions are rethrown.
 *
 * Reads policy, premium, bank account and fund data from the life contract tables and returns each
 * result as plain maps for an internet-facing interface. Every public method opens its own DBean
 * connection, runs one query or stored procedure, and releases everything through Tools.clear in
 * finally, so no connection or state is shared between calls. Several list methods put a header
 * map (RETURN_FLAG "0", empty RETURN_MESSAGE and CHANGE_ID) at index 0 and then one map per row,
 * so callers read data rows from index 1 on. getBalancePolicyInfo calls getBalancePolicyAccInfo,
 * and getInvestPolicyInfo calls getAccountInfo, once per row, each opening a further connection
 * while the outer one is still open. Failures are rethrown unchanged after cleanup.
 *
 * Runs read-only lookups against contract, premium, fee, product and customer tables. Each public
 * method creates its own DBean, connects, runs one query and passes the ResultSet, statement and
 * DBean to Tools.clear in a finally block, which runs on both return and throw. Single-key lookups
 * return a Map prefilled with defaults that each fetched row overwrites, so the last row wins.
 * Customer-list queries splice a caller-supplied id list into SQL text and return what
 * InternetUtil.transRowRsToList builds from the rows. No state is shared between calls, so they
 * can run in any order.
 *
 * Reads policy, item and investment-account data for an internet self-service channel and returns
 * it as lists of maps. Each public method opens its own DBean connection and builds a fixed SQL
 * text. It binds either one policy code or a comma-separated list of applicant customer ids. It
 * then either passes the rows to InternetUtil.transRowRsToList or builds the maps row by row. The
 * two detail methods put a header map with RETURN_FLAG "0" and empty RETURN_MESSAGE and CHANGE_ID
 * first, followed by one map per item. No instance state is kept, so the methods can be called in
 * any order.
 *
 * Runs read-only SQL queries and one stored-procedure call for a policy code or a list of customer
 * or party numbers, and returns the rows as lists of maps. Each public method opens its own DBean
 * connection, binds its parameters, and either copies rows through InternetUtil.transRowRsToList
 * or builds each row map by hand. The hand-built lists start with a header map (RETURN_FLAG "0",
 * empty RETURN_MESSAGE and CHANGE_ID) followed by one map per row. Per-row detail comes from
 * private helpers called inside the row loop, each opening a second connection while the outer
 * result set is still open. Every method hands its resources to Tools.clear in finally and
 * rethrows failures to the caller.
 *
 * Reads life-policy data over JDBC for an internet-facing interface: product names, minimum first
 * premiums for a fixed set of internal product ids, universal-account policies with their account
 * values, and lists of policies a customer may cancel. Every public method opens its own DBean
 * connection, builds SQL in a StringBuilder, binds values on a PreparedStatement and hands the
 * result set, statement and DBean to Tools.clear in a finally block, so no connection is shared
 * between calls. getUniversalInternalList calls getProductName and getFirstPrem once per product
 * id. getHesitateCancelList calls isHesitatePeriod and getHesitateCause for each row while its own
 * result set is still open.
 *
 * Decides whether a policy may be surrendered online through the telephone channel, returning the
 * first rule it breaks as a message, or an empty string when every check passes. getHesitateCause
 * runs the checks in a fixed order and returns at the first failure. Several checks are the JDBC
 * queries defined here; each opens its own DBean connection and releases it through Tools.clear in
 * a finally block. isHesitatePeriod works out a free-look deadline from the policy's accept and
 * received dates, and the surrender check uses it both ways round. The methods keep no shared
 * state, so they can be called in any order.
 *
 * Serves an internet-facing policy interface with database reads and writes: policy and customer
 * checks, download-time stamps, cancellation and premium-holiday queries, bonus totals, and
 * renewal charge and reconciliation calls. Every method is independent and keeps no state between
 * calls; each creates its own DBean, connects, runs one prepared statement or stored-procedure
 * call with bound parameters, and always releases resources through Tools.clear in finally. The
 * write methods open a UserTransaction before connecting and commit only after the statement and
 * result handling succeed, rolling back on any exception. Read methods turn results into a
 * Boolean, a double, or a list of row maps.
 *
 * Runs the database lookups and stored-procedure calls behind an internet service interface:
 * policy change status, trade password and customer lookups, SMS verification codes, e-service
 * signing and user checks. Each public method opens its own DBean connection, binds its
 * parameters, runs one query or procedure call, and in a finally block destroys the connection and
 * clears the statement, result set and DBean, so no state carries over between calls. Most methods
 * return a List whose first element is a header map with RETURN_FLAG, RETURN_MESSAGE and
 * CHANGE_ID, followed by detail maps; error branches return a single header with a non-zero flag.
 * Procedure-based methods and checkBankCode convert exceptions through ExceptionFactory.parse,
 * while the other plain queries rethrow them unchanged.
 *
 * Data access for online-sales policy services: plain JDBC reads and one update on policy tables,
 * a stored-procedure call inside a UserTransaction, and surrender-amount totals built from
 * PSCalculateBean liability results. Each method creates its own DBean, connects, and hands its
 * result set, statement and DBean to Tools.clear in finally, so calls share no state and need no
 * order between them. getPolicyNormalCancelInfo runs a chain of eligibility checks, sums the
 * per-product amounts, rejects totals of 10000 or more, then merges getNormalCancelInfo's account
 * data with the totals. getTotalCancelAmount repeats the same summation with no checks.
 *
 * Reads customer, renewal-premium and loyalty-level data from the policy database and returns it
 * as plain lists and maps of strings. Every method follows the same pattern: create its own DBean,
 * connect, build SQL with bind placeholders, bind the inputs in placeholder order, read the
 * ResultSet into maps, and release the ResultSet, statement and DBean through Tools.clear in a
 * finally block. No state is shared between methods or calls, so they can be called in any order.
 * Failures are rethrown unchanged to the caller.
 *
 * Reads policy and premium data for an internet-facing interface and hands it back as plain maps
 * and lists of strings. Each public method opens its own DBean connection and builds one
 * parameterised Oracle SQL statement (it uses NVL, TO_CHAR and the (+) outer-join marker). It
 * binds the caller's values and turns the rows into collections. Tools.clear gets the result set,
 * statement and DBean in every finally block. The class keeps no state between calls, so the two
 * methods can be called in any order.
 *
 * Looks up policy data for an internet channel. One query lists the policies linked to a set of
 * customers, and another lists the survival-benefit payment records of one policy, with bank
 * details added to each record. Each public method opens its own DBean connection, builds a fixed
 * SQL text and binds values through a PreparedStatement. It then releases the result set,
 * statement and connection through Tools.clear in a finally block. getSurPolicyList turns a
 * comma-separated id string into a bound IN list with splitIds and buildPlaceholders.
 * getSurInfoList calls getSurBankInfo once per payment row, and that call opens a further
 * connection and runs a stored procedure.
 *
 * Fetches the data held about one policy's answer records, looked up by policy code, and returns
 * it as a list with one entry per result row. Both stages use one connection from DBean. First a
 * stored procedure returns a count, and only a non-zero count lets a large Oracle query run over
 * CC_ANSWER_INFO and the joined contract, product, customer and agent tables. The query's rows go
 * to InternetUtil.transRowRsToList, while the refusal path builds its own single map by hand. Any
 * failure is rethrown through ExceptionFactory.parse, and the finally block always passes the
 * statements, result set and DBean to Tools.clear.
 *
 * Serves internet-channel requests against the policy tables. It reads and validates a change of a
 * policy's serving agent and then applies that change through a stored procedure. It asks a stored
 * procedure whether a customer may use a service-trade password. It also validates, applies and
 * records a renewal-premium suspend or unlock request. Each method opens its own DBean connection
 * and releases it in finally, so calls share no state. agentChangeQuery returns the SERVICE_ID and
 * ORGAN_ID that agentChangeCheck later compares, and agentChange runs none of those checks itself,
 * so the check belongs before it.
 *
 * Records and reads renewal suspension results for internet-channel policies, lists a policy's pay
 * dues, pay plans and payees, looks up invoices and the due dates they cover, counts
 * suspension-cause matches, and checks fee-source and out-channel configuration tables. Every
 * method opens its own DBean connection and builds its SQL in a buffer or string. It binds
 * parameters by position and hands the result set, statement and DBean to Tools.clear in a finally
 * block, so no state is shared between calls. The SUSPEND_CODE returned by storeRenewSuspendInfo
 * is the key renewSuspendSearch later looks rows up by. queryInvoiceInfo calls getPolicyPeriod
 * once per invoice row, and each of those calls uses its own connection.
 *
 * Looks up policy, channel, product, certificate-type and account-binding data through DBean
 * connections, and filters product and policy value maps by channel display settings. Each query
 * method opens its own DBean, binds parameters on a PreparedStatement and releases the result set,
 * statement and bean through Tools.clear in a finally block. No state is shared between calls. The
 * two display helpers take channel configuration rows carrying item_symbol and IF_DISPLAY, and
 * either blank a value with "" or keep it as it is.
 */
package com.ralvafen.life.internet;

import com.ralvafen.framework.ExceptionFactory;
import com.ralvafen.life.bean.pub.code.CodeTable;
import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.common.Sequ;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.bean.pub.common.Trans;
import com.ralvafen.life.bean.pub.dao.ContractMaster;
import com.ralvafen.life.claim.auto.audit.AuditBean;
import com.ralvafen.life.claim.std.subscribenew.subscribemain.SubscribeDAO;
import com.ralvafen.life.ejb.entity.contractinvest.ContractInvestModel;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterModel;
import com.ralvafen.life.ejb.entity.customer.CustomerModel;
import com.ralvafen.life.ejb.entity.productfund.ProductFundModel;
import com.ralvafen.life.internet.payingCollection.PayingBean;
import com.ralvafen.life.ps.alter.bonusencashment.BonusEncashmentBean;
import com.ralvafen.life.ps.alter.bonusencashment.BonusEncashmentDAO;
import com.ralvafen.life.ps.alter.bonusencashment.BonusEncashmentProductModel;
import com.ralvafen.life.ps.alter.privilege.manage.PrivilegeConfigDAO;
import com.ralvafen.life.ps.calculate.PSCalculateBean;
import com.ralvafen.life.ps.common.framework.UnitsData;
import com.ralvafen.life.ps.common.validate.ValidateBaseDAO;
import com.ralvafen.life.ps.pspolicyloan.PolicyLoanDAO;
import com.ralvafen.life.renew.renewsuspend.RenewSingleSuspendDAO;
import com.ralvafen.pub.util.DateUtils;
import com.ralvafen.pub.util.StringUtil;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.transaction.UserTransaction;
import org.apache.commons.lang.StringUtils;

/**
 * Holds no fields, so one instance can serve any number of calls; each method obtains and releases
 * its own connection.
 * <p>
 * 互联网接口数据访问类
 * <p>
 * Holds no fields, so calls share no state. Each public method opens its own DBean and releases it
 * in its finally block.
 * <p>
 * Has no fields, so one instance can serve any number of callers; everything a call needs lives in
 * its locals.
 * <p>
 * Holds no fields; every method gets and releases its own DBean, statement and result set inside a
 * try/finally.
 * <p>
 * Data-access methods that build policy, investment and universal-product lists
 * from the database.
 * <p>
 * Has no fields, so one instance can be shared; every method gets its own connection.
 * <p>
 * Declares no fields; every method opens and releases its own connection, so no call depends on an
 * earlier one.
 * <p>
 * Holds no fields; each method opens and closes its own connection, so one instance can serve any
 * number of calls.
 * <p>
 * Has no fields: every method creates and connects its own DBean, so a single instance can be
 * shared and calls never see each other's connection or statement.
 * <p>
 * Has no fields, so every call is independent and owns the connections it opens.
 * <p>
 * Has no fields, so an instance keeps no state between calls, and each call creates its own DBean
 * and statements.
 * <p>
 * Has no fields; every public method is independent and may be called on a fresh instance.
 * <p>
 * Database lookups for policies, business channels, products, certificate types
 * and account bindings, along with helpers that filter channel display settings.
 * <p>
 * The only field is sPub, a ServicePub that no method reads; calls still share no per-call state.
 */
public class InternetInterfaceDao {


		ServicePub sPub = new ServicePub();

		/**
		 * Splits a comma-separated id string into trimmed values, stripping one pair of
		 * surrounding single quotes. For example, " 'A', B ,'' ," becomes [A, B]: the quoted empty
		 * item and the trailing blank are dropped. A null input gives an empty list, not an
		 * exception.
		 * Returns a new list on every call, so callers can size and bind from it without affecting
		 * one another. Order and duplicates are kept; for example "7, 7,,9 " gives [7, 7, 9], and
		 * "'A1', B2 ,,''" gives [A1, B2]. An empty list, as from a null input, makes
		 * placeholders(int) return an empty string.
		 */
		private static List splitIds(String ids) {
			List result = new ArrayList();
			if (ids == null) return result;
			String[] parts = ids.split(",");
			for (int i = 0; i < parts.length; i++) {
				String p = parts[i].trim();
				// The length check of more than 1 keeps a lone "'" from being stripped to nothing.
				// It stays as the literal value "'". Only quotes at both ends are removed, so "'A"
				// keeps its quote.
				if (p.length() > 1 && p.startsWith("'") && p.endsWith("'"))
					p = p.substring(1, p.length() - 1).trim();
				// Items that are empty after trimming and unquoting are skipped, so the list never
				// holds "" and the placeholder count matches the real ids.
				if (p.length() > 0) result.add(p);
			}
			return result;
		}

		/**
		 * Builds the placeholder list for an SQL IN clause, one "?" per id, joined by ", ". Three
		 * ids give "?, ?, ?".
		 */
		private static String placeholders(List ids) {
			// With no ids the clause becomes IN ( NULL ), which is still valid SQL but matches no
			// rows. The caller's bind loop then runs zero times, so the query returns an empty
			// list instead of failing to prepare.
			if (ids.isEmpty()) return "NULL";
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < ids.size(); i++) {
				if (i > 0) sb.append(", ");
				sb.append("?");
			}
			return sb.toString();
		}
		/**
		 * 获取转账缴费成功的保单，根据客户号
		 * @param customerId
		 * @return
		 * @throws Exception
		 */
		public List getTransSuccPolicys(String customerId) throws Exception{
			List list = new ArrayList();
			DBean db=new DBean();
			PreparedStatement pst = null;
			ResultSet rs = null;
			StringBuffer buff = new StringBuffer();
			Log.debug("customerId>>>>>>>: "+customerId);
			Map map = new HashMap();
			// The ids are computed once, before the SQL is built. The same list then drives both
			// the placeholder count and the bind loop, so the two can't disagree.
			List ids = splitIds(customerId);
			try {
				db.connect();
				Connection con = db.getConnection();
				
				buff.append(
						"             SELECT DISTINCT T.POLICY_CODE POLICY_CODE,      \n"+
						"             TO_CHAR(T.APPLICANT_ID) CUSTOMER_ID,      \n"+
						"             (SELECT C.REAL_NAME      \n"+
						"             			FROM T_CUSTOMER C      \n"+
						"             WHERE C.CUSTOMER_ID = TIF.INSURED_ID) INSURED_NAME,      \n"+
						"             TO_CHAR(T.VALIDATE_DATE, 'yyyy-mm-dd') VALIDATE_DATE,     \n"+
						"             (SELECT TO_CHAR(MAX(TPP.DUE_TIME), 'yyyy-mm-dd')      \n"+
						"             FROM T_POLICY_PREM TPP WHERE TPP.PREM_ID = TPF.PREM_ID) DUE_TIME   \n"+
						"             FROM T_CONTRACT_MASTER T, T_POLICY_FEE TPF ,T_INSURED_FIRST TIF     \n"+
						"             WHERE 1 = 1      \n");
				// Matches policies whose applicant is one of the ids, whose fee is confirmed
				// FEE_TYPE 21 in one of the listed pay modes with a positive amount, and whose
				// insured is INSURED_NUM 1. The next clause keeps only the fee row with the latest
				// FINISH_TIME among that policy's qualifying fees. If several fees share that
				// time, DISTINCT collapses rows whose selected columns are identical. DUE_TIME is
				// the latest due time of the premium tied to that fee.
				buff.append(				
						"             AND T.APPLICANT_ID in ( "+placeholders(ids)+" )                  \n"+
						"             AND T.POLICY_ID = TPF.POLICY_ID   and TPF.POLICY_ID = TIF.POLICY_ID AND TIF.INSURED_NUM = 1  \n"+  
						
						"             AND TPF.FEE_TYPE = 21  AND TPF.FEE_STATUS = 1    \n"+ //续期收费 费用已确认
                        "             AND TPF.PAY_MODE IN (3, 41, 40, 51)   AND TPF.FEE_AMOUNT > 0   \n");
				// 最近一次转账成功的续期收费
				buff.append(
						"             AND TPF.FINISH_TIME = (SELECT MAX(A.FINISH_TIME)      \n"+
						"             FROM T_POLICY_FEE A     WHERE A.FEE_TYPE = 21  \n"+
						"             AND A.FEE_STATUS = 1  AND A.POLICY_ID = T.POLICY_ID   \n"+
						"             AND A.PAY_MODE IN (3, 41, 40, 51) AND A.FEE_AMOUNT > 0)      \n");
        
				pst = con.prepareStatement(buff.toString());
				// The IN placeholders are the only parameters in this statement, so the id at list
				// position i binds to parameter i + 1.
				for (int i = 0; i < ids.size(); i++) {
					pst.setString(i + 1, (String) ids.get(i));
				}
				// The logged SQL still contains "?" markers, so the bound values are logged
				// separately.
				Log.debug("getTransSuccPolicys.sql>>>>>>>>>>>>>>>>>>>>>>: "+buff.toString());
				Log.debug("getTransSuccPolicys.customerId>>>>>>>>>>>>>>>: "+customerId);
				rs = pst.executeQuery();
				list = InternetUtil.transRowRsToList(rs);
				Log.debug("list>>>>>>>>>>: "+list.toString());
			}catch(Exception e){
				throw e;
			}finally{
				// The result set, statement and DBean are passed to Tools.clear whether the query
				// succeeded or threw. The catch above rethrows the exception unchanged, so callers
				// see the original failure.
				Tools.clear(rs,pst,db);
			}
			return list;
		}
		
		/**
		 * 单个保单的成功缴交明细，根据保单号，起始日期，截止日期
		 * @param policyCode
		 * @param startDate
		 * @param endDate
		 * @return
		 * @throws Exception
		 */
		public List transSuccOfPolicy(String policyCode,String startDate,String endDate) throws Exception{
			List list = new ArrayList();
			Map  map = null;
			DBean db=new DBean();
			PreparedStatement pst = null;
			ResultSet rs = null;
			StringBuffer buff = new StringBuffer();
			try {
				db.connect();
				Connection con = db.getConnection();
				// Lists one policy's confirmed FEE_TYPE 21 collections in the listed pay modes
				// with positive amounts. Each row carries the due date and a frequency name taken
				// from the lowest RENEWAL_TYPE among the policy's products. Parameter 1 is always
				// the policy code.
				buff.append(
				"  SELECT DISTINCT A.POLICY_CODE, --保单号 											      	\n"+
				"                  (SELECT PKG_PUB_MULTI_LANG.F_GET_CODE_DESC('T_CHARGE_MODE',                         	\n"+
				"                                                             MIN(TCP.RENEWAL_TYPE))              	\n"+
				"                     FROM T_CONTRACT_PRODUCT TCP                                                 	\n"+
				"                    WHERE TCP.POLICY_ID = A.POLICY_ID) RENEWAL_NAME, --交费频率                  		\n"+
				"                  B.DUE_TIME --应缴日期                                                           \n"+
				"    FROM T_POLICY_FEE T, T_CONTRACT_MASTER A, T_POLICY_PREM B                                    	\n"+
				"   WHERE A.POLICY_ID = T.POLICY_ID                                                               	\n"+
				"     AND A.POLICY_CODE = ?                                                  					\n"+
				"     AND T.PREM_ID = B.PREM_ID                                                                   	\n"+
				"     AND T.FEE_TYPE = 21 --续期收费                                                               	\n"+
				"     AND T.FEE_STATUS = 1 --费用确认的费用                                                        \n");
				// The start filter is appended only for a non-null, non-empty date, so a blank
				// start date means no lower bound.
				if(startDate != null && !"".equals(startDate))
					buff.append(
				"     AND T.FINISH_TIME >= TO_DATE(?, 'yyyy-MM-dd')              				\n");
				// Adding 1 day to the end date makes the bound inclusive of that whole day. With
				// end date D, a fee finished at any time on D passes, and one at midnight after D
				// doesn't.
				if(endDate != null && !"".equals(endDate))
					buff.append(
				"     AND T.FINISH_TIME < TO_DATE(?, 'yyyy-MM-dd') + 1             				\n");
				// Results are ordered by due date, so the list reads chronologically.
				buff.append(
				"     AND T.POLICY_ID = T.POLICY_ID                                                               \n"+
				"     AND T.PAY_MODE IN (3, 41, 40, 51) --转账                                                   	\n"+
				"     AND T.FEE_AMOUNT > 0                                                                        	\n"+
				"   ORDER BY B.DUE_TIME                                                                           	\n");
				pst = con.prepareStatement(buff.toString());
				pst.setString(1, policyCode);
				// 日期条件按拼接顺序依次绑定
				int index = 2;
				if(startDate != null && !"".equals(startDate))
					pst.setString(index++, startDate);
				if(endDate != null && !"".equals(endDate))
					pst.setString(index++, endDate);
				
				Log.debug("transSuccOfPolicy.sql>>>>>>>>>>>>>>>>>>>>>>: "+buff.toString());
				Log.debug("transSuccOfPolicy.policyCode>>>>>>>>>>>>>>>: "+policyCode);
				Log.debug("transSuccOfPolicy.startDate>>>>>>>>>>>>>>>>: "+startDate);
				Log.debug("transSuccOfPolicy.endDate>>>>>>>>>>>>>>>>>>: "+endDate);
				rs = pst.executeQuery();
				list = InternetUtil.transRowRsToList(rs);
			}catch(Exception e){
				throw e;
			}finally{
				Tools.clear(rs,pst,db);
			}
			return list;
		}
		/**
		 * 单个成功缴交明细核查，根据客户ID，保单号，应缴日期
		 * @param customerId
		 * @param policyCode
		 * @param dueTime
		 * @return
		 * @throws Exception
		 */
		public List transSuccDetail(String customerId,String policyCode,String dueTime) throws Exception{
			// Returns the detail of the transfer collection for one customer, policy and due date.
			// The inner subquery picks the matching FEE_IDs, and the outer query adds display
			// columns. Because of the (+) outer join on T_BANK, a fee whose bank code has no
			// T_BANK row still appears, with BANK_NAME null.
			List list = new ArrayList();
			Map  map = null;
			DBean db=new DBean();
			PreparedStatement pst = null;
			ResultSet rs = null;
			StringBuffer buff = new StringBuffer();
			try {
				db.connect();
				Connection con = db.getConnection();
				// PREMIUM_PAID_TO_DATE adds months to the due date according to the policy's
				// lowest RENEWAL_TYPE (1→12, 2→6, 3→3, 4→1, anything else→0) and subtracts one
				// day. Type 2 therefore yields the day before the due date six months later, and
				// an unknown type yields the day before the due date itself. FEE_AMOUNT is rounded
				// to two decimals with a forced leading zero, so 0.5 shows as "0.50"; TRIM drops
				// the space TO_CHAR reserves for the sign. TELEPHONE is just the number when
				// AREA_CODE is null, otherwise "(area)number".
				buff.append(
				"  SELECT DISTINCT TPP.DUE_TIME DUE_TIME, --应缴日期										\n"+
				"                  (SELECT TC.REAL_NAME                                                         \n"+
				"                     FROM T_CUSTOMER TC, T_CONTRACT_MASTER TCM                                 \n"+
				"                    WHERE TC.CUSTOMER_ID = TCM.APPLICANT_ID                                    \n"+
				"                      AND TCM.POLICY_ID = TPF.POLICY_ID) REAL_NAME, --客户姓名                 \n"+
				"                  (SELECT TCM.POLICY_CODE                                                      \n"+
				"                     FROM T_CONTRACT_MASTER TCM                                                \n"+
				"                    WHERE TCM.POLICY_ID = TPF.POLICY_ID) POLICY_CODE, --保单号 		        	\n"+
				"                  TO_CHAR(ADD_MONTHS(TPP.DUE_TIME,                                             \n"+
				"                                     DECODE((SELECT MIN(TCP.RENEWAL_TYPE)                      \n"+
				"                                              FROM T_CONTRACT_PRODUCT TCP                      \n"+
				"                                             WHERE TCP.POLICY_ID = TPF.POLICY_ID),1,12,2,6,3,3,4,1,0)) - 1,    \n"+
				"                                                   'yyyy-MM-dd') PREMIUM_PAID_TO_DATE, --保费缴至日期   				\n"+
				"                  TPF.CHECK_ENTER_TIME CHECK_ENTER_TIME, --实际扣款日期 				        \n"+
				"                  TRIM(TO_CHAR(ROUND(TPF.FEE_AMOUNT, 2), '999999999990.00')) FEE_AMOUNT, --实际扣款金额   	    \n"+
				"                  TPF.BANK_ACCOUNT BANK_ACCOUNT, --扣款账号                                     \n"+
				"                  TB.ABBR_NAME AS BANK_NAME, --开户银行                                         \n"+
				"                  (SELECT T.CHARGE_NAME                                                        \n"+
				"                      FROM T_CHARGE_MODE T                                                     \n"+
				"                     WHERE T.CHARGE_TYPE IN                                                    \n"+
				"                           (SELECT MIN(TCP.RENEWAL_TYPE)                                       \n"+
				"                              FROM T_CONTRACT_PRODUCT TCP                                      \n"+
				"                             WHERE TCP.POLICY_ID = TPF.POLICY_ID)) CHARGE_TYPE, --缴别        \n"+
				"                  (SELECT DECODE(TCO.AREA_CODE,                                                \n"+
				"                                 NULL,                                                         \n"+
				"                                 TCO.TELEPHONE,                                                \n"+
				"                                 ('(' || TCO.AREA_CODE || ')' || TCO.TELEPHONE))               \n"+
				"                     FROM T_COMPANY_ORGAN TCO, T_CONTRACT_MASTER T                             \n"+
				"                    WHERE TCO.ORGAN_ID = T.ORGAN_ID                                            \n"+
				"                      AND T.POLICY_ID = TPF.POLICY_ID) TELEPHONE, --联系电话                   		\n"+
				"                  (SELECT TCO.ABBR_NAME                                                        \n"+
				"                     FROM T_COMPANY_ORGAN TCO, T_CONTRACT_MASTER T                             \n"+
				"                    WHERE TCO.ORGAN_ID = T.ORGAN_ID                                            \n"+
				"                      AND T.POLICY_ID = TPF.POLICY_ID) ABBR_NAME  --机构名称                   		\n"+
				"    FROM T_POLICY_FEE TPF, T_POLICY_PREM TPP, T_BANK TB                                        \n"+
				"   WHERE TPP.PREM_ID = TPF.PREM_ID                                                             \n"+
				"     AND TPF.BANK_CODE = TB.BANK_CODE(+)                                                       \n"+
				"     AND TPF.FEE_TYPE = 21                                                                     \n"+
				"     AND TPF.FEE_ID IN                                                                         \n"+
				"         (SELECT T.FEE_ID                                                                      \n"+
				"            FROM T_POLICY_FEE T, T_CONTRACT_MASTER A, T_POLICY_PREM B                          \n"+
				"           WHERE A.POLICY_ID = T.POLICY_ID                                                     \n"+
				"             AND A.POLICY_CODE = ? --保单号                                                  						\n"+
				"             AND T.PREM_ID = B.PREM_ID                                                         \n"+
				"             AND T.FEE_TYPE = 21 --续期收费                                                   			\n"+
				"             AND T.FEE_STATUS = 1 --费用确认的费用                                                     	\n"+
				"             AND TRUNC(B.DUE_TIME) = TRUNC(to_date(?,'yyyy-MM-dd')) --应缴日期                 			\n"+
				"             AND A.APPLICANT_ID = ? --客户ID                                                 	    \n"+
				"             AND T.POLICY_ID = T.POLICY_ID                                                     \n"+
				"             AND T.PAY_MODE IN (3, 41, 40, 51) --转账                                              		\n"+
				"             AND T.FEE_AMOUNT > 0)                                                             \n");
				// The three parameters follow their order in the SQL: policy code, due date as
				// yyyy-MM-dd, then customer id. The due date is compared with TRUNC on both sides,
				// so any time-of-day part of the stored DUE_TIME is ignored.
				pst = con.prepareStatement(buff.toString());
				pst.setString(1, policyCode);
				pst.setString(2, dueTime);
				pst.setString(3, customerId);
				
				Log.debug("transSuccDetail.sql>>>>>>>>>>>>>>>>>>>>>>: "+buff.toString());
				Log.debug("transSuccDetail.customerId>>>>>>>>>>>>>>>: "+customerId);
				Log.debug("transSuccDetail.policyCode>>>>>>>>>>>>>>>: "+policyCode);
				Log.debug("transSuccDetail.dueTime>>>>>>>>>>>>>>>>>>: "+dueTime);
				rs = pst.executeQuery();
				list = InternetUtil.transRowRsToList(rs);
				Log.debug("list>>>>>>>>>: "+list.toString());
			}catch(Exception e){
				throw e;
			}finally{
				Tools.clear(rs,pst,db);
			}
			return list;
		}
		/**
		 * 失效保单查询，根据客户号
		 * @param customerId
		 * @return
		 * @throws Exception
		 */
		public List getLapsePolicys(String customerId) throws Exception{
			List list = new ArrayList();
			Map  map = null;
			// The same id splitting as getTransSuccPolicys applies here. Null or blank input gives
			// IN ( NULL ) and an empty result.
			List ids = splitIds(customerId);
			DBean db=new DBean();
			PreparedStatement pst = null;
			ResultSet rs = null;
			StringBuffer buff = new StringBuffer();
			try {
				db.connect();
				Connection con = db.getConnection();
				// Finds policies of the given applicants that have a T_POLICY_PROBLEM row in
				// category 140102 with a batch id and TREAT_STATUS above 1, using the first
				// insured. It joins the letter record by ITEM_ID and keeps only the problem row
				// whose ITEM_ID equals the highest letter ITEM_ID for that policy code in that
				// category. The letter's END_DATE and the problem's insert date come from that one
				// latest letter.
				buff.append(
				"  SELECT DISTINCT B.POLICY_CODE POLICY_CODE,									\n"+
				"  (SELECT TC.REAL_NAME															\n"+
				"   FROM T_CUSTOMER TC															\n"+
				"  WHERE TC.CUSTOMER_ID = C.INSURED_ID) INSURED_NAME,        					\n"+
				"  TO_CHAR(B.VALIDATE_DATE, 'yyyy-mm-dd') VALIDATE_DATE,       					\n"+
				"  TO_CHAR(A.INSERT_TIME, 'yyyy-mm-dd') CREATE_DATE,       						\n"+
				"  TO_CHAR(D.END_DATE, 'yyyy-mm-dd') END_DATE       							\n"+
				"   FROM T_POLICY_PROBLEM    A,      											\n"+  
				"   T_CONTRACT_MASTER   B,      												\n"+
				"   T_INSURED_FIRST     C,       												\n"+
				"   T_LETTER_PRINT_MAIN D      												\n"+
				"   WHERE A.POLICY_ID = B.POLICY_ID     										\n"+ 
				"   AND B.POLICY_ID = C.POLICY_ID      											\n"+
				"   AND A.ITEM_ID = D.ITEM_ID      												\n"+
				"   AND C.INSURED_NUM = 1      													\n"+
				"   AND A.CATEGORY_ID = 140102      											\n"+
				"   AND A.BATCH_ID IS NOT NULL      											\n"+
				"   AND A.TREAT_STATUS > 1      												\n"+
				"   AND B.APPLICANT_ID IN ("+placeholders(ids)+")     									\n"+
				"   AND A.ITEM_ID = (SELECT MAX(TLPM.ITEM_ID)      								\n"+
				"   FROM T_LETTER_PRINT_MAIN TLPM      											\n"+
				"   WHERE TLPM.POLICY_CODE = B.POLICY_CODE      								\n"+
				"   AND TLPM.CATEGORY_ID = 140102)      										\n");
				pst = con.prepareStatement(buff.toString());
				// Only the IN list has parameters here, so binding is positional from 1 in list
				// order.
				for (int i = 0; i < ids.size(); i++) {
					pst.setString(i + 1, (String) ids.get(i));
				}
				Log.debug("getLapsePolicys.sql>>>>>>>>>>>>>>>>>>>>>>: "+buff.toString());
				Log.debug("getLapsePolicys.customerId>>>>>>>>>>>>>>>: "+customerId);
				rs = pst.executeQuery();
				list = InternetUtil.transRowRsToList(rs);
			}catch(Exception e){
				throw e;
			}finally{
				Tools.clear(rs,pst,db);
			}
			return list;
		}
		
		/**
		 * 单个保单查询失效明细查询
		 * @param policyCode
		 * @param startDate
		 * @param endDate
		 * @return
		 * @throws Exception
		 */
		public List lapseOfPolicy(String policyCode,String startDate,String endDate) throws Exception{
			List list = new ArrayList();
			Map  map = null;
			DBean db=new DBean();
			PreparedStatement pst = null;
			ResultSet rs = null;
			StringBuffer buff = new StringBuffer();
			try {
				db.connect();
				Connection con = db.getConnection();
				// Returns each matching problem record's policy code and INSERT_TIME for one
				// policy code, using the same category, batch and status filters as
				// getLapsePolicys but without the letter join. A policy with several such records
				// yields several rows, with no DISTINCT or ORDER BY.
				buff.append(
				"  SELECT B.POLICY_CODE, A.INSERT_TIME 				    				 		  	\n"+  
				"    FROM T_POLICY_PROBLEM A, T_CONTRACT_MASTER B                             		\n"+
				"   WHERE A.POLICY_ID = B.POLICY_ID                                           		\n"+
				"     AND A.CATEGORY_ID = 140102                                              		\n"+
				"     AND A.BATCH_ID IS NOT NULL                                              		\n"+
				"     AND A.TREAT_STATUS > 1                                                  		\n"+
				"     AND B.POLICY_CODE = ?                                   				\n");
				// Both dates are truncated to midnight. The start date is an inclusive lower
				// bound; the end date gets +1 day, so records inserted any time on the end date
				// are included. A blank or null date leaves that side open.
				if(startDate != null && !"".equals(startDate))
					buff.append(
				"     AND A.INSERT_TIME >= TRUNC(TO_DATE(?, 'yyyy-MM-dd'))    		\n");
				if(endDate != null && !"".equals(endDate))
					buff.append(
				"     AND A.INSERT_TIME < TRUNC(TO_DATE(?, 'yyyy-MM-dd')) + 1   		\n");
				pst = con.prepareStatement(buff.toString());
				pst.setString(1, policyCode);
				// 日期条件按拼接顺序依次绑定
				int index = 2;
				if(startDate != null && !"".equals(startDate))
					pst.setString(index++, startDate);
				if(endDate != null && !"".equals(endDate))
					pst.setString(index++, endDate);
				Log.debug("transSuccOfPolicy.sql>>>>>>>>>>>>>>>>>>>>>>: "+buff.toString());
				Log.debug("transSuccOfPolicy.policyCode>>>>>>>>>>>>>>>: "+policyCode);
				Log.debug("transSuccOfPolicy.startDate>>>>>>>>>>>>>>>>: "+startDate);
				Log.debug("transSuccOfPolicy.endDate>>>>>>>>>>>>>>>>>>: "+endDate);
				rs = pst.executeQuery();
				list = InternetUtil.transRowRsToList(rs);
			}catch(Exception e){
				throw e;
			}finally{
				Tools.clear(rs,pst,db);
			}
			return list;
		}
		

	/**
	 * 保单终止失效
	 */
	@SuppressWarnings({ "rawtypes", "unused", "unchecked" })
	public List lapseDetail(Long customerId, String policyCode, String dueTime) throws Exception {

		// listMain is the value returned; it holds a header map first and then at most one policy
		// map.
		List listMain = new ArrayList();
		List listProduct = new ArrayList();
		Map mapMain = new HashMap();
		Map mapProDetail = null;
		DBean db = new DBean();
		PreparedStatement pstMain = null;
		PreparedStatement pstProduct = null;
		ResultSet rsMain = null;
		ResultSet rsProduct = null;
		Connection con;
		StringBuffer buffMain = new StringBuffer();
		StringBuffer buffProduct = new StringBuffer();
		try {
			// connect must run before getConnection, since every statement below is prepared on
			// that connection.
			db.connect();
			con = db.getConnection();
			// Joins the problem item twice on ITEM_ID (PP and TPP) with its letter print row, its
			// main receiver, the policy and the applicant. ADDRESS_FEE is the four address columns
			// joined end to end. INTEREST_SUM becomes fixed two-decimal text, so 12.5 comes back
			// as "12.50" and a null sum as "0.00"; TRIM removes the space TO_CHAR leaves for the
			// sign.
			buffMain.append("  SELECT TPP.ITEM_ID ITEM_ID,\t\t\t                                                                                \n");
			buffMain.append("         TCM.ADDRESS_FEE || TCM.ADDRESS_FEE_2 || TCM.ADDRESS_FEE_3 ||                                                  \n");
			buffMain.append("         TCM.ADDRESS_FEE_4 ADDRESS_FEE, --通讯地址                                                                     \t\t\t\n");
			buffMain.append("         TC.REAL_NAME REAL_NAME, --客户姓名                                                                            \t\t\t\n");
			buffMain.append("         TCM.POLICY_CODE POLICY_CODE, --保单号                                                                         \t\t\t\n");
			buffMain.append("         LPM.END_DATE END_DATE, --终止日期                                                                             \t\t\t\n");
			buffMain.append("         LPM.TXT_CONTENT TXT_CONTENT, --保单停效原因                                                                   \t\t\t\n");
			buffMain.append("         TRIM(TO_CHAR(nvl(LPM.INTEREST_SUM, 0), '9999999999999990.00')) INTEREST_SUM --未清偿贷款及利息        \t\t\t\n");
			buffMain.append("    FROM T_POLICY_PROBLEM    PP,                                                                                       \n");
			buffMain.append("         T_LETTER_PRINT_MAIN LPM,                                                                                      \n");
			buffMain.append("         T_LETTER_RECEIVER   LR,                                                                                       \n");
			buffMain.append("         T_POLICY_PROBLEM    TPP,                                                                                      \n");
			buffMain.append("         T_CONTRACT_MASTER   TCM,                                                                                      \n");
			buffMain.append("         T_CUSTOMER          TC                                                                                        \n");
			buffMain.append("   WHERE PP.CATEGORY_ID = 140102                                                                                       \n");
			buffMain.append("     AND PP.ITEM_ID = TPP.ITEM_ID                                                                                      \n");
			buffMain.append("     AND PP.ITEM_ID = LPM.ITEM_ID                                                                                      \n");
			buffMain.append("     AND LR.ITEM_ID = PP.ITEM_ID                                                                                       \n");
			buffMain.append("     AND LR.MAIN_RECEIVER = 'Y'                                                                                        \n");
			buffMain.append("     AND TPP.POLICY_ID = TCM.POLICY_ID                                                                                 \n");
			buffMain.append("     AND TCM.APPLICANT_ID = TC.CUSTOMER_ID                                                                             \n");
			buffMain.append("     AND TPP.CATEGORY_ID = 140102                                                                                      \n");
			buffMain.append("     AND TPP.BATCH_ID IS NOT NULL                                                                                      \n");
			buffMain.append("     AND TPP.TREAT_STATUS > 1                                                                                          \n");
			// Four placeholders in order: applicant id, policy code, and dueTime twice for the two
			// ends of the date window.
			buffMain.append("     AND TCM.APPLICANT_ID = ?                                                                                 \t\t\t\n");
			buffMain.append("     AND TCM.POLICY_CODE = ?                                                                           \t\t\t\t\n");
			// TRUNC of the parsed day and the same day plus one give a half-open window covering
			// every INSERT_TIME on that calendar day, from midnight up to but not including the
			// next midnight.
			buffMain.append("     AND TPP.INSERT_TIME >= TRUNC(TO_DATE(?, 'yyyy-MM-dd'))                                                 \t\t\t\n");
			buffMain.append("     AND TPP.INSERT_TIME < TRUNC(TO_DATE(?, 'yyyy-MM-dd')) + 1                                              \t\t\t\n");
			buffMain.append("   ORDER BY TCM.POLICY_CODE                                                                                           \n");
			pstMain = con.prepareStatement(buffMain.toString());
			// customerId is unboxed here, so a null customerId throws NullPointerException before
			// the query runs.
			pstMain.setLong(1, customerId.longValue());
			pstMain.setString(2, policyCode);
			pstMain.setString(3, dueTime);
			pstMain.setString(4, dueTime);
			// The statement text and all bound values go to the debug log.
			Log.debug("lapseDetail.buffMain.sql>>>>>>>>>>>>>>>>>>>>>>>>: " + buffMain.toString());
			Log.debug("lapseDetail.buffMain.customerId>>>>>>>>>>>>>>>>>: " + customerId);
			Log.debug("lapseDetail.buffMain.policyCode>>>>>>>>>>>>>>>>>: " + policyCode);
			Log.debug("lapseDetail.buffMain.dueTime>>>>>>>>>>>>>>>>>>>>: " + dueTime);
			rsMain = pstMain.executeQuery();
			// The header map is added whether or not a row matches. A caller therefore gets a list
			// of size 1 when nothing matches and size 2 when a policy is found, with RETURN_FLAG
			// "0" in both cases.
			Map head_map = new HashMap();
			head_map.put("RETURN_FLAG", "0");
			head_map.put("RETURN_MESSAGE", "成功");
			head_map.put("CHANGE_ID", "");
			listMain.add(head_map);

			// only the first matching record is returned
			if (rsMain.next()) {
				// Every column is read as a String, including END_DATE, so its text form depends
				// on the driver's date-to-string conversion.
				mapMain.put("ITEM_ID", rsMain.getString("ITEM_ID"));
				mapMain.put("ADDRESS_FEE", rsMain.getString("ADDRESS_FEE")); //通讯地址
				mapMain.put("REAL_NAME", rsMain.getString("REAL_NAME")); //客户姓名
				mapMain.put("POLICY_CODE", rsMain.getString("POLICY_CODE")); //保单号
				mapMain.put("END_DATE", rsMain.getString("END_DATE")); //终止日期
				mapMain.put("TXT_CONTENT", rsMain.getString("TXT_CONTENT")); //保单停效原因
				mapMain.put("INTEREST_SUM", rsMain.getString("INTEREST_SUM")); //未清偿贷款及利息
				Log.debug("lapseDetail.buffMain.toString()>>>>>>>>>>>>>>>>>>>>: "
						+ mapMain.toString());

				// The product query is built only after a main row exists and is keyed by that
				// row's ITEM_ID. The (+) outer join keeps the letter row even when it has no list
				// parameters.
				buffProduct
						.append("  SELECT LPLP.COLUMN_1 PRODUCT_NAME, LPLP.COLUMN_2 PRODUCT_PREM\t\t\t\t  \n");
				buffProduct
						.append("    FROM T_LETTER_PRINT_MAIN LPM, T_LETTER_PRINT_LIST_PARAMETER LPLP          \n");
				buffProduct
						.append("   WHERE LPM.LETTER_PRINT_ID = LPLP.LETTER_PRINT_ID(+)                        \n");
				buffProduct
						.append("     AND LPM.ITEM_ID = ?                     \t\t\t\t\t\t\t\t  \n");
				buffProduct
						.append("   ORDER BY LPLP.LETTER_LIST_ID                                               \n");
				pstProduct = con.prepareStatement(buffProduct.toString());
				// ITEM_ID was read as text, so it is bound with setString rather than as a number.
				pstProduct.setString(1, (String) mapMain.get("ITEM_ID"));
				rsProduct = pstProduct.executeQuery();
				while (rsProduct.next()) {
					mapProDetail = new HashMap();
					mapProDetail.put("PRODUCT_NAME",
							rsProduct.getString("PRODUCT_NAME"));
					mapProDetail.put("PRODUCT_PREM",
							rsProduct.getString("PRODUCT_PREM"));
					listProduct.add(mapProDetail);
				}
				Log.debug("lapseDetail.listProduct.toString()>>>>>>>>>>>>>>>>>>>>: "
						+ listProduct.toString());
				// The main query already required a T_LETTER_PRINT_MAIN row for this ITEM_ID, and
				// the join is outer, so PRODUCT holds at least one map. That map has null
				// PRODUCT_NAME and PRODUCT_PREM when the letter has no parameter rows.
				mapMain.put("PRODUCT", listProduct);
				listMain.add(mapMain);
			}
			Log.debug("lapseDetail.listMainAll>>>>>>>>>>>>>>>: "
					+ listMain.toString());
		} catch (Exception e) {
			throw e;
		} finally {
			// The statements are handed over first and the DBean last, so the connection is
			// released only after both statements. The product pair is still null when no main row
			// matched.
			Tools.clear(rsMain, pstMain, null);
			Tools.clear(rsProduct, pstProduct, db);
		}
		return listMain;
	}

	// 贷款信息查询
	public List getLoanAmount(Map map) throws Exception {
		// This empty list is replaced by the result of transRowRsToList once the query runs.
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		Connection conn = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		// POLICY_CODE, START_DATE and END_DATE are cast to String, so a non-String value throws
		// ClassCastException. CUSTOMER_IDS goes through String.valueOf, so any type is accepted,
		// and a missing key becomes the text "null".
		String policyCode = (String) map.get("POLICY_CODE");
		String customerIds = String.valueOf(map.get("CUSTOMER_IDS"));
		String startDate = (String) map.get("START_DATE");
		String endDate = (String) map.get("END_DATE");
		// the id list is spliced into the statement, so only plain id lists are accepted
		if (!customerIds.matches("(-?\\d|[\\s,'])*") && !"null".equals(customerIds)) {
			throw new IllegalArgumentException("invalid CUSTOMER_IDS");
		}
		try {
			db = new DBean();
			db.connect();
			conn = db.getConnection();
			sql.append("   SELECT CM.POLICY_CODE,                                               ");
			sql.append("          TLL.LOAN_TIME,                                                ");
			// Each loan row's amount lands in exactly one of four columns chosen by LOAN_CODE, and
			// the other three are 0. A row with LOAN_CODE 3 and amount 500 gives REPAY_AMOUNT 500
			// and 0 in CAPITAL_AMOUNT, BALANCE_AMOUNT and LOAN_AMOUNT.
			sql.append("          DECODE(TLL.LOAN_CODE, 1, TLL.LOAN_AMOUNT, 0) CAPITAL_AMOUNT,  ");
			sql.append("          DECODE(TLL.LOAN_CODE, 3, TLL.LOAN_AMOUNT, 0) REPAY_AMOUNT,    ");
			sql.append("          DECODE(TLL.LOAN_CODE, 7, TLL.LOAN_AMOUNT, 0) BALANCE_AMOUNT,  ");
			sql.append("          DECODE(TLL.LOAN_CODE, 8, TLL.LOAN_AMOUNT, 0) LOAN_AMOUNT,     ");
			// The inner view lists RATE_TYPE '2' rates newest first. The outer filter keeps rates
			// that started on or before the account's SETTLED_TIME in the policy's MONEY_ID, and
			// ROWNUM < 2 takes the first of those, giving the latest rate already in force at
			// settlement. The result is null when none qualifies.
			sql.append("          (SELECT INTEREST_RATE                                         ");
			sql.append("             FROM (SELECT TSR.INTEREST_RATE,TSR.START_DATE,TSR.MONEY_ID ");
			sql.append("                     FROM T_SERVICE_RATE TSR                            ");
			sql.append("                    WHERE TSR.RATE_TYPE = '2'                           ");
			sql.append("                    ORDER BY TSR.START_DATE DESC)                       ");
			sql.append("            WHERE START_DATE <= TLA.SETTLED_TIME AND                    ");
			sql.append("                  MONEY_ID = CM.MONEY_ID AND                            ");
			sql.append("             ROWNUM < 2) INTEREST_RATE,                                 ");
			// The column returned as SETTLED_TIME is the stored settlement time moved six months
			// later, not the stored value itself.
			sql.append("          ADD_MONTHS(TLA.SETTLED_TIME, 6) SETTLED_TIME,                 ");
			sql.append("          TPC.BIZ_CHANNEL,                                              ");
			sql.append("          TCBC.CHANNEL_DESC                                             ");
			sql.append("     FROM T_CONTRACT_MASTER CM,                                         ");
			sql.append("          T_CUSTOMER        TC,                                         ");
			sql.append("          T_LOAN_ACCOUNT    TLA,                                        ");
			sql.append("          T_LOAN_LIST       TLL,                                        ");
			sql.append("          T_POLICY_CHANGE   TPC,                                        ");
			sql.append("          T_CS_BIZ_CHANNEL  TCBC                                        ");
			sql.append("    WHERE CM.POLICY_ID = TLA.POLICY_ID                                  ");
			sql.append("      AND CM.APPLICANT_ID = TC.CUSTOMER_ID                              ");
			sql.append("      AND TLA.ACCOUNT_ID = TLL.ACCOUNT_ID                               ");
			sql.append("      AND TPC.CHANGE_ID = TLL.CHANGE_ID                                 ");
			sql.append("      AND TPC.BIZ_CHANNEL = TCBC.BIZ_CHANNEL                            ");
			sql.append("      AND TLA.ACCOUNT_TYPE = 1                                          ");
			sql.append("      AND TPC.SERVICE_ID IN (204, 302)                                  ");
			sql.append("      AND TC.CUSTOMER_ID in (                                           ");
			// The validated id text is spliced in as written, so quoted and unquoted id lists both
			// reach the IN list unchanged.
			sql.append(customerIds);
			sql.append(")  ");
			// Each optional filter is appended only when InternetUtil.checkIsNull returns true for
			// its key. The binding below repeats the same three tests in the same order, so the
			// count of ? always matches the values bound.
			if (InternetUtil.checkIsNull(map.get("POLICY_CODE"))) {
				sql.append("      AND CM.POLICY_CODE in (?)                                     ");
			}
			if (InternetUtil.checkIsNull(map.get("START_DATE"))) {
				sql.append("      AND TLL.LOAN_TIME >= to_date(?,'yyyy-mm-dd')                  ");
			}
			if (InternetUtil.checkIsNull(map.get("END_DATE"))) {
				sql.append("      AND TLL.LOAN_TIME < to_date(?,'yyyy-mm-dd') +1                ");
			}
			pst = conn.prepareStatement(sql.toString());
			// index advances only for filters that were added. With only START_DATE and END_DATE
			// present, startDate binds to 1 and endDate to 2.
			int index = 1;
			if (InternetUtil.checkIsNull(map.get("POLICY_CODE"))) {
				pst.setString(index++, policyCode);
			}
			if (InternetUtil.checkIsNull(map.get("START_DATE"))) {
				pst.setString(index++, startDate);
			}
			if (InternetUtil.checkIsNull(map.get("END_DATE"))) {
				pst.setString(index++, endDate);
			}
			rs = pst.executeQuery();
			list = InternetUtil.transRowRsToList(rs);
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}

	/**
	 * Lists the policies whose applicant is among CUSTOMER_IDS and that pass the fixed product,
	 * dividend-choice and state filters. Each row carries the policy code, the product name and
	 * the bonus mode id and name, all converted by InternetUtil.transRowRsToList.
	 */
	public List getAuthorizePolicyList(Map map) throws Exception {
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		Connection conn = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		// The raw map value is kept for splicing and its String.valueOf text is checked with the
		// same pattern as getLoanAmount, so a missing key again yields IN (null).
		Object customerIds = map.get("CUSTOMER_IDS");
		// the id list is spliced into the statement, so only plain id lists are accepted
		String customerIdText = String.valueOf(customerIds);
		if (!customerIdText.matches("(-?\\d|[\\s,'])*") && !"null".equals(customerIdText)) {
			throw new IllegalArgumentException("invalid CUSTOMER_IDS");
		}

		try {
			db = new DBean();
			db.connect();
			conn = db.getConnection();
			sql.append("    SELECT CM.POLICY_CODE,                          ");
			sql.append("           TPL.PRODUCT_NAME MASTER_PRODUCT_NAME,    ");
			sql.append("           TBM.MODE_ID      BONUS_MODE,             ");
			sql.append("           TBM.MODE_NAME    BONUS_MODE_NAME         ");
			sql.append("      FROM T_CONTRACT_PRODUCT TCP,                  ");
			sql.append("           T_CONTRACT_MASTER  CM,                   ");
			sql.append("           T_PRODUCT_LIFE     TPL,                  ");
			sql.append("           T_BONUS_MODE       TBM                   ");
			sql.append("     WHERE CM.POLICY_ID = TCP.POLICY_ID             ");
			sql.append("       AND TCP.PRODUCT_ID = TPL.PRODUCT_ID          ");
			sql.append("       AND TCP.DIVIDEND_CHOICE = TBM.MODE_ID        ");
			sql.append("       AND TPL.BUSI_TYPE IN (2, 4)                  ");
			// The join on DIVIDEND_CHOICE = MODE_ID, together with the fixed DIVIDEND_CHOICE of 4,
			// means BONUS_MODE is always 4 in the result.
			sql.append("       AND TCP.DIVIDEND_CHOICE = 4                  ");
			sql.append("       AND CM.LIABILITY_STATE = 1                   ");
			sql.append("       AND TCP.PRODUCT_NUM = '100'                  ");
			sql.append("       AND CM.SUSPEND = 'N'                         ");
			// A policy is dropped if any of its T_POLICY_PREM rows has FEE_STATUS '4' or '6'. One
			// such row is enough to exclude it.
			sql.append("       AND NOT EXISTS (SELECT 1                     ");
			sql.append("              FROM T_POLICY_PREM TPP                ");
			sql.append("             WHERE TPP.POLICY_ID = CM.POLICY_ID     ");
			sql.append("               AND TPP.FEE_STATUS IN ('4', '6'))    ");
			sql.append("       AND CM.APPLICANT_ID IN (                     ");
			// StringBuffer.append(Object) uses String.valueOf, so the text spliced here is exactly
			// the text validated above.
			sql.append(customerIds);
			sql.append(")     ");
			// Every filter is literal or spliced, so the statement runs with no bound parameters.
			pst = conn.prepareStatement(sql.toString());

			rs = pst.executeQuery();
			list = InternetUtil.transRowRsToList(rs);
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}

	/**
	 * Builds a three-level tree for one claim case and insured. It returns a list of policy maps,
	 * each holding ITEM_INFO as a list of product maps, and each product map holds LIB_INFO as a
	 * list of liability payment maps. An empty list means the case has no policy for that insured.
	 */
	public List getResultsOfClaim(Long insuredId, Long caseId) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		ResultSet rs1 = null;
		PreparedStatement ps1 = null;
		ResultSet rs2 = null;
		PreparedStatement ps2 = null;
		DBean db = new DBean();
		ArrayList policyList = new ArrayList();
		try {
			db.connect();
			Connection conn = db.getConnection();

			// DISTINCT gives one row per policy even when the case has several claim-policy rows
			// for it. Both caseId and insuredId must match, so a case belonging to another insured
			// returns nothing.
			String sql = " select distinct  b.policy_id ,c.policy_code "
					+ " from t_claim_case a ,t_claim_policy b ,t_contract_master c "
					+ "\t where a.case_id=? and a.case_id=b.case_id and b.policy_id=c.policy_id  and a.insured_id=? ";

			ps = conn.prepareStatement(sql);
			// caseId and insuredId are unboxed by setLong, so a null argument throws
			// NullPointerException before any query runs.
			ps.setLong(1, caseId);
			ps.setLong(2, insuredId);
			rs = ps.executeQuery();
			while (rs.next()) {
				ArrayList itemList = new ArrayList();
				HashMap policyMap = new HashMap();
				long policyId = rs.getLong("policy_id");
				Log.debug("---------policyId--:" + policyId);
				// For the current policy and case, takes the claim products with
				// register_conclusion '1' and joins their product abbreviation. The outer join to
				// T_AUDIT_CONCLUSION keeps products with no matching conclusion, which then have a
				// null audit_conclusion.
				sql = "       select tcp.item_id, tpl.PRODUCT_ABBR,                         ac.conclusion_desc audit_conclusion,                         "
						+ "tcp.audit_according,                         nvl(tcp.return_amount,0)return_amount , nvl(tcp.rb_bonus_amount,0)rb_bonus_amount                   from t_claim_product    tcp,                         t_product_life     tpl,                         t_contract_product cp,                         T_AUDIT_CONCLUSION ac                   where cp.policy_id = ?                     and tcp.case_id = ?                     "
						+ "and tcp.product_id = tpl.product_id                     and tcp.item_id = cp.item_id                     and tcp.audit_conclusion = ac.audit_conclusion(+)"
						+ "   and tcp.register_conclusion='1'       ";
				ps1 = conn.prepareStatement(sql);
				ps1.setLong(1, policyId);
				ps1.setLong(2, caseId);
				rs1 = ps1.executeQuery();
				while (rs1.next()) {
					HashMap itemMap = new HashMap();
					ArrayList libList = new ArrayList();
					long itemId = rs1.getLong("item_id");
					// 去责任上取数据

					sql = "     \tselect tlp.liab_id, tl.LIAB_NAME, nvl(tlp.pay_amount,0)PAY_AMOUNT\t\t\t          "
							+ "\t  from t_liability_pay tlp, t_liability tl\t\t\t          "
							+ "\t where tlp.liab_id = tl.liab_id\t\t\t  \t\t\t\t      "
							+ "\t   and case_id = ?\t\t\t  \t\t\t\t   \t\t\t      "
							+ "\t   and item_id = ?\t\t\t\t\t\t\t             ";
					ps2 = conn.prepareStatement(sql);
					ps2.setLong(1, caseId);
					ps2.setLong(2, itemId);
					rs2 = ps2.executeQuery();
					Log.debug("-------caseId" + caseId + "--------itemId"
							+ itemId + "-----sql" + sql);
					while (rs2.next()) {
						HashMap libMap = new HashMap();
						libMap.put("LIAB_ID", rs2.getString("liab_id"));
						libMap.put("LIAB_NAME", rs2.getString("LIAB_NAME"));
						libMap.put("LIB_PAYA_MOUNT",
								rs2.getBigDecimal("PAY_AMOUNT").toString());
						libList.add(libMap);
					}
					itemMap.put("PRODUCT_NAME", rs1.getString("PRODUCT_ABBR"));
					itemMap.put("AUDIT_CONCLUSION",
							rs1.getString("audit_conclusion"));
					itemMap.put("AUDIT_ACCORDING",
							rs1.getString("audit_according"));
					// return_amount is wrapped in NVL in the product query, so a missing amount is
					// reported as "0".
					itemMap.put("RETURN_AMOUNT", rs1.getBigDecimal(
							"return_amount").toString());
					itemMap.put("LIB_INFO", libList);
					itemList.add(itemMap);
					// The liability statement is closed after each product, and a new one is
					// prepared for the next product, so at most one stays open at a time.
					Tools.clear(rs2, ps2, null);
				}

				policyMap.put("POLICY_CODE", rs.getString("policy_code"));// 保单号
				// The per-policy amounts come from further lookups with fixed codes. Fees use
				// getFeeAmountByFeeTyoe with 21, 22 and 572, accounts use
				// getFeeAmountByAccountTyoe with "2" and "1", and bonus and interest come from
				// getPolicyRBBonus and SubscribeDAO.getClaimInterest.
				policyMap.put("NON_PAYMENT_PREMIUMS",
						getFeeAmountByFeeTyoe(caseId, policyId, 21).toString());// 欠费保费金额
				policyMap.put("OVERFLOW_PREMIUMS",
						getFeeAmountByFeeTyoe(caseId, policyId, 22).toString());// 溢缴保费金额
				policyMap.put("SELF_PAD",
						getFeeAmountByAccountTyoe(caseId, policyId, "2")
								.toString());// 自垫
				policyMap
						.put("NORMAL_LOAN", getFeeAmountByAccountTyoe(caseId,
								policyId, "1").toString());// 普通贷款
				policyMap.put("POLICY_BONUS",
						getPolicyRBBonus(caseId, policyId).toString());// 保单现金红利
				// Unlike the other amounts, SURVIVAL_FEE and INTEREST_FEE are stored as the
				// returned objects without toString, so their value types can differ from the
				// String entries.
				policyMap.put("SURVIVAL_FEE",
						getFeeAmountByFeeTyoe(caseId, policyId, 572));// 生存给付金额
				policyMap.put("INTEREST_FEE", new SubscribeDAO()
						.getClaimInterest(caseId, policyId, 117));// 其它给付类型：利息
				policyMap.put("ITEM_INFO", itemList);// 险种责任信息
				policyList.add(policyMap);
				// The product-level statement for this policy is closed before the next policy row
				// is read.
				Tools.clear(rs1, ps1, null);
			}
			// Returning from inside try still runs the finally block, which releases the outer
			// statement and the DBean.
			return policyList;
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, ps, db);
		}

	}

	/** 查询已结案案件的给付打款信息
	 * @param insuredId 被保人id
	 * @param caseId 理赔id
	 * @return List List集合
	 * @throws Exception
	 */
	public List getPayInformation(Long insuredId,Long caseId) throws Exception{
		// hm is replaced for every row, so each list entry is a separate map. The list is created
		// up front, so a case with no matching rows returns an empty list, never null.
		HashMap hm = null;
		DBean db = new DBean();
		PreparedStatement pst1 = null;
		ResultSet rs1 = null;
		String sql = "";
		List payInfoList = new ArrayList();

		try {
			// The connection is opened inside the try, so a failed connect still reaches the
			// cleanup in finally.
			db.connect();
			Connection con = db.getConnection();
			// Joins case, claim policy, claim pay and policy master, with the bank table
			// outer-joined. A pay row whose bank code has no match still appears, with a null bank
			// name. Only cases whose status is '10' qualify. There is one row per pay record, so a
			// case paid to several accounts or policies yields several entries.
			sql = "  SELECT D.POLICY_CODE,                                                                        " + //保单号
			"E.BANK_NAME,                                                                          " + //开户银行
			"C.BANK_ACCOUNT,                                                                       " + //银行帐号
			"C.ACCO_NAME,                                                                          " + //账户名
			"C.ACCO_CERTI_CODE,                                                                    " + //证件号
			"C.FEE_AMOUNT,                                                                         " + //打款金额
			"PKG_LIFE_PUBLIC_PRINT.F_MONEY_TO_CHINESE(C.FEE_AMOUNT) FEE_AMOUNT_CAPITAL        " +                                      //汉字显示理赔金额
			"FROM T_CLAIM_CASE A,                                                                       " + //理赔案件表
			"T_CLAIM_POLICY B,                                                                     " + //理赔保单表
			"T_CLAIM_PAY C,                                                                        "+
			"T_CONTRACT_MASTER D,                                                                  " +
			"T_BANK E                                                                        " +
			"WHERE A.CASE_ID = B.CASE_ID                                                             " +
			"AND B.POLICY_ID = D.POLICY_ID                                                         " +
			"AND B.CASE_ID = C.CASE_ID                                                             " +
			"AND B.POLICY_ID = C.POLICY_ID                                                         " +
			"AND C.BANK_CODE = E.BANK_CODE(+)                                                      " +
			"AND A.CASE_STATUS = '10'                                                              " +
			"AND A.Insured_Id = ?                                                                  "  +  //被保人id
			"AND A.CASE_ID = ?                                                                ";
			
			pst1 = con.prepareStatement(sql);
			// insuredId and caseId are unboxed with longValue, so a null argument throws
			// NullPointerException before the query runs.
			pst1.setLong(1, insuredId.longValue());
			pst1.setLong(2, caseId.longValue());
			rs1 = pst1.executeQuery();
			while(rs1.next()){
				hm = new HashMap();
				// Null columns become a single space, so callers never see null; BANK_ACCOUNT
				// alone falls back to an empty string instead. FEE_AMOUNT is read as text, so the
				// amount keeps the database's string form rather than being formatted here.
				hm.put("POLICY_CODE", rs1.getString("POLICY_CODE")==null?" ":rs1.getString("POLICY_CODE"));
				hm.put("BANK_NAME", rs1.getString("BANK_NAME")==null?" ":rs1.getString("BANK_NAME"));
				hm.put("BANK_ACCOUNT", rs1.getString("BANK_ACCOUNT")==null?"":rs1.getString("BANK_ACCOUNT"));
				hm.put("ACCO_NAME", rs1.getString("ACCO_NAME")==null?" ":rs1.getString("ACCO_NAME"));
				hm.put("ACCO_CERTI_CODE", rs1.getString("ACCO_CERTI_CODE")==null?" ":rs1.getString("ACCO_CERTI_CODE"));
				hm.put("FEE_AMOUNT", rs1.getString("FEE_AMOUNT")==null?" ":rs1.getString("FEE_AMOUNT"));
				hm.put("FEE_AMOUNT_CAPITAL", rs1.getString("FEE_AMOUNT_CAPITAL")==null?" ":rs1.getString("FEE_AMOUNT_CAPITAL"));
				payInfoList.add(hm);
			}
			return payInfoList;
		} catch (Exception ex) {
			// The exception is rethrown as-is; the finally block still runs before it leaves the
			// method.
			throw ex;
		} finally {
			Tools.clear(rs1,pst1,db);
		}
	}	
	/**
	 * 根据费用类型汇总理赔调整金额
	 * @param caseId 理赔id
	 * @param policyId 保单id
	 * @param feeType 费用类型
	 * @return BigDecimal
	 * @throws Exception
	 */	
	public static BigDecimal getFeeAmountByFeeTyoe(long caseId, long policyId, int feeType) throws Exception{
	  PreparedStatement ps = null;
	  ResultSet rs = null;
	  DBean db = new DBean();
	  // This zero is returned only if no row comes back. Because the SQL aggregates without GROUP
	  // BY and wraps the sum in nvl, one row is always produced, and no matching adjustments
	  // yields 0 from the database.
	  BigDecimal feeAmount = new BigDecimal(0);
	  try{
	    db.connect();
	    Connection conn = db.getConnection();
	    String sql=" select nvl(sum(t.fee_amount), 0) fee_amount "+
                  "  from t_claim_adjust t  "+
                  "     where t.case_id = ? "+
                  "  and t.policy_id = ? "+
                  "  and t.fee_type = ?";
			ps = conn.prepareStatement(sql);
			ps.setLong(1, caseId);
			ps.setLong(2, policyId);
			// feeType is an int bound through setLong, a plain widening. Placeholders are bound in
			// SQL order: case, policy, fee type.
			ps.setLong(3, feeType);
			rs = ps.executeQuery();
			if(rs.next()) {
				feeAmount = rs.getBigDecimal("fee_amount");
			}
	  }catch(Exception e){
	    throw e;
	  }finally {
			Tools.clear(rs, ps, db);
		}
	  return feeAmount;
	}
	/**
	 * 根据账户类型汇总理赔贷款金额
	 * @param caseId 理赔id
	 * @param policyId 保单id
	 * @param accountType 账户类型
	 * @return BigDecimal
	 * @throws Exception
	 */	
	public static BigDecimal getFeeAmountByAccountTyoe(long caseId, long policyId, String accountType) throws Exception{
	  PreparedStatement ps = null;
	  ResultSet rs = null;
	  DBean db = new DBean();
	  BigDecimal feeAmount = new BigDecimal(0);
	  try{
	    db.connect();
	    Connection conn = db.getConnection();
	    // Sums, for one case, the loan amounts with loan code '8' across the policy's loan
	    // accounts of the given type, and rounds the total to two decimals. For example, loans of
	    // 10.005 and 5.1 give round(15.105, 2) = 15.11.
	    String sql = "  select round(nvl(sum(a.loan_amount), 0), 2) loan_amount"+
                     "    from t_loan_List a, t_loan_account b"+
                     "    where a.account_id = b.account_id"+
                     "    and b.policy_id = ?"+
                     "    and a.case_id = ? "+
                     "    and a.loan_code = '8'"+
                     "    and b.account_type = ?  ";
			ps = conn.prepareStatement(sql);
			// Binding order here is policy id, then case id. That matches the placeholder order in
			// this SQL, which is the reverse of the method's parameter order.
			ps.setLong(1, policyId);
			ps.setLong(2, caseId);
			ps.setString(3, accountType);
			rs = ps.executeQuery();
			if(rs.next()) {
				feeAmount = rs.getBigDecimal("loan_amount");
			}
	  }catch(Exception e){
	    throw e;
	  }finally {
			Tools.clear(rs, ps, db);
		}
	  return feeAmount;
	}
	/**
	 * 获得保单红利金额（理赔调整中的红利与险种红利之和）
	 * @param caseId 理赔id
	 * @param policyId 保单id
	 * @return BigDecimal
	 * @throws Exception
	 */	
	public static BigDecimal getPolicyRBBonus(long caseId, long policyId) throws Exception{
	     PreparedStatement ps = null;
		ResultSet rs = null;
		DBean db = new DBean();
		// The result accumulates two sums from separate queries that share one connection.
		BigDecimal feeAmount = new BigDecimal(0);
		
		try {
			
			db.connect();
			Connection conn = db.getConnection();
			//保单红利领取
			String sql = "SELECT NVL(SUM(A.FEE_AMOUNT), 0) FEE_AMOUNT   "+
		                 "FROM T_CLAIM_ADJUST A                      "+ 
		                 "WHERE A.CASE_ID = ?                           "+
		                 "AND A.POLICY_ID = ?                         "+
		                 "AND A.FEE_TYPE = 63                      ";
			ps = conn.prepareStatement(sql);
			ps.setLong(1, caseId);
			ps.setLong(2, policyId);
			rs = ps.executeQuery();
			if(rs.next()) {
				feeAmount = rs.getBigDecimal("FEE_AMOUNT");
			}
			
			// The first result set and statement go to Tools.clear with null in place of the
			// DBean, so the connection stays in use for the second query. ps and rs are then
			// reassigned, so the finally block only sees the second pair.
			Tools.clear(rs,ps,null);
			
			//险种责任红利领取
			sql = "SELECT NVL(SUM(A.RB_BONUS_AMOUNT), 0) RB_BONUS_AMOUNT   "+
			      "FROM T_CLAIM_PRODUCT A               "+
			      "WHERE A.CASE_ID = ?                     "+
			      "AND A.POLICY_ID = ?                   "+
			      "AND A.REGISTER_CONCLUSION = '1'    "; 
			ps = conn.prepareStatement(sql);
			ps.setLong(1, caseId);
			ps.setLong(2, policyId);
			rs = ps.executeQuery();
			if(rs.next()) {
				feeAmount = feeAmount.add(rs.getBigDecimal("RB_BONUS_AMOUNT"));
			}
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, ps, db);
		}
		return feeAmount;
	}
	/**
	 * 获得理赔头表的有关信息
	 * @param caseId 理赔id
	 * @param flag 为 true 时另附给付金额和费用信息
	 * @return HashMap
	 * @throws Exception
	 */	
	public static HashMap getClaimHeadMessage(long caseId,boolean flag) throws Exception{
		 PreparedStatement ps = null;
	    ResultSet rs = null;
	    DBean db = new DBean();
	    // map stays null when the case has no row, so callers must check for null before reading
	    // keys.
	    HashMap map = null;
	    try{
	      db.connect();
	      Connection conn = db.getConnection();
	      // Ranks the case's policies by accept_date, newest first, and keeps rank 1. A case
	      // spanning several policies therefore reports the applicant zip, address and agent of
	      // the policy with the latest accept_date. The inner join to claim policy means a case
	      // without a claim policy returns nothing. Customer, organ and agent are outer-joined, so
	      // missing ones give null names rather than dropping the row.
	      String sql=" select case_no, apply_name,is_reconsider_case,apply_zip,apply_address, agent_name,apply_cellphone,insure_name,company_name,   end_date,  pay_sum "+
                 " from (select a.case_no,   a.apply_name,   a.is_reconsider_case,  e.zip_link apply_zip,   e.address_fee apply_address,   e.applicant_id,   f.real_name agent_name,   a.apply_cellphone, "+
                 "  b.real_name insure_name,   "+
                 " c.company_name, "+
                 "  to_char(a.finish_time, 'yyyymmdd') end_date,   a.pay_sum," +
                 "   e.accept_date,"+
                 "   rank() over(order by e.accept_date desc) policy_index"+
                 "   from t_claim_case      a,"+
                 "   t_customer        b,"+
                 "   t_company_organ   c,"+
                 "   t_claim_policy    d,"+
                 "   t_contract_master e,"+
                 "   t_agent           f"+
                 "   where a.case_id = ?"+
                 "   and a.insured_id = b.customer_id(+)"+
                 "   and a.organ_id = c.organ_id(+)"+
                 "   and a.case_id = d.case_id"+
                 "   and d.policy_id = e.policy_id"+
                 "   and e.agent_id = f.agent_id(+)) t"+
                 "   where t.policy_index = 1 ";
		  ps = conn.prepareStatement(sql);
		  ps.setLong(1, caseId);
		  rs = ps.executeQuery();
		  // rank() gives equal ranks on ties, so two policies sharing the latest accept date both
		  // pass the filter. Only the first row returned is read, and the SQL does not fix which
		  // one comes first.
		  if(rs.next()) {
			  map = new HashMap();
			  // The key is "INSRUE_NAME" exactly as written; callers must use that spelling.
			  map.put("INSRUE_NAME", rs.getString("insure_name")==null?" ":rs.getString("insure_name"));
			  map.put("CASE_NO", rs.getString("case_no")==null?" ":rs.getString("case_no"));
			  map.put("APPLY_NAME", rs.getString("apply_name")==null?" ":rs.getString("apply_name"));
			  map.put("APPLY_ZIP", rs.getString("apply_zip")==null?" ":rs.getString("apply_zip"));
			  map.put("APPLY_ADDRESS", rs.getString("apply_address")==null?" ":rs.getString("apply_address"));
			  map.put("APPLY_TEL", rs.getString("apply_cellphone")==null?" ":rs.getString("apply_cellphone"));
			  map.put("AGENT_NAME", rs.getString("agent_name")==null?" ":rs.getString("agent_name"));
			  // With flag set, PAY_SUM comes from getToaltClaimPayAmount's signed adjustment
			  // total, not from the pay_sum column selected above. FEE_INFO holds the list from
			  // AuditBean.getTotalExpense. Both calls run while this method's connection is still
			  // open, and getToaltClaimPayAmount opens a connection of its own.
			  if(flag) {
			    map.put("PAY_SUM", getToaltClaimPayAmount(caseId).toString());
			    AuditBean bean = new AuditBean();
			    ArrayList feeInfo = bean.getTotalExpense(caseId);
			    map.put("FEE_INFO", feeInfo);
			  }
		  }
	    }catch(Exception e){
	      throw e;
	    }finally {
			Tools.clear(rs, ps, db);
		}
	    return map;
	}
	/**
	 * 查询给付金额
	 * @param caseId 理赔id
	 * @return BigDecimal
	 * @throws Exception
	 */	
   public static BigDecimal  getToaltClaimPayAmount(long caseId) throws Exception{
	  PreparedStatement ps = null;
	  ResultSet rs = null;
	  DBean db = new DBean();
	  BigDecimal feeAmount = new BigDecimal(0);
	  try{
	    db.connect();
	    Connection conn = db.getConnection();
	    // Sums every adjustment of the case, negating fee types 21 and 64 through decode and
	    // adding all others as they are. For example, 1000 of some other type, 200 of type 21 and
	    // 50 of type 64 give 1000 - 200 - 50 = 750. A case with no adjustments yields 0 through
	    // nvl.
	    String sql="  select nvl(sum(fee_amount),0) fee_amount from ( "+
                    "   select t.case_id, "+
                    " t.fee_type, "+
                    "    decode(t.fee_type,  21, -1 * t.fee_amount, 64,-1 * t.fee_amount, t.fee_amount)fee_amount"+
                    "      from t_claim_adjust t"+
                    "     where t.case_id = ?) ";
	            ps = conn.prepareStatement(sql);
				ps.setLong(1, caseId);
				rs = ps.executeQuery();
				if(rs.next()) {
					feeAmount = rs.getBigDecimal("fee_amount");
				}
	  }catch(Exception e){
	    throw e;
	  } finally {
			Tools.clear(rs, ps, db);
		}
	  return feeAmount;
	}
	/**
	 * 查询已付金额
	 * @param caseId 理赔id
	 * @return BigDecimal
	 * @throws Exception
	 */	
   public static BigDecimal  getHasPayAmount(long caseId) throws Exception{
	   Log.debug("zhao.ming getHasPayAmount--------------start = "+caseId);
	  PreparedStatement ps = null;
	  ResultSet rs = null;
	  DBean db = new DBean();
	  BigDecimal feeAmount = new BigDecimal(0);
	  try{
	    db.connect();
	    Connection conn = db.getConnection();

	    // Sums has_paid_sum across all claim policies of the case. nvl makes a case with no claim
	    // policies, or with only null amounts, return 0.
	    String sql="  select nvl(sum(a.has_paid_sum),0) as HasPayAmount "+
                    "    from t_claim_policy a "+
                    "   where a.case_id = ?";  
	    Log.debug("zhao.ming getHasPayAmount--------------sql = "+sql);
            ps = conn.prepareStatement(sql);
			ps.setLong(1, caseId);
			rs = ps.executeQuery();
			if(rs.next()) {
				feeAmount = rs.getBigDecimal("HasPayAmount");
			}
	  }catch(Exception e){
	    throw e;
	  } finally {
			Tools.clear(rs, ps, db);
		}
		Log.debug("zhao.ming getHasPayAmount--------------feeAmount = "+feeAmount);
	  return feeAmount;
	}
	/** 获取指定操作最近一次的审核结论
	 * @param lCaseId 案件号
	 * @param operCode 权限编码
	 * @return String
	 */
	public static String getAuditDetailInfo(long lCaseId, long operCode)
			throws Exception {

		DBean db = new DBean();
		PreparedStatement pst1 = null;
		ResultSet rs1 = null;
		String sql = "";
		// This empty-string default is returned when no event exists for the case and operation
		// code.
		String cause_detail ="";
		
		try {
			db.connect();
			Connection con = db.getConnection();
			// The subquery picks the highest event_id for the case and operation code. When there
			// is none, max returns null, the IN matches nothing and the result set is empty. If
			// the event is found but its conclusion is null, getString returns null, and that null
			// is returned.
			sql = " select t.conclusion  "+
                "\tfrom t_Claim_Oper_Event t "+
                "   where t.event_id in (select max(a.event_id) "+
                "          from t_Claim_Oper_Event a "+
                "      where a.case_id = ? "+
                "        and a.oper_code = ?)";

			Log.debug("---------------getAuditDetailInfo---case_id:" + lCaseId
					+ "-operCode--"+operCode+"--------" + sql);

			pst1 = con.prepareStatement(sql);
			pst1.setLong(1,lCaseId);
			pst1.setLong(2,operCode);
			rs1 = pst1.executeQuery();
			
			if (rs1.next()) {
				  cause_detail = rs1.getString("conclusion");
			}
						
		} catch (Exception ex) {
			throw ex;
		} finally {
			Tools.clear(rs1,pst1,db);
		}
		return cause_detail;
		
	}	
	/**
	 * 查询案件下是否有登记结论为1、审核结论为2且责任类别为6的险种责任
	 * @param caseId 理赔id
	 * @return String "true" 或 "false"
	 * @throws Exception
	 */	
   public static String getShowFeeInfo(long caseId) throws Exception{
	   
	 PreparedStatement ps = null;
	 ResultSet rs = null;
	 DBean db = new DBean();
	 // The result is the string "true" or "false", not a boolean, and it defaults to "false".
	 String b = "false";
	 try{
	   db.connect();
	   Connection conn = db.getConnection();
	   // Counts claim products in the case whose registration conclusion is '1' and audit
	   // conclusion is '2', and whose linked liability pay row belongs to a liability of category
	   // 6.
	   String sql = "SELECT COUNT(*) cnt                                           "+   
				    "FROM T_CLAIM_PRODUCT A, T_LIABILITY_PAY B, T_LIABILITY C   "+   
				    "WHERE A.CASE_ID = B.CASE_ID                                   "+                      
				    "AND A.ITEM_ID = B.ITEM_ID                                   "+                      
				    "AND B.LIAB_ID = C.LIAB_ID                                   "+                     
				    "AND A.REGISTER_CONCLUSION = '1'                             "+                
				    "AND A.AUDIT_CONCLUSION = '2'                                "+                   
				    "AND C.LIAB_CATEGORY = 6                                     "+                        
				    "AND A.CASE_ID = ?                                        "; 
	      ps = conn.prepareStatement(sql);
			ps.setLong(1, caseId);
			rs = ps.executeQuery();
		  // COUNT(*) always returns one row, so rs.next() is true and the answer depends only on
		  // the count being above zero.
		  if(rs.next() && rs.getInt(1)>0) {
			  b = "true";
		  }
	   
	   
	 } catch(Exception e){
		 throw e;
	 }finally {
			Tools.clear(rs, ps, db);
		}
	 
	 
	 return b;
   }
	/** 查询分红账户信息 */
	public List getBonusAccountInformation(Long customerId,
			String policyCode,String qStartDate,String qEndDate) throws Exception {
		// This empty list is replaced by whatever transRowRsToList builds from the result set.
		List list = new ArrayList();//返回对象
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		Log.debug("customerId:"+customerId+",policyCode:"+policyCode+",qStartDate:"+qStartDate+",qEndDate:"+qEndDate);
		try {
			db.connect();
			Connection con = db.getConnection();
			// Returns one row per distribution record of every dividend-bearing product on the
			// policy, for the given policy code and applicant. Records are limited to distribution
			// types '11' and '14' that have no related_id. The bonus authorisation is
			// outer-joined, so auth_draw and the looked-up auth_name are null when the policy has
			// none.
			String sql = " select a.policy_code,                                                 "
					+ "a.applicant_id,                                                "
					+ "c.product_name,                                                "
					+ "b.dividend_choice,                                             "
					+ "d.mode_name,                                                   "
					+ "f.auth_draw,                                                   "
					+ "(select t.auth_name                                               "
					+ "from T_AUTH_DRAW t                                            "
					+ "where t.auth_draw = f.auth_draw) auth_name,                  "
					+ "e.reallo_date,                                                 "
					+ "e.bonus_sa,                                                    "
					+ "e.distri_amount                                           "
					+ "from t_contract_master    a,                                        "
					+ "t_contract_product   b,                                        "
					+ "t_product_life       c,                                        "
					+ "t_bonus_mode         d,                                        "
					+ "t_capital_distribute e,                                        "
					+ "t_bonus_auth         f                                   "
					+ "where a.policy_id = b.policy_id                                  "
					+ "and b.dividend_choice is not null                              "
					+ "and b.product_id = c.product_id                                "
					+ "and b.dividend_choice = d.mode_id                              "
					+ "and e.policy_id = b.policy_id                                  "
					+ "and e.item_id = b.item_id                                      "
					+ "and e.related_id is null                                       "
					+ "and e.distri_type in ('11', '14')                              "
					+ "and a.policy_id = f.policy_id(+)                               "
					+ "and a.policy_code = ?\t\t\t\t                          "
					+ "and a.applicant_id = ?\t                                  ";
			// Each date bound is appended only when its string is non-null and non-empty. Values
			// are parsed by to_date with the pattern 'yyyy-MM-dd', so they must match that
			// pattern.
			if(qStartDate!=null&&!qStartDate.equals("")){
				sql = sql + " and e.reallo_date >= to_date(?, 'yyyy-MM-dd') ";
			}
			if(qEndDate!=null&&!qEndDate.equals("")){
				sql = sql + " and e.reallo_date <= to_date(?, 'yyyy-MM-dd') ";
			}
			// Rows come back newest distribution first, with ties broken by item id.
			sql = sql + " order by e.reallo_date desc, e.item_id ";
			pst = con.prepareStatement(sql);
			pst.setString(1, policyCode);
			// customerId is auto-unboxed here, so a null Long throws NullPointerException.
			pst.setLong(2, customerId);
			// 日期条件可选，参数位置按实际拼接的条件顺延
			int paramIndex = 3;
			if(qStartDate!=null&&!qStartDate.equals("")){
				pst.setString(paramIndex++, qStartDate);
			}
			if(qEndDate!=null&&!qEndDate.equals("")){
				pst.setString(paramIndex,qEndDate);
			}
			rs = pst.executeQuery();
			list = InternetUtil.transRowRsToList(rs);
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}

	/**
	 * 得到投连险保单现金价值的详情
	 * @param policyCode 保单号
	 * @param productId 产品Id
	 * @return List
	 */	
	public List getInvestDetail(String policyCode, Long productId)
			throws Exception {
		List list = new ArrayList();//返回对象
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		
		try {
			db.connect();
			Connection con = db.getConnection();
			// For each fund account held under the product on the policy, pairs the accumulated
			// units with the fund's latest price. The inline view numbers each fund's prices with
			// status 1 or 3 by pricing date, newest first, and keeps number 1. Only products with
			// busi_type '3' qualify. A fund with no qualifying price drops out, because the price
			// join is inner.
			String sql = " select tf.fund_name,    " +
					"tci.ACCUM_UNITS, " +
					"price.pricing_date,  " +
					"price.fund_purc_price,   " +
					"price.fund_sell_price   " +
					"from t_contract_invest tci,  " +
					"t_product_life tpl, " +
					"T_FUND tf," +
					"t_contract_master  m ,  "+
			        "(select tfp.fund_code,tfp.pricing_date,tfp.fund_purc_price, tfp.fund_sell_price  "+
			          "from (select t.*, "+
			                    "row_number() over(partition by t.fund_code order by t.pricing_date desc) cn  "+
			           "from t_fund_price t "+
			           "where 1 = 1 "+
						"and t.fund_price_status in (1, 3)) tfp "+
			 		"where cn = 1) price    "+
					"where 1 = 1 " +
					"and tci.product_id = tpl.product_id(+) "+
					"and m.policy_id = tci.policy_id "+
        			"and tci.account_code = tf.fund_code(+)  " +
        			"and tf.fund_code = price.fund_code "+
			        "and tpl.busi_type = '3' "+
			        "and m.policy_code = ?   "+
					"and tci.product_id = ?\t";
			pst = con.prepareStatement(sql);
			pst.setString(1, policyCode);
			pst.setLong(2, productId);
			rs = pst.executeQuery();
			list = InternetUtil.transRowRsToList(rs);
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}

	/**
	 * 得到万能险保单现金价值的详情
	 * @param policyCode 保单号
	 * @param productId 产品Id
	 * @return List
	 */	
	public List getUniversalDetail(String policyCode, Long productId)
			throws Exception {
		List list = new ArrayList();//返回对象
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		
		try {
			db.connect();
			Connection con = db.getConnection();
			// Takes, per product, the type '5' interest scheme row with the latest start date and
			// derives INTEREST_RATE = round((365 * INT_RATE / 12 + 1)^12 - 1, 6). For example,
			// INT_RATE 0.0001 gives a base of 1.0030417, which raised to the twelfth power is
			// about 1.037117, so INTEREST_RATE is 0.037117. Only deposits of type '13' with item
			// id above zero are included, one row per deposit.
			String sql = " select ROUND(POWER(365 * rate.INT_RATE / 12 + 1, 12) - 1, 6) INTEREST_RATE, "+
			"tpl.product_name,   "+
			"tcd.interest_capital ,   "+ 
			"rate.INT_RATE,rate.start_date,tcd.balance_date    "+
			"from t_contract_master tcm,  "+
			"T_CONTRACT_PRODUCT tcp,  "+
			"t_cust_deposit tcd,  "+
			"t_product_life tpl,  "+
			"(select tfp.product_id, tfp.start_date, tfp.INT_RATE   "+
			 "from (select t.*,  "+
			               "row_number() over(partition by t.product_id order by t.start_date desc) cn   "+
			           "from T_ACC_INT_SCHEME t  "+
			           "where 1 = 1  "+
			            "and t.int_type = '5') tfp  "+
			"where cn = 1) rate   "+
			"where 1 = 1   "+
			"and tcm.policy_id = tcp.policy_id  "+
			"and tcp.item_id = tcd.item_id  "+
			"and tcp.product_id = tpl.product_id  "+
			"and tpl.product_id = rate.product_id  " +
			"and tcd.deposit_type = '13'   "+
			"and tcd.item_id > 0   "+
			"and tcm.policy_code = ?    "+
			"and tcp.product_id =?   ";		
			pst = con.prepareStatement(sql);
			pst.setString(1, policyCode);
			pst.setLong(2, productId);
			rs = pst.executeQuery();
			list = InternetUtil.transRowRsToList(rs);
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}
	
   /**
    * 获得投连险保单账户信息
    * @param policyCode   保单号
    * @param productId 产品Id
    * @return List
    * @throws Exception
    */
	public List getInvestAccountInfo(String policyCode, Long productId)
			throws Exception {
		List list = new ArrayList();//返回对象
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		
		try {
			db.connect();
			Connection con = db.getConnection();
			// Lists every fund account of the product on the policy with OUT_UNITS = ACCUM_UNITS -
			// APPLY_UNITS, for example 100 - 30 = 70. If either unit column is null, the
			// difference is null. The product is outer-joined, but the busi_type '3' condition on
			// it still drops accounts without a matching product.
			String sql = " select tci.account_code,  "+
					"tf.fund_name,  "+ 
					"tci.ACCUM_UNITS,  "+
					"tci.APPLY_UNITS,  " +
					"tci.ACCUM_UNITS - tci.APPLY_UNITS OUT_UNITS   " +
					"from t_contract_invest tci,  " +
					"t_product_life tpl,  "+
					"t_contract_master  m ,  "+
					"T_FUND tf  "+
					"where 1 = 1  "+
					"and tci.product_id = tpl.product_id(+)  "+
					"and tci.account_code = tf.fund_code(+)     "+
					"and m.policy_id = tci.policy_id  "+
					"and tpl.busi_type = '3'   "+
					"and m.policy_code = ?  "+
					"and tci.product_id = ? ";
			pst = con.prepareStatement(sql);
			pst.setString(1, policyCode);
			pst.setLong(2, productId);
			rs = pst.executeQuery();
			list = InternetUtil.transRowRsToList(rs);
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}
	
	/**
	 * 根据客户号获得此客户下的投连险保单列表
	 * @param customerIds 客户号，多个以逗号分隔
	 * @return List
	 * @throws Exception
	 */
	public List getInvestTransPolicy(String customerIds)
			throws Exception {
		List list = new ArrayList();//返回对象
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		
		try {
			db.connect();
			Connection con = db.getConnection();
			// 客户号逐个作为绑定参数传入
			String[] ids = (customerIds == null ? "" : customerIds).split(",", -1);
			StringBuilder marks = new StringBuilder();
			// Builds one "?" per id, joined by commas; two ids give "?,?". The id values are never
			// written into the SQL text.
			for (int i = 0; i < ids.length; i++) {
				if (i > 0) {
					marks.append(",");
				}
				marks.append("?");
			}
			// For the applicants' products with busi_type '3' and product_num '100', returns the
			// policy code, the product and ACCUM_AMOUNT. ACCUM_AMOUNT is a listagg of "fund
			// name:units" pairs separated by ";;" and ordered by account code; a product with no
			// fund accounts yields null there.
			String sql = "  select tcm.policy_code, tpl.product_id,                                                 "+
					     "tpl.product_name,                                                                           "+					
						 "(select listagg(tf.fund_name||':'||tci.accum_units, ';;') within group(order by tci.account_code)       "+
						 "from t_contract_invest  tci,t_fund tf                                                       "+
						 "where tcp.product_id = tci.product_id                                                       "+
						 "and tf.fund_code = tci.account_code                                                           "+
						 "and tcm.policy_id = tci.policy_id) as ACCUM_AMOUNT                                                                                                                                  "+                                          
						 "from t_contract_master  tcm,                                                                     "+
						 "t_contract_product tcp,                                                                     "+
						 "t_product_life     tpl                                                                "+
						 "where 1 = 1                                                                                    "+
						 "and tcp.policy_id = tcm.policy_id                                                          "+
						 "and tcp.product_id = tpl.product_id                                                            "+
						 "and tpl.busi_type = '3'                                                                  "+
						 "and tcp.product_num = '100'                                                               "+
						 "and tcm.applicant_id in( "+marks+") ";
			pst = con.prepareStatement(sql);
			for (int i = 0; i < ids.length; i++) {
				// Ids are trimmed before binding, so "101, 102" binds "101" and "102". Parameter
				// i+1 pairs with the i-th placeholder.
				pst.setString(i + 1, ids[i].trim());
			}
			rs = pst.executeQuery();
			list = InternetUtil.transRowRsToList(rs);
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}

  /**
   * 查询授权生存金转存保单客户入参
   * 
   * @param customerIds
   * @return
   */
  public List getAuthorizeTransPolicy(final String customerIds)
      throws Exception
  {
    List list = new ArrayList();
    DBean db = new DBean();
    PreparedStatement pst = null;
    ResultSet rs = null;
    try
    {
      // The connection is opened before the SQL is built, so a failed connect skips the rest of
      // the query work and the finally block still runs.
      db.connect();
      final Connection con = db.getConnection();
      // The ids are split before the SQL text is built because the number of "?" markers in the IN
      // list must equal the number of values bound later.
      final List ids = splitIds(customerIds);
      // The inner query collects each policy once, grouped by policy_id and policy_code, where the
      // applicant is one of the given ids, a bonus mode of 1 or 4 exists, busi_type is '2' and
      // suspend is 'N'. The outer query outer-joins deposit, bonus authorisation, draw type and
      // bank rows. The product_num and deposit_type tests carry no (+), so only policies with a
      // matching deposit row are returned. The acco_name subquery takes the holder name of an
      // account with status '1'.
      String sql = new StringBuilder(
          " select policys.policy_code, ")
              .append("  tba.auth_draw, ")
              .append("  tad.auth_name, ")
              .append("  tcd.interest_capital, ")
              .append("  tba.BANK_ACCOUNT, ")
              .append("   tbk.bank_name, ")
              .append(" (select t.acco_name ")
              .append("  from t_bank_account t ")
              .append(" where 1 = 1 ")
              .append(" and t.account_status = '1' ")
              .append(" and t.bank_code = tba.bank_code ")
              .append(
                  " and t.bank_account = tba.BANK_ACCOUNT) acco_name ")
              .append(" from (select tcm.policy_id, tcm.policy_code ")
              .append("  from t_contract_master  tcm, ")
              .append(" t_contract_product tcp, ")
              .append(" T_PRODUCT_LIFE tpl, ")
              .append(" T_PRODUCT_BONUS  tpb")
              .append(" where 1 = 1  ")
              .append(" and tcm.policy_id = tcp.policy_id ")
              .append(" and tcp.product_id = tpb.product_id ")
              .append(" and tcp.product_id = tpl.product_id ")
              .append(" and tcm.applicant_id in(")
              .append(placeholders(ids.size())).append(" ) ")
              .append(" and tpb.mode_id in (1, 4) ").append("  ")
              .append(" and tpl.busi_type = '2'")
              .append(" and tcm.suspend = 'N' ")
              .append(
                  " group by tcm.policy_id, tcm.policy_code) policys, ")
              .append(" t_cust_deposit tcd,")
              .append(" t_contract_product tcp2,")
              .append(" t_bonus_auth tba, ")
              .append(" T_AUTH_DRAW tad , ")
              .append(" t_bank  tbk ")
              .append("  where 1 = 1 ")
              .append(" and policys.policy_id = tcd.policy_id(+)")
              .append("  and policys.policy_id = tba.policy_id(+) ")
              .append(" and tba.auth_draw = tad.auth_draw(+)")
              .append(" and tcd.item_id = tcp2.item_id(+) ")
              .append(" and tba.bank_code = tbk.bank_code(+) ")
              .append(" and tcp2.product_num = '100'")
              .append(
                  " and tcd.deposit_type in ('10', '11')")
              .toString();
      pst = con.prepareStatement(sql);
      // Binding after prepareStatement fills the markers in list order, so ids.get(0) lands on
      // parameter 1.
      bindIds(pst, ids);
      rs = pst.executeQuery();
      list = InternetUtil.transRowRsToList(rs);
    }
    catch (Exception e)
    {
      throw e;
    }
    finally
    {
      // Runs on both success and a rethrown failure, so the result set, the statement and the
      // DBean are handed to Tools.clear on every path.
      Tools.clear(rs, pst, db);
    }
    return list;
  }

  /**
   * 查询有满期金给付选择权的保单客户入参
   * 
   * @param customerIds
   * @return
   */
  public List getBonusSelectModePolicy(final String customerIds)
      throws Exception
  {
    List list = new ArrayList();
    DBean db = new DBean();
    PreparedStatement pst = null;
    ResultSet rs = null;
    try
    {
      db.connect();
      final Connection con = db.getConnection();
      final List ids = splitIds(customerIds);
      // Returns one row per contract product whose dividend_choice is mode 1 or 4, with
      // product_num '100', joined to its product and mode names, for policies whose applicant is
      // in the id list. A policy with several matching products yields several rows.
      String sql = new StringBuilder(" select tcm.policy_code, ")
          .append(" tcp.product_id,")
          .append(" tpl.product_name, ")
          .append("  tpb.mode_id,").append("  tbm.mode_name ")
          .append("   from t_contract_master  tcm, ")
          .append(" t_contract_product tcp, ")
          .append(" T_PRODUCT_BONUS  tpb,").append(" ")
          .append("  T_BONUS_MODE tbm,")
          .append("t_product_life    tpl ")
          .append(" where 1 = 1").append(
              " and tpl.product_id = tcp.product_id")
          .append(
              " and tcp.dividend_choice = tpb.mode_id")
          .append(
              " and tcm.policy_id = tcp.policy_id ")
          .append(
              " and tcp.product_id = tpb.product_id ")
          .append(
              " and tpb.mode_id = tbm.mode_id ")
          .append(
              " and tpb.mode_id in (1, 4) and tcp.product_num = '100' and tpb.mode_id <> 10  ")
          .append(" and tcm.applicant_id  in( ")
          .append(placeholders(ids.size())).append(") ").toString();
      pst = con.prepareStatement(sql);
      // The applicant IN list is the only parameter block in this statement, so ids bind from
      // index 1.
      bindIds(pst, ids);
      rs = pst.executeQuery();
      list = InternetUtil.transRowRsToList(rs);
    }
    catch (Exception e)
    {
      throw e;
    }
    finally
    {
      Tools.clear(rs, pst, db);
    }
    return list;
  }
  
  /**
   * 查询保单列表信息
   * @param customerIds
   * @return
   * @throws Exception
   */
  public List getPolicyListInfo(String customerIds) throws Exception{
      List list = new ArrayList();
      DBean db = new DBean();
      PreparedStatement pst = null;
      ResultSet rs = null;
      // The statement is accumulated piece by piece and prepared only after the IN clause is
      // appended.
      StringBuffer accum = new StringBuffer();
      try {
          db.connect();
          Connection con = db.getConnection();
          accum.append("SELECT DISTINCT TCM.POLICY_CODE,");
          accum.append("       TCM.ADDRESS_FEE,");
          accum.append("       TCM.ZIP_LINK,");
          accum.append("       TCM.PAY_MODE,");
          accum.append("       TPM.MODE_NAME,");
          accum.append("       TCM.BANK_CODE,");
          accum.append("       TB.BANK_NAME,");
          accum.append("       TCM.BANK_ACCOUNT,");
          accum.append("       TBA.ACCO_NAME    AS ACCO_OWNER_NAME,");
          accum.append("       TBA.ACCOUNT_TYPE,");
          accum.append("       TAT.TYPE_NAME    AS ACCOUNT_NAME,");
          accum.append("       TCM.ORGAN_ID,");
          accum.append("       TCO.COMPANY_NAME AS ORGAN_NAME");
          accum.append("  FROM T_CONTRACT_MASTER TCM,");
          accum.append("       T_CUSTOMER        TC,");
          accum.append("       T_PAY_MODE        TPM,");
          accum.append("       T_BANK            TB,");
          accum.append("       T_BANK_ACCOUNT    TBA,");
          accum.append("       T_COMPANY_ORGAN   TCO,");
          accum.append("       T_ACCOUNT_TYPE    TAT");
          // Pay mode, organ and customer are inner joins, so a policy with no matching T_PAY_MODE
          // or T_COMPANY_ORGAN row is dropped. Bank, bank account and account type use (+) outer
          // joins, so their columns come back null when nothing matches. The bank account is
          // matched on the account number alone.
          accum.append(" WHERE TCM.PAY_MODE = TPM.MODE_ID");
          accum.append("   AND TCM.BANK_CODE = TB.BANK_CODE(+)");
          accum.append("   AND TCM.BANK_ACCOUNT = TBA.BANK_ACCOUNT(+)");
          accum.append("   AND TBA.ACCOUNT_TYPE = TAT.ACCOUNT_TYPE(+)");
          accum.append("   AND TCM.ORGAN_ID = TCO.ORGAN_ID");
          accum.append("   AND TCM.APPLICANT_ID = TC.CUSTOMER_ID");
          List ids = splitIds(customerIds);
          // The id filter is applied through the customer table joined on APPLICANT_ID, so only
          // policies where the customer is the applicant are returned. DISTINCT collapses
          // duplicates produced by the joins.
          accum.append("   AND TC.CUSTOMER_ID IN (" + placeholders(ids.size()) + ")");
          pst = con.prepareStatement(accum.toString());
          bindIds(pst, ids);
          rs = pst.executeQuery();
          list = InternetUtil.transRowRsToList(rs);
      }
      catch (Exception e){
          throw e;
      }
      finally {
          Tools.clear(rs, pst, db);
      }
      return list;
  }

  private static String placeholders(int count)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < count; i++)
    {
      // Example: count 3 gives "?,?,?". A count of 0 gives an empty string.
      sb.append(i == 0 ? "?" : ",?");
    }
    return sb.toString();
  }

  private static void bindIds(PreparedStatement pst, List ids)
      throws java.sql.SQLException
  {
    for (int i = 0; i < ids.size(); i++)
    {
      // JDBC parameter indexes start at 1, so element i binds to index i + 1. Every id is bound as
      // a string.
      pst.setString(i + 1, (String) ids.get(i));
    }
  }

  /**
   * 查询保单红利选择权
   * 
   * @param customerId
   * @param policyCode
   * @return
   */
  public List getBonusSelectMode(Long customerId, String policyCode)
      throws Exception
  {
    List list = new ArrayList();
    DBean db = new DBean();
    PreparedStatement pst = null;
    ResultSet rs = null;
    try
    {
      db.connect();
      final Connection con = db.getConnection();
      // IS_BONUS is 'Y' when busi_type is '2' and 'N' otherwise. The rows are limited to the given
      // applicant and policy code and to a chosen dividend mode of 1 or 4.
      String sql = "select tpl.product_name, tpl.product_id, decode(tpl.busi_type, '2', 'Y', 'N') IS_BONUS , "
          + " tpb.mode_id,  "
          + " tbm.mode_name   "
          + " from t_contract_master"
          + "  tcm, "
          + " t_contract_product tcp, "
          + " t_product_life   tpl, "
          + " T_PRODUCT_BONUS "
          + " tpb, "
          + " T_BONUS_MODE tbm "
          + " where 1 = 1  "
          + " and tcm.policy_id = tcp.policy_id "
          + " and tcp.product_id = tpl.product_id   "
          + "   and tcp.dividend_choice = tpb.mode_id"
          + " and tcp.product_id = tpb.product_id "
          + " and tpb.mode_id = tbm.mode_id"
          + " and tpb.mode_id in (1, 4) and tpb.mode_id <> 10    "
          + " and tcm.applicant_id = ?  " + " and tcm.policy_code = ? ";
      pst = con.prepareStatement(sql);
      // setLong takes a primitive, so customerId is unboxed here and must not be null.
      pst.setLong(1, customerId);
      pst.setString(2, policyCode);
      rs = pst.executeQuery();
      list = InternetUtil.transRowRsToList(rs);
    }
    catch (Exception e)
    {
      throw e;
    }
    finally
    {
      Tools.clear(rs, pst, db);
    }
    return list;
  }

  /**
   * 查询年度报告
   * 
   * @param policyYear
   * @param policyCode
   * @return
   * @throws Exception
   */
  public List getAnnualReport(Long policyYear, String policyCode)
      throws Exception
  {
    List list = new ArrayList();
    DBean db = new DBean();
    PreparedStatement pst = null;
    ResultSet rs = null;
    // These defaults are used when the header query finds no row. letterPrintId then stays 0, flag
    // stays 0 and map stays empty, so the later queries run for print id 0 and all three type
    // slots receive null.
    long letterPrintId = 0;
    long itemId = 0;
    int flag = 0;
    Map map = new HashMap();
    try
    {
      db.connect();
      final Connection con = db.getConnection();
      // Joins the year report, policy, problem of category 100009, receiver and print-main rows
      // for one policy year and policy code. Dates are formatted as yyyy-mm-dd text.
      String sql = " select a.item_id,p.letter_print_id, "
          + "  r.address_1,   "
          + " r.real_name,  "
          + " p.sender_name,  "
          + " p.sender_address,  "
          + " p.sender_zip,  "
          + " p.holder_name,  "
          + " to_char(p.due_time,'yyyy-mm-dd') due_time,  "
          + " m.policy_code,  "
          + " to_char(p.pay_due_date,'yyyy-mm-dd') pay_due_date,  "
          + " to_char(p.common_date,'yyyy-mm-dd') common_date  "
          + " from t_letter_year_report a ,t_contract_master  m , "
          + "  t_policy_problem t ,t_letter_receiver r,t_letter_print_main p"
          + "   where a.policy_id = m.policy_id   "
          + " and a.item_id = t.item_id and t.item_id = r.item_id and p.item_id = t.item_id "
          + " and t.category_id = 100009 and a.policy_year =? "
          + " and m.policy_code =?  ";
      pst = con.prepareStatement(sql);
      // policyYear is unboxed by setLong, so a null year fails here.
      pst.setLong(1, policyYear);
      pst.setString(2, policyCode);
      rs = pst.executeQuery();
      // Only the first matching row is read. Any further rows are ignored.
      if (rs.next())
      {
        itemId = rs.getLong("item_id");
        letterPrintId = rs.getLong("letter_print_id");

        // Null header text columns are stored as "", but DUE_TIME and POLICY_CODE below are stored
        // as returned and may be null.
        map.put("ADDRESS_1", rs.getString("ADDRESS_1") == null
            ? ""
            : rs.getString("ADDRESS_1"));
        map.put("REAL_NAME", rs.getString("real_name") == null
            ? ""
            : rs.getString("real_name"));
        map.put("SENDER_NAME", rs.getString("sender_name") == null
            ? ""
            : rs.getString("sender_name"));
        map.put("SENDER_ADDRESS",
            rs.getString("sender_address") == null ? "" : rs
                .getString("sender_address"));
        map.put("SENDER_ZIP", rs.getString("sender_zip") == null
            ? ""
            : rs.getString("sender_zip"));

        map.put("HOLDER_NAME", rs.getString("holder_name") == null
            ? ""
            : rs.getString("holder_name"));
        map.put("DUE_TIME", rs.getString("due_time"));
        map.put("POLICY_CODE", rs.getString("policy_code"));
        // The two dates are joined with a comma. String.valueOf turns a null pay_due_date into
        // "null", and append does the same for a null common_date, so both nulls give "null,null".
        map.put("START_END_DATE", new StringBuilder(String.valueOf(
            rs.getString("pay_due_date"))).append(",").append(
            rs.getString("common_date")).toString());
        // getPolicyType opens its own DBean rather than using con, so it runs on a second
        // connection while this one stays open.
        flag = this.getPolicyType(letterPrintId);
        map.put("REPORT_TYPE", String.valueOf(flag));
      }
      // The DBean argument is null, so the header statement and result set are cleared here while
      // db stays for the next query and is released only in finally.
      Tools.clear(rs, pst, null);
      // 查询非列表数据 start
      list.add(map);
      // Slot 0 of the result holds the header map, added just above. Slot 1 is mapMain, which
      // gathers list 3 data.
      Map mapMain = new HashMap();
      // List number 3 rows are read in LETTER_LIST_ID order, because the first row carries account
      // and beneficiary fields and the rest carry products.
      String sql2 = " select a.column_1 ,a.column_2 ,column_3 ,a.column_4,a.column_5 , "
          + " a.column_6,a.column_7,a.column_8 "
          + "from T_LETTER_PRINT_LIST_PARAMETER a where  a.letter_print_id = ? "
          + " and a.letter_list_num = 3 order by a.LETTER_LIST_ID  ";
      pst = con.prepareStatement(sql2);
      pst.setLong(1, letterPrintId);
      rs = pst.executeQuery();
      int row = 0;
      List productList = new ArrayList();
      while (rs.next())
      {
        // row counts from 1, so only the first list 3 row fills the account, beneficiary and
        // validity keys.
        if (++row == 1)
        {
          mapMain.put("BANK_ACCOUNT",
              rs.getString("column_1") == null ? "" : rs
                  .getString("column_1"));

          mapMain.put("BANK_NAME", rs.getString("column_2") == null
              ? ""
              : rs.getString("column_2"));
          
          mapMain.put("RECEIVE_ACCOUNT",
                  rs.getString("column_3") == null ? "" : rs
                      .getString("column_3"));

              mapMain.put("RECEIVE_BANK_NAME", rs.getString("column_4") == null
                      ? ""
                      : rs.getString("column_4"));
          
          mapMain.put("BENI_NAME", rs.getString("column_5") == null
              ? ""
              : rs.getString("column_5"));
          mapMain.put("VALIDATE_DATE",
              rs.getString("column_6") == null ? "" : rs
                  .getString("column_6"));
          // The insured name comes from a separate lookup that reuses this connection and the
          // policy code passed in, not the print id.
          mapMain.put("INSURED_NAME",
              this.getInsuredName(policyCode, con));
        }
        else
        {
          // Each later row becomes one product entry built from columns 2 to 7. Column 1 of these
          // rows is not read.
          Map productMap = new HashMap();
          productMap.put("PRODUCT_NAME",
              rs.getString("column_2") == null ? "" : rs
                  .getString("column_2"));
          productMap.put("PRODUCT_STATUS",
              rs.getString("column_3") == null ? "" : rs
                  .getString("column_3"));
          productMap.put("AMOUNT", rs.getString("column_4") == null
              ? ""
              : rs.getString("column_4"));
          productMap.put("CHARGE_TYPE", rs.getString("column_5") == null
              ? ""
              : rs.getString("column_5"));
          productMap.put("PERIOD_PREM", rs.getString("column_6") == null
              ? ""
              : rs.getString("column_6"));
          productMap.put("YEAR_AMOUNT", rs.getString("column_7") == null
              ? ""
              : rs.getString("column_7"));
          productList.add(productMap);
        }
      }
      // PRODUCT_LIST is always present, as an empty list when list 3 has at most one row. mapMain
      // is added even when no list 3 rows exist.
      mapMain.put("PRODUCT_LIST", productList);
      list.add(mapMain);
      // 查询非列表数据 end
      Tools.clear(rs, pst, null);
      // The result always has five slots: header, main data, bonus map, invest map and deposit
      // map. A slot is null when the report type has no such section. Example: flag 5 fills slots
      // 2 and 4 and leaves slot 3 null.
      if (flag == 1)
      {
        list.add(this.getBonusList(letterPrintId, con));
        list.add(null);
        list.add(null);
        return list;
      }
      else if (flag == 2)
      {
        list.add(null);
        list.add(this.getInvestList(letterPrintId, con));
        list.add(null);
        return list;
      }
      else if (flag == 4)
      {
        list.add(null);
        list.add(null);
        list.add(this.getDepositList(letterPrintId, con));
        return list;
      }
      else if (flag == 5)
      {
        list.add(this.getBonusList(letterPrintId, con));
        list.add(null);
        list.add(this.getDepositList(letterPrintId, con));
        return list;
      }
      else
      {
        list.add(null);
        list.add(null);
        list.add(null);
        return list;
      }
    }
    catch (Exception e)
    {
      throw e;
    }
    finally
    {
      // Also runs after each return above, so db is released on every path.
      Tools.clear(rs, pst, db);
    }
  }

  /**
   * 返回年度报告类别
   * 
   * @param printId
   * @return
   * @throws Exception
   */
  private int getPolicyType(long printId) throws Exception
  {
    // Uses its own connection, which is released in finally after any of the early returns.
    DBean db = new DBean();
    PreparedStatement pst = null;
    ResultSet rs = null;
    int count = 0;
    int flag = 0;
    try
    {
      db.connect();
      final Connection con = db.getConnection();
      // 判断万能险  start
      String sql1 = "  SELECT (SELECT COUNT(DISTINCT(T.LETTER_LIST_NUM))  FROM T_LETTER_PRINT_LIST_PARAMETER T "
          + "  WHERE T.LETTER_PRINT_ID = ? AND T.LETTER_LIST_NUM = 1) +  "
          + "(SELECT COUNT(DISTINCT(T.LETTER_LIST_NUM)) FROM T_LETTER_PRINT_LIST_PARAMETER T "
          + "WHERE T.LETTER_PRINT_ID = ? AND T.LETTER_LIST_NUM = 3) + "
          + "(SELECT COUNT(DISTINCT(T.LETTER_LIST_NUM)) FROM T_LETTER_PRINT_LIST_PARAMETER T "
          + "WHERE T.LETTER_PRINT_ID = ?  AND T.LETTER_LIST_NUM = 4)   FROM DUAL ";
      // Each subquery counts distinct list numbers for a single fixed number, so it yields 0 or 1
      // depending on whether any row of that list exists. The sum is the number of lists among 1,
      // 3 and 4 that are present.
      pst = con.prepareStatement(sql1);
      pst.setLong(1, printId);
      pst.setLong(2, printId);
      pst.setLong(3, printId);
      rs = pst.executeQuery();
      if (rs.next())
      {
        count = rs.getInt(1);
        // A sum above 2 means lists 1, 3 and 4 all exist. Example: rows in lists 1, 3 and 4 give
        // 1+1+1=3, so the result is 5.
        if (count > 2)
        { // 万能险
          return 5;
        }
      }
      // The first statement is cleared before the next is prepared on the same connection.
      Tools.clear(rs, pst, null);
      // 判断万能险  end

      // 判断分红险  start
      String sql2 = " SELECT (SELECT COUNT(DISTINCT(T.LETTER_LIST_NUM))  FROM T_LETTER_PRINT_LIST_PARAMETER T "
          + " WHERE T.LETTER_PRINT_ID = ?  "
          + " AND T.LETTER_LIST_NUM = 1) +  "
          + " (SELECT COUNT(DISTINCT(T.LETTER_LIST_NUM))  "
          + " FROM T_LETTER_PRINT_LIST_PARAMETER T "
          + "  WHERE T.LETTER_PRINT_ID = ? " +
          "  AND T.LETTER_LIST_NUM = 3)  FROM DUAL ";
      // Tests whether both list 1 and list 3 exist. This check only runs when lists 1, 3 and 4 are
      // not all present.
      pst = con.prepareStatement(sql2);
      pst.setLong(1, printId);
      pst.setLong(2, printId);
      rs = pst.executeQuery();
      if (rs.next())
      {
        count = rs.getInt(1);
        // A sum of 2 means both lists exist. Example: lists 1 and 3 without list 4 give 2 and
        // return 1.
        if (count > 1)
        { // 分红险
          return 1;
        }
      }
      Tools.clear(rs, pst, null);
      // 判断分红险  end

      // 判断投连险 start
      String sql3 = " SELECT (SELECT COUNT(DISTINCT(T.LETTER_LIST_NUM))  FROM T_LETTER_PRINT_LIST_PARAMETER T "
          + " WHERE T.LETTER_PRINT_ID = ?  "
          + " AND T.LETTER_LIST_NUM = 2) + "
          + " (SELECT COUNT(DISTINCT(T.LETTER_LIST_NUM)) "
          + " FROM T_LETTER_PRINT_LIST_PARAMETER T"
          + "  WHERE T.LETTER_PRINT_ID = ? " +
          " AND T.LETTER_LIST_NUM = 3)   FROM DUAL ";
      // Tests whether both list 2 and list 3 exist.
      pst = con.prepareStatement(sql3);
      pst.setLong(1, printId);
      pst.setLong(2, printId);
      rs = pst.executeQuery();
      if (rs.next())
      {
        count = rs.getInt(1);
        if (count > 1)
        {// 投连险
          return 2;
        }
      }
      Tools.clear(rs, pst, null);
      // 判断投连险 end

      // 判断定期账户余额 start
      String sql4 = " SELECT (SELECT COUNT(DISTINCT(T.LETTER_LIST_NUM))   "
          + "FROM T_LETTER_PRINT_LIST_PARAMETER T "
          + " WHERE T.LETTER_PRINT_ID = ?   "
          + "  AND T.LETTER_LIST_NUM = 4) + "
          + " (SELECT COUNT(DISTINCT(T.LETTER_LIST_NUM))  "
          + "   FROM T_LETTER_PRINT_LIST_PARAMETER T  "
          + " WHERE T.LETTER_PRINT_ID = ?   "
          + "  AND T.LETTER_LIST_NUM = 3) FROM DUAL ";
      // Tests whether both list 4 and list 3 exist. List 1 cannot also be present here, because
      // that case already returned 5.
      pst = con.prepareStatement(sql4);
      pst.setLong(1, printId);
      pst.setLong(2, printId);
      rs = pst.executeQuery();
      if (rs.next())
      {
        count = rs.getInt(1);
        if (count > 1)
        {// 定期账户余额
          return 4;
        }
      }
      Tools.clear(rs, pst, null);
      // 判断定期账户余额 end
    }
    catch (Exception e)
    {
      throw e;
    }
    finally
    {
      Tools.clear(rs, pst, db);
    }
    // Reached when none of the pairings exist, for example when only list 3 exists or there are no
    // rows at all. getAnnualReport treats this value like 0.
    return 3;
  }

  /**
   * 查询被保人姓名
   * 
   * @param policyCode
   * @param con
   * @return
   * @throws Exception
   */
  private String getInsuredName(String policyCode, Connection con)
      throws Exception
  {
    PreparedStatement pst = null;
    ResultSet rs = null;
    // The empty string is returned when no insured row exists. A null real_name on the first row
    // is returned as null.
    String insuredName = "";
    try
    {
      // Finds the insured through t_insured_first for the policy code and reads only the first
      // row.
      String sql = "select b.real_name from t_insured_first a,t_customer "
          + " b,t_contract_master  m "
          + " where  a.policy_id = m.policy_id and a.insured_id = b.customer_id"
          + " and m.policy_code = ? ";
      pst = con.prepareStatement(sql);
      pst.setString(1, policyCode);
      rs = pst.executeQuery();
      if (rs.next())
      {
        insuredName = rs.getString("real_name");
      }
    }
    catch (Exception e)
    {
      throw e;
    }
    finally
    {
      // Only the statement and result set are cleared, because the connection belongs to the
      // caller.
      Tools.clear(rs, pst, null);
    }
    return insuredName;
  }

  /**
   * 封装分红查询list
   * 
   * @param letterPrintId
   * @return
   * @throws Exception
   */
  private Map getBonusList(long letterPrintId, Connection con)
      throws Exception
  {
    Map mapBonus = new HashMap();
    List list = new ArrayList();
    PreparedStatement pst = null;
    ResultSet rs = null;
    try
    {
      // Reads every list number 1 row for the print id in LETTER_LIST_ID order. Each row maps
      // columns 1 to 8 to one bonus entry, with nulls stored as "".
      String sql = " select a.column_1 ,a.column_2 ,column_3 ,a.column_4,a.column_5 ,a.column_6 ,a.column_7,a.column_8  "
          + " from T_LETTER_PRINT_LIST_PARAMETER a where  a.letter_print_id = ? "
          + " and a.letter_list_num = 1 order by a.LETTER_LIST_ID  ";
      pst = con.prepareStatement(sql);
      pst.setLong(1, letterPrintId);
      rs = pst.executeQuery();
      while (rs.next())
      {
        Map map = new HashMap();
        map.put("BONUS_PRODUCT",
            rs.getString("column_1") == null ? "" : rs
                .getString("column_1"));
        map.put("AUTH_DRAW",
            rs.getString("column_2") == null ? "" : rs
                .getString("column_2"));
        map.put("AUTH_DRAW_DATE",
            rs.getString("column_3") == null ? "" : rs
                .getString("column_3"));
        map.put("BONUS_CASH",
            rs.getString("column_4") == null ? "" : rs
                .getString("column_4"));
        map.put("TOTAL_CASH",
            rs.getString("column_5") == null ? "" : rs
                .getString("column_5"));
        map.put("BONUS_END",
            rs.getString("column_6") == null ? "" : rs
                .getString("column_6"));
        map.put("SPECIAL_BONUS",
            rs.getString("column_7") == null ? "" : rs
                .getString("column_7"));
        map.put("YEAR_BANLANCE",
            rs.getString("column_8") == null ? "" : rs
                .getString("column_8"));
        list.add(map);
      }
      // The list is wrapped under BONUS_LIST. An empty list still yields a map holding that key.
      mapBonus.put("BONUS_LIST", list);
      return mapBonus;
    }
    catch (Exception e)
    {
      throw e;
    }
    finally
    {
      // The caller's connection is left open for its further queries.
      Tools.clear(rs, pst, null);
    }
  }

  /**
   * 封装投连险list
   * 
   * @param letterPrintId
   * @return
   * @throws Exception
   */
  private Map getInvestList(long letterPrintId, Connection con)
      throws Exception
  {
    Map mapInvest = new HashMap();
    List list = new ArrayList();
    PreparedStatement pst = null;
    ResultSet rs = null;
    try
    {
      // Only list 2 rows with a null column_9 are read, ordered by LETTER_LIST_ID, because the
      // first row supplies the annual fee totals.
      String sql = " select a.column_1 ,a.column_2 ,column_3 ,a.column_4,a.column_5 ,a.column_6 ,a.column_7,a.column_8  "
          + " from T_LETTER_PRINT_LIST_PARAMETER a where  a.letter_print_id = ?"
          + " and a.column_9 is null and a.letter_list_num = 2 order by a.LETTER_LIST_ID  ";
      pst = con.prepareStatement(sql);
      pst.setLong(1, letterPrintId);
      rs = pst.executeQuery();
      int i = 0;
      while (rs.next())
      {
        // The first row fills the three fee keys from columns 1 to 3. With no rows, those keys are
        // absent and only INVEST_LIST is set.
        if (++i == 1)
        {
          // 第一行为年度费用
          mapInvest.put("YEAR_MANAGER_FEE",
              rs.getString("column_1") == null ? "" : rs
                  .getString("column_1"));
          mapInvest.put("YEAR_RISK_FEE",
              rs.getString("column_2") == null ? "" : rs
                  .getString("column_2"));
          mapInvest.put("YEAR_FIRST_FEE",
              rs.getString("column_3") == null ? "" : rs
                  .getString("column_3"));
        }
        else
        {
          // Each later row becomes one fund entry from columns 1 to 5. Columns 6 to 8 are selected
          // but not read.
          Map map = new HashMap();
          map.put("FUND_NAME", rs.getString("column_1") == null
              ? ""
              : rs.getString("column_1"));
          map.put("UNIT_NET_VALUE",
              rs.getString("column_2") == null ? "" : rs
                  .getString("column_2"));
          map.put("PRICING_DATE",
              rs.getString("column_3") == null ? "" : rs
                  .getString("column_3"));
          map.put("FUND_SELL_PRICE",
              rs.getString("column_4") == null ? "" : rs
                  .getString("column_4"));
          map.put("FUND_NET_VALUE",
              rs.getString("column_5") == null ? "" : rs
                  .getString("column_5"));
          list.add(map);
        }
      }
      mapInvest.put("INVEST_LIST", list);
      return mapInvest;
    }
    catch (Exception e)
    {
      throw e;
    }
    finally
    {
      // Clears only this method's statement and result set. con stays open for getAnnualReport.
      Tools.clear(rs, pst, null);
    }
  }


	
	/**
	 * Reads the parameter rows of one printed letter for list number 4 on the caller's connection.
	 * The connection is not handed to Tools.clear, so it stays open for the caller. The ORDER BY
	 * on LETTER_LIST_ID matters because rows are read by position: row 1 fills the header keys,
	 * row 2 fills the balance keys, and every later row becomes one detail map. For example, five
	 * rows give DEPOSIT_LIST three entries.
	 */
	private Map getDepositList(long letterPrintId,Connection con) throws Exception {
	    Map mapDeposit = new HashMap();
	    List list = new ArrayList();
		PreparedStatement pst = null;   
	    ResultSet rs = null;
	    try {
            String sql = " select a.column_1 ,a.column_2 ,column_3 ,a.column_4,a.column_5 ,a.column_6 ,a.column_7,a.column_8   " +
            " from T_LETTER_PRINT_LIST_PARAMETER a where  a.letter_print_id = ? and a.letter_list_num = 4 order by a.LETTER_LIST_ID  ";
            pst =con.prepareStatement(sql);
            pst.setLong(1, letterPrintId);
            rs = pst.executeQuery();
            int i = 0;
            while (rs.next()) {
                i++;
                if(i==1){
                    // Unlike the other keys, this value joins two columns with a comma and has no
                    // null check, so a null column appears as the text "null".
                    mapDeposit.put("DEPOSIT_DATE",rs.getString("column_1")+","+rs.getString("column_2"));
                    mapDeposit.put("INITIAL_CAPITAL",rs.getString("column_3")==null?"":rs.getString("column_3"));
                    mapDeposit.put("DEPOSIT_AMOUNT",rs.getString("column_4")==null?"":rs.getString("column_4"));
                }else if (i==2){
					mapDeposit.put("INITIAL_VALUE",rs.getString("column_1")==null?"":rs.getString("column_1"));
					mapDeposit.put("APPEND_VALUE",rs.getString("column_2")==null?"":rs.getString("column_2"));
					mapDeposit.put("INTEREST_BALANCE",rs.getString("column_3")==null?"":rs.getString("column_3"));
					mapDeposit.put("CONTINUE_BONES",rs.getString("column_4")==null?"":rs.getString("column_4"));
					mapDeposit.put("PART_DRAW",rs.getString("column_5")==null?"":rs.getString("column_5"));
					mapDeposit.put("MANAGER_FEE",rs.getString("column_6")==null?"":rs.getString("column_6"));
					mapDeposit.put("RISK_FEE",rs.getString("column_7")==null?"":rs.getString("column_7"));
                    mapDeposit.put("CAPITAL_BALANCE",rs.getString("column_8")==null?"":rs.getString("column_8"));
                }else{
                    Map map = new HashMap();
					map.put("DEPOSIT_DETAIL_DATE",rs.getString("column_1")==null?"":rs.getString("column_1"));
					map.put("DAY_RATE",rs.getString("column_2")==null?"":rs.getString("column_2"));
					map.put("YEAR_RATE",rs.getString("column_3")==null?"":rs.getString("column_3"));
					list.add(map);	
                }			
            }
			// DEPOSIT_LIST is always present. With fewer than three rows it is an empty list, and
			// with no rows it is the only key in the map.
			mapDeposit.put("DEPOSIT_LIST",list);
			return mapDeposit;				
		}catch (Exception e) {
		    throw e;
		}finally {
		    Tools.clear(rs,pst,null);				
		}   
	}
	
	
	//----------现金红利查询列表---
	public List getBonusPolicyList(String customerIds) throws Exception {
		List list = new ArrayList();
		List<Map> mainList = new ArrayList<Map>();
		Map<String, Object> headMap = new HashMap<String, Object>();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();
	         
	         StringBuilder accum = new StringBuilder();

	         // one bind placeholder per customer id
	         String[] ids = customerIds == null ? new String[0] : customerIds.split(",");
	         // Builds the IN list text. For example, "11,12,13" splits into three ids and gives
	         // "?,?,?". A null input gives the literal NULL, and IN (NULL) matches nothing, so
	         // only the header comes back. An empty string splits into one empty id, which gives
	         // one placeholder bound to "".
	         StringBuilder marks = new StringBuilder(ids.length == 0 ? "NULL" : "?");
	         for (int k = 1; k < ids.length; k++) {
	             marks.append(",?");
	         }

	         // The database bonus function with argument 10 is evaluated both in the select list
	         // and in the filter. Only policies where it is above zero and that have a product
	         // with dividend choice 1 or 4 are returned.
	         accum.append("SELECT TCM.POLICY_CODE,PKG_LIFE_INTERNET.P_SINGLE_POLICY_BONUS_TMP(TCM.POLICY_ID,10) CASH_BONUS_SA");
	         accum.append("  FROM T_CONTRACT_MASTER TCM, T_CUSTOMER TC");
	         accum.append(" WHERE TCM.APPLICANT_ID = TC.CUSTOMER_ID");
	         accum.append("   AND TC.CUSTOMER_ID IN (" + marks + ")");
	         accum.append("   AND EXISTS");
	         accum.append(" (SELECT 1");
	         accum.append("          FROM T_CONTRACT_PRODUCT A");
	         accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
	         accum.append("           AND A.DIVIDEND_CHOICE IN (1, 4))");
	         accum.append("   AND PKG_LIFE_INTERNET.P_SINGLE_POLICY_BONUS_TMP(TCM.POLICY_ID,10) > 0");
	         

	         pst = con.prepareStatement(accum.toString());
	         for (int k = 0; k < ids.length; k++) {
	             // Bind positions are 1-based and follow the split order. Trimming lets input such
	             // as "11, 12" bind as "11" and "12".
	             pst.setString(k + 1, ids[k].trim());
	         }
	         rs = pst.executeQuery();
	         
	         while (rs.next()) {
	        	 Map map = new HashMap();
	         	//保单号
	         	map.put("POLICY_CODE", rs.getString("POLICY_CODE"));
				// The filter guarantees the column is a positive number, so Double.parseDouble
				// never sees null here. The parsed value is passed to
				// Tools.getDoubleNotDischargeTail with a scale of 2.
				map.put("CASH_BONUS_SA",Tools.getDoubleNotDischargeTail(Double.parseDouble(rs.getString("CASH_BONUS_SA")),2));
				mainList.add(map);
	         }
	         
	         // The header is filled after the loop but is added first, so callers always find it
	         // at index 0, even when no policy matched.
	         headMap.put("RETURN_FLAG", "0");
	         headMap.put("RETURN_MESSAGE", "");
	         headMap.put("CHANGE_ID", "");
	         				
	         list.add(headMap);
	         list.addAll(mainList);
			return list;
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
	}
	/**
	 * The policy id comes from ServicePub.getPolicyId before the try block, so a failure there
	 * propagates before any connection opens. Each matching row carries CASH_BONUS_SA and a
	 * PRODUCT_LIST with one entry per product, built from BonusEncashmentDAO.getProductList and
	 * getItemBonus.
	 */
	public List getPolicyBonusInfo(String policyCode) throws Exception {
		List list = new ArrayList();
		List<Map> mainList = new ArrayList<Map>();
		Map<String, Object> headMap = new HashMap<String, Object>();
        BonusEncashmentBean bBean = new BonusEncashmentBean();
        BonusEncashmentDAO bDAO = new BonusEncashmentDAO();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		
		PreparedStatement pstBonu = null;
		ResultSet rsBonu = null;
		long policyId=ServicePub.getPolicyId(policyCode);
		
		try {
			db.connect();
			Connection con = db.getConnection();
			
			StringBuilder accum = new StringBuilder();

	        accum.append("SELECT TCM.POLICY_CODE,PKG_LIFE_INTERNET.P_SINGLE_POLICY_BONUS_TMP(TCM.POLICY_ID,10) CASH_BONUS_SA");
	        accum.append("  FROM T_CONTRACT_MASTER TCM, T_CUSTOMER TC");
	        accum.append(" WHERE TCM.APPLICANT_ID = TC.CUSTOMER_ID");
	        accum.append("   AND TCM.POLICY_CODE = ?");
	        accum.append("   AND EXISTS");
	        accum.append(" (SELECT 1");
	        accum.append("          FROM T_CONTRACT_PRODUCT A");
	        accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
	        accum.append("           AND A.DIVIDEND_CHOICE IN (1, 4))");
	        accum.append("   AND PKG_LIFE_INTERNET.P_SINGLE_POLICY_BONUS_TMP(TCM.POLICY_ID,10) > 0");

	         pst = con.prepareStatement(accum.toString());
	         pst.setString(1, policyCode);
	         rs = pst.executeQuery();
	         
	         while (rs.next()) {
	        	 Map map = new HashMap();
	        	 List infoList = new ArrayList();
	        	map.put("CASH_BONUS_SA",Tools.getDoubleNotDischargeTail(Double.parseDouble(rs.getString("CASH_BONUS_SA")),2));
	         	// The product list is keyed by the policyId looked up above, not by anything read
	         	// from the current row.
	         	ArrayList proList=bDAO.getProductList(policyId);
	        	for(int i=0;i<proList.size();i++){
	        		 Map infoMap = new HashMap();
	        		 
	        	  	 BonusEncashmentProductModel model = (BonusEncashmentProductModel)proList.get(i);
	        	  	 String internalId =  model.getInternalId();
	        	  	 String productName = model.getProductName();
	        	  	 // The item id is held as a String in the model, and a non-numeric value
	        	  	 // throws NumberFormatException here.
	        	  	 long itemId = Long.parseLong(model.getItemId());
	        		
	        	  	 // Each call to getItemBonus opens and releases its own connection, so a
	        	  	 // policy with n products costs n extra round trips.
	        	  	 double bonus = getItemBonus(policyId,itemId,10);
		        	  	 
		        	 infoMap.put("INTERNAL_ID",internalId);
		        	 infoMap.put("PRODUCT_NAME",productName);
		        	 // The product bonus is stored as text (for example 12.5 becomes "12.5"),
		        	 // while CASH_BONUS_SA above keeps its numeric value.
		        	 infoMap.put("PRO_BONUS_SA",String.valueOf(bonus));
		        	 
		        	 infoList.add(infoMap);
	        	}
	        	map.put("PRODUCT_LIST", infoList);
				mainList.add(map);
	         }
	         
	         headMap.put("RETURN_FLAG", "0");
	         headMap.put("RETURN_MESSAGE", "");
	         headMap.put("CHANGE_ID", "");
				
	         list.add(headMap);
	         list.addAll(mainList);
			return list;
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
	}
	
	/**
	 * Calls the database function F_GET_ITEM_BONUS for one policy item and deposit type, using a
	 * one-row select from DUAL on a fresh connection. The result is 0 when no row returns. JDBC
	 * getDouble also yields 0 for SQL NULL.
	 */
	private double getItemBonus(long policy_id,long itemId,int depositType) throws Exception {

		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		double bonusValue = 0;
		try {
			db.connect();
			Connection con = db.getConnection();

			StringBuilder accum = new StringBuilder();

			accum.append("SELECT PKG_LIFE_INTERNET.F_GET_ITEM_BONUS(?, ?, ?) BONUS FROM DUAL");
			
			pst = con.prepareStatement(accum.toString());
			pst.setLong(1, policy_id);
			pst.setLong(2, itemId);
			pst.setInt(3, depositType);

			rs = pst.executeQuery();
			if (rs.next()) {
				// The fetched value goes through Tools.getDoubleNotDischargeTail with a scale of
				// 2, the same helper used for the policy-level bonus.
				bonusValue = Tools.getDoubleNotDischargeTail(rs.getDouble("BONUS"),2);
			}
			Log.debug(InternetInterfaceDao.class, "dev.user ====>>>>单个险种的特定帐户的红利本息合计:" + bonusValue);
			
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return bonusValue;
	} 

	/**
	 * Returns the header followed by one map per policy whose applicant is one of the given
	 * comma-separated customers. The query keeps only policies of type 1 or 3 where the loan check
	 * returns less than 1 and every product's first insured is the applicant. It also requires
	 * that no product has a waiver id or a premium status of 7 or 8. Each map is built by
	 * PayingBean.getSurvivalPolicyList and then has balance and bonus amounts added to it.
	 */
	public List getSurvivalPolicyList(String customerIds) throws Exception {		
        List list = new ArrayList();
        List<Map> mainList = new ArrayList<Map>();
        Map<String, Object> headMap = new HashMap<String, Object>();
        DBean db = new DBean();
        PayingBean pBean = new PayingBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
      
        try{
            db.connect();
            Connection con = db.getConnection(); 
            StringBuilder accum = new StringBuilder();

            // one bind placeholder per customer id
            String[] ids = customerIds == null ? new String[0] : customerIds.split(",");
            StringBuilder marks = new StringBuilder(ids.length == 0 ? "NULL" : "?");
            for (int k = 1; k < ids.length; k++) {
                marks.append(",?");
            }

            accum.append("SELECT TCM.POLICY_CODE,TCM.POLICY_ID");
            accum.append("  FROM T_CONTRACT_MASTER TCM, T_CUSTOMER TC");
            accum.append(" WHERE TCM.APPLICANT_ID = TC.CUSTOMER_ID");
            accum.append("   AND TC.CUSTOMER_ID IN (" + marks + ")");
            accum.append("   AND TCM.POLICY_TYPE IN ('1', '3')");
            accum.append("   AND PKG_LIFE_PS_PUB_LOAN.IS_POLICY_HAS_LOAN(TCM.POLICY_ID) < 1");
            accum.append("   AND NOT EXISTS (SELECT 1 FROM T_CONTRACT_PRODUCT A");
            accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
            accum.append("           AND A.INSURED_1 <> TCM.APPLICANT_ID)");
            accum.append("   AND NOT EXISTS (SELECT 1 FROM T_CONTRACT_PRODUCT A");
            accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
            accum.append("           AND A.WAIVER_ID IS NOT NULL");
            accum.append("        UNION ALL");
            accum.append("        SELECT 1 FROM T_CONTRACT_PRODUCT A");
            accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID AND A.PREM_STATUS IN (7, 8))");
            
            pst = con.prepareStatement(accum.toString());
            for (int k = 0; k < ids.length; k++) {
                pst.setString(k + 1, ids[k].trim());
            }
            rs = pst.executeQuery();
            ContractMaster contractMaster =null;
            boolean flag = false;
            while (rs.next()) {   
                Map map = new HashMap();
                BigDecimal balancePrem = new BigDecimal("0");
                double cashBonus = 0;
                double premBonus = 0;
                String policyCode=rs.getString("POLICY_CODE");
                long policyId=rs.getLong("POLICY_ID");
                // This replaces the map created above with the one PayingBean returns. That map
                // must contain PAYING_FEE as a numeric string for the code below to work.
                map=pBean.getSurvivalPolicyList(policyId, 0L, 0L);
                map.put("POLICY_CODE", policyCode);
                contractMaster = ContractMaster.findByPrimaryKey(policyId);
               
                //判断被保人与投保人是否为同一人
                CustomerModel InsCustomerModel = UnitsData.getCustomerModel(UnitsData.getInsuredFirstModels(policyId)[0].getInsuredId());
				CustomerModel appCustomerModel = UnitsData.getCustomerModel(contractMaster.getApplicantId().longValue());
				if(contractMaster.getLiabilityState().intValue() == 3 && InsCustomerModel!= null && appCustomerModel!=null){
					if(InsCustomerModel.getCustomerId() == appCustomerModel.getCustomerId()){
						flag =true;
					}else{
					     if(InsCustomerModel.getBirthday().equals(appCustomerModel.getBirthday())
					 			&& InsCustomerModel.getRealName().equals(appCustomerModel.getRealName())
					 			&& InsCustomerModel.getGender().equals(appCustomerModel.getGender())
					 			&& InsCustomerModel.getCertiCode().equals(appCustomerModel.getCertiCode())
					 			&& InsCustomerModel.getCertiType().compareTo(appCustomerModel.getCertiType()) == 0){
					 			flag =true;
					 	}
					}
				}
				balancePrem = contractMaster.getBalancePrem();
				// Bonus amounts are fetched for two deposit types, 10 and 12, which are stored as
				// CASH_BONUS and PREM_BONUS.
				cashBonus = getSinglePolicyBonus(policyId, 10);
				premBonus = getSinglePolicyBonus(policyId, 12);
				
                map.put("BALANCE_PREM", balancePrem.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                // new BigDecimal(double) takes the exact binary value of the double, so HALF_UP
                // rounding to two places applies to that expansion rather than to the decimal
                // text.
                map.put("CASH_BONUS", new BigDecimal(cashBonus).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                map.put("PREM_BONUS", new BigDecimal(premBonus).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                Log.debug(InternetInterfaceDao.class, "dev.user ====>>>>生存金领取金额："+new BigDecimal((String) map.get("PAYING_FEE")).longValue());
                // The test uses only the integer part of PAYING_FEE. A fee of "0.80" gives 0 and
                // the policy is left out, while "1.20" gives 1 and the policy is kept.
                if(new BigDecimal((String) map.get("PAYING_FEE")).longValue()>new Long(0)){
                    BigDecimal payingFee = new  BigDecimal((String) map.get("PAYING_FEE"));
                    // The stored fee becomes the sum of the fee, the balance premium and both
                    // bonuses. For example, 100 + 20.5 + 3.25 + 1 gives "124.75".
                    payingFee = payingFee.add(balancePrem).add(new BigDecimal(cashBonus)).add(new BigDecimal(premBonus));
                    map.put("PAYING_FEE", payingFee.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
				    mainList.add(map);
                }			
        }
        
        headMap.put("RETURN_FLAG", "0");
        headMap.put("RETURN_MESSAGE", "");
        headMap.put("CHANGE_ID", "");
			
        list.add(headMap);
        list.addAll(mainList);
		return list;
	}catch (Exception e) {
	    throw e;
	 } finally {
	    Tools.clear(rs, pst, db);
	 }
}
	
	
	/**
	 * Returns the header followed by one map per matching policy of the given customers. A policy
	 * matches when it is of type 1 or 3, every first insured is the applicant, and no product has
	 * a waiver id. It must also have a pay plan for liability 301, 302 or 303, and a product
	 * configured for liability 301, 302, 303 or 315. Each map holds the authorization details from
	 * getPayAuthInfo plus POLICY_CODE.
	 */
	public List getWarrantPolicyList(String customerIds) throws Exception {
		List list = new ArrayList();
		List<Map> mainList = new ArrayList<Map>();
		Map<String, Object> headMap = new HashMap<String, Object>();
        DBean db = new DBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
               db.connect();
               Connection con = db.getConnection();
  
               StringBuilder accum = new StringBuilder();

               // one bind placeholder per customer id
               String[] ids = customerIds == null ? new String[0] : customerIds.split(",");
               StringBuilder marks = new StringBuilder(ids.length == 0 ? "NULL" : "?");
               for (int k = 1; k < ids.length; k++) {
                   marks.append(",?");
               }

               accum.append("SELECT TCM.POLICY_CODE");
               accum.append("  FROM T_CONTRACT_MASTER TCM, T_CUSTOMER TC");
               accum.append(" WHERE TCM.APPLICANT_ID = TC.CUSTOMER_ID");
               accum.append("   AND TC.CUSTOMER_ID IN (" + marks + ")");
               accum.append("   AND TCM.POLICY_TYPE IN ('1', '3')");
               accum.append("   AND NOT EXISTS (SELECT 1");
               accum.append("          FROM T_CONTRACT_PRODUCT A");
               accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
               accum.append("           AND A.INSURED_1 <> TCM.APPLICANT_ID)");
               accum.append("   AND NOT EXISTS (SELECT 1");
               accum.append("          FROM T_CONTRACT_PRODUCT A");
               accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
               accum.append("           AND A.WAIVER_ID IS NOT NULL)");
               // The second UNION branch outer-joins T_PAY_AUTH, so it matches any pay plan for
               // those liabilities whether or not an authorization row exists. The EXISTS
               // therefore passes whenever such a plan exists, whatever the AUTH_DRAW value.
               accum.append("   AND EXISTS (SELECT 1");
               accum.append("          FROM T_PAY_PLAN A, T_PAY_AUTH B");
               accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
               accum.append("           AND A.PLAN_ID = B.PLAN_ID");
               accum.append("           AND A.LIAB_ID IN (301, 302, 303)");
               accum.append("           AND B.AUTH_DRAW IN (1, 2)");
               accum.append("        UNION");
               accum.append("        SELECT 1");
               accum.append("          FROM T_PAY_PLAN A, T_PAY_AUTH B");
               accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
               accum.append("           AND A.PLAN_ID = B.PLAN_ID(+)");
               accum.append("           AND A.LIAB_ID IN (301, 302, 303))");
               accum.append("   AND EXISTS (SELECT 1");
               accum.append("          FROM T_CONTRACT_PRODUCT TCP, T_LIABILITY_CONFIG TLC");
               accum.append("         WHERE TCP.PRODUCT_ID = TLC.PRODUCT_ID");
               accum.append("           AND TLC.LIAB_ID IN (301, 302, 303, 315)");
               accum.append("           AND TCP.POLICY_ID = TCM.POLICY_ID)");
  
               pst = con.prepareStatement(accum.toString());
               for (int k = 0; k < ids.length; k++) {
                   pst.setString(k + 1, ids[k].trim());
               }
               rs = pst.executeQuery();
               while (rs.next()) {   
                   Map map = new HashMap();      
                   String policyCode=rs.getString("POLICY_CODE");
                   // This replaces the new map with the one from getPayAuthInfo. When the policy
                   // has no authorization row, the map holds only POLICY_CODE.
                   map=getPayAuthInfo(policyCode);
                 //保单号
                   map.put("POLICY_CODE", policyCode);
					 
                   mainList.add(map);
               }
               headMap.put("RETURN_FLAG", "0");
               headMap.put("RETURN_MESSAGE", "");
               headMap.put("CHANGE_ID", "");
					
               list.add(headMap);
               list.addAll(mainList);
		return list;
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
	}

	/**
	 * 获取保单的领取授权信息
	 */
	private HashMap getPayAuthInfo(String policyCode)
	    throws GenericException
	{
        // Opens its own connection for each policy code, so getWarrantPolicyList makes one extra
        // connection per returned policy.
        DBean db = new DBean();
        HashMap payAuthInfo = new HashMap();
        StringBuilder accum = new StringBuilder();
        PreparedStatement pstmt = null;
        Connection con = null;
        ResultSet rs = null;
        try
        {
            db.connect();
            con = db.getConnection();

            accum.append("SELECT A.AUTH_DRAW,");
            accum.append("       (SELECT TAD.AUTH_NAME FROM T_AUTH_DRAW TAD WHERE TAD.AUTH_DRAW = A.AUTH_DRAW) AUTH_NAME,");
            accum.append("       A.BANK_ACCOUNT,");
            accum.append("       A.BANK_CODE,");
            accum.append("       (SELECT TB.BANK_NAME FROM T_BANK TB WHERE TB.BANK_CODE = A.BANK_CODE) BANK_NAME,");
            accum.append("       A.ASSIGNEE_NAME");
            accum.append("  FROM T_PAY_AUTH A, T_PAY_PLAN B, T_CONTRACT_PRODUCT C, T_CONTRACT_MASTER  D");
            accum.append(" WHERE A.PLAN_ID = B.PLAN_ID");
            accum.append("   AND B.ITEM_ID = C.ITEM_ID");
            accum.append("   AND B.POLICY_ID = C.POLICY_ID");
            accum.append("   AND C.POLICY_ID = D.POLICY_ID");            
            // Liability 315 is excluded here, although the caller's product check accepts it.
            // ROWNUM < 2 with no ORDER BY keeps at most one row, and which row that is depends on
            // the database's access order.
            accum.append("   AND B.LIAB_ID NOT IN (315)");
            accum.append("   AND D.POLICY_CODE = ?");
            accum.append("   AND ROWNUM < 2");
            pstmt = con.prepareStatement(accum.toString());
            pstmt.setString(1,policyCode);
            Log.debug(InternetInterfaceDao.class,"dev.user ====>>>> getPayAuthInfo.sql:"+accum.toString());
            Log.debug(InternetInterfaceDao.class,"dev.user ====>>>> getPayAuthInfo.policyCode:"+policyCode);
            
            rs = pstmt.executeQuery();
            if(rs.next())
            {
                // Every column goes through Tools.msNull before being stored. With no matching
                // row, the method returns an empty map.
                payAuthInfo.put("AUTH_DRAW", Tools.msNull(rs.getString("AUTH_DRAW")));
                payAuthInfo.put("AUTH_NAME", Tools.msNull(rs.getString("AUTH_NAME")));
                payAuthInfo.put("BANK_ACCOUNT", Tools.msNull(rs.getString("BANK_ACCOUNT")));
                payAuthInfo.put("BANK_CODE", Tools.msNull(rs.getString("BANK_CODE")));
                payAuthInfo.put("BANK_NAME", Tools.msNull(rs.getString("BANK_NAME")));
                // The ASSIGNEE_NAME column is published under the key ACCO_OWNER_NAME, so callers
                // must read that key.
                payAuthInfo.put("ACCO_OWNER_NAME", Tools.msNull(rs.getString("ASSIGNEE_NAME")));
            }
            
        }
        catch(Exception e)
        {
            // Any failure is converted through ExceptionFactory.parse because the method declares
            // only GenericException.
            throw ExceptionFactory.parse(e);
        }
        finally
        {
            Tools.clear(rs, pstmt, db);
   
        }
        return payAuthInfo;
	}


    /** Returns policies that have a positive balance premium for the given applicants. */
    public List getBalancePolicyList(String customerIds) throws Exception {
        // the ids go into the IN list as text, so only digits, quotes, commas, spaces and minus signs are let through
        if (customerIds != null && !customerIds.matches("[0-9,'\\s-]*")) {
            throw new IllegalArgumentException("invalid customer ids");
        }
        // A null customerIds passes the check and is appended as the text null, giving IN (null),
        // which matches no rows in SQL.
        List list = new ArrayList();
        DBean db = new DBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            db.connect();
            Connection con = db.getConnection();
            StringBuilder accum = new StringBuilder();
            accum.append("SELECT T.POLICY_CODE, T.BALANCE_PREM");
            accum.append("  FROM T_CONTRACT_MASTER T");
            accum.append(" WHERE T.POLICY_TYPE IN ('1', '3')");
            accum.append("   AND T.LIABILITY_STATE = 1");
            accum.append("   AND T.SUSPEND = 'N'");
            accum.append("   AND T.APPLICANT_ID IN ("+customerIds+")");
            accum.append("   AND T.BALANCE_PREM > 0");
            pst = con.prepareStatement(accum.toString());
            rs = pst.executeQuery();
            // Rows are converted by InternetUtil, and unlike the other list methods no header map
            // is put in front of them.
            list = InternetUtil.transRowRsToList(rs);
        } catch (Exception e) {
            // Rethrows as is; the finally block still runs first, so the connection is released
            // before the caller sees the error.
            throw e;
        } finally {
            // Placed in finally so the result set, statement and connection are let go on both the
            // success and the failure path.
            Tools.clear(rs, pst, db);
        }
        return list;
    }

    /** Returns balance premium and account information for one policy. */
    public List getBalancePolicyInfo(String policyCode) throws Exception {
        // The result is the header map followed by one account map per matching policy row, each
        // carrying BALANCE_PREM as text.
        List list = new ArrayList();
        List<Map> mainList = new ArrayList<Map>();
        Map<String, Object> headMap = new HashMap<String, Object>();
        DBean db = new DBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            db.connect();
            Connection con = db.getConnection();
            StringBuilder accum = new StringBuilder();
            accum.append("SELECT T.POLICY_CODE, T.BALANCE_PREM");
            accum.append("  FROM T_CONTRACT_MASTER T");
            accum.append(" WHERE T.POLICY_TYPE IN ('1', '3')");
            accum.append("   AND T.LIABILITY_STATE = 1");
            accum.append("   AND T.SUSPEND = 'N'");
            accum.append("   AND T.POLICY_CODE = ?");
            accum.append("   AND T.BALANCE_PREM > 0");
            pst = con.prepareStatement(accum.toString());
            pst.setString(1, policyCode);
            rs = pst.executeQuery();
            // POLICY_CODE is bound to a single value, so there is normally at most one row; for it
            // the account map comes from getBalancePolicyAccInfo, which opens a second connection
            // while this result set is still open.
            while (rs.next()) {
            	Map map =new HashMap();
            	map=getBalancePolicyAccInfo(policyCode);
            	// BALANCE_PREM is added after the account lookup, so it is present even when that
            	// lookup returned an empty map.
            	map.put("BALANCE_PREM", rs.getString("BALANCE_PREM"));
            	mainList.add(map);
            }
            // The header is added even when nothing matched, so a policy with no positive balance
            // yields a one-element list with RETURN_FLAG "0".
            headMap.put("RETURN_FLAG", "0");
            headMap.put("RETURN_MESSAGE", "");
            headMap.put("CHANGE_ID", "");
            list.add(headMap);
            list.addAll(mainList);
        } catch (Exception e) {
            throw e;
        } finally {
            Tools.clear(rs, pst, db);
        }
        return list;
    }
    
    /**
     * 获取保单账户信息
     */
    public Map getBalancePolicyAccInfo(String policyCode) throws Exception {
    	// The map gets six keys, copied from the policy's bank account when the procedure reports
    	// 1, all set to empty strings when it reports 0, and none for any other value.
    	Map map =new HashMap();
        DBean db = new DBean();
        PreparedStatement pst = null;
        CallableStatement cpst = null;
        ResultSet rs = null;
        try {
            db.connect();
            Connection con = db.getConnection();

            StringBuilder accum = new StringBuilder();
            accum.append("SELECT DISTINCT A.POLICY_ID,B.ACCO_NAME,B.CERTI_TYPE,B.CERTI_CODE,B.BANK_CODE,B.BANK_ACCOUNT,");
            accum.append("  (SELECT TB.BANK_NAME FROM T_BANK TB WHERE TB.BANK_CODE = B.BANK_CODE) BANK_NAME,");
            accum.append("   B.ACCOUNT_TYPE,(SELECT TAT.TYPE_NAME  FROM T_ACCOUNT_TYPE TAT WHERE TAT.ACCOUNT_TYPE = B.ACCOUNT_TYPE) ACCOUNT_NAME");
            accum.append("  FROM T_CONTRACT_MASTER A, T_BANK_ACCOUNT B");
            // The (+) outer joins keep the policy row when no T_BANK_ACCOUNT row matches, leaving
            // every B column and the derived names null.
            accum.append(" WHERE A.BANK_CODE = B.BANK_CODE(+)");
            accum.append("   AND A.BANK_ACCOUNT = B.BANK_ACCOUNT(+)");
            accum.append("   AND A.POLICY_CODE = ?");
            pst = con.prepareStatement(accum.toString());
            pst.setString(1, policyCode);
            rs = pst.executeQuery();
            // outFlag starts at 1, so a policy code with no row at all still takes the first
            // branch below and stores the empty-string defaults.
            int outFlag = 1;
            long palicy_id = 0 ;
            String acco_name = "" ;
            long certi_type = 0 ;
            String certi_code = ""  ;
            String bank_code ="";
            String bank_name = "";
            String bank_account = "";
            String account_type = "";
            String account_name = "";
            // Only the first row is read; if the join gives several distinct rows, the others are
            // ignored.
            if (rs.next()) {
            	palicy_id = rs.getLong("POLICY_ID");
            	acco_name = rs.getString("ACCO_NAME");
            	certi_type = rs.getLong("CERTI_TYPE");
            	certi_code = rs.getString("CERTI_CODE");
            	bank_code=rs.getString("BANK_CODE");
            	bank_account=rs.getString("BANK_ACCOUNT");
            	bank_name = rs.getString("BANK_NAME");
            	account_type = rs.getString("ACCOUNT_TYPE");
            	account_name = rs.getString("ACCOUNT_NAME");
            	
            	
            	// The procedure receives the policy id and the account holder, certificate and
            	// bank details read above, and returns an integer in parameter 8 that chooses
            	// which branch fills the map.
            	cpst = con.prepareCall("{ call PKG_LIFE_PS_OUT_BIZ_DISPOSAL.P_CHECK_PAY_BANK_ACCOUNT(?,?,?,?,?,?,?,?)}");
                cpst.setLong(1, palicy_id);
                cpst.setString(2, acco_name);
                cpst.setLong(3, certi_type);
                cpst.setString(4, certi_code);
                cpst.setString(5, bank_code);
                cpst.setString(6, bank_account);
                // Parameter 7 is the time of this call, taken from the application server's clock
                // rather than the database's.
                cpst.setTimestamp(7, new Timestamp(new Date().getTime()));
                cpst.registerOutParameter(8, Types.INTEGER);
                cpst.execute();
                
                outFlag = cpst.getInt(8);
                Log.debug(InternetInterfaceDao.class, "dev.lin ====>>>> 判断是否为原银行账户:"+outFlag);
            }
			
            // Example: outFlag 1 copies the six values read from the join; outFlag 0 blanks them;
            // outFlag 2 leaves the map empty, so getBalancePolicyInfo would then return only
            // BALANCE_PREM for that row.
            if(outFlag == 1){
            	map.put("BANK_ACCOUNT", bank_account);
        		map.put("BANK_CODE", bank_code);
        		map.put("BANK_NAME", bank_name);
        		map.put("ACCO_OWNER_NAME", acco_name);
        		map.put("ACCOUNT_TYPE", account_type);
        		map.put("ACCOUNT_NAME", account_name);
            }else if(outFlag == 0){
            	map.put("BANK_ACCOUNT", "");
        		map.put("BANK_CODE", "");
        		map.put("BANK_NAME", "");
        		map.put("ACCO_OWNER_NAME", "");
        		map.put("ACCOUNT_TYPE", "");
        		map.put("ACCOUNT_NAME", "");
            }
            
        } catch (Exception e) {
            throw e;
        } finally {
            Tools.clear(rs, pst, db);
            // The callable statement is released in a second call, with nulls for the parts that
            // the line above has already handled.
            Tools.clear(null, cpst, null);
        }
        return map;
    }
    
    
    /**
     * 获取赔付账户信息
     */
    public Map getPolicyAccInfo(String policyCode) throws Exception {
        // Unlike getBalancePolicyAccInfo, everything here comes from output parameters of one
        // procedure, and no query is run in this method.
        Map map = new HashMap();
        DBean db = new DBean();
        CallableStatement cpst = null;
        try {
            db.connect();
            Connection con = db.getConnection();
            // The procedure takes a policy id, so the code is converted first through ServicePub.
            long policy_id = ServicePub.getPolicyId(policyCode);
            // Parameter 1 is input; parameters 2 to 9 are outputs and must be registered before
            // execute, each with the type it is read back as below.
            cpst = con.prepareCall("{ call PKG_LIFE_PS_OUT_BIZ_DISPOSAL.P_GET_PAY_BANK_ACCOUNT(?,?,?,?,?,?,?,?,?)}");
            cpst.setLong(1, policy_id);
            cpst.registerOutParameter(2, Types.VARCHAR);
            cpst.registerOutParameter(3, Types.INTEGER);
            cpst.registerOutParameter(4, Types.VARCHAR);
            cpst.registerOutParameter(5, Types.VARCHAR);
            cpst.registerOutParameter(6, Types.VARCHAR);
            cpst.registerOutParameter(7, Types.VARCHAR);
            cpst.registerOutParameter(8, Types.VARCHAR);
            cpst.registerOutParameter(9, Types.NUMERIC);
            cpst.execute();
            // Blank or null string outputs are stored as "", so those six keys never hold null.
            map.put("ACCO_OWNER_NAME", StringUtils.isBlank(cpst.getString(2))?"":cpst.getString(2));
            // The numeric outputs 3 and 9 are read as BigDecimal so a SQL NULL stays null in the
            // map instead of turning into 0; a value of 2 becomes Long 2.
            map.put("CERTI_TYPE", cpst.getBigDecimal(3) == null ? null : cpst.getBigDecimal(3).longValue());
            map.put("CERTI_CODE", StringUtils.isBlank(cpst.getString(4))?"":cpst.getString(4));
            map.put("BANK_CODE", StringUtils.isBlank(cpst.getString(5))?"":cpst.getString(5));
            map.put("BANK_ACCOUNT", StringUtils.isBlank(cpst.getString(6))?"":cpst.getString(6));
            map.put("ACCOUNT_TYPE", StringUtils.isBlank(cpst.getString(7))?"":cpst.getString(7));
            map.put("ORGAN_ID", StringUtils.isBlank(cpst.getString(8))?"":cpst.getString(8));
            map.put("PAY_MODE", cpst.getBigDecimal(9) == null ? null : cpst.getBigDecimal(9).longValue());
        } catch (Exception e) {
            throw e;
        } finally {
            // No result set is opened here, so only the statement and connection are passed.
            Tools.clear(null, cpst, db);
        }
        return map;
    }
    
    
    /**
     * 根据业务类型获取保单列表
     */
    public List getTopUpPolicyList(String customerIds,String busi_type) throws Exception {
        // the ids go into the IN list as text, so only digits, quotes, commas, spaces and minus signs are let through
        if (customerIds != null && !customerIds.matches("[0-9,'\\s-]*")) {
            throw new IllegalArgumentException("invalid customer ids");
        }
        List list = new ArrayList();
        List<Map> mainList = new ArrayList<Map>();
        Map<String, Object> headMap = new HashMap<String, Object>();
        DBean db = new DBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            db.connect();
            Connection con = db.getConnection();
            StringBuilder accum = new StringBuilder();
            // The PRODUCT_NAME subquery must find at most one product row with PRODUCT_NUM '100'
            // per policy, otherwise Oracle rejects the query; with none the name is null.
            accum.append("SELECT T.POLICY_CODE,");
            accum.append("       (SELECT TPL.PRODUCT_NAME");
            accum.append("          FROM T_CONTRACT_PRODUCT TCP, T_PRODUCT_LIFE TPL");
            accum.append("         WHERE TCP.PRODUCT_ID = TPL.PRODUCT_ID");
            accum.append("           AND TCP.POLICY_ID = T.POLICY_ID");
            accum.append("           AND TCP.PRODUCT_NUM = '100') PRODUCT_NAME");
            accum.append("  FROM T_CONTRACT_MASTER T");
            accum.append(" WHERE T.POLICY_TYPE IN ('1', '3')");
            accum.append("   AND T.LIABILITY_STATE = 1");
            accum.append("   AND T.SUSPEND = 'N'");
            accum.append("   AND T.APPLICANT_ID IN ("+customerIds+")");
            // Each EXISTS branch is guarded by a literal compared with the bound busi_type.
            // Example: busi_type "3" enables only the first branch, "41" enables only the second
            // (BENEFIT_TYPE = "41"), and any other value matches nothing, so the list holds only
            // the header.
            accum.append("   AND EXISTS (SELECT 1");
            accum.append("          FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B");
            accum.append("         WHERE A.PRODUCT_ID = B.PRODUCT_ID");
            accum.append("           AND A.POLICY_ID = T.POLICY_ID");
            accum.append("           AND B.ADD_PERMIT = 'Y'");
            accum.append("           AND B.BUSI_TYPE = '3'");
            accum.append("           AND '3' = ?");
            accum.append("        UNION ALL");
            accum.append("        SELECT 1 FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B");
            accum.append("         WHERE A.PRODUCT_ID = B.PRODUCT_ID");
            accum.append("           AND A.POLICY_ID = T.POLICY_ID");
            accum.append("           AND A.PRODUCT_ID not in(3498, 3604, 3607)");
            accum.append("           AND B.ADD_PERMIT = 'Y'");
            accum.append("           AND B.BENEFIT_TYPE = ?");
            accum.append("           AND '41' = ?)");
            // The three placeholders all receive busi_type, in the order they appear in the text.
            pst = con.prepareStatement(accum.toString());
            pst.setString(1, busi_type);
            pst.setString(2, busi_type);
            pst.setString(3, busi_type);
            rs = pst.executeQuery();
            Map map = null;
            while (rs.next()) {
            	map = new HashMap();
            	map.put("POLICY_CODE", rs.getString("POLICY_CODE"));
            	map.put("PRODUCT_NAME", rs.getString("PRODUCT_NAME"));
            	mainList.add(map);
            }
            headMap.put("RETURN_FLAG", "0");
            headMap.put("RETURN_MESSAGE", "");
            headMap.put("CHANGE_ID", "");
            list.add(headMap);
            list.addAll(mainList);
        } catch (Exception e) {
            throw e;
        } finally {
            Tools.clear(rs, pst, db);
        }
        return list;
    }

    /** Returns investment product information for one policy. */
    public List getInvestPolicyInfo(String policyCode) throws Exception {
        List list = new ArrayList();
        List<Map> mainList = new ArrayList<Map>();
        Map<String, Object> headMap = new HashMap<String, Object>();
        DBean db = new DBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            db.connect();
            Connection con = db.getConnection();
            StringBuilder accum = new StringBuilder();
            accum.append("SELECT C.PRODUCT_NAME, C.INTERNAL_ID, B.ITEM_ID");
            accum.append("  FROM T_CONTRACT_MASTER A, T_CONTRACT_PRODUCT B, T_PRODUCT_LIFE C");
            accum.append(" WHERE A.POLICY_CODE = ?");
            accum.append("   AND A.POLICY_ID = B.POLICY_ID");
            accum.append("   AND B.PRODUCT_ID = C.PRODUCT_ID");
            accum.append("   AND C.BUSI_TYPE = '3'");
            accum.append("   AND C.ADD_PERMIT = 'Y'");
            // Items that are suspended or have LIABILITY_STATE 3 are left out, so their funds
            // never reach the result.
            accum.append("   AND B.SUSPEND <> 'Y'");
            accum.append("   AND B.LIABILITY_STATE <> 3");
            pst = con.prepareStatement(accum.toString());
            pst.setString(1, policyCode);
            rs = pst.executeQuery();
            // One getAccountInfo call per product row, each on a new connection; a policy with
            // three such products uses four connections in one call.
            while (rs.next()) {
            	Map map = new HashMap();
            	List infoList=new ArrayList();
            	long itemId=rs.getLong("ITEM_ID");
            	infoList=getAccountInfo(itemId);
            	map.put("PRODUCT_NAME",  Tools.msNull(rs.getString("PRODUCT_NAME")));
            	map.put("INTERNAL_ID",  Tools.msNull(rs.getString("INTERNAL_ID")));
            	// ACCOUNT_LIST holds the list of fund maps for this item, which is empty when the
            	// item has no fund record.
            	map.put("ACCOUNT_LIST", infoList);
            	mainList.add(map);
            }
            headMap.put("RETURN_FLAG", "0");
            headMap.put("RETURN_MESSAGE", "");
            headMap.put("CHANGE_ID", "");
            list.add(headMap);
            list.addAll(mainList);
        } catch (Exception e) {
            throw e;
        } finally {
            Tools.clear(rs, pst, db);
        }
        return list;
    }

    /** Returns fund account information for one product item. */
    private List getAccountInfo(long itemid) throws Exception {
    	// Each fund record of the item becomes one map; the result has no header map, as it is
    	// nested inside getInvestPolicyInfo's rows.
    	List list =new ArrayList();
        DBean db = new DBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            db.connect();
            Connection con = db.getConnection();
            StringBuilder accum = new StringBuilder();
            accum.append("SELECT B.FUND_NAME ACCOUNT_NAME, A.ACCOUNT_CODE, A.ACCUM_UNITS");
            accum.append("  FROM T_CONTRACT_INVEST A, T_FUND B");
            accum.append(" WHERE A.ITEM_ID = ?");
            accum.append("   AND A.ACCOUNT_CODE = B.FUND_CODE");
            pst = con.prepareStatement(accum.toString());
            pst.setLong(1, itemid);
            rs = pst.executeQuery();
            while (rs.next()) {
            	Map map =new HashMap();
            	map.put("ACCOUNT_NAME", Tools.msNull(rs.getString("ACCOUNT_NAME")));
            	map.put("ACCOUNT_CODE", Tools.msNull(rs.getString("ACCOUNT_CODE")));
            	// String.valueOf on a null BigDecimal gives the text "null", not "", unlike the
            	// two fields above.
            	map.put("ACCUM_UNITS", String.valueOf(rs.getBigDecimal("ACCUM_UNITS")));
            	list.add(map);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            Tools.clear(rs, pst, db);
        }
        return list;
    }

    /** Returns universal product information for one policy. */
    public List getUniversalPolicyInfo(String policyCode) throws Exception {
        List list = new ArrayList();
        List<Map> mainList = new ArrayList<Map>();
        Map<String, Object> headMap = new HashMap<String, Object>();
        DBean db = new DBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            db.connect();
            Connection con = db.getConnection();
            StringBuilder accum = new StringBuilder();
            accum.append("SELECT C.PRODUCT_NAME, C.INTERNAL_ID,");
            // The account value is computed per item by a package function at SYSDATE, so it
            // changes from call to call.
            accum.append("       PKG_LIFE_PS_OMNI_PART_SURR.F_QUERY_PRODUCT(B.ITEM_ID, SYSDATE, 0) ACCOUNT_VALUE");
            accum.append("  FROM T_CONTRACT_MASTER A, T_CONTRACT_PRODUCT B, T_PRODUCT_LIFE C");
            accum.append(" WHERE A.POLICY_CODE = ?");
            accum.append("   AND A.POLICY_ID = B.POLICY_ID");
            accum.append("   AND B.PRODUCT_ID = C.PRODUCT_ID");
            // This list excludes two product ids, while getTopUpPolicyList's second branch
            // excludes three, so a policy can be listed there and still show no product here.
            accum.append("   AND B.PRODUCT_ID not in(3498, 3604)");
            accum.append("   AND C.BENEFIT_TYPE = '41'");
            accum.append("   AND C.ADD_PERMIT = 'Y'");
            accum.append("   AND B.SUSPEND <> 'Y'");
            accum.append("   AND B.LIABILITY_STATE <> 3");
            pst = con.prepareStatement(accum.toString());
            pst.setString(1, policyCode);
            rs = pst.executeQuery();
            Map map = null;
            while (rs.next()) {
            	map=new HashMap();
            	map.put("PRODUCT_NAME", rs.getString("PRODUCT_NAME"));
            	map.put("INTERNAL_ID", rs.getString("INTERNAL_ID"));
            	// getDouble returns 0.0 for a SQL NULL, so a missing value is formatted as zero
            	// and passed to Tools with 2.
            	map.put("ACCOUNT_VALUE", Tools.getDoubleNotDischargeTail(rs.getDouble("ACCOUNT_VALUE"),2));
            	mainList.add(map);
            }
            headMap.put("RETURN_FLAG", "0");
            headMap.put("RETURN_MESSAGE", "");
            headMap.put("CHANGE_ID", "");
            list.add(headMap);
            list.addAll(mainList);
        } catch (Exception e) {
            throw e;
        } finally {
            Tools.clear(rs, pst, db);
        }
        return list;
    }

    /**
     * 判断保单是否可以进行代收
     */
    public List<Object> judgePolicyPayment(String policyCode, String premId) throws Exception {
        // Joins the policy to one premium record and adds UNPAY_FLAG from a package function; both
        // codes must match for a row to exist.
        String sql = "  select cm.suspend, CM.SUSPEND_CAUSE, tpp.fee_status,PKG_LIFE_TRANS_PUB.f_is_exist_month_collect(tpp.prem_id) UNPAY_FLAG      from t_contract_master cm, t_policy_prem tpp     where 1=1                                           and cm.policy_id = tpp.policy_id                  and cm.policy_code = ?                            and tpp.prem_id = ?                          ";

        List<Object> rsList=new ArrayList<Object>();
        DBean db = new DBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            db.connect();
            Connection con = db.getConnection();
            pst = con.prepareStatement(sql);
            pst.setString(1, policyCode);
            pst.setString(2, premId);
            rs = pst.executeQuery();
            // One map per matching row; when nothing matches the list is empty, and no header map
            // is added.
            while (rs.next()) {
            	HashMap tempMap = new HashMap();
                // Checked first, so UNPAY_FLAG "1" gives N whatever the suspend and fee states
                // are.
                if ("1".equals(rs.getString("UNPAY_FLAG"))) { 
                    tempMap.put("IS_CAN_PAY", "N");
                }
                // 保单挂起
                else if ("Y".equals(rs.getString("SUSPEND")) && !"5".equals(rs.getString("SUSPEND_CAUSE")) || "2".equals(rs.getString("FEE_STATUS")) || "6".equals(rs.getString("FEE_STATUS")) || "1".equals(rs.getString("FEE_STATUS"))) {
                    tempMap.put("IS_CAN_PAY", "N");
                }
                else if (!"N".equals(rs.getString("SUSPEND")) && !"5".equals(rs.getString("SUSPEND_CAUSE")) || !"0".equals(rs.getString("FEE_STATUS")) && !"4".equals(rs.getString("FEE_STATUS")) && !"3".equals(rs.getString("FEE_STATUS"))) { 
                    tempMap.put("IS_CAN_PAY", "N");
                }
                // 其他都可代收
                else {
                    tempMap.put("IS_CAN_PAY", "Y");
                }
                rsList.add(tempMap);
            }
            return rsList;
        } catch (Exception e) {
            throw e;
        } finally {
            Tools.clear(rs, pst, db);
        }
    }

    /**
     * 对账
     */

    public List<Object> Reconciliation(String policyCode, String premId) throws Exception {
        // Counts fee records with pay_mode 40, fee_type 21 and status 1 or 6, grouped by status,
        // so the query returns at most two rows.
        String sql = "  select count(1) cnt,TPF.FEE_STATUS                from t_contract_master cm,t_policy_fee tpf     where 1=1                                         and cm.policy_id = tpf.policy_id                and tpf.pay_mode = 40                           and tpf.fee_type = 21                           and tpf.fee_status IN (1,6)                     and cm.policy_code = ?                          and tpf.prem_id = ?                             GROUP BY TPF.FEE_STATUS                    ";
        List list = new ArrayList();
        DBean db = new DBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
        // Counts the rows read, so the case with no matching fee record can be detected after the
        // loop.
        int count=0;
        try {
            db.connect();
            Connection con = db.getConnection();
            pst = con.prepareStatement(sql);
            pst.setString(1, policyCode);
            pst.setString(2, premId);
            rs = pst.executeQuery();
            // Example: one record with status 1 and two with status 6 give two maps, FEE_STATUS
            // "1" and "6", each with IS_SUCCESS Y.
            while (rs.next()) {
                HashMap tempMap = new HashMap();

                if (rs.getInt("cnt") == 0){
                    tempMap.put("IS_SUCCESS", "N");
                }
                else{
                    tempMap.put("IS_SUCCESS", "Y");
                }
                tempMap.put("FEE_STATUS", rs.getString("FEE_STATUS"));
                list.add(tempMap);
                count++;
            }
            // With no matching fee record, a single map with IS_SUCCESS N and FEE_STATUS "-1" is
            // returned, so the caller always gets at least one entry.
            if(count==0){
                 HashMap tempMap = new HashMap();
                 tempMap.put("IS_SUCCESS", "N");
                 tempMap.put("FEE_STATUS", "-1");
                 list.add(tempMap);
            }
            return list;
        } catch (Exception e) {
            throw e;
        } finally {
            Tools.clear(rs, pst, db);
        }
    }

	/**
	 * 根据保单号查询保单数量及保单ID
	 * @param policyCode
	 * @return
	 * @throws Exception
	 */
	public Map getPolicyCodeCount(String policyCode)
			throws Exception {
		// Grouping by policy_id gives one row per policy id that carries this code, with cnt the
		// number of contract rows for that id.
		String sql = "   select count(*) cnt,                   cm.policy_id               from t_contract_master cm      where 1=1                         and cm.policy_code = ?     group by cm.policy_id          ";

		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		// Defaults hold when no contract has the code: count 0 and an empty policyId.
		Map map = new HashMap();
		map.put("count", 0);
		map.put("policyId", "");
		try {
			db.connect();
			Connection con = db.getConnection();

			pst = con.prepareStatement(sql);
			pst.setString(1, policyCode);
			rs = pst.executeQuery();
			// If the code maps to several policy ids, each row overwrites the previous one, so the
			// map keeps the last row in the order the database returns them.
			while (rs.next()) {
				map.put("count", rs.getInt("cnt"));
				map.put("policyId", rs.getString("policy_id"));
			}

			// For example, one policy id with two contract rows gives count 2 and that id.
			return map;

		} catch (Exception e) {
			// The exception is rethrown unchanged, and the finally block still runs.
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
	}

	/**
	 * 根据保单和缴款编号查询应缴款时间
	 * @param policyCode
	 * @param txTime
	 * @param premId
	 * @return
	 * @throws Exception
	 */
	public java.util.Date getDueTime(String policyCode, String txTime, String premId)
			throws Exception {
		// Both policyCode and premId must match the same policy for a row to come back.
		String sql = "   select a.due_time due_time                     \t  from t_policy_prem a, t_contract_master cm   \t where cm.policy_id = a.policy_id              \t   and cm.policy_code = ?                      \t   and a.prem_id = ?                           ";
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		java.util.Date dueTime = null;
		try {
			db.connect();
			Connection con = db.getConnection();

			pst = con.prepareStatement(sql);
			pst.setString(1, policyCode);
			pst.setString(2, premId);

			rs = pst.executeQuery();
			// i counts every row, including rows whose due_time is null, so two rows raise the
			// error even if one of them has no date.
			int i = 0;
			while (rs.next()) {
				// A null due_time never overwrites an earlier value, so no rows, or only null
				// dates, makes the method return null.
				if (rs.getDate("due_time") != null) {
					dueTime = rs.getDate("due_time");
				}
				i++;
			}
			// More than one matching premium row is rejected with AppException 1000043 rather than
			// choosing one.
			if (i > 1) {
				//保单返回多个当期应缴时间！
				throw new AppException(1000043L, "错误：该保单返回多个当期应缴时间！");
			}
			return dueTime;
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
	}
	/**
	 * 获取应缴实际金额
	 * @param premId
	 * @return
	 * @throws Exception
	 */
	public BigDecimal getActualPrem(String premId)
			throws Exception {
		
		String sql = " select tp.ACTUAL_PREM  discount_prem      from t_policy_prem tp                  where 1 = 1                               and tp.fee_type = 24                    and tp.prem_id = ?                  ";
		
		// Zero is returned when no fee_type 24 row exists for premId. A row whose ACTUAL_PREM is
		// SQL NULL makes getBigDecimal return null, not zero.
		BigDecimal discount_prem = new BigDecimal(0);
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();

			pst = con.prepareStatement(sql);
			pst.setString(1, premId);

			rs = pst.executeQuery();
			// With several matching rows, the last one fetched wins.
			while (rs.next()) {
				discount_prem = rs.getBigDecimal("discount_prem");
			}
			return discount_prem;
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
	}

	/**
	 * 校验缴费信息是否唯一存在
	 * @param premId
	 * @return
	 * @throws Exception
	 */
	public Map getPremIdCount(String premId)
			throws Exception {
		// Because the query groups by due time, amount, policy code and prem id, cnt counts only
		// rows sharing all four values, and rows that differ come back as separate groups.
		String sql = "  select count(*) cnt,                                                         tpp.due_time,                                                         tpp.actual_prem,                                                      cm.policy_code,                                                       tpp.prem_id                                                      from t_policy_prem tpp, t_contract_master cm                         where 1 = 1                                                             and tpp.policy_id = cm.policy_id                                      and tpp.fee_type = 24                                                 and tpp.prem_id = ?                                                 group by tpp.due_time, tpp.actual_prem, cm.policy_code,tpp.prem_id ";

		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		// Defaults apply when nothing matches. actualPrem starts as Integer 0, not BigDecimal, so
		// a caller casting it must allow for both types.
		Map map = new java.util.HashMap();
		map.put("count", 0);
		map.put("dueTime", null);
		map.put("actualPrem", 0);
		map.put("policyCode", "");
		try {
			db.connect();
			Connection con = db.getConnection();

			pst = con.prepareStatement(sql);
			pst.setString(1, premId);
			rs = pst.executeQuery();
			// Only the last group fetched remains in the map, and only these four keys are filled.
			while (rs.next()) {
				map.put("count", rs.getInt("cnt"));
				map.put("dueTime", rs.getDate("due_time"));
				map.put("actualPrem", rs.getBigDecimal("actual_prem"));
				map.put("policyCode", rs.getString("policy_code"));
			}
			return map;
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
	}

	/**
	 * 构造返回的错误节点信息
	 * 
	 * @param errCode
	 * @param errDesc
	 * @param field1
	 * @param feeId
	 * @return
	 */
	private List<Object> buildMsgMap(String errCode, String errDesc,
			String field1,String feeId) {
		// Wraps one map keyed ERR_CODE, ERR_DESC, FIELD_1 and FEE_ID in a new one-element list,
		// storing the values as given, nulls included.
		List rsList = new ArrayList();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ERR_CODE", errCode);
		map.put("ERR_DESC", errDesc);
		map.put("FIELD_1", field1);
		map.put("FEE_ID", feeId);
		rsList.add(map);
		return rsList;
	}

	/**
	 * 根据feeID查询保单号
	 * 
	 * @param feeId
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> getFeeIdCount(String feeId) throws Exception {
		// Joins the fee to its contract and groups by policy code, so cnt is the number of fee
		// rows under the last policy code fetched.
		String sql = "  select count(1) cnt,cm.policy_code\t\t          from t_contract_master cm,t_policy_fee tpf     where 1=1                                         and cm.policy_id = tpf.policy_id                and tpf.fee_id = ?                         \tgroup by cm.policy_code\t\t\t\t\t\t\t";
		Map<String, Object> map = new HashMap<String, Object>();
		// With no matching fee, the count stays 0 and the policy code stays empty.
		map.put("count", Integer.valueOf(0));
		map.put("policyCode", "");
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();

			pst = con.prepareStatement(sql);
			pst.setString(1, feeId);
			rs = pst.executeQuery();
			while (rs.next()) {
				map.put("count", Integer.valueOf(rs.getInt("cnt")));
				map.put("policyCode", rs.getString("policy_code"));
			}
			return map;
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
	}

	/**
	 * 根据feeId校验费用是否存在
	 * 
	 * @param feeId
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> getFeeIdCheck(String feeId) throws Exception {
		// With no GROUP BY the aggregate always returns exactly one row, so count is the number of
		// fee rows with this id whose status is 6 or 1 and whose fee_source appears in
		// t_policy_fee_source. Zero means none qualifies.
		String sql = "  SELECT count(*) cnt FROM T_POLICY_FEE TPF\t        WHERE TPF.FEE_ID = ?     and exists (select 1 from t_policy_fee_source t where t.fee_source = tpf.fee_source)  AND TPF.FEE_STATUS IN (6,1)";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("count", Integer.valueOf(0));
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();

			pst = con.prepareStatement(sql);
			pst.setString(1, feeId);
			rs = pst.executeQuery();
			while (rs.next()) {
				map.put("count", Integer.valueOf(rs.getInt("cnt")));
			}
			return map;
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
	}

	/**
	 * 构造返回的拒绝节点信息
	 * 
	 * @param subJect
	 * @param reJectCode
	 * @param reJectDesc
	 * @return
	 */
	private List<Object> buildMsgMapInfo(String subJect, String reJectCode,
			String reJectDesc) {
		// Same one-element list shape as buildMsgMap, keyed SUBJECT, REJECT_CODE and REJECT_DESC.
		List rsList = new ArrayList();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("SUBJECT", subJect);
		map.put("REJECT_CODE", reJectCode);
		map.put("REJECT_DESC", reJectDesc);
		rsList.add(map);
		return rsList;
	}
	
	/**
	 * 根据投保人客户编号，校验是否满足保单地址业务受理条件
	 * @param customerIds
	 * @return
	 * @throws Exception
	 */
	public List getReissuePolicyList(String customerIds) throws Exception{
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			// 客户编号列表直接拼入SQL，只允许数字、逗号、引号和空白
			if (customerIds != null && !customerIds.matches("[0-9,'\\s]*")) {
				// The pattern accepts only digits, commas, single quotes and whitespace, such as
				// 1001,1002 or '1001','1002'. A null list skips the check, becomes the text null
				// in the IN clause and matches no customer.
				throw new IllegalArgumentException("Invalid customer id list");
			}
			// Validation runs before connect, so a rejected list never opens a connection.
			db.connect();
			Connection con = db.getConnection();

			StringBuilder accum = new StringBuilder();
			accum.append("SELECT TCM.POLICY_CODE,");
			accum.append("       TCP.ITEM_ID,");
			accum.append("       TPL.INTERNAL_ID,");
			accum.append("       TPL.PRODUCT_NAME,");
			accum.append("       TCM.ADDRESS_FEE");
			accum.append("  FROM T_CONTRACT_MASTER  TCM,");
			accum.append("       T_CUSTOMER         TC,");
			accum.append("       T_CONTRACT_PRODUCT TCP,");
			accum.append("       T_PRODUCT_LIFE     TPL");
			accum.append(" WHERE TCM.APPLICANT_ID = TC.CUSTOMER_ID");
			// customerIds goes into the SQL text, not a bind parameter, so the caller must already
			// give it in IN-list form.
			accum.append("   AND TC.CUSTOMER_ID IN ("+customerIds+")");
			accum.append("   AND TCM.POLICY_TYPE IN ('1', '3')");
			accum.append("   AND TCM.POLICY_PRINT > 0");
			accum.append("   AND TCM.LOAN_STATUS <> '1'");
			accum.append("   AND TCM.LIABILITY_STATE = 1");
			accum.append("   AND TCM.SUSPEND = 'N'");
			accum.append("   AND TCM.POLICY_ID = TCP.POLICY_ID");
			accum.append("   AND TCP.PRODUCT_NUM = '100'");
			accum.append("   AND TCP.PRODUCT_ID = TPL.PRODUCT_ID");
			// Besides LOAN_STATUS not being '1', the PKG_LIFE_PS_PUB_LOAN.IS_POLICY_HAS_LOAN
			// function must return less than 1 for the policy.
			accum.append("   AND PKG_LIFE_PS_PUB_LOAN.IS_POLICY_HAS_LOAN(TCM.POLICY_ID) < 1");
			// Excludes a policy that, in the six months before now, had a service 104 change in
			// status '3' whose contract log shows ADDRESS_FEE differing between the '1' and '2'
			// OLD_NEW rows. NVL treats a missing fee as '0'.
			accum.append("   AND NOT EXISTS");
			accum.append(" (SELECT 1");
			accum.append("          FROM T_POLICY_CHANGE A");
			accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
			accum.append("           AND A.SERVICE_ID = 104");
			accum.append("           AND A.CHANGE_STATUS = '3'");
			accum.append("           AND A.VALIDATE_TIME >= ADD_MONTHS(SYSDATE, -6)");
			accum.append("           AND EXISTS");
			accum.append("         (SELECT 1");
			accum.append("                  FROM T_CONTRACT_LOG B1, T_CONTRACT_LOG B2");
			accum.append("                 WHERE B1.CHANGE_ID = A.CHANGE_ID");
			accum.append("                   AND B2.CHANGE_ID = A.CHANGE_ID");
			accum.append("                   AND B1.POLICY_ID = A.POLICY_ID");
			accum.append("                   AND B2.POLICY_ID = A.POLICY_ID");
			accum.append("                   AND B1.OLD_NEW = '1'");
			accum.append("                   AND B2.OLD_NEW = '2'");
			accum.append("                   AND NVL(B1.ADDRESS_FEE, '0') <> NVL(B2.ADDRESS_FEE, '0')))");
			
			// No parameters are bound because the id list is already in the statement text.
			pst = con.prepareStatement(accum.toString());
			rs = pst.executeQuery();
			// The list built from the result set replaces the empty one created above. Each row is
			// a PRODUCT_NUM '100' product on a qualifying policy.
			list = InternetUtil.transRowRsToList(rs);
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}

	/**
	 * 险种退保核保校验
	 * 根据投保人客户编号，查询附加险退保(主动退保)待核保
	 * @param customerIds
	 * @return
	 * @throws Exception
	 */
	public List getCancelPolicyList(String customerIds) throws Exception {
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			// 客户编号列表直接拼入SQL，只允许数字、逗号、引号和空白
			if (customerIds != null && !customerIds.matches("[0-9,'\\s]*")) {
				throw new IllegalArgumentException("Invalid customer id list");
			}
			db.connect();
			Connection con = db.getConnection();

			StringBuilder accum = new StringBuilder();
			accum.append("SELECT TCM.POLICY_CODE,");
			accum.append("       TCP.ITEM_ID,");
			accum.append("       TPL.INTERNAL_ID,");
			accum.append("       TPL.PRODUCT_NAME,");
			// PAY_TO_DATE comes back under the alias PAY_DUE_DATE.
			accum.append("       TCP.PAY_TO_DATE PAY_DUE_DATE");
			accum.append("  FROM T_CONTRACT_MASTER  TCM,");
			accum.append("       T_CUSTOMER         TC,");
			accum.append("       T_CONTRACT_PRODUCT TCP,");
			accum.append("       T_PRODUCT_LIFE     TPL");
			accum.append(" WHERE TCM.APPLICANT_ID = TC.CUSTOMER_ID");
			accum.append("   AND TC.CUSTOMER_ID IN ("+customerIds+")");
			accum.append("   AND TCM.POLICY_TYPE IN ('1', '3')");
			accum.append("   AND TCM.LOAN_STATUS <> '1'"); //保全贷款未清
			accum.append("   AND TCM.LIABILITY_STATE = 1"); //保单状态
			accum.append("   AND TCM.SUSPEND = 'N'"); //挂起标志 
			accum.append("   AND TCM.POLICY_ID = TCP.POLICY_ID");
			accum.append("   AND TCP.PRODUCT_NUM = '100'");
			accum.append("   AND TCP.PRODUCT_ID = TPL.PRODUCT_ID");
			// The EXISTS test looks at any product on the policy, not only the PRODUCT_NUM '100'
			// row that is selected. The product must be in force, not suspended and paid to a date
			// before its end date. It must also be either a main product with RENEW 'Y' and
			// PERIOD_TYPE '2', or any product with a MASTER_ID, and its surrender value as of
			// tomorrow must be at most zero.
			accum.append("   AND EXISTS (SELECT 1");
			accum.append("          FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B");
			accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
			accum.append("           AND A.PRODUCT_ID = B.PRODUCT_ID");
			accum.append("           AND A.LIABILITY_STATE = 1"); // 险种状态
			accum.append("           AND A.SUSPEND = 'N'"); // 挂起标志
			accum.append("           AND A.PAY_TO_DATE < A.END_DATE");
			accum.append("           AND ((A.MASTER_ID IS NULL AND B.RENEW = 'Y' AND B.PERIOD_TYPE = '2') OR A.MASTER_ID IS NOT NULL)");
			accum.append("           AND PKG_LIFE_PS_PUBLIC_PROD_HELP.F_GET_PRODUCT_SURR_VAL(A.ITEM_ID, SYSDATE + 1) <= 0)"); // 退保金额不大于0
			
			pst = con.prepareStatement(accum.toString());
			rs = pst.executeQuery();
			list = InternetUtil.transRowRsToList(rs);
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}

	/**
	 * 险种退保核保校验失败信息
	 * 根据保单号，查询退保险种信息
	 * @param policyCode
	 * @return
	 * @throws Exception
	 */
	public List getCancelPolicyInfo(String policyCode) throws Exception {
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();

			// Applies the same product conditions as the EXISTS test in getCancelPolicyList, but
			// returns each qualifying product of one policy. Unlike that query, it has no
			// POLICY_TYPE or PRODUCT_NUM filter.
			StringBuilder accum = new StringBuilder();
			accum.append("SELECT A.ITEM_ID,");
			accum.append("       B.INTERNAL_ID,");
			accum.append("       B.PRODUCT_NAME,");
			// The scalar subquery returns the status name, or null when no T_LIABILITY_STATUS row
			// matches.
			accum.append("       (SELECT T.STATUS_NAME");
			accum.append("          FROM T_LIABILITY_STATUS T");
			accum.append("         WHERE T.STATUS_ID = A.LIABILITY_STATE) LIA_STATE_NAME,");
			// PAY_TO_DATE is returned twice, as PAY_DUE_DATE and as END_DATE_AFTER, so those two
			// columns are always equal, while END_DATE_BEFORE carries the current END_DATE.
			accum.append("       A.PAY_TO_DATE PAY_DUE_DATE,");
			accum.append("       A.END_DATE END_DATE_BEFORE,");
			accum.append("       A.PAY_TO_DATE END_DATE_AFTER");
			accum.append("  FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B, T_CONTRACT_MASTER C");
			accum.append(" WHERE A.POLICY_ID = C.POLICY_ID");
			// policyCode is bound as the only parameter.
			accum.append("   AND C.POLICY_CODE = ?");
			accum.append("   AND C.LOAN_STATUS <> '1'"); //保全贷款未清
			accum.append("   AND C.LIABILITY_STATE = 1"); //保单状态
			accum.append("   AND C.SUSPEND = 'N'"); //挂起标志 
			accum.append("   AND A.PRODUCT_ID = B.PRODUCT_ID");
			accum.append("   AND A.LIABILITY_STATE = 1"); // 险种状态
			accum.append("   AND A.SUSPEND = 'N'"); // 挂起标志
			accum.append("   AND A.PAY_TO_DATE < A.END_DATE");
			accum.append("   AND ((A.MASTER_ID IS NULL AND B.RENEW = 'Y' AND B.PERIOD_TYPE = '2') OR A.MASTER_ID IS NOT NULL)");
			accum.append("   AND PKG_LIFE_PS_PUBLIC_PROD_HELP.F_GET_PRODUCT_SURR_VAL(A.ITEM_ID,SYSDATE + 1) <= 0"); // 退保金额不大于0
			
			pst = con.prepareStatement(accum.toString());
			pst.setString(1, policyCode);
			rs = pst.executeQuery();
			list = InternetUtil.transRowRsToList(rs);
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}
	
	/**
	 * 险种核保校验
	 * 根据投保人客户编号，查询待核保险种
	 * @param customerIds
	 * @return
	 * @throws Exception
	 */
	public List getPayAlterPolicyList(String customerIds) throws Exception {
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			// 客户编号列表直接拼入SQL，只允许数字、逗号、引号和空白
			if (customerIds != null && !customerIds.matches("[0-9,'\\s]*")) {
				throw new IllegalArgumentException("Invalid customer id list");
			}
			db.connect();
			Connection con = db.getConnection();

			StringBuilder accum = new StringBuilder();
			accum.append("SELECT TCM.POLICY_CODE, TCP.ITEM_ID, TPL.INTERNAL_ID, TPL.PRODUCT_NAME");
			accum.append("  FROM T_CONTRACT_MASTER  TCM,");
			accum.append("       T_CUSTOMER         TC,");
			accum.append("       T_CONTRACT_PRODUCT TCP,");
			accum.append("       T_PRODUCT_LIFE     TPL");
			accum.append(" WHERE TCM.APPLICANT_ID = TC.CUSTOMER_ID");
			accum.append("   AND TC.CUSTOMER_ID IN ("+customerIds+")");
			accum.append("   AND TCM.POLICY_TYPE IN ('1', '3')");
			// Unlike the reissue and cancel queries, this query has no loan-status filter.
			accum.append("   AND TCM.LIABILITY_STATE = 1");
			accum.append("   AND TCM.SUSPEND = 'N'");
			accum.append("   AND TCM.POLICY_ID = TCP.POLICY_ID");
			accum.append("   AND TCP.PRODUCT_NUM = '100'");
			accum.append("   AND TCP.PRODUCT_ID = TPL.PRODUCT_ID");
			// The applicant must be the first insured on the PRODUCT_NUM '100' item.
			accum.append("   AND TCM.APPLICANT_ID = TCP.INSURED_1");
			// Drops the policy if any in-force product insures someone other than the applicant.
			// The > or < pair tests inequality, so a product with a null INSURED_1 matches neither
			// and does not exclude the policy.
			accum.append("   AND NOT EXISTS (SELECT 1");
			accum.append("          FROM T_CONTRACT_PRODUCT C");
			accum.append("         WHERE C.POLICY_ID = TCM.POLICY_ID");
			accum.append("           AND C.LIABILITY_STATE = 1");
			accum.append("           AND (C.INSURED_1 > TCM.APPLICANT_ID OR");
			accum.append("               C.INSURED_1 < TCM.APPLICANT_ID))");
			// Requires at least one in-force, unsuspended product with id 1043, 127 or 1069 that
			// has no T_PAY_DUE row for its item with LIAB_ID 303.
			accum.append("   AND EXISTS");
			accum.append(" (SELECT 1");
			accum.append("          FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B");
			accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
			accum.append("           AND A.PRODUCT_ID = B.PRODUCT_ID");
			accum.append("           AND A.LIABILITY_STATE = 1");
			accum.append("           AND A.SUSPEND = 'N'");
			accum.append("           AND A.PRODUCT_ID IN (1043, 127, 1069)");
			accum.append("           AND NOT EXISTS (SELECT 1");
			accum.append("                  FROM T_PAY_DUE D");
			accum.append("                 WHERE D.POLICY_ID = A.POLICY_ID");
			accum.append("                   AND D.ITEM_ID = A.ITEM_ID");
			accum.append("                   AND D.LIAB_ID = 303))");
			
			pst = con.prepareStatement(accum.toString());
			rs = pst.executeQuery();
			// The list comes from InternetUtil.transRowRsToList and replaces the empty default.
			list = InternetUtil.transRowRsToList(rs);
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}

	/**
	 * 查询可变更领取方式的保单险种信息
	 * @param policyCode
	 * 保单号
	 * @return
	 * @throws Exception
	 */
	public List getPayAlterPolicyInfo(String policyCode)throws Exception{
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();
			StringBuilder accum = new StringBuilder();
			accum.append("SELECT A.ITEM_ID,");
			accum.append("       B.INTERNAL_ID,");
			accum.append("       B.PRODUCT_NAME,");
			// SA_LEVE_UNIT joins amount, benefit level and units with '/'. FM drops padding and
			// the 0099 mask keeps two to four decimals, so amount 100000, a NULL level and unit
			// 2.5 give '100000.00/0/2.50'. Amounts with more than seven integer digits print as
			// '#'.
			accum.append("       TO_CHAR(A.AMOUNT,'FM9999990.0099') || '/' || NVL(A.BENEFIT_LEVEL, 0) || '/' || TO_CHAR(NVL(A.UNIT, 0),'FM9999990.0099') SA_LEVE_UNIT,");
			// The paid-to age depends on CHARGE_PERIOD. 1 uses AGE_1 itself, and 2 adds
			// CHARGE_YEAR to AGE_1, so 30 and 20 give '至50岁'. 3 takes CHARGE_YEAR as the age. 6
			// divides CHARGE_YEAR by 12 before adding and floors, so 30 and 125 give '至40岁'. Any
			// other value yields NULL, which Oracle concatenates as empty, giving '至岁'.
			accum.append("       '至' || DECODE(A.CHARGE_PERIOD,");
			accum.append("                     1,");
			accum.append("                     A.AGE_1,");
			accum.append("                     2,");
			accum.append("                     A.AGE_1 + A.CHARGE_YEAR,");
			accum.append("                     3,");
			accum.append("                     A.CHARGE_YEAR,");
			accum.append("                     4,");
			accum.append("                     '终生交费',");
			accum.append("                     6,");
			accum.append("                     FLOOR(A.AGE_1 + A.CHARGE_YEAR / 12),");
			accum.append("                     NULL) || '岁' CHARGE_YEAR,");
			// Oracle date subtraction yields days, so a 7300-day term for an insured aged 30 gives
			// FLOOR(20 + 30) and the text '50岁'.
			accum.append("       FLOOR((A.END_DATE - A.VALIDATE_DATE) / 365 + A.AGE_1) || '岁' BEGIN_YEAR,");
			// D is outer-joined, so items without a pay-type row still appear with PAY_YEARS 0 and
			// PAY_TYPE 5. The name subquery applies the same default of 5, so the name matches the
			// returned type.
			accum.append("       NVL(D.PAY_ENSURE, 0) PAY_YEARS,");
			accum.append("       NVL(D.PAY_TYPE, 5) PAY_TYPE,");
			accum.append("       (SELECT TPT.PAY_NAME");
			accum.append("          FROM T_PAY_TYPE TPT");
			accum.append("         WHERE TPT.PAY_TYPE = NVL(D.PAY_TYPE, 5)) PAY_TYPE_NAME");
			accum.append("  FROM T_CONTRACT_PRODUCT A,");
			accum.append("       T_PRODUCT_LIFE     B,");
			accum.append("       T_CONTRACT_MASTER  C,");
			accum.append("       T_PRODUCT_PAY_TYPE D");
			accum.append(" WHERE A.POLICY_ID = C.POLICY_ID");
			accum.append("   AND C.POLICY_CODE = ?");
			accum.append("   AND A.LIABILITY_STATE = 1");// 有效
			accum.append("   AND A.SUSPEND = 'N'"); // 不停效
			accum.append("   AND A.PRODUCT_ID = B.PRODUCT_ID");
			accum.append("   AND C.LIABILITY_STATE = 1");// 有效
			accum.append("   AND C.SUSPEND = 'N'"); // 不停效
			accum.append("   AND A.PRODUCT_ID IN (1043, 127, 1069)");
			// The (+) on both the item id and the LIAB_ID literal keeps the liability filter
			// inside the outer join. As a plain condition it would drop every item that has no
			// matching D row.
			accum.append("   AND A.ITEM_ID = D.ITEM_ID(+)");
			accum.append("   AND D.LIAB_ID(+) = 303");
			// Any item that already has a T_PAY_DUE row for liability 303 is excluded, whatever
			// that row's other values are.
			accum.append("   AND NOT EXISTS (SELECT 1");
			accum.append("          FROM T_PAY_DUE D");
			accum.append("         WHERE D.POLICY_ID = A.POLICY_ID");
			accum.append("           AND D.ITEM_ID = A.ITEM_ID");
			accum.append("           AND D.LIAB_ID = 303)");
			pst = con.prepareStatement(accum.toString());

			pst.setString(1, policyCode);
			rs = pst.executeQuery();

			// The whole result set is handed to InternetUtil.transRowRsToList, and its return
			// value replaces the empty list.
			list =  InternetUtil.transRowRsToList(rs);

		} catch (Exception e) {
			throw e;
		} finally {
			// Runs in finally, so the result set, statement and DBean reach Tools.clear both after
			// success and after a rethrown exception.
			Tools.clear(rs, pst, db);
		}
		return list;
	}
	/**
	 * 查找满足变更投资比例条件的保单列表
	 * 1 根据保单投保人集合
	 * 2 保单有效且不停效
	 * 3 保单中存在有效且不停效的万能险
	 * @param customerIds
	 * 以逗号分隔的客户id
	 * @return
	 * @throws Exception
	 */
	public List getAssignRatePolicyList(String customerIds)throws Exception{
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();
			// 每个客户id绑定一个参数
			String[] ids = customerIds == null ? new String[] { null } : customerIds.split(",");
			StringBuilder marks = new StringBuilder();
			for (int i = 0; i < ids.length; i++) {
				marks.append(i == 0 ? "?" : ",?");
			}
			StringBuilder accum = new StringBuilder();
			accum.append("SELECT TCM.POLICY_CODE, TCP.ITEM_ID, TPL.INTERNAL_ID, TPL.PRODUCT_NAME");
			accum.append("  FROM T_CONTRACT_MASTER  TCM,");
			accum.append("       T_CUSTOMER         TC,");
			accum.append("       T_CONTRACT_PRODUCT TCP,");
			accum.append("       T_PRODUCT_LIFE     TPL");
			accum.append(" WHERE TCM.APPLICANT_ID = TC.CUSTOMER_ID");
			// Only placeholders are concatenated into the SQL and the ids are always bound. The
			// placeholder loop and the bind loop must therefore both stay driven by the same ids
			// array.
			accum.append("   AND TC.CUSTOMER_ID IN ("+ marks +")");
			accum.append("   AND TCM.POLICY_TYPE IN ('1', '3')");
			accum.append("   AND TCM.LOAN_STATUS <> '1'");
			accum.append("   AND TCM.LIABILITY_STATE = 1");// 有效
			accum.append("   AND TCM.SUSPEND = 'N'"); // 不停效
			accum.append("   AND TCM.POLICY_ID = TCP.POLICY_ID");
			// Each qualifying policy yields its main-item rows only, so one row per main item.
			accum.append("   AND TCP.PRODUCT_NUM = '100'"); // 主险
			accum.append("   AND TCP.PRODUCT_ID = TPL.PRODUCT_ID");
			// The EXISTS only asks whether some effective, non-suspended item of the policy has
			// BUSI_TYPE '3'. The returned row is still the main item, which may be of another
			// type.
			accum.append("   AND EXISTS (SELECT 1");
			accum.append("          FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B");
			accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
			accum.append("           AND A.PRODUCT_ID = B.PRODUCT_ID");
			accum.append("           AND A.LIABILITY_STATE = 1");// 有效
			accum.append("           AND A.SUSPEND = 'N'"); // 不停效
			accum.append("           AND B.BUSI_TYPE = '3')");
			pst = con.prepareStatement(accum.toString());
			// JDBC parameters are 1-based, hence i + 1.
			for (int i = 0; i < ids.length; i++) {
				pst.setString(i + 1, ids[i] == null ? null : ids[i].trim());
			}
			rs = pst.executeQuery();
			list = InternetUtil.transRowRsToList(rs);
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}
	/**
	 * 查找保单万能险账户信息
	 * 返回List, 第一个元素为头信息Map:
	 * RETURN_FLAG  (0-正常；1-错误)
	 * RETURN_MESSAGE (错误信息)
	 * CHANGE_ID 变更id
	 * 其后每个元素为一个保单险种:
	 * ITEM_ID 保单险种id
	 * INTERNAL_ID 保单险种编码
	 * PRODUCT_NAME 保单险种名称(投连万能)
	 * ACCOUNT_LIST 险种销售账户列表
	 *   ACCOUNT_CODE 账户编码
	 *   ACCOUNT_NAME 账户名称
	 * ACCOUNT_OWN_LIST 保单险种关联账户列表
	 *   ACCOUNT_CODE 账户编码
	 *   ACCOUNT_NAME 账户名称
	 *   ACCUM_UNITS 累计单位数
	 *   ACCO_PERCENT 投资比例
	 * @param policyCode
	 * @return
	 * @throws Exception
	 */
	public List getPolicyInvestRateInfo(String policyCode) throws Exception {
		List list = new ArrayList();
		List<Map> mainList = new ArrayList();
		Map<String,Object> headMap = new HashMap<String,Object>();
		Map map = null;
		Map fundModelMap = null;
		Map inveetModelMap = null;
		List<Map> fundModelMapList = null;
		List<Map> inveetModelMapList = null;
		long itemId = 0L;
		long productId = 0;
		String internalId = "";
		String productName = "";
		ProductFundModel fmodel = null;
		ContractInvestModel imodel = null;
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();
			// 查询保单险种
			StringBuilder accum = new StringBuilder();
			// D is listed without any join condition, so each item row repeats once per
			// T_PRODUCT_PAY_TYPE row; DISTINCT reduces this to one row per item. PRODUCT_ID is
			// selected only to look up the product's sales accounts below.
			accum.append("SELECT DISTINCT A.ITEM_ID, B.INTERNAL_ID, B.PRODUCT_NAME, A.PRODUCT_ID");
			accum.append("  FROM T_CONTRACT_PRODUCT A,");
			accum.append("       T_PRODUCT_LIFE     B,");
			accum.append("       T_CONTRACT_MASTER  C,");
			accum.append("       T_PRODUCT_PAY_TYPE D");
			accum.append(" WHERE A.POLICY_ID = C.POLICY_ID");
			accum.append("   AND C.POLICY_CODE = ?");
			accum.append("   AND A.LIABILITY_STATE = 1");// 有效
			accum.append("   AND C.LOAN_STATUS <> '1'"); // 没有贷款
			accum.append("   AND A.PRODUCT_ID = B.PRODUCT_ID");
			accum.append("   AND C.LIABILITY_STATE = 1");// 有效
			accum.append("   AND C.SUSPEND = 'N'"); // 不停效
			accum.append("   AND A.SUSPEND = 'N'"); // 不停效
			accum.append("   AND B.BUSI_TYPE = '3'");// 投连万能

			pst = con.prepareStatement(accum.toString());

			pst.setString(1, policyCode);
			rs = pst.executeQuery();

			// Each row becomes one item map. Both list variables are reset to null first, so an
			// item without accounts gets null instead of the previous item's list.
			while (rs.next()) {
				map = new HashMap();
				fundModelMapList = null;
				inveetModelMapList = null;
				itemId = rs.getLong("ITEM_ID");
				productId = rs.getLong("PRODUCT_ID");
				internalId = rs.getString("INTERNAL_ID");
				productName = rs.getString("PRODUCT_NAME");
				// ITEM_ID is stored here as a Long, while getPolicyReducePaidup stores it as a
				// String.
				map.put("ITEM_ID", itemId);
				map.put("INTERNAL_ID",internalId);
				map.put("PRODUCT_NAME",productName);

				// 查询险种销售账户
				ProductFundModel[] fundModel = UnitsData.getProductFundModelByProductId(productId);
				if (fundModel != null && fundModel.length > 0) {
					fundModelMapList = new ArrayList<Map>();
					String accountCode = "";
					String accountName = "";
					for (ProductFundModel element : fundModel) {
						fundModelMap = new HashMap();
						fmodel = element;
						accountCode = fmodel.getFundCode();
						//销售账户的编码及名称
						accountName = CodeTable.getCodeDesc("T_FUND", accountCode);
						fundModelMap.put("ACCOUNT_CODE", accountCode);
						fundModelMap.put("ACCOUNT_NAME", accountName);
						fundModelMapList.add(fundModelMap);
					}
				}
				// When UnitsData returns null or an empty array, the key is still put, with a null
				// value rather than an empty list.
				map.put("ACCOUNT_LIST",fundModelMapList);
				//查询险种相关账户
				// 客户关联保单险种的账户
				ContractInvestModel[] inveetModel = UnitsData.getContractInvestModelByItemId(itemId);
				if (inveetModel != null && inveetModel.length > 0) {
					inveetModelMapList = new ArrayList<Map>();
					String accountCode = "";
					String accountName = "";
					BigDecimal accumUnits = new BigDecimal(0);
					String accoPercent = "";
					for (ContractInvestModel element : inveetModel) {
						inveetModelMap = new HashMap();
						imodel = element;
						accountCode = imodel.getAccountCode();
						accountName = CodeTable.getCodeDesc("T_FUND", accountCode);
						// Every ContractInvestModel must carry non-null accum units and assign
						// rate, since toString and doubleValue are called on them directly.
						// ACCO_PERCENT is the assign rate turned into a double and formatted by
						// Tools.doubleToStr.
						accumUnits = imodel.getAccumUnits();
						accoPercent = Tools.doubleToStr(imodel.getAssignRate()
								.doubleValue(), 2, false, false);
						inveetModelMap.put("ACCOUNT_CODE", accountCode);
						inveetModelMap.put("ACCOUNT_NAME", accountName);
						inveetModelMap.put("ACCUM_UNITS", accumUnits.toString());
						inveetModelMap.put("ACCO_PERCENT", accoPercent);
						inveetModelMapList.add(inveetModelMap);
					}
				}
				map.put("ACCOUNT_OWN_LIST",inveetModelMapList);
				mainList.add(map);
			}
			// The header is filled only after all rows are read. If a lookup fails midway, the
			// exception propagates and no partial list is returned.
			headMap.put("RETURN_FLAG","0");
			headMap.put("RETURN_MESSAGE","");
			headMap.put("CHANGE_ID","");

			// The header is always element 0, and the item maps follow from index 1; with no
			// matching items the list holds only the header.
			list.add(headMap);
			list.addAll(mainList);
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}
	/**
	 * 查询满足减额缴清条件的保单列表
	 * 1 保单有效且不停效
	 * 2 保单年度>=3年
	 * 3 保单无贷款
	 * 4 保单所有险种均允许减额缴清
	 * 返回list
	 * POLICY_CODE 保单号
	 * ITEM_ID 保单险种id
	 * INTERNAL_ID 产品内部编码
	 * PRODUCT_NAME 产品名称
	 * PAY_DUE_DATE 交至日
	 * NEXT_DIS_PREM 下期扣款金额
	 * @param customerIds
	 * 以逗号分隔的客户id
	 * @return
	 * @throws Exception
	 */
	public List getReducePaidupPolicyList(String customerIds) throws Exception {
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();
			// 每个客户id绑定一个参数
			String[] ids = customerIds == null ? new String[] { null } : customerIds.split(",");
			StringBuilder marks = new StringBuilder();
			for (int i = 0; i < ids.length; i++) {
				marks.append(i == 0 ? "?" : ",?");
			}
			StringBuilder accum = new StringBuilder();
			accum.append("SELECT TCM.POLICY_CODE, TCP.ITEM_ID, TPL.INTERNAL_ID, TPL.PRODUCT_NAME, TCP.PAY_TO_DATE PAY_DUE_DATE, TCM.NEXT_DISCOUNT_PREM NEXT_DIS_PREM");
			accum.append("  FROM T_CONTRACT_MASTER  TCM,");
			accum.append("       T_CUSTOMER         TC,");
			accum.append("       T_CONTRACT_PRODUCT TCP,");
			accum.append("       T_PRODUCT_LIFE     TPL");
			accum.append(" WHERE TCM.APPLICANT_ID = TC.CUSTOMER_ID");
			accum.append("   AND TC.CUSTOMER_ID IN ("+ marks +")");
			accum.append("   AND TCM.POLICY_TYPE IN ('1', '3')");
			accum.append("   AND TCM.LOAN_STATUS <> '1'");
			// POLICY_YEAR and PREM_STATUS are tested on the policy master, not on the item.
			accum.append("   AND TCM.POLICY_YEAR >= 3"); // 保单年度>=3年
			accum.append("   AND TCM.LIABILITY_STATE = 1");// 保单状态有效
			accum.append("   AND TCM.SUSPEND = 'N'"); // 保单不停效
			accum.append("   AND TCM.PREM_STATUS = 1");
			accum.append("   AND TCM.POLICY_ID = TCP.POLICY_ID");
			accum.append("   AND TCP.PRODUCT_NUM = '100'"); // 主险
			accum.append("   AND TCP.PRODUCT_ID = TPL.PRODUCT_ID");
			accum.append("   AND PKG_LIFE_PS_PUB_LOAN.IS_POLICY_HAS_LOAN(TCM.POLICY_ID) < 1");// 无贷款
			// 保单所有险种均允许减额缴清
			accum.append("   AND NOT EXISTS (SELECT 1");
			accum.append("          FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B");
			accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
			accum.append("           AND A.PRODUCT_ID = B.PRODUCT_ID");
			// A single item whose product has REDUCE_PAIDUP 'N' excludes the whole policy.
			// Products with NULL there do not match 'N' and therefore do not exclude it.
			accum.append("           AND B.REDUCE_PAIDUP = 'N')");
			// Also requires at least one T_POLICY_PRODUCT row of the policy with DECISION_ID 1
			// whose item has PREM_STATUS 1.
			accum.append("   AND EXISTS (SELECT 1");
			accum.append("          FROM T_POLICY_PRODUCT TPP, T_CONTRACT_PRODUCT C");
			accum.append("         WHERE TPP.POLICY_ID = TCM.POLICY_ID");
			accum.append("           AND TPP.ITEM_ID = C.ITEM_ID");
			accum.append("           AND C.PREM_STATUS = 1");
			accum.append("           AND TPP.DECISION_ID = 1)");

			pst = con.prepareStatement(accum.toString());
			for (int i = 0; i < ids.length; i++) {
				pst.setString(i + 1, ids[i] == null ? null : ids[i].trim());
			}
			rs = pst.executeQuery();
			// Rows go through InternetUtil.transRowRsToList unchanged, so the column aliases
			// PAY_DUE_DATE and NEXT_DIS_PREM are the names the caller sees.
			list = InternetUtil.transRowRsToList(rs);
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}
	/**
	 * 查询保单满足减额缴清条件的险种信息
	 * 1 保单有效且不停效
	 * 2 保单年度>=3年
	 * 3 保单无贷款
	 * 4 保单所有险种均允许减额缴清
	 * 返回List, 第一个元素为头信息Map(RETURN_FLAG, RETURN_MESSAGE, CHANGE_ID),
	 * 其后每个元素为一个险种:
	 * ITEM_ID 保单险种id
	 * INTERNAL_ID 产品内部编码
	 * PRODUCT_NAME 产品名称
	 * CHARGE_NAME 缴费类型
	 * FEE_DATE 缴费日期
	 * SA_LEVE_UNIT 保额/档次/份数
	 * NEXT_DIS_PREM 下期扣款金额
	 * PAIDUP_AMOUNT 减额缴清后保额
	 * @param policyCode
	 * 保单号
	 * @return
	 * @throws Exception
	 */
	public List getPolicyReducePaidup(String policyCode) throws Exception {
		List list = new ArrayList();
		List<Map> mainList = new ArrayList();
		Map<String,Object> headMap = new HashMap<String,Object>();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;

		try {
			db.connect();
			Connection con = db.getConnection();
			StringBuilder accum = new StringBuilder();
			accum.append("SELECT A.ITEM_ID,");
			accum.append("       B.INTERNAL_ID,");
			accum.append("       B.PRODUCT_NAME,");
			accum.append("       A.RENEWAL_TYPE,");
			accum.append("       (SELECT TPM.CHARGE_NAME");
			accum.append("          FROM T_CHARGE_MODE TPM");
			accum.append("         WHERE TPM.CHARGE_TYPE = A.RENEWAL_TYPE) CHARGE_NAME,");
			// PAIDUP_DATE is returned as text in the 'YYYY-MM-DD' pattern, so FEE_DATE is never a
			// Date object.
			accum.append("       TO_CHAR(A.PAIDUP_DATE,'YYYY-MM-DD') FEE_DATE,");
			accum.append("       TO_CHAR(A.AMOUNT,'FM9999990.0099') || '/' || NVL(A.BENEFIT_LEVEL, 0) || '/' || TO_CHAR(NVL(A.UNIT, 0),'FM9999990.0099') SA_LEVE_UNIT,");
			accum.append("       A.NEXT_DISCOUNT_PREM NEXT_DIS_PREM");
			accum.append("  FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B, T_CONTRACT_MASTER C");
			accum.append(" WHERE A.POLICY_ID = C.POLICY_ID");
			accum.append("   AND PKG_LIFE_PS_PUB_LOAN.IS_POLICY_HAS_LOAN(C.POLICY_ID) < 1");
			// 保单所有险种均允许减额缴清
			accum.append("   AND NOT EXISTS (SELECT 1");
			// Inside this subquery the aliases A and B name new table instances that shadow the
			// outer A and B. The subquery is tied to the outer row only through C.POLICY_ID.
			accum.append("          FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B");
			accum.append("         WHERE A.POLICY_ID = C.POLICY_ID");
			accum.append("           AND A.PRODUCT_ID = B.PRODUCT_ID");
			accum.append("           AND B.REDUCE_PAIDUP = 'N')");
			accum.append("   AND EXISTS (SELECT 1");
			accum.append("          FROM T_POLICY_PRODUCT TPP, T_CONTRACT_PRODUCT D");
			accum.append("         WHERE TPP.POLICY_ID = C.POLICY_ID");
			accum.append("           AND TPP.ITEM_ID = D.ITEM_ID");
			accum.append("           AND D.PREM_STATUS = 1");
			accum.append("           AND TPP.DECISION_ID = 1)");
			// The policy-level conditions mirror getReducePaidupPolicyList, but every effective
			// item of the policy is returned, not only the main item.
			accum.append("   AND C.POLICY_CODE = ?");
			//保单状态有效
			accum.append("   AND C.LIABILITY_STATE = 1");
			//保单不停效
			accum.append("   AND C.SUSPEND = 'N'");
			//没有贷款
			accum.append("   AND C.LOAN_STATUS <> '1'");
			accum.append("   AND A.PRODUCT_ID = B.PRODUCT_ID");
			accum.append("   AND A.LIABILITY_STATE = 1");
			//保单年度>=3年
			accum.append("   AND C.POLICY_YEAR >= 3");

			pst = con.prepareStatement(accum.toString());

			pst.setString(1, policyCode);
			rs = pst.executeQuery();

			long itemId = 0L;
			Map map = null;
			// Each row triggers getPaidupAmount: one stored-procedure call on its own connection
			// per item, made while this result set is still open.
			while (rs.next()) {
				//查询减额缴清固定保额
				map = new HashMap();
				itemId = rs.getLong("ITEM_ID");
				// Unlike getPolicyInvestRateInfo, ITEM_ID is stored as a String here.
				map.put("ITEM_ID", String.valueOf(itemId));
				map.put("INTERNAL_ID", rs.getString("INTERNAL_ID"));
				map.put("PRODUCT_NAME", rs.getString("PRODUCT_NAME"));
				map.put("CHARGE_NAME", rs.getString("CHARGE_NAME"));
				map.put("FEE_DATE", rs.getString("FEE_DATE"));
				map.put("SA_LEVE_UNIT", rs.getString("SA_LEVE_UNIT"));
				map.put("NEXT_DIS_PREM", rs.getString("NEXT_DIS_PREM"));
				// PAIDUP_AMOUNT is already a two-decimal string when it is put into the map.
				map.put("PAIDUP_AMOUNT", getPaidupAmount(itemId));
				mainList.add(map);
			}
			headMap.put("RETURN_FLAG","0");
			headMap.put("RETURN_MESSAGE","");
			headMap.put("CHANGE_ID","");
			
			list.add(headMap);
			list.addAll(mainList);
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}
	/**
	 * 查询减额缴清保额
	 * @param itemId
	 * 险种主键
	 * @return
	 * @throws Exception
	 */
	private String getPaidupAmount(long itemId) throws Exception {
		DBean db = new DBean();
		CallableStatement cstmt = null;
		BigDecimal reducePaidup = null;
		try {
			db.connect();
			Connection con = db.getConnection();
			cstmt = con
					.prepareCall("{call pkg_life_ps_calc_ci.p_reduce_paidup(?,?,?,?)}");
			cstmt.setLong(1, itemId);
			// java.sql.Date.valueOf only accepts yyyy-[m]m-[d]d text, so Tools.Date2String must
			// produce that form; the time of day is dropped and the current date is passed.
			cstmt.setDate(2, java.sql.Date.valueOf(Tools.Date2String(new Date())));
			// The third input is bound as 0; the fourth parameter is the NUMERIC result, read back
			// after execute.
			cstmt.setLong(3, 0);
			cstmt.registerOutParameter(4, Types.NUMERIC);
			cstmt.execute();
			reducePaidup = cstmt.getBigDecimal(4);
			// A NULL result becomes 0, so an item the procedure returns nothing for reports
			// "0.00".
			if (reducePaidup == null) {
				reducePaidup = new BigDecimal(0);
			}
			cstmt.close();
		} catch (Exception e) {
			throw e;
		} finally {
			// cstmt is closed above and also passed here, with no result set, alongside the DBean
			// this method opened.
			Tools.clear(null, cstmt, db);
		}
		// HALF_EVEN rounds ties to the even digit, so 1234.565 becomes "1234.56" and 1234.575
		// becomes "1234.58". String.valueOf of the scaled value keeps both decimals, so zero
		// becomes "0.00".
		return String.valueOf(reducePaidup.setScale(2, BigDecimal.ROUND_HALF_EVEN));
	}
	/**
	 * 查询自动垫缴保单列表
	 * 1 保单状态有效
	 * 2 保单不停效
	 * 3 保单状态是自动垫缴状态
	 *
	 * @param customerIds
	 * 以逗号分隔的客户id
	 * @return
	 * @throws Exception
	 */
	public List getAutoPremPolicyList(String customerIds) throws Exception {
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();
			// 每个客户id绑定一个参数
			String[] ids = customerIds == null ? new String[] { null } : customerIds.split(",");
			StringBuilder marks = new StringBuilder();
			for (int i = 0; i < ids.length; i++) {
				marks.append(i == 0 ? "?" : ",?");
			}
			StringBuilder accum = new StringBuilder();
			accum.append("SELECT TCM.POLICY_CODE,");
			accum.append("       (SELECT T.STATUS_NAME");
			accum.append("          FROM T_PREM_STATUS T");
			// The status name is looked up from the main item's PREM_STATUS, while the filter
			// below tests the policy's PREM_STATUS. The name shown can therefore differ from the
			// status that selected the policy.
			accum.append("         WHERE T.STATUS_ID = TCP.PREM_STATUS) PREM_STATUS_NAME,");
			accum.append("       TCP.ITEM_ID,");
			accum.append("       TPL.INTERNAL_ID,");
			accum.append("       TPL.PRODUCT_NAME");
			accum.append("  FROM T_CONTRACT_MASTER  TCM,");
			accum.append("       T_CUSTOMER         TC,");
			accum.append("       T_CONTRACT_PRODUCT TCP,");
			accum.append("       T_PRODUCT_LIFE     TPL");
			accum.append(" WHERE TCM.APPLICANT_ID = TC.CUSTOMER_ID");
			accum.append("   AND TC.CUSTOMER_ID IN ("+ marks +")");
			accum.append("   AND TCM.POLICY_TYPE IN ('1', '3')");
			accum.append("   AND TCM.LOAN_STATUS <> '1'");
			accum.append("   AND TCM.LIABILITY_STATE = 1");// 1 保单状态有效
			accum.append("   AND TCM.SUSPEND = 'N'"); // 2 保单不停效
			accum.append("   AND TCM.PREM_STATUS = 7"); // 3 保单状态是自动垫缴状态
			accum.append("   AND TCM.POLICY_ID = TCP.POLICY_ID");
			accum.append("   AND TCP.PRODUCT_NUM = '100'"); // 主险
			accum.append("   AND TCP.PRODUCT_ID = TPL.PRODUCT_ID");
			pst = con.prepareStatement(accum.toString());
			for (int i = 0; i < ids.length; i++) {
				pst.setString(i + 1, ids[i] == null ? null : ids[i].trim());
			}
			rs = pst.executeQuery();
			// Rows are converted by InternetUtil.transRowRsToList, and PREM_STATUS_NAME is NULL
			// when T_PREM_STATUS has no matching STATUS_ID.
			list = InternetUtil.transRowRsToList(rs);
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}

	/**
	 * 保单自动垫款列表查询（GetPolicyAutoPremInfo）
	 * 
	 * @param policyCode
	 *            保单号
	 * @return List
	 */
	public List getPolicyAutoPremInfo(String policyCode) throws Exception {
		// Final result holds the header map at index 0 and then the row maps; rows are gathered in
		// mainList first so the header can be placed ahead of them after the loop.
		List list = new ArrayList();
		List mainList = new ArrayList();
		Map headMap = new HashMap();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();

			StringBuilder accum = new StringBuilder();

			accum.append("SELECT B.ITEM_ID,");
			accum.append("       C.INTERNAL_ID,");
			accum.append("       C.PRODUCT_NAME,");
			accum.append("       D.STATUS_NAME,");
			accum.append("       B.DISCOUNT_PREM,");
			accum.append("       B.NEXT_DISCOUNT_PREM");
			accum.append("  FROM T_CONTRACT_MASTER  A,");
			accum.append("       T_CONTRACT_PRODUCT B,");
			accum.append("       T_PRODUCT_LIFE     C,");
			accum.append("       T_PREM_STATUS      D");
			accum.append(" WHERE A.POLICY_ID = B.POLICY_ID");
			accum.append("   AND A.POLICY_CODE = ?");
			// Only products with LIABILITY_STATE 1, no END_CAUSE and PREM_STATUS 7 are listed, and
			// the join to T_PREM_STATUS on that same status supplies the STATUS_NAME text.
			accum.append("   AND B.LIABILITY_STATE = 1");
			accum.append("   AND B.END_CAUSE IS NULL");
			accum.append("   AND B.PREM_STATUS = 7");
			accum.append("   AND B.PRODUCT_ID = C.PRODUCT_ID");
			accum.append("   AND B.PREM_STATUS = D.STATUS_ID");
			pst = con.prepareStatement(accum.toString());
			pst.setString(1, policyCode);
			rs = pst.executeQuery();

			long itemId = 0;
			while (rs.next()) {
				Map map = new HashMap();
				// getLong returns 0 for a SQL NULL ITEM_ID, and that 0 is then passed on to
				// calcEndAutoPrem.
				itemId = rs.getLong("ITEM_ID");
				map.put("ITEM_ID", String.valueOf(itemId));
				map.put("INTERNAL_ID", rs.getString("INTERNAL_ID"));
				map.put("PRODUCT_NAME", rs.getString("PRODUCT_NAME"));
				map.put("PREM_STATUS_NAME", rs.getString("STATUS_NAME"));
				map.put("CUR_DIS_PREM", rs.getString("DISCOUNT_PREM"));
				map.put("NEXT_DIS_PREM", rs.getString("NEXT_DISCOUNT_PREM"));
				// END_FEE is the only value stored as a BigDecimal instead of a String; each row
				// makes one stored-procedure call on a new connection, so N rows cost N extra
				// calls while rs stays open.
				map.put("END_FEE", calcEndAutoPrem(itemId));
				mainList.add(map);
			}

			// The header is written only after every row succeeded; an exception in the loop or in
			// calcEndAutoPrem skips it and propagates, so callers never receive a partial list
			// with flag 0.
			headMap.put("RETURN_FLAG", "0");
			headMap.put("RETURN_MESSAGE", "");
			headMap.put("CHANGE_ID", "");

			list.add(headMap);
			list.addAll(mainList);

			return list;
		} catch (Exception e) {
			throw e;
		} finally {
			// Runs after the return statement as well, so the connection is handed to Tools.clear
			// on the success path and on failure.
			Tools.clear(rs, pst, db);
		}
	}

	/**
	 * 结束自垫保费计算（按明天的日期计算）
	 * 
	 * @param itemId
	 *            险种项目ID
	 * @return 结束自垫保费，保留两位小数
	 * @throws GenericException
	 */
	private BigDecimal calcEndAutoPrem(long itemId) throws GenericException {
		BigDecimal endAutoPrem = null;
		DBean db = new DBean();
		Connection conn = null;
		CallableStatement stmt = null;
		try {

			// The procedure is evaluated as of tomorrow; add(DATE, 1) rolls across month and year
			// ends, so 31 December becomes 1 January of the next year.
			Calendar cl = Calendar.getInstance();
			cl.setTime(cl.getTime());
			cl.add(Calendar.DATE, 1);
			java.util.Date date = cl.getTime();

			db.connect();
			conn = db.getConnection();
			stmt = conn
					.prepareCall("{call pkg_life_ps_calc_ci.p_end_auto_prem_new(?,?,?)}");
			stmt.setLong(1, itemId);
			// java.sql.Date.valueOf accepts only yyyy-[m]m-[d]d text and carries no time of day; a
			// string of another shape throws IllegalArgumentException, which the catch below
			// passes to ExceptionFactory.parse.
			stmt.setDate(2, java.sql.Date
					.valueOf(Tools.Date2String(date)));
			// Parameter 3 is the OUT value read back after execute, so it has to be registered
			// before execute runs.
			stmt.registerOutParameter(3, java.sql.Types.NUMERIC);
			stmt.execute();

			endAutoPrem = stmt.getBigDecimal(3);
			// A NULL out value becomes zero so the setScale at the end does not meet null on this
			// path.
			if (endAutoPrem == null) {
				endAutoPrem = new BigDecimal(0);
			}
			Log.debug("dev.trace ====>>>> 结束自垫保费计算 endAutoPrem="
					+ endAutoPrem);
			stmt.close();
		} catch (Exception e) {
			// All failures, checked or not, are converted by ExceptionFactory.parse and the result
			// is thrown to the caller.
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, stmt, db);
		}
		// Rounds to two places with banker's rounding: 12.345 becomes 12.34 and 12.355 becomes
		// 12.36, because ties go to the even neighbouring digit.
		return  endAutoPrem.setScale(2, BigDecimal.ROUND_HALF_EVEN);
	}

	/***************************************************************************
	 * 获取投资型保单列表（GetInvestCansurrPolicyList）
	 * 
	 * @param customerIds
	 *            客户号（逗号分隔）
	 * @return List
	 */
	public List getInvestCansurrPolicyList(String customerIds) throws Exception {
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();

			StringBuilder accum = new StringBuilder();

			// one bind marker per comma-separated customer id
			String[] customerIdArray = (customerIds == null ? "" : customerIds).split(",");
			StringBuilder marks = new StringBuilder();
			for (int i = 0; i < customerIdArray.length; i++) {
				// For "11,22,33" this builds "?, ?, ?", keeping the marker count equal to the
				// array length that the binding loop below relies on.
				marks.append(i == 0 ? "?" : ", ?");
			}

			accum.append("SELECT TCM.POLICY_CODE,");
			accum.append("       TCP.ITEM_ID,");
			accum.append("       TPL.INTERNAL_ID,");
			accum.append("       TPL.PRODUCT_NAME");
			accum.append("  FROM T_CONTRACT_MASTER  TCM,");
			accum.append("       T_CUSTOMER         TC,");
			accum.append("       T_CONTRACT_PRODUCT TCP,");
			accum.append("       T_PRODUCT_LIFE     TPL");
			accum.append(" WHERE TCM.APPLICANT_ID = TC.CUSTOMER_ID");
			accum.append("   AND TCM.POLICY_ID = TCP.POLICY_ID");
			accum.append("   AND TCP.PRODUCT_ID = TPL.PRODUCT_ID");
			accum.append("   AND TCP.PRODUCT_NUM = '100'");
			// Only the markers are concatenated into the SQL text; the ids themselves are bound
			// later as parameters.
			accum.append("   AND TC.CUSTOMER_ID IN (" + marks + ")");
			accum.append("   AND TCM.POLICY_TYPE IN ('1', '3')");
			accum.append("   AND TCM.LOAN_STATUS <> '1'");
			accum.append("   AND TCM.LIABILITY_STATE = 1");
			accum.append("   AND TCM.SUSPEND = 'N'");
			// A policy qualifies through either branch of the UNION ALL: it has an active,
			// unsuspended product of BUSI_TYPE 3 outside the five listed product ids, or, for
			// those five ids, its summed ACCUM_UNITS minus APPLY_UNITS per product meets the CASE
			// threshold.
			accum.append("   AND EXISTS");
			accum.append(" (SELECT 1");
			accum.append("          FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B");
			accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
			accum.append("           AND A.SUSPEND = 'N'");
			accum.append("           AND A.LIABILITY_STATE = 1");
			accum.append("           AND A.PRODUCT_ID = B.PRODUCT_ID");
			accum.append("           AND B.BUSI_TYPE = '3'");
			accum.append("           AND B.PRODUCT_ID NOT IN (1044, 3449, 3454, 3455, 1083)");
			accum.append("        UNION ALL");
			accum.append("        SELECT 1");
			accum.append("          FROM (SELECT A.POLICY_ID, C.PRODUCT_ID, SUM(NVL(C.ACCUM_UNITS, 0)), SUM(NVL(C.APPLY_UNITS, 0))");
			accum.append("          FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B, T_CONTRACT_INVEST C");
			accum.append("         WHERE A.SUSPEND = 'N'");
			accum.append("           AND A.LIABILITY_STATE = 1");
			accum.append("           AND A.PRODUCT_ID = B.PRODUCT_ID");
			accum.append("           AND C.ITEM_ID = A.ITEM_ID");
			accum.append("           AND B.BUSI_TYPE = '3'");
			accum.append("           AND B.PRODUCT_ID IN (1044, 3449, 3454, 3455, 1083)");
			accum.append("         GROUP BY A.POLICY_ID, C.PRODUCT_ID");
			// Example: product 1044 with 800 accumulated and 250 applied units leaves 550, which
			// passes the 500 threshold; the same 550 on product 3449 fails the 1000 threshold.
			// NULL unit columns count as 0 through NVL.
			accum.append("        HAVING(SUM(NVL(C.ACCUM_UNITS, 0)) - SUM(NVL(C.APPLY_UNITS, 0))) >= (CASE");
			accum.append("                 WHEN C.PRODUCT_ID = 1044 THEN");
			accum.append("                  500");
			accum.append("                 WHEN C.PRODUCT_ID IN (3449, 3454, 3455, 1083) THEN");
			accum.append("                  1000");
			accum.append("               END)) T");
			accum.append("         WHERE T.POLICY_ID = TCM.POLICY_ID)");

			pst = con.prepareStatement(accum.toString());
			for (int i = 0; i < customerIdArray.length; i++) {
				// Each id is trimmed and then one leading and one trailing single quote are
				// removed, so " '11' " binds as 11; a quote in the middle is kept.
				pst.setString(i + 1, customerIdArray[i].trim().replaceAll("^'|'$", ""));
			}
			rs = pst.executeQuery();

			// Row conversion is delegated to InternetUtil.transRowRsToList, and unlike the
			// hand-built lists this result gets no header map.
			list = InternetUtil.transRowRsToList(rs);

		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}

	/**
	 * 保单部分领取信息（GetPolicyInvestPartialInfo）
	 * 
	 * @param policyCode
	 *            保单号
	 * @return List
	 * @throws Exception
	 */
	public List getPolicyInvestPartialInfo(String policyCode) throws Exception {
		List list = new ArrayList();
		List mainList = new ArrayList();
		Map headMap = new HashMap();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();

			StringBuilder accum = new StringBuilder();

			// The first branch covers active, unsuspended BUSI_TYPE 3 products outside the five
			// listed ids; the second covers those five ids only when the units check passes.
			accum.append("SELECT TCP.ITEM_ID, TPL.INTERNAL_ID, TPL.PRODUCT_NAME");
			accum.append("  FROM T_CONTRACT_MASTER TCM, T_CONTRACT_PRODUCT TCP, T_PRODUCT_LIFE TPL");
			accum.append(" WHERE TCM.POLICY_ID = TCP.POLICY_ID");
			accum.append("   AND TCP.PRODUCT_ID = TPL.PRODUCT_ID");
			accum.append("   AND TCM.POLICY_CODE = ?");
			accum.append("   AND TCM.POLICY_TYPE IN ('1', '3')");
			accum.append("   AND TCM.LOAN_STATUS <> '1'");
			accum.append("   AND TCM.LIABILITY_STATE = 1");
			accum.append("   AND TCP.LIABILITY_STATE = 1");
			accum.append("   AND TCM.SUSPEND = 'N'");
			accum.append("   AND TCP.SUSPEND = 'N'");
			accum.append("   AND TCP.PRODUCT_ID NOT IN (1044, 3449, 3454, 3455, 1083)");
			accum.append("   AND TPL.BUSI_TYPE = '3'");
			// UNION removes duplicate rows; the join to T_CONTRACT_INVEST in the second branch
			// yields one row per investment row of an item, and this collapses them to one row per
			// item.
			accum.append(" UNION ");
			accum.append("SELECT TCP.ITEM_ID, TPL.INTERNAL_ID, TPL.PRODUCT_NAME");
			accum.append("  FROM T_CONTRACT_MASTER  TCM,");
			accum.append("       T_CONTRACT_PRODUCT TCP,");
			accum.append("       T_PRODUCT_LIFE     TPL,");
			accum.append("       T_CONTRACT_INVEST  TCI");
			accum.append(" WHERE TCM.POLICY_ID = TCP.POLICY_ID");
			accum.append("   AND TCP.PRODUCT_ID = TPL.PRODUCT_ID");
			accum.append("   AND TCI.ITEM_ID = TCP.ITEM_ID");
			accum.append("   AND TCM.POLICY_CODE = ?");
			accum.append("   AND TCM.POLICY_TYPE IN ('1', '3')");
			accum.append("   AND TCM.LOAN_STATUS <> '1'");
			accum.append("   AND TCM.LIABILITY_STATE = 1");
			accum.append("   AND TCP.LIABILITY_STATE = 1");
			accum.append("   AND TCM.SUSPEND = 'N'");
			accum.append("   AND TCP.SUSPEND = 'N'");
			accum.append("   AND TCP.PRODUCT_ID IN (1044, 3449, 3454, 3455, 1083)");
			accum.append("   AND TPL.BUSI_TYPE = '3'");
			accum.append("   AND EXISTS");
			accum.append(" (SELECT 1");
			// The subquery groups all of T_CONTRACT_INVEST by policy and product and is tied to
			// the outer row by POLICY_ID alone, so a product row qualifies when any product group
			// of the same policy reaches its threshold.
			accum.append("          FROM (SELECT TCI.POLICY_ID, TCI.PRODUCT_ID,");
			accum.append("                       SUM(NVL(TCI.ACCUM_UNITS, 0)),");
			accum.append("                       SUM(NVL(TCI.APPLY_UNITS, 0))");
			accum.append("                  FROM T_CONTRACT_INVEST TCI");
			accum.append("                 GROUP BY TCI.POLICY_ID, TCI.PRODUCT_ID");
			accum.append("                HAVING(SUM(NVL(TCI.ACCUM_UNITS, 0)) - SUM(NVL(TCI.APPLY_UNITS, 0))) >= (CASE");
			accum.append("         \t\t\tWHEN TCI.PRODUCT_ID = 1044 THEN");
			accum.append("          \t\t\t500");
			accum.append("         \t\t\tWHEN TCI.PRODUCT_ID IN (3449, 3454, 3455, 1083) THEN");
			accum.append("          \t\t\t1000");
			accum.append("       \t\t\tEND)) T");
			accum.append("       \t\t\t\tWHERE T.POLICY_ID = TCM.POLICY_ID)");

			pst = con.prepareStatement(accum.toString());
			// Each branch has one marker, so the same policy code is bound twice, at positions 1
			// and 2.
			pst.setString(1, policyCode);
			pst.setString(2, policyCode);
			rs = pst.executeQuery();

			long itemId = 0;
			while (rs.next()) {
				Map map = new HashMap();
				itemId = rs.getLong("ITEM_ID");
				map.put("ITEM_ID", String.valueOf(itemId));
				map.put("INTERNAL_ID", rs.getString("INTERNAL_ID"));
				map.put("PRODUCT_NAME", rs.getString("PRODUCT_NAME"));
				// Each row loads its account list with a separate query and connection while rs
				// stays open; the nested list is stored under ACCOUNT_OWN_LIST.
				map.put("ACCOUNT_OWN_LIST", getAccountOwnList(itemId));
				mainList.add(map);
			}
			headMap.put("RETURN_FLAG", "0");
			headMap.put("RETURN_MESSAGE", "");
			headMap.put("CHANGE_ID", "");
			list.add(headMap);
			list.addAll(mainList);
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}

	/**
	 * 查询当前账户信息
	 * 
	 * @param itemId
	 *            险种项目ID
	 * @return List
	 * @throws Exception
	 */
	private List getAccountOwnList(long itemId) throws Exception {
		List list = new ArrayList();
		HashMap map = null;
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		BigDecimal salApply = null;
		try {
			db.connect();
			Connection con = db.getConnection();

			StringBuilder accum = new StringBuilder();

			// Lists every investment row of the item joined to its fund name; an item with no such
			// rows gives an empty list, not null.
			accum.append("SELECT T.ACCOUNT_CODE,");
			accum.append("       TF.FUND_NAME ACCOUNT_NAME,");
			accum.append("       T.ACCUM_UNITS,");
			accum.append("       T.APPLY_UNITS SALE_APPLY");
			accum.append("  FROM T_CONTRACT_INVEST T, T_FUND TF");
			accum.append(" WHERE T.ACCOUNT_CODE = TF.FUND_CODE");
			accum.append(" AND T.ITEM_ID = ?");
			pst = con.prepareStatement(accum.toString());
			pst.setLong(1, itemId);
			rs = pst.executeQuery();
			while (rs.next()) {
				map = new HashMap();
				// SALE_APPLY is read as text and parsed, so a non-numeric value would make new
				// BigDecimal throw NumberFormatException.
				String saleApply = rs.getString("SALE_APPLY");
				salApply = saleApply == null ? new BigDecimal(0) : new BigDecimal(saleApply);
				map.put("ACCOUNT_CODE", rs.getString("ACCOUNT_CODE"));
				map.put("ACCOUNT_NAME", rs.getString("ACCOUNT_NAME"));
				map.put("ACCUM_UNITS", rs.getString("ACCUM_UNITS"));
				// Scaled to four places with banker's rounding and sent as text: 2.71825 becomes
				// 2.7182 and a NULL value becomes 0.0000, while ACCUM_UNITS is passed through
				// unformatted.
				map.put("SALE_APPLY", String.valueOf(salApply.setScale(4, BigDecimal.ROUND_HALF_EVEN)));
				list.add(map);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}

	/**
	 * 获取当前客户可追加的保单列表（投保人与被保险人为同一人）（GetCanAddPolicyList）
	 * 
	 * @param partyNo
	 *            客户号
	 * @return List
	 * @throws Exception
	 */
	public List getCanAddPolicyList(String partyNo) throws Exception {
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();

			StringBuilder accum = new StringBuilder();

			// one bind marker per party number joined by "','"
			String[] partyNoArray = String.valueOf(partyNo).split("','", -1);
			StringBuilder marks = new StringBuilder();
			for (int i = 0; i < partyNoArray.length; i++) {
				marks.append(i == 0 ? "?" : ", ?");
			}

			accum.append("SELECT TCM.POLICY_CODE,");
			accum.append("       TCP.ITEM_ID,");
			accum.append("       TPL.INTERNAL_ID,");
			accum.append("       TPL.PRODUCT_NAME,");
			accum.append("       TCM.POLICY_TYPE,");
			accum.append("       (SELECT A.TYPE_NAME");
			accum.append("          FROM T_CHANNEL_TYPE A");
			accum.append("         WHERE A.INDIVIDUAL_GROUP = TCM.POLICY_TYPE) POLICY_TYPE_NAME");
			accum.append("  FROM T_CONTRACT_MASTER  TCM,");
			accum.append("       T_CUSTOMER         TC,");
			accum.append("       T_CONTRACT_PRODUCT TCP,");
			accum.append("       T_PRODUCT_LIFE     TPL");
			accum.append(" WHERE TCM.APPLICANT_ID = TC.CUSTOMER_ID");
			accum.append("   AND TCM.POLICY_ID = TCP.POLICY_ID");
			accum.append("   AND TCP.PRODUCT_ID = TPL.PRODUCT_ID");
			// Selects policies where the applicant is insured on the joined product row and,
			// through NOT EXISTS, no product row of the policy has anyone else as insured.
			accum.append("   AND TCM.APPLICANT_ID = TCP.INSURED_1");
			accum.append("   AND NOT EXISTS (SELECT 1");
			accum.append("          FROM T_CONTRACT_PRODUCT B");
			accum.append("         WHERE B.POLICY_ID = TCM.POLICY_ID");
			accum.append("           AND B.INSURED_1 <> TCM.APPLICANT_ID)");
			accum.append("   AND TCP.PRODUCT_NUM = '100'");
			// Matching here is on TC.PARTY_NO, whereas getInvestCansurrPolicyList matches on
			// TC.CUSTOMER_ID.
			accum.append("   AND TC.PARTY_NO IN (" + marks + ")");
			accum.append("   AND TCM.POLICY_TYPE IN ('1', '3')");
			accum.append("   AND TCM.OVERDUE_MANAGE <> '2'");
			accum.append("   AND TCM.LIABILITY_STATE = 1");
			accum.append("   AND TCM.SUSPEND = 'N'");

			pst = con.prepareStatement(accum.toString());
			for (int i = 0; i < partyNoArray.length; i++) {
				// Pieces are bound as they are, without trimming or quote stripping, so values
				// must be separated by exactly ',' to match.
				pst.setString(i + 1, partyNoArray[i]);
			}
			rs = pst.executeQuery();

			list = InternetUtil.transRowRsToList(rs);

		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}

	/**
	 * 保单追加万能信息查询
	 * 
	 * @param policyCode
	 *            保单号
	 * @return List
	 * @throws Exception
	 */
	public List getPolicyAddUniversalInfo(String policyCode) throws Exception {
		List list = new ArrayList();
		List mainList = new ArrayList();
		List internalList = new ArrayList();
		Map headMap = new HashMap();
		Map internalMap = new HashMap();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();

			StringBuilder accum = new StringBuilder();

			accum.append("SELECT A.ITEM_ID,");
			accum.append("       A.POLICY_ID,");
			accum.append("       C.POLICY_TYPE,");
			accum.append("       B.INTERNAL_ID,");
			accum.append("       B.PRODUCT_NAME,");
			// The scalar subquery returns NULL when no T_CHARGE_MODE row matches and raises a
			// database error if more than one row matches.
			accum.append("       (SELECT TPM.CHARGE_NAME");
			accum.append("          FROM T_CHARGE_MODE TPM");
			accum.append("         WHERE TPM.CHARGE_TYPE = A.RENEWAL_TYPE) CHARGE_NAME,");
			// Dates leave the database as text in YYYY-MM-DD HH24:MI:SS form, so the row maps hold
			// strings and no Java date conversion happens.
			accum.append("       TO_CHAR(A.PAIDUP_DATE, 'YYYY-MM-DD HH24:MI:SS') FEE_DATE,");
			// Amount, benefit level and unit are joined with slashes, a missing level or unit
			// shown as 0: amount 10000, level NULL and unit 5 give 10000/0/5.
			accum.append("       A.AMOUNT || '/' || NVL(A.BENEFIT_LEVEL, 0) || '/' || NVL(A.UNIT, 0) SA_LEVE_UNIT,");
			accum.append("       A.DISCOUNT_PREM CUR_DIS_PREM,");
			accum.append("       A.NEXT_DISCOUNT_PREM NEXT_DIS_PREM,");
			accum.append("       TO_CHAR(A.VALIDATE_DATE, 'YYYY-MM-DD HH24:MI:SS') VALIDATE_DATE,");
			accum.append("       TO_CHAR(A.END_DATE, 'YYYY-MM-DD HH24:MI:SS') END_DATE");
			accum.append("  FROM T_CONTRACT_PRODUCT A,");
			accum.append("       T_PRODUCT_LIFE     B,");
			accum.append("       T_CONTRACT_MASTER  C");
			accum.append(" WHERE A.POLICY_ID = C.POLICY_ID");
			accum.append("   AND A.PRODUCT_ID = B.PRODUCT_ID");
			// There is no state filter, so every product row of the policy is returned whatever
			// its liability or suspend state.
			accum.append("   AND C.POLICY_CODE = ?");

			pst = con.prepareStatement(accum.toString());
			pst.setString(1, policyCode);
			rs = pst.executeQuery();

			String policy_type = "";
			String policy_id = "";
			while (rs.next()) {
				Map map = new HashMap();
				// policy_id and policy_type are overwritten on each row, so after the loop they
				// hold the last row's values.
				policy_id = rs.getString("POLICY_ID");
				policy_type = rs.getString("POLICY_TYPE");
				map.put("ITEM_ID", rs.getString("ITEM_ID"));
				map.put("INTERNAL_ID", rs.getString("INTERNAL_ID"));
				map.put("PRODUCT_NAME", rs.getString("PRODUCT_NAME"));
				map.put("CHARGE_NAME", rs.getString("CHARGE_NAME"));
				map.put("FEE_DATE", rs.getString("FEE_DATE"));
				map.put("SA_LEVE_UNIT", rs.getString("SA_LEVE_UNIT"));
				map.put("CUR_DIS_PREM", rs.getString("CUR_DIS_PREM"));
				map.put("NEXT_DIS_PREM", rs.getString("NEXT_DIS_PREM"));
				map.put("VALIDATE_DATE", rs.getString("VALIDATE_DATE"));
				map.put("END_DATE", rs.getString("END_DATE"));
				mainList.add(map);
			}

			// getUniversalInternalList is called only when at least one row was found; for an
			// unknown policy code the result is only the header map.
			if (mainList.size() > 0) {
				// 需要返回万能账户列表
				internalMap.put("INTERNAL_LIST", getUniversalInternalList(policy_id, policy_type));
				internalList.add(internalMap);
			}

			headMap.put("RETURN_FLAG", "0");
			headMap.put("RETURN_MESSAGE", "");
			headMap.put("CHANGE_ID", "");

			list.add(headMap);
			list.addAll(mainList);
			// The final order is header, product rows, then one map whose INTERNAL_LIST entry
			// holds the universal account list.
			list.addAll(internalList);
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}


    /*取万能险险种内部id*/
    private List getUniversalInternalList(String policy_id, String policy_type) throws Exception {
        // Builds one map per fixed internal id: policy_type "1" walks five ids and "3" walks two,
        // and any other type returns an empty list without touching the database. Each id costs
        // two separate connections, one in getProductName and one in getFirstPrem. A non-numeric
        // policy_id makes Long.valueOf throw NumberFormatException in the first iteration.
        List list = new ArrayList();
        Map<String, String> map = new HashMap<String, String>();
        String[] arrayPersonal = {"1133", "1163", "1179", "1192", "1193"};
        String[] arraySilver = {"3487", "3611"};
        if ("1".equals(policy_type)) {
            for (String element : arrayPersonal) {
                // A fresh map each iteration keeps list entries from sharing one mutable map.
                map = new HashMap<String, String>();
                map.put("INTERNAL_ID", element);
                map.put("PRODUCT_NAME", getProductName(element));
                // The type literal passed on matches the branch, so getFirstPrem filters config
                // rows by the same policy type.
                map.put("FIRST_PREM", getFirstPrem(element, "1",
                    Long.valueOf(policy_id)));
                list.add(map);
            }
        } else if ("3".equals(policy_type)) {
            for (String element : arraySilver) {
                map = new HashMap<String, String>();
                map.put("INTERNAL_ID", element);
                map.put("PRODUCT_NAME", getProductName(element));
                map.put("FIRST_PREM", getFirstPrem(element, "3",
                    Long.valueOf(policy_id)));
                list.add(map);
            }
        }
        return list;
    }


    /**
     * 根据险种内部代码取险种名称
     *
     * @param internalId
     * @return
     * @throws Exception
     */
    public String getProductName(String internalId) throws Exception {
        // Returns PRODUCT_NAME from the first matching row. Any SQL failure is rethrown after
        // cleanup.
        DBean db = new DBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            db.connect();
            Connection con = db.getConnection();

            StringBuilder accum = new StringBuilder();
            accum.append("SELECT T.PRODUCT_NAME FROM T_PRODUCT_LIFE T WHERE T.INTERNAL_ID = ?");

            pst = con.prepareStatement(accum.toString());
            pst.setString(1, internalId);

            rs = pst.executeQuery();
            if (rs.next()) {
                return rs.getString(1);
            } else {
                // An unknown id yields an empty string rather than null.
                return "";
            }

        } catch (Exception e) {
            throw e;
        } finally {
            // Runs on both return paths and on exceptions, so the connection is released however
            // the method exits.
            Tools.clear(rs, pst, db);
        }

    }

    /**
     * @param addUniversal
     * @param policy_type
     * @param policy_id
     * @return java.lang.String
     * @throws Exception
     * @method: getFirstPrem
     * @describe: 取对应保单，对应万能的首次最低保费
     */
    public String getFirstPrem(String addUniversal, String policy_type,
        long policy_id) throws Exception {
        // Picks the SELECT clause by product id, then appends a shared FROM/WHERE that keeps only
        // config rows whose product appears on the policy and whose PRODUCT_TYPE equals
        // policy_type.
        DBean db = new DBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            db.connect();
            Connection con = db.getConnection();

            StringBuilder accum = new StringBuilder();
            // For these ids the column depends on isHesitatePeriod at the current time. MAX over
            // NVL always yields exactly one row, holding NULL when no config row matches.
            if ("1133".equals(addUniversal) || "3487".equals(addUniversal)) {
                if (isHesitatePeriod(policy_id, new Date())) {
                    accum.append(
                        "SELECT MAX(NVL(A.LOW_FIRST_PREM_1, 0)) FIRST_PREM");
                } else {
                    accum.append(
                        "SELECT MAX(NVL(A.LOW_FIRST_PREM_HESI_1, 0)) FIRST_PREM");
                }
            } else if ("1163".equals(addUniversal)) {
                if (isHesitatePeriod(policy_id, new Date())) {
                    accum.append(
                        "SELECT MAX(NVL(A.LOW_FIRST_PREM_2, 0)) FIRST_PREM");
                } else {
                    accum.append(
                        "SELECT MAX(NVL(A.LOW_FIRST_PREM_HESI_2, 0)) FIRST_PREM");
                }
            } else if ("1179".equals(addUniversal)) {
                // A constant with no aggregate returns one row per matching config row, so the
                // result is "10000" when at least one row matches and "" when none do.
                accum.append("SELECT 10000 FIRST_PREM");
            } else if ("1192".equals(addUniversal) || "3611".equals(addUniversal)) {
                // Same constant-select shape as above, giving "0" or "".
                accum.append("SELECT 0 FIRST_PREM");
            } else if ("1193".equals(addUniversal)) {
                accum.append("SELECT 0 FIRST_PREM");
            }
            // Each fragment starts with spaces so the concatenated SQL keeps its words apart.
            accum.append("  FROM T_INTERNET_PDT_LIM_CFG A");
            accum.append(" WHERE A.PRODUCT_ID IN");
            accum.append(
                "       (SELECT B.PRODUCT_ID FROM T_CONTRACT_PRODUCT B WHERE B.POLICY_ID = ?)");
            accum.append("   AND A.PRODUCT_TYPE = ?");

            pst = con.prepareStatement(accum.toString());
            // Bind order follows the text: the policy id goes into the subquery, the product type
            // into the outer filter.
            pst.setLong(1, policy_id);
            pst.setString(2, policy_type);

            rs = pst.executeQuery();
            // Example: for an aggregate branch with no matches the single row has a NULL
            // FIRST_PREM and "0" is returned; for a constant branch with no matches there is no
            // row and "" is returned.
            if (rs.next()) {
                return (rs.getBigDecimal("FIRST_PREM") == null ? "0" :
                    rs.getBigDecimal("FIRST_PREM").toString());
            } else {
                return "";
            }

        } catch (Exception e) {
            throw e;
        } finally {
            Tools.clear(rs, pst, db);
        }
    }

    /**
     * @param customerIds
     * @return java.util.List
     * @throws Exception
     * @method: getUniversalSurrPolicyList
     * @describe: 根据客户ID列表查询万能保单
     */
    public List getUniversalSurrPolicyList(String customerIds) throws Exception {
        // customerIds is a comma-separated list of applicant customer ids. Matching rows are
        // converted into the returned list by InternetUtil.transRowRsToList.
        List list = new ArrayList();
        DBean db = new DBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            db.connect();
            Connection con = db.getConnection();

            // 客户ID逐个作为绑定参数传入
            String[] customerIdArray = customerIds == null ? new String[0] : customerIds.split(",");
            // Example: "101, 102" splits to ["101", " 102"] and gives "?, ?". A null input gives
            // no elements and IN (NULL), which matches no row. An empty string still splits into
            // one empty element, so one placeholder is bound to "".
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < customerIdArray.length; i++) {
                placeholders.append(i == 0 ? "?" : ", ?");
            }
            if (customerIdArray.length == 0) {
                placeholders.append("NULL");
            }

            StringBuilder accum = new StringBuilder();
            accum.append(
                "SELECT TCM.POLICY_CODE, TCP.ITEM_ID, TPL.INTERNAL_ID, TPL.PRODUCT_NAME");
            accum.append("  FROM T_CONTRACT_MASTER  TCM,");
            accum.append("       T_CUSTOMER         TC,");
            accum.append("       T_CONTRACT_PRODUCT TCP,");
            accum.append("       T_PRODUCT_LIFE     TPL");
            accum.append(" WHERE TCM.APPLICANT_ID = TC.CUSTOMER_ID");
            accum.append("   AND TCM.POLICY_ID = TCP.POLICY_ID");
            accum.append("   AND TCP.PRODUCT_ID = TPL.PRODUCT_ID");
            // 合同无贷款
            accum.append("   AND PKG_LIFE_PS_PUB_LOAN.IS_POLICY_HAS_LOAN(TCM.POLICY_ID) < 1");
            // 主险
            accum.append("   AND TCP.PRODUCT_NUM = '100'");
            // Only placeholders are concatenated into the SQL. The number of "?" here must equal
            // the number of values bound in the loop below.
            accum.append("   AND TC.CUSTOMER_ID IN (" + placeholders + ")");
            accum.append("   AND TCM.POLICY_TYPE IN ('1', '3')");
            // 1有效
            accum.append("   AND TCM.LIABILITY_STATE = 1");
            // 无贷款保单
            accum.append("   AND TCM.LOAN_STATUS <> '1'");
            accum.append("   AND TCM.SUSPEND = 'N'");

            // The policy qualifies only if it has an in-force product of benefit type '41' that
            // has no deposit-list entry dated today or later (TRUNC(SYSDATE) is midnight of the
            // current day).
            accum.append("   AND EXISTS");
            accum.append(" (SELECT 1");
            accum.append("          FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B");
            accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
            accum.append("           AND A.PRODUCT_ID = B.PRODUCT_ID");
            accum.append("           AND A.LIABILITY_STATE = 1");
            accum.append("           AND B.BENEFIT_TYPE = '41'");
            accum.append("           AND NOT EXISTS");
            accum.append("         (SELECT 1");
            accum.append(
                "                  FROM T_CUST_DEPOSIT TCD, T_CUST_DEPOSIT_LIST TCDL");
            accum.append("                 WHERE TCD.ITEM_ID = A.ITEM_ID");
            accum.append("                   AND TCD.POLICY_ID = A.POLICY_ID");
            accum.append(
                "                   AND TCD.ACCOUNT_CODE = TCDL.ACCOUNT_CODE");
            accum.append(
                "                   AND TCDL.DEPOSIT_DATE >= TRUNC(SYSDATE)))");

            pst = con.prepareStatement(accum.toString());
            for (int i = 0; i < customerIdArray.length; i++) {
                // JDBC indexes start at 1. Each id is trimmed and has single quotes removed before
                // binding.
                pst.setString(i + 1, customerIdArray[i].trim().replace("'", ""));
            }

            rs = pst.executeQuery();
            list = InternetUtil.transRowRsToList(rs);
        } catch (Exception e) {
            throw e;
        } finally {
            Tools.clear(rs, pst, db);
        }
        return list;
    }

    /**
     * @param policyCode
     * @return java.util.List
     * @throws Exception
     * @method: getPolicyUniversalPartialInfo
     * @describe: 查询指定保单的万能账户信息
     */
    public List getPolicyUniversalPartialInfo(String policyCode) throws Exception {
        // Takes a single policy code and returns, per product on that policy, the item id,
        // product, a fixed account label and the value computed by the database function for that
        // ITEM_ID.
        List list = new ArrayList();
        DBean db = new DBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            db.connect();
            Connection con = db.getConnection();

            StringBuilder accum = new StringBuilder();
            accum.append("SELECT TCP.ITEM_ID,");
            accum.append("       TPL.INTERNAL_ID,");
            accum.append("       TPL.PRODUCT_NAME,");
            accum.append("       '万能账户' ACCOUNT_NAME,");
            accum.append(
                "       PKG_LIFE_PS_OMNI_PART_SURR.F_QUERY_UNIVERSAL_ACCOUNT(TCP.ITEM_ID) ACCOUNT_VALUE");
            accum.append("  FROM T_CONTRACT_MASTER TCM, T_CONTRACT_PRODUCT TCP, T_PRODUCT_LIFE TPL");
            accum.append(" WHERE TCM.POLICY_ID = TCP.POLICY_ID");
            accum.append("   AND TCP.PRODUCT_ID = TPL.PRODUCT_ID");
            accum.append("   AND TCM.POLICY_TYPE IN ('1', '3')");
            accum.append("   AND TCM.LIABILITY_STATE = 1");
            accum.append("   AND TCM.POLICY_CODE = ?");
            accum.append("   AND TCM.LOAN_STATUS <> '1'");
            accum.append("   AND TCM.SUSPEND = 'N'");
            // This filter limits the returned rows to benefit type '41' products. The EXISTS block
            // below separately checks the policy as a whole.
            accum.append("   AND TPL.BENEFIT_TYPE = '41'");

            // This block is identical to the one in getUniversalSurrPolicyList, so changes to
            // eligibility need to be made in both.
            accum.append("   AND EXISTS");
            accum.append(" (SELECT 1");
            accum.append("          FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B");
            accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
            accum.append("           AND A.PRODUCT_ID = B.PRODUCT_ID");
            accum.append("           AND A.LIABILITY_STATE = 1");
            accum.append("           AND B.BENEFIT_TYPE = '41'");
            accum.append("           AND NOT EXISTS");
            accum.append("         (SELECT 1");
            accum.append(
                "                  FROM T_CUST_DEPOSIT TCD, T_CUST_DEPOSIT_LIST TCDL");
            accum.append("                 WHERE TCD.ITEM_ID = A.ITEM_ID");
            accum.append("                   AND TCD.POLICY_ID = A.POLICY_ID");
            accum.append(
                "                   AND TCD.ACCOUNT_CODE = TCDL.ACCOUNT_CODE");
            accum.append(
                "                   AND TCDL.DEPOSIT_DATE >= TRUNC(SYSDATE)))");
            pst = con.prepareStatement(accum.toString());
            pst.setString(1, policyCode);
            rs = pst.executeQuery();
            list = InternetUtil.transRowRsToList(rs);
        } catch (Exception e) {
            throw e;
        } finally {
            Tools.clear(rs, pst, db);
        }
        return list;
    }

    /**
     * @param customerIds
     * @param actionId
     * @return java.util.List
     * @throws Exception
     * @method: getHesitateCancelList
     * @describe: 犹豫期退保/非犹豫期退保 列表查询
     */
    public List getHesitateCancelList(String customerIds, String actionId)
        throws Exception {
        // Returns a list whose element 0 is a header map and whose remaining elements are one map
        // per qualifying policy row. actionId selects which rows survive the hesitation-period
        // filter.
        List list = new ArrayList();
        List<Map> mainList = new ArrayList<Map>();
        // The header is built separately and prepended only after all rows are read.
        Map<String, Object> headMap = new HashMap<String, Object>();
        DBean db = new DBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            db.connect();
            Connection con = db.getConnection();

            // 客户ID逐个作为绑定参数传入
            String[] customerIdArray = customerIds == null ? new String[0] : customerIds.split(",");
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < customerIdArray.length; i++) {
                placeholders.append(i == 0 ? "?" : ", ?");
            }
            if (customerIdArray.length == 0) {
                placeholders.append("NULL");
            }

            StringBuilder accum = new StringBuilder();
            accum.append("SELECT T.POLICY_ID,");
            accum.append("       T.POLICY_CODE,");
            accum.append("       T.APPLICANT_ID,");
            accum.append("       T.REAL_NAME CUSTOMER_NAME,");
            accum.append("       T.ADDRESS_FEE,");
            accum.append("       T.APPLY_DATE,");
            accum.append("       T.INTERNAL_ID,");
            accum.append("       T.PRODUCT_NUM,");
            accum.append("       T.PRODUCT_NAME,");
            // Each code is joined to its description as "code:description". Oracle's || treats a
            // missing description as empty, so an unmatched code gives e.g. "5:".
            accum.append("       (T.SELL_CHANNEL || ':' ||");
            accum.append("       (SELECT T1.SELL_CHANNEL_DESC");
            accum.append("           FROM T_SELL_CHANNEL T1");
            accum.append(
                "          WHERE T1.SELL_CHANNEL = T.SELL_CHANNEL)) SELL_CHANNEL,");
            accum.append("       (T.SELL_WAY || ':' ||");
            accum.append("       (SELECT T2.WAY_NAME");
            accum.append("           FROM T_SELL_WAY T2");
            accum.append("          WHERE T2.SELL_WAY = T.SELL_WAY)) SELL_WAY,");
            accum.append("       (T.ISSUE_WAY || ':' ||");
            accum.append("       (SELECT T3.ISSUE_NAME");
            accum.append("           FROM T_ISSUE_WAY T3");
            accum.append("          WHERE T3.ISSUE_WAY = T.ISSUE_WAY)) ISSUE_WAY,");
            accum.append("       (T.LIABILITY_STATE || ':' ||");
            accum.append("       (SELECT T4.STATUS_NAME");
            accum.append("           FROM T_LIABILITY_STATUS T4");
            accum.append("          WHERE T4.STATUS_ID = T.LIABILITY_STATE)) LIABILITY_STATE,");
            // The largest PERIOD_PREM with fee type 4 and status 1, or NULL when the policy has
            // none.
            accum.append("       (SELECT MAX(TPP.PERIOD_PREM)");
            accum.append("          FROM T_POLICY_PREM TPP");
            accum.append("         WHERE TPP.POLICY_ID = T.POLICY_ID");
            accum.append("           AND TPP.FEE_TYPE = 4");
            accum.append("           AND TPP.FEE_STATUS = 1) FIRST_DISCOUNT_PREM,");
            accum.append("       T.DISCOUNT_PREM");
            accum.append(
                "  FROM (SELECT A.POLICY_ID,A.POLICY_CODE,A.APPLICANT_ID,D.REAL_NAME,A.ADDRESS_FEE,");
            accum.append(
                "               A.APPLY_DATE,A.SELL_CHANNEL,A.SELL_WAY,A.ISSUE_WAY,A.LIABILITY_STATE,");
            accum.append(
                "               C.INTERNAL_ID,C.PRODUCT_NAME,B.PRODUCT_NUM,A.DISCOUNT_PREM,");
            // RANK has no PARTITION BY, so it ranks across every row the inner query returns.
            // ROW_NUM = 1 keeps all rows tied for the lowest PRODUCT_NUM overall. Example: values
            // '100', '100', '200' get ranks 1, 1, 3, and two rows remain.
            accum.append(
                "               RANK() OVER(ORDER BY B.PRODUCT_NUM) ROW_NUM");
            accum.append(
                "          FROM T_CONTRACT_MASTER A,T_CONTRACT_PRODUCT B,T_PRODUCT_LIFE C,T_CUSTOMER D");
            accum.append("         WHERE A.POLICY_ID = B.POLICY_ID");
            accum.append("           AND B.PRODUCT_ID = C.PRODUCT_ID");
            accum.append("           AND A.APPLICANT_ID = D.CUSTOMER_ID");
            accum.append("           AND A.LIABILITY_STATE = 1");
            // '_' matches any one character, so '100' and '200' pass but '110' does not.
            accum.append("           AND B.PRODUCT_NUM LIKE '_00'");
            accum.append(
                "           AND A.APPLICANT_ID IN (" + placeholders + ")) T");

            accum.append(" WHERE ROW_NUM = 1");
            pst = con.prepareStatement(accum.toString());
            // Binds the ids into the inner query's IN list; the count must match the placeholders
            // built above.
            for (int i = 0; i < customerIdArray.length; i++) {
                pst.setString(i + 1, customerIdArray[i].trim().replace("'", ""));
            }
            rs = pst.executeQuery();
            long policyId = 0l;
            String hesitateCause = "";
            while (rs.next()) {
                Map map = new HashMap();
                policyId = rs.getLong("POLICY_ID");
                // The logged value comes from its own isHesitatePeriod call, separate from the
                // ones in the filter.
                Log.debug(InternetInterfaceDao.class,
                    "dev.user ====>>>>isHesitatePeriod:" +
                    isHesitatePeriod(policyId, new Date()));

                // With "HESITATE_CANCEL" a row is kept only when isHesitatePeriod is true. With
                // "NORMAL_CANCEL" it is kept only when it is false. Any other actionId keeps every
                // row.
                if ((!"HESITATE_CANCEL".equals(actionId) || isHesitatePeriod(policyId,
                    new Date())) && (!"NORMAL_CANCEL".equals(actionId) ||
                    !isHesitatePeriod(policyId, new Date()))) {
                    map.put("POLICY_ID", String.valueOf(policyId));
                    map.put("POLICY_CODE", rs.getString("POLICY_CODE"));
                    map.put("PRODUCT_NAME", rs.getString("PRODUCT_NAME"));
                    map.put("APPLICANT_ID", rs.getString("APPLICANT_ID"));
                    map.put("CUSTOMER_NAME", rs.getString("CUSTOMER_NAME"));
                    map.put("ADDRESS_FEE", rs.getString("ADDRESS_FEE"));
                    map.put("APPLY_DATE",
                        Tools.Date2String(rs.getDate("APPLY_DATE")));
                    map.put("INTERNAL_ID", rs.getString("INTERNAL_ID"));
                    map.put("PRODUCT_NUM", rs.getString("PRODUCT_NUM"));
                    map.put("PRODUCT_NAME", rs.getString("PRODUCT_NAME"));
                    map.put("SELL_CHANNEL", rs.getString("SELL_CHANNEL"));
                    map.put("SELL_WAY", rs.getString("SELL_WAY"));
                    map.put("ISSUE_WAY", rs.getString("ISSUE_WAY"));
                    map.put("LIABILITY_STATE",
                        rs.getString("LIABILITY_STATE"));
                    map.put("FIRST_DISCOUNT_PREM",
                        rs.getString("FIRST_DISCOUNT_PREM"));
                    map.put("DISCOUNT_PREM", rs.getString("DISCOUNT_PREM"));

                    // A non-empty cause from getHesitateCause marks the policy as not
                    // surrenderable and is passed back as the message.
                    hesitateCause = getHesitateCause(policyId, actionId);

                    if (!"".equals(hesitateCause)) {
                        map.put("SURRENDER_FLAG", "N");
                        map.put("MESSAGE", hesitateCause);
                    } else {
                        map.put("SURRENDER_FLAG", "Y");
                        map.put("MESSAGE", "");
                    }
                    mainList.add(map);

                } else {
                    // Rows that fail the filter leave no trace in the result.
                    continue;
                }
            }

            // The header is reached only when the query succeeds, so RETURN_FLAG is always "0"
            // here. Failures propagate as exceptions instead.
            headMap.put("RETURN_FLAG", "0");
            headMap.put("RETURN_MESSAGE", "");
            headMap.put("CHANGE_ID", "");
            list.add(headMap);
            // Rows follow the header in result-set order, so callers read index 0 as the header
            // and the rest as policies.
            list.addAll(mainList);
        } catch (Exception e) {
            throw e;
        } finally {
            Tools.clear(rs, pst, db);
        }
        return list;
    }
	
	/**
	 * Returns "" when all checks pass. For an actionId other than the two known values, serviceId
	 * stays 0 and sellChannel stays "", and only the checks common to both actions run.
	 */
	private String getHesitateCause(long policyId, String actionId) throws Exception {
		
		String cause = "";
		ValidateBaseDAO dao = new ValidateBaseDAO();
		InternetServiceDao idao = new InternetServiceDao();
		ContractMasterModel contractMasterModel = UnitsData
				.getContractMasterModel(policyId);

		long serviceId = 0l;
		String sellChannel = "";
		// HESITATE_CANCEL is mapped to service 201 and NORMAL_CANCEL to 202; the same id drives
		// both the channel text and the channel validation.
		if ("HESITATE_CANCEL".equals(actionId)) {
			// 犹豫期退保
			serviceId = 201L;
			sellChannel = getSellChannel(201L, 5);
		} else if ("NORMAL_CANCEL".equals(actionId)) {
			// 正常期退保
			serviceId = 202L;
			sellChannel = getSellChannel(202L, 5);		
		}
		
		// The payment-channel check runs before the sell-channel check, so its message takes
		// precedence when both fail.
		if(getCause(policyId) > 0){
			cause = "无付费通道银行的保单，不符合电话保全退保、犹豫期退保在线操作条件。";
			return cause;
		}

		// 验证保单销售渠道是否允许通过电话渠道办理此项保全
		if (isValidSellChannel(
						serviceId,
						contractMasterModel.getSellChannel().longValue(),
						5) < 1) {			
			cause =  "非" + sellChannel + "保单，电话渠道不能进行此项保全操作！";
			return cause;
		}

		// 验证保单当前是否处于暂停状态
		if ("Y".equals(contractMasterModel.getSuspend())) {
			cause = "该保单处于暂停，暂不能进行此项保全操作！";
			return cause;
		}

		// 验证保单当前是否处于终止状态
		if (contractMasterModel.getLiabilityState().intValue() == 3) {
			cause = "该保单处于终止，不能进行此项保全操作！";
			return cause;
		}

		// 查询是否超过1万退费
		BigDecimal totalCancel = getTotalCancelAmount(policyId);
		// Compares as float, so 9999.99 passes while 10000.00 is rejected.
		if(totalCancel.floatValue() >= 10000f){
			cause = "退费金额不小于１万，电话渠道不能进行此项保全操作！";
			return cause;
		}

		// The two actions need opposite free-look results: a hesitation-period surrender must fall
		// inside the period, and a normal surrender must fall outside it.
		if ("HESITATE_CANCEL".equals(actionId)) {
			// 是否是犹豫期内
			if (!isHesitatePeriod(policyId, new Date())) {
				cause = "保单超过犹豫期，不允许进行犹豫期退保操作！";
				return cause;
			}

			// 判断是否发生赔付理赔
			if (hasClaimed(policyId)) {
				cause = "该保单进行过理赔操作，电话渠道不能进行此项保全操作！";
				return cause;
			}
		} else if ("NORMAL_CANCEL".equals(actionId)) {
			// 是否犹豫期内
			if (isHesitatePeriod(policyId, new Date())) {
				cause = "保单在犹豫期内，不允许进行退保操作！";
				return cause;
			}

			// 校验保单如果在保全生效日当天或者之后存在其它保全项目，给出提示信息：该保单在保全生效日当天或之后存在有效的保全，不允许进行保全操作。
			if (checkPolicyChange(policyId)) {
				cause = "该保单在保全生效日当天或之后存在有效的保全，不允许进行保全操作！";
				return cause;
			}


			// 校验保全生效日（次日）之后是否有万能账户操作记录
			Date date = new Date();  
			// Builds a timestamp exactly one day after now without truncating the time (10:30
			// today becomes 10:30 tomorrow), unlike checkPolicyChange, which uses TRUNC(SYSDATE) +
			// 1.
			Calendar cal = Calendar.getInstance();
			Timestamp sysdate = new Timestamp(date.getTime());
			cal.setTime(sysdate);
			cal.add(Calendar.DAY_OF_MONTH, 1);
			sysdate = new Timestamp(cal.getTime().getTime());
				
			boolean hasUnivDepositAccount =  hasDepositAccountAfterNormalCancel(policyId, sysdate);
			if (hasUnivDepositAccount){
				cause = "保单在保全生效日期之后有万能账户操作记录，不允许进行保全操作！";
				return cause;
			}
		}
		
		// 查询是否有原交费帐号
		if (idao.getBalancePolicyAccInfo(contractMasterModel.getPolicyCode()) == 0) {
			cause = "无原交费帐号，电话渠道不能进行此项保全操作！";
			return cause;
		}

		// 验证保单当前是否处于质押状态
		if ("1".equals(contractMasterModel.getLoanStatus())) {
			cause = "该保单处于质押，不能进行此项保全操作！";
			return cause;
		}

		// 验证是否有应收未回销
		if (dao.hasUnpaidReceivableFee(policyId)) {
			cause = "保单存在未回销应收数据，暂不能进行此项保全操作！";
			return cause;
		}

		// 验证是否在转账途中
		boolean hasPolicyRenewalLock = ValidateBaseDAO
				.hasPolicyRenewalLock(policyId);
		if (hasPolicyRenewalLock) {
			cause = "该保单处于转账途中，暂不能进行此项保全操作！";
			return cause;
		}
		
		// Reaching here means no rule failed, so cause is still "".
		return cause;
	}
	
	/**
	 * Aggregates the first two characters of each matching channel description, joined with "/".
	 * The aggregate always yields one row; when no channel matches, that row holds null, which is
	 * returned as is.
	 */
	public String getSellChannel(long serviceId, long bizChannel) throws GenericException{
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		String result = "";		
		StringBuffer strSql = new StringBuffer(); 
		strSql.append("   select replace(wm_concat(substr(a.sell_channel_desc, 1, 2)), ',', '/')");
		strSql.append("     From t_sell_channel a, t_service_channel_cfg b                      ");
		strSql.append("    where a.sell_channel = b.sell_channel                                ");
		strSql.append("      and b.service_id = ?                                               ");
		strSql.append("      and biz_channel = ?                                                ");
		try {
			db.connect();
			conn = db.getConnection();
			psmt = conn.prepareStatement(strSql.toString());
			psmt.setLong(1, serviceId);
			psmt.setLong(2, bizChannel);
			rs = psmt.executeQuery();
			if (rs.next()) {
				result = rs.getString(1);
			}
			
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			// Releases the result set, the statement and the DBean connection whether the query
			// succeeded or failed.
			Tools.clear(rs, psmt, db);
		}
		
		return result;
	}
	
	/**
	 * 正常期退保校验保单如果在保全生效日当天或者之后存在其它保全项
	 * @param policyId
	 * @return
	 * @throws GenericException
	 */
	public boolean checkPolicyChange(long policyId) throws GenericException {
		// Every query in this class follows the same pattern: the SQL is built up front, connect
		// and query run inside try, and any failure is rethrown through ExceptionFactory.parse.
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		boolean result = false;
		
		StringBuffer strSql = new StringBuffer();
		strSql.append("   SELECT COUNT(*) as cont                         ");
		strSql.append("      FROM T_POLICY_CHANGE A                       ");
		strSql.append("     WHERE A.POLICY_ID = ?                         ");
		// Counts changes for services 307 or 202 that are not in status 4, 6 or 11 and take effect
		// from tomorrow's midnight onwards.
		strSql.append("       AND A.SERVICE_ID IN (307, 202)              ");
		strSql.append("       AND A.CHANGE_STATUS NOT IN ('4', '6', '11')");
		strSql.append("       AND A.VALIDATE_TIME >= TRUNC(SYSDATE) + 1   ");

		try {
			db.connect();
			conn = db.getConnection();

			psmt = conn.prepareStatement(strSql.toString());
			psmt.setLong(1, policyId);
			
			rs = psmt.executeQuery();
			// COUNT(*) always returns a single row, so the loop runs once and the result is true
			// only when the count is positive.
			while (rs.next()) {
				int count = rs.getInt("cont");
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, psmt, db);
		}
		return result;
	}
	
	public boolean hasDepositAccountAfterNormalCancel(long policyId, Timestamp validateTime) throws GenericException
    {
        boolean result = false;
        DBean db = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection conn = null;
        StringBuffer sql = new StringBuffer();
        try
        {
            db = new DBean();
            db.connect();
            conn = db.getConnection();
            // Counts deposit-list entries dated on or after validateTime for this policy's
            // products whose benefit_type is '41'.
            sql.append(" select count(*) ");
            sql.append(" from t_cust_deposit      a, ");
            sql.append(" \t  t_cust_deposit_list b, ");
            sql.append("      t_contract_product  c, ");
            sql.append("  \t  t_product_life      d ");
            sql.append(" where a.account_code = b.account_code ");
            sql.append("   and a.item_id = c.item_id ");
            sql.append("   and c.product_id = d.product_id ");
            sql.append("   and a.policy_id = ? ");
            sql.append("   and b.deposit_date >= ? ");
            sql.append("   and d.benefit_type = '41' ");

            ps = conn.prepareStatement(sql.toString());
            ps.setLong(1, policyId);
            ps.setTimestamp(2, validateTime);
            rs = ps.executeQuery();
            // With no row, or a count of 0, the result stays false.
            if (rs.next())
                result = rs.getInt(1) > 0;
        }
        catch (Exception e)
        {
            throw ExceptionFactory.parse(e);
        }
        finally
        {
            Tools.clear(rs, ps, db);
        }
        return result;
    }
	
	/**
	 * Static, so isHesitatePeriod-style callers can use it without an instance. It counts claim
	 * rows with case_status 10 and register_conclusion 1, joining claim policy to claim product on
	 * policy_id only.
	 */
	public static boolean hasClaimed(long policyId) throws GenericException {
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		boolean result = false;
		StringBuffer strSql = new StringBuffer();
		strSql.append(" select count(1) as cont"
					+ "\t    from t_claim_case t,"
					+ "         t_claim_policy cpp,"
					+ "         t_claim_product p"
					+ "     where t.case_id = cpp.case_id"
					+ "         and cpp.policy_id = p.policy_id "
					+ "    and t.case_status = 10"
					+ "    and p.register_conclusion = 1"
					+ "    and cpp.policy_id = ?   ");
		try {
			db.connect();
			conn = db.getConnection();

			psmt = conn.prepareStatement(strSql.toString());
			psmt.setLong(1, policyId);

			rs = psmt.executeQuery();
			while (rs.next()) {
				int count = rs.getInt("cont");
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, psmt, db);
		}
		return result;
	}
	
	/**
	 * 判断保单是否在犹豫期范围内
	 */
	public static boolean isHesitatePeriod(long policy_id, Date applyDate) throws GenericException {
		// The deadline comes from one of three branches: special-product-only policies, type "3"
		// policies accepted on or after a fixed cutoff, and all others. For example, a non-special
		// policy of type "1" accepted on day 1 and received on day 5, with issueWay not 2:
		// received+10 is day 15 and accept+30 is day 31, so the deadline is day 15.
		ContractMasterModel cmModel = UnitsData.getContractMasterModel(policy_id);
		// The issue way is read outside the try block, so its exceptions are not passed through
		// ExceptionFactory.parse.
		int issueWay = new PolicyLoanDAO().getPolicyIssueWay(policy_id);// 获取保单投保时通道
		Date freelookDate = null;
		try {
			// When only special products are held, the deadline is the earlier of received+15 and
			// accept+30, or accept+30 when there is no received date.
			if ((new PolicyLoanDAO()).checkOnlyHasSpecialProdByPol(policy_id)) {
				if (cmModel.getReceivedDate() != null) {
					Date tmpDate1 = DateUtils.addDay(cmModel.getReceivedDate(),15);
					Date tmpDate2 = DateUtils.addDay(cmModel.getAcceptDate(), 30);
					if (tmpDate1.compareTo(tmpDate2) > 0) {
						freelookDate = tmpDate2;
					} else {
						freelookDate = tmpDate1;
					}
				} else {
					freelookDate = DateUtils.addDay(cmModel.getAcceptDate(), 30);
				}
			} else {
				// 保单类型为3，且核保通过时间不早于2014年3月15日
				if ("3".equals(cmModel.getPolicyType())
				&& !(new Date(cmModel.getAcceptDate().getTime()))
						.before(DateUtils.toDate("2014-03-15", "yyyy-MM-dd"))) {
					// In this branch the policy type is "3", so the inner type-"2" test always
					// holds and only issueWay 2 changes the outcome.
					if (issueWay == 2) {// 电销，
						freelookDate = DateUtils.addDay(cmModel.getAcceptDate(),15);
					} else {
						if (!"2".equals(cmModel.getPolicyType())) {
							if (cmModel.getReceivedDate() != null) {
								Date tmpDate1 = DateUtils.addDay(cmModel.getReceivedDate(),15);
								Date tmpDate2 = DateUtils.addDay(cmModel.getAcceptDate(), 30);
								if (tmpDate1.compareTo(tmpDate2) > 0) {
									freelookDate = tmpDate2;
								} else {
									freelookDate = tmpDate1;
								}
							} else {
								freelookDate = DateUtils.addDay(cmModel.getAcceptDate(), 30);
							}
						}
					}

				} else {// 其他保单，或核保通过时间在2014年3月15日之前，走原来的流程
						// 判断新契约投保通道:电销为2,
					if (issueWay == 2) {// 电销，
						freelookDate = DateUtils.addDay(cmModel.getAcceptDate(),10);
					} else {
						// For a policy of type "2" that was not issued through issueWay 2,
						// freelookDate stays null, and the method returns false.
						if (!"2".equals(cmModel.getPolicyType())) {
							if (cmModel.getReceivedDate() != null) {
								Date tmpDate1 = DateUtils.addDay(cmModel.getReceivedDate(),10);
								Date tmpDate2 = DateUtils.addDay(cmModel.getAcceptDate(), 30);
								if (tmpDate1.compareTo(tmpDate2) > 0) {
									freelookDate = tmpDate2;
								} else {
									freelookDate = tmpDate1;
								}
							} else {
								freelookDate = DateUtils.addDay(cmModel.getAcceptDate(), 30);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		}
		// The comparison is strict, so an applyDate equal to the deadline is already outside the
		// period, and a null deadline always gives false.
		if ((freelookDate != null) && (applyDate.compareTo(freelookDate) < 0)) {
			return true;
		}
		return false;
	}


	/**
	 * @param policyCode
	 *            - 保单号
	 * @return 首项为返回头信息，其后为犹豫期内且账户余额不为0的保单信息
	 * @throws Exception
	 */
	public List getCancelAmountInfo(String policyCode) throws Exception {
		// Builds a list whose element 0 is always the header map and whose later elements are one
		// map per qualifying row. If no row qualifies, the caller still gets a one-element list
		// holding the header.
		List list = new ArrayList();
		DBean db = new DBean();
		List<Map> mainList = new ArrayList<Map>();
		Map<String, Object> headMap = new HashMap<String, Object>();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();

			StringBuilder accum = new StringBuilder();
			accum.append(" SELECT A.POLICY_ID,");
			accum.append("        A.BALANCE_PREM,");
			accum.append("        0 POLICY_COST,");// 保单费用暂时写0
			// PHYSICAL_FEE adds CHARGE_SUM only for checks whose problem has TREAT_STATUS 4; NVL
			// turns an empty sum into 0 rather than NULL.
			accum.append("        (SELECT NVL(SUM(PC.CHARGE_SUM), 0)");
			accum.append("           FROM T_POLICY_CHECK PC, T_POLICY_PROBLEM PP");
			accum.append("          WHERE PP.ITEM_ID = PC.ITEM_ID");
			accum.append("            AND PP.TREAT_STATUS = 4");
			accum.append("            AND PP.POLICY_ID = A.POLICY_ID) PHYSICAL_FEE,");// 体检费用
			// Loan principal plus interest comes from the package function, evaluated for tomorrow
			// (SYSDATE + 1) and rounded to two decimals.
			accum.append("        ROUND(PKG_LIFE_PS_PUB_LOAN.F_POLICY_CAPI_INST(A.POLICY_ID,");
			accum.append("                                                SYSDATE + 1,");
			accum.append("                                                NULL),2) LOAN_BALANCE,");// 保单贷款本息
			// PAY_MODE is always mode 3 written as "3:<mode name>", whatever the policy's own pay
			// mode is.
			accum.append("        ('3:' ||");
			accum.append("        (SELECT TPM.MODE_NAME FROM T_PAY_MODE TPM WHERE TPM.MODE_ID = 3)) PAY_MODE,");
			// In Oracle a NULL in || concatenation acts as empty text. When the outer join finds
			// no bank account, this column is therefore just ":", and the Java side maps that to
			// empty.
			accum.append("        (B.ACCOUNT_TYPE || ':' ||");
			accum.append("        (SELECT TAT.TYPE_NAME");
			accum.append("            FROM T_ACCOUNT_TYPE TAT");
			accum.append("           WHERE TAT.ACCOUNT_TYPE = B.ACCOUNT_TYPE)) ACCOUNT_TYPE,");// 帐户类型
			accum.append("        B.ACCO_NAME ACCO_OWNER_NAME,");// 账号所有人
			accum.append("        B.BANK_CODE,");// 银行代码
			accum.append("        (SELECT TB.BANK_NAME FROM T_BANK TB WHERE TB.BANK_CODE = B.BANK_CODE) BANK_NAME,");// 银行名称
			accum.append("        B.ORGAN_ID,");// 机构代码
			accum.append("        (SELECT TCO.COMPANY_NAME");
			accum.append("           FROM T_COMPANY_ORGAN TCO");
			accum.append("          WHERE TCO.ORGAN_ID = B.ORGAN_ID) ORGAN_NAME,");// 机构名称
			accum.append("        B.BANK_ACCOUNT");// 银行账号
			accum.append("   FROM T_CONTRACT_MASTER A, T_BANK_ACCOUNT B");
			accum.append("  WHERE A.POLICY_CODE = ?");
			// The (+) outer joins keep a policy row even when its bank code and account match no
			// T_BANK_ACCOUNT row; every B column is then NULL.
			accum.append("    AND A.BANK_CODE = B.BANK_CODE(+)");
			accum.append("    AND A.BANK_ACCOUNT = B.BANK_ACCOUNT(+)");
			pst = con.prepareStatement(accum.toString());
			pst.setString(1, policyCode);
			rs = pst.executeQuery();
			Map map = null;
			long policyId = 0l;
			String hesitateCause = "";
			InternetServiceDao idao = new InternetServiceDao();
			// Each row's policy is loaded through UnitsData so its policy code can be passed to
			// the balance lookup. isHesitatePeriod runs once for the debug line and again for the
			// filter, each time with a fresh Date.
			while (rs.next()) {
				map = new HashMap();
				policyId = rs.getLong("POLICY_ID");
				ContractMasterModel contractMasterModel = UnitsData
						.getContractMasterModel(policyId);
				Log.debug(InternetInterfaceDao.class,
						"dev.user ====>>>>isHesitatePeriod:" + isHesitatePeriod(policyId, new Date()));

				// 仅保留犹豫期内且账户余额不为0的保单
				if (isHesitatePeriod(policyId, new Date()) && idao.getBalancePolicyAccInfo(contractMasterModel
						.getPolicyCode()) != 0.0) {
					map.put("BALANCE_PREM", rs.getString("BALANCE_PREM"));
					map.put("POLICY_COST", rs.getString("POLICY_COST"));
					map.put("PHYSICAL_FEE", rs.getString("PHYSICAL_FEE"));
					map.put("LOAN_BALANCE", rs.getString("LOAN_BALANCE"));
					// A bare ":" means both halves of the concatenation were NULL, so it becomes
					// empty before Tools.msNull is applied.
					map.put("PAY_MODE", Tools.msNull(":".equals(rs.getString("PAY_MODE")) ? "" : rs
							.getString("PAY_MODE")));
					map.put("ACCOUNT_TYPE", Tools.msNull(":".equals(rs.getString("ACCOUNT_TYPE")) ? ""
							: rs.getString("ACCOUNT_TYPE")));
					map.put("ACCO_OWNER_NAME", Tools.msNull(rs.getString("ACCO_OWNER_NAME")));
					map.put("BANK_CODE", Tools.msNull(rs.getString("BANK_CODE")));
					map.put("BANK_NAME", Tools.msNull(rs.getString("BANK_NAME")));
					map.put("ORGAN_ID", Tools.msNull(rs.getString("ORGAN_ID")));
					map.put("ORGAN_NAME", Tools.msNull(rs.getString("ORGAN_NAME")));
					map.put("BANK_ACCOUNT", Tools.msNull(rs.getString("BANK_ACCOUNT")));
					mainList.add(map);
				}
			}

			// The header always reports flag "0" with an empty message and change id; failures
			// never reach here because they propagate as exceptions.
			headMap.put("RETURN_FLAG", "0");
			headMap.put("RETURN_MESSAGE", "");
			headMap.put("CHANGE_ID", "");

			list.add(headMap);
			list.addAll(mainList);

			return list;
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
	}

	/**
	 * 判断是否有未填写的第一次下载时间
	 * 
	 * @param policyCode
	 * @return
	 * @throws GenericException
	 */
	public Boolean checkFirstIsNull(String policyCode) throws GenericException {
		// Returns true only when a row exists and its FIRST_DOWNLOAD_TIME is NULL. An unknown
		// policy number gives false, as does a stamped one. Only the first matching row is
		// examined.
		DBean db = new DBean(); // 数据层连接对象
		Connection conn = null; // 定义数据库连接
		PreparedStatement pst = null; // 声明预处理对象
		ResultSet rs = null; // 声明结果集
		boolean flag = false;
		String sql = "SELECT A.FIRST_DOWNLOAD_TIME FROM DM_APPLICATION A WHERE A.POLNO =?";
		try {
			db.connect();
			conn = db.getConnection();
			pst = conn.prepareStatement(sql);
			pst.setString(1, policyCode);

			rs = pst.executeQuery();
			if (rs.next()) {
				flag = rs.getString(1) == null ? true : false;
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, pst, db);
		}
		return flag;
	}

	/**
	 * Writes the same timestamp to both FIRST_DOWNLOAD_TIME and LATEST_DOWNLOAD_TIME. The text
	 * must match the mask 'yyyy-mm-dd hh24:mi:ss', the same mask isValidDownloadTime tests. The
	 * update count is not checked, so an unknown policy number changes nothing and raises no
	 * error.
	 */
	public void updateFirstDownloadTime(String policyCode, String downloadTime)
			throws Exception {
		UserTransaction tran = null; // 定义数据库事务
		DBean db = new DBean(); // 数据层连接对象
		Connection conn = null; // 定义数据库连接
		PreparedStatement pst = null; // 声明预处理对象
		ResultSet rs = null; // 声明结果集
		String sql = "UPDATE DM_APPLICATION SET FIRST_DOWNLOAD_TIME=TO_DATE(?,'yyyy-mm-dd hh24:mi:ss'),LATEST_DOWNLOAD_TIME=TO_DATE(?,'yyyy-mm-dd hh24:mi:ss')  WHERE POLNO =?";
		try {
			tran = Trans.getUserTransaction();
			// The order is begin, update, commit. Any failure after begin, including a bad date
			// string rejected by TO_DATE, rolls back and is rethrown through
			// ExceptionFactory.parse.
			tran.begin();
			db.connect();
			conn = db.getConnection();
			pst = conn.prepareStatement(sql);
			pst.setString(1, downloadTime);
			pst.setString(2, downloadTime);
			pst.setString(3, policyCode);
			pst.executeUpdate();
			tran.commit();
		} catch (Exception e) {
			tran.rollback();
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, pst, db);
		}
	}

	/**
	 * Differs from updateFirstDownloadTime only in leaving FIRST_DOWNLOAD_TIME untouched; the
	 * parameter indexes shift so the policy number binds at 2.
	 */
	public void updateLatestDownloadTime(String policyCode, String downloadTime)
			throws Exception {
		UserTransaction tran = null; // 定义数据库事务
		DBean db = new DBean(); // 数据层连接对象
		Connection conn = null; // 定义数据库连接
		PreparedStatement pst = null; // 声明预处理对象
		ResultSet rs = null; // 声明结果集
		String sql = "UPDATE DM_APPLICATION SET LATEST_DOWNLOAD_TIME=TO_DATE(?,'yyyy-mm-dd hh24:mi:ss')  WHERE POLNO =?";
		try {
			tran = Trans.getUserTransaction();
			tran.begin();
			db.connect();
			conn = db.getConnection();
			pst = conn.prepareStatement(sql);
			pst.setString(1, downloadTime);
			pst.setString(2, policyCode);
			pst.executeUpdate();
			tran.commit();
		} catch (Exception e) {
			tran.rollback();
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, pst, db);
		}
	}

	/**
	 * 判断传入保单号是否有效
	 * 
	 * @param policyCode
	 *            - 保单号
	 * @return true - 是有效保单号;false-无效保单号
	 * @throws GenericException
	 */
	public Boolean isValidPolicyCode(String policyCode) throws GenericException {
		// Counts DM_APPLICATION rows for the policy number; any count above zero, including
		// duplicates, counts as valid.
		DBean db = new DBean(); // 数据层连接对象
		Connection conn = null; // 定义数据库连接
		PreparedStatement pst = null; // 声明预处理对象
		ResultSet rs = null; // 声明结果集
		boolean flag = false;
		String sql = "SELECT COUNT(1) FROM DM_APPLICATION A WHERE A.POLNO =?";
		try {
			db.connect();
			conn = db.getConnection();
			pst = conn.prepareStatement(sql);
			pst.setString(1, policyCode);

			rs = pst.executeQuery();
			if (rs.next()) {
				flag = rs.getInt(1) > 0 ? true : false;
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, pst, db);
		}
		return flag;
	}

	/**
	 * @param downloadTime
	 * @return true - 时间格式有效;false - 时间格式无效
	 */
	public Boolean isValidDownloadTime(String downloadTime) {
		// Lets the database parse the text with TO_DATE instead of parsing it in Java, so the
		// check matches exactly what the update statements accept. Every exception, whether a
		// conversion error or a connection failure, is swallowed and yields false; this method
		// never throws. A null input converts to NULL without error, still returns a row, and so
		// yields true.
		DBean db = new DBean(); // 数据层连接对象
		Connection conn = null; // 定义数据库连接
		PreparedStatement pst = null; // 声明预处理对象
		ResultSet rs = null; // 声明结果集
		boolean flag = false;
		String sql = "SELECT TO_DATE(?,'yyyy-mm-dd hh24:mi:ss') FROM DUAL";
		try {
			db.connect();
			conn = db.getConnection();
			pst = conn.prepareStatement(sql);
			pst.setString(1, downloadTime);
			rs = pst.executeQuery();
			if (rs.next()) {
				flag = true;
			}
		} catch (Exception e) {
			// 转换失败视为无效时间
		} finally {
			Tools.clear(rs, pst, db);
		}
		return flag;
	}

	/**
	 * 判断是否有效续期缓交保单
	 * 
	 * @param customerId
	 *            - 投保人客户号,逗号分割字符串
	 * @return
	 * @throws Exception
	 */
	public List getEndPremHolidayPolicyList(String customerId)
			throws Exception {
		// Returns in-force policies of the given applicants that are on premium holiday
		// (holiday_indi 'Y'), have loan_status other than 1, and whose main product (product_num
		// '100', initial_type 1) is in force with busi_type 3. Rows are turned into maps by
		// InternetUtil.transRowRsToList.
		List list = new ArrayList();
		Map map = null;
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		StringBuffer buff = new StringBuffer();
		try {
			db.connect();
			Connection con = db.getConnection();

			buff.append("  SELECT tcm.policy_code,	\n");
			buff.append(" tcp.item_id,	\n");
			buff.append(" tpl.internal_id,	\n");
			buff.append(" tpl.product_name, \n");
			buff.append(" tcm.holiday_start_date \n");
			buff.append("  from t_contract_master tcm, t_contract_product tcp, t_product_life tpl \n");
			buff.append(" where tcm.policy_id = tcp.policy_id \n");
			buff.append(" and tcp.product_id = tpl.product_id \n");
			buff.append("  and tcp.product_num = '100' \n");
			buff.append(" and tcp.initial_type = 1 \n");
			buff.append(" and tcp.liability_state = 1 \n");
			buff.append(" and tpl.busi_type = 3		\n");
			buff.append(" and tcm.loan_status <> 1	\n");
			buff.append(" and tcm.holiday_indi = 'Y'	\n");
			buff.append(" and tcm.liability_state = 1	\n");
			// 逗号分割的客户号逐个绑定
			String[] customerIds = customerId == null ? new String[] { "" } : customerId.split(",");
			StringBuilder marks = new StringBuilder();
			for (int i = 0; i < customerIds.length; i++) {
				marks.append(i == 0 ? "?" : ",?");
			}
			buff.append(" AND TCM.APPLICANT_ID in (").append(marks).append(")   \n");
			pst = con.prepareStatement(buff.toString());
			for (int i = 0; i < customerIds.length; i++) {
				pst.setString(i + 1, customerIds[i].trim());
			}

			// Logs the argument and the full SQL text at error level on every call.
			Log.error("getEndPremHolidayPolicyList.customerId>>>>>>>>>>>>>>>>>>>>>>: "+customerId);
			Log.error("getEndPremHolidayPolicyList.sql>>>>>>>>>>>>>>>>>>>>>>: "+buff.toString());
			
			rs = pst.executeQuery();
			list = InternetUtil.transRowRsToList(rs);
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}

	/**
	 * @param policyCode
	 *            - 保单号
	 * @return
	 * @throws Exception
	 */
	public List getEndPremHolidayInfo(String policyCode) throws Exception {
		// Applies the same premium-holiday filters as getEndPremHolidayPolicyList, but for one
		// policy code. It adds FEE_AMOUNT, the product's period premium, or 0 when that is NULL.
		List list = new ArrayList();
		Map map = null;
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		StringBuffer buff = new StringBuffer();
		try {
			db.connect();
			Connection con = db.getConnection();

			buff.append(" SELECT tcm.policy_code,	\n");
			buff.append(" tcp.item_id,	\n");
			buff.append(" tpl.internal_id,  \n");
			buff.append(" tpl.product_name,  \n");
			buff.append(" tcm.holiday_start_date,   \n");
			buff.append(" nvl(tcp.period_prem,0) FEE_AMOUNT  \n");
			buff.append(" from t_contract_master tcm, t_contract_product tcp, t_product_life tpl  \n");
			buff.append(" where tcm.policy_id = tcp.policy_id \n");
			buff.append(" and tcp.product_id = tpl.product_id \n");
			buff.append(" and tcp.product_num = '100' \n");
			buff.append(" and tcp.initial_type = 1 \n");
			buff.append(" and tcp.liability_state = 1 \n");
			buff.append(" and tpl.busi_type = 3 \n");
			buff.append(" and tcm.loan_status <> 1	\n");
			buff.append(" and tcm.holiday_indi = 'Y'	\n");
			buff.append(" and tcm.liability_state = 1	\n");
			buff.append(" and tcm.policy_code = ? \n");
			pst = con.prepareStatement(buff.toString());
			pst.setString(1, policyCode);
			
			Log.error("getEndPremHolidayInfo.customerId>>>>>>>>>>>>>>>>>>>>>>: "+policyCode);
			Log.error("getEndPremHolidayInfo.sql>>>>>>>>>>>>>>>>>>>>>>: "+buff.toString());

			rs = pst.executeQuery();
			list = InternetUtil.transRowRsToList(rs);
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}

	/**
	 * 获取个单下所有险种的特定帐户的红利本息合计
	 * 
	 * @param policy_id
	 *            保单id
	 * @param depositType
	 *            帐户类型
	 * @return
	 * @throws GenericException
	 */
	public double getSinglePolicyBonus(long policy_id, final int depositType)
			throws GenericException {
		// Gets the total from the database function for the policy and deposit type, then passes
		// it through Tools.getDoubleNotDischargeTail with 2 decimals. If the query returns no row,
		// the result stays 0.
		DBean db = new DBean(); // 数据层连接对象
		Connection conn = null; // 定义数据库连接
		PreparedStatement pst = null; // 声明预处理对象
		ResultSet rs = null; // 声明结果集
		double bonusValue = 0;// 记录红利
		try {
			db.connect();
			conn = db.getConnection();

			String sql = "SELECT PKG_LIFE_INTERNET.P_SINGLE_POLICY_BONUS_TMP(?,?) BONUS FROM DUAL";
			pst = conn.prepareStatement(sql);
			pst.setLong(1, policy_id);
			pst.setInt(2, depositType);
			rs = pst.executeQuery();
			if (rs.next()) {
				bonusValue = Tools.getDoubleNotDischargeTail(rs.getDouble("BONUS"), 2);
			}
			Log.debug(InternetInterfaceDao.class, "dev.user ====>>>>" 
					+ "个单下所有险种的特定帐户（depositType:" + depositType + "）的红利本息合计:" + bonusValue); 
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, pst, db);
		}
		return bonusValue;
	}

	public List<Object> successCharge(Map<String, Object> map) throws Exception {
		// Every key read below must be present and non-null. A missing one throws
		// NullPointerException from toString, which rolls the transaction back. Note the key
		// "txBank" differs in case from the others.
		List rsList = new ArrayList();
		DBean db = new DBean(); // 数据层连接对象
		Connection conn = null; // 定义数据库连接
		CallableStatement stmt = null; // 声明存储过程对象
		UserTransaction userTran = null;
		try {
			userTran = Trans.getUserTransaction();
			userTran.begin();
			db.connect();
			conn = db.getConnection();

			// 定义存储过程
			stmt = conn.prepareCall("{CALL PKG_LIFE_FOR_INTERNET.P_RENEW_SUCCESS_CHARGE(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
			// 设置传入参数
			stmt.setString(1, map.get("TX_ACC").toString());
			stmt.setString(2, map.get("txBank").toString());
			stmt.setString(3, map.get("ACT_DATE").toString());
			stmt.setString(4, map.get("FIELD_1").toString());
			stmt.setString(5, map.get("BATCH_ID").toString());
			stmt.setString(6, map.get("FEE_TYPE").toString());
			stmt.setString(7, map.get("PAY_MODE").toString());
			stmt.setString(8, map.get("TX_DUE").toString());
			stmt.setString(9, map.get("FEE_AMOUNT").toString());
			stmt.setString(10, map.get("PREM_ID").toString());
			stmt.setString(11, map.get("FEE_SOURCE").toString());
			stmt.setString(12, map.get("PAY_PARTNER").toString());
			// 设置输出参数
			stmt.registerOutParameter(13, java.sql.Types.VARCHAR);
			stmt.registerOutParameter(14, java.sql.Types.VARCHAR);
			stmt.registerOutParameter(15, java.sql.Types.VARCHAR);
			// 执行存储过程
			stmt.executeUpdate();
			// 获取存储过程输出参数
			String ERR_CODE = stmt.getString(13);
			String ERR_DESC = stmt.getString(14);
			String FEE_ID = stmt.getString(15);
			String FIELD_1 = map.get("FIELD_1").toString();
			// 拼装退参
			rsList = buildMsgMap(ERR_CODE, ERR_DESC, FIELD_1, FEE_ID);
			userTran.commit();

		} catch (Exception e) {
			userTran.rollback();
			throw e;
		} finally {
			// A CallableStatement produces no ResultSet here, so null is passed as the first
			// argument.
			Tools.clear(null, stmt, db);
		}
		return rsList;
	}

	public List<Object> dayReconciliation(Map<String, Object> paraMap) throws Exception {
		// Calls the fee-confirm procedure with policy code, fee id, status and error message. All
		// four keys must be non-null or toString throws and the transaction rolls back.
		List rsList = new ArrayList();
		DBean db = new DBean(); // 数据层连接对象
		Connection conn = null; // 定义数据库连接
		CallableStatement stmt = null; // 声明存储过程对象
		UserTransaction userTran = null;
		try {
			userTran = Trans.getUserTransaction();
			userTran.begin();
			db.connect();
			conn = db.getConnection();

			// 定义存储过程
			stmt = conn
					.prepareCall("{CALL PKG_LIFE_FOR_INTERNET.P_RENEW_FEE_CONFIRM(?,?,?,?,?,?,?)}");
			// 设置传入参数
			stmt.setString(1, paraMap.get("POLICY_CODE").toString());
			stmt.setString(2, paraMap.get("FEE_ID").toString());
			stmt.setString(3, paraMap.get("FEE_STATUS").toString());
			stmt.setString(4, paraMap.get("ERR_MSG").toString());
			// 设置输出参数
			stmt.registerOutParameter(5, java.sql.Types.VARCHAR); // subject
			stmt.registerOutParameter(6, java.sql.Types.VARCHAR); // rejectcode
			stmt.registerOutParameter(7, java.sql.Types.VARCHAR); // rejectdesc
			// 执行存储过程
			stmt.executeUpdate();
			// 获取存储过程输出参数
			String SUBJECT = stmt.getString(5);
			String REJECT_CODE = stmt.getString(6);
			String REJECT_DESC = stmt.getString(7);
			// 拼装退参
			rsList = buildMsgMapInfo(SUBJECT, REJECT_CODE, REJECT_DESC);
			userTran.commit();

		} catch (Exception e) {
			userTran.rollback();
			throw e;
		} finally {
			Tools.clear(null, stmt, db);
		}
		return rsList;
	}

	/**
	 * 判断传入的变更受理号列表是否为有效的变更受理号
	 * 
	 * @param changeIds
	 *            - 变更受理号list,逗号分割字符串
	 * @return true - 为有效的变更受理号,false-非有效的变更受理号
	 * @throws Exception
	 */
	public boolean checkChangeIds(String changeIds) throws Exception {
		// Binds one placeholder per comma-separated, trimmed id and counts matches with IN. The
		// result is true when at least one listed id exists, so "1,999" gives true even if only
		// one of them is present.
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		boolean flag = false;
		try {
			db.connect();
			Connection con = db.getConnection();
			StringBuilder accum = new StringBuilder();
			// 逗号分割的变更受理号逐个绑定
			String[] changeIdList = changeIds == null ? new String[] { "" } : changeIds.split(",");
			StringBuilder marks = new StringBuilder();
			for (int i = 0; i < changeIdList.length; i++) {
				marks.append(i == 0 ? "?" : ",?");
			}
			accum.append("SELECT COUNT(*) COUNTER FROM T_POLICY_CHANGE A WHERE A.CHANGE_ID IN ("
							+ marks + ")");
			pst = con.prepareStatement(accum.toString());
			for (int i = 0; i < changeIdList.length; i++) {
				pst.setString(i + 1, changeIdList[i].trim());
			}
			rs = pst.executeQuery();
			while (rs.next()) {
				flag = rs.getInt("COUNTER") > 0 ? true : false;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// DBean.destroyConnection is called before Tools.clear in this method and the two
			// customer checks below, unlike the other methods.
			DBean.destroyConnection();
			Tools.clear(rs, pst, db);
		}
		return flag;
	}
	
	/**
	 * 判断输入的customerID是否有效
	 * @param customerID
	 * @return-false时返回无效客户，反之为有效客户
	 * @throws Exception
	 */
	public boolean checkCustomerId(long customerID) throws Exception {
		// True when T_CUSTOMER has a row for the id with STATUS '1'; rows with any other status
		// count as invalid.
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		boolean flag = false;
		try {
			db.connect();
			Connection con = db.getConnection();
			StringBuilder accum = new StringBuilder();
			accum.append("SELECT COUNT(*) COUNTER FROM T_CUSTOMER A WHERE A.CUSTOMER_ID = ? AND A.STATUS = '1'");
			pst = con.prepareStatement(accum.toString());
			pst.setLong(1, customerID);
			rs = pst.executeQuery();
			while (rs.next()) {
				flag = rs.getInt("COUNTER") > 0 ? true : false;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, pst, db);
		}
		return flag;
	}
	
	/**
	 * 判断输入的customerID是否已存在
	 * 已存在时返回true.
	 * @param customerID
	 * @return
	 * @throws Exception
	 */
	public boolean checkCustomerIdInServ(long customerID) throws Exception {
		// True when T_INSUR_SERV_TRAN_REPO already holds any row for the customer id, regardless
		// of its other columns.
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		boolean flag = false;
		try {
			db.connect();
			Connection con = db.getConnection();
			StringBuilder accum = new StringBuilder();
			accum.append("SELECT COUNT(*) COUNTER FROM T_INSUR_SERV_TRAN_REPO T WHERE T.CUSTOMER_ID = ?");
			pst = con.prepareStatement(accum.toString());
			pst.setLong(1, customerID);
			rs = pst.executeQuery();
			while (rs.next()) {
				flag = rs.getInt("COUNTER") > 0 ? true : false;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, pst, db);
		}
		return flag;
	}


  /**
   * Looks up each policy change id with its status code and the description from T_CHANGE_STATUS;
   * the scalar subquery yields a null STATUS_NAME when a status has no description row, and rows
   * are converted by InternetUtil.transRowRsToList.
   */
  public List getPolicyChangeStatus(String changeList) throws Exception {
		List pol_change_rtn = new ArrayList();
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection conn = db.getConnection();
			StringBuilder sql  = new StringBuilder();
			sql.append("SELECT A.CHANGE_ID,A.CHANGE_STATUS,");
			sql.append("       (SELECT T.STATUS_DESC");
			sql.append("          FROM T_CHANGE_STATUS T");
			sql.append("         WHERE T.CHANGE_STATUS = A.CHANGE_STATUS) STATUS_NAME");
			sql.append("  FROM T_POLICY_CHANGE A");
			// one bind placeholder per comma-separated change id
			String[] ids = (changeList == null ? "" : changeList).split(",");
			StringBuilder marks = new StringBuilder();
			for (int i = 0; i < ids.length; i++) {
				marks.append(i == 0 ? "?" : ",?");
			}
			// Only placeholders are concatenated into the SQL, never the ids themselves; three ids
			// give "IN (?,?,?)".
			sql.append(" WHERE A.CHANGE_ID IN ("+marks+")");
			
			ps = conn.prepareStatement(sql.toString());
			for (int i = 0; i < ids.length; i++) {
				// Each id is trimmed and then stripped of single quotes at both ends, so input
				// "'C1', 'C2'" binds C1 and C2; the index is i + 1 because JDBC parameters are
				// 1-based and must line up with the marks built above.
				ps.setString(i + 1, StringUtils.strip(ids[i].trim(), "'"));
			}
			rs = ps.executeQuery();
			
			pol_change_rtn = InternetUtil.transRowRsToList(rs);	
		}catch (Exception e) {
		  	throw e;
		}finally {
			// The connection teardown and Tools.clear run whether the query succeeded or threw;
			// every method below ends with the same pair.
			DBean.destroyConnection();
			Tools.clear(rs, ps, db);
		}
		return pol_change_rtn;
	}

  
  /**
   * Reports whether customerId has a stored non-null trade password, optionally requiring it to
   * equal trans_pwd, giving one detail row per CUSTOMER_ID and PHONE_NUM pair.
   */
  public List getServiceTradePwd(long customerId,String trans_pwd) throws Exception {
		List queryResultList = new ArrayList();
		List mapList =new ArrayList();
		Map mapBasic = new HashMap();
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String query_result="";
		try {
			db.connect();
			Connection conn = db.getConnection();
			StringBuilder sql  = new StringBuilder();
			sql.append("SELECT CASE");
			sql.append("         WHEN COUNT(*) > 0 THEN");
			sql.append("          'Y'");
			sql.append("         ELSE");
			sql.append("          'N'");
			sql.append("       END QUERY_RESULT,  T.CUSTOMER_ID, T.PHONE_NUM");
			sql.append("  FROM T_INSUR_SERV_TRAN_REPO T");
			sql.append(" WHERE T.CUSTOMER_ID = ?");
			sql.append("   AND T.TRANS_PWD IS NOT NULL");
			// This condition and the bind of index 2 further down must stay paired: when trans_pwd
			// is null or empty, the SQL has one placeholder and only index 1 is bound.
			if(null!=trans_pwd && !"".equals(trans_pwd)){
				sql.append("   AND T.TRANS_PWD = ?");
			}
			// Because of the GROUP BY, a customer with no matching row produces no group at all,
			// so the list then holds only the header map; every returned group counts at least one
			// row.
			sql.append(" GROUP BY T.CUSTOMER_ID, T.PHONE_NUM");
			
			ps = conn.prepareStatement(sql.toString());
			ps.setLong(1,customerId);
			if(null!=trans_pwd && !"".equals(trans_pwd)){
				ps.setString(2,trans_pwd);
			}
			
			rs = ps.executeQuery();
			long phone_num =0;
			
			while(rs.next()) {
				Map map = new HashMap();		
				query_result = rs.getString("QUERY_RESULT");
				// getLong gives 0 for a NULL phone number, so such a row reports PHONE_NUM as "0".
				phone_num = rs.getLong("PHONE_NUM");
				map.put("QUERY_RESULT",query_result);
				map.put("PHONE_NUM",String.valueOf(phone_num));
				mapList.add(map);
			}
			
			// The header is always the success flag "0" once the query runs; detail maps follow it
			// in result-set order.
			mapBasic.put("RETURN_FLAG", "0");
			mapBasic.put("RETURN_MESSAGE", "");
			mapBasic.put("CHANGE_ID", "");

			queryResultList.add(mapBasic);
			queryResultList.addAll(mapList);
			
		}catch (Exception e) {
		  	throw e;
		}finally {
			DBean.destroyConnection();
			Tools.clear(rs, ps, db);
		}
		return queryResultList;
	}
  
  
  /**
   * Returns true when T_CERTI_TYPE has at least one row with this TYPE_ID; COUNT(*) always returns
   * exactly one row, so the loop body runs once.
   */
  public boolean checkCertiType(long certiType) throws Exception {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean result = false;
		try {
			db.connect();
			Connection conn = db.getConnection();
			StringBuilder sql  = new StringBuilder();
			sql.append("SELECT COUNT(*) COUNTER FROM T_CERTI_TYPE A WHERE A.TYPE_ID = ?");
			
			ps = conn.prepareStatement(sql.toString());
			ps.setLong(1, certiType);
			rs =  ps.executeQuery(); 
			
			while( rs.next()) {	
				 result = rs.getInt("COUNTER")>0;
			}
		}catch (Exception e) {
		  	throw e;
		}finally {
			DBean.destroyConnection();
			Tools.clear(rs, ps, db);
		}
		return result;
	}
  
  
  /**
   * Finds the customer with STATUS '1' matching all five identity fields and returns its
   * CUSTOMER_ID, read through the alias COUNTER, as a string; returns "" when nothing matches, and
   * the last row read wins if several match.
   */
  public String getCustomerID(String customer_name,String certi_type,String certi_code,String gender,String birthday) throws Exception {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String result = "";
		try {
			db.connect();
			Connection conn = db.getConnection();
			StringBuilder sql  = new StringBuilder();
			sql.append("SELECT T.CUSTOMER_ID COUNTER FROM T_CUSTOMER T WHERE T.REAL_NAME = ? AND T.GENDER = ? ");
			sql.append("AND T.BIRTHDAY = ? AND T.CERTI_TYPE = ? AND T.CERTI_CODE = ? AND T.STATUS = '1'");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, customer_name);
			ps.setString(2, gender);
			// birthday is converted by Tools.toDate before binding, and certi_type must be numeric
			// or Long.parseLong throws NumberFormatException, which the catch rethrows unchanged.
			ps.setDate(3,new java.sql.Date(Tools.toDate(birthday).getTime()));
			ps.setLong(4, Long.parseLong(certi_type));
			ps.setString(5, certi_code);
			
			rs =  ps.executeQuery(); 
			
			while( rs.next()) {	
				 result = rs.getString("COUNTER");
			}
		}catch (Exception e) {
		  	throw e;
		}finally {
			DBean.destroyConnection();
			Tools.clear(rs, ps, db);
		}
		return result;
	}
  
  /**
   * Calls P_QUERY_USER to find the service-trade user for the given identity fields and trade
   * password, returning either one error header or a success header plus one detail map with
   * customer number, registered name, card number, bound phone, password grade and
   * initial-password flag.
   */
  public List getServicePwsInfoList(Map map) throws GenericException{
		// Every listed key must be present with a non-null value; otherwise toString throws
		// NullPointerException here, outside the try, so it is not passed through
		// ExceptionFactory.parse.
		String customer_name = map.get("CUSTOMER_NAME").toString().trim();
		String certi_type = map.get("CERTI_TYPE").toString().trim();
		String certi_code = map.get("CERTI_CODE").toString().trim();
		String gender = map.get("GENDER").toString().trim();
		String birthday = map.get("BIRTHDAY").toString().trim();
		String trade_password = map.get("TRADE_PASSWORD").toString().trim();
		String biz_channel = map.get("BIZ_CHANNEL").toString().trim();
		
		List allPwsInfoList = new ArrayList();
		List detailPwsInfoList =new ArrayList();
		Map mapBasic = new HashMap();
		DBean db = new DBean();
		Connection conn = null;
		CallableStatement   ps = null;
		
		try{
			db.connect();
			conn = db.getConnection();
		   	ps=conn.prepareCall("{CALL PKG_LIFE_SERVICE_TRADE.P_QUERY_USER(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
		   	ps.setString(1,customer_name); //--客户名称
			// Blank certi_type, birthday and biz_channel are bound as SQL null; non-blank values
			// must parse as numbers, or through Tools.toDate for the birthday, and any resulting
			// exception is converted by ExceptionFactory.parse.
			ps.setBigDecimal(2,StringUtils.isBlank(certi_type)?null:new BigDecimal(certi_type)); //.NUMBER, --证件类型，可空
			ps.setString(3,certi_code); //--证件号码
			ps.setString(4,gender); //--性别
			ps.setDate(5,StringUtils.isBlank(birthday)?null:new java.sql.Date(Tools.toDate(birthday).getTime())); //--生日日期，可空
			ps.setString(6,trade_password);// --用户密码
			ps.setBigDecimal(7,StringUtils.isBlank(biz_channel)?null:new BigDecimal(biz_channel)); //--业务渠道，可空
			
			// OUT parameters must be registered before execute, and indexes 8 to 15 must match the
			// fifteen placeholders in the call string.
			ps.registerOutParameter(8, Types.NUMERIC);// OUT ,//--客户号
			ps.registerOutParameter(9, Types.VARCHAR);// OUT ,//--注册姓名
			ps.registerOutParameter(10, Types.VARCHAR);// OUT ,//--联名卡号
			ps.registerOutParameter(11, Types.NUMERIC);// OUT ,//--绑定手机号
			ps.registerOutParameter(12, Types.VARCHAR);// OUT ,//--密码级别
			ps.registerOutParameter(13, Types.VARCHAR);// OUT ,//--是否初始密码
			ps.registerOutParameter(14, Types.VARCHAR);// OUT ,//--错误代码
			ps.registerOutParameter(15, Types.VARCHAR);// OUT //--错误信息描述
			ps.execute();
		   
			String errCode = ps.getString(14);
			Log.info(InternetInterfaceDao.class, "dev.user ===>>>errCode:"+errCode+",errMsg:"+ps.getString(15));
			
			// A non-blank error code other than 160261 (the user has a password) means failure:
			// 160247 is passed through as RETURN_FLAG so callers can tell it apart, every other
			// code becomes "1", and both carry the procedure's message from parameter 15.
			if(!StringUtils.isBlank(errCode) && !"160261".equals(errCode)){
				Map errMap = new HashMap();
				if("160247".equals(errCode)){
					errMap.put("RETURN_FLAG", "160247");
					errMap.put("RETURN_MESSAGE", ps.getString(15));
					errMap.put("CHANGE_ID", "");
				}else{
					errMap.put("RETURN_FLAG", "1");
					errMap.put("RETURN_MESSAGE", ps.getString(15));
					errMap.put("CHANGE_ID", "");
				}
				allPwsInfoList.add(errMap);
			}else{
				Map map_object = new HashMap();
				map_object.put("CUSTOMER_ID",String.valueOf(ps.getLong(8)));
				map_object.put("REGISTER_NAME",StringUtils.isBlank(ps.getString(9))?"":ps.getString(9));
				map_object.put("UNICARD_NO",StringUtils.isBlank(ps.getString(10))?"":ps.getString(10));
				// getLong returns 0 for a NULL phone, so a missing phone becomes "" rather than
				// "0"; any other value is rendered as its digits.
				map_object.put("BOUND_PHONE_NO",String.valueOf(ps.getLong(11)==0?"":ps.getLong(11)));
				map_object.put("PWD_GRADE_ID",StringUtils.isBlank(ps.getString(12))?"":ps.getString(12));
				map_object.put("IS_INITIAL_PWD",StringUtils.isBlank(ps.getNString(13))?"":ps.getString(13).trim());
				if("160261".equals(errCode)){
					map_object.put("HAS_PSW", "1");
				}else{
					map_object.put("HAS_PSW", "0");
				}
				detailPwsInfoList.add(map_object);
				
				//服务头
				mapBasic.put("RETURN_FLAG", "0");
				mapBasic.put("RETURN_MESSAGE", "");
				mapBasic.put("CHANGE_ID", "");
				// The header is added before the detail map so callers always find it at index 0.
				allPwsInfoList.add(mapBasic);
				allPwsInfoList.addAll(detailPwsInfoList);
			}
			
		}catch(Exception e){
			throw ExceptionFactory.parse(e);
		}finally{
			db.destroyConnection();
			Tools.clear(null, ps,db);
		}
		return allPwsInfoList;
	}
  
  /**
   * Calls P_SEND_E_SERVICE_U for an operator user name and channel type, returning a success
   * header plus one map with the procedure's numeric resultCode and its resultMsg.
   */
  public List sendSmsValCodeForOper(Map map) throws GenericException{
		String userName = map.get("userName").toString().trim();
		String userCate = map.get("userCate").toString().trim();
		
		List allSmsInfoList = new ArrayList();
		List detailSmsInfoList =new ArrayList();
		Map mapBasic = new HashMap();
		DBean db = new DBean();
		Connection conn = null;
		CallableStatement   ps = null;
		
		try{
			db.connect();
			conn = db.getConnection();
		   	ps=conn.prepareCall("{CALL PKG_LIFE_FOR_INTERNET.P_SEND_E_SERVICE_U(?,?,?,?)}");
		   	ps.setString(1,userName);
			ps.setString(2,userCate);//,//--渠道类型
			ps.registerOutParameter(3, Types.NUMERIC);// OUT ,//--错误代码
			ps.registerOutParameter(4, Types.VARCHAR);// OUT //--错误信息描述
		   
		   	ps.execute();
		   
			// getLong reads a NULL error code as 0, so resultCode is then "0".
			long errCode = ps.getLong(3);
			Log.info(InternetInterfaceDao.class, "dev.user ===>>>errCode:"+errCode+",errMsg:"+ps.getString(4));
			
			Map map_object = new HashMap();
			// The procedure's outcome is reported only through resultCode; the header flag stays
			// "0" whenever the call itself completes, so callers must inspect resultCode.
			map_object.put("resultCode", String.valueOf(errCode));
			map_object.put("resultMsg", StringUtils.isBlank(ps.getString(4))?"":ps.getString(4));
			detailSmsInfoList.add(map_object);
			
			//服务头
			mapBasic.put("RETURN_FLAG", "0");
			mapBasic.put("RETURN_MESSAGE", "");
			mapBasic.put("CHANGE_ID", "");
			allSmsInfoList.add(mapBasic);
			allSmsInfoList.addAll(detailSmsInfoList);
			
		}catch(Exception e){
			throw ExceptionFactory.parse(e);
		}finally{
			db.destroyConnection();
			Tools.clear(null, ps,db);
		}
		return allSmsInfoList;
	}
  
  /**
   * Checks an operator's SMS code through P_CHECK_E_SERVICE_U; on success it also loads the
   * operator's roles and menus from PrivilegeConfigDAO and returns them with the customer name and
   * signing flag.
   */
  public List checkSmsValCodeForOper(Map map) throws GenericException{
		String userName = map.get("userName").toString().trim();
		String userCate = map.get("userCate").toString().trim();
		String smsCode = map.get("smsCode").toString().trim();
		
		List allCheckInfoList = new ArrayList();
		List detailCheckInfoList =new ArrayList();
		Map mapBasic = new HashMap();
		DBean db = new DBean();
		Connection conn = null;
		CallableStatement   ps = null;
		
		try{
			db.connect();
			conn = db.getConnection();
		   	ps=conn.prepareCall("{CALL PKG_LIFE_FOR_INTERNET.P_CHECK_E_SERVICE_U(?,?,?,?,?,?,?)}");
		   	ps.setString(1,userName); //--服务中心客户名
			ps.setString(2,userCate); //--渠道类型
			ps.setString(3,smsCode);//--短信验证码
			
			ps.registerOutParameter(4, Types.NUMERIC);// OUT ,//--错误代码
			ps.registerOutParameter(5, Types.VARCHAR);// OUT,//--错误信息描述
			ps.registerOutParameter(6, Types.VARCHAR);// OUT,//--客户名
			ps.registerOutParameter(7, Types.CHAR);// OUT //--签约标志
		   
		   	ps.execute();
		   
			long errCode = ps.getLong(4);
			Log.info(InternetInterfaceDao.class, "dev.user ===>>>errCode:"+errCode+",errMsg:"+ps.getString(5));
			
			// Only error code 1 counts as failure; any other value, including a NULL code read as
			// 0, takes the success branch.
			if(errCode==1L){
				Map errMap = new HashMap();
				errMap.put("RETURN_FLAG", "1");
				errMap.put("RETURN_MESSAGE", ps.getString(5));
				errMap.put("CHANGE_ID", "");
				allCheckInfoList.add(errMap);
			}else{
				PrivilegeConfigDAO ld = new PrivilegeConfigDAO();
				// Roles and menus are looked up with the same userName and userCate passed to the
				// procedure, not with the name it returns in parameter 6.
				List oloRole = ld.getRoleInfo(userName, userCate);
				List oloMen = ld.getMenuInfo(userName, userCate);
				Map map_object = new HashMap();
				map_object.put("userName", StringUtils.isBlank(ps.getString(6))?"":ps.getString(6).trim());
				map_object.put("isSign", StringUtils.isBlank(ps.getString(7))?"":ps.getString(7).trim());
				map_object.put("RoleBO", oloRole);
				map_object.put("MenuBO", oloMen);
				detailCheckInfoList.add(map_object);
				
				//服务头
				mapBasic.put("RETURN_FLAG", "0");
				mapBasic.put("RETURN_MESSAGE", "");
				mapBasic.put("CHANGE_ID", "");
				allCheckInfoList.add(mapBasic);
				allCheckInfoList.addAll(detailCheckInfoList);
			}
		}catch(Exception e){
			throw ExceptionFactory.parse(e);
		}finally{
			db.destroyConnection();
			Tools.clear(null, ps,db);
		}
		return allCheckInfoList;
	}
  
  
  /**
   * Sends an SMS code to a customer through P_SEND_E_SERVICE_C; the result has the same shape as
   * sendSmsValCodeForOper, with the outcome only in resultCode.
   */
  public List sendSmsValCodeForCust(Map map) throws GenericException{
		String customerId = map.get("customerId").toString().trim();
		String userName = map.get("userName").toString().trim();
		String subCSName = map.get("subCSName").toString().trim();
		
		List allSmsInfoList = new ArrayList();
		List detailSmsInfoList =new ArrayList();
		Map mapBasic = new HashMap();
		DBean db = new DBean();
		Connection conn = null;
		CallableStatement   ps = null;
		
		try{
			db.connect();
			conn = db.getConnection();
		   	ps=conn.prepareCall("{CALL PKG_LIFE_FOR_INTERNET.P_SEND_E_SERVICE_C(?,?,?,?,?)}");
		   	// A blank customerId is bound as -1, not SQL null; a non-numeric one makes
		   	// Long.valueOf throw, and the exception is converted by ExceptionFactory.parse.
		   	ps.setLong(1,StringUtils.isBlank(customerId)?-1L:Long.valueOf(customerId)); //.NUMBER, --客户号，可空
			ps.setString(2,userName);// --服务中心客户名
			ps.setString(3,subCSName);//,//--个险中心客户名
			ps.registerOutParameter(4, Types.NUMERIC);// OUT ,//--错误代码
			ps.registerOutParameter(5, Types.VARCHAR);// OUT //--错误信息描述
		   
		   	ps.execute();
		   
			long errCode = ps.getLong(4);
			Log.info(InternetInterfaceDao.class, "dev.user ===>>>errCode:"+errCode+",errMsg:"+ps.getString(5));
			
			Map map_object = new HashMap();
			map_object.put("resultCode", String.valueOf(errCode));
			map_object.put("resultMsg", StringUtils.isBlank(ps.getString(5))?"":ps.getString(5));
			detailSmsInfoList.add(map_object);
			
			//服务头
			mapBasic.put("RETURN_FLAG", "0");
			mapBasic.put("RETURN_MESSAGE", "");
			mapBasic.put("CHANGE_ID", "");
			allSmsInfoList.add(mapBasic);
			allSmsInfoList.addAll(detailSmsInfoList);
			
		}catch(Exception e){
			throw ExceptionFactory.parse(e);
		}finally{
			db.destroyConnection();
			Tools.clear(null, ps,db);
		}
		return allSmsInfoList;
	}
  
  /**
   * Checks a customer's SMS code through P_CHECK_E_SERVICE_C; unlike the operator check, a failure
   * is not turned into an error header, so the outcome lives only in resultCode.
   */
  public List checkSmsValCodeForCust(Map map) throws GenericException{
		String customerId = map.get("customerId").toString().trim();
		String userName = map.get("userName").toString().trim();
		String smsCode = map.get("smsCode").toString().trim();
		
		List allCheckInfoList = new ArrayList();
		List detailCheckInfoList =new ArrayList();
		Map mapBasic = new HashMap();
		DBean db = new DBean();
		Connection conn = null;
		CallableStatement   ps = null;
		
		try{
			db.connect();
			conn = db.getConnection();
		   	ps=conn.prepareCall("{CALL PKG_LIFE_FOR_INTERNET.P_CHECK_E_SERVICE_C(?,?,?,?,?)}");
		   	// Same rule as the customer send: blank customerId becomes -1.
		   	ps.setLong(1,StringUtils.isBlank(customerId)?-1L:Long.valueOf(customerId)); //.NUMBER, --客户号，可空
			ps.setString(2,userName);// --服务中心客户名
			ps.setString(3,smsCode);//,//--短信验证码
			ps.registerOutParameter(4, Types.NUMERIC);// OUT ,//--错误代码
			ps.registerOutParameter(5, Types.VARCHAR);// OUT //--错误信息描述
		   
		   	ps.execute();
		   
			long errCode = ps.getLong(4);
			Log.info(InternetInterfaceDao.class, "dev.user ===>>>errCode:"+errCode+",errMsg:"+ps.getString(5));
			
			Map map_object = new HashMap();
			map_object.put("resultCode", String.valueOf(errCode));
			map_object.put("resultMsg", StringUtils.isBlank(ps.getString(5))?"":ps.getString(5));
			detailCheckInfoList.add(map_object);
			
			//服务头
			mapBasic.put("RETURN_FLAG", "0");
			mapBasic.put("RETURN_MESSAGE", "");
			mapBasic.put("CHANGE_ID", "");
			allCheckInfoList.add(mapBasic);
			allCheckInfoList.addAll(detailCheckInfoList);
			
		}catch(Exception e){
			throw ExceptionFactory.parse(e);
		}finally{
			db.destroyConnection();
			Tools.clear(null, ps,db);
		}
		return allCheckInfoList;
	}
  
  
  
  
  /**
   * Calls P_E_SERVICE_SIGN for the operator and channel type; the header is always "0" and the
   * outcome is carried in resultCode and resultMsg.
   */
  public List easyServiceSign(Map map) throws GenericException{
		String userName = map.get("userName").toString().trim();
		String userCate = map.get("userCate").toString().trim();
		List allSignInfoList = new ArrayList();
		List detailSignInfoList =new ArrayList();
		Map mapBasic = new HashMap();
		DBean db = new DBean();
		Connection conn = null;
		CallableStatement   ps = null;
		
		try{
			db.connect();
			conn = db.getConnection();
		   	ps=conn.prepareCall("{CALL PKG_LIFE_FOR_INTERNET.P_E_SERVICE_SIGN(?,?,?,?)}");
		   	ps.setString(1,userName); //--服务中心客户名
			ps.setString(2,userCate);//,//--渠道类型
			ps.registerOutParameter(3, Types.NUMERIC);// OUT ,//--错误代码
			ps.registerOutParameter(4, Types.VARCHAR);// OUT //--错误信息描述
		   
		   	ps.execute();
		   
			long errCode = ps.getLong(3);
			Log.info(InternetInterfaceDao.class, "dev.user ===>>>errCode:"+errCode+",errMsg:"+ps.getString(4));
			
			Map map_object = new HashMap();
			map_object.put("resultCode", String.valueOf(errCode));
			map_object.put("resultMsg", StringUtils.isBlank(ps.getString(4))?"":ps.getString(4));
			detailSignInfoList.add(map_object);
			
			//服务头
			mapBasic.put("RETURN_FLAG", "0");
			mapBasic.put("RETURN_MESSAGE", "");
			mapBasic.put("CHANGE_ID", "");
			allSignInfoList.add(mapBasic);
			allSignInfoList.addAll(detailSignInfoList);
			
		}catch(Exception e){
			throw ExceptionFactory.parse(e);
		}finally{
			db.destroyConnection();
			Tools.clear(null, ps,db);
		}
		return allSignInfoList;
	}
  
  
  /**
   * Runs P_CHECK_USER_FOR_CC for a customer and returns an empty list when the procedure reports
   * no error code, otherwise a single header map.
   */
  public List checkProcess(Long customerId) throws GenericException{
		List checkList = new ArrayList();
		DBean db = new DBean();
		Connection conn = null;
		CallableStatement   ps = null;
		try{
			db.connect();
			conn = db.getConnection();
		   	ps=conn.prepareCall("{CALL PKG_LIFE_FOR_INTERNET.P_CHECK_USER_FOR_CC(?,?,?)}");
		   	// A null customerId fails on unboxing here, and the NullPointerException is converted
		   	// by ExceptionFactory.parse.
		   	ps.setLong(1,customerId); //.NUMBER, --客户号
			ps.registerOutParameter(2, Types.VARCHAR);// OUT //--错误代码
			ps.registerOutParameter(3, Types.VARCHAR);// OUT //--错误信息描述
		   
		   	ps.execute();
		   
			String errCode = ps.getString(2);
			Log.info(InternetInterfaceDao.class, "dev.user ===>>>errCode:"+errCode+",errMsg:"+ps.getString(3));
			
			// Code 160260_2 maps to RETURN_FLAG "2" and every other non-blank code to "1"; callers
			// recognise success by an empty list, not by a "0" header.
			if(!StringUtils.isBlank(errCode)){
				if("160260_2".equals(errCode)){
					Map errMap = new HashMap();
					errMap.put("RETURN_FLAG", "2");
					errMap.put("RETURN_MESSAGE", ps.getString(3));
					errMap.put("CHANGE_ID", "");
					checkList.add(errMap);
				}else{
					Map errMap = new HashMap();
					errMap.put("RETURN_FLAG", "1");
					errMap.put("RETURN_MESSAGE", ps.getString(3));
					errMap.put("CHANGE_ID", "");
					checkList.add(errMap);
				}
				
			}
			
		}catch(Exception e){
			throw ExceptionFactory.parse(e);
		}finally{
			db.destroyConnection();
			Tools.clear(null, ps,db);
		}
		return checkList;
	}
  
  /**
	 *判断输入的银行代码是否存在
	 */
	public boolean checkBankCode(String code) throws Exception {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean result = false;
		try {
			db.connect();
			Connection conn = db.getConnection();
			StringBuffer sql = new StringBuffer();
			// Counts only rows with status '1', so a bank code that exists but is not active
			// yields false; COUNT(1) returns one row, so the loop runs once.
			sql.append("SELECT COUNT(1) FROM t_bank t where t.bank_code=? AND t.status='1' ");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, code);
			rs = ps.executeQuery();
			while (rs.next()) {
				result =rs.getInt(1)>0;
			}
		} catch (Exception e) {
			// Unlike the other plain queries, failures here go through ExceptionFactory.parse
			// rather than being rethrown unchanged.
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, ps, db);
		}
		return result;
	}
	
    /**
     * 根据请求的PREM_ID，判断前三期是否有未成功的收费记录
     * 
     * @param premId
     * @return
     * @throws Exception
     */
	public boolean isExistUnsucessCollect(String premId)
	throws Exception {
		// Stays false when no earlier period matches, including when the count query returns zero.
		boolean flag = false;
		
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		// Self-join where pn is the requested premium row and po is any other period of the same
		// policy, limited to the three periods before it. Example: pn.policy_period = 10 keeps po
		// periods 7, 8 and 9. A fee_status below 1 or above 2 counts as unsuccessful.
		String sql = "Select Count(1) \n" +
        "From t_policy_prem po, t_policy_prem pn\n" +
        " where pn.prem_id = ? \n" +
        "and po.policy_id = pn.policy_id  \n" +
        "and pn.policy_period > po.policy_period \n" +
        "and po.policy_period >pn.policy_period-4 --判断前3期是否有即可\n" +
        "and (po.fee_status < 1 or po.fee_status > 2)\n"
        ;
		
		try {
			db.connect();
			Connection con = db.getConnection();
			
			pst = con.prepareStatement(sql);
            // The id is bound as an int, so a null or non-numeric premId throws
            // NumberFormatException, which the catch converts through ExceptionFactory.parse.
            pst.setInt(1, Integer.parseInt(premId));
            rs = pst.executeQuery();
            // COUNT always yields exactly one row, so the loop body runs once and sets flag only
            // for a positive count.
            while (rs.next()) {
                if (rs.getInt(1) > 0) {
                    flag = true;
                }
            }
			
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, pst, db);
		}
		
		return flag;
	}
    
    /**
     * 网销处理人工对账调账功能
     * 后台收银入账方法：P_PROCESS_LIQUIDATE_TIME
     * 
     * @param map
     * @return
     * @throws Exception
     */
	public List<Object> processLiquidateTime(Map<String, Object> map)
	throws Exception {
		// On success the list holds exactly one map carrying the procedure's three output values.
		List rsList = new ArrayList();
		DBean db = new DBean();
		Connection conn = null;
		CallableStatement stmt = null;
		UserTransaction userTran = null;
		HashMap<String, Object> hash = new HashMap<String, Object>();
		try {
			// The transaction begins before the connection is taken, so the procedure's work is
			// committed or rolled back together with userTran.
			userTran = Trans.getUserTransaction();
			userTran.begin();
			db.connect();
			conn = db.getConnection();
			// 收银入账方法
			stmt = conn.prepareCall("{CALL PKG_LIFE_FN_CONFIRM.P_PROCESS_LIQUIDATE_TIME(?,?,?,?,?)}");
			//Parm 1: request FEE_ID
			stmt.setString(1, map.get("FEE_ID").toString());
			//Parm 2: request LIQUIDATE_TIME
			stmt.setString(2, map.get("LIQUIDATE_TIME").toString());
			//Parm 3: return FEE_ID
			stmt.registerOutParameter(3, java.sql.Types.VARCHAR);
			//Parm4: return ERR_CODE
			stmt.registerOutParameter(4, java.sql.Types.VARCHAR);
			//Parm5: return ERR_DESC
			stmt.registerOutParameter(5, java.sql.Types.VARCHAR);
			stmt.executeUpdate();
			
			// Output parameters can be read only after executeUpdate. ERR_CODE and ERR_DESC go
			// back to the caller as data; the commit below runs whatever values they hold.
			hash.put("FEE_ID", stmt.getString(3));
			hash.put("ERR_CODE", stmt.getString(4));
			hash.put("ERR_DESC", stmt.getString(5));
			
			rsList.add(hash);

			userTran.commit();
		} catch (Exception e) {
			// Undoes the procedure's changes before the exception is converted and rethrown.
			userTran.rollback();
			throw ExceptionFactory.parse(e);
		} finally {
			// A null result set is passed because a callable statement produces none here.
			Tools.clear(null, stmt, db);
		}
		
		return rsList;
	}
	
  /**
   * 判断该保单是否为电子保单
   *
   * @param policyCode
   * @return boolean(true or false)
   * @throws Exception
   */
 	public boolean isElecPolicy(String policyCode) throws Exception {
	    DBean db = new DBean();
	    PreparedStatement pst = null;
	    ResultSet rs = null;
	    String str = null;
	    boolean flag = false;

	    try {
		      db.connect();
		      Connection con = db.getConnection();
		      // Returns true when any contract row has this policy code and issue_way '5'; an
		      // unknown policy code gives false, not an error.
		      String sql = "select * from t_contract_master a where a.policy_code = ? And a.issue_way = '5'";
		      pst = con.prepareStatement(sql);
		      pst.setString(1, policyCode);
		      rs = pst.executeQuery();
	
			  if (rs.next()) {
				  flag = true;
			  }
	   } catch (Exception e) {
		      Log.debug(e.getMessage());
		      throw ExceptionFactory.parse(e);
	   } finally {
		      Tools.clear(rs, pst, db);
	   }
	
	    return flag;
	  }

 	
 	/**
     * 更新电子保单下载时间
     *
     * @param policyCode
     * @param downloadTime
     * @throws Exception
     */
	public void updateElecDownloadTime(String policyCode,String downloadTime) throws Exception {
	    DBean db = new DBean();
	    PreparedStatement pst = null;
	    ResultSet rs = null;
	    String str = null;

	    try {
		      db.connect();
		      Connection con = db.getConnection();
		      // One statement sets both columns. decode keeps an existing FIRST_DOWNLOAD_TIME and
		      // fills it only when null, while LATEST_DOWNLOAD_TIME is always overwritten.
		      // downloadTime must match 'yyyy-mm-dd hh24:mi:ss' or TO_DATE fails.
		      StringBuilder accum = new StringBuilder();
			  accum.append("update t_contract_master_attach");
			  accum.append(" set (FIRST_DOWNLOAD_TIME, LATEST_DOWNLOAD_TIME) =");
			  accum.append("      (select decode(cma.FIRST_DOWNLOAD_TIME,");
			  accum.append("                     null,");
			  accum.append("                     TO_DATE(?,'yyyy-mm-dd hh24:mi:ss'),");
			  accum.append("                     cma.FIRST_DOWNLOAD_TIME),");
			  accum.append("                     TO_DATE(?,'yyyy-mm-dd hh24:mi:ss')");
			  accum.append("       from t_contract_master_attach cma, t_contract_master cm");
			  accum.append("       where cma.policy_id = cm.policy_id");
			  accum.append("       and cm.policy_code = ?)");
			  accum.append(" where policy_id in");
			  accum.append("      (select policy_id from t_contract_master where policy_code = ?)");
			  pst = con.prepareStatement(accum.toString());
			  // Bind order follows the SQL: parameters 1 and 2 are the same time (first, then
			  // latest), and 3 and 4 are the policy code for the subquery and the outer where.
			  pst.setString(1, downloadTime);
			  pst.setString(2, downloadTime);
			  pst.setString(3, policyCode);
			  pst.setString(4, policyCode);
			  // The affected row count is not checked, so a policy code with no attach row updates
			  // nothing and raises no error.
			  pst.executeUpdate();
	    } catch (Exception e) {
	      Log.debug(e.getMessage());
	      throw ExceptionFactory.parse(e);
	    } finally {
	      Tools.clear(rs, pst, db);
	    }
	}
	
	/**
	 * 【普通退保—网销】根据保单号获取保单正常退保信息
	 * 
	 * @param policyCode
	 * @return List
	 * @throws Exception
	 */
	public List getPolicyNormalCancelInfo(String policyCode) throws Exception {
		// Result layout: element 0 is headMap with the return flag, element 1 is dataMap with
		// account data and totals.
		List list = new ArrayList();
		List<Map> mainList = new ArrayList<Map>();
		Map<String, Object> headMap = new HashMap<String, Object>();
		Map<String, Object> dataMap = new HashMap<String, Object>();
		try {
			PSCalculateBean bean = new PSCalculateBean();
			InternetServiceDao idao = new InternetServiceDao();
			long policy_id = InternetServiceDao.getPolicyId(policyCode);
			// One calculation date, taken once, is used for every product of the policy.
			Date liabCalcDate = Tools.toDate(Tools.Date2String(new Date()));
			ContractMasterModel contractMasterModel = UnitsData.getContractMasterModel(policy_id);
			BigDecimal sellChannel = contractMasterModel.getSellChannel();
			// Checks run in order and the first failure throws AppException 1000043 with its
			// message. Because isValidSellChannel returns 1 when service 201 has no rows for
			// business channel 5, the sell-channel check restricts only once that pair is
			// configured.
			if (isValidSellChannel(201L, sellChannel.longValue(), 5L)<1) {
				throw new AppException(1000043L, "非配置保单");
			} else if ("Y".equals(contractMasterModel.getSuspend())// 暂停保单
					|| contractMasterModel.getLiabilityState().intValue() == 3// 终止保单
					|| "1".equals(contractMasterModel.getLoanStatus())// 质押保单
					) {
				throw new AppException(1000043L, "保单状态必须为非暂停非终止非质押状态保单");
			} else if (isHesitatePeriod(policy_id,new Date())) {// 保单在犹豫期内
				throw new AppException(1000043L, "保单必须在犹豫期外");
			} else if (idao.getBalancePolicyAccInfo(contractMasterModel
					.getPolicyCode()) == 0) {// 保单是否存在原缴费账户标志
				throw new AppException(1000043L, "保单必须存在原缴费帐号");
			}
			// One HashMap per product; each key read below must hold a BigDecimal, since a missing
			// key causes a NullPointerException on setScale.
			List liabCalcResult = bean.liabAlterCalc(new BigDecimal(policy_id),
					liabCalcDate, 0L);
			BigDecimal totalBonusBalance = new BigDecimal(0);
			BigDecimal totalTerBonusBalance = new BigDecimal(0);
			BigDecimal totalSurvivalValue = new BigDecimal(0);
			BigDecimal totalSurrValue = new BigDecimal(0);
			BigDecimal totalCancel = new BigDecimal(0);
			Iterator iter = liabCalcResult.iterator();
			while (iter.hasNext()) {
				HashMap productCalcResult = (HashMap) iter.next();
				BigDecimal otherSurrValue = ((BigDecimal) productCalcResult
						.get("rb_bonus_balance")).setScale(2, BigDecimal.ROUND_HALF_EVEN); // 其他客户回报金
				BigDecimal policyLoan = ((BigDecimal) productCalcResult
						.get("policy_loan")).setScale(2, BigDecimal.ROUND_HALF_EVEN);
				BigDecimal bonusBalance = ((BigDecimal) productCalcResult
						.get("bonus_balance")).setScale(2,
						BigDecimal.ROUND_HALF_EVEN);
				// Totals are summed from values already rounded to 2 places with half-even
				// rounding, so each total is the sum of rounded parts.
				totalBonusBalance = totalBonusBalance.add(bonusBalance);// 红利
				BigDecimal terminalBonusBalance = ((BigDecimal) productCalcResult
						.get("terminal_bonus_balance")).setScale(2,
						BigDecimal.ROUND_HALF_EVEN);//终了红利
				totalTerBonusBalance = totalTerBonusBalance.add(terminalBonusBalance);// 终了红利
				BigDecimal cancel_survival_value = ((BigDecimal) productCalcResult
						.get("cancel_survival_value")).setScale(2,
						BigDecimal.ROUND_HALF_EVEN);
				totalSurvivalValue = totalSurvivalValue
						.add(cancel_survival_value);// 生存金
				BigDecimal cancelProduct = (BigDecimal) productCalcResult
						.get("cancel_product");
				BigDecimal lackPremAndInterest = ((BigDecimal) productCalcResult
						.get("lack_prem_and_interest")).setScale(2,
						BigDecimal.ROUND_HALF_EVEN);
				// 退保金额=现金价值+红利+终了红利+其他客户回报金-保单贷款
				cancelProduct = cancelProduct.add(bonusBalance).add(
						otherSurrValue).add(terminalBonusBalance)
						.subtract(policyLoan).setScale(2,
								BigDecimal.ROUND_HALF_EVEN);
				totalSurrValue = totalSurrValue.add(cancelProduct);
				totalCancel = totalCancel.add(cancelProduct)
						.subtract(lackPremAndInterest).add(cancel_survival_value).setScale(2,
								BigDecimal.ROUND_HALF_EVEN);
			}
			// The comparison uses the float value: 9999.99 passes, 10000.00 is rejected.
			if (totalCancel.floatValue() >= 10000) {
				throw new AppException(1000043L, "保单的实际退费金额必须小于１万");
			}
			// A "0" flag with an empty message and change id reports success to the caller.
			headMap.put("RETURN_FLAG", "0");
			headMap.put("RETURN_MESSAGE", "");
			headMap.put("CHANGE_ID", "");			
			
			// dataMap is replaced by the query result; if no contract row exists it holds only the
			// five totals put below.
			dataMap = getNormalCancelInfo(policyCode);
			dataMap.put("SURR_VALUE", totalSurrValue.toString());
			dataMap.put("BONUS_VALUE", totalBonusBalance.toString());
			dataMap.put("TER_BONUS_VALUE", totalTerBonusBalance.toString());
			dataMap.put("SURVIVAL_VALUE", totalSurvivalValue.toString());
			dataMap.put("CANCEL_VALUE", totalCancel.toString());
			
			mainList.add(dataMap);
			list.add(headMap);			
			list.addAll(mainList);
		} catch (Exception e) {
			// Rethrows unchanged, so AppException messages from the checks reach the caller as
			// raised.
			throw e;
		}
		return list;
	}

    /**
     * 利用保单计算规则取得保单的退保金额(所有被保人的退保金额合计)
     * 
     * @param policyId
     * @return
     * @throws Exception
     */
	public BigDecimal getTotalCancelAmount(long policyId) throws Exception {
		// Uses the same per-product formula as getPolicyNormalCancelInfo, so both must change
		// together. It skips the eligibility checks and the 10000 limit, and returns only
		// totalCancel.
		PSCalculateBean bean = new PSCalculateBean();
		Date liabCalcDate = Tools.toDate(Tools.Date2String(new Date()));

		try {
			List liabCalcResult = bean.liabAlterCalc(new BigDecimal(policyId),
					liabCalcDate, 0L);
			BigDecimal totalBonusBalance = new BigDecimal(0);
			BigDecimal totalTerBonusBalance = new BigDecimal(0);
			BigDecimal totalSurvivalValue = new BigDecimal(0);
			BigDecimal totalSurrValue = new BigDecimal(0);
			// An empty calculation result returns this initial zero, which has scale 0 rather than
			// the 2 places of a summed total.
			BigDecimal totalCancel = new BigDecimal(0);
			Iterator iter = liabCalcResult.iterator();
			while (iter.hasNext()) {
				HashMap productCalcResult = (HashMap) iter.next();
				BigDecimal otherSurrValue = ((BigDecimal) productCalcResult
						.get("rb_bonus_balance")).setScale(2, BigDecimal.ROUND_HALF_EVEN); // 其他客户回报金
				BigDecimal policyLoan = ((BigDecimal) productCalcResult
						.get("policy_loan")).setScale(2, BigDecimal.ROUND_HALF_EVEN);
				BigDecimal bonusBalance = ((BigDecimal) productCalcResult
						.get("bonus_balance")).setScale(2,
						BigDecimal.ROUND_HALF_EVEN);
				totalBonusBalance = totalBonusBalance.add(bonusBalance);// 红利
				BigDecimal terminalBonusBalance = ((BigDecimal) productCalcResult
						.get("terminal_bonus_balance")).setScale(2,
						BigDecimal.ROUND_HALF_EVEN);//终了红利
				totalTerBonusBalance = totalTerBonusBalance.add(terminalBonusBalance);// 终了红利
				BigDecimal cancel_survival_value = ((BigDecimal) productCalcResult
						.get("cancel_survival_value")).setScale(2,
						BigDecimal.ROUND_HALF_EVEN);
				totalSurvivalValue = totalSurvivalValue
						.add(cancel_survival_value);// 生存金
				BigDecimal cancelProduct = (BigDecimal) productCalcResult
						.get("cancel_product");
				BigDecimal lackPremAndInterest = ((BigDecimal) productCalcResult
						.get("lack_prem_and_interest")).setScale(2,
						BigDecimal.ROUND_HALF_EVEN);
				// 退保金额=现金价值+红利+终了红利+其他客户回报金-保单贷款
				cancelProduct = cancelProduct.add(bonusBalance).add(
						otherSurrValue).add(terminalBonusBalance)
						.subtract(policyLoan).setScale(2,
								BigDecimal.ROUND_HALF_EVEN);
				totalSurrValue = totalSurrValue.add(cancelProduct);
				totalCancel = totalCancel.add(cancelProduct)
						.subtract(lackPremAndInterest).add(cancel_survival_value).setScale(2,
								BigDecimal.ROUND_HALF_EVEN);
			}

			return totalCancel;
		} catch (Exception e) {
			Log.debug(e.getMessage());
			throw ExceptionFactory.parse(e);
		}
	}
	
	/**
	 * 根据保单号获取保单正常退保信息（缴费方式、账户及银行信息）
	 * 
	 * @param policyCode
	 * @return Map
	 * @throws Exception
	 */
	public Map getNormalCancelInfo(String policyCode) throws Exception {
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		Map map = new HashMap();
		try {
			db.connect();
			Connection con = db.getConnection();
			StringBuilder sqlBuff = new StringBuilder();
			// The (+) outer joins keep the contract row when no bank account matches, leaving the
			// bank and organ columns null. LOAN_BALANCE is computed at SYSDATE and rounded to 2
			// places.
			sqlBuff.append("         SELECT A.POLICY_CODE,                                                                         ");
			sqlBuff.append("                A.BALANCE_PREM,                                                                      ");
		    sqlBuff.append("                ROUND(PKG_LIFE_PS_PUB_LOAN.F_POLICY_CAPI_INST(A.POLICY_ID,                                 ");
			sqlBuff.append("                                                        SYSDATE,                                 ");
			sqlBuff.append("                                                        NULL),2) LOAN_BALANCE,                          ");
			sqlBuff.append("                (A.PAY_MODE || ':' ||                                                                ");
			sqlBuff.append("                (SELECT TPM.MODE_NAME                                                                ");
			sqlBuff.append("                    FROM T_PAY_MODE TPM                                                              ");
			sqlBuff.append("                   WHERE TPM.MODE_ID = A.PAY_MODE)) PAY_MODE,                                        ");
			sqlBuff.append("                (B.ACCOUNT_TYPE || ':' ||                                                            ");
			sqlBuff.append("                (SELECT TAT.TYPE_NAME                                                                ");
			sqlBuff.append("                    FROM T_ACCOUNT_TYPE TAT                                                          ");
			sqlBuff.append("                   WHERE TAT.ACCOUNT_TYPE = B.ACCOUNT_TYPE)) ACCOUNT_TYPE,                           ");
			sqlBuff.append("                B.ACCO_NAME ACCO_OWNER_NAME,                                                         ");
			sqlBuff.append("                B.BANK_CODE,                                                                         ");
			sqlBuff.append("                (SELECT TB.BANK_NAME FROM T_BANK TB WHERE TB.BANK_CODE = B.BANK_CODE) BANK_NAME,     ");
			sqlBuff.append("                B.ORGAN_ID,                                                                          ");
			sqlBuff.append("                (SELECT TCO.COMPANY_NAME                                                             ");
			sqlBuff.append("                   FROM T_COMPANY_ORGAN TCO                                                          ");
			sqlBuff.append("                  WHERE TCO.ORGAN_ID = B.ORGAN_ID) ORGAN_NAME,                                       ");
			sqlBuff.append("                B.BANK_ACCOUNT                                                                       ");
			sqlBuff.append("           FROM T_CONTRACT_MASTER A, T_BANK_ACCOUNT B                                                ");
			sqlBuff.append("          WHERE A.POLICY_CODE = ?                                                                    ");
			sqlBuff.append("            AND A.BANK_CODE = B.BANK_CODE(+)                                                         ");
			sqlBuff.append("            AND A.BANK_ACCOUNT = B.BANK_ACCOUNT(+)                                                   ");
			pst = con.prepareStatement(sqlBuff.toString());
			pst.setString(1, policyCode);
			rs = pst.executeQuery();
			// Only the first row is read; no matching policy returns an empty map.
			if (rs.next()) {
			    // These three values skip Tools.msNull and can be null, unlike the columns below.
			    map.put("POLICY_CODE", rs.getString("POLICY_CODE")); 
			    map.put("BALANCE_PREM", rs.getString("BALANCE_PREM")); 
			    map.put("LOAN_BALANCE", rs.getString("LOAN_BALANCE")); 
			    // Oracle's || treats null as empty, so a null code with no name yields ":" alone,
			    // which is mapped to "" before Tools.msNull.
			    map.put("PAY_MODE", Tools.msNull(
			    		":".equals(rs.getString("PAY_MODE")) ? "" :
		                                     rs.getString("PAY_MODE")));
			    map.put("ACCOUNT_TYPE", Tools.msNull(
			    		":".equals(rs.getString("ACCOUNT_TYPE")) ? "" :
			    						rs.getString("ACCOUNT_TYPE"))); 
			    map.put("ACCO_OWNER_NAME", Tools.msNull(rs.getString("ACCO_OWNER_NAME"))); 
			    map.put("BANK_CODE", Tools.msNull(rs.getString("BANK_CODE"))); 
			    map.put("BANK_NAME", Tools.msNull(rs.getString("BANK_NAME")));
			    map.put("ORGAN_ID", Tools.msNull(rs.getString("ORGAN_ID"))); 
			    map.put("ORGAN_NAME", Tools.msNull(rs.getString("ORGAN_NAME"))); 
			    map.put("BANK_ACCOUNT", Tools.msNull(
			    		rs.getString("BANK_ACCOUNT"))); 
			   
			}
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return map;
	}

    /**
     * 检查销售渠道是否在该交易和业务渠道的配置中；
     * 该交易和业务渠道没有任何配置时返回1
     */
	 public int isValidSellChannel(long serviceId,long sellChannel,long bizChannel) throws Exception {
	    DBean db = new DBean();
	    PreparedStatement pst = null;
	    ResultSet rs = null;
	    PreparedStatement pst1 = null;
	    ResultSet rs1 = null;
	    int result = 0;
	    int i = 0;
	    
	    try {
	      db.connect();
	      Connection con = db.getConnection();
	      StringBuilder accum = new StringBuilder();
	      accum.append("SELECT COUNT(*) CONTER FROM T_SERVICE_CHANNEL_CFG A WHERE A.SERVICE_ID = ? AND A.BIZ_CHANNEL = ?");
	      pst = con.prepareStatement(accum.toString());
	      pst.setLong(1, serviceId);
	      pst.setLong(2, bizChannel);
	      rs = pst.executeQuery();
	      
	      while(rs.next())
	      {
	    	  // COUNT returns a single row, so i ends as that count.
	    	  i = rs.getInt(1);
	      }
	      if(i>0){
	      
		      StringBuilder accum1 = new StringBuilder();
		      accum1.append("SELECT COUNT(*) CONTER FROM T_SERVICE_CHANNEL_CFG A WHERE A.SERVICE_ID = ? AND A.BIZ_CHANNEL = ? AND A.SELL_CHANNEL = ?");
		      pst1 = con.prepareStatement(accum1.toString());
		      pst1.setLong(1, serviceId);
		      pst1.setLong(2, bizChannel);
		      pst1.setLong(3, sellChannel);
		      rs1 = pst1.executeQuery();
		      
	          while(rs1.next())
	          {
	        	  result = rs1.getInt(1);
	          }
	          // Returns from inside try; the finally block still runs and releases both statements
	          // and the connection.
	          return result;
	      }else{
	    	  result=1;
	      }
	      return result;
	             
	    } catch (Exception e) {
	      throw ExceptionFactory.parse(e);
	    } finally {
	      // The first pair is cleared with a null DBean so the connection is released only once,
	      // through the second call.
	      Tools.clear(rs, pst,null);
	      Tools.clear(rs1, pst1,db);
	    }
	 }
	 
	 
	 /**
	  * Returns the raw number of configuration rows for serviceId and bizChannel. Zero means none,
	  * with no default of 1 as in isValidSellChannel.
	  */
	 public int isValidServiceID(long serviceId,long bizChannel) throws Exception {
		    DBean db = new DBean();
		    PreparedStatement pst = null;
		    ResultSet rs = null;
		    int i = 0;
		    
		    try {
		      db.connect();
		      Connection con = db.getConnection();
		      StringBuilder accum = new StringBuilder();
		      accum.append("SELECT COUNT(*) CONTER FROM T_SERVICE_CHANNEL_CFG A WHERE A.SERVICE_ID = ? AND A.BIZ_CHANNEL = ?");
		      pst = con.prepareStatement(accum.toString());
		      pst.setLong(1, serviceId);
		      pst.setLong(2, bizChannel);
		      rs = pst.executeQuery();
		      
		      while(rs.next())
		      {
		    	  i = rs.getInt(1);
		      }
		      
		    } catch (Exception e) {
		      throw ExceptionFactory.parse(e);
		    } finally {
		      Tools.clear(rs, pst,db);
		    }
		    
		    return i;
		 }
	 	 

	
	/**
	 * Looks up one customer who is the applicant or first insured on a policy handled by the given
	 * agent and matches the supplied name, gender, birthday and certificate, and returns a
	 * one-element list holding a map of O_-prefixed fields. The map always has every key;
	 * O_ERROR_CODE is "0" when a row was found and "1" otherwise, and on "1" every other value is
	 * the empty string.
	 */
	public List lbtQuery(Map map) throws Exception {
		List list = new ArrayList();
		// The single result map; it is filled in the finally block so the keys are present no
		// matter how the try block ended.
		Map dateMap = new HashMap();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		StringBuffer buff = new StringBuffer();
		// Starts as "1" (not found) and is switched to "0" only after rs.next() succeeds.
		String o_error_code="1";
		String o_name="";
		String o_gender="";
		String o_birthday="";
		String o_marriage="";
		String o_nationality="";
		String o_smoking="";
		String o_certi_type="";
		String o_certi_no="";
		String o_certi_validate="";
		String o_seat_address="";
		String o_rela_address="";
		String o_rela_zip="";
		String o_address="";
		String o_zip="";
		String o_job_address="";
		String o_job_com="";
		String o_celler="";
		String o_tel="";
		String o_email="";
		String o_title="";
		String o_job_code="";
		String o_district_1="";
		String o_district_2="";
		String o_district_3="";
		String o_district_4="";
		String o_district_5="";
		String o_district_6="";
		String o_address_fee_district1="";
		String o_address_fee_district2="";
		String o_address_fee_district3="";
		String o_address_fee_district4="";
		String o_address_fee_district5="";
		String o_address_fee_district6="";
		String o_job_address_district1="";
		String o_job_address_district2="";
		String o_job_address_district3="";
		String o_job_address_district4="";
		String o_job_address_district5="";
		String o_job_address_district6="";
		try {
		// The connection belongs to db and is released by Tools.clear in the finally block, so it
		// is not closed here.
		db.connect();
        Connection con = db.getConnection();
        // The inner query sorts matches newest-first by accept_date and the outer rownum=1 keeps
        // only that first row; without the wrapper, rownum would be applied before the sort and
        // pick an arbitrary match.
        buff.append("  select * from   ( ");
        buff.append("   SELECT  TC.REAL_NAME, TC.GENDER, TC.BIRTHDAY, TC.MARRIAGE_ID, ");
        buff.append("           TC.NATIONALITY,TC.SMOKING,TC.CERTI_TYPE, TC.CERTI_CODE, ");
        buff.append("         TC.CERTI_VALIDATE, TC.SEAT_ADDRESS, TC.RELA_ADDRESS,  ");
        buff.append("         TC.RELA_ZIP,  TC.ZIP_1, TC.JOB_ADDRESS,   ");
        buff.append("         TC.JOB_COM, TC.CELLER, TC.TEL_1,TC.EMAIL, TC.TITLE,  TC.JOB_CODE,   ");
        buff.append("         TC.DISTRICT_1, TC.DISTRICT_2, TC.DISTRICT_3,TC.DISTRICT_4, TC.DISTRICT_5, TC.DISTRICT_6,   ");
        // The contract's ADDRESS_FEE is aliased ADDRESS_1, which is the label read into O_ADDRESS
        // below, while the zip comes from the customer's ZIP_1.
        buff.append("        T.ADDRESS_FEE ADDRESS_1,B.ADDRESS_FEE_DISTRICT1, B.ADDRESS_FEE_DISTRICT2,B.ADDRESS_FEE_DISTRICT3,     ");
        buff.append("       B.ADDRESS_FEE_DISTRICT4,B.ADDRESS_FEE_DISTRICT5,B.ADDRESS_FEE_DISTRICT6,        ");
        buff.append("      TC.JOB_ADDRESS_DISTRICT1,TC.JOB_ADDRESS_DISTRICT2,TC.JOB_ADDRESS_DISTRICT3,        ");
        buff.append("     TC.JOB_ADDRESS_DISTRICT4,TC.JOB_ADDRESS_DISTRICT5,TC.JOB_ADDRESS_DISTRICT6         ");
        buff.append("  FROM T_CONTRACT_MASTER        T,T_CONTRACT_MASTER_ATTACH B,T_CONTRACT_PRODUCT       TP,        ");
        buff.append("         T_CUSTOMER               TC WHERE T.LIABILITY_STATE = 1AND T.POLICY_ID = B.POLICY_ID      ");
        // The OR lets the customer match as either the applicant or the first insured, so one
        // policy can contribute a row for each role.
        buff.append("     AND (T.APPLICANT_ID = TC.CUSTOMER_ID OR TP.INSURED_1 = TC.CUSTOMER_ID)           ");
        buff.append("    AND T.POLICY_ID = TP.POLICY_ID  AND T.AGENT_ID = ?           ");
        buff.append("       AND T.LIABILITY_STATE = 1 AND TC.REAL_NAME = ?   AND TC.GENDER = ?          ");
        // I_BIRTHDAY must be text in YYYY-MM-DD form, for example "1980-05-17", because TO_DATE
        // parses it with that mask.
        buff.append("    AND TC.BIRTHDAY = TO_DATE(?, 'YYYY-MM-DD')  AND TC.CERTI_TYPE = ?   AND TC.CERTI_CODE = ?    order by t.accept_date desc ) where rownum=1       ");
        pst = con.prepareStatement(buff.toString());
        // I_AGENT_ID and I_CERTI_TYPE are parsed as longs, so a missing or non-numeric value
        // throws NumberFormatException before the query runs; the other inputs are bound as
        // strings, in the order of the six placeholders.
        pst.setLong(1,Long.parseLong((String)map.get("I_AGENT_ID")));
        pst.setString(2,(String)map.get("I_NAME"));
        pst.setString(3,(String)map.get("I_GENDER"));
        pst.setString(4,(String)map.get("I_BIRTHDAY"));
        pst.setLong(5,Long.parseLong((String)map.get("I_CERTI_TYPE")));
        pst.setString(6,(String)map.get("I_CERTI_NO"));
        rs = pst.executeQuery();
        
        // At most one row can come back because of rownum=1, so an if is enough.
        if(rs.next())
        {
   	     o_error_code="0";
   	     // getString returns null for SQL NULL columns, so after a match a field can be null
   	     // rather than the empty-string default.
   	     o_name = rs.getString("REAL_NAME");
   	     o_gender = rs.getString("GENDER");
   	     // BIRTHDAY is read as text without TO_CHAR, so its format is whatever the driver produces
   	     // for a date column.
   	     o_birthday = rs.getString("BIRTHDAY");
   	     o_marriage = rs.getString("MARRIAGE_ID");
   	     o_nationality = rs.getString("NATIONALITY");
   	     o_smoking = rs.getString("SMOKING");
   	     o_certi_type = rs.getString("CERTI_TYPE");
   	     o_certi_no = rs.getString("CERTI_CODE");
   	     o_certi_validate = rs.getString("CERTI_VALIDATE");
   	     o_seat_address = rs.getString("SEAT_ADDRESS");
   	     o_rela_address = rs.getString("RELA_ADDRESS");
   	     o_rela_zip = rs.getString("RELA_ZIP");
   	     o_address = rs.getString("ADDRESS_1");
   	     o_zip = rs.getString("ZIP_1");
   	     o_job_address = rs.getString("JOB_ADDRESS");
   	     o_job_com = rs.getString("JOB_COM");
   	     o_celler = rs.getString("CELLER");
   	     o_tel = rs.getString("TEL_1");
   	     o_email = rs.getString("EMAIL");
   	     o_title = rs.getString("TITLE");
   	     o_job_code = rs.getString("JOB_CODE");
   	     o_district_1 = rs.getString("DISTRICT_1");
   	     o_district_2 = rs.getString("DISTRICT_2");
   	     o_district_3 = rs.getString("DISTRICT_3");
   	     o_district_4 = rs.getString("DISTRICT_4");
   	     o_district_5 = rs.getString("DISTRICT_5");
   	     o_district_6 = rs.getString("DISTRICT_6");
   	     o_address_fee_district1 = rs.getString("ADDRESS_FEE_DISTRICT1");
   	     o_address_fee_district2 = rs.getString("ADDRESS_FEE_DISTRICT2");
   	     o_address_fee_district3 = rs.getString("ADDRESS_FEE_DISTRICT3");
   	     o_address_fee_district4 = rs.getString("ADDRESS_FEE_DISTRICT4");
   	     o_address_fee_district5 = rs.getString("ADDRESS_FEE_DISTRICT5");
   	     o_address_fee_district6 = rs.getString("ADDRESS_FEE_DISTRICT6");
   	     o_job_address_district1 = rs.getString("JOB_ADDRESS_DISTRICT1");
   	     o_job_address_district2 = rs.getString("JOB_ADDRESS_DISTRICT2");
   	     o_job_address_district3 = rs.getString("JOB_ADDRESS_DISTRICT3");
   	     o_job_address_district4 = rs.getString("JOB_ADDRESS_DISTRICT4");
   	     o_job_address_district5 = rs.getString("JOB_ADDRESS_DISTRICT5");
   	     o_job_address_district6 = rs.getString("JOB_ADDRESS_DISTRICT6");
        }
    } catch (Exception e) {
        // Rethrown unchanged; the finally block still runs, but the list is only returned on
        // success.
        throw e;
    } finally {
   	 // Runs on both success and failure, copying the current values (defaults or row data) into
   	 // the map under fixed O_ keys.
   	 dateMap.put("O_ERROR_CODE",o_error_code);
   	 dateMap.put("O_NAME",o_name);
   	 dateMap.put("O_GENDER",o_gender);
   	 dateMap.put("O_BIRTHDAY",o_birthday);
   	 dateMap.put("O_MARRIAGE",o_marriage);
   	 dateMap.put("O_NATIONALITY",o_nationality);
   	 dateMap.put("O_SMOKING",o_smoking);
   	 dateMap.put("O_CERTI_TYPE",o_certi_type);
   	 dateMap.put("O_CERTI_NO",o_certi_no);
   	 dateMap.put("O_CERTI_VALIDATE",o_certi_validate);
   	 dateMap.put("O_SEAT_ADDRESS",o_seat_address);
   	 dateMap.put("O_RELA_ADDRESS",o_rela_address);
   	 dateMap.put("O_RELA_ZIP",o_rela_zip);
   	 dateMap.put("O_ADDRESS",o_address);
   	 dateMap.put("O_ZIP",o_zip);
   	 dateMap.put("O_JOB_ADDRESS",o_job_address);
   	 dateMap.put("O_JOB_COM",o_job_com);
   	 dateMap.put("O_CELLER",o_celler);
   	 dateMap.put("O_TEL",o_tel);
   	 dateMap.put("O_EMAIL",o_email);
   	 dateMap.put("O_TITLE",o_title);
   	 dateMap.put("O_JOB_CODE",o_job_code);
   	 dateMap.put("O_DISTRICT_1",o_district_1);
   	 dateMap.put("O_DISTRICT_2",o_district_2);
   	 dateMap.put("O_DISTRICT_3",o_district_3);
   	 dateMap.put("O_DISTRICT_4",o_district_4);
   	 dateMap.put("O_DISTRICT_5",o_district_5);
   	 dateMap.put("O_DISTRICT_6",o_district_6);
   	 dateMap.put("O_ADDRESS_FEE_DISTRICT1",o_address_fee_district1);
   	 dateMap.put("O_ADDRESS_FEE_DISTRICT2",o_address_fee_district2);
   	 dateMap.put("O_ADDRESS_FEE_DISTRICT3",o_address_fee_district3);
   	 dateMap.put("O_ADDRESS_FEE_DISTRICT4",o_address_fee_district4);
   	 dateMap.put("O_ADDRESS_FEE_DISTRICT5",o_address_fee_district5);
   	 dateMap.put("O_ADDRESS_FEE_DISTRICT6",o_address_fee_district6);
   	 dateMap.put("O_JOB_ADDRESS_DISTRICT1",o_job_address_district1);
   	 dateMap.put("O_JOB_ADDRESS_DISTRICT2",o_job_address_district2);
   	 dateMap.put("O_JOB_ADDRESS_DISTRICT3",o_job_address_district3);
   	 dateMap.put("O_JOB_ADDRESS_DISTRICT4",o_job_address_district4);
   	 dateMap.put("O_JOB_ADDRESS_DISTRICT5",o_job_address_district5);
   	 dateMap.put("O_JOB_ADDRESS_DISTRICT6",o_job_address_district6);
   	 // The list always carries exactly this one map when returned.
   	 list.add(dateMap);
   	 // Releases the ResultSet, statement and connection; rs and pst may still be null if connect
   	 // or prepare failed.
   	 Tools.clear(rs, pst, db);
    }
		// Reached only when no exception was thrown.
		return list;
	}

	/**
	 * Returns the level name (as CUST_LEVEL) and CUST_POINTS_GB for each customer whose id appears
	 * in the comma-separated customerId, one row per matching customer, converted by
	 * InternetUtil.transRowRsToList.
	 */
	public List getCustPoints(String customerId)throws Exception{
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
		db.connect();
        Connection con = db.getConnection();
		// Ids are bound as parameters rather than concatenated into the SQL, so the statement text
		// only varies with the number of ids.
		StringBuilder accum = new StringBuilder();

		accum.append("SELECT B.LEVEL_NAME CUST_LEVEL, A.CUST_POINTS_GB");
		accum.append("  FROM T_CUSTOMER A, T_CUST_LEVEL B");
		accum.append(" WHERE A.CUST_LEVEL = B.CUST_LEVEL");
		// The join to T_CUST_LEVEL drops customers whose CUST_LEVEL has no matching level row.
		accum.append("   AND A.CUSTOMER_ID IN (");
		// one bind variable per comma-separated customer id
		String[] customerIds = customerId == null ? new String[0] : customerId.split(",");
		// The first placeholder has no leading comma; for "12, 34" this appends "?, ?".
		for (int k = 0; k < customerIds.length; k++) {
			accum.append(k == 0 ? "?" : ", ?");
		}
		// Only a null customerId gives zero ids; "IN (NULL)" keeps the SQL valid and matches no
		// row, so an empty list results. An empty string still splits into one empty id.
		if (customerIds.length == 0) {
			accum.append("NULL");
		}
		accum.append(")");
		
		pst = con.prepareStatement(accum.toString());
		// Bind positions are 1-based and follow the split order; each id is trimmed, so "12, 34"
		// binds "12" and "34".
		for (int k = 0; k < customerIds.length; k++) {
			pst.setString(k + 1, customerIds[k].trim());
		}
		rs = pst.executeQuery();
		// Replaces the initially created empty list with the converted result.
		list = InternetUtil.transRowRsToList(rs);
		
		}catch (Exception e) {
            throw e;
        } finally {
          // Always releases resources; rs and pst may be null if an earlier step failed.
          Tools.clear(rs, pst, db);
       }
		
		return list;
	}

	
/**
 * Lists renewal premium records due by tomorrow for a fixed product line, optionally narrowed by
 * party number, fee status, organisation subtree, name and policy code; empty or null filter
 * arguments, as judged by StringUtil.isNotEmpty, add no condition. Returns a map whose
 * "recordInfo" key holds one map per premium row, each with a nested "recordInfoSub" list.
 */
public Map  renewalPayRecord(String organId,String realName,String policyCode,String partyNo,String feeStatus) throws Exception{
    
    List recordInfo = new ArrayList();
    Map returnMap = new HashMap();
    List recordInfoSub = new ArrayList(); 
    List list= new ArrayList(); 
    Map map =null;
    DBean db = new DBean();
    
    PreparedStatement sonpst = null;
    ResultSet sonrs = null;
    PreparedStatement pst = null;
    ResultSet rs = null;
    try{
          db.connect();
          Connection con = db.getConnection();
          StringBuilder sqlBuff = new StringBuilder();
          StringBuilder sqlBuffSub = new StringBuilder();
          // The columns selected here are the labels read back by rs.getString in the loop below,
          // so renaming an alias means changing both places.
          sqlBuff.append(" SELECT TPP.PREM_ID,                                                   ");
          sqlBuff.append("         CM.POLICY_CODE,                                               ");
          sqlBuff.append("         CM.LIABILITY_STATE,                                           ");
          sqlBuff.append("         TPF.PRODUCT_NAME,                                             ");
          sqlBuff.append("         TBR.REAL_NAME TBR_NAME,                                       ");
          sqlBuff.append("         TBR.CERTI_TYPE TBR_CERTI_TYPE,                                ");
          sqlBuff.append("         TBR.CERTI_CODE TBR_CERTI_CODE,                                ");
          sqlBuff.append("         BBR.REAL_NAME BBR_NAME,                                       ");
          sqlBuff.append("         CM.BANK_CODE,                                                 ");
          sqlBuff.append("         TBA.PROVINCE_CODE,                                            ");
          sqlBuff.append("         TBA.CITY_CODE,                                                ");
          sqlBuff.append("         CM.BANK_ACCOUNT,                                              ");
          sqlBuff.append("         TBA.ACCO_NAME,                                                ");
          sqlBuff.append("         TBR.CELLER,                                                   ");
          sqlBuff.append("         TPP.PERIOD_PREM,                                              ");
          // OFFSET_PREM is the part of the period premium not yet covered, for example PERIOD_PREM
          // 1000 and ACTUAL_PREM 800 give 200.
          sqlBuff.append("         (TPP.PERIOD_PREM - TPP.ACTUAL_PREM) OFFSET_PREM,              ");
          sqlBuff.append("         TPP.ACTUAL_PREM,                                              ");
          sqlBuff.append("         TO_CHAR(CM.VALIDATE_DATE, 'yyyy-MM-dd') VALIDATE_DATE,        ");
          sqlBuff.append("         TPP.DUE_TIME,                                                 ");
          sqlBuff.append("         TO_CHAR(TCP.PAIDUP_DATE, 'yyyy-MM-dd') PAIDUP_DATE,           ");
          sqlBuff.append("         TCM1.CHARGE_NAME,                                             ");
          sqlBuff.append("         TPP.POLICY_PERIOD,                                            ");
          sqlBuff.append("         TLS.STATUS_NAME,                                              ");
          sqlBuff.append("         TPP.FEE_STATUS,                                               ");
          sqlBuff.append("         TFS.STATUS_NAME FEE_STATUS_NAME,                              ");
          sqlBuff.append("         TPP.PREM_SOURCE,                                              ");
          // Correlated subquery: returns the source description for the row's PREM_SOURCE, or null
          // when no source row matches.
          sqlBuff.append("        (select source_desc  from t_prem_source  where  source_id=TPP.prem_source)  SOURCE_DESC ");
          sqlBuff.append("    FROM T_CONTRACT_MASTER  CM,                                        ");
          sqlBuff.append("         T_CONTRACT_PRODUCT TCP,                                       ");
          sqlBuff.append("         T_CUSTOMER         TBR,                                       ");
          sqlBuff.append("         T_CUSTOMER         BBR,                                       ");
          sqlBuff.append("         T_POLICY_PREM      TPP,                                       ");
          sqlBuff.append("         T_PRODUCT_LIFE     TPF,                                       ");
          sqlBuff.append("         T_CHARGE_MODE      TCM1,                                      ");
          sqlBuff.append("         T_LIABILITY_STATUS TLS,                                       ");
          sqlBuff.append("         T_BANK_ACCOUNT     TBA,                                       ");
          sqlBuff.append("         T_FEE_STATUS       TFS                                        ");
          sqlBuff.append("   WHERE CM.POLICY_ID = TCP.POLICY_ID                                  ");
          sqlBuff.append("     AND CM.APPLICANT_ID = TBR.CUSTOMER_ID                             ");
          sqlBuff.append("     AND TCP.INSURED_1 = BBR.CUSTOMER_ID                               ");
          sqlBuff.append("     AND CM.POLICY_ID = TPP.POLICY_ID                                  ");
          sqlBuff.append("     AND TCP.PRODUCT_ID = TPF.PRODUCT_ID                               ");
          sqlBuff.append("     AND TCP.RENEWAL_TYPE = TCM1.CHARGE_TYPE                           ");
          sqlBuff.append("     AND CM.LIABILITY_STATE = TLS.STATUS_ID                            ");
          // The (+) marks make the bank-account join outer, so policies with no matching account
          // row still appear, with null PROVINCE_CODE, CITY_CODE and ACCO_NAME.
          sqlBuff.append("     AND CM.BANK_CODE = TBA.BANK_CODE(+)                               ");
          sqlBuff.append("     AND CM.BANK_ACCOUNT = TBA.BANK_ACCOUNT(+)                         ");
          sqlBuff.append("     AND TPP.FEE_STATUS = TFS.STATUS_ID                                ");
          // These fixed conditions are always applied; DUE_TIME <= SYSDATE + 1 keeps premiums due
          // up to one day after the database's current time.
          sqlBuff.append("     AND TCP.PRODUCT_NUM = '100'                                       ");
          sqlBuff.append("     AND TPP.FEE_TYPE = 24                                             ");
          sqlBuff.append("     AND TPP.FEE_STATUS IN (0, 1, 3, 4, 6)                             ");
          sqlBuff.append("     AND TPP.DUE_TIME <= SYSDATE + 1                                   ");
          // Each optional filter appends its placeholders here in the same order as the binding
          // block below; the two blocks must be kept in step or values land in the wrong
          // positions.
          if(StringUtil.isNotEmpty(partyNo))
            {
          sqlBuff.append("     AND (TBR.PARTY_NO = ? OR BBR.PARTY_NO = ?)                        ");
            }
          if(StringUtil.isNotEmpty(feeStatus))
          {
          sqlBuff.append("     AND TPP.FEE_STATUS = ?                                            ");
          }
          // The organisation filter takes the given organ and every descendant via START WITH /
          // CONNECT BY over PARENT_ID.
          if(StringUtil.isNotEmpty(organId))
          {
          sqlBuff.append("     AND CM.ORGAN_ID IN                                            ");
          sqlBuff.append("         (SELECT CO.ORGAN_ID                                       ");
          sqlBuff.append("            FROM T_COMPANY_ORGAN CO                                ");
          sqlBuff.append("           START WITH CO.ORGAN_ID = ?                              ");
          sqlBuff.append("          CONNECT BY CO.PARENT_ID = PRIOR CO.ORGAN_ID)             ");
          }
          if(StringUtil.isNotEmpty(realName))
          {
          sqlBuff.append("     AND (TBR.REAL_NAME = ? OR BBR.REAL_NAME = ?)                  ");
          }
          if(StringUtil.isNotEmpty(policyCode))
          {
          sqlBuff.append("     AND CM.POLICY_CODE = ?                                        ");
          }
         
          pst = con.prepareStatement(sqlBuff.toString());
          // Running placeholder index. With partyNo and policyCode set and the rest empty, partyNo
          // goes to 1 and 2 and policyCode to 3.
          int i=1;
          // Party number and real name each fill two placeholders because they match either the
          // applicant (TBR) or the insured (BBR).
          if(StringUtil.isNotEmpty(partyNo))
          {
              pst.setString(i++,partyNo);
              pst.setString(i++,partyNo);
          }
          if(StringUtil.isNotEmpty(feeStatus))
          {
              pst.setString(i++,feeStatus);
          }
          if(StringUtil.isNotEmpty(organId))
          {
              pst.setString(i++,organId);
          }
          if(StringUtil.isNotEmpty(realName))
          {
              pst.setString(i++,realName);
              pst.setString(i++,realName);
          }
          if(StringUtil.isNotEmpty(policyCode))
          {
              pst.setString(i++,policyCode);
          }        
          rs = pst.executeQuery();
         
          // Each row becomes a new map of string values, so numeric and date columns arrive as
          // driver-formatted text.
          while (rs.next()) { 
              map = new  HashMap();
                  map.put("PREM_ID", rs.getString("PREM_ID"));
                  map.put("POLICY_CODE", rs.getString("POLICY_CODE"));
                  map.put("LIABILITY_STATE", rs.getString("LIABILITY_STATE"));
                  map.put("PRODUCT_NAME", rs.getString("PRODUCT_NAME"));
                  map.put("TBR_NAME", rs.getString("TBR_NAME"));
                  map.put("TBR_CERTI_TYPE", rs.getString("TBR_CERTI_TYPE"));
                  map.put("TBR_CERTI_CODE", rs.getString("TBR_CERTI_CODE"));
                  map.put("BBR_NAME", rs.getString("BBR_NAME"));
                  map.put("BANK_CODE", rs.getString("BANK_CODE"));
                  map.put("PROVINCE_CODE", rs.getString("PROVINCE_CODE"));
                  map.put("CITY_CODE", rs.getString("CITY_CODE"));
                  map.put("BANK_ACCOUNT", rs.getString("BANK_ACCOUNT"));
                  map.put("ACCO_NAME", rs.getString("ACCO_NAME"));
                  map.put("CELLER", rs.getString("CELLER"));
                  map.put("PERIOD_PREM", rs.getString("PERIOD_PREM"));
                  map.put("OFFSET_PREM", rs.getString("OFFSET_PREM"));
                  map.put("ACTUAL_PREM", rs.getString("ACTUAL_PREM"));
                  map.put("VALIDATE_DATE", rs.getString("VALIDATE_DATE"));
                  map.put("DUE_TIME", rs.getString("DUE_TIME"));
                  map.put("PAIDUP_DATE", rs.getString("PAIDUP_DATE"));
                  map.put("CHARGE_NAME", rs.getString("CHARGE_NAME"));
                  map.put("POLICY_PERIOD", rs.getString("POLICY_PERIOD"));
                  map.put("STATUS_NAME", rs.getString("STATUS_NAME"));
                  map.put("FEE_STATUS", rs.getString("FEE_STATUS"));
                  map.put("FEE_STATUS_NAME", rs.getString("FEE_STATUS_NAME"));
                  map.put("PREM_SOURCE", rs.getString("PREM_SOURCE"));
                  map.put("SOURCE_DESC", rs.getString("SOURCE_DESC"));
                  
                  // Calls the single-argument renewalPayRecord overload for this premium id while
                  // the outer ResultSet is still open, so every row costs an extra lookup; its
                  // "recordInfoSub" entry is stored on the row map.
                  Map sonmap =  renewalPayRecord(rs.getString("PREM_ID").toString());
                  recordInfoSub=(List) sonmap.get("recordInfoSub"); 
                  map.put("recordInfoSub", recordInfoSub);
                  recordInfo.add(map);
                  }        
          // When no rows match, "recordInfo" holds an empty list rather than being absent.
          returnMap.put("recordInfo", recordInfo);          
          return  returnMap;            
         }catch (Exception e) {
          throw e;
     } finally {
       // Releases the outer ResultSet, statement and connection after the return value has been
       // computed or an exception has been thrown.
       Tools.clear(rs, pst, db);
    }
    }


	/**
	 * Query renewal payment records
	 * 
	 * @param PREM_ID
	 *            premium id
	 * @return Map
	 * @throws Exception
	 */
	public Map renewalPayRecord(String PREM_ID) throws Exception {
		// The result map gets exactly one key, "recordInfoSub", whose value is the list of payment
		// rows built below.
		Map returnMap = new HashMap();
		List recordInfoSub = null;
		Map map = null;
		// A fresh DBean per call; connect() must run before getConnection() is asked for the
		// connection the statement is prepared on.
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();
			StringBuilder subSqlBuff = new StringBuilder();
			/********** Payment record sub-form ************/
			subSqlBuff = new StringBuilder();
			// DISTINCT collapses identical rows that the multi-table join can yield for the same
			// fee, so each payment appears once per distinct combination of the selected columns.
			subSqlBuff.append(" SELECT DISTINCT TPF.FEE_ID,                    ");
			subSqlBuff.append("        TPF.FEE_STATUS,                         ");
			subSqlBuff.append("        TPF.FINISH_TIME,                        ");
			subSqlBuff.append("        TPF.FEE_AMOUNT,                         ");
			subSqlBuff.append("        TPF.PAY_MODE,                           ");
			subSqlBuff.append("        TPM.MODE_NAME,                          ");
			subSqlBuff.append("        TPF.FEE_SOURCE,                         ");
			subSqlBuff.append("        TPFS.FEE_SOURCE_NAME,                   ");
			subSqlBuff.append("        TPF.BANK_CODE,                          ");
			subSqlBuff.append("        TPF.BANK_ACCOUNT                        ");
			subSqlBuff.append("   FROM T_POLICY_FEE        TPF,                ");
			subSqlBuff.append("        T_PAY_MODE          TPM,                ");
			subSqlBuff.append("        T_POLICY_FEE_SOURCE TPFS,               ");
			// T_CONTRACT_MASTER adds no selected column; its join only keeps fees whose POLICY_ID
			// has a matching contract master row.
			subSqlBuff.append("        T_CONTRACT_MASTER   CM,                 ");
			subSqlBuff.append("        T_POLICY_PREM       TPP,                ");
			subSqlBuff.append("        T_PRODUCT_FEE       TPF1                ");
			subSqlBuff.append("  WHERE CM.POLICY_ID = TPF.POLICY_ID            ");
			// The path runs from the premium row (TPP, picked by PREM_ID) to product fees (TPF1)
			// with the same policy and due time, then by FEE_ID to the policy fee (TPF) whose
			// details are returned.
			subSqlBuff.append("    AND TPP.POLICY_ID = TPF1.POLICY_ID          ");
			subSqlBuff.append("    AND TPF.PAY_MODE = TPM.MODE_ID              ");
			// Oracle's (+) makes T_POLICY_FEE_SOURCE the optional side, so a fee with no matching
			// source row is still returned, with FEE_SOURCE_NAME null.
			subSqlBuff.append("    AND TPF.FEE_SOURCE = TPFS.FEE_SOURCE(+)     ");
			subSqlBuff.append("    AND TPP.DUE_TIME = TPF1.DUE_TIME            ");
			subSqlBuff.append("    AND TPF1.FEE_ID = TPF.FEE_ID                ");
			subSqlBuff.append("    AND TPF1.FEE_TYPE IN (43, 48)               ");
			subSqlBuff.append("    AND TPP.PREM_ID = ?                         ");
			// PREM_ID is bound as a parameter value rather than concatenated, so its content never
			// alters the SQL text.
			pst = con.prepareStatement(subSqlBuff.toString());
			pst.setString(1, PREM_ID);
			rs = pst.executeQuery();
			// The list is created before the loop, so a PREM_ID with no matching rows yields an
			// empty list under "recordInfoSub", never null.
			recordInfoSub = new ArrayList();
			while (rs.next()) {
				// Each row gets its own map keyed by the upper-case column names. Every value is
				// read with getString, so amounts and FINISH_TIME arrive as the driver's string
				// rendering, and SQL nulls as null.
				map = new HashMap();
				map.put("FEE_ID", rs.getString("FEE_ID"));
				map.put("FEE_STATUS", rs.getString("FEE_STATUS"));
				map.put("FINISH_TIME", rs.getString("FINISH_TIME"));
				map.put("FEE_AMOUNT", rs.getString("FEE_AMOUNT"));
				map.put("PAY_MODE", rs.getString("PAY_MODE"));
				map.put("MODE_NAME", rs.getString("MODE_NAME"));
				map.put("FEE_SOURCE", rs.getString("FEE_SOURCE"));
				map.put("FEE_SOURCE_NAME", rs.getString("FEE_SOURCE_NAME"));
				map.put("BANK_CODE", rs.getString("BANK_CODE"));
				map.put("BANK_ACCOUNT", rs.getString("BANK_ACCOUNT"));
				recordInfoSub.add(map);
			}
			returnMap.put("recordInfoSub", recordInfoSub);
			// Returning inside try still runs the finally block, so the resources are handed to
			// Tools.clear before the caller gets the map.
			return returnMap;
		} catch (Exception e) {
			// The exception is rethrown unchanged; the finally block below still runs first, on
			// failure as on success.
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}

	}

	/**
	 * Query policy information
	 * 
	 * @param customerIds
	 * @return
	 * @throws Exception
	 */
	public List getPolicyInfoList(String customerIds) throws Exception {
		// The ArrayList here is only the starting value; a successful query replaces it with the
		// list InternetUtil builds from the rows.
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();
			// the comma separated customer ids are bound as parameters, one placeholder each
			String[] idList = customerIds == null ? new String[0] : customerIds.split(",");
			StringBuilder idMarks = new StringBuilder();
			for (int i = 0; i < idList.length; i++) {
				String id = idList[i].trim();
				// Ids may come bare or wrapped in single quotes: "'1001', 1002" becomes 1001 and
				// 1002. The length check leaves a lone quote character as it is.
				if (id.length() > 1 && id.startsWith("'") && id.endsWith("'")) {
					id = id.substring(1, id.length() - 1);
				}
				idList[i] = id;
				// One placeholder per id, comma-separated after the first. Three ids give "?, ?,
				// ?", and the same idMarks text is reused for both IN lists below.
				idMarks.append(i == 0 ? "?" : ", ?");
			}
			// With no ids the list becomes IN (NULL). A comparison with NULL is never true, so the
			// query runs with no bound parameters and returns no rows.
			if (idList.length == 0) {
				idMarks.append("NULL");
			}
			StringBuilder accum = new StringBuilder();
			// Each SELECT of the UNION must keep the same column count and order, because UNION
			// matches columns by position and takes column names from this first SELECT.
			accum.append("SELECT T.APPLICANT_ID AS CUSTID,                  ");
			accum.append("   T.POLICY_CODE,                                 ");
			accum.append("   T.VALIDATE_DATE,                               ");
			accum.append("   T.LIABILITY_STATE,                             ");
			accum.append("   S.STATUS_NAME,                                 ");
			accum.append("   C.REAL_NAME AS HOLDERNAME,                     ");
			accum.append("   C1.REAL_NAME AS INSURANTNAME,                  ");
			accum.append("   L.PRODUCT_NAME,                                ");
			accum.append("   TA.REAL_NAME AGENTNAME,                        "); // agent name
			accum.append("   P.AMOUNT DISCOUNT_PREM,                               ");
			accum.append("   TO_CHAR(T.END_DATE, 'yyyy-mm-dd') END_DATE,    "); // end
			                                                    // date
			accum.append("   CASE                                           ");
			// The cash-bonus sum is worked out only when at least one product row of the policy
			// has a DIVIDEND_CHOICE set; otherwise the ELSE value is returned.
			accum.append("     WHEN (SELECT COUNT(*)                        ");
			accum.append("              FROM T_CONTRACT_PRODUCT TCP         ");
			accum.append("            WHERE TCP.POLICY_ID = T.POLICY_ID     ");
			accum.append("              AND TCP.DIVIDEND_CHOICE IS NOT NULL) > 0 THEN   ");
			// NVL turns null amounts into 0 before summing. ROUND to 2 places and the
			// '999999999990.00' mask give two decimals with at least one integer digit: 1234.5
			// becomes "1234.50" and 0.456 becomes "0.46". TRIM strips the leading blank TO_CHAR
			// reserves for the sign.
			accum.append("      (SELECT TRIM(TO_CHAR(ROUND(SUM(NVL(A.DISTRI_AMOUNT, 0)), 2),  ");
			accum.append("                           '999999999990.00'))    ");
			accum.append("         FROM T_CAPITAL_DISTRIBUTE A              ");
			accum.append("        WHERE A.DISTRI_TYPE = '11'                ");
			accum.append("          AND A.POLICY_ID = T.POLICY_ID)          ");
			accum.append("     ELSE                                         ");
			accum.append("      ''                                          ");
			accum.append("   END CREATED_CASH_BONUS,                        ");// 已产生现金红利
			// Not gated by a CASE: it always runs. With no matching deposit rows SUM yields null,
			// so the column is null rather than "0.00".
			accum.append("   (SELECT TRIM(TO_CHAR(ROUND(SUM(NVL(TCD.INTEREST_CAPITAL, 0)), 2),  ");
			accum.append("                       '999999999990.00'))        ");
			accum.append("      FROM T_CUST_DEPOSIT TCD                     ");
			accum.append("     WHERE TCD.POLICY_ID = T.POLICY_ID            ");
			accum.append("       AND TCD.DEPOSIT_TYPE = 10) NO_GET_CASH_BONUS,  ");// 未领取现金红利
			accum.append("   CASE                                           ");
			// Same gate-then-sum shape: the fee sum is only computed when a product of the policy
			// is linked in T_LIABILITY_CONFIG to one of the listed LIAB_ID values.
			accum.append("     WHEN (SELECT COUNT(*)                        ");
			accum.append("             FROM T_CONTRACT_PRODUCT TCP, T_LIABILITY_CONFIG TLC  ");
			accum.append("           WHERE TCP.PRODUCT_ID = TLC.PRODUCT_ID   ");
			accum.append("\t\t                  AND TLC.LIAB_ID IN (301, 302, 303, 315)    ");
			accum.append("              AND TCP.POLICY_ID = T.POLICY_ID) > 0 THEN  ");
			accum.append("      (SELECT TRIM(TO_CHAR(ROUND(SUM(NVL(TPF.FEE_AMOUNT, 0)), 2), ");
			accum.append("                           '999999999990.00'))    ");
			accum.append("         FROM T_PAY_FEE TPF                       ");
			accum.append("        WHERE TPF.FEE_TYPE IN (81, 83, 85, 87)    ");
			// Fees whose FEE_STATUS is 2 are left out of the sum.
			accum.append("          AND TPF.FEE_STATUS <> 2                 ");
			accum.append("          AND TPF.POLICY_ID = T.POLICY_ID)        ");
			accum.append("     ELSE                                         ");
			accum.append("      ''                                          ");
			accum.append("   END DUE_OFF_SURVIVAL,                          ");// 已归并满期 / 生存给付未领取
			accum.append("  ( SELECT TRIM(TO_CHAR(ROUND(SUM(NVL(A.INTEREST_CAPITAL, 0)), 2),'999999999990.00'))    ");
			accum.append("   FROM T_CUST_DEPOSIT A WHERE A.DEPOSIT_TYPE = 16  AND A.POLICY_ID = T.POLICY_ID) NO_GET_SURVIVAL,  ");
			accum.append("   (SELECT TRIM(TO_CHAR(ROUND(SUM(NVL(A.BONUS_SA, 0)), 2), ");
			accum.append("                        '999999999990.00'))       ");
			accum.append("      FROM T_CAPITAL_DISTRIBUTE A                 ");
			accum.append("     WHERE A.DISTRI_TYPE = '14'                   ");
			accum.append("       AND A.POLICY_ID = T.POLICY_ID) POLICY_BONUS_SA, "); // 保单分红钱
			accum.append("   TO_CHAR(T.VALIDATE_DATE, 'yyyy-mm-dd') FIRST_PAY_DATE, ");
			accum.append("   TO_CHAR(P.PAY_TO_DATE, 'yyyy-mm-dd') PAY_TO_DATE,  ");
			// PAIDUP_DATE and REMAIN_PAY_TIMES are computed inside the database by PKG_LIFE_PUBLIC
			// functions from the product row's pay-to date, paid-up date and INITIAL_TYPE, once
			// for each row returned.
			accum.append("   PKG_LIFE_PUBLIC.F_GET_PAIDUP_DATE(P.PAIDUP_DATE,P.INITIAL_TYPE) PAIDUP_DATE, ");// 最后一次交费日期
			accum.append("   PKG_LIFE_PUBLIC.F_GET_REMAIN_PAY_TIMES(P.PAY_TO_DATE,  ");
			accum.append("                                         P.PAIDUP_DATE,   ");
			accum.append("                                          P.INITIAL_TYPE) REMAIN_PAY_TIMES, ");// 余期
			accum.append("   CASE                                                  ");
			// The WHEN branches are tried in order and the first match wins. A policy having both
			// a BENEFIT_TYPE '41' product and a BUSI_TYPE '3' product gets the first label, and
			// one with neither gets the ELSE label.
			accum.append("     WHEN (SELECT COUNT(*)                               ");
			accum.append("             FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B ");
			accum.append("            WHERE A.POLICY_ID = T.POLICY_ID              ");
			accum.append("              AND A.PRODUCT_ID = B.PRODUCT_ID            ");
			accum.append("              AND B.BENEFIT_TYPE = '41') > 0 THEN        ");
			accum.append("      '万能'                                             ");
			accum.append("     WHEN (SELECT COUNT(*)                               ");
			accum.append("             FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B ");
			accum.append("            WHERE A.POLICY_ID = T.POLICY_ID              ");
			accum.append("              AND A.PRODUCT_ID = B.PRODUCT_ID            ");
			accum.append("              AND B.BUSI_TYPE = '3') > 0 THEN            ");
			accum.append("      '投连'                                             ");
			accum.append("     ELSE                                                ");
			accum.append("      '普通'                                             ");
			accum.append("   END PRODUCT_TYPE,                                     "); // 保单类型
			accum.append("   CASE                                                  ");
			accum.append("     WHEN (SELECT COUNT(*)                               ");
			accum.append("             FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B ");
			accum.append("            WHERE A.POLICY_ID = T.POLICY_ID              ");
			accum.append("              AND A.PRODUCT_ID = B.PRODUCT_ID            ");
			accum.append("              AND B.BENEFIT_TYPE = '41') > 0 THEN        ");
			// Unlike the other amounts, this TO_CHAR has no format mask and no ROUND, so the
			// balance keeps whatever decimals the stored values have.
			accum.append("      (SELECT TO_CHAR(SUM(NVL(TCD.INTEREST_CAPITAL, 0))) ");
			accum.append("         FROM T_CUST_DEPOSIT TCD                         ");
			accum.append("        WHERE TCD.POLICY_ID = T.POLICY_ID                ");
			accum.append("          AND TCD.DEPOSIT_TYPE = 13)                     ");
			accum.append("     ELSE                                                ");
			accum.append("      ''                                                 ");
			accum.append("   END INTEREST_CAPITAL                                  ");// 万能账户余额
			// Comma joins with the conditions in WHERE. A policy appears once for each
			// T_CONTRACT_PRODUCT row that passes the PRODUCT_NUM = '100' filter.
			accum.append("FROM T_CONTRACT_MASTER  T,                               ");
			accum.append("   T_LIABILITY_STATUS S,                                 ");
			accum.append("   T_CUSTOMER         C,                                 ");
			accum.append("   T_CUSTOMER         C1,                                ");
			accum.append("   T_CONTRACT_PRODUCT P,                                 ");
			accum.append("   T_PRODUCT_LIFE     L,                                 ");
			accum.append("   T_AGENT            TA                                 ");
			accum.append("WHERE T.AGENT_ID = TA.AGENT_ID                           ");
			accum.append("AND P.POLICY_ID = T.POLICY_ID                            ");
			accum.append("AND L.PRODUCT_ID = P.PRODUCT_ID                          ");
			accum.append("AND P.INSURED_1 = C1.CUSTOMER_ID                         ");
			accum.append("AND T.APPLICANT_ID = C.CUSTOMER_ID                       ");
			accum.append("AND S.STATUS_ID = T.LIABILITY_STATE                      ");
			// The sales-channel filter exists only in this applicant branch. The insured branch
			// below returns matching policies from any channel.
			accum.append("AND T.SELL_CHANNEL IN (1, 3, 5)                          ");
			accum.append("AND P.PRODUCT_NUM = '100'                                ");
			// The first IN list matches the ids against the policy's applicant.
			accum.append("AND T.APPLICANT_ID IN (").append(idMarks).append(")");
			// UNION rather than UNION ALL removes rows that are identical across both branches. A
			// policy whose applicant and insured are both in the id list therefore shows up once
			// when its column values agree.
			accum.append("UNION                                                    ");
			// This branch finds policies by insured, yet CUSTID still carries T.APPLICANT_ID. A
			// row found through an insured id therefore reports the applicant's id, not the id
			// that matched.
			accum.append("SELECT T.APPLICANT_ID AS CUSTID,                         ");
			accum.append("   T.POLICY_CODE,                                        ");
			accum.append("   T.VALIDATE_DATE,                                      ");
			accum.append("   T.LIABILITY_STATE,                                    ");
			accum.append("   S.STATUS_NAME,                                        ");
			accum.append("   C.REAL_NAME AS HOLDERNAME,                            ");
			accum.append("   C1.REAL_NAME AS INSURANTNAME,                         ");
			accum.append("   L.PRODUCT_NAME,                                       ");
			accum.append("   TA.REAL_NAME AGENTNAME,                               ");
			accum.append("    P.AMOUNT DISCOUNT_PREM,                                     ");
			accum.append("   TO_CHAR(T.END_DATE, 'yyyy-mm-dd') END_DATE,           "); // end
			                                                    // date
			accum.append("   CASE                                                  ");
			accum.append("     WHEN (SELECT COUNT(*)                               ");
			accum.append("             FROM T_CONTRACT_PRODUCT TCP                 ");
			accum.append("            WHERE TCP.POLICY_ID = T.POLICY_ID            ");
			accum.append("              AND TCP.DIVIDEND_CHOICE IS NOT NULL) > 0 THEN         ");
			accum.append("      (SELECT TRIM(TO_CHAR(ROUND(SUM(NVL(A.DISTRI_AMOUNT, 0)), 2),  ");
			accum.append("                           '999999999990.00'))           ");
			accum.append("         FROM T_CAPITAL_DISTRIBUTE A                     ");
			accum.append("        WHERE A.DISTRI_TYPE = '11'                       ");
			accum.append("          AND A.POLICY_ID = T.POLICY_ID)                 ");
			accum.append("     ELSE                                                ");
			accum.append("      ''                                                 ");
			accum.append("   END CREATED_CASH_BONUS,                               ");
			accum.append("   (SELECT TRIM(TO_CHAR(ROUND(SUM(NVL(TCD.INTEREST_CAPITAL, 0)), 2),  ");
			accum.append("                        '999999999990.00'))              ");
			accum.append("      FROM T_CUST_DEPOSIT TCD                            ");
			accum.append("     WHERE TCD.POLICY_ID = T.POLICY_ID                   ");
			accum.append("       AND TCD.DEPOSIT_TYPE = 10) NO_GET_CASH_BONUS,     ");
			accum.append("   CASE                                                  ");
			accum.append("     WHEN (SELECT COUNT(*)                                        ");
			accum.append("            FROM T_CONTRACT_PRODUCT TCP, T_LIABILITY_CONFIG TLC   ");
			accum.append("            WHERE TCP.PRODUCT_ID = TLC.PRODUCT_ID                 ");
			accum.append("              AND TLC.LIAB_ID IN (301, 302, 303, 315)             ");
			accum.append("              AND TCP.POLICY_ID = T.POLICY_ID) > 0 THEN           ");
			accum.append("      (SELECT TRIM(TO_CHAR(ROUND(SUM(NVL(TPF.FEE_AMOUNT, 0)), 2), ");
			accum.append("                           '999999999990.00'))                    ");
			accum.append("         FROM T_PAY_FEE TPF                                       ");
			accum.append("        WHERE TPF.FEE_TYPE IN (81, 83, 85, 87)                    ");
			accum.append("          AND TPF.FEE_STATUS <> 2                        ");
			accum.append("          AND TPF.POLICY_ID = T.POLICY_ID)               ");
			accum.append("     ELSE                                                ");
			accum.append("      ''                                                 ");
			accum.append("   END DUE_OFF_SURVIVAL,                                 ");
			accum.append("  ( SELECT TRIM(TO_CHAR(ROUND(SUM(NVL(A.INTEREST_CAPITAL, 0)), 2),'999999999990.00'))    ");
			accum.append("   FROM T_CUST_DEPOSIT A WHERE A.DEPOSIT_TYPE = 16  AND A.POLICY_ID = T.POLICY_ID) DUE_OFF_SURVIVAL,  ");
			accum.append("   (SELECT TRIM(TO_CHAR(ROUND(SUM(NVL(A.BONUS_SA, 0)), 2), ");
			accum.append("                        '999999999990.00'))                ");
			accum.append("      FROM T_CAPITAL_DISTRIBUTE A                          ");
			accum.append("     WHERE A.DISTRI_TYPE = '14'                            ");
			accum.append("       AND A.POLICY_ID = T.POLICY_ID) POLICY_BONUS_SA, "); // 保单分红钱
			accum.append("   TO_CHAR(T.VALIDATE_DATE, 'yyyy-mm-dd') FIRST_PAY_DATE,  "); // first
			// time
			// payment

			accum.append("   TO_CHAR(P.PAY_TO_DATE, 'yyyy-mm-dd') PAY_TO_DATE,       ");
			accum.append("   PKG_LIFE_PUBLIC.F_GET_PAIDUP_DATE(P.PAIDUP_DATE,P.INITIAL_TYPE) PAIDUP_DATE, ");// 最后一次交费日期
			accum.append("   PKG_LIFE_PUBLIC.F_GET_REMAIN_PAY_TIMES(P.PAY_TO_DATE,   ");
			accum.append("                                          P.PAIDUP_DATE,   ");
			accum.append("                                          P.INITIAL_TYPE) REMAIN_PAY_TIMES,  ");// 余期


			accum.append("   CASE                                                     "); // 保单类型
			accum.append("     WHEN (SELECT COUNT(*)                                  ");
			accum.append("             FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B    ");
			accum.append("            WHERE A.POLICY_ID = T.POLICY_ID                 ");
			accum.append("              AND A.PRODUCT_ID = B.PRODUCT_ID               ");
			accum.append("              AND B.BENEFIT_TYPE = '41') > 0 THEN           ");
			accum.append("      '万能'                                                ");
			accum.append("     WHEN (SELECT COUNT(*)                                  ");
			accum.append("             FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B    ");
			accum.append("            WHERE A.POLICY_ID = T.POLICY_ID                 ");
			accum.append("              AND A.PRODUCT_ID = B.PRODUCT_ID               ");
			accum.append("              AND B.BUSI_TYPE = '3') > 0 THEN               ");
			accum.append("      '投连'                                                ");
			accum.append("     ELSE                                                   ");
			accum.append("      '普通'                                                ");
			accum.append("   END PRODUCT_TYPE,                                        ");
			accum.append("   CASE                                                     ");
			accum.append("     WHEN (SELECT COUNT(*)                                  ");
			accum.append("             FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B    ");
			accum.append("             WHERE A.POLICY_ID = T.POLICY_ID                ");
			accum.append("               AND A.PRODUCT_ID = B.PRODUCT_ID              ");
			accum.append("              AND B.BENEFIT_TYPE = '41') > 0 THEN           ");
			accum.append("      (SELECT TO_CHAR(SUM(NVL(TCD.INTEREST_CAPITAL, 0)))    ");
			accum.append("         FROM T_CUST_DEPOSIT TCD                            ");
			accum.append("        WHERE TCD.POLICY_ID = T.POLICY_ID                   ");
			accum.append("          AND TCD.DEPOSIT_TYPE = 13)                        ");
			accum.append("     ELSE                                                   ");
			accum.append("      ''                                                    ");
			accum.append("   END INTEREST_CAPITAL                                     "); // 万能险账户余额
			accum.append("FROM T_CONTRACT_MASTER  T,                                  ");
			accum.append("   T_LIABILITY_STATUS S,                                    ");
			accum.append("   T_CUSTOMER         C,                                    ");
			accum.append("   T_CONTRACT_PRODUCT P,                                    ");
			accum.append("   T_CUSTOMER         C1,                                   ");
			accum.append("   T_PRODUCT_LIFE     L,                                    ");
			accum.append("   T_AGENT            TA                                    ");
			accum.append("WHERE T.AGENT_ID = TA.AGENT_ID                              ");
			accum.append("AND L.PRODUCT_ID = P.PRODUCT_ID                             ");
			accum.append("AND T.LIABILITY_STATE = S.STATUS_ID                         ");
			accum.append("AND C.CUSTOMER_ID = T.APPLICANT_ID                          ");
			accum.append("AND C1.CUSTOMER_ID = P.INSURED_1                            ");
			accum.append("AND P.POLICY_ID = T.POLICY_ID                               ");
			accum.append("AND P.PRODUCT_NUM = '100'                                   ");
			// The second IN list matches the same ids against the product's first insured,
			// P.INSURED_1.
			accum.append("AND P.INSURED_1 IN (").append(idMarks).append(")");

			pst = con.prepareStatement(accum.toString());
			// the ids are bound once for each of the two IN lists
			int index = 1;
			// Placeholders are numbered left to right across the whole statement. The first loop
			// fills the applicant list and the second the insured list: with ids A, B, C,
			// positions 1–3 get A, B, C and positions 4–6 get them again.
			for (int i = 0; i < idList.length; i++) {
				pst.setString(index++, idList[i]);
			}
			for (int i = 0; i < idList.length; i++) {
				pst.setString(index++, idList[i]);
			}
			
			rs = pst.executeQuery();
			// InternetUtil.transRowRsToList turns the result set into the returned list. This must
			// happen before the finally block hands rs to Tools.clear.
			list = InternetUtil.transRowRsToList(rs);
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		// Reached only when the query succeeded; on any exception the catch block rethrows, so
		// callers never receive a partly filled list.
		return list;
	}


	/**下载保单
	 * @param customerIds 客户ID列表，以逗号分隔，逐个绑定到 IN 子句
	 * @return 保单列表
	 * @throws Exception
	 */
	public List getSurPolicyList(String customerIds)throws Exception {

		List list = new ArrayList();

		// rs and pst start as null so the finally block can hand over whatever was created before
		// a failure.
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();
	
			// Example: the input " 12, ,34," gives ids [12, 34] and the placeholder text "?,?".
			// That same text is inserted into both halves of the UNION.
			List<String> idList = splitIds(customerIds);
			String placeholders = buildPlaceholders(idList.size());

			StringBuilder accum = new StringBuilder();
			// The outer select wraps the UNION so the merged rows from both branches are ordered
			// by VALIDATE_DATE as one set.
			accum.append("\t\t\tselect * from (                                ");
			accum.append("\t\t\tSELECT T.POLICY_CODE,                                  ");
			accum.append("\t\t       T.VALIDATE_DATE,                                    ");
			accum.append("\t\t       T.LIABILITY_STATE || '-' || S.STATUS_NAME STATUS,   ");
			accum.append("\t\t       C.REAL_NAME AS HOLDERNAME,                          ");
			accum.append("\t\t       C1.REAL_NAME AS INSURANTNAME,                       ");
			accum.append("\t\t       L.PRODUCT_NAME,                                     ");
			accum.append("\t\t       TA.REAL_NAME AGENTNAME                              ");
			accum.append("\t\t  FROM T_CONTRACT_MASTER  T,                               ");
			accum.append("\t\t       T_LIABILITY_STATUS S,                               ");
			accum.append("\t\t       T_CUSTOMER         C,                               ");
			accum.append("\t\t       T_CUSTOMER         C1,                              ");
			accum.append("\t\t       T_CONTRACT_PRODUCT P,                               ");
			accum.append("\t\t       T_PRODUCT_LIFE     L,                               ");
			accum.append("\t\t       T_AGENT            TA                               ");
			// First branch: policies where a given customer is the applicant, limited to sell
			// channels 1, 3 and 5.
			accum.append("\t\t WHERE T.AGENT_ID = TA.AGENT_ID                            ");
			accum.append("\t\t   AND P.POLICY_ID = T.POLICY_ID                           ");
			accum.append("\t\t   AND L.PRODUCT_ID = P.PRODUCT_ID                         ");
			accum.append("\t\t   AND P.INSURED_1 = C1.CUSTOMER_ID                        ");
			accum.append("\t\t   AND T.APPLICANT_ID = C.CUSTOMER_ID                      ");
			accum.append("\t\t   AND S.STATUS_ID = T.LIABILITY_STATE                     ");
			accum.append("\t\t   AND T.SELL_CHANNEL IN (1, 3, 5)                         ");
			// Only the contract product row whose PRODUCT_NUM is '100' is joined, so that row
			// decides the product name and the insured shown for each policy.
			accum.append("\t\t   AND P.PRODUCT_NUM = '100'                               ");
			// Only question-mark markers are concatenated into the text; the ids themselves are
			// bound later, so their content never becomes part of the SQL.
			accum.append("\t\t   AND T.APPLICANT_ID IN ("+placeholders+")");
			// Keeps a policy only if it has at least one pay plan with liability 301, 302, 303 or
			// 315 and a PAY_NUM of at least 1. The second branch repeats this filter.
			accum.append("\t\t   AND EXISTS (SELECT 1   FROM T_PAY_PLAN A           ");
			accum.append("\t\t   WHERE A.LIAB_ID IN (301, 302, 303, 315)\t AND A.PAY_NUM >= 1   ");
			//领取次数>=1
			accum.append("\t\t   AND A.POLICY_ID = T.POLICY_ID   )      ");
			// UNION rather than UNION ALL drops identical rows, so a policy whose applicant and
			// insured are both in the id list is returned once.
			accum.append("\t\tUNION                                                      ");
			// Second branch: policies where a given customer is the first insured. Unlike the
			// first branch, it applies no SELL_CHANNEL filter.
			accum.append("\t\tSELECT T.POLICY_CODE,                                      ");
			accum.append("\t\t       T.VALIDATE_DATE,                                    ");
			accum.append("\t\t       T.LIABILITY_STATE || '-' || S.STATUS_NAME STATUS,   ");
			accum.append("\t\t       C.REAL_NAME AS HOLDERNAME,                          ");
			accum.append("\t\t       C1.REAL_NAME AS INSURANTNAME,                       ");
			accum.append("\t\t       L.PRODUCT_NAME,                                     ");
			accum.append("\t\t       TA.REAL_NAME AGENTNAME                              ");
			accum.append("\t\t  FROM T_CONTRACT_MASTER  T,                               ");
			accum.append("\t\t       T_LIABILITY_STATUS S,                               ");
			accum.append("\t\t       T_CUSTOMER         C,                               ");
			accum.append("\t\t       T_CONTRACT_PRODUCT P,                               ");
			accum.append("\t\t       T_CUSTOMER         C1,                              ");
			accum.append("\t\t       T_PRODUCT_LIFE     L,                               ");
			accum.append("\t\t       T_AGENT            TA                               ");
			accum.append("\t\t WHERE T.AGENT_ID = TA.AGENT_ID                            ");
			accum.append("\t\t   AND L.PRODUCT_ID = P.PRODUCT_ID                         ");
			accum.append("\t\t   AND T.LIABILITY_STATE = S.STATUS_ID                     ");
			accum.append("\t\t   AND C.CUSTOMER_ID = T.APPLICANT_ID                      ");
			accum.append("\t\t   AND C1.CUSTOMER_ID = P.INSURED_1                        ");
			accum.append("\t\t   AND P.POLICY_ID = T.POLICY_ID                           ");
			accum.append("\t\t   AND P.PRODUCT_NUM = '100'                                ");
			accum.append("\t\t   AND P.INSURED_1 IN ("+placeholders+")");
			accum.append("\t\t   AND EXISTS (SELECT 1   FROM T_PAY_PLAN A           ");
			accum.append("\t\t   WHERE A.LIAB_ID IN (301, 302, 303, 315)\t AND A.PAY_NUM >= 1   ");
			//领取次数>=1
			accum.append("\t\t   AND A.POLICY_ID = T.POLICY_ID   )      ");
			accum.append("\t\t\t)  order by VALIDATE_DATE desc                              ");
			pst = con.prepareStatement(accum.toString());
			// Binding follows the order of the markers in the text: the applicant list comes
			// first, then the insured list. With ids [12, 34], parameters 1 and 2 receive 12 and
			// 34 for APPLICANT_ID, and parameters 3 and 4 receive them again for INSURED_1.
			int index = 1;
			for (String id : idList) {
				pst.setString(index++, id);
			}
			// Continues from the running index; restarting at 1 would overwrite the applicant
			// values and leave the insured markers unbound.
			for (String id : idList) {
				pst.setString(index++, id);
			}
			rs	= pst.executeQuery();

			// Row conversion is left to InternetUtil, and its returned list replaces the empty one
			// created above.
			list = InternetUtil.transRowRsToList(rs);
		}catch (Exception e) {
			// Exceptions reach the caller unchanged, while the finally block still runs.
			throw e;
		}finally{
			// Runs on both success and failure, so rs or pst may still be null here when the
			// failure came early.
			Tools.clear(rs,pst,db);
		}

		return list;
	}

	/**下载保单
	 * @param policyCode 保单号
	 * @return 首项为返回头信息，其后为领取明细
	 * @throws Exception
	 */
	public List getSurInfoList(String policyCode)throws Exception {

		// Returned list: headMap at index 0, followed by every detail map gathered in mainList, in
		// query order.
		List list = new ArrayList();
		List<Map> mainList = new ArrayList();
		Map<String,Object> headMap = new HashMap<String,Object>();

		
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();

	

			StringBuilder accum = new StringBuilder();
			// The outer join to T_POLICY_FEE C can repeat a fee row, and C adds no selected
			// columns, so DISTINCT collapses those repeats into one row per distinct result.
			accum.append("\t\t\tSELECT DISTINCT B.FEE_ID,                              ");
			accum.append("            (SELECT TPL.PRODUCT_NAME                              ");
			accum.append("               FROM T_CONTRACT_PRODUCT TCP, T_PRODUCT_LIFE TPL    ");
			accum.append("              WHERE TCP.PRODUCT_ID = TPL.PRODUCT_ID               ");
			accum.append("               AND TCP.ITEM_ID = A.ITEM_ID) PRODUCT_NAME,         ");
			accum.append("            B.AUTH_DRAW || '-' ||                                 ");
			accum.append("            (SELECT TAD.AUTH_NAME                                 ");
			accum.append("               FROM T_AUTH_DRAW TAD                               ");
			accum.append("              WHERE TAD.AUTH_DRAW = B.AUTH_DRAW) AUTH_NAME,       ");
			// Gives each liability code a fixed label. The WHERE clause admits only these four
			// codes, so every returned row receives one.
			accum.append("            CASE A.LIAB_ID                                        ");
			accum.append("              WHEN 301 THEN                                       ");
			accum.append("               '301-生存金'                                       ");
			accum.append("              WHEN 302 THEN                                       ");
			accum.append("               '302-年金'                                         ");
			accum.append("              WHEN 303 THEN                                       ");
			accum.append("               '303-满期金'                                       ");
			accum.append("              WHEN 315 THEN                                       ");
			accum.append("               '315-生存金'                                       ");
			accum.append("            END LIAB_NAME,                                        ");
			// MONEY_NAME and MONEY_UNIT both start with the MONEY_ID of the policy, followed by
			// the matching name or unit text.
			accum.append("TCM.MONEY_ID || '-' ||                                            ");
			accum.append("            (SELECT TM.MONEY_NAME                                 ");
			accum.append("               FROM T_MONEY TM                                    ");
			accum.append("              WHERE TM.MONEY_ID = TCM.MONEY_ID) MONEY_NAME,       ");
			accum.append("           TCM.MONEY_ID || '-' ||                                 ");
			accum.append("            (SELECT TM.UNIT_CN                                    ");
			accum.append("               FROM T_MONEY TM                                    ");
			accum.append("              WHERE TM.MONEY_ID = TCM.MONEY_ID) MONEY_UNIT,       ");
			// Sums the non-null amounts of all rows sharing this FEE_ID with type 81, 83, 85 or 87
			// and FEE_STATUS other than 2. It rounds to two places and formats with a forced digit
			// before the point, so 1234.5 becomes "1234.50" and 0.4 becomes "0.40". TRIM removes
			// the leading blank that TO_CHAR reserves for the sign.
			accum.append("            (SELECT TRIM(TO_CHAR(ROUND(SUM(NVL(PF.FEE_AMOUNT, 0)), 2), ");
			accum.append("                                 '999999999990.00'))                   ");
			accum.append("               FROM T_PAY_FEE PF                                  ");
			accum.append("              WHERE PF.FEE_TYPE IN (81, 83, 85, 87)               ");
			accum.append("                AND PF.FEE_STATUS <> 2                           ");
			accum.append("                AND PF.FEE_ID = B.FEE_ID) FEE_AMOUNT,          ");
			// The due date of the fee's pay-due record is also the sort key of the result.
			accum.append("            (SELECT TPD.PAY_DUE_DATE                             ");
			accum.append("               FROM T_PAY_DUE TPD                                ");
			accum.append("              WHERE TPD.PAY_ID = B.DUE_ID) DISTRIBUTE_DATE,    ");
			// DRAW_DATE, first case: the fee's own change has a completed (FEE_STATUS 1) policy
			// fee of type 32 or 69, and that fee's finish time is formatted as yyyy-mm-dd.
			accum.append("                CASE                                                   ");
			accum.append("                  WHEN (SELECT COUNT(*)                                 ");
			accum.append("                          FROM T_POLICY_FEE TPF                         ");
			accum.append("                         WHERE TPF.CHANGE_ID = B.CHANGE_ID              ");
			accum.append("                           AND TPF.FEE_STATUS = 1                       ");
			accum.append("                           AND TPF.FEE_TYPE in (32, 69)) > 0 THEN       ");
			accum.append("                   (SELECT TO_CHAR(TPF.FINISH_TIME, 'yyyy-mm-dd')       ");
			accum.append("                      FROM T_POLICY_FEE TPF                             ");
			accum.append("                     WHERE TPF.CHANGE_ID = B.CHANGE_ID                  ");
			accum.append("                       AND TPF.FEE_STATUS = 1                           ");
			accum.append("                       AND TPF.FEE_TYPE in (32, 69))                    ");
			// Second case applies when the first does not. It needs a later change on the same
			// policy with service 450 and status '3' that has a completed 32 or 69 fee and a
			// deposit entry with code '5' equal to this fee's amount. It then takes the latest
			// finish time over later completed service-450 changes with such fees.
			accum.append("                  when (select count(*)                                 ");
			accum.append("                          from t_policy_change pc, t_policy_fee pf ,t_cust_deposit_list aa  ");
			accum.append("                         where pc.policy_id = pf.policy_id              ");
			accum.append("                           and pc.change_id = pf.change_id              ");
			accum.append("                           and pc.policy_id = b.policy_id               ");
			accum.append("                           and pc.change_id > b.change_id               ");
			accum.append("                           and aa.change_id = pf.change_id               ");
			accum.append("                           and aa.deposit_code = '5'                    ");
			accum.append("                           and aa.deposit_amount = b.fee_amount         ");
			accum.append("                           and pf.fee_status = 1                        ");
			accum.append("                           and pf.fee_type in (32, 69)                  ");
			accum.append("                           and pc.change_status = '3'                   ");
			accum.append("                           and pc.service_id = 450                      ");
			accum.append("                           and pc.change_id > b.change_id) > 0 then     ");
			accum.append("                   (select to_char(max(pf.finish_time), 'yyyy-mm-dd')        ");
			accum.append("                      from t_policy_change pc, t_policy_fee pf          ");
			accum.append("                     where pc.policy_id = pf.policy_id                  ");
			accum.append("                       and pc.change_id = pf.change_id                  ");
			accum.append("                       and pc.policy_id = b.policy_id                   ");
			accum.append("                       and pc.change_id > b.change_id                   ");
			accum.append("                       and pc.service_id = 450                          ");
			accum.append("                       and pc.change_status = '3'                       ");
			accum.append("                       and pf.fee_status = 1                            ");
			accum.append("                       and pf.fee_type in (32, 69))                     ");
			accum.append("                  ELSE                                                  ");
			accum.append("                   ''                                                   ");
			accum.append("                END DRAW_DATE,                                          ");
			// IS_DRAW tests the same two conditions as DRAW_DATE and yields '是' when either holds,
			// otherwise '否'.
			accum.append("                CASE                                                    ");
			accum.append("                  WHEN (SELECT COUNT(*)                                 ");
			accum.append("                          FROM T_POLICY_FEE TPF                         ");
			accum.append("                         WHERE TPF.CHANGE_ID = B.CHANGE_ID              ");
			accum.append("                           AND TPF.FEE_STATUS = 1                       ");
			accum.append("                           AND TPF.FEE_TYPE in (32, 69)) > 0 THEN       ");
			accum.append("                   '是'                                                 ");
			accum.append("                  when (select count(*)                                 ");
			accum.append("                          from t_policy_change pc, t_policy_fee pf ,t_cust_deposit_list aa       ");
			accum.append("                         where pc.policy_id = pf.policy_id              ");
			accum.append("                           and pc.change_id = pf.change_id              ");
			accum.append("                           and pc.policy_id = b.policy_id               ");
			accum.append("                           and pc.change_id > b.change_id               ");
			accum.append("                           and aa.change_id = pf.change_id               ");
			accum.append("                           and aa.deposit_code = '5'                    ");
			accum.append("                           and aa.deposit_amount = b.fee_amount         ");
			accum.append("                           and pc.service_id = 450                      ");
			accum.append("                           and pc.change_status = '3'                   ");
			accum.append("                           and pf.fee_status = 1                        ");
			accum.append("                           and pf.fee_type in (32, 69)) > 0 then        ");
			accum.append("                   '是'                                                 ");
			accum.append("                  ELSE                                                  ");
			accum.append("                   '否'                                                 ");
			accum.append("                END IS_DRAW                                             ");
			// Joins the contract to its pay plans, each plan to its pay-fee rows, and each fee to
			// the policy fees of its change.
			accum.append("FROM T_CONTRACT_MASTER TCM, T_PAY_PLAN A, T_PAY_FEE B, T_POLICY_FEE C  ");
			accum.append("WHERE TCM.POLICY_ID = A.POLICY_ID                                ");
			accum.append("AND A.PLAN_ID = B.PLAN_ID                                        ");
			accum.append("AND A.LIAB_ID IN (301, 302, 303, 315)                            ");
			accum.append("AND B.FEE_TYPE IN (81, 83, 85, 87)                               ");
			// Oracle (+) marks an outer join, so fees whose change has no T_POLICY_FEE row are
			// kept.
			accum.append("AND B.CHANGE_ID = C.CHANGE_ID(+)                                 ");
			accum.append("AND TCM.POLICY_CODE = ?                        ");
			// Drops a fee when any 81/83/85/87 fee on the same policy, item, liability and change
			// has a negative amount. A group holding +500 and -500 is therefore left out entirely.
			accum.append("   and not exists (select 1                          ");
			accum.append("          from t_pay_fee tpf                         ");
			accum.append("         where tpf.policy_id = b.policy_id           ");
			accum.append("           and tpf.item_id = b.item_id               ");
			accum.append("           and tpf.liab_id = b.liab_id               ");
			accum.append("           and tpf.change_id = b.change_id           ");
			accum.append("           and tpf.fee_type in (81, 83, 85, 87)      ");
			accum.append("           and tpf.fee_amount < 0)                   ");
			accum.append(" order by DISTRIBUTE_DATE desc   ");
			pst = con.prepareStatement(accum.toString());
			// The policy code is the only bound parameter.
			pst.setString(1, policyCode);
			rs	= pst.executeQuery();

			while(rs.next()){
				Map map = new HashMap();
				// Each row's map comes from getSurBankInfo, so it already holds BANK_ACCOUNT and
				// BANK_CODE. This means one extra connection and one procedure call per fee row.
				map = getSurBankInfo(rs.getLong("FEE_ID"));
				// These four columns are stored exactly as returned and may be null; only the five
				// below pass through convertNullToBlank.
				map.put("PRODUCT_NAME",rs.getString("PRODUCT_NAME"));
				map.put("AUTH_NAME",rs.getString("AUTH_NAME"));
				map.put("MONEY_NAME",rs.getString("MONEY_NAME"));
				map.put("MONEY_UNIT",rs.getString("MONEY_UNIT"));
				map.put("LIAB_NAME",convertNullToBlank(rs.getString("LIAB_NAME")));
				map.put("FEE_AMOUNT",convertNullToBlank(rs.getString("FEE_AMOUNT")));
				map.put("DISTRIBUTE_DATE",convertNullToBlank(rs.getString("DISTRIBUTE_DATE")));
				map.put("DRAW_DATE",convertNullToBlank(rs.getString("DRAW_DATE")));
				map.put("IS_DRAW",convertNullToBlank(rs.getString("IS_DRAW")));
				mainList.add(map);
			}
			// The header always reports flag "0" with message "成功" and an empty CHANGE_ID, even
			// when no rows match; failures reach the caller as exceptions instead.
			headMap.put("RETURN_FLAG", "0");
			headMap.put("RETURN_MESSAGE", "成功");
			headMap.put("CHANGE_ID", "");
			list.add(headMap);
			list.addAll(mainList);
			// Returning inside the try still runs the finally block before the caller gets the
			// list.
			return list;
		}catch (Exception e) {
			throw e;
		}finally{
			Tools.clear(rs,pst,db);
		}
	}
	
	/**
	 * Passes the fee id as input 1 to the stored procedure and reads the bank code and bank
	 * account from outputs 2 and 3 as VARCHAR. Nulls become empty strings. It uses its own DBean
	 * connection, separate from the caller's.
	 */
	private Map getSurBankInfo(Long feeId)throws Exception {

		Map map = new HashMap();

		DBean db = new DBean();
		PreparedStatement pst = null;
		CallableStatement cpst = null;
		ResultSet rs = null;
		
		String bankCode=null;
		String bankAccount=null;
		
		try {
			db.connect();
			Connection con = db.getConnection();

			// JDBC call escape syntax with one input marker and two output markers.
			cpst = con.prepareCall("{ call PKG_LIFE_FOR_INTERNET.P_GET_SUR_BANK_INFO( ? ,? ,? )}");
			cpst.setLong(1,feeId);
			// Output parameters must be registered before execute, or their values cannot be read
			// afterwards.
			cpst.registerOutParameter(2, Types.VARCHAR);
			cpst.registerOutParameter(3, Types.VARCHAR);
			cpst.execute();
			
			// Output values are read only after execute has run the procedure.
			bankCode=cpst.getString(2);
			bankAccount=cpst.getString(3);
			
			map.put("BANK_ACCOUNT",convertNullToBlank(bankAccount));
			map.put("BANK_CODE",convertNullToBlank(bankCode));
			return map;
		}catch (Exception e) {
			throw e;
		}finally{
			Tools.clear(rs,pst,db);
			// The callable statement is released in a separate call, with only the statement slot
			// filled.
			Tools.clear(null,cpst,null);
		}
	}
	
	/**
	 * Keeps map values non-null for the caller: null becomes "", and any other string, including
	 * blanks, is returned as is.
	 */
	private String convertNullToBlank(String str){
		return str == null ? "" : str;
	}


	/**
	 * Produces one marker per id for an IN list; for example, count 3 gives "?,?,?".
	 */
	private String buildPlaceholders(int count){
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			// Places a comma only before markers after the first, so the text never starts or ends
			// with a comma.
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}


	/**
	 * Looks up policy answer information by policy code. A stored procedure is
	 * called first; when it reports 0, a single row with RETURN_FLAG "9" is
	 * returned, otherwise the rows of the answer info query.
	 */
	public List getPolicyAnswerInfo(String policy_code)
			throws GenericException {
		// Starts empty. The refusal branch adds one map to it, while the query branch replaces it
		// with the list built from the result set.
		List list = new ArrayList();
		// A new DBean is made on every call and is connected only inside the try, so a failure
		// while connecting still reaches the finally block.
		DBean db = new DBean();

		// Declared outside the try and set to null so the finally block can pass whichever of
		// these got created; if connect or prepareCall throws, they are still null there.
		PreparedStatement pst = null;
		CallableStatement cst = null;
		ResultSet rs = null;
		try {

			db.connect();
			Connection con = db.getConnection();
			// Uses JDBC call escape syntax. Parameter 1 is the policy code, and parameter 2 is an
			// integer OUT value that decides whether the big query runs at all.
			cst = con.prepareCall("{ call PKG_CC_ANSWER_INFO.draw_cm_single_main(?,?)}");

			// The same policy_code is bound to the query further down, so both stages work on one
			// policy.
			cst.setString(1, policy_code);
			// The OUT parameter has to be registered before execute, or getInt(2) cannot read it
			// back.
			cst.registerOutParameter(2, java.sql.Types.INTEGER);
			cst.execute();
			// In JDBC, getInt returns 0 when the OUT value is SQL NULL, so a NULL from the
			// procedure takes the same refusal branch as an explicit 0.
			int num = cst.getInt(2);

			// Only exactly 0 refuses; any other value, negative ones included, falls through to
			// the query. The return inside the try still runs the finally block, so the callable
			// statement and DBean reach Tools.clear on this path too.
			if (num == 0) {
				Map headMap = new HashMap();
				// The query selects no RETURN_FLAG column, so this key appears only in the refusal
				// row. The message says the current policy cannot be given a return visit, and
				// CHANGE_ID is present but blank rather than missing.
				headMap.put("RETURN_FLAG", "9");
				headMap.put("RETURN_MESSAGE", "当前保单不可以回访");
				headMap.put("CHANGE_ID", "");
				list.add(headMap);
				return list;
			}

			// Builds one Oracle SELECT whose only bind is the policy code. Each fragment is padded
			// with trailing spaces, which keeps the last token of one append apart from the first
			// token of the next once they are joined.
			StringBuilder accum = new StringBuilder();
			// Most columns are wrapped in TO_CHAR so they come back as text. The scalar
			// subqueries, BRANCH_BANK, DEPT_ID and the summed PERIOD_PREM are not wrapped, so
			// their types follow the tables.
			accum.append("SELECT TO_CHAR(T.CUSTOMER_ID) CUSTOMER_ID,                                                             ");
			accum.append("       TO_CHAR(T.ORGAN_ID) ORGAN_ID,                                                                  ");
			accum.append("       TO_CHAR(T.POLICY_ID) POLICY_ID,                                                                ");
			accum.append("       TO_CHAR(T.POLICY_CODE) POLICY_CODE,                                                            ");
			accum.append("       TO_CHAR(T.SELL_CHANNEL) SELL_CHANNEL,                                                          ");
			accum.append("       TO_CHAR(T.POLICY_BUSI_TYPE) POLICY_BUSI_TYPE,                                                  ");
			accum.append("       TO_CHAR(T.SHOULD_ANSWER_DATE) SHOULD_ANSWER_DATE,                                              ");
			accum.append("       TO_CHAR(T.ANSWER_ID) ANSWER_ID,                                                                ");
			// Dates are rendered as yyyy-mm-dd text through Oracle's format model, where mm is the
			// month and the hyphens are literal.
			accum.append("       TO_CHAR(TCM.APPLY_DATE, 'yyyy-mm-dd') APPLY_DATE,                              ");
			accum.append("       DECODE(T.ACCEPT_DATE, NULL, '', TO_CHAR(T.ACCEPT_DATE, 'yyyy-mm-dd')) ACCEPT_DATE,     ");
			accum.append("       DECODE(TCM.RECEIVED_DATE,                                                              ");
			accum.append("              NULL,                                                                           ");
			accum.append("              '',                                                                             ");
			accum.append("              TO_CHAR(TCM.RECEIVED_DATE, 'yyyy-mm-dd')) RECEIVED_DATE,                        ");
			accum.append("       TO_CHAR(NVL(TPL.INTERNAL_ID, '')) INTERNAL_ID,                                                  ");
			accum.append("       TO_CHAR(NVL(TPL.PRODUCT_NAME, '')) PRODUCT_NAME,                                                ");
			// Lookup subqueries like this one are scalar. Each must return at most one row per
			// outer row, or Oracle fails the whole statement and the error surfaces through the
			// catch block. When nothing matches, the column is NULL.
			accum.append("       (SELECT ISSUE_NAME FROM T_ISSUE_WAY WHERE ISSUE_WAY = TCM.ISSUE_WAY) ISSUE_NAME,       ");
			accum.append("       TO_CHAR(CCI.REAL_NAME) Z_REAL_NAME,                                                             ");
			// Gives the age in whole years from CUS.BIRTHDAY. MONTHS_BETWEEN returns fractional
			// months, which are divided by 12 and floored, so 407.9 months becomes 33.99 and then
			// 33. This column reads the CUS row, while Z_REAL_NAME and Z_BIRTHDAY read the CCI
			// row.
			accum.append("       TO_CHAR(FLOOR(MONTHS_BETWEEN(SYSDATE, CUS.BIRTHDAY) / 12)) Z_NIANLING,                          ");
			accum.append("       DECODE(CCI.BIRTHDAY, NULL, '', TO_CHAR(CCI.BIRTHDAY, 'yyyy-mm-dd')) Z_BIRTHDAY,        ");
			accum.append("       TO_CHAR(CUS.EMAIL) EMAIL,                                                                       ");
			accum.append("       (SELECT BANK_NAME FROM T_BANK TB WHERE TB.BANK_CODE = TCM.BANK_CODE) BANK_NAME,        ");
			// WM_CONCAT joins the names of the policy's beneficiaries with BENE_TYPE 2 into one
			// comma-separated string. Grouping by the single POLICY_ID keeps the result to one
			// row, and when no such beneficiary exists the grouped subquery returns no row, so the
			// column is NULL.
			accum.append("       (SELECT REPLACE(WMSYS.WM_CONCAT(B.REAL_NAME), ',', ',')                                ");
			accum.append("          FROM T_CONTRACT_BENE B                                                              ");
			accum.append("         WHERE B.POLICY_ID = TCM.POLICY_ID                                                    ");
			accum.append("           AND B.BENE_TYPE = 2                                                                ");
			accum.append("         GROUP BY B.POLICY_ID) SG_REAL_NAME,                                                  ");
			// Each CASE flag of this form counts the policy's contract products whose product-life
			// row carries a given code. It returns the literal 是 (yes) when the count is above
			// zero and 否 (no) otherwise. The codes are only compared here, never interpreted.
			accum.append("       CASE                                                                                   ");
			accum.append("         WHEN (SELECT COUNT(*)                                                                ");
			accum.append("             FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B                                      ");
			accum.append("            WHERE A.POLICY_ID = T.POLICY_ID                                                   ");
			accum.append("              AND A.PRODUCT_ID = B.PRODUCT_ID                                                 ");
			accum.append("              AND B.BUSI_TYPE = '2') > 0 THEN                                                 ");
			accum.append("          '是'                                                                                ");
			accum.append("         ELSE                                                                                 ");
			accum.append("          '否'                                                                                ");
			accum.append("       END IS_FENHONG,                                                                        ");
			accum.append("       CASE                                                                                   ");
			accum.append("         WHEN (SELECT COUNT(*)                                                                ");
			accum.append("                 FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B                                  ");
			accum.append("                WHERE A.POLICY_ID = T.POLICY_ID                                               ");
			accum.append("                  AND A.PRODUCT_ID = B.PRODUCT_ID                                             ");
			accum.append("                  AND B.BENEFIT_TYPE = '22') > 0 THEN                                         ");
			accum.append("          '是'                                                                                ");
			accum.append("         ELSE                                                                                 ");
			accum.append("          '否'                                                                                ");
			accum.append("       END IS_YILIAO,                                                                         ");
			// Gives the same yes/no result through DECODE over T_POLICY_PRODUCT instead of
			// T_CONTRACT_PRODUCT: a count of 0 gives 否, and any other count gives 是.
			accum.append("       DECODE((SELECT COUNT(1)                                                                ");
			accum.append("                FROM T_POLICY_PRODUCT PP                                                      ");
			accum.append("               WHERE PP.POLICY_ID = TCM.POLICY_ID                                             ");
			accum.append("                 AND PP.PRODUCT_ID IN                                                         ");
			accum.append("                     (SELECT PL2.PRODUCT_ID                                                   ");
			accum.append("                        FROM T_PRODUCT_LIFE PL2                                               ");
			accum.append("                       WHERE PL2.UNDERWRITE_CLASS = '1')),                                    ");
			accum.append("              0,                                                                              ");
			accum.append("              '否',                                                                           ");
			accum.append("              '是') IS_JIANK,                                                                 ");
			accum.append("       CASE                                                                                   ");
			accum.append("         WHEN (SELECT COUNT(*)                                                                ");
			accum.append("                 FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B                                  ");
			accum.append("                WHERE A.POLICY_ID = T.POLICY_ID                                               ");
			accum.append("                  AND A.PRODUCT_ID = B.PRODUCT_ID                                             ");
			accum.append("                  AND B.BENEFIT_TYPE = '31'                                                   ");
			// Besides the benefit code, this flag needs PERIOD_TYPE 1 or 2, so a product with the
			// code but any other period type leaves it at 否.
			accum.append("                  AND B.PERIOD_TYPE IN (1, 2)) > 0 THEN                                       ");
			accum.append("          '是'                                                                                ");
			accum.append("         ELSE                                                                                 ");
			accum.append("          '否'                                                                                ");
			accum.append("       END IS_DUANQI,                                                                         ");
			accum.append("       CASE                                                                                   ");
			accum.append("         WHEN (SELECT COUNT(*)                                                                ");
			accum.append("                 FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B                                  ");
			accum.append("                WHERE A.POLICY_ID = T.POLICY_ID                                               ");
			accum.append("                  AND A.PRODUCT_ID = B.PRODUCT_ID                                             ");
			accum.append("                  AND B.BUSI_TYPE = '3') > 0 THEN                                             ");
			accum.append("          '是'                                                                                ");
			accum.append("         ELSE                                                                                 ");
			accum.append("          '否'                                                                                ");
			accum.append("       END IS_TOULIAN,                                                                        ");
			accum.append("       CASE                                                                                   ");
			accum.append("         WHEN (SELECT COUNT(*)                                                                ");
			accum.append("                 FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B                                  ");
			accum.append("                WHERE A.POLICY_ID = T.POLICY_ID                                               ");
			accum.append("                  AND A.PRODUCT_ID = B.PRODUCT_ID                                             ");
			accum.append("                  AND B.BENEFIT_TYPE = '41') > 0 THEN                                         ");
			accum.append("          '是'                                                                                ");
			accum.append("         ELSE                                                                                 ");
			accum.append("          '否'                                                                                ");
			accum.append("       END IS_BENEFIT,                                                                        ");
			// VIP is 否 for level '0' and 是 for the other listed levels. CUST_LEVEL further down
			// reads the same level but turns NULL into '0'.
			accum.append("       DECODE(CUS.CUST_LEVEL, '', '否', '0', '否', '是') VIP,                                 ");
			accum.append("       TO_CHAR(TCM.SELF_POLICY) SELF_POLICY,                                                           ");
			accum.append("       TO_CHAR(TCM.DISCOUNT_PREM) DISCOUNT_PREM,                                                       ");
			// AMOUNT and the other TCP columns come from the one contract product joined through
			// MASTER_PROD_1_CODE, not from every product on the policy.
			accum.append("       TO_CHAR(TCP.AMOUNT) AMOUNT,                                                                     ");
			accum.append("       TO_CHAR(TCM.BALANCE_PREM) BALANCE_PREM,                                                ");
			accum.append("       (SELECT STATUS_NAME                                                                    ");
			accum.append("          FROM T_LIABILITY_STATUS TLS                                                         ");
			accum.append("         WHERE TLS.STATUS_ID = TCM.LIABILITY_STATE) STATUS_NAME,                              ");
			accum.append("       T.BRANCH_BANK BRANCH_BANK,                                                             ");
			accum.append("       (SELECT BANK_NAME                                                                      ");
			accum.append("          FROM T_BANK TB                                                                      ");
			// Takes the first four characters of the trimmed BRANCH_BANK as a bank code. Oracle
			// treats start position 0 as 1, so '  ABCD12' trims to 'ABCD12' and the lookup uses
			// 'ABCD'.
			accum.append("         WHERE TB.BANK_CODE = SUBSTR(TRIM(T.BRANCH_BANK), 0, 4)) BRANCH_BANK_NAME,            ");
			accum.append("       (SELECT BANK_NAME FROM T_BANK TB WHERE TB.BANK_CODE = T.AGENCY_CODE) SELL_BANK_NAME,   ");
			accum.append("       (SELECT PER.CHARGE_NAME                                                                ");
			accum.append("          FROM T_CHARGE_MODE  PER                                                            ");
			accum.append("         WHERE  PER.CHARGE_TYPE = TCP.INITIAL_TYPE) CHARGE_NAME,                             ");
			accum.append("       TO_CHAR(TCP.CHARGE_YEAR) CHARGE_YEAR,                                                           ");
			accum.append("       DECODE(TCP.END_DATE, NULL, '', TO_CHAR(TCP.END_DATE, 'yyyy-mm-dd')) END_DATE,          ");
			accum.append("       (SELECT CLA.AGENT_CODE                                                                 ");
			accum.append("          FROM T_AGENT CLA                                                                    ");
			accum.append("         WHERE CLA.AGENT_ID = T.AGENT_ID) AGENT_CODE,                                         ");
			accum.append("       (SELECT CLA.REAL_NAME                                                                  ");
			accum.append("          FROM T_AGENT CLA                                                                    ");
			accum.append("         WHERE CLA.AGENT_ID = TCM.AGENT_ID) AGENT_NAME,                                       ");
			// The branches are tried in order, so a product with BENEFIT_TYPE '41' gets the first
			// label even when its BUSI_TYPE is '2' or '3'. When no TPL row joined, every test is
			// unknown and the ELSE label is used.
			accum.append("       (CASE                                                                                  ");
			accum.append("         WHEN TPL.BENEFIT_TYPE = '41' THEN                                                    ");
			accum.append("          '万能'                                                                              ");
			accum.append("         WHEN TPL.BUSI_TYPE = '2' THEN                                                        ");
			accum.append("          '分红'                                                                              ");
			accum.append("         WHEN TPL.BUSI_TYPE = '3' THEN                                                        ");
			accum.append("          '投连'                                                                              ");
			accum.append("         ELSE                                                                                 ");
			accum.append("          '传统'                                                                              ");
			accum.append("       END) XZ_TYPE,                                                                         ");
			// Inside this subquery the alias T names T_POLICY_PREM and hides CC_ANSWER_INFO, which
			// is why the correlation uses TCM.POLICY_ID. NVL only zeroes NULLs within rows:
			// premiums of 100, NULL and 50 sum to 150. When no row has FEE_TYPE 4 and FEE_STATUS
			// 1, SUM over nothing gives NULL, not 0.
			accum.append("       (SELECT SUM(NVL(T.PERIOD_PREM, 0))                                                    ");
			accum.append("          FROM T_POLICY_PREM T                                                                ");
			accum.append("         WHERE T.POLICY_ID = TCM.POLICY_ID                                                    ");
			accum.append("           AND T.FEE_TYPE = 4                                                                 ");
			accum.append("           AND T.FEE_STATUS = 1) PERIOD_PREM,                                                 ");
			accum.append("       TO_CHAR(TCP.AGE_1) AGE,                                                                         ");
			// The charge and coverage descriptions are looked up by the main product's period
			// codes, so they are NULL when that product row did not join.
			accum.append("       (SELECT CHARGE_DESC                                                                    ");
			accum.append("          FROM T_CHARGE_PERIOD PER                                                            ");
			accum.append("         WHERE PER.CHARGE_PERIOD = TCP.CHARGE_PERIOD) CHARGE_DESC,                            ");
			accum.append("       TO_CHAR(TCP.COVERAGE_YEAR) COVERAGE_YEAR,                                              ");
			accum.append("       TO_CHAR(TCP.COVERAGE_PERIOD) COVERAGE_PERIOD,                                          ");
			accum.append("       (SELECT COVERAGE_DESC                                                                  ");
			accum.append("          FROM T_COVERAGE_PERIOD PER                                                          ");
			accum.append("         WHERE PER.COVERAGE_PERIOD = TCP.COVERAGE_PERIOD) COVERAGE_DESC,                      ");
			accum.append("       TO_CHAR(CUS.CERTI_TYPE) CERTI_TYPE,                                                             ");
			accum.append("       TO_CHAR(CUS.CERTI_CODE) CERTI_CODE,                                                             ");
			// RELA_ADDRESS and RELA_ZIP are read from TCM.ADDRESS_FEE and TCM.ZIP_LINK; only the
			// aliases show in the result.
			accum.append("       TO_CHAR(TCM.ADDRESS_FEE) RELA_ADDRESS,                                                          ");
			accum.append("       TO_CHAR(TCM.ZIP_LINK) RELA_ZIP,                                                                 ");
			accum.append("       TO_CHAR(TCM.APPLY_CODE) APPLY_CODE,                                                             ");
			// Here the alias TCP is declared again and hides the outer joined TCP, so the count
			// covers every contract product of the policy. This flag needs more than one INS_TYPE
			// '1' product: two give 是 and one gives 否, whereas IS_FUJIA below needs only one
			// INS_TYPE '2' product.
			accum.append("       CASE                                                                                   ");
			accum.append("         WHEN (SELECT COUNT(*)                                                                ");
			accum.append("                 FROM T_CONTRACT_PRODUCT TCP                                                  ");
			accum.append("                WHERE TCP.POLICY_ID = TCM.POLICY_ID                                           ");
			accum.append("                  AND TCP.INS_TYPE = '1') > 1 THEN                                            ");
			accum.append("          '是'                                                                                ");
			accum.append("         ELSE                                                                                 ");
			accum.append("          '否'                                                                                ");
			accum.append("       END IS_DUOZX,                                                                          ");
			accum.append("       CASE                                                                                   ");
			accum.append("         WHEN (SELECT COUNT(*)                                                                ");
			accum.append("                 FROM T_CONTRACT_PRODUCT TCP                                                  ");
			accum.append("                WHERE TCP.POLICY_ID = TCM.POLICY_ID                                           ");
			accum.append("                  AND TCP.INS_TYPE = '2') > 0 THEN                                            ");
			accum.append("          '是'                                                                                ");
			accum.append("         ELSE                                                                                 ");
			accum.append("          '否'                                                                                ");
			accum.append("       END IS_FUJIA,                                                                          ");
			// XS_CHANNEL carries the same value as SELL_CHANNEL above under a second alias.
			accum.append("       TO_CHAR(T.SELL_CHANNEL) XS_CHANNEL,                                                             ");
			accum.append("       TO_CHAR(T.ANSWER_STATUS) CALL_RESULT,                                                           ");
			accum.append("       TO_CHAR(CUS.CELLER) CUS_CELLER,                                                                 ");
			accum.append("       TO_CHAR(CUS.TEL_1) CUS_TEL,                                                                     ");
			accum.append("       TO_CHAR(CUS.JOB_TEL) CUS_JOB_TEL,                                                               ");
			accum.append("       TO_CHAR(CUS.TEL_3) CUS_TEL_3,                                                                   ");
			accum.append("       TO_CHAR(CUS.LITTLE_MOBILE) CUS_LITTLE_MOBILE,                                                   ");
			// Maps INVEST_ACCOUNT_TYPE '1' to the label for after the hesitation period and '2' to
			// the label for after underwriting; any other value gives ''.
			accum.append("       DECODE(TCP.INVEST_ACCOUNT_TYPE, '1', '犹豫期后', '2', '承保后', '') INVEST_ACCOUNT_TYPE, ");
			accum.append("       (CASE                                                                                  ");
			accum.append("         WHEN (SELECT COUNT(*)                                                                ");
			accum.append("                 FROM T_CONTRACT_PRODUCT P                                                    ");
			accum.append("                WHERE P.POLICY_ID = T.POLICY_ID                                               ");
			// Product 1054 is matched literally, and only when it is held with INS_TYPE '1' on the
			// same policy.
			accum.append("                  AND P.PRODUCT_ID = 1054                                                     ");
			accum.append("                  AND P.INS_TYPE = '1') > 0 THEN                                              ");
			accum.append("          '是'                                                                                ");
			accum.append("         ELSE                                                                                 ");
			accum.append("          '否'                                                                                ");
			accum.append("       END) IS_IPA,                                                                           ");
			accum.append("       (SELECT CLA.DEPT_ID FROM T_AGENT CLA WHERE CLA.AGENT_ID = T.AGENT_ID) DEPT_ID,         ");
			// Unlike the other flags, this one returns Y or N, so a check for 是 will not work on
			// it. It looks for the text in T_POLICY.RECORDER_PROMPT saying that the applicant's
			// phone or mobile number is the same as that of three or more customers on file. The %
			// wildcards let any text before or after it still match.
			accum.append("       (CASE                                                                                          ");
			accum.append("         WHEN (SELECT COUNT(*)                                                                        ");
			accum.append("                 FROM T_POLICY P                                                                      ");
			accum.append("                WHERE P.POLICY_ID = T.POLICY_ID                                                       ");
			accum.append("                  AND P.RECORDER_PROMPT LIKE                                                          ");
			accum.append("                      '%投保人所告知的电话号码、手机号码与电脑库中3名及3名以上客户相同，请重新确认%') > 0 THEN ");
			accum.append("          'Y'                                                                                         ");
			accum.append("         ELSE                                                                                         ");
			accum.append("          'N'                                                                                         ");
			accum.append("       END) TEL_REPEAT,                                                                               ");
			// Lists the INTERNAL_ID of every product on the policy as one comma-joined string, in
			// no order that WM_CONCAT guarantees. A policy with no products gives NULL.
			accum.append("       (SELECT REPLACE(WMSYS.WM_CONCAT(TPL.INTERNAL_ID), ',', ',')                                    ");
			accum.append("          FROM T_CONTRACT_PRODUCT TP, T_PRODUCT_LIFE TPL                                              ");
			accum.append("         WHERE TP.POLICY_ID = T.POLICY_ID                                                             ");
			accum.append("           AND TP.PRODUCT_ID = TPL.PRODUCT_ID) PRODUCT_LIST,                                  ");
			accum.append("       TO_CHAR(CUS.REAL_NAME) APP_NAME,                                                                ");
			// Gender codes 'F' and 'M' become the characters for female and male; any other code
			// gives ''.
			accum.append("       DECODE(CUS.GENDER, 'F', '女', 'M', '男', '') APP_GENDER,                               ");
			accum.append("       TO_CHAR(CUS.BIRTHDAY, 'yyyy-mm-dd') APP_BIRTHDAY,                                      ");
			accum.append("       TO_CHAR(CUS.ADDRESS_1) APP_ADDRESS,                                                             ");
			accum.append("       TO_CHAR(CUS.ZIP_1) APP_ZIP,                                                                     ");
			// A NULL level comes back as '0', so this column is never NULL, even when the CUS row
			// did not join.
			accum.append("       TO_CHAR(DECODE(CUS.CUST_LEVEL,NULL,'0',CUS.CUST_LEVEL)) CUST_LEVEL,                     ");
			accum.append("       TO_CHAR(T.NEED_CHK_CUST_INFO) NEED_CHK_CUST_INFO,                                       ");
			accum.append("       TO_CHAR(T.sell_plathfrom) SELL_PLATHFROM                                                  ");
			// Uses old-style Oracle joins: TCM drives the query and (+) marks the optional side.
			// Missing products, product rows or customers leave their columns NULL instead of
			// removing the row.
			accum.append("  FROM CC_ANSWER_INFO     T,                                                                          ");
			accum.append("       T_CONTRACT_MASTER  TCM,                                                                        ");
			accum.append("       T_CONTRACT_PRODUCT TCP,                                                                        ");
			accum.append("       T_PRODUCT_LIFE     TPL,                                                                        ");
			accum.append("       T_CUSTOMER         CCI,                                                                        ");
			accum.append("       T_CUSTOMER         CUS                                                                         ");
			accum.append(" WHERE TCM.POLICY_ID = T.POLICY_ID(+)                                                                 ");
			accum.append("   AND T.POLICY_ID = TCP.POLICY_ID(+)                                                                 ");
			accum.append("   AND T.MASTER_PROD_1_CODE = TCP.PRODUCT_ID(+)                                                       ");
			accum.append("   AND TCP.PRODUCT_ID = TPL.PRODUCT_ID(+)                                                             ");
			accum.append("   AND TCP.INSURED_1 = CCI.CUSTOMER_ID(+)                                                             ");
			accum.append("   AND T.CUSTOMER_ID = CUS.CUSTOMER_ID(+)                                                             ");
			// A policy with several answer rows, or several TCP rows for its main product, gives
			// several result rows.
			accum.append("   AND TCM.POLICY_CODE = ?                                                                            ");
			// These two filters test T without (+), so rows where no CC_ANSWER_INFO record joined
			// are removed. Only records with the listed business types and sales channels remain.
			accum.append("   AND T.POLICY_BUSI_TYPE IN (1, 2, 3, 4)                                                             ");
			accum.append("   AND T.SELL_CHANNEL IN (1, 3)                                                                       ");

			// Prepared on the same connection as the procedure call and after it, so the query
			// runs only once the count check has passed.
			pst = con.prepareStatement(accum.toString());
			pst.setString(1, policy_code);
			rs = pst.executeQuery();
			// Replaces the empty list made at the start; the shape of each entry is whatever
			// InternetUtil builds from a row.
			list = InternetUtil.transRowRsToList(rs);

		} catch (Exception ex) {
			// Any exception, from connecting through to the row conversion, is rethrown as
			// whatever ExceptionFactory.parse produces for it.
			throw ExceptionFactory.parse(ex);
		} finally {
			// Runs on the refusal return, on success and on failure alike; members that were never
			// created are still null at this point.
			Tools.clear(rs, pst, db);
			// The callable statement goes through a second call with the other arguments null,
			// because the first call's statement argument already holds pst.
			Tools.clear(null, cst, null);
		}
		// Reached only on the query path, since the refusal branch returns earlier.
		return list;
	}


	/**
	 * 业务员工号变更查询主信息
	 * 
	 * @param String
	 *            policy_code 保单号
	 * */
	public Map agentChangeQuery(String policy_code) throws Exception {
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		// Stays null when no contract row has the policy code, so callers get null rather than an
		// empty map.
		Map map = null;
		try {
			db.connect();
			Connection con = db.getConnection();
			//查主表服务人员信息
			String sql = "SELECT CM.POLICY_CODE,CM.SERVICE_ID, CM.ORGAN_ID FROM T_CONTRACT_MASTER CM WHERE CM.POLICY_CODE = ? ";
			pst = con.prepareStatement(sql);
			pst.setString(1, policy_code);
			rs = pst.executeQuery();
			// Only the first matching row is read; any further rows are ignored.
			if (rs.next()) {
				map = new HashMap();
				map.put("POLICY_CODE", rs.getString("POLICY_CODE"));
				map.put("SERVICE_ID", rs.getString("SERVICE_ID"));
				map.put("ORGAN_ID", rs.getString("ORGAN_ID"));
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// Runs in finally, so the result set, statement and DBean are handed to Tools.clear
			// whether the query succeeds or throws.
			Tools.clear(rs, pst, db);
		}
		return map;
	}

	/**
	 * 业务员工号变更查询校验
	 * 
	 * @param String
	 *            org POLICY_CODE,NEW_SERVICE_ID,SERVICE_ID,ORGAN_ID
	 * */
	public Map agentChangeCheck(Map map) throws Exception {
		//获取保单号码
		String POLICY_CODE = Tools.toString(map.get("POLICY_CODE"));
		//获取根据新服务代码(核心体系)
		String NEW_SERVICE_ID = Tools.toString(map.get("NEW_SERVICE_ID"));
		//获取原服务代码(核心体系)
		String SERVICE_ID = Tools.toString(map.get("SERVICE_ID"));
		//获取机构代码
		String ORGAN_ID = Tools.toString(map.get("ORGAN_ID"));
		//获取员工代码
		String EMP_CODE = Tools.toString(map.get("EMP_CODE"));
		//初始化返回数据
		Map returnMap = new HashMap();
		returnMap.put("POLICY_CODE", POLICY_CODE);
		// "0" means every check passed so far. Each later check runs only while the code is still
		// "0", so the first failing check supplies ERROR_DESC and the remaining queries are
		// skipped.
		String errorCode = "0";
		String errorDesc = "";
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		StringBuffer buff = new StringBuffer();
		try {
			db.connect();
			Connection con = db.getConnection();
			//判断经纪人的信息,是否在职
			buff.append(" SELECT COUNT(1),A.AGENT_STATUS FROM T_AGENT A WHERE A.AGENT_ID = ? GROUP BY A.AGENT_STATUS ");
			pst = con.prepareStatement(buff.toString());
			pst.setString(1, NEW_SERVICE_ID);
			rs = pst.executeQuery();
			if (rs.next()) {
				String agent_status = rs.getString("AGENT_STATUS");
				if (!"1".equals(agent_status)) {
					errorCode = "1";
					errorDesc = "服务人员不是在职状态";
				}
			} else {
				errorCode = "1";
				errorDesc = "服务人员不是在职状态";
			}
			// Any renewal-fee row (FEE_TYPE 24) of this policy in one of the listed fee statuses
			// blocks the change. For example, a count of 2 sets code "1".
			if ("0".equals(errorCode)) {
				//判断CM关联pp是否有续期的信息  FEE_TYPE = 24 续期缴费
				buff = new StringBuffer();
				buff.append(" SELECT COUNT(1) ");
				buff.append("   FROM t_policy_prem TPF, T_CONTRACT_MASTER CM ");
				buff.append("  WHERE CM.POLICY_CODE = ? ");
				buff.append("    AND TPF.POLICY_ID = CM.POLICY_ID ");
				buff.append("    AND TPF.FEE_TYPE = 24 ");
				buff.append("    AND TPF.FEE_STATUS IN (0, 4, 6, 3) ");
				pst = con.prepareStatement(buff.toString());
				pst.setString(1, POLICY_CODE);
				rs = pst.executeQuery();
				while (rs.next()) {
					if (rs.getInt(1) > 0) {
						errorCode = "1";
						errorDesc = "有续期费用正在处理";
					}
				}
			}
			if ("0".equals(errorCode)) {
				//判断保单是否存在暂停信息
				buff = new StringBuffer();
				buff.append(" SELECT SC.CAUSE_NAME ");
				buff.append("   FROM T_CONTRACT_MASTER CM, T_SUSPEND_CAUSE SC ");
				buff.append("  WHERE CM.POLICY_CODE = ? ");
				buff.append("    AND CM.SUSPEND = 'Y' ");
				buff.append("    AND SC.CAUSE_ID = CM.SUSPEND_CAUSE ");
				pst = con.prepareStatement(buff.toString());
				pst.setString(1, POLICY_CODE);
				rs = pst.executeQuery();
				while (rs.next()) {
					// When the policy is suspended, the suspend cause's name itself becomes the
					// error description instead of a fixed message.
					if (StringUtils.isNotBlank(rs.getString(1))) {
						errorCode = "1";
						errorDesc = rs.getString(1);
					}
				}
			}
			if ("0".equals(errorCode)) {
				buff = new StringBuffer();
				// Confirms the contract still has the SERVICE_ID and ORGAN_ID that the caller
				// passed in. A count of 0 means the agent or organ differs from the values
				// supplied with the request.
				buff.append(" SELECT COUNT(1) FROM T_CONTRACT_MASTER CM WHERE CM.POLICY_CODE = ? AND CM.SERVICE_ID = ? AND CM.ORGAN_ID = ? ");
				pst = con.prepareStatement(buff.toString());
				pst.setString(1, POLICY_CODE);
				pst.setString(2, SERVICE_ID);
				pst.setString(3, ORGAN_ID);
				rs = pst.executeQuery();
				while (rs.next()) {
					if (rs.getInt(1) == 0) {
						errorCode = "1";
						errorDesc = "服务人员/机构与申请时不一致";
					}
				}
			}
			if ("0".equals(errorCode)) {
				buff = new StringBuffer();
				// The operator's EMP_CODE must exist in T_EMPLOYEE. A blank code is bound as is
				// and normally counts 0.
				buff.append(" SELECT COUNT(1) FROM T_EMPLOYEE A WHERE A.EMP_CODE = ? ");
				pst = con.prepareStatement(buff.toString());
				pst.setString(1, EMP_CODE);
				rs = pst.executeQuery();
				while (rs.next()) {
					if (rs.getInt(1) == 0) {
						errorCode = "1";
						errorDesc = "操作人员(EMP_CODE)在核心不存在";
					}
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		// The map always carries POLICY_CODE, ERROR_CODE and ERROR_DESC. Database failures are not
		// mapped to a code; they propagate as exceptions.
		returnMap.put("ERROR_CODE", errorCode);
		returnMap.put("ERROR_DESC", errorDesc);
		return returnMap;
	}

	/**
	 * 业务员工号变更
	 * 
	 * @param String
	 *            org POLICY_CODE,EMP_CODE,NEW_SERVICE_ID
	 * */
	public void agentChange(Map map) throws Exception {
		DBean db = new DBean();
		CallableStatement cst = null;
		try {
			db.connect();
			Connection con = db.getConnection();
			cst = con.prepareCall("{ call PKG_LIFE_POSTAL_POS_DISTRIBUTE.P_SERVICE_CHG_4_INTERNET(?,?,?)}");
			// Each key must be present, because calling toString on a missing value throws
			// NullPointerException before the procedure runs.
			cst.setString(1, map.get("NEW_SERVICE_ID").toString());
			cst.setString(2, map.get("POLICY_CODE").toString());
			cst.setString(3, map.get("EMP_CODE").toString());
			cst.execute();
		} catch (Exception e) {
			throw e;
		} finally {
			// No result set exists here, so null is passed in its place.
			Tools.clear(null, cst, db);
		}
	}

	public List getServiceTradePSCheckInfo(Map param) throws GenericException {
		// All seven keys must be present and non-null, or toString throws. Values are trimmed
		// before use.
		String customer_name = param.get("CUSTOMER_NAME").toString().trim();
		String certi_type = param.get("CERTI_TYPE").toString().trim();
		String certi_code = param.get("CERTI_CODE").toString().trim();
		String gender = param.get("GENDER").toString().trim();
		String birthday = param.get("BIRTHDAY").toString().trim();
		String service_id = param.get("SERVICE_ID").toString().trim();
		String biz_channel = param.get("BIZ_CHANNEL").toString().trim();

		List list = new ArrayList();
		List ret_list = new ArrayList();
		Map head_ret_map = new HashMap();
		DBean db = new DBean();
		Connection conn = null;
		CallableStatement stmt = null;
		try {
			db.connect();
			conn = db.getConnection();
			// Parameters 1 to 7 are inputs. The outputs are 8 (the allowed flag), 9 (the error
			// code) and 10 (the error message).
			stmt = conn.prepareCall("{CALL PKG_LIFE_SERVICE_TRADE.P_SERVICE_PWD_CONFIG(?,?,?,?,?,?,?,?,?,?)}");

			stmt.setString(1, customer_name);
			// Numeric inputs that are blank are sent as SQL NULL. A non-numeric string throws
			// NumberFormatException, which is rethrown through ExceptionFactory.parse.
			stmt
					.setBigDecimal(2, StringUtils.isBlank(certi_type) ? null
							: new BigDecimal(certi_type));
			stmt.setString(3, certi_code);
			stmt.setString(4, gender);
			stmt
					.setDate(
							5,
							StringUtils.isBlank(birthday) ? null
									: new java.sql.Date(Tools.toDate(birthday)
											.getTime()));
			// Parameter 6 carries BIZ_CHANNEL and parameter 7 carries SERVICE_ID, which differs
			// from the order the values are read above.
			stmt.setBigDecimal(6,
					StringUtils.isBlank(biz_channel) ? null : new BigDecimal(biz_channel));
			stmt
					.setBigDecimal(7, StringUtils.isBlank(service_id) ? null
							: new BigDecimal(service_id));
			stmt.registerOutParameter(8, Types.VARCHAR);
			stmt.registerOutParameter(9, Types.VARCHAR);
			stmt.registerOutParameter(10, Types.VARCHAR);
			stmt.execute();	
			String errCode = stmt.getString(9);
			Log.info(InternetInterfaceDao.class, "dev.user ===>>>errCode:"+errCode+",errMsg:"+stmt.getString(10));
			// A non-blank error code yields a one-element list whose single map has RETURN_FLAG
			// "1" and the procedure's message.
			if (!StringUtils.isBlank(errCode)) {
				Map ret_map = new HashMap();
				ret_map.put("RETURN_FLAG", "1");
				ret_map.put("RETURN_MESSAGE", stmt.getString(10));
				ret_map.put("CHANGE_ID", "");
				list.add(ret_map);

			} else {
				// On success the list holds two maps in order: a header with RETURN_FLAG "0", then
				// a map whose IS_ALLOWED is output parameter 8. For example, an output of "Y"
				// gives [{RETURN_FLAG=0,...},{IS_ALLOWED=Y}].
				Map main_map = new HashMap();
				main_map.put("IS_ALLOWED", stmt.getString(8));
				head_ret_map.put("RETURN_FLAG", "0");
				head_ret_map.put("RETURN_MESSAGE", "");
				head_ret_map.put("CHANGE_ID", "");

				ret_list.add(main_map);
				list.add(head_ret_map);
				list.addAll(ret_list);
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(null, stmt, db);
		}
		return list;
	}
	
	/**
	 * 续期缴费暂停/解锁(公共接口)
	 * 
	 * @return HashMap map
	 * */
	public HashMap renewSuspendCommon(Map map) throws Exception {
		//从前台获取的信息
		String orderId = Tools.toString(map.get("ORDER_ID"));//订单号
		String policyCode = Tools.toString(map.get("POLICY_CODE"));//保单号
		String premId = Tools.toString(map.get("PREM_ID"));//缴费Id
		String suspend = Tools.toString(map.get("SUSPEND"));//暂停状态
		String suspendCause = Tools.toString(map.get("SUSPEND_CAUSE"));//暂停原因Id
		String suspendSource = Tools.toString(map.get("SUSPEND_SOURCE"));//暂停来源Id
		//从数据库获取的数据
		String policyId = "";
		//成功状态
		String orderFlag = "1";
		String orderError = "";
		long suspendCode = 0;
		
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		StringBuffer buff = new StringBuffer();
		try {
			db.connect();
			Connection con = db.getConnection();
			//PolicyId
			buff.append(" SELECT CM.POLICY_ID FROM T_CONTRACT_MASTER CM WHERE CM.POLICY_CODE = ? ");
			pst = con.prepareStatement(buff.toString());
			pst.setString(1, policyCode);
			rs = pst.executeQuery();
			// A missing policy gives "01" and leaves policyId empty. The order-history lookup
			// below still runs with that empty id.
			if(rs.next()){
				policyId = rs.getString(1);
			}else{
				orderFlag = "01";
				orderError = "保单不存在！";
			}
			//判断保单的状态  
			if("1".equals(orderFlag) && "Y".equals(suspend)){
				buff = new StringBuffer();
				buff.append(" SELECT CM.LIABILITY_STATE, A.STATUS_NAME           ");
				buff.append("   FROM T_CONTRACT_MASTER CM,T_LIABILITY_STATUS A   ");
				buff.append("  WHERE A.STATUS_ID = CM.LIABILITY_STATE            ");
				buff.append("    AND CM.POLICY_ID = ?                            ");//cm.liability_state   保单责任状态  1 -- 有效
				pst = con.prepareStatement(buff.toString());
				pst.setString(1, policyId);
				rs = pst.executeQuery();
				// Applies only to suspend ("Y"). A liability state other than 1 gives "02", while
				// an unmatched status join raises no error.
				if(rs.next() && rs.getInt(1) != 1){
					orderFlag = "02";
					orderError = "保单当前状态为" + rs.getString("STATUS_NAME") + "，不支持暂停操作！";
				}
			}
			//判断保单是否暂停/解锁
			if("1".equals(orderFlag)){		//cm.suspend  保单是否已暂停 
				buff = new StringBuffer();
				buff.append(" SELECT CM.SUSPEND FROM T_CONTRACT_MASTER CM WHERE CM.POLICY_ID = ? ");
				pst = con.prepareStatement(buff.toString());
				pst.setString(1, policyId);
				rs = pst.executeQuery();
				if(rs.next()){
					// Unlocking ("N") a policy that is not suspended gives "06".
					if(!"Y".equals(rs.getString("SUSPEND")) && "N".equals(suspend)){
						orderFlag = "06";
						orderError = "保单未暂停，不支持解锁操作！";
					}
					if("Y".equals(rs.getString("SUSPEND"))){
						//查询暂停原因及暂停来源
						buff = new StringBuffer();
						buff.append(" SELECT NVL((SELECT B.FEE_SOURCE_NAME                             ");
						buff.append("              FROM T_POLICY_FEE_SOURCE B                          ");
						buff.append("             WHERE B.FEE_SOURCE = TCMA.SUSPEND_SOURCE),           ");
						buff.append("            '核心系统') SUSPEND_SOURCE_NAME,                       ");
						buff.append("        (SELECT A.CAUSE_NAME                                      ");
						buff.append("           FROM T_SUSPEND_CAUSE A                                 ");
						buff.append("          WHERE A.CAUSE_ID = CM.SUSPEND_CAUSE) SUSPEND_CAUSE_NAME,");
						buff.append("         TCMA.SUSPEND_SOURCE,                                       ");
						buff.append("         CM.SUSPEND_CAUSE                                         ");
						buff.append("   FROM T_CONTRACT_MASTER CM, T_CONTRACT_MASTER_ATTACH TCMA       ");
						buff.append("  WHERE CM.POLICY_ID = TCMA.POLICY_ID(+)                          ");
						buff.append("    AND CM.POLICY_ID = ?                                          ");
						buff.append("    AND CM.SUSPEND = 'Y'                                          ");
						pst = con.prepareStatement(buff.toString());
						pst.setString(1, policyId);
						rs = pst.executeQuery();
						if(rs.next()){
							//暂停
							if("Y".equals(suspend)){
								//暂停来源与已有暂停来源不同，不支持暂停操作
								if((rs.getInt("SUSPEND_CAUSE") != 5 && !suspendSource.equals(rs.getString("SUSPEND_SOURCE")))
								|| (rs.getInt("SUSPEND_CAUSE") == 5 && !suspendSource.equals(rs.getString("SUSPEND_SOURCE")))){
									orderFlag = "03";
									orderError = "保单已暂停，暂停原因为" + rs.getString("SUSPEND_CAUSE_NAME") 
									+ "，暂停来源为" + rs.getString("SUSPEND_SOURCE_NAME") + "不支持暂停操作！";
									//暂停原因是系统原因（sus_cause为5），但是暂停来源是同一个，异常
								}else if(rs.getInt("SUSPEND_CAUSE") == 5 && suspendSource.equals(rs.getString("SUSPEND_SOURCE"))){
									orderFlag = "09";
									orderError = "该保单已经被同一系统锁定，不支持同一系统重复锁定！";
								}
							}
							//解锁
							if("N".equals(suspend)){
								//暂停原因不是系统原因（sus_cause不为5）且暂停来源相同，不支持解锁
								if(rs.getInt("SUSPEND_CAUSE") != 5 && suspendSource.equals(rs.getString("SUSPEND_SOURCE"))){
									orderFlag = "07";
									orderError = "保单已暂停，暂停原因为" + rs.getString("SUSPEND_CAUSE_NAME") 
									+ "，暂停来源为" + rs.getString("SUSPEND_SOURCE_NAME") + "不支持解锁操作！";
								}
							}
						}
					}
				}
			}
			//判断应缴费用
			if("1".equals(orderFlag) && "Y".equals(suspend)){
				buff = new StringBuffer();
				buff.append(" SELECT COUNT(1)             ");
				buff.append("   FROM T_POLICY_PREM TPP    ");
				buff.append("  WHERE TPP.POLICY_ID = ?    ");
				buff.append("    AND TPP.PREM_ID = ?      ");
				buff.append("    AND TPP.FEE_TYPE = 24    "); //费用类型 24-续期缴费
				pst = con.prepareStatement(buff.toString());
				pst.setString(1, policyId);
				pst.setString(2, premId);
				rs = pst.executeQuery();
				// The given PREM_ID must be a renewal fee (type 24) of this policy, otherwise the
				// result is "04".
				if(rs.next() && rs.getInt(1) == 0){
					orderFlag = "04";
					orderError = "保单应缴费用不存在，不支持暂停操作！";
				}
			}
			//判断应缴费用状态
			if("1".equals(orderFlag) && "Y".equals(suspend)){
				buff = new StringBuffer();
				buff.append(" SELECT A.FEE_STATUS,                                 ");
				//费用状态查询 TDT 表
				buff.append("        (SELECT TDT.TYPE_NAME                         ");
				buff.append("           FROM T_DUEPREM_TYPE TDT                    ");
				buff.append("          WHERE TDT.TYPE_ID = A.FEE_TYPE) TYPE_NAME   ");
				buff.append("   FROM T_POLICY_PREM A                               ");
				buff.append("  WHERE A.PREM_ID = ?                                 ");//应缴费用Id
				buff.append("    AND A.POLICY_ID = ?                               ");//保单Id
				buff.append("    AND A.FEE_TYPE = 24                               ");//FEE_TYPE  费用类型 24-续期缴费 
				pst = con.prepareStatement(buff.toString());
				pst.setString(1, premId);
				pst.setString(2, policyId);
				rs = pst.executeQuery();
				// A fee status of 1 or 2 refuses the suspend with "05", quoting the type name from
				// T_DUEPREM_TYPE. A missing row raises no error here.
				if(rs.next() && (rs.getInt(1) == 1 || rs.getInt(1) == 2)){
					orderFlag = "05";
					orderError = "保单应缴费用状态为" + rs.getString("TYPE_NAME")  + "，不支持暂停操作！";
				}
			}
			//判断解锁信息
			if("1".equals(orderFlag) && "N".equals(suspend)){
				buff = new StringBuffer();
				buff.append(" SELECT A.SUSPEND_PD_ID FROM T_CONTRACT_MASTER_ATTACH A WHERE A.POLICY_ID = ? ");
				pst = con.prepareStatement(buff.toString());
				pst.setString(1, policyId);
				rs = pst.executeQuery();
				// An unlock requires the PREM_ID to equal the SUSPEND_PD_ID stored on the attach
				// row. With no attach row, this check passes.
				if(rs.next() && !premId.equals(rs.getString("SUSPEND_PD_ID"))){
					orderFlag = "08";
					orderError = "保单暂停业务ID与应缴费用ID不一致！";
				}
			}
			//查询该订单是否已有暂停流水
			buff = new StringBuffer();
			buff.append(" SELECT A.SUSPEND_CODE                    ");
			buff.append("   FROM T_INTERNET_RENEW_SUSPEND_INFO A   ");
			buff.append("  WHERE A.ORDER_NO = ?                    ");
			buff.append("    AND A.IS_SUSPEND = ?                  ");
			pst = con.prepareStatement(buff.toString());
			pst.setString(1, orderId);
			pst.setString(2, suspend.equals("Y") ? "1" : "0");
			rs = pst.executeQuery();
			if(rs.next()){
				suspendCode = rs.getInt("SUSPEND_CODE");
			}else{	
				//暂停流水为空时，插入暂停流水
				String suspendFlag = null;
				//若判断无异常，进行暂停/解锁操作
				if(orderFlag.equals("1")){
					//suspend 为Y - 暂停;N - 解锁
					suspendFlag = new RenewSingleSuspendDAO().lockRecord(policyId, premId, suspend, suspendSource).equals("1") ? "0" : "1";
				}
				//插入renew_suspend_info表数据
				long seq = Sequ.getSequence("S_RENEW_SUS_INFO__SUS_CODE");
				buff = new StringBuffer();
				buff.append(" INSERT INTO T_INTERNET_RENEW_SUSPEND_INFO TB                     ");
				buff.append("   (SUSPEND_CODE,                                                 ");
				buff.append("    ORDER_NO,                                                     ");
				buff.append("    POLICY_ID,                                                    ");
				buff.append("    PREM_ID,                                                      ");
				buff.append("    IS_SUSPEND,                                                   ");
				buff.append("    SYS_SOURCE,                                                   ");
				buff.append("    SUSPEND_RESULT,                                               ");
				buff.append("    RESULT_CODE,                                                  ");
				buff.append("    RESULT_DESC,                                                  ");
				buff.append("    INSERT_TIME)                                                  ");
				buff.append(" VALUES                                                           ");
				buff.append("   ("+seq+",?,?,?,?,?,?,?,?,sysdate)   ");
				pst = con.prepareStatement(buff.toString(), PreparedStatement.RETURN_GENERATED_KEYS);
				pst.setString(1, orderId);
				pst.setString(2, policyId);
				pst.setString(3, premId);
				pst.setString(4, suspend.equals("Y") ? "1" : "0");
				pst.setString(5, suspendSource);
				// SUSPEND_RESULT is "1" only when the checks passed and the lock was set. RESULT_CODE
				// and RESULT_DESC store orderFlag and its message, so a policy missing for order A is
				// stored with "01", and a retry of order A returns that same code.
				pst.setString(6, orderFlag.equals("1") ? suspendFlag : "0");
				pst.setString(7, orderFlag);
				pst.setString(8, orderError);
				pst.executeUpdate();
				suspendCode =  seq;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		HashMap returnMap = new HashMap();
		returnMap.put("ORDER_ID", orderId);
		// The caller receives only the order id and the record code. Whether the request succeeded
		// must be read from the stored row.
		returnMap.put("SUSPEND_CODE", suspendCode);
		return returnMap;
	}

	/**
	 * 保存保单续期中止信息
	 * 
	 * @param orderId
	 * @param policyId
	 * @param premId
	 * @param suspend
	 * @param suspendSource
	 * @param orderFlag
	 * @param orderError
	 * @return
	 * @throws Exception
	 */
	public long storeRenewSuspendInfo(String orderId, String policyId, String premId, String suspend,
			String suspendSource, String orderFlag, String orderError) throws Exception {
		// The key is drawn from the sequence before the insert and written into the SQL text as a
		// literal rather than bound. The value returned to the caller is therefore known without
		// reading anything back from the statement.
		long seq = Sequ.getSequence("S_RENEW_SUS_INFO__SUS_CODE");
		StringBuffer buff = new StringBuffer();
		buff.append(" INSERT INTO T_INTERNET_RENEW_SUSPEND_INFO TB                     ");
		buff.append("   (SUSPEND_CODE,                                                 ");
		buff.append("    ORDER_NO,                                                     ");
		buff.append("    POLICY_ID,                                                    ");
		buff.append("    PREM_ID,                                                      ");
		buff.append("    IS_SUSPEND,                                                   ");
		buff.append("    SYS_SOURCE,                                                   ");
		buff.append("    SUSPEND_RESULT,                                               ");
		buff.append("    RESULT_CODE,                                                  ");
		buff.append("    RESULT_DESC,                                                  ");
		buff.append("    INSERT_TIME)                                                  ");
		buff.append(" VALUES                                                           ");
		// The eight placeholders take, in order, orderId, policyId, premId, the suspend flag,
		// suspendSource, the result flag, orderFlag and orderError. INSERT_TIME comes from the
		// database clock, not from the caller.
		buff.append("   (" + seq + ",?,?,?,?,?,?,?,?,sysdate)   ");

		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		long suspendCode = 0;
		try {
			db.connect();
			Connection con = db.getConnection();
			pst = con.prepareStatement(buff.toString(), Statement.RETURN_GENERATED_KEYS);
			pst.setString(1, orderId);
			pst.setString(2, policyId);
			pst.setString(3, premId);
			// Only an exact "Y" is stored as "1"; any other value, including lowercase "y", is
			// stored as "0". A null suspend throws NullPointerException before anything is
			// written.
			pst.setString(4, suspend.equals("Y") ? "1" : "0");
			pst.setString(5, suspendSource);
			// SUSPEND_RESULT is "1" only when orderFlag is exactly "1", so "2" is stored as "0".
			// RESULT_CODE still keeps the raw orderFlag, so the original value survives. A null
			// orderFlag throws here.
			pst.setString(6, orderFlag.equals("1") ? "1" : "0");
			pst.setString(7, orderFlag);
			pst.setString(8, orderError);
			pst.executeUpdate();
			// Assigned only after executeUpdate returns. A failed insert propagates its exception
			// instead of returning a code.
			suspendCode = seq;

		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return suspendCode;
	}

	/**
	 * Run renewSuspendSearch SQL
	 * 
	 * @param map
	 * @return
	 * @throws Exception
	 */
	public HashMap renewSuspendSearch(Map map) throws Exception {
		// The key comes from the SUSPEND_CODE entry of the map and is bound as text against the
		// numeric column written by storeRenewSuspendInfo.
		String suspendCode = Tools.toString(map.get("SUSPEND_CODE"));
		HashMap returnMap = new HashMap();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		StringBuffer buff = new StringBuffer();
		try {
			db.connect();
			Connection con = db.getConnection();
			buff.append(" SELECT * FROM T_INTERNET_RENEW_SUSPEND_INFO WHERE SUSPEND_CODE = ? ");
			pst = con.prepareStatement(buff.toString());
			pst.setString(1, suspendCode);
			rs = pst.executeQuery();
			// When no row matches, the map is returned empty, so callers must not assume any key
			// is present.
			if (rs.next()) {
				returnMap.put("SUSPEND_CODE", rs.getInt("SUSPEND_CODE"));
				// ORDER_FLAG receives the stored "1"/"0" result, while ERROR_CODE receives
				// RESULT_CODE, which holds the raw order flag.
				returnMap.put("ORDER_FLAG", rs.getString("SUSPEND_RESULT"));
				returnMap.put("ERROR_CODE", rs.getString("RESULT_CODE"));
				// Trimmed before comparing; a null SUSPEND_RESULT throws NullPointerException
				// here. The error description is added only for result "0". Source, premium id and
				// cause are added only when that row was also marked suspended.
				if ("0".equals(rs.getString("SUSPEND_RESULT").trim())) {
					returnMap.put("ORDER_ERROR", rs.getString("RESULT_DESC"));
					if ("1".equals(rs.getString("IS_SUSPEND"))) {
						returnMap.put("SUSPEND_SOURCE", rs.getString("SYS_SOURCE"));
						returnMap.put("SUSPEND_PD_ID", rs.getString("PREM_ID"));

						// pst is reassigned here, and rs at the next statement. POLICY_ID must be
						// read from the first result set before rs is replaced, which is why the
						// bind below comes before the execute.
						pst = con.prepareStatement(
								"SELECT SUSPEND_CAUSE FROM T_CONTRACT_MASTER WHERE POLICY_ID = ?");
						pst.setString(1, rs.getString("POLICY_ID"));
						rs = pst.executeQuery();
						// SUSPEND_CAUSE is added only when the policy row exists in the contract
						// master.
						if (rs.next()) {
							returnMap.put("SUSPEND_CAUSE", rs.getString("SUSPEND_CAUSE"));
						}
					}
				}
			}

		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return returnMap;
	}

	/**
	 * Query the pay due records of a policy, optionally limited to one plan
	 * 
	 * @param policyCode
	 * @param planId
	 * @return
	 * @throws Exception
	 */
	public List getPayDueInfo(String policyCode, String planId) throws Exception {
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		StringBuffer accum = new StringBuffer();
		try {
			db.connect();
			Connection con = db.getConnection();
			accum.append("SELECT TPA.PAY_ID,");
			accum.append("      TPA.plan_id PLAN_ID ,");
			// trunc drops the time of day, so rows due on the same day carry equal PAY_DUE_DATE
			// values.
			accum.append("      trunc(TPA.pay_due_date) PAY_DUE_DATE ,");
			accum.append("      TPA.FEE_AMOUNT,");
			// Builds a "code:name" column, e.g. liability 5 gives "5:" followed by its name. With
			// no matching liability row, Oracle treats the null name as empty and the result is
			// just "5:".
			accum.append("      TPA.LIAB_ID || ':' ||");
			accum.append("      (SELECT TL.LIAB_NAME");
			accum.append("         FROM T_LIABILITY TL");
			accum.append("        WHERE TL.LIAB_ID = TPA.LIAB_ID) LIAB_ID,");
			accum.append("      TPA.PAY_NUM,");
			accum.append("      TPA.FEE_STATUS || ':' ||");
			accum.append("      (SELECT TFS.STATUS_NAME");
			accum.append("         FROM T_FEE_STATUS TFS");
			accum.append("        WHERE TFS.STATUS_ID = TPA.FEE_STATUS) FEE_STATUS");
			accum.append("  FROM T_CONTRACT_MASTER TCM, T_PAY_DUE TPA");
			accum.append("  WHERE TPA.POLICY_ID = TCM.POLICY_ID");
			accum.append("  AND TCM.POLICY_CODE = ?");
			// The plan filter is appended only for a non-null, non-empty planId. The test at the
			// bind below must stay identical so the placeholder count matches the parameters set.
			if (!"".equals(planId) && planId != null) {
				accum.append("  AND TPA.PLAN_ID = ?");
			}
			// Highest PAY_ID first.
			accum.append("  ORDER BY TPA.PAY_ID DESC");
			pst = con.prepareStatement(accum.toString());
			pst.setString(1, policyCode);
			if (!"".equals(planId) && planId != null) {
				pst.setString(2, planId);
			}
			rs = pst.executeQuery();
			list = InternetUtil.transRowRsToList(rs);

		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}

	/**
	 * Query the pay plans of a policy, optionally limited by begin date range
	 * 
	 * @param policyCode
	 * @param payStartBegin
	 * @param payStartEnd
	 * @return
	 * @throws Exception
	 */
	public List getPayPlanInfo(String policyCode, String payStartBegin, String payStartEnd) throws Exception {
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		StringBuffer accum = new StringBuffer();
		try {
			db.connect();
			Connection con = db.getConnection();
			
			  accum.append(" SELECT TPP.PLAN_ID,");
			   accum.append(" (select tpl.internal_id || ':' || tpl.product_abbr  ");
			   accum.append("    from t_contract_product cp, t_product_life tpl  ");
			   accum.append("   where cp.product_id = tpl.product_id  ");
			   accum.append("      and cp.item_id = tpp.item_id) PRODUCT ,  ");
			   accum.append("   tpp.liab_id || ':' ||  ");
			   accum.append("    (select t.liab_name from t_liability t where t.liab_id = tpp.liab_id) LIAB ,  ");

                         // Dates are returned as YYYY-MM-DD text rather than date values.
                         accum.append("        TO_CHAR(TPP.BEGIN_DATE, 'YYYY-MM-DD') BEGIN_DATE,");
                         accum.append("        TO_CHAR(TPP.END_DATE, 'YYYY-MM-DD') END_DATE,");
                         accum.append("        TO_CHAR(TPP.PAY_DUE_DATE, 'YYYY-MM-DD') PAY_DUE_DATE,");
                         accum.append("        TPP.PAY_TYPE || ':' ||");
                         accum.append("        (SELECT A.PAY_NAME ");
                         accum.append("        \t\tFROM T_PAY_TYPE A WHERE A.PAY_TYPE ");
                         accum.append("        \t\t\t= TPP.PAY_TYPE) PAY_TYPE,");
                         // Prefixing the empty string makes Oracle return PAY_NUM as text; the
                         // empty string is null there and concatenation ignores it.
                         accum.append("        ''||TPP.PAY_NUM  PAY_NUM ");
			 accum.append("   FROM T_CONTRACT_MASTER TCM,");
			 accum.append("   T_PAY_PLAN TPP");
                         accum.append("  WHERE TCM.POLICY_ID = ");
                         accum.append("  TPP.POLICY_ID");
                         accum.append("    AND TCM.POLICY_CODE = ?");
                         
			// The range is half-open: a plan beginning on the start day is included, and one
			// beginning on the end day is excluded. Either bound may be omitted on its own.
			if (!"".equals(payStartBegin) && payStartBegin != null) {
				accum.append("   AND TPP.begin_date >= to_date( ?,'yyyy-mm-dd') ");
			}
			if (!"".equals(payStartEnd) && payStartEnd != null) {
				accum.append("   AND TPP.begin_date < to_date( ?,'yyyy-mm-dd') ");
			}
			accum.append("  ORDER BY TPP.PLAN_ID");
			pst = con.prepareStatement(accum.toString());
			// The running index keeps binds aligned with however many optional filters were
			// appended. For example, with only payStartEnd given, it is bound to position 2.
			int i = 1;
			pst.setString(i++, policyCode);
			if (!"".equals(payStartBegin) && payStartBegin != null) {
				pst.setString(i++, payStartBegin);
			}
			if (!"".equals(payStartEnd) && payStartEnd != null) {
				pst.setString(i++, payStartEnd);
			}
			rs = pst.executeQuery();
			list = InternetUtil.transRowRsToList(rs);
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}

	/**
	 * Query the payees of one pay due record of a policy
	 * 
	 * @param policyCode
	 * @param payId
	 * @return
	 * @throws Exception
	 */
	public List getPayDuePayeeInfo(String policyCode, String payId) throws Exception {
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		StringBuffer accum = new StringBuffer();
		try {
			db.connect();
			Connection con = db.getConnection();
			accum.append("SELECT TP.PAYEE_ID,");
			accum.append("   TPA.liab_id || ':' ||  ");
			accum.append("    (select t.liab_name from t_liability t where t.liab_id = TPA.liab_id) LIAB_ID ,  ");
			// Code and name joined by ':'
			accum.append("       TP.ASSIGNEE_TYPE || ':' ||");
			accum.append("       (SELECT A.TYPE_NAME");
			accum.append("          FROM T_ASSIGNEE_TYPE A");
			accum.append("         WHERE A.ASSIGNEE_TYPE ");
			accum.append("        \t = TP.ASSIGNEE_TYPE) ASSIGNEE_TYPE,");
			accum.append("       TP.PAYEE_NAME,");
			// Code and name joined by ':'
			accum.append("       TP.AUTH_DRAW || ':' ||");
			accum.append("       (SELECT B.AUTH_NAME");
			accum.append("          FROM T_AUTH_DRAW B");
			accum.append("         WHERE B.AUTH_DRAW = ");
			accum.append("         TP.AUTH_DRAW) AUTH_DRAW,");
			// Code and name joined by ':'
			accum.append("       TP.CERTI_TYPE || ':' ||");
			accum.append("       (SELECT C.TYPE FROM T_CERTI_TYPE C WHERE C.TYPE_ID");
			accum.append("      \t = TP.CERTI_TYPE) CERTI_TYPE,");

			accum.append("       TP.CERTI_CODE");
			accum.append("  FROM T_CONTRACT_MASTER TCM, ");
			accum.append("  T_PAY_DUE TPA, T_PAYEE TP");
			accum.append(" \tWHERE TCM.POLICY_ID = TPA.POLICY_ID");
			// Payees are linked to the pay due through DUE_ID, so a pay due with no payees yields
			// an empty list.
			accum.append("   AND TPA.PAY_ID = TP.DUE_ID");
			accum.append("   AND TPA.PAY_ID = ?");
			// Requiring the policy code as well means a payId that belongs to another policy
			// returns nothing.
			accum.append("   AND TCM.POLICY_CODE = ?");
			pst = con.prepareStatement(accum.toString());
			// payId is parsed with Long.valueOf, so a null or non-numeric value throws
			// NumberFormatException before the query runs.
			pst.setLong(1, Long.valueOf(payId));
			pst.setString(2, policyCode);
			rs = pst.executeQuery();
			list = InternetUtil.transRowRsToList(rs);

		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}

	/**
	 * Query the valid invoices of a policy
	 * @param policyCode
	 * @return
	 * @throws Exception
	 */
	public List queryInvoiceInfo(String policyCode) throws Exception {
		List<Map> list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		Map<String, Object> map = new HashMap<String, Object>();
		BigDecimal invoiceId = null;
		try {
			db.connect();
			Connection con = db.getConnection();
			sql.append(
					"select tcm.policy_code,p.invoice_code,p.invoice_id,p.invoice_no,p.invoice_amount ");
			sql.append(" from t_policy_invoice p, t_contract_master tcm ");
			sql.append(" where p.policy_id = tcm.policy_id ");
			// Only invoices of type 1 with valid state 1 and off-invoice flag 'N' are listed.
			sql.append(" and p.invoice_type=1 ");
			sql.append(" and p.valid_state =1 ");
			sql.append(" and p.off_invoice_flag ='N' ");
			sql.append(" and tcm.policy_code = ? ");
			pst = con.prepareStatement(sql.toString());
			pst.setString(1, policyCode);
			rs = pst.executeQuery();

			// The status map is always the first element, and invoice maps follow from index 1. A
			// policy with no invoices yields a list of size one.
			map.put("RETURN_FLAG", "0");
			map.put("RETURN_MESSAGE", "\u6210\u529f");
			list.add(map);
			while (rs.next()) {
				map = new HashMap<String, Object>();
				invoiceId = rs.getBigDecimal("invoice_id");
				// Each row triggers a separate query on a new connection while this one stays
				// open, so n invoices mean n extra round trips.
				String policy_period = getPolicyPeriod(invoiceId);
				map.put("POLICY_CODE", rs.getString("policy_code"));
				map.put("INVOICE_CODE", rs.getString("invoice_code"));
				map.put("INVOICE_NO", rs.getString("invoice_no"));
				map.put("INVOICE_AMOUNT", rs.getBigDecimal("invoice_amount"));
				map.put("POLICY_PERIOD", policy_period);
				list.add(map);
			}
			return list;
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
	}

	/**
	 * Check whether an invoice matches the policy and applicant
	 * @param policyCode
	 * @param invoiceNo
	 * @param invoiceCode
	 * @param certiCode
	 * @return
	 * @throws Exception
	 */
	public Map queryInvoiceStatus(String policyCode, String invoiceNo, String invoiceCode,
			String certiCode) throws Exception {
		Map map = new HashMap();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		try {
			db.connect();
			Connection con = db.getConnection();
			sql.append("select p.valid_state ");
			sql.append(
					" from t_policy_invoice p, t_contract_master tcm, t_customer tc  ");
			sql.append(" where p.policy_id = tcm.policy_id ");
			sql.append(" and p.invoice_type = 1 ");
			sql.append("\tand p.off_invoice_flag = 'N' ");
			// Joins the applicant's customer row so the certificate code must belong to the policy
			// applicant. valid_state is returned rather than filtered, so an invalid invoice still
			// matches.
			sql.append(" and tcm.applicant_id = tc.customer_id ");
			sql.append(" and tcm.policy_code = ? ");
			sql.append("\tand p.invoice_no = ? ");
			sql.append("\tand p.invoice_code = ? ");
			sql.append("\tand tc.certi_code = ?  ");
			pst = con.prepareStatement(sql.toString());
			pst.setString(1, policyCode);
			pst.setString(2, invoiceNo);
			pst.setString(3, invoiceCode);
			pst.setString(4, certiCode);
			rs = pst.executeQuery();
			// RETURN_FLAG is "0" whenever the query completes; a failure throws instead of setting
			// another flag.
			map.put("RETURN_FLAG", "0");
			// Only the first matching row is read. A match gives IS_MATCH "1" and the stored
			// state; no match gives "2" with INVOICE_STATUS "-1".
			if (rs.next()) {
				map.put("IS_MATCH", "1");
				map.put("INVOICE_STATUS", rs.getString(1));
			} else {
				map.put("IS_MATCH", "2");
				map.put("INVOICE_STATUS", "-1");
			}
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return map;
	}

	/**
	 * Query the due dates covered by an invoice, joined by commas
	 * @param invoiceId
	 * @return
	 * @throws Exception
	 */
	private String getPolicyPeriod(BigDecimal invoiceId) throws Exception {
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		String policyPeriod = "";
		try {
			db.connect();
			Connection con = db.getConnection();
			sql.append(
					" select distinct to_char(pf.due_time, 'yyyy-MM-dd') policy_period ");
			sql.append("  from t_policy_invoice_fee fe, t_product_fee pf  ");
			sql.append("  where fe.fee_id = pf.fee_id ");
			sql.append("  and fe.invoice_id = ? order by to_char(pf.due_time, 'yyyy-MM-dd')");
			pst = con.prepareStatement(sql.toString());
			pst.setBigDecimal(1, invoiceId);
			rs = pst.executeQuery();
			// Loop to splice the string
			while (rs.next()) {
				// Every row appends a trailing comma, e.g. three dates become "a,b,c," before the
				// trim below.
				policyPeriod = policyPeriod + rs.getString("policy_period") + ",";
			}
			// Removes only the final comma. With no rows the empty string is returned unchanged.
			if (!"".equals(policyPeriod)) {
				policyPeriod = policyPeriod.substring(0, policyPeriod.length() - 1);
			}
			return policyPeriod;

		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
	}

	/**
	 * 查询中止原因
	 * 
	 * @param policyId
	 * @return
	 * @throws Exception
	 */
	public int getCause(long policyId) throws Exception {
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		int num = 0;
		try {
			db.connect();
			Connection con = db.getConnection();
			// Sums two counts: the blueprint agreements with one of the listed codes linked to the
			// policy, plus 1 if the policy's bank code is the listed one. A result of 0 means
			// neither applies, and 2 could mean two agreements, or one agreement plus the bank
			// match.
			sql.append(" select sum(s)                                                       ");
			sql.append("   from (select count(1) s                                           ");
			sql.append("           from DM_AGREEMENT A, DM_BLUEPRINT B, t_contract_master C  ");
			sql.append("          WHERE A.AGREE_ID = B.AGREE_ID                              ");
			sql.append("            AND B.BLUE_ID = C.BLUE_ID                                ");
			sql.append("            AND A.AGREE_CODE IN ('00010302-0001',                    ");
			sql.append("                                 '000115-0001',                      ");
			sql.append("                                 '000201-0001',                      ");
			sql.append("                                 '000225-0001',                      ");
			sql.append("                                 '0016-0001')                        ");
			sql.append("            AND C.POLICY_ID = ?                                      ");
			sql.append("         union all                                                   ");
			sql.append("         select count(1) s                                           ");
			sql.append("           from t_contract_master tcm                                ");
			sql.append("          where tcm.policy_id =  ?                                   ");
			sql.append("            and tcm.bank_code = '0098')                              ");
			pst = con.prepareStatement(sql.toString());
			// The same policy id is bound to both halves of the union.
			pst.setLong(1, policyId);
			pst.setLong(2, policyId);
			rs = pst.executeQuery();
			// The outer aggregate yields exactly one row, so num takes that single sum.
			while (rs.next()) {
				num = rs.getInt(1);
			}
			return num;

		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
	}

	/**
	 * 在代码表中是否存在
	 * 
	 * @param feeSource
	 * @return
	 */
	public boolean existsInCodeTable(String feeSource) throws Exception {
		boolean result = false;
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try {
			db.connect();
			conn = db.getConnection();
			psmt = conn.prepareStatement(
					"select count(1) cont from t_policy_fee_source t where t.fee_source =?");
			psmt.setString(1, feeSource);
			rs = psmt.executeQuery();
			// The count query returns one row; the break ensures only that first row is examined.
			while (rs.next()) {
				if (rs.getInt("cont") > 0) {
					result = true;
				}
				break;
			}
		} catch (Exception e) {
			// Unlike the other methods, failures are passed through ExceptionFactory.parse before
			// being thrown.
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, psmt, db);
		}
		return result;
	}

	/**
	 * 获取数据 SQL find Config
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean getOutChannelCfg(String bizChannel, int serviceId) throws Exception {
		boolean result = false;
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		// true means at least one service row pairs this service id with the channel; duplicate
		// rows change nothing.
		String sql = "select * from T_CS_OUT_CHANNEL_SERV T WHERE T.SERVICE_ID = ? AND T.BIZ_CHANNEL = ?";
		try {
			db.connect();
			conn = db.getConnection();
			pst = conn.prepareStatement(sql);
			// The int serviceId is widened to long for binding.
			pst.setLong(1, serviceId);
			pst.setString(2, bizChannel);
			rs = pst.executeQuery();
			if (rs.next()) {
				result = true;
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return result;
	}

	/**
	 * 获取信息显示/隐藏 SQL find Config
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean getOutChannelCfg2(String bizChannel, int serviceId) throws Exception {
		boolean result = false;
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		// Same existence test against the configuration table. It is true exactly when
		// getOutChannelCfgList would return a non-empty list for the same arguments.
		String sql = "select * from T_CS_OUT_CHANNEL_CFG T WHERE T.SERVICE_ID = ? AND T.BIZ_CHANNEL= ? ";
		try {
			db.connect();
			conn = db.getConnection();
			pst = conn.prepareStatement(sql);
			pst.setLong(1, serviceId);
			pst.setString(2, bizChannel);
			rs = pst.executeQuery();
			if (rs.next()) {
				result = true;
			}

		} catch (Exception ex) {
			throw ex;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return result;
	}

	/**
	 * 获取要展示的信息 SQL find Config
	 * 
	 * @return
	 * @throws Exception
	 */
	public List getOutChannelCfgList(String bizChannel, int serviceId)
			throws Exception {
		ArrayList list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		Connection conn = null;
		// No ORDER BY, so the list follows whatever order the database returns.
		String sql = " select t.if_display,t.item_symbol  from T_CS_OUT_CHANNEL_CFG T WHERE T.SERVICE_ID = ? AND T.BIZ_CHANNEL = ? ";
		try {
			db.connect();
			conn = db.getConnection();
			pst = conn.prepareStatement(sql);
			pst.setLong(1, serviceId);
			pst.setString(2, bizChannel);
			rs = pst.executeQuery();
			while (rs.next()) {
				HashMap map = new HashMap();
				// Key case differs: "item_symbol" is lowercase while "IF_DISPLAY" is uppercase,
				// and callers must read them with exactly these spellings.
				map.put("item_symbol", rs.getString("ITEM_SYMBOL"));
				map.put("IF_DISPLAY", rs.getString("IF_DISPLAY"));
				list.add(map);
			}

		} catch (Exception ex) {
			throw ex;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}


	/**
	 * 返回产品对应的是否显示判断Map
	 * @param productlist
	 * @param channelCfgList
	 * @return
	 * @throws Exception
	 */
	public List getCheckChannelCfg(List productlist, List channelCfgList) throws Exception {
		// Returns null, not an empty list, when either input is null; an empty productlist gives
		// an empty list.
		List list = null;
		if (productlist == null || channelCfgList == null)
			return null;

		list = new ArrayList();
		HashMap map = new HashMap();

		// The product maps are changed in place, so the returned list holds the caller's own map
		// objects, not copies.
		for (int i = 0; i < productlist.size(); i++) {
			map = (HashMap) productlist.get(i);
			// PRODUCT_NUM and the two surrender values are read once, before the config loop. A
			// later "Y" row can therefore restore a value that an earlier "N" row blanked: with
			// rows N then Y, PRODUCT_NUM ends as its original value.
			String PRODUCT_NUM = (String) map.get("PRODUCT_NUM");
			BigDecimal SURR_VALUE = (BigDecimal) map.get("SURR_VALUE");
			BigDecimal OTHER_SURR_VALUE = (BigDecimal) map.get("OTHER_SURR_VALUE"); // 其他渠道退保时现金价值

			for (int j = 0; j < channelCfgList.size(); j++) {

				HashMap map2 = (HashMap) channelCfgList.get(j);
				String name = (String) map2.get("item_symbol");
				String flag = (String) map2.get("IF_DISPLAY");
				if (map2 != null) {
					if ("PRODUCT_NUM".equals(name)) {
						if ("Y".equals(flag))
							map.put("PRODUCT_NUM", PRODUCT_NUM);

						else if ("N".equals(flag))
							map.put("PRODUCT_NUM", "");

					}

					// PRODUCT_ID, PRODUCT_NAME, DRAWED_BONUS and LIA_STATE_NAME are re-read from
					// the map itself, so once an "N" row sets them to "", a later "Y" keeps "". A
					// config row for any other item rewrites the current value, and that adds a
					// null entry if the key was missing.
					if ("PRODUCT_ID".equals(name)) {
						if ("Y".equals(flag)) {
							map.put("PRODUCT_ID", map.get("PRODUCT_ID"));
							map.put("PRODUCT_NAME", map.get("PRODUCT_NAME"));
						} else if ("N".equals(flag)) {
							map.put("PRODUCT_ID", "");
							map.put("PRODUCT_NAME", "");
						}
					} else {
						map.put("PRODUCT_ID", map.get("PRODUCT_ID"));
						map.put("PRODUCT_NAME", map.get("PRODUCT_NAME"));
					}

					if ("DRAWED_BONUS".equals(name)) {
						if ("Y".equals(flag))
							map.put("DRAWED_BONUS", map.get("DRAWED_BONUS"));
						else if ("N".equals(flag))
							map.put("DRAWED_BONUS", "");
					} else {
						map.put("DRAWED_BONUS", map.get("DRAWED_BONUS"));
					}

					if ("LIA_STATE_NAME".equals(name)) {
						if ("Y".equals(flag))
							map.put("LIA_STATE_NAME", map.get("LIA_STATE_NAME"));
						else if ("N".equals(flag))
							map.put("LIA_STATE_NAME", "");
					} else {
						map.put("LIA_STATE_NAME", map.get("LIA_STATE_NAME"));
					}

					//退保额(其他渠道)
					if ("OTHER_SURRENDERS".equals(name)) {
						if ("Y".equals(flag))
							map.put("OTHER_SURR_VALUE", OTHER_SURR_VALUE);
						else if ("N".equals(flag))
							map.put("OTHER_SURR_VALUE", "");
					}

					if ("SURR_VALUE".equals(name)) {
						if ("Y".equals(flag))
							map.put("SURR_VALUE", SURR_VALUE);
						else if ("N".equals(flag))
							map.put("SURR_VALUE", "");
					}
				}
			}
			// A map is added even when channelCfgList is empty, and then it is unchanged.
			list.add(map);
		}
		return list;
	}

	/**
	 * 判断是否显示保单的Map
	 * @param map
	 * @param channelCfgList
	 * @return
	 */
	public HashMap getCheckChannelCfgMap(Map map, List channelCfgList) {
		// Builds a new map holding only the values that have a config row flagged "Y" or "N".
		// Items with no row, or with any other flag, are left out of the result entirely, unlike
		// the per-product helper. The config symbols T_BONUS_BALANCE and C_SURVIVAL_VALUE map to
		// the keys TERMINAL_BONUS_BALANCE and CANCEL_SURVIVAL_VALUE. If one item has more than one
		// row, the last row decides.
		HashMap hash = new HashMap();
		BigDecimal TOTAL_CANCEL = (BigDecimal) map.get("TOTAL_CANCEL");
		BigDecimal CANCEL_SURVIVAL_VALUE = (BigDecimal) map.get("CANCEL_SURVIVAL_VALUE");
		BigDecimal TERMINAL_BONUS_BALANCE = (BigDecimal) map.get("TERMINAL_BONUS_BALANCE");
		BigDecimal BONUS_BALANCE = (BigDecimal) map.get("BONUS_BALANCE");// 红利余额
		BigDecimal CANCEL_PRODUCT = (BigDecimal) map.get("CANCEL_PRODUCT");
		for (int i = 0; i < channelCfgList.size(); i++) {

			HashMap map2 = (HashMap) channelCfgList.get(i);
			String name = (String) map2.get("item_symbol");
			String flag = (String) map2.get("IF_DISPLAY");

			if ("TOTAL_CANCEL".equals(name)) {
				if ("Y".equals(flag))
					hash.put("TOTAL_CANCEL", TOTAL_CANCEL);
				else if ("N".equals(flag))
					hash.put("TOTAL_CANCEL", "");
			}

			if ("BONUS_BALANCE".equals(name)) {
				if ("Y".equals(flag))
					hash.put("BONUS_BALANCE", BONUS_BALANCE);
				else if ("N".equals(flag))
					hash.put("BONUS_BALANCE", "");
			}

			if ("T_BONUS_BALANCE".equals(name)) {
				if ("Y".equals(flag))
					hash.put("TERMINAL_BONUS_BALANCE", TERMINAL_BONUS_BALANCE);
				else if ("N".equals(flag))
					hash.put("TERMINAL_BONUS_BALANCE", "");
			}

			if ("C_SURVIVAL_VALUE".equals(name)) {
				if ("Y".equals(flag))
					hash.put("CANCEL_SURVIVAL_VALUE", CANCEL_SURVIVAL_VALUE);
				else if ("N".equals(flag))
					hash.put("CANCEL_SURVIVAL_VALUE", "");
			}

			if ("CANCEL_PRODUCT".equals(name)) {
				if ("Y".equals(flag))
					hash.put("CANCEL_PRODUCT", CANCEL_PRODUCT);
				else if ("N".equals(flag))
					hash.put("CANCEL_PRODUCT", "");
			}
		}

		return hash;
	}
	
	/**
	 * 判断银行账号绑定信息是否为空
	 * @param realname
	 * @param birthday
	 * @param crtitype
	 * @param ceticode
	 * @param gender
	 * @return
	 * @throws Exception
	 */
	public boolean checkAccoBind(String realname, String birthday,
			String crtitype, String ceticode, String gender) throws Exception {
		boolean flag = false;
		DBean db = new DBean();
		PreparedStatement pst = null;
		PreparedStatement pst1 = null;
		ResultSet rs = null;
		ResultSet rs1 = null;
		StringBuffer sql = new StringBuffer();
		StringBuffer sql1 = new StringBuffer();
		BigDecimal invoiceId = null;
		int index = 1;
		int index1 = 1;
		int count = 0;
		int count1 = 0;
		String regender=null;
		// Gender "1" maps to "M" and every other value, null included, maps to "F". This mapped
		// code is used only for T_CUSTOMER; the T_ACCO_BIND query binds the raw gender argument.
		if ("1".equals(gender)){
		 regender="M";
		}else{
		 regender="F";	
		}
		
		SimpleDateFormat bartDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		// The birthday must be yyyy-MM-dd. A parse failure is thrown before any connection is
		// opened.
		java.util.Date date = bartDateFormat.parse(birthday);
		java.sql.Date sqlDate = new java.sql.Date(date.getTime());
		try {
			db.connect();
			Connection con = db.getConnection();
			sql.append(" SELECT COUNT(T.CUSTOMER_ID)");
			sql.append("  FROM T_CUSTOMER T");
			sql.append(" WHERE T.REAL_NAME = ?");
			sql.append("   AND T.BIRTHDAY = ?");
			sql.append("   AND T.CERTI_TYPE = ?");
			sql.append("   AND T.CERTI_CODE = ?");
			// regender can only be "M" or "F", so the literal inserted into the SQL is limited to
			// those two values.
			sql.append("   AND T.GENDER = '"+regender+"'");
			sql.append("   AND T.STATUS = 1");

			pst = con.prepareStatement(sql.toString());
			pst.setString(index++, realname);
			pst.setDate(index++, sqlDate);
			pst.setString(index++, crtitype);
			pst.setString(index++, ceticode);
			
			rs = pst.executeQuery();
			
			if(rs.next()) {
				count = rs.getInt(1);
			}
			
			// Both counts run on the same connection, one after the other, before any resources
			// are released.
			sql1.append(" SELECT COUNT(T.LIST_ID)");
			sql1.append("  FROM T_ACCO_BIND T");
			sql1.append(" WHERE T.REAL_NAME = ?");
			sql1.append("   AND T.BIRTHDAY = ?");
			sql1.append("   AND T.CERTI_TYPE = ?");
			sql1.append("   AND T.CERTI_CODE = ?");
			sql1.append("   AND T.GENDER = ?");
			sql1.append("   AND T.ACCOUNT_STATUS = 1");

			pst1 = con.prepareStatement(sql1.toString());
			pst1.setString(index1++, realname);
			pst1.setDate(index1++, sqlDate);
			pst1.setString(index1++, crtitype);
			pst1.setString(index1++, ceticode);
			pst1.setString(index1++, gender);
			rs1 = pst1.executeQuery();
			if(rs1.next()) {
				count1 = rs1.getInt(1);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
			Tools.clear(rs1, pst1, db);
		}
		// Returns true when there is no active customer (STATUS 1) or no active binding
		// (ACCOUNT_STATUS 1) for these identity details. It returns false only when both counts
		// are non-zero.
		if( count == 0 || count1 == 0 ){
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 获取银行账号绑定信息
	 * @param realname
	 * @param birthday
	 * @param crtitype
	 * @param ceticode
	 * @param gender
	 * @return
	 * @throws Exception
	 */
	public List getAccoBindList(String realname, String birthday,
			String crtitype, String ceticode, String gender) throws Exception {
		List<Map> list = new ArrayList<Map>(); 
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		Map<String,Object> map = new HashMap<String,Object>();
		BigDecimal invoiceId = null;
		int index = 1;
		SimpleDateFormat bartDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		// The birthday is parsed before the try block, so a bad date never opens a connection.
		java.util.Date date = bartDateFormat.parse(birthday);
		java.sql.Date sqlDate = new java.sql.Date(date.getTime());
		try {
			db.connect();
			Connection con = db.getConnection();
			sql.append("SELECT T.REAL_NAME,");
			sql.append("       T.GENDER,");
			sql.append("       T.BIRTHDAY,");
			sql.append("       T.CERTI_TYPE,");
			sql.append("       T.CERTI_CODE,");
			sql.append("       T.CUSTOMER_ID,");
			sql.append("       T.CELLER,");
			sql.append("       T.BIZ_CHANNEL,");
			sql.append("       T.BANK_CODE,");
			sql.append("       T.BANK_ACCOUNT,");
			sql.append("       T.ACCO_NAME,");
			sql.append("       T.ACCO_CERTI_TYPE,");
			sql.append("       T.ACCO_CERTI_CODE,");
			sql.append("       T.ACCOUNT_STATUS,");
			sql.append("       T.ACCOUNT_GRADE,");
			sql.append("       T.E_IDENTITY_GRADE,");
			sql.append("       T.CONTRACT_WAY_GRADE");
			sql.append(" FROM T_ACCO_BIND T");
			sql.append(" WHERE T.REAL_NAME = ?");
			sql.append("   AND T.BIRTHDAY = ?");
			sql.append("   AND T.CERTI_TYPE = ?");
			sql.append("   AND T.CERTI_CODE = ?");
			sql.append("   AND T.GENDER = ?");
			sql.append("   AND T.ACCOUNT_STATUS = 1");

			pst = con.prepareStatement(sql.toString());
			pst.setString(index++, realname);
			pst.setDate(index++, sqlDate);
			pst.setString(index++, crtitype);
			pst.setString(index++, ceticode);
			pst.setString(index++, gender);
			rs = pst.executeQuery();

			// Only the account and customer columns are copied into each row map, as strings; the
			// identity columns that were selected are not. If nothing matches, an empty list is
			// returned.
			while (rs.next()) {
				map = new HashMap<String,Object>();
				map.put("CUSTOMER_ID", rs.getString("CUSTOMER_ID"));
				map.put("CELLER", rs.getString("CELLER"));
				map.put("BIZ_CHANNEL", rs.getString("BIZ_CHANNEL"));
				map.put("BANK_CODE", rs.getString("BANK_CODE"));
				map.put("BANK_ACCOUNT", rs.getString("BANK_ACCOUNT"));
				map.put("ACCO_NAME", rs.getString("ACCO_NAME"));
				map.put("ACCO_CERTI_TYPE", rs.getString("ACCO_CERTI_TYPE"));
				map.put("ACCO_CERTI_CODE", rs.getString("ACCO_CERTI_CODE"));
				map.put("ACCOUNT_GRADE", rs.getString("ACCOUNT_GRADE"));
				map.put("E_IDENTITY_GRADE", rs.getString("E_IDENTITY_GRADE"));
				map.put("CONTRACT_WAY_GRADE", rs.getString("CONTRACT_WAY_GRADE"));
				list.add(map);
			}
			return list;

		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
	}
	
	/**
	 * 判断这个保单号是否存在
	 * @param policyCode 保单号
	 * @return
	 */
	public boolean policyIsExit(String policyCode) throws com.ralvafen.framework.GenericException {
		DBean dbean = new DBean();
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean flag = false;
		String sql = " select * from T_CONTRACT_MASTER A WHERE A.POLICY_CODE = ? ";
		try {
			dbean.connect();
			con = dbean.getConnection();
			pstmt = con.prepareStatement(sql);
			pstmt.setString(1, policyCode);

			rs = pstmt.executeQuery();
			// The loop reads every matching row, but one row is enough to return true. Any failure
			// is rethrown through ExceptionFactory.parse.
			while (rs.next()) {
				flag = true;
			}

		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, pstmt, dbean);
		}
		return flag;
	}
	
	/**
	 * 判断这个渠道号是否存在
	 * @param bizChannel 渠道号
	 * @return
	 */
	public boolean bizChannlIsExit(String bizChannel) throws com.ralvafen.framework.GenericException {
		DBean dbean = new DBean();
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean flag = false;
		String sql = " select * from t_cs_biz_channel biz WHERE biz.biz_channel  = ?   ";
		try {
			dbean.connect();
			con = dbean.getConnection();
			pstmt = con.prepareStatement(sql);
			pstmt.setString(1, bizChannel);

			rs = pstmt.executeQuery();
			// Returns true if the channel code matches at least one row.
			while (rs.next()) {
				flag = true;
			}

		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, pstmt, dbean);
		}
		return flag;
	}
	
	/**
	 * 根据产品id查产品名称
	 * @param productid
	 * @return
	 * @throws SQLException
	 * @throws GenericException
	 */
	public String getProductNameById(BigDecimal productid) throws SQLException, GenericException {
		DBean dbean = new DBean();
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String str = "";
		String sql = " select a.product_abbr from t_product_life a where a.product_id = ? ";
		try {
			dbean.connect();
			con = dbean.getConnection();
			pstmt = con.prepareStatement(sql);
			pstmt.setBigDecimal(1, productid);

			rs = pstmt.executeQuery();
			// If more than one row matches, the last row's product_abbr wins. With no match the
			// result stays "".
			while (rs.next()) {
				str = rs.getString("product_abbr");
			}

		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, pstmt, dbean);
		}
		Log.debug(InternetInterfaceDisposal.class,
				"====>>>>getNormalCancel():str= " + str);
		return str;
	}
	
	/**
	 * 判断证件类型是否存在
	 * @return
	 * @throws Exception
	 */
	public boolean checkAuthCertiType(String authCertiType)
			throws Exception {
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		String sql = "";
		try {
			db.connect();
			Connection con = db.getConnection();
			sql = " select count(*) cut from T_CERTI_TYPE where TYPE_ID = ? ";
			pst = con.prepareStatement(sql);
			// A non-numeric authCertiType makes the BigDecimal constructor throw inside the try
			// block, and that exception is rethrown to the caller.
			pst.setBigDecimal(1,new BigDecimal(authCertiType));
			rs = pst.executeQuery();
			if(rs.next()){
				int cut = rs.getInt("cut");
				// The return statements inside the try still run the finally block, so resources
				// are released on every path.
				if(cut <= 0){
					return false; // 表里面没这种证件类型
				}
			}else{
				return false; // 没结果
			}
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return true;
	}
	
	/**
	 * Picks one lookup, in priority order: by policy code; then by comma-separated applicant IDs
	 * when no policy code is given; then, only when both are empty and count is 0, by customer
	 * identity details. Every path keeps only notice-way rows with is_suspend = 'Y'. The returned
	 * list always starts with a header map (RETURN_FLAG "0", CHANGE_ID ""), followed by one map
	 * per matching row, so callers must skip index 0 to reach the data.
	 */
	public List getPolicyNoticeWayStatus(String customerIds, String customerName,
			String authCertiType, String authCertiCode,String customerSex,
			String birthday,String policyCode, int count)
			throws Exception {
		DBean db = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection conn = null;
		String sql = "";  
        String authCertiCode1 = ""; // 证件号码转存
        Map resultMap = new HashMap();
        Map headMap = new HashMap();
		List resultList = new ArrayList();
		List list = new ArrayList();
		PolicyLoanDAO loanDao = new PolicyLoanDAO(); 
		try {
			db = new DBean();
			db.connect();
			conn = db.getConnection();
			// 保单号
			if(!"".equals(Tools.msNull(policyCode))){
				sql = " SELECT tc.applicant_id,tc.policy_code,tc.policy_id,tc.address_fee,tc.zip_link FROM t_policy_notice_way t,t_contract_master tc  WHERE t.policy_id = tc.policy_id and t.is_suspend = 'Y' and tc.policy_code = ? ";
				ps = conn.prepareStatement(sql);
				ps.setString(1, policyCode);
			}
			if("".equals(Tools.msNull(policyCode)) && !"".equals(Tools.msNull(customerIds))){
				//客户id，逐个绑定为参数
				String[] ids = customerIds.split(",");
				StringBuilder marks = new StringBuilder();
				for (int i = 0; i < ids.length; i++) {
					marks.append(i == 0 ? "?" : ",?");
				}
				sql = new StringBuilder( "")
				.append("SELECT tc.applicant_id,   \n")
				.append("       tc.policy_code,   \t \n")
				.append("       tc.policy_id,   \t \n")
				.append("       tc.address_fee,   \t \n")
				.append("       tc.zip_link          \n")
				.append("  FROM t_policy_notice_way t, t_contract_master tc    \n")
				 .append(" WHERE t.policy_id = tc.policy_id                     \n")
				 .append("   and t.is_suspend = 'Y'                             \n")
				 .append("   and tc.applicant_id in (")
				 		.append(marks).append(")                   ").toString();
				ps = conn.prepareStatement(sql);
				for (int i = 0; i < ids.length; i++) {
					ps.setString(i + 1, ids[i].trim().replace("'", ""));
				}
			}
			if("".equals(Tools.msNull(policyCode)) && 
					"".equals(Tools.msNull(customerIds)) && count == 0){
				//证件信息
				SimpleDateFormat bartDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd");
				// The birthday is parsed only on this identity path and must be yyyy-MM-dd.
				java.util.Date date = bartDateFormat.parse(birthday);
				java.sql.Date sqlDate = new java.sql.Date(date.getTime());
				sql = new StringBuilder( "")
				 .append("SELECT tcm.applicant_id,  \n")
				 .append("       tcm.policy_code,  \n")
				 .append("       tcm.policy_id,  \n")
				 .append("       tcm.address_fee,  \n")
				 .append("       tcm.zip_link  \n")
				 .append("  FROM t_policy_notice_way t, t_contract_master tcm,t_customer tc  \n")
				 .append(" WHERE t.policy_id = tcm.policy_id  \n")
				 .append(" and tcm.applicant_id = tc.customer_id  \n")
				 .append(" and t.is_suspend = 'Y'  \n")
				 .append(" and tc.real_name = ?  \n")
				 .append(" and tc.gender = ?  \n")
				 .append(" and tc.certi_type = ?  \n")
				 .append(" and tc.birthday = ?   \n").toString();
				// For certificate type "1", PolicyLoanDAO.getOtherCertiCode supplies a second
				// code, and either code may match.
				if("1".equals(authCertiType)){
					// 可能是15位或18位，
					// 这种情况下就要同时判断这两种情况
					authCertiCode1 = loanDao.getOtherCertiCode(authCertiCode);
					 sql = new StringBuilder(sql)
					 .append(" and (tc.certi_code = ?  \n")
					 .append(" or tc.certi_code = ? )  ").toString();
				}else{
					 sql = new StringBuilder(sql)
					 .append(" and tc.certi_code = ?  " ).toString(); }
					 // The parameter order must follow the SQL: name, sex, type, birthday, then
					 // one code, or two codes for type "1".
					 ps = conn.prepareStatement(sql);
					 ps.setString(1, customerName);
					 ps.setString(2, customerSex);
					 ps.setString(3, authCertiType);
					 ps.setDate(4, sqlDate);
					 ps.setString(5, authCertiCode);
					 if("1".equals(authCertiType)){
						 ps.setString(6, authCertiCode1);}
			  }
			rs = ps.executeQuery();
			while (rs.next()) {
				resultMap = new HashMap();
				resultMap.put("APPLICANT_ID", rs.getString("applicant_id"));
				resultMap.put("POLICY_CODE", rs.getString("policy_code"));
				resultMap.put("POLICY_ID", rs.getString("policy_id"));
				resultMap.put("ADDRESS_FEE", rs.getString("address_fee"));
				resultMap.put("ZIP_LINK", rs.getString("zip_link"));
				resultList.add(resultMap);
			}
			headMap.put("RETURN_FLAG", "0");
			headMap.put("RETURN_MESSAGE", "成功");
			headMap.put("CHANGE_ID", "");
			list.add(headMap);
			// The row maps come after the header, in result-set order.
			list.addAll(resultList);
		 return list;
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, ps, db);
		}
	}
}
