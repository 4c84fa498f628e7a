/*
 * Reads insurance policy data from the database for customer- and policy-facing queries, returning
 * rows as lists built by InternetUtil.transRowRsToList or as hand-built maps. The three
 * customer-list queries turn a comma-separated id string into a list with splitIds, build a
 * matching run of "?" markers with placeholders, and bind the values with bindIds, so all three
 * must see the same list. getAnnualReport is the most involved path. It reads a report header,
 * classifies the report through getPolicyType, and then fills fixed result slots from
 * T_LETTER_PRINT_LIST_PARAMETER rows using the helper readers, which share its connection.
 */
package com.ralvafen.life.internet;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.Tools;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields, so calls share no state. Each public method opens its own DBean and releases it
 * in its finally block.
 */
public class InternetInterfaceDao
{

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

  private static List splitIds(String customerIds)
  {
    // Returns a new list on every call, so callers can size and bind from it without affecting one
    // another.
    List ids = new ArrayList();
    // A null input gives an empty list, for which placeholders returns an empty string.
    if (customerIds == null)
    {
      return ids;
    }
    // Example: "'A1', B2 ,,''" splits into "'A1'", " B2 ", "" and "''". These trim and unquote to
    // A1, B2, "" and "", and only A1 and B2 are kept.
    String[] parts = customerIds.split(",");
    for (int i = 0; i < parts.length; i++)
    {
      String id = parts[i].trim();
      // Only a matching pair of outer single quotes is stripped. A lone "'" has length 1, so it is
      // kept as it stands.
      if (id.length() >= 2 && id.startsWith("'") && id.endsWith("'"))
      {
        id = id.substring(1, id.length() - 1).trim();
      }
      // Blank entries, including those left after unquoting "''", are skipped so they never become
      // bound values.
      if (id.length() > 0)
      {
        ids.add(id);
      }
    }
    return ids;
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

}
