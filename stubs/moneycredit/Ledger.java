// Stand-in for the app's backend moneycredit-service: users, codes, loans, agreements and follows kept in memory.
package moneycredit;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Ledger {
    static final class User {
        int id;
        String phone, pwd, name, idcard, bank, zm, fm, sc;
        LocalDateTime reg;
    }

    static final class Loan {
        int id, days;
        User borrower, lender;
        final Set<User> to = new LinkedHashSet<>();
        long money, interest, repay, rate;
        String usage, period, status = "0601", loanVoucher, repayVoucher, borrowerSign, lenderSign;
        LocalDateTime created, invested, loanUp, repayUp, renewed;
        LocalDate lent, due;
        final JSONArray xuqi = new JSONArray();
        boolean renewAsked, wasOverdue;
    }

    static final class Fail extends RuntimeException {
        Fail(String m) {
            super(m);
        }
    }

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"), DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final String[][] PURPOSES = {{"0501", "日常消费"}, {"0502", "装修"}, {"0503", "教育培训"}, {"0504", "医疗"}, {"0505", "旅游"}};
    static final String[][] PERIODS = {{"0801", "1天"}, {"0803", "3天"}, {"0807", "7天"}, {"0815", "15天"}, {"0830", "30天"}};
    static final List<String> OPEN = Arrays.asList("user/sendSmsCode", "user/signIn", "user/login", "user/findLoginPasswd",
            "file/upFile", "dict/getDictByCode", "dict/getSysCfgDict");
    static final List<String> ACTIVE = Arrays.asList("0610", "0606", "0607");

    private final MoneyCreditService svc;
    private final SecureRandom rnd = new SecureRandom();
    private final Map<Integer, User> users = new TreeMap<>();
    private final Map<Integer, Loan> loans = new TreeMap<>(Collections.reverseOrder());
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> follows = new HashSet<>();
    private int userSeq, loanSeq;

    Ledger(MoneyCreditService svc) {
        this.svc = svc;
    }

    synchronized String smsCode(String phone, String msgType) {
        return codes.get(phone + "/" + msgType);
    }

    synchronized JSONObject handle(String path, Map<String, String> f, Map<String, byte[]> up, String base) {
        User me = tokens.get(f.get("token"));
        if (me == null && !OPEN.contains(path)) return o("resultFlag", 1, "resultMsg", "请重新登录", "errorNbr", "401");
        LocalDate today = today();
        for (Loan l : loans.values()) {
            if ((l.status.equals("0610") || l.status.equals("0606")) && l.due.isBefore(today)) {
                l.status = "0607";
                l.wasOverdue = true;
            }
        }
        JSONObject r = o("resultFlag", 0, "resultMsg", "成功", "errorNbr", null);
        try {
            return put(r, "resultEntity", call(path, f, up, base, me, r));
        } catch (Fail e) {
            return o("resultFlag", 1, "resultMsg", e.getMessage(), "errorNbr", null);
        }
    }

    private Object call(String p, Map<String, String> f, Map<String, byte[]> up, String base, User me, JSONObject r) {
        switch (p) {
            case "user/sendSmsCode": {
                String ph = phone(f), t = s(f, "msgType");
                check(t.equals("10") || t.equals("11"), "短信类型不正确");
                check(!t.equals("10") || byPhone(ph) == null, "该手机号已注册");
                check(!t.equals("11") || byPhone(ph) != null, "该手机号未注册");
                String c = String.format("%04d", rnd.nextInt(10000));
                codes.put(ph + "/" + t, c);
                System.out.println("[SMS] " + ph + " 验证码 " + c + " (msgType " + t + ")");
                put(r, "resultMsg", "验证码已发送");
                return null;
            }
            case "file/upFile":
                check(!up.isEmpty(), "请选择要上传的文件");
                return svc.store(up.values().iterator().next(), base);
            case "user/signIn": {
                String ph = phone(f);
                code(ph, "10", s(f, "smsCode"));
                check(byPhone(ph) == null, "该手机号已注册");
                User u = new User();
                u.phone = ph;
                u.name = need(f, "realName", "请输入真实姓名");
                u.idcard = need(f, "idcardNbr", "请输入身份证号");
                u.pwd = need(f, "loginPasswd", "请输入登录密码");
                u.bank = s(f, "bankCardNbr");
                u.zm = s(f, "idcardZM");
                u.fm = s(f, "idcardFM");
                u.sc = s(f, "idcardSC");
                u.reg = now();
                u.id = ++userSeq;
                users.put(u.id, u);
                codes.remove(ph + "/10");
                put(r, "resultMsg", "注册成功");
                return null;
            }
            case "user/login": {
                User u = byPhone(s(f, "phoneNumber"));
                check(u != null && u.pwd.equals(s(f, "loginPasswd")), "账号或密码错误");
                String t = new java.math.BigInteger(130, rnd).toString(32);
                tokens.put(t, u);
                put(r, "token", t);
                return null;
            }
            case "user/findLoginPasswd": {
                String ph = phone(f);
                User u = byPhone(ph);
                check(u != null, "该手机号未注册");
                code(ph, "11", s(f, "smsCode"));
                u.pwd = need(f, "loginPasswd", "请输入新密码");
                codes.remove(ph + "/11");
                put(r, "resultMsg", "密码已重置");
                return null;
            }
            case "loan/getMyRealname":
                return o("realname", me.name, "idCardNbr", me.idcard);
            case "dict/getDictByCode": {
                String c = s(f, "code");
                check(c.equals("05") || c.equals("08"), "字典不存在");
                JSONArray a = new JSONArray();
                for (String[] e : c.equals("05") ? PURPOSES : PERIODS) a.put(o("id", e[0], "name", e[1]));
                return a;
            }
            case "dict/getSysCfgDict":
                return new JSONArray(Arrays.asList(o("id", "1", "name", "服务名称", "keyword", "moneycredit-service"),
                        o("id", "2", "name", "注册用户数", "keyword", String.valueOf(users.size())),
                        o("id", "3", "name", "最新版本", "keyword", svc.newestVersion),
                        o("id", "4", "name", "安装包地址", "keyword", base + "download/credit-" + svc.newestVersion + ".apk"),
                        o("id", "5", "name", "借款协议模板", "keyword", base + "agreement/template.html")));
            case "loan/publishLoan": {
                Loan l = new Loan();
                l.money = n(f, "loanMoney");
                l.interest = n(f, "interestMoney");
                l.repay = n(f, "repaymentMoney");
                l.rate = n(f, "interestRate");
                l.days = (int) n(f, "loadDay");
                l.usage = s(f, "loanUsage");
                l.period = s(f, "publishDay");
                check(l.money > 0, "借款金额必须大于0");
                check(l.days > 0 && l.days <= 3650, "借款天数不正确");
                check(l.rate >= 0 && l.interest >= 0, "利率不能为负数");
                check(Math.abs(l.repay - l.money - l.interest) <= 1, "还款金额与本息合计不符");
                check(dict(PURPOSES, l.usage) != null, "请选择借款用途");
                check(dict(PERIODS, l.period) != null, "请选择借款发布期");
                for (String id : s(f, "users").split(",")) {
                    if (id.trim().isEmpty()) continue;
                    User u = user(id);
                    check(u != me, "不能向自己发布借条");
                    l.to.add(u);
                }
                check(!l.to.isEmpty(), "请选择发布对象");
                l.borrower = me;
                l.created = now();
                l.id = ++loanSeq;
                loans.put(l.id, l);
                return o("loanId", l.id);
            }
            case "sign/getLoanAgreement": {
                Loan l = loan(f, "loanId");
                check(l.borrower == me, "只有借款人可以签署借款协议");
                check(l.status.equals("0601"), "借条已被投资，不能再签署");
                return o("agreementId", "L" + l.id, "agreementUrl", base + "agreement/L" + l.id + ".html");
            }
            case "sign/getInvestAgreement": {
                String id = "I" + investable(loan(f, "loanId"), me).id + "_" + me.id;
                return o("agreementId", id, "agreementUrl", base + "agreement/" + id + ".html");
            }
            case "sign/signLoanAgreement":
            case "sign/signInvestAgreement": {
                boolean inv = p.endsWith("InvestAgreement");
                String id = s(f, "agreementId");
                Matcher m = Pattern.compile(inv ? "I(\\d{1,9})_(\\d{1,9})" : "L(\\d{1,9})").matcher(id);
                check(m.matches() && (!inv || Integer.parseInt(m.group(2)) == me.id), "协议不存在");
                Loan l = loans.get(Integer.valueOf(m.group(1)));
                check(l != null, "借条不存在");
                String sig = s(f, "signImage").replaceFirst("^data:image/\\w+;base64,", "").replaceAll("\\s", "");
                check(sig.matches("[A-Za-z0-9+/]+=*"), "请先签名");
                if (inv) {
                    investable(l, me).lender = me;
                    l.lenderSign = sig;
                    l.status = "0609";
                    l.invested = now();
                } else {
                    check(l.borrower == me, "只有借款人可以签署借款协议");
                    check(l.status.equals("0601"), "借条已被投资，不能再签署");
                    l.borrowerSign = sig;
                }
                return o("agreementUrl", base + "agreement/" + id + ".html");
            }
            case "sign/getAgreement": {
                Loan l = loan(f, "loanId");
                check(l.borrower == me || l.lender == me, "无权查看该协议");
                return o("agreementUrl", base + "agreement/" + (l.lender == null ? "L" + l.id : "I" + l.id + "_" + l.lender.id) + ".html");
            }
            case "loan/queryLoanDetail": {
                Loan l = loan(f, "loanId");
                check(l.borrower == me || l.lender == me || l.to.contains(me), "无权查看该借条");
                return put(row(l, l.borrower), "createtime", t(l.created), "loanUsage", dict(PURPOSES, l.usage),
                        "repaymentMethod", "到期还本付息", "xuqiList", l.xuqi, "lenderName", l.lender == null ? null : l.lender.name);
            }
            case "loan/queryMyLoan":
            case "loan/queryMyInvest": {
                boolean inv = p.endsWith("Invest");
                String type = s(f, "loanType");
                List<JSONObject> rows = new ArrayList<>();
                for (Loan l : loans.values()) {
                    if ((inv ? l.lender : l.borrower) != me || !(type.isEmpty() || type.equals(l.status)
                            || type.equals("0611") && (l.status.equals("0610") || l.status.equals("0606")) && l.due.equals(today()))) continue;
                    boolean active = ACTIVE.contains(l.status);
                    rows.add(put(row(l, inv ? l.borrower : l.lender), "isRenew", active && inv == l.renewAsked, "loanInvestId", l.id));
                }
                return page(f, rows);
            }
            case "loan/queryFriendsLoan": {
                boolean settled = s(f, "type").equals("1");
                List<JSONObject> rows = new ArrayList<>();
                for (Loan l : loans.values()) if (l.to.contains(me) && settled == l.status.equals("0608")) rows.add(row(l, l.borrower));
                return page(f, rows);
            }
            case "loan/cancel": {
                Loan l = loan(f, "loanId");
                check(l.borrower == me, "只能取消自己的借条");
                check(l.status.equals("0601"), "借条已被投资，不能取消");
                loans.remove(l.id);
                put(r, "resultMsg", "借条已取消");
                return null;
            }
            case "loan/askRenew": {
                Loan l = loan(f, "loanId");
                check(l.borrower == me, "只有借款人可以申请续期");
                check(ACTIVE.contains(l.status), "当前借条状态不能申请续期");
                check(!l.renewAsked, "已申请续期，请等待出借人确认");
                l.renewAsked = true;
                return null;
            }
            case "loan/confirmRenew": {
                Loan l = loan(f, "loanInvestId");
                check(l.lender == me, "只有出借人可以确认续期");
                check(l.renewAsked && ACTIVE.contains(l.status), "借款人未申请续期");
                l.renewAsked = false;
                l.status = "0606";
                l.due = l.due.plusDays(l.days);
                l.renewed = now();
                l.xuqi.put(t(l.renewed));
                if (l.due.isBefore(today())) l.status = "0607";
                return null;
            }
            case "loan/uploadLoanVoucher": {
                Loan l = loan(f, "loanId");
                if (up.containsKey("loanVoucher")) {
                    check(l.lender == me, "只有出借人可以上传放款凭证");
                    check(l.status.equals("0609") || l.status.equals("0610"), "当前借条状态不能上传放款凭证");
                    l.loanVoucher = svc.store(up.get("loanVoucher"), base);
                    if (l.status.equals("0609")) {
                        l.status = "0610";
                        l.lent = today();
                        l.due = l.lent.plusDays(l.days);
                    }
                    l.loanUp = now();
                    return l.loanVoucher;
                }
                check(up.containsKey("repaymentVoucher"), "请选择凭证图片");
                check(l.borrower == me, "只有借款人可以上传还款凭证");
                check(ACTIVE.contains(l.status) || l.status.equals("0605"), "当前借条状态不能上传还款凭证");
                l.repayVoucher = svc.store(up.get("repaymentVoucher"), base);
                l.status = "0605";
                l.renewAsked = false;
                l.repayUp = now();
                return l.repayVoucher;
            }
            case "loan/queryLoanVoucher": {
                Loan l = loan(f, "loanId");
                check(l.borrower == me || l.lender == me, "无权查看该凭证");
                return s(f, "type").equals("0") ? l.loanVoucher : l.repayVoucher;
            }
            case "loan/payOff": {
                Loan l = loan(f, "loanId");
                check(l.lender == me, "只有出借人可以确认结清");
                check(l.status.equals("0605"), "借款人尚未上传还款凭证");
                l.status = "0608";
                return null;
            }
            case "loan/queryMyWallet": {
                long borrowed = 0, lent = 0;
                for (Loan l : loans.values()) {
                    if (l.lender != null && l.borrower == me) borrowed += l.money;
                    if (l.lender == me) lent += l.money;
                }
                return o("username", me.name, "userphone", me.phone, "totalLoanMoney", borrowed, "totalInvestMoney", lent);
            }
            case "loan/queryLoansByUserId": {
                User u = who(f, me);
                JSONArray a = new JSONArray();
                for (Loan l : loans.values()) {
                    if (l.borrower == u && l.lender != null) a.put(o("loanId", l.id, "loanStartDate",
                            l.lent != null ? d(l.lent) : d(l.created.toLocalDate()), "loanMoney", l.money, "loanStatus", l.status));
                }
                return a;
            }
            case "loan/queryLoanReport": {
                User u = who(f, me);
                Map<String, Long> pay = new TreeMap<>(), borrow = new TreeMap<>();
                for (Loan l : loans.values()) {
                    if (l.lender == u) pay.merge(d(l.invested.toLocalDate()), l.money, Long::sum);
                    if (l.borrower == u && l.lender != null) borrow.merge(d(l.invested.toLocalDate()).substring(0, 7), l.money, Long::sum);
                }
                return o("payday", new JSONArray(pay.keySet()), "paymoney", new JSONArray(pay.values()),
                        "borrowday", new JSONArray(borrow.keySet()), "borrowmoney", new JSONArray(borrow.values()));
            }
            case "loan/queryLoanUserInfo": {
                User u = who(f, me);
                long[] v = new long[10];
                Set<User> parties = new HashSet<>();
                for (Loan l : loans.values()) {
                    if (l.borrower == u && l.wasOverdue) v[0]++;
                    if (l.lender == null || l.borrower != u && l.lender != u) continue;
                    boolean done = l.status.equals("0608"), between = u != me && (l.borrower == me || l.lender == me);
                    parties.add(l.borrower == u ? l.lender : l.borrower);
                    v[1]++;
                    v[2] += l.money;
                    v[3] += done ? l.money : 0;
                    if (!between) continue;
                    v[4]++;
                    v[5] += l.money;
                    v[done ? 7 : 6] += l.money;
                }
                return o("userId", u.id, "loanName", u.name, "phoneNumber", u.phone, "fensi", fans(u).size(), "regTime", d(u.reg.toLocalDate()),
                        "xyRecords", v[0] == 0 ? "良好" : "逾期" + v[0] + "次", "totaldealnum", v[1], "totaldealmoney", v[2],
                        "totalpayover", v[3], "friends", parties.size(), "flowStatus", status(me, u), "dealnum", v[4],
                        "dealmoney", v[5], "currentmoney", v[6], "payover", v[7]);
            }
            case "friend/followOrCancelByType": {
                User u = user(s(f, "userId"));
                check(u != me, "不能关注自己");
                String t = s(f, "type");
                check(t.equals("0") || t.equals("1"), "操作类型不正确");
                if (t.equals("0")) follows.add(me.id + ">" + u.id);
                else follows.remove(me.id + ">" + u.id);
                return o("followStatus", status(me, u));
            }
            case "friend/queryFriendByType": {
                JSONArray a = new JSONArray();
                for (User u : s(f, "type").equals("1") ? fans(me) : following(me)) a.put(person(me, u));
                return a;
            }
            case "friend/queryAllMyFriendInfo": {
                JSONArray a = new JSONArray();
                List<User> fans = fans(me), following = following(me);
                for (User u : following) if (fans.contains(u)) a.put(person(me, u));
                return o("followNum", following.size(), "fansNum", fans.size(), "friends", a);
            }
            case "friend/searchUser": {
                String k = s(f, "keyword");
                check(!k.isEmpty(), "请输入搜索内容");
                JSONArray a = new JSONArray();
                for (User u : users.values()) if (u.name.contains(k) || u.phone.contains(k)) a.put(person(me, u));
                return a;
            }
            default:
                throw new NoSuchElementException(p);
        }
    }

    synchronized String page(String id) {
        String[] v = new String[16];
        Arrays.fill(v, "________");
        v[14] = v[15] = "（未签署）";
        if (!id.equals("template")) {
            Matcher m = Pattern.compile("[LI](\\d{1,9})(_\\d{1,9})?").matcher(id);
            Loan l = m.matches() ? loans.get(Integer.valueOf(m.group(1))) : null;
            if (l == null) return null;
            String[] w = {nbr(l), l.borrower.name, l.borrower.idcard, l.lender == null ? "待定" : l.lender.name,
                    l.lender == null ? "待定" : l.lender.idcard, "" + yuan(l.money), dict(PURPOSES, l.usage), "" + l.days,
                    l.lent == null ? "待放款" : d(l.lent), l.due == null ? "放款后" + l.days + "天" : d(l.due), d(l.created.toLocalDate()),
                    "" + yuan(l.rate), "" + yuan(l.interest), "" + yuan(l.repay)};
            for (int i = 0; i < w.length; i++) v[i] = w[i].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            if (l.borrowerSign != null) v[14] = "<img src=\"data:image/png;base64," + l.borrowerSign + "\">";
            if (l.lenderSign != null) v[15] = "<img src=\"data:image/png;base64," + l.lenderSign + "\">";
        }
        return String.format("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>借款协议</title></head><body><h3>借款协议</h3><p>协议编号：%s</p><p>借款人（甲方）：%s，身份证号：%s</p>"
                + "<p>出借人（乙方）：%s，身份证号：%s</p><p>一、借款金额：人民币%s元，借款用途：%s。</p>"
                + "<p>二、借款期限：%s天，自放款日（%s）起至还款日（%s）止；借条发布日期：%s。</p>"
                + "<p>三、年化利率：%s%%，利息%s元，到期应还本息合计%s元，还款方式：到期还本付息。</p>"
                + "<p>四、甲方应于还款日前足额还款并上传还款凭证，经乙方确认后结清；逾期未还的，乙方有权追偿。经乙方确认可续期，每次续期天数同借款期限。</p>"
                + "<p>五、本协议经双方电子签名后生效。</p><p>甲方签名：%s</p><p>乙方签名：%s</p></body></html>", (Object[]) v);
    }

    private Loan investable(Loan l, User me) {
        check(l.borrower != me, "不能投资自己的借条");
        check(l.status.equals("0601"), "借条已抢光");
        check(l.to.contains(me), "该借条未向您发布");
        return l;
    }

    private JSONObject row(Loan l, User name) {
        return o("loanId", l.id, "loanNbr", nbr(l),
                "loanName", name == null ? null : name.name, "loanStatus", l.status, "loanMoney", yuan(l.money),
                "interestMoney", yuan(l.interest), "repaymentMoney", yuan(l.repay), "interestRate", yuan(l.rate), "loadDay", l.days,
                "createTime", t(l.created), "loanMoneyDate", d(l.lent), "repaymentDate", d(l.due), "loanUploadTime", t(l.loanUp),
                "repaymentUploadTime", t(l.repayUp), "renewTime", t(l.renewed));
    }

    private static String nbr(Loan l) {
        return "JT" + l.created.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", l.id);
    }

    private JSONObject person(User me, User u) {
        return o("userid", u.id, "realname", u.name, "account", u.phone, "followStatus", status(me, u));
    }

    private int status(User me, User u) {
        boolean a = follows.contains(me.id + ">" + u.id), b = follows.contains(u.id + ">" + me.id);
        return a && b ? 1 : a ? 0 : b ? 3 : 2;
    }

    private List<User> fans(User me) {
        List<User> a = new ArrayList<>();
        for (User u : users.values()) if (follows.contains(u.id + ">" + me.id)) a.add(u);
        return a;
    }

    private List<User> following(User me) {
        List<User> a = new ArrayList<>();
        for (User u : users.values()) if (follows.contains(me.id + ">" + u.id)) a.add(u);
        return a;
    }

    private static JSONArray page(Map<String, String> f, List<JSONObject> rows) {
        long size = s(f, "pageSize").isEmpty() ? 0 : n(f, "pageSize"), num = s(f, "pageNum").isEmpty() ? 1 : n(f, "pageNum");
        if (size <= 0) size = Integer.MAX_VALUE;
        JSONArray a = new JSONArray();
        for (long i = (Math.max(num, 1) - 1) * size, end = i + size; i < end && i < rows.size(); i++) a.put(rows.get((int) i));
        return a;
    }

    private User byPhone(String p) {
        for (User u : users.values()) if (u.phone.equals(p)) return u;
        return null;
    }

    private User user(String id) {
        User u = id.trim().matches("\\d{1,9}") ? users.get(Integer.valueOf(id.trim())) : null;
        check(u != null, "用户不存在");
        return u;
    }

    private User who(Map<String, String> f, User me) {
        String id = s(f, "userId");
        return id.isEmpty() || id.equals("null") ? me : user(id);
    }

    private Loan loan(Map<String, String> f, String k) {
        String id = s(f, k);
        Loan l = id.matches("\\d{1,9}") ? loans.get(Integer.valueOf(id)) : null;
        check(l != null, "借条不存在");
        return l;
    }

    private void code(String phone, String type, String c) {
        check(!c.isEmpty() && c.equals(codes.get(phone + "/" + type)), "验证码错误");
    }

    private LocalDateTime now() {
        return LocalDateTime.now(svc.clock).withNano(0);
    }

    private LocalDate today() {
        return LocalDate.now(svc.clock);
    }

    private static String phone(Map<String, String> f) {
        String p = s(f, "phoneNumber");
        check(p.matches("\\d{11}"), "请输入正确的手机号");
        return p;
    }

    private static String dict(String[][] d, String id) {
        for (String[] e : d) if (e[0].equals(id)) return e[1];
        return null;
    }

    private static Object yuan(long v) {
        return v % 100 == 0 ? (Object) (v / 100) : (Object) (v / 100.0);
    }

    private static String t(LocalDateTime v) {
        return v == null ? null : v.format(TIME);
    }

    private static String d(LocalDate v) {
        return v == null ? null : v.format(DAY);
    }

    private static String s(Map<String, String> f, String k) {
        String v = f.get(k);
        return v == null ? "" : v.trim();
    }

    private static String need(Map<String, String> f, String k, String msg) {
        check(!s(f, k).isEmpty(), msg);
        return s(f, k);
    }

    private static long n(Map<String, String> f, String k) {
        try {
            return Long.parseLong(s(f, k));
        } catch (NumberFormatException e) {
            throw new Fail("参数" + k + "不正确");
        }
    }

    private static void check(boolean ok, String msg) {
        if (!ok) throw new Fail(msg);
    }

    static JSONObject o(Object... kv) {
        return put(new JSONObject(), kv);
    }

    static JSONObject put(JSONObject j, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return j;
    }
}
