package com.ralvafen.life.internet;
import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.bean.pub.common.Trans;
import com.ralvafen.pub.util.StringUtils;
import com.ralvafen.pub.util.validator.IDCardCheck;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import javax.transaction.UserTransaction;

/**
 * Hessian service for internet customer services. Each public service method returns a result map
 * holding error_code and error_desc rather than throwing.
 */
public class InternetServiceImpl extends EbaoHessianServlet implements InternetService {
    InternetServiceDao dao = new InternetServiceDao();

    /**
     * 客户账号绑定
     */
    @Override
    public Map<String, Object> modifyAccoBind(Map<String, Object> map) throws Exception {
        UserTransaction trans = Trans.getUserTransaction();
        Map<String, Object> resultMap = new HashMap<String, Object>();
        long service_id = 0;
        String biz_channel = (String) map.get("BIZ_CHANNEL");
        String real_name = (String) map.get("REAL_NAME"); // 姓名
        String gender = (String) map.get("GENDER");

        String birthday = (String) map.get("BIRTHDAY"); // 出生日期
        String certi_type = (String) map.get("CERTI_TYPE"); // 证件类型
        String certi_code = (String) map.get("CERTI_CODE"); // 证件代码
        String celler = (String) map.get("CELLER");

        String bank_code = (String) map.get("BANK_CODE");
        String bank_account = (String) map.get("BANK_ACCOUNT");
        String acco_name = (String) map.get("ACCO_NAME");
        String acco_certi_type = (String) map.get("ACCO_CERTI_TYPE");
        String acco_certi_code = (String) map.get("ACCO_CERTI_CODE");
        String account_grade = (String) map.get("ACCOUNT_GRADE");
        String e_identity_grade = (String) map.get("E_IDENTITY_GRADE");
        String contract_way_grade = (String) map.get("CONTRACT_WAY_GRADE");
        try {

            // The request is logged and committed in its own transaction before any validation, so
            // the log entry stays even when the binding work below is rolled back.
            trans.begin();
            ServicePub.internetCSlog(map, service_id);
            trans.commit();
            // Second transaction, covering validation and the bind writes. Every AppException
            // below ends up in the catch block, where this transaction is rolled back.
            trans.begin();

            // 渠道

            if (StringUtils.isNullOrEmpty(biz_channel)) {// 如果为空
                throw new AppException(1000043,"渠道为空或代码不正确");
            }
            // 调用渠道表T_CS_BIZ_CHANNEL去验证
            if (!checkbizchinnel(biz_channel))
                throw new AppException(1000043,"渠道为空或代码不正确");

            // 姓名
            if (StringUtils.isNullOrEmpty(real_name)) {// 如果为空
                throw new AppException(1000043,"客户姓名为空");
            }

            // 性别
            // 范围值：1,2

            if (StringUtils.isNullOrEmpty(gender)) {// 如果为空
                throw new AppException(1000043,"性别为空或代码不正确");
            }
            // Only gender codes "1" and "2" get to the birthday check. Any other value goes to the
            // else branch and is rejected.
            if ("1".equals(gender) || "2".equals(gender))
                // 日期格式化验证
                {
                boolean error_long_date_flag = false;
                // Chinese date markers are normalised in place: 年 and 月 become '-', and 日 or 号
                // become a space. For example, "1990年05月12日" becomes "1990-05-12 ". Each replace
                // swaps one char for one char, so the length never changes and the loop index
                // stays valid.
                if (birthday != null && !"".equals(birthday)) {
                    for (int i = 0; i < birthday.length(); i++) {
                        if ('年' == birthday.charAt(i)) {
                            birthday = birthday.replace('年', '-');
                        }
                        if ('月' == birthday.charAt(i)) {
                            birthday = birthday.replace('月', '-');
                        }
                        if ('日' == birthday.charAt(i)) {
                            birthday = birthday.replace('日', ' ');
                        } else if ('号' == birthday.charAt(i)) {
                            birthday = birthday.replace('号', ' ');
                        }
                    }

                    char flag = (char) '-';
                    // The character at index 4 must be '-'. This accepts "1990-05-12" but rejects
                    // "19900512" and anything of four characters or fewer.
                    if (birthday.length() > 4) {
                        char a_code = birthday.charAt(4);
                        if (flag != a_code) {
                            error_long_date_flag = true;
                        }
                    } else {
                        error_long_date_flag = true;
                    }
                }
                // A null birthday skips the block above with the flag still false, so this check
                // is the only one that rejects it.
                if (birthday == null || "".equals(birthday)) {// 如果为空
                    throw new AppException(1000043,"出生日期为空或格式不正确");
                }
                if (error_long_date_flag) {
                    throw new AppException(1000043,"出生日期为空或格式不正确");
                }

            } else
                throw new AppException(1000043,"性别为空或代码不正确");

            // 证件类型
            if (certi_type == null || "".equals(certi_type)) {// 如果为空
                throw new AppException(1000043,"证件类型为空或代码不正确");
            } else if (!checkceritppr(certi_type)) {// 不为空，数据字典验证
                    throw new AppException(1000043,"证件类型为空或代码不正确");
            }else if (certi_code == null || "".equals(certi_code)) {// 如果为空
                throw new AppException(1000043,"证件号码为空");
            } else {// 不为空，校验证件号码
                IDCardCheck idCard = new IDCardCheck();
                // A false result from check means the number is rejected.
                boolean errorIdCard = idCard.check(certi_code);
                if (!errorIdCard) {
                    throw new AppException(1000043,"证件号码为空");
                }
            }

            // 银行代码
            if (StringUtils.isNullOrEmpty(bank_code)) {// 如果为空
                throw new AppException(1000043,"银行代码为空或格式不正确");
            } else {
                // 根据银行表t_bank验证
                if (!checkbank(bank_code)) {
                    throw new AppException(1000043,"银行代码为空或格式不正确");
                }
            }

            // 账户所有人证件类型
            if (StringUtils.isNullOrEmpty(acco_certi_type)) {// 如果为空
                throw new AppException(1000043,"账户所有人证件类型为空或代码不正确");
            } else {
                if (!checkceritppr(acco_certi_type))
                    throw new AppException(1000043,"账户所有人证件类型为空或代码不正确");
            }

            // 账户验证等级
            if (StringUtils.isNullOrEmpty(account_grade)) {// 如果为空
                throw new AppException(1000043,"账户验证等级为空或代码不正确");
            } else {
                if ("1".equals(account_grade) || "2".equals(account_grade)
                        || "3".equals(account_grade))
                    // 合法等级：1,2,3
                    ;
                else {
                    throw new AppException(1000043,"账户验证等级为空或代码不正确");
                }
            }

            // 验证是否为客户本人：按证件类型、证件号码、姓名、出生日期、性别查询核心系统客户

            // 解析出生日期
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Parsing starts at the beginning of the string, so the trailing space left by 日 is
            // ignored. An unparsable date throws ParseException, which is reported through
            // error_desc.
            java.util.Date ee = sdf.parse(birthday);

            // Looks up a customer by all five fields. A null or empty id means there is no match.
            String customer_id = dao.checkcustomer(real_name, ee, certi_type, certi_code,
                    gender);

            if (customer_id == null || "".equals(customer_id)) {
                throw new AppException(1000043,"输入的客户非核心系统有效客户，请核实");
            } else if (!real_name.equals(acco_name) || !certi_type.equals(acco_certi_type)
                    || !certi_code.equals(acco_certi_code))
                throw new AppException(1000043,"账户所有人必须为客户本人");

            // 核心系统插入/更新绑定数据
            map.put("CUSTOMER_ID", customer_id);

            // Both lookups use the same five keys as checkcustomer. Every branch below inserts a
            // new binding. Only when checkREcustomer is true are existing records updated first,
            // before the insert.
            boolean checktacco = dao.checktacco(real_name, ee, certi_type, certi_code, gender);
            boolean checkREcustomer = dao.checkREcustomer(real_name, ee, certi_type, certi_code,
                    gender);
            if (checktacco == false) {// 直接插入新记录
                dao.insert(map, ee);
            } else if (checkREcustomer == true) {
                // 先更新该客户已有记录，再插入
                dao.update(real_name, ee, certi_type, certi_code, gender);

                dao.insert(map, ee);
            } else {

                dao.insert(map, ee);

            }

            // Code "0" with an empty description means success. Code "1" carries the exception
            // message.
            resultMap.put("error_code", "0");
            resultMap.put("error_desc", "");
            trans.commit();
        } catch (Exception e) {
            // Only the second transaction is undone here. A failure during rollback is swallowed,
            // so the original error message is still returned.
            if (trans != null) {
                try {
                    trans.rollback();
                } catch (Exception ex) {
                    ex.getStackTrace();
                }
            }
            resultMap.put("error_code", "1");
            resultMap.put("error_desc", e.getMessage());
        }
        return resultMap;

    }

    /**
     * 验证发送的biz_channel在数据中是否存在
     * 
     * @param bizchinnel
     * @return 存在返回true
     * @throws Exception
     */
    public boolean checkbizchinnel(String bizchinnel) throws Exception {
        DBean db = new DBean();
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;

        StringBuffer sql = new StringBuffer(600);
        sql.append("\tselect count(t.biz_channel)  NCOUNNT");
        sql.append("\tfrom T_CS_BIZ_CHANNEL  t ");
        // With a null or empty code the WHERE clause is left out and the whole table is counted.
        // The caller rejects empty codes before calling this.
        if (!StringUtils.isNullOrEmpty(bizchinnel)) {
            sql.append("\t  WHERE T.biz_channel=?");
        }
        boolean flag = false;
        int i = 0;
        try {
            db.connect();
            conn = db.getConnection();
            pst = conn.prepareStatement(sql.toString());
            if (!StringUtils.isNullOrEmpty(bizchinnel)) {
                pst.setString(1, bizchinnel);
            }
            rs = pst.executeQuery();
            if (rs.next()) {
                i = rs.getInt(1);
            }
        } catch (Exception ex) {
            // SQL and connection errors are rethrown through ExceptionFactory. Resources are
            // released in finally either way.
            throw ExceptionFactory.parse(ex);
        } finally {
            // Releases the result set, the statement and the DBean connection, even when the query
            // fails.
            Tools.clear(rs, pst, db);
        }
        // 查询到记录返回true，否则返回false
        if (i > 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * 证件类型:账号所有人证件类型
     * 
     * @param typeid
     * @return 存在返回true
     * @throws Exception
     */
    public boolean checkceritppr(String typeid) throws Exception {
        DBean db = new DBean();
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;

        StringBuffer sql = new StringBuffer(600);
        sql.append("\tselect count(t.type_id)   NCOUNNT");
        sql.append("\tfrom t_certi_type  t  ");
        if (typeid != null||!"".equals(typeid)) {
            sql.append("\t  WHERE T.type_id=?");
        }
        boolean flag = false;
        int i = 0;
        try {
            db.connect();
            conn = db.getConnection();
            pst = conn.prepareStatement(sql.toString());
            if (typeid != null||!"".equals(typeid)) {
                pst.setString(1, typeid);
            }
            rs = pst.executeQuery();
            if (rs.next()) {
                i = rs.getInt(1);
            }
        } catch (Exception ex) {
            throw ExceptionFactory.parse(ex);
        } finally {
            Tools.clear(rs, pst, db);
        }
        // 查询到记录返回true，否则返回false
        if (i > 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * 银行代码是否存在
     * 
     * @param bankcode
     * @return 存在返回true
     * @throws Exception
     */
    public boolean checkbank(String bankcode) throws Exception {
        DBean db = new DBean();
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;

        StringBuffer sql = new StringBuffer(600);
        sql.append("\tselect count(t.bank_code)   NCOUNNT");
        sql.append("\tfrom  t_bank  t  ");
        // Same pattern as checkbizchinnel: an empty bank code counts every row in t_bank.
        if (!StringUtils.isNullOrEmpty(bankcode)) {
            sql.append("\t  WHERE T.bank_code=?");
        }
        boolean flag = false;
        int i = 0;
        try {
            db.connect();
            conn = db.getConnection();
            pst = conn.prepareStatement(sql.toString());
            if (!StringUtils.isNullOrEmpty(bankcode)) {
                pst.setString(1, bankcode);
            }
            rs = pst.executeQuery();
            if (rs.next()) {
                i = rs.getInt(1);
            }
        } catch (Exception ex) {
            throw ExceptionFactory.parse(ex);
        } finally {
            Tools.clear(rs, pst, db);
        }
        // 查询到记录返回true，否则返回false
        if (i > 0) {
            flag = true;
        }
        return flag;
    }

}
