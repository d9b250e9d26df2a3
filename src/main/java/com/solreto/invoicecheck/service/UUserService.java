/*
 * Wraps the client's account operations (login, logout, registration, password and
 * security-question changes, SMS codes, profile and user-center data) as CommunalService calls
 * that take a handle, a request map or id, and a result object. Each method builds its request,
 * passes the result object along, then checks the state left on that object before copying reply
 * fields. Passwords go through ShaUtil's SHA-256 before sending, except in login when hashPwd is
 * false. Most failures are caught and reported as setState(false) plus an info message, so callers
 * must check the state.
 */
package com.solreto.invoicecheck.service;

import com.iteam.android.utils.CustomerHttpClient;
import com.iteam.android.utils.ShaUtil;
import com.solreto.invoicecheck.hand.InterFace;
import com.solreto.invoicecheck.model.Result;
import com.solreto.invoicecheck.model.ULemiInfo;
import com.solreto.invoicecheck.model.UUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UUserService {
    /**
     * The instance is created eagerly, so the null check in getService only matters if this field
     * is ever set back to null.
     */
    private static UUserService service = new UUserService();

    public static UUserService getService() {
        if (service == null) {
            service = new UUserService();
        }
        return service;
    }

    private UUserService() {
    }

    /**
     * @param name  用户输入的账号
     * @param pwd   用户输入的密码
     * @param hashPwd 密码是否需要加密
     * @return 返回登录信息
     */
    public UUser login(String name, String pwd, boolean hashPwd) {
        // u serves both as the result carrier handed to CommunalService and as the user object
        // returned to the caller.
        UUser u = new UUser();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("u_account", name);
        try {
            if (hashPwd) {
                // The hashed value is stored back on the user, so callers that persist it must
                // later log in with hashPwd set to false to avoid hashing it twice.
                u.setU_pwd(ShaUtil.toSha256String(pwd));
                map.put("u_pwd", u.getU_pwd());
            } else {
                u.setU_pwd(pwd);
                map.put("u_pwd", pwd);
            }
            // data is read only once u reports success; a missing key throws, and the catch then
            // marks u failed with the parse message even if some fields were already set.
            JSONObject data = CommunalService.getInitial(InterFace.Handle.LOGIN, map, u);
            if (u.isState()) {
                u.setU_id(data.getString("u_id"));
                u.setU_account(data.getString("u_account"));
                u.setU_mobile_no(data.getString("u_mobile_no"));
                u.setU_name(data.getString("u_name"));
            }
        } catch (Exception e) {
            u.setState(false);
            u.setInfo("数据解析异常，请稍后再试！");
        }
        return u;
    }

    public Result logOut(String uid) {
        // The logout request is sent before CustomerHttpClient.close(); the method returns null,
        // so callers must not rely on its return value.
        CommunalService.getInitial(InterFace.Handle.LOGOUT, uid); // 清除session客户端和服务端的
        CustomerHttpClient.close();
        return null;
    }

    /**
     * Old and new passwords are both hashed before sending; on success the shared HTTP client is
     * closed, as in logOut.
     */
    public Result updatePassword(String u_id, String o_pwd, String n_pwd) {
        Result u = new Result();
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("u_id", u_id);
            map.put("o_pwd", ShaUtil.toSha256String(o_pwd));
            map.put("n_pwd", ShaUtil.toSha256String(n_pwd));
            CommunalService.getInitial(InterFace.Handle.USER_PWD, map, u);
            if (u.isState()) {
                CustomerHttpClient.close();
            }
        } catch (Exception e) {
            u.setState(false);
            // Any exception, including one from CommunalService, lands here with the hashing
            // message.
            u.setInfo("密码 加密失败");
        }
        return u;
    }

    /**
     * 更新密码（问题找回密码）
     *
     * @param u_mobile_no 手机号
     * @param u_pwd       密码
     * @param s_code      问题
     * @param us_answer   答案
     * @return
     */
    public Result updatePassword_Security(String u_mobile_no, String u_pwd,
                                          String s_code, String us_answer) {
        // Resets a password by mobile number plus security question; only the new password is
        // hashed, while the answer is sent as typed.
        Result u = new Result();
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("u_mobile_no", u_mobile_no);
            map.put("u_pwd", ShaUtil.toSha256String(u_pwd));
            map.put("s_code", s_code);
            map.put("us_answer", us_answer);
            CommunalService.getInitial(InterFace.Handle.LOST_PWD, map, u);
        } catch (Exception e) {
            u.setState(false);
            u.setInfo("密码 加密失败");
        }
        return u;
    }

    /**
     * 根据远程参数，判断使用哪种 注册接口
     *
     * @return
     */
    public boolean register_type() {
        // Boolean.parseBoolean ignores case and treats any other text as false: "TRUE" gives true,
        // while "1" or null gives false.
        String str = CommunalService.getInitial(InterFace.Handle.GET_PARAMS);
        if (str == null)
            return false;
        return Boolean.parseBoolean(str);
    }

    /**
     * Same handle and map as retrievePass_SMS, but the whole Result is returned instead of only
     * its int state.
     */
    public Result updatePassword_SMS(String u_mobile_no, String u_pwd,
                                     String kaptcha) {
        Result u = new Result();
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("u_mobile_no", u_mobile_no);
            map.put("u_pwd", ShaUtil.toSha256String(u_pwd));
            map.put("kaptcha", kaptcha);
            CommunalService.getInitial(InterFace.Handle.SMS_LOST_PWD, map, u);
        } catch (Exception e) {
            u.setState(false);
            u.setInfo("密码 加密失败");
        }
        return u;
    }

    public UUser register_sms(UUser user) {
        try {
            // The user's own password field is replaced by its hash before sending, so calling
            // this twice on the same object hashes the hash.
            user.setU_pwd(ShaUtil.toSha256String(user.getU_pwd()));
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("u_mobile_no", user.getU_mobile_no());
            map.put("u_pwd", user.getU_pwd());
            map.put("kaptcha", user.getKaptcha());
            map.put("u_referral", user.getU_referral());
            // The returned string is stored as the new user id; state and info for the call are
            // left on user itself.
            String data = CommunalService.getString(InterFace.Handle.REG_Q, map, user);
            user.setU_id(data);
        } catch (Exception e) {
            user.setState(false);
            user.setInfo("密码 加密失败");
        }
        return user;
    }

    /**
     * Question-based registration: same flow as register_sms, but it sends the security question
     * code and answer instead of an SMS code.
     */
    public UUser register(UUser user) {
        try {
            user.setU_pwd(ShaUtil.toSha256String(user.getU_pwd()));
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("u_mobile_no", user.getU_mobile_no());
            map.put("u_pwd", user.getU_pwd());
            map.put("s_code", user.getS_code());
            map.put("us_answer", user.getUs_answer());
            map.put("u_referral", user.getU_referral());
            String data = CommunalService.getString(InterFace.Handle.REG, map, user);
            user.setU_id(data);
        } catch (Exception e) {
            user.setState(false);
            user.setInfo("数据解析异常，请稍后再试！");
        }
        return user;
    }

    public Result verify_security_answer(String u_mobile_no, String s_code, String us_answer) {
        Result result = new Result();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("u_mobile_no", u_mobile_no);
        map.put("s_code", s_code);
        map.put("us_answer", us_answer);
        // There is no try block here because nothing is hashed; any unchecked exception from
        // CommunalService reaches the caller.
        CommunalService.getInitial(InterFace.Handle.VALIDATE_QUESTION, map, result);
        return result;
    }

    public Result verify_mobileAndKaptcha(String u_mobile_no, String kaptcha) {
        Result result = new Result();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("u_mobile_no", u_mobile_no);
        map.put("kaptcha", kaptcha);
        // The SMS type is fixed to RESET_PASSWROD, so the code is validated for the password-reset
        // scenario only.
        map.put("type", InterFace.SEND_SM_TYPE.RESET_PASSWROD.ecode);
        CommunalService.getInitial(InterFace.Handle.VALIDATE_SMS_KAPTCHA, map, result);
        return result;
    }

    /**
     * 发送短信：type标识业务场景
     *
     * @param mobile_no
     * @param type
     * @return
     */
    public Result sendSm(String mobile_no, InterFace.SEND_SM_TYPE type) {
        Result result = new Result();
        Map<String, Object> map = new HashMap<>();
        map.put("mobile_no", mobile_no);
        // The enum's ecode is what gets sent; a null type throws NullPointerException here before
        // any request is made.
        map.put("type", type.ecode);
        CommunalService.getInitial(InterFace.Handle.SEND_SMS, map, result);
        return result;
    }

    /**
     * 加载用户中心信息
     *
     * @return
     */
    public ULemiInfo load_lemi() {

        // All seventeen fields must be in the reply: one missing key throws, and the catch marks
        // the whole object failed although earlier setters have already run.
        ULemiInfo u = new ULemiInfo();
        try {
            JSONObject data = CommunalService.getInitial(InterFace.Handle.USERCENTER_3, u);
            if (u.isState()) {
                u.setAllDonateCount(data.getLong("allDonateCount"));
                u.setAllInvocePoolCount(data.getLong("allInvocePoolCount"));
                u.setG_exp(data.getLong("g_exp"));
                u.setG_love(data.getLong("g_love"));
                u.setG_query_count(data.getLong("g_query_count"));
                u.setLotteryDates(data.getString("lotteryDates"));
                u.setReceiveUsedRecordAllCount(data.getLong("receiveUsedRecordAllCount"));
                u.setReceiveUsedRecordCount(data.getLong("receiveUsedRecordCount"));
                u.setU_name(data.getString("u_name"));
                u.setUserTotalScore(data.getLong("userTotalScore"));
                u.setWiteDonateCount(data.getLong("witeDonateCount"));
                u.setWiteInvocePoolCount(data.getLong("witeInvocePoolCount"));
                u.setBolt(data.getInt("bolt"));
                u.setCup(data.getInt("cup"));
                u.setMedal(data.getInt("medal"));
                u.setTitle(data.getInt("title"));
                u.setCurrentGrade(data.getInt("currentGrade"));
            }
        } catch (Exception e) {
            u.setState(false);
            u.setInfo("数据解析异常，请稍后再试！");
        }
        return u;
    }

    public Result updateInfo(String u_id, String u_name, String u_idcard, String u_email, String u_qq) {
        Result u = new Result();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("u_id", u_id);
        map.put("u_idcard", u_idcard);
        map.put("u_qq", u_qq);
        map.put("u_name", u_name);
        map.put("u_email", u_email);
        // This call sits outside any try, so its own exceptions reach the caller; only reading
        // idcard_score is guarded.
        JSONObject initial = CommunalService.getInitial(InterFace.Handle.USER_INFO, map, u);
        try {
            // Falls back to 0 when the reply is null (NullPointerException) or lacks idcard_score.
            u.setData(initial.getInt("idcard_score"));
        } catch (Exception e) {
            u.setData(0);
        }
        return u;
    }

    /**
     * 找回密码
     *
     * @param phone
     * @param u_pwd
     * @param kaptcha
     * @return
     */
    public int retrievePass_SMS(String phone, String u_pwd, String kaptcha) {
        Result result = new Result();
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("u_mobile_no", phone);
            map.put("u_pwd", ShaUtil.toSha256String(u_pwd));
            map.put("kaptcha", kaptcha);
            CommunalService.getInitial(InterFace.Handle.SMS_LOST_PWD, map, result);
        } catch (Exception e) {
            result.setState(false);
            result.setInfo("数据解析异常，请稍后再试！");
        }
        return result.getState();
    }

    /**
     * Same request as updatePassword_Security, but it reports failures with the parse message
     * instead of the hashing one.
     */
    public Result retrievePass(String phone, String u_pwd, String s_code, String us_answer) {
        Result result = new Result();
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("u_mobile_no", phone);
            map.put("u_pwd", ShaUtil.toSha256String(u_pwd));
            map.put("s_code", s_code);
            map.put("us_answer", us_answer);
            CommunalService.getInitial(InterFace.Handle.LOST_PWD, map, result);
        } catch (Exception e) {
            result.setState(false);
            result.setInfo("数据解析异常，请稍后再试！");
        }
        return result;
    }

    public Result getCard(String uid) {
        Result u = new Result();
        // The user id is passed on its own instead of a request map.
        CommunalService.getInitial(InterFace.Handle.VALIDATE_IDCARD, uid, u);
        return u;
    }

    public UUser query(String uid) {
        UUser u = new UUser();
        try {
            // Fields are copied only on success; u_total_score is read as a long.
            JSONObject data = CommunalService.getInitial(InterFace.Handle.USER_QUERY, uid, u);
            if (u.isState()) {
                u.setU_account(data.getString("u_account"));
                u.setU_mobile_no(data.getString("u_mobile_no"));
                u.setU_name(data.getString("u_name"));
                u.setU_create_time(data.getString("u_create_time"));
                u.setU_total_score(data.getLong("u_total_score"));
                u.setU_email(data.getString("u_email"));
                u.setU_qq(data.getString("u_qq"));
                u.setU_idcard(data.getString("u_idcard"));
            }
        } catch (Exception e) {
            u.setState(false);
            u.setInfo("数据解析异常，请稍后再试！");
        }
        return u;
    }

    /**
     * 新增密码问题
     *
     * @param u_pwd
     * @param s_code
     * @param us_answer
     * @return
     */
    public Result add_security(String u_pwd, String s_code, String us_answer) {
        // No user id or mobile number is sent; the request carries only the hashed password, the
        // question code and the answer.
        Result result = new Result();
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("u_pwd", ShaUtil.toSha256String(u_pwd));
            map.put("s_code", s_code);
            map.put("us_answer", us_answer);
            CommunalService.getInitial(InterFace.Handle.NEW_QUESTION, map, result);
        } catch (Exception e) {
            result.setState(false);
            result.setInfo("密码加密失败");
        }
        return result;
    }

    /**
     * 修改密码问题
     *
     * @param old_s_code
     * @param old_s_answer
     * @param s_code
     * @param us_answer
     * @return
     */
    public Result update_security(String old_s_code, String old_s_answer, String s_code, String us_answer) {
        Result result = new Result();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("old_s_code", old_s_code);
        // The old answer is sent under the key old_us_answer, not the parameter's name
        // old_s_answer.
        map.put("old_us_answer", old_s_answer);
        map.put("s_code", s_code);
        map.put("us_answer", us_answer);
        CommunalService.getInitial(InterFace.Handle.UPDATE_QUESTION, map, result);
        return result;
    }

    /**
     * 是否设置密码问题
     *
     * @return
     */
    public boolean is_security() {
        // Parsed in the same way as register_type: null or any text other than "true" gives false.
        String str = CommunalService.getInitial(InterFace.Handle.QUESTION_EXIST);
        if (str == null)
            return false;
        return Boolean.parseBoolean(str);
    }

    public boolean verify_security(String s_code, String us_answer) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("s_code", s_code);
        map.put("us_answer", us_answer);
        // This overload takes a map but no result object; its string reply is parsed in the same
        // way as is_security.
        String str = CommunalService.getInitial(InterFace.Handle.QUESTION_EXACTNESS, map);
        if (str == null)
            return false;
        return Boolean.parseBoolean(str);
    }
}
