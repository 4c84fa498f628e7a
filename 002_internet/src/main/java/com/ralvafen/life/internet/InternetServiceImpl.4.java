package com.ralvafen.life.internet;
import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.bean.pub.common.Trans;
import com.ralvafen.life.bean.system.login.LifeUser;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;
import com.ralvafen.life.internet.feeProcess.FeeDisposal;
import com.ralvafen.life.internet.pub.WorkFlow;
import com.ralvafen.life.ps.alter.loan.PolicyLoanBean;
import com.ralvafen.life.ps.common.framework.PSEvent;
import com.ralvafen.life.ps.common.framework.UnitsData;
import com.ralvafen.life.ps.common.helper.PayingCollectionHelper;
import com.ralvafen.life.ps.psoutentry.event.CSHttpServletRequest;
import com.ralvafen.life.ps.psoutentry.xmlparse.XmlParseDAO;
import com.ralvafen.life.ps.wizard.changerecordentry.ChangeRecordEntryBean;
import com.ralvafen.life.ps.wizard.changerecordentry.ChangeRecordEntryModel;
import com.ralvafen.pub.util.StringUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;
import javax.transaction.UserTransaction;

/**
 * Hessian service entry points for online policy services. Each returns a result map whose status
 * is "0" on success, "1" on failure and "2" when the application was stopped by the rule check.
 * The request is logged in its own committed transaction first, so the log row and its list_id
 * survive any later rollback.
 */
public class InternetServiceImpl extends EbaoHessianServlet implements InternetService {

    ServicePub csPub = new ServicePub();

    InternetServiceDao dao = new InternetServiceDao();

    // 205---红利领取
    @Override
    public Map<String, Object> bonusPay(Map<String, Object> map) throws Exception {
        // 实时获取各参数值
        String biz_channel = (String)map.get("BIZ_CHANNEL"); /* 渠道类型 */
        // These casts run before the try, so a non-String value throws out of the method instead
        // of producing a "1" result.
        String policy_code = (String)map.get("POLICY_CODE");
        String cash_bonus_sa = (String)map.get("CASH_BONUS_SA");
        String bank_code = (String)map.get("BANK_CODE");
        String bank_account = (String)map.get("BANK_ACCOUNT");
        String account_type = (String)map.get("ACCOUNT_TYPE");
        String acco_owwer_name = (String)map.get("ACCO_OWNER_NAME");
        String organ_id = (String)map.get("ORGAN_ID");

        long service_id = 205;
        long list_id = 0;
        StringBuilder accum = new StringBuilder(); // 拼串，拼接必填项
        UserTransaction trans = Trans.getUserTransaction();
        Map<String, Object> resultMap = ServicePub.createResultMap("1", 0, "", list_id);
        try {
            // 存储接口日志
            trans.begin();
            list_id = ServicePub.internetCSlog(map, service_id);
            trans.commit();

            trans.begin();
            // 公共处理
            csPub.publicCheck(biz_channel);

            if (StringUtils.isNullOrEmpty(biz_channel)) {
                accum.append("渠道类型/");
            }
            if (StringUtils.isNullOrEmpty(policy_code)) {
                accum.append("保单号码/");
            }
            if (StringUtils.isNullOrEmpty(cash_bonus_sa)) {
                accum.append("本次领取金额/");
            }
            if (StringUtils.isNullOrEmpty(bank_code)) {
                accum.append("账号所属银行/");
            }
            if (StringUtils.isNullOrEmpty(bank_account)) {
                accum.append("付费账号/");
            }
            if (StringUtils.isNullOrEmpty(account_type)) {
                accum.append("账号类型/");
            }
            if (StringUtils.isNullOrEmpty(acco_owwer_name)) {
                accum.append("账号所有人/");
            }
            if (StringUtils.isNullOrEmpty(organ_id)) {
                accum.append("账户所属机构/");
            }
            if (accum.toString().length() > 0) {
                // Drops only the trailing separator. For example, "保单号码/账号所属银行/" becomes
                // "保单号码/账号所属银行为空".
                accum.deleteCharAt(accum.lastIndexOf("/"));
                throw new AppException(1000043, accum.append("为空").toString());
            }

            // Runs after the empty check, so the amount is non-null here. A non-numeric amount
            // throws NumberFormatException, which rolls back and returns "1".
            if (Double.parseDouble(cash_bonus_sa) > dao.getPolicyBonus(policy_code)) {
                throw new AppException(1000043, "本次领取金额超过可领取金额");
            }

            // 帐户所有人必须为保单投保人
            if (!StringUtils.isNullOrEmpty(acco_owwer_name)
                && !dao.validateApplicate(policy_code, acco_owwer_name)) {

                throw new AppException(1000043, "账号所有人必须为保单投保人");
            }
            if (!StringUtils.isNullOrEmpty(bank_code) && !dao.validateBankCode(bank_code)) {

                throw new AppException(1000043, "账号所属银行代码不存在");
            }

            // 验证是否为有效的组织代码
            if (!StringUtils.isNullOrEmpty(organ_id) && !dao.validateOrganId(organ_id)) {

                throw new AppException(1000043, "账户所属机构代码不存在");
            }
            // 账户类型仅支持普通卡：7
            if (!StringUtils.isNullOrEmpty(account_type) && !"7".equals(account_type)) {
                throw new AppException(1000043, "账户类型仅支持普通卡");
            }

            // Returns a replacement map, and every later call must use it.
            map = dao.setCertiInfo(map);
            long policy_id = ServicePub.getPolicyId(policy_code);
            // The channel must be numeric; otherwise NumberFormatException rolls back the
            // application.
            long change_id = csPub.applyChange(policy_id, service_id, Long.parseLong(biz_channel),
                map);// 申请保全
            // 保全校验服务
            ServicePub.checkService(policy_id, service_id, change_id);
            // 红利领取
            String change_record = csPub.bonusPay(policy_id, change_id, service_id, cash_bonus_sa, map);
            // Reloaded after bonusPay so the amount checks see the change it recorded.
            ChangeRecordEntryModel changeRecordEntryModel = new ChangeRecordEntryModel(change_id);
            PolicyChangeModel policyChangeModel = changeRecordEntryModel.getPolicyChangeModel();

            // 校验领取金额是否超出允许范围
            PolicyLoanBean.checkAllowedAmount(policyChangeModel.getPolicyId().longValue(),
                change_id,
                policyChangeModel.getValidateTime());
            PolicyLoanBean.checkAllowedProdAmount(policyChangeModel.getPolicyId().longValue(),
                change_id,
                policyChangeModel.getValidateTime());

            // The application, checks and bonus payment commit together; any exception before this
            // undoes all of them.
            trans.commit();
            // 新增成功，返回0
            resultMap = ServicePub.createResultMap("0", change_id, change_record, list_id);
        }
        catch (Exception e) {
            // The guard covers a null from Trans.getUserTransaction, where begin already failed. A
            // rollback with no active transaction throws, and that is swallowed here.
            if (trans != null) {
                try {
                    trans.rollback();
                }
                catch (Exception ex) {
                    ex.getStackTrace();
                }
            }
            // list_id is returned even on failure so the caller can match the log entry.
            resultMap = ServicePub.createResultMap("1", 0, e.getMessage(), list_id);
        }
        return resultMap;
    }

    // 421---生存领取托管收付费
    @Override
    public Map<String, Object> survivalPayingCollection(Map<String, Object> map) throws Exception {
        // Set before logging so the log entry and the channel-20 helpers see the service id.
        map.put("SERVICE_ID", "421");

        // 实时获取各参数值
        String biz_channel = (String)map.get("BIZ_CHANNEL");
        String policy_code = (String)map.get("POLICY_CODE");
        String bank_code = (String)map.get("BANK_CODE");
        String bank_account = (String)map.get("BANK_ACCOUNT");
        String account_type = (String)map.get("ACCOUNT_TYPE");
        String acco_owwer_name = (String)map.get("ACCO_OWNER_NAME");
        String organ_id = (String)map.get("ORGAN_ID");
        // A missing or empty CHANGE_ID or CS_APPLY_NO becomes "0". On channel 20 a non-zero
        // CHANGE_ID continues an existing application instead of applying anew.
        String CHANGE_ID = map.get("CHANGE_ID") == null ? "0" : (String)map.get("CHANGE_ID");
        String applyCodeForMultiCS = map.get("CS_APPLY_NO") == null ? "0" : (String)map
            .get("CS_APPLY_NO");

        if (StringUtils.isNullOrEmpty(CHANGE_ID)) {
            CHANGE_ID = "0";
        }
        if (StringUtils.isNullOrEmpty(applyCodeForMultiCS)) {
            applyCodeForMultiCS = "0";
        }

        long change_id = 0;
        long change_id_temp = 0;
        String applyCodeForMultiCS_temp = "0";
        long service_id = 421;
        long list_id = 0;
        StringBuilder accum = new StringBuilder(); // 拼串，拼接必填项
        UserTransaction trans = Trans.getUserTransaction();
        Map<String, Object> resultMap = ServicePub.createResultMap("1", 0, "", list_id);
        String errMsg = null;
        resultMap.put("CS_APPLY_NO", applyCodeForMultiCS);
        try {
            trans.begin();
            list_id = ServicePub.internetCSlog(map, service_id);
            trans.commit();

            String change_record = "";
            // Runs outside any transaction, after the log commit.
            long policy_id = ServicePub.getPolicyId(policy_code);

            map.put("POLICY_ID", policy_id);
            // Channel 20 skips the required-field checks of the other branch and uses the shared
            // channel, apply and fee checks instead.
            if ("20".equals(biz_channel)) {

                trans.begin();
                // The owner name is also stored under ACCO_NAME for the channel-20 checks that
                // follow.
                map.put("ACCO_NAME", acco_owwer_name);

                change_id = Tools.toLong(CHANGE_ID);

                normalCancelCheck(map);

                errMsg = checkCsChannelPub(map);
                if (!StringUtils.isNullOrEmpty(errMsg)) {
                    throw new AppException(1000043, errMsg);
                }

                // Both checks return replacement maps.
                map = checkCsApplyInfoPub(map);
                map = checkCsFeeInfoPub(map);

                Map resultmap = csPub.getPayingCollection(map);

                // A missing or empty TERMINAL_BONUS counts as 0, and a non-numeric one throws from
                // BigDecimal.
                BigDecimal saAmount = new BigDecimal(
                    (("".equals(resultmap.get("TERMINAL_BONUS")) || resultmap.get("TERMINAL_BONUS") == null) ? "0"
                        : (String)resultmap.get("TERMINAL_BONUS")));
                errMsg = dao.changeCheckForC20(policy_id, saAmount, null);

                // A null, empty or "0" message all mean the check passed.
                if (!StringUtils.isNullOrEmpty(errMsg) && !"0".equals(errMsg)) {
                    throw new AppException(1000043, errMsg);
                }

                // A new change is applied for and written back to CHANGE_ID only when checkZero
                // accepts the incoming id.
                if ((checkZero(change_id + ""))) {
                    change_id = csPub.applyChange(policy_id, service_id, Long.parseLong(biz_channel),
                        map);// 申请保全
                    map.put("CHANGE_ID", change_id);
                }

                new InternetUtil().savePolicyChangeApplyInfo(change_id, map);

                // 保全校验服务
                ServicePub.checkService(policy_id, service_id, change_id);

                csPub.payingConfirm(map);
                csPub.disposeSaveSinglePolicyFee(policy_id, change_id, map);
                // 得到收付费的计算结果
                PayingCollectionHelper helper = new PayingCollectionHelper();
                // The change record is rebuilt from the computed fees and stored with the current
                // time before the fee amount is checked.
                change_record = helper.getChangeRecord(change_id, 1);
                PolicyChangeModel psModel = UnitsData.getPolicyChangeModel(change_id);

                psModel.setChangeRecord(change_record);
                psModel.setRecordTime(new Timestamp(new Date().getTime()));
                UnitsData.storePolicyChangeModel(psModel);

                // A zero fee rolls back everything since 198, including a change applied in this
                // call.
                if (dao.getFeeAmount(change_id) == 0) {
                    throw new AppException(1000043, "无可领取金额");
                }

                // The application is committed before the rule check. From here the _temp values
                // hold the committed change and apply number, and every later exit returns them.
                // Before this point a failure reports change id 0 and CS_APPLY_NO "0".
                trans.commit();
                PolicyChangeModel policyChangeModel = UnitsData.getPolicyChangeModel(change_id);
                applyCodeForMultiCS = policyChangeModel.getApplyCodeForMultiCS();
                change_id_temp = change_id;
                applyCodeForMultiCS_temp = applyCodeForMultiCS;
                // 重新获取事务后进行规则校验
                trans = Trans.getUserTransaction();
                trans.begin();
                LifeUser lifeuser = new XmlParseDAO().getLifeUser("0");
                try {
                    ChangeRecordEntryBean.IlogCheckRule(policyChangeModel, new PSEvent(
                        new CSHttpServletRequest(), lifeuser));
                }
                catch (Exception et) {
                    // A rule failure returns "2" with the committed change id and rolls back only
                    // the rule-check transaction. The application stays, and confirmAlteration is
                    // not reached.
                    resultMap = ServicePub.createResultMap("2", change_id_temp, et.getMessage(),
                        list_id);
                    resultMap.put("CS_APPLY_NO", applyCodeForMultiCS_temp);
                    trans.rollback();
                    return resultMap;
                }
                trans.commit();
                // Runs outside a transaction. A failure returns "1" but still carries
                // change_id_temp.
                csPub.confirmAlteration(change_id, map);
            }
            else {
                trans.begin();
                // 公共处理
                csPub.publicCheck(biz_channel);

                if (StringUtils.isNullOrEmpty(biz_channel)) {
                    accum.append("渠道类型/");
                }
                if (StringUtils.isNullOrEmpty(policy_code)) {
                    accum.append("保单号码/");
                }
                if (StringUtils.isNullOrEmpty(bank_code)) {
                    accum.append("账号所属银行/");
                }
                if (StringUtils.isNullOrEmpty(bank_account)) {
                    accum.append("付费账号/");
                }
                if (StringUtils.isNullOrEmpty(account_type)) {
                    accum.append("账号类型/");
                }
                if (StringUtils.isNullOrEmpty(acco_owwer_name)) {
                    accum.append("账号所有人/");
                }
                if (StringUtils.isNullOrEmpty(organ_id)) {
                    accum.append("账户所属机构/");
                }
                if (accum.toString().length() > 0) {
                    accum.deleteCharAt(accum.lastIndexOf("/"));
                    throw new AppException(1000043, accum.append("为空").toString());
                }

                // 帐户所有人必须为保单投保人
                if (!StringUtils.isNullOrEmpty(acco_owwer_name)
                    && !dao.validateApplicate(policy_code, acco_owwer_name)) {

                    throw new AppException(1000043, "账号所有人必须为保单投保人");
                }
                if (!StringUtils.isNullOrEmpty(bank_code) && !dao.validateBankCode(bank_code)) {

                    throw new AppException(1000043, "账号所属银行代码不存在");
                }

                // 验证是否为有效的组织代码
                if (!StringUtils.isNullOrEmpty(organ_id) && !dao.validateOrganId(organ_id)) {

                    throw new AppException(1000043, "账户所属机构代码不存在");
                }
                // 账户类型仅支持普通卡：7
                if (!StringUtils.isNullOrEmpty(account_type) && !"7".equals(account_type)) {
                    throw new AppException(1000043, "账户类型仅支持普通卡");
                }

                map = dao.setCertiInfo(map);
                change_id = csPub.applyChange(policy_id, service_id, Long.parseLong(biz_channel),
                    map);// 申请保全
                // 保全校验服务
                ServicePub.checkService(policy_id, service_id, change_id);
                change_record = csPub.survivalPayingCollection(policy_id, change_id, service_id, map);

                // A zero fee rolls back the application made at 326.
                if (dao.getFeeAmount(change_id) == 0) {
                    throw new AppException(1000043, "无可领取金额");
                }

                trans.commit();
            }

            resultMap = ServicePub.createResultMap("0", change_id, change_record, list_id);
        }
        catch (Exception e) {
            if (trans != null) {
                try {
                    trans.rollback();
                }
                catch (Exception ex) {
                    ex.getStackTrace();
                }
            }
            // change_id_temp is non-zero only when the channel-20 application was committed, so
            // the caller can resend it as CHANGE_ID.
            resultMap = ServicePub.createResultMap("1", change_id_temp, e.getMessage(), list_id);
            e.printStackTrace(System.out);
            Log.info(csPub.getExceptionDesc(e));
        }
        resultMap.put("CS_APPLY_NO", applyCodeForMultiCS_temp);
        return resultMap;
    }

    // 419---给付授权变更
    @Override
    public Map<String, Object> payingWarrant(Map<String, Object> map) throws Exception {
        // 实时获取各参数值
        String biz_channel = (String)map.get("BIZ_CHANNEL"); /* 渠道类型 */
        String policy_code = (String)map.get("POLICY_CODE");
        String auth_draw = (String)map.get("AUTH_DRAW");
        String bank_code = (String)map.get("BANK_CODE");
        String bank_account = (String)map.get("BANK_ACCOUNT");
        String account_type = (String)map.get("ACCOUNT_TYPE");
        String acco_owwer_name = (String)map.get("ACCO_OWNER_NAME");
        String organ_id = (String)map.get("ORGAN_ID");
        String ecs_operator = (String)map.get("ECS_OPERATOR"); /* 电子商务渠道操作人员 */
        // Passed to checkPeriodPrem empty; nothing in this method sets them.
        String pay_type = "";
        String limit_type = "";
        String over_deal_type = "";
        long change_id = 0;
        long service_id = 419;
        long list_id = 0;
        StringBuilder accum = new StringBuilder(); // 拼串，拼接必填项
        UserTransaction trans = Trans.getUserTransaction();
        Map<String, Object> resultMap = ServicePub.createResultMap("1", 0, "", list_id);
        try {
            // 存储接口日志
            trans.begin();

            list_id = ServicePub.internetCSlog(map, service_id);
            trans.commit();

            trans.begin();

            // 公共处理
            csPub.publicCheck(biz_channel);

            if (StringUtils.isNullOrEmpty(biz_channel)) {
                accum.append("渠道类型/");
            }
            if (StringUtils.isNullOrEmpty(policy_code)) {
                accum.append("保单号码/");
            }
            if (StringUtils.isNullOrEmpty(auth_draw)) {
                accum.append("授权方式/");
            }
            if (accum.toString().length() > 0) {
                accum.deleteCharAt(accum.lastIndexOf("/"));
                throw new AppException(1000043, accum.append("为空").toString());
            }
            // Only channel 15 requires an operator, although checkEcsOperator runs for every
            // channel.
            if ("15".equals(biz_channel)) {
                if (StringUtils.isNullOrEmpty(ecs_operator)) {
                    throw new AppException(1000043, "外围保全操作人员为空");
                }
            }

            // 核对操作人员
            csPub.checkEcsOperator(map);
            // 校验定期保费
            csPub.checkPeriodPrem(map, Tools.toInteger(Long.toString(service_id)), pay_type,
                limit_type, over_deal_type);

            long policy_id = ServicePub.getPolicyId(policy_code);

            // 网厅不允许将授权方式从转万能账户转为其它授权方式。
            boolean flag = dao.hasAuthDrawed(policy_id, 8);
            // Only "1" and "2" pass the next check, so a policy for which hasAuthDrawed(policy_id,
            // 8) is true is rejected either here or there.
            if (flag && !"8".equals(auth_draw)) {
                throw new AppException(1000043, "网厅不允许将授权方式从转万能账户转为其它授权方式");
            }

            // 授权方式必须为授权现金或授权转账
            if (!"1".equals(auth_draw) && !"2".equals(auth_draw)) {
                throw new AppException(1000043, "授权方式只能为授权现金或授权转账");
            }

            // For transfer authorisation all five account fields are required before the account
            // checks below.
            if ("2".equals(auth_draw)
                && (StringUtils.isNullOrEmpty(bank_code)
                    || StringUtils.isNullOrEmpty(bank_account)
                    || StringUtils.isNullOrEmpty(account_type)
                    || StringUtils.isNullOrEmpty(acco_owwer_name) || StringUtils
                    .isNullOrEmpty(organ_id))) {
                throw new AppException(1000043, "授权方式为转账时，账号所属银行、授权帐号、账户类型、帐户所有人、账户所属机构信息均必录");
            }

            // 授权转账时校验账户信息
            if ("2".equals(auth_draw)) {
                if (!StringUtils.isNullOrEmpty(acco_owwer_name)
                    && !dao.validateApplicate(policy_code, acco_owwer_name)) {

                    throw new AppException(1000043, "账号所有人必须为保单投保人");
                }
                if (!StringUtils.isNullOrEmpty(bank_code) && !dao.validateBankCode(bank_code)) {

                    throw new AppException(1000043, "账号所属银行代码不存在");
                }

                // 验证是否为有效的组织代码
                if (!StringUtils.isNullOrEmpty(organ_id) && !dao.validateOrganId(organ_id)) {

                    throw new AppException(1000043, "账户所属机构代码不存在");
                }
                // 账户类型仅支持普通卡：7
                if (!StringUtils.isNullOrEmpty(account_type) && !"7".equals(account_type)) {
                    throw new AppException(1000043, "账户类型仅支持普通卡");
                }
            }

            map = dao.setCertiInfo(map);
            change_id = csPub.applyChange(policy_id, service_id, Long.parseLong(biz_channel), map);// 申请保全
            // 保全校验服务
            ServicePub.checkService(policy_id, service_id, change_id);
            isBankTrans(map, policy_id);

            // payingWarrant runs after this commit and outside a transaction. If it fails, the
            // rollback has nothing to undo and clearAndRollBack removes the change.
            trans.commit();
            // 给付授权变更
            String change_record = csPub.payingWarrant(policy_id, change_id, service_id, map);

            // 对电子商务渠道进行数据校验和流程分录
            if ("15".equals(biz_channel)) {

                // For channel 15 the rule check and fee entry get their own transaction.
                // Exceptions other than GenericException go to the outer catch, which also clears
                // the change.
                trans.begin();
                PolicyChangeModel policyChangeModelFee = UnitsData.getPolicyChangeModel(change_id);

                try {
                    LifeUser lifeuser = new XmlParseDAO().getLifeUser("0");
                    ChangeRecordEntryBean.IlogCheckRule(policyChangeModelFee, new PSEvent(
                        new CSHttpServletRequest(), lifeuser));
                    // 付费信息
                    FeeDisposal.disposeALLFeeDetail(change_id, map);

                    // 新增成功，返回0
                    resultMap = ServicePub.createResultMap("0", change_id, change_record, list_id);
                }

                catch (GenericException e) {// 进行撤销申请

                    try {
                        map.put("CHANGE_ID", change_id);
                        // The application is withdrawn, and the result is "2" with change id 0 and
                        // the rule message.
                        csPub.withdrawCCService(super.request, map, 2, Long.parseLong(biz_channel)); // 撤销申请
                        change_record = e.getMessage();

                        resultMap = ServicePub
                            .createResultMap("2", 0, change_record, list_id);
                    }
                    catch (Exception et) {

                        // A failed withdrawal still returns "2", but carries the withdrawal's
                        // message instead of the rule message.
                        resultMap = ServicePub.createResultMap("2", 0, et.getMessage(), list_id);
                    }
                }
                // Committed in every GenericException case, whether or not the withdrawal
                // succeeded.
                trans.commit();

            }
            else {

                // 新增成功，返回0
                resultMap = ServicePub.createResultMap("0", change_id, change_record, list_id);
            }

        }
        catch (Exception e) {
            if (trans != null) {
                try {
                    trans.rollback();
                }
                catch (Exception ex) {
                    ex.getStackTrace();
                }
            }
            // Zero means no change was applied yet, so there is nothing to clear.
            if (!"0".equals(String.valueOf(change_id))) {
                WorkFlow.clearAndRollBack(change_id, Long.parseLong(biz_channel));
            }
            // Failures report change id 0 even when a change was applied and then cleared.
            resultMap = ServicePub.createResultMap("1", 0, e.getMessage(), list_id);
        }
        return resultMap;
    }

}
