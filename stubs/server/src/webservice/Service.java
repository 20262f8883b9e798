// Stand-in for the company's JSON web service (stubs/server), NOT the real server.
// The calls the app makes, answered from in-memory state seeded from stubs/server/seed.json.
package webservice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** State and call handlers. Every call runs under the object's lock. */
final class Service {
    static final Set<String> NAMES = Set.of("AEQ", "AEQP", "AEQO", "GUB", "AEQC", "UP", "UPR", "DRAB",
            "SN", "SDM", "GSI", "AB", "ASNR");
    static final String UNAUTHORISED = "دخول غير مصرح";
    static final String OPENING = "رصيد سابق";

    /** What to send back. */
    static final class Answer {
        final int status;
        final boolean json;
        final String text;

        Answer(int status, boolean json, String text) {
            this.status = status;
            this.json = json;
            this.text = text;
        }
    }

    static final class Currency {
        long id;
        String name;
        double rate;
    }

    static final class Account {
        long id;
        String phone, password, name, email, address, notes, n;
        boolean[] per = new boolean[9]; // per[1], per[3..8] are used
    }

    static final class Line {
        long id, acc, cur;
        String date, doc, note;
        double debit, credit;
    }

    static final class Subscriber {
        long id, owner, acc, meterId, curId;
        String name, tel, meterName, lastPay;
        double subAmount, price, lastRead, balance;
    }

    /** A pending AEQC or UP request waiting for its code. */
    static final class Pending {
        long id, code;
        String kind, phone;
        JSONObject fields;
    }

    private final String minVersion;
    private final Map<Long, Currency> currencies = new TreeMap<>();
    private final TreeMap<Long, Account> accounts = new TreeMap<>();
    private final List<Line> ledger = new ArrayList<>();
    private final Map<Long, Subscriber> subscribers = new TreeMap<>();
    private final Map<Long, Pending> pending = new HashMap<>();
    private final Set<String> sessions = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private long nextLineId = 1, nextRequestId = 1, nextBillId = 1, nextPaymentId = 1;

    Service(Path seedFile) throws IOException {
        try {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
            minVersion = seed.optString("minVersion", "0");
            JSONArray a = seed.getJSONArray("currencies");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                Currency c = new Currency();
                c.id = o.getLong("id");
                c.name = o.getString("name");
                c.rate = o.getDouble("rate");
                currencies.put(c.id, c);
            }
            a = seed.getJSONArray("accounts");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                Account acc = new Account();
                acc.id = o.getLong("id");
                acc.phone = o.getString("phone");
                acc.password = o.getString("password");
                acc.name = o.getString("name");
                acc.email = o.optString("email", "");
                acc.address = o.optString("address", "");
                acc.notes = o.optString("notes", "");
                acc.n = o.optString("n", "");
                for (int p = 1; p <= 8; p++) acc.per[p] = o.optBoolean("per" + p, true);
                accounts.put(acc.id, acc);
            }
            a = seed.getJSONArray("ledger");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                addLine(o.getLong("acc"), o.getLong("cur"), o.getString("date"), o.getString("doc"),
                        o.optDouble("debit", 0), o.optDouble("credit", 0), o.optString("note", ""));
            }
            a = seed.getJSONArray("subscribers");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                Subscriber s = new Subscriber();
                s.id = o.getLong("ID");
                s.owner = o.getLong("owner");
                s.acc = o.getLong("acc");
                s.meterId = o.getLong("mID");
                s.meterName = o.getString("mN");
                s.name = o.getString("subN");
                s.tel = o.optString("tel", "");
                s.curId = o.getLong("curID");
                s.subAmount = o.optDouble("sAmt", 0);
                s.price = o.optDouble("amt", 0);
                s.lastRead = o.optDouble("lr", 0);
                s.balance = o.optDouble("b", 0);
                s.lastPay = o.optString("lp", "null");
                subscribers.put(s.id, s);
            }
        } catch (JSONException e) {
            throw new IOException("bad seed file " + seedFile + ": " + e.getMessage(), e);
        }
    }

    synchronized Answer call(String name, String body) {
        JSONObject in;
        try {
            in = new JSONObject(body.trim().isEmpty() ? "{}" : body);
        } catch (JSONException e) {
            return new Answer(400, false, "Bad JSON: " + e.getMessage());
        }
        try {
            if (name.equals("AEQ")) return ok(name, login(in));
            if (name.equals("AEQC")) return ok(name, createAccount(in));
            if (name.equals("UP")) return ok(name, forgotPassword(in));
            Account me = sessionAccount(in);
            if (me == null) return new Answer(200, false, UNAUTHORISED);
            switch (name) {
                case "AEQP": return ok(name, permissions(me));
                case "AEQO": return ok(name, logout(me, in));
                case "GUB": return ok(name, balances(me));
                case "UPR": return ok(name, changePassword(me, in));
                case "DRAB": return ok(name, report(me, in));
                case "SN": return ok(name, findAccount(in));
                case "SDM": return ok(name, transfer(me, in));
                case "GSI": return ok(name, subscribersOf(me));
                case "AB": return ok(name, bill(me, in));
                case "ASNR": return ok(name, payment(me, in));
                default: return new Answer(404, false, "Not found");
            }
        } catch (JSONException e) {
            return new Answer(500, false, "Server error: " + e.getMessage());
        }
    }

    private static Answer ok(String name, JSONArray items) throws JSONException {
        return new Answer(200, true, new JSONObject().put(name, items).toString());
    }

    private static JSONArray one(JSONObject item) {
        return new JSONArray().put(item);
    }

    private static JSONArray result(long id, String notes) throws JSONException {
        return one(new JSONObject().put("ID", id).put("notes", notes));
    }

    // ---- sessions ----

    private static String sessionKey(long accountId, String userInfo) {
        return accountId + "|" + userInfo;
    }

    private Account sessionAccount(JSONObject in) {
        long id = lng(in, "userID", -1);
        String key = sessionKey(id, str(in, "userInfo"));
        return sessions.contains(key) ? accounts.get(id) : null;
    }

    private JSONArray login(JSONObject in) throws JSONException {
        JSONObject item = new JSONObject();
        if (compareVersions(str(in, "versionApp"), minVersion) < 0) {
            return one(item.put("ID", -66L).put("uName", "عفواً ، إصدار التطبيق لديكم قديم ، يرجى تحديث التطبيق إلى الإصدار "
                    + minVersion + " أو أحدث").put("uEmail", ""));
        }
        Account acc = byPhone(str(in, "userName"));
        if (acc == null) {
            return one(item.put("ID", -1L).put("uName", "عفواً ، رقم الهاتف غير مسجل لدينا").put("uEmail", ""));
        }
        if (!acc.password.equals(str(in, "pass"))) {
            return one(item.put("ID", -1L).put("uName", "عفواً ، كلمة السر غير صحيحة").put("uEmail", ""));
        }
        sessions.add(sessionKey(acc.id, str(in, "userInfo")));
        return one(item.put("ID", acc.id).put("uName", acc.name).put("uEmail", acc.email));
    }

    private JSONArray permissions(Account me) throws JSONException {
        JSONObject item = new JSONObject().put("n", me.n);
        for (int p = 1; p <= 8; p++) if (p != 2) item.put("per" + p, me.per[p]);
        return one(item);
    }

    private JSONArray logout(Account me, JSONObject in) throws JSONException {
        sessions.remove(sessionKey(me.id, str(in, "userInfo")));
        return result(me.id, "تم تسجيل الخروج من حسابكم بنجاح");
    }

    // ---- two-step requests: AEQC (new account) and UP (forgotten password) ----

    private Pending newPending(String kind, String phone, JSONObject fields) {
        Pending p = new Pending();
        p.id = nextRequestId++;
        p.kind = kind;
        p.phone = phone;
        p.code = 1000 + random.nextInt(9000);
        p.fields = fields;
        pending.put(p.id, p);
        WebService.log("SMS to " + phone + ": code " + p.code);
        return p;
    }

    private JSONArray createAccount(JSONObject in) throws JSONException {
        long pid = lng(in, "pID", -1);
        if (pid == -1) {
            String name = str(in, "userName").trim();
            String phone = str(in, "tellNo").replace(" ", "").trim();
            if (name.isEmpty()) return result(-1, "عفواً ، قم بإدخال الاسم الرباعي");
            if (phone.isEmpty()) return result(-1, "عفواً ، قم بإدخال رقم الهاتف");
            if (str(in, "pass").isEmpty()) return result(-1, "عفواً ، قم بإدخال كلمة السر");
            if (byPhone(phone) != null) return result(-1, "عفواً ، رقم الهاتف " + phone + " مسجل لدينا مسبقاً");
            Pending p = newPending("AEQC", phone, in);
            return result(p.id, "تم إرسال رمز التأكيد إلى رقم الهاتف " + phone + " ، قم بإدخاله لإكمال طلب إنشاء الحساب");
        }
        Pending p = pending.get(pid);
        if (p == null || !p.kind.equals("AEQC")) return result(-1, "عفواً ، طلب إنشاء الحساب غير موجود ، أعد تقديم الطلب");
        if (lng(in, "code", -1) != p.code) return result(-1, "عفواً ، رمز التأكيد غير صحيح");
        if (byPhone(p.phone) != null) {
            pending.remove(pid);
            return result(-1, "عفواً ، رقم الهاتف " + p.phone + " مسجل لدينا مسبقاً");
        }
        JSONObject f = p.fields;
        Account acc = new Account();
        acc.id = accounts.isEmpty() ? 1 : accounts.lastKey() + 1;
        acc.phone = p.phone;
        acc.name = str(f, "userName").trim();
        acc.email = str(f, "email");
        acc.address = str(f, "address");
        acc.notes = str(f, "notes");
        acc.password = str(f, "pass");
        acc.n = "";
        for (int i = 1; i <= 8; i++) acc.per[i] = true;
        accounts.put(acc.id, acc);
        pending.remove(pid);
        return result(acc.id, "تم إنشاء حسابكم بنجاح ، رقم حسابكم " + acc.id + " ، يمكنكم الآن تسجيل الدخول");
    }

    private JSONArray forgotPassword(JSONObject in) throws JSONException {
        long pid = lng(in, "pID", -1);
        if (pid == -1) {
            String phone = str(in, "userName").trim();
            if (phone.isEmpty()) return result(-1, "عفواً ، قم بإدخال رقم الهاتف");
            if (byPhone(phone) == null) return result(-1, "عفواً ، رقم الهاتف " + phone + " غير مسجل لدينا");
            if (str(in, "pass").isEmpty()) return result(-1, "عفواً ، قم بإدخال كلمة السر الجديدة");
            Pending p = newPending("UP", phone, in);
            return result(p.id, "تم إرسال رمز التأكيد إلى رقم الهاتف " + phone + " ، قم بإدخاله لتغيير كلمة السر");
        }
        Pending p = pending.get(pid);
        if (p == null || !p.kind.equals("UP")) return result(-1, "عفواً ، طلب تغيير كلمة السر غير موجود ، أعد تقديم الطلب");
        if (lng(in, "code", -1) != p.code) return result(-1, "عفواً ، رمز التأكيد غير صحيح");
        Account acc = byPhone(p.phone);
        if (acc == null) return result(-1, "عفواً ، رقم الهاتف " + p.phone + " غير مسجل لدينا");
        String pass = str(in, "pass").isEmpty() ? str(p.fields, "pass") : str(in, "pass");
        acc.password = pass;
        pending.remove(pid);
        return result(acc.id, "تم تغيير كلمة السر بنجاح ، يمكنكم الآن تسجيل الدخول بكلمة السر الجديدة");
    }

    private JSONArray changePassword(Account me, JSONObject in) throws JSONException {
        String pass = str(in, "pass");
        if (!me.password.equals(str(in, "oldPass"))) return result(-1, "عفواً ، كلمة السر القديمة غير صحيحة");
        if (pass.isEmpty()) return result(-1, "عفواً ، قم بإدخال كلمة السر الجديدة");
        if (in.has("pass2") && !pass.equals(str(in, "pass2"))) return result(-1, "عفواً ، كلمة السر غير متطابقة");
        me.password = pass;
        return result(me.id, "تم تغيير كلمة السر بنجاح ، يرجى تسجيل الدخول مرة أخرى");
    }

    // ---- ledger ----

    private Line addLine(long acc, long cur, String date, String doc, double debit, double credit, String note) {
        Line l = new Line();
        l.id = nextLineId++;
        l.acc = acc;
        l.cur = cur;
        l.date = normDate(date);
        l.doc = doc;
        l.debit = debit;
        l.credit = credit;
        l.note = note;
        ledger.add(l);
        return l;
    }

    private double balance(long acc, long cur) {
        double b = 0;
        for (Line l : ledger) if (l.acc == acc && l.cur == cur) b += l.credit - l.debit;
        return b;
    }

    private JSONArray balances(Account me) throws JSONException {
        StringBuilder sb = new StringBuilder("أرصدة حسابكم " + me.name + " :");
        boolean any = false;
        for (Currency c : currencies.values()) {
            boolean has = false;
            for (Line l : ledger) if (l.acc == me.id && l.cur == c.id) has = true;
            if (!has) continue;
            any = true;
            double b = balance(me.id, c.id);
            sb.append("\n").append(c.name).append(" : ")
                    .append(b > 0 ? "لكم " + fmt(b) : b < 0 ? "عليكم " + fmt(-b) : "صفر");
        }
        if (!any) sb.append("\nلا توجد حركات على حسابكم");
        return result(me.id, sb.toString());
    }

    private JSONArray report(Account me, JSONObject in) throws JSONException {
        int rpt = (int) lng(in, "rptNo", 1);
        long cur = lng(in, "currencyID", -1);
        boolean withBalance = bool(in, "withBalance");
        String d1 = normDate(str(in, "date1"));
        String d2 = normDate(str(in, "date2"));
        JSONArray items = new JSONArray();
        if (rpt == 1) {
            // Totals per currency up to date2. The app hides the dates for this report and sends
            // today as both, so date1 is not applied here.
            for (Currency c : currencies.values()) {
                double dr = 0, cr = 0;
                boolean has = false;
                for (Line l : ledger) {
                    if (l.acc != me.id || l.cur != c.id || (!d2.isEmpty() && l.date.compareTo(d2) > 0)) continue;
                    has = true;
                    dr += l.debit;
                    cr += l.credit;
                }
                if (!has) continue;
                items.put(new JSONObject().put("curN", c.name).put("am", dr).put("am2", cr)
                        .put("mc", dr * c.rate).put("mc2", cr * c.rate));
            }
            return items;
        }
        boolean oneCurrency = rpt == 2 && cur != -1;
        for (Currency c : currencies.values()) {
            if (oneCurrency && c.id != cur) continue;
            double odr = 0, ocr = 0;
            boolean earlier = false;
            List<Line> inRange = new ArrayList<>();
            for (Line l : ledger) {
                if (l.acc != me.id || l.cur != c.id) continue;
                if (!d1.isEmpty() && l.date.compareTo(d1) < 0) {
                    earlier = true;
                    odr += l.debit;
                    ocr += l.credit;
                } else if (d2.isEmpty() || l.date.compareTo(d2) <= 0) {
                    inRange.add(l);
                }
            }
            inRange.sort((x, y) -> x.date.equals(y.date) ? Long.compare(x.id, y.id) : x.date.compareTo(y.date));
            if (inRange.isEmpty() && !(withBalance && earlier)) continue;
            if (withBalance) {
                items.put(new JSONObject().put("curN", c.name).put("docN", OPENING).put("date", d1)
                        .put("am", odr).put("am2", ocr).put("mc", odr * c.rate).put("mc2", ocr * c.rate)
                        .put("n", "الرصيد قبل " + d1));
            }
            for (Line l : inRange) {
                items.put(new JSONObject().put("curN", c.name).put("docN", l.doc).put("date", l.date)
                        .put("am", l.debit).put("am2", l.credit).put("mc", l.debit * c.rate)
                        .put("mc2", l.credit * c.rate).put("n", l.note));
            }
        }
        return items;
    }

    private JSONArray findAccount(JSONObject in) throws JSONException {
        String phone = str(in, "accountNo").trim();
        Account acc = byPhone(phone);
        if (acc == null) return result(-1, "عفواً ، لا يوجد حساب برقم الهاتف " + phone);
        return result(acc.id, "الحساب رقم " + phone + " يخص : " + acc.name);
    }

    private JSONArray transfer(Account me, JSONObject in) throws JSONException {
        String phone = str(in, "accountPhone").trim();
        double amount = dbl(in, "Amount", 0);
        long cur = lng(in, "currencyID", 1);
        String notes = str(in, "notes");
        Account to = byPhone(phone);
        Currency c = currencies.get(cur);
        if (to == null) return result(-1, "عفواً ، لا يوجد حساب برقم الهاتف " + phone);
        if (to.id == me.id) return result(-1, "عفواً ، لا يمكن التحويل إلى حسابكم نفسه");
        if (!(amount > 0)) return result(-1, "عفواً ، يجب أن يكون المبلغ أكبر من صفر");
        if (c == null) return result(-1, "عفواً ، العملة غير معروفة");
        double have = balance(me.id, cur);
        if (amount > have + 1e-9) {
            return result(-1, "عفواً ، رصيدكم من " + c.name + " (" + fmt(have) + ") لا يكفي لتحويل " + fmt(amount));
        }
        String today = LocalDate.now().toString();
        Line out = addLine(me.id, cur, today, "تحويل صادر", amount, 0, notes);
        addLine(to.id, cur, today, "تحويل وارد", 0, amount, notes);
        return result(out.id, "تم تحويل مبلغ " + fmt(amount) + " " + c.name + " إلى " + to.name + " بنجاح");
    }

    // ---- subscribers ----

    private JSONArray subscribersOf(Account me) throws JSONException {
        JSONArray items = new JSONArray();
        for (Subscriber s : subscribers.values()) {
            if (s.owner != me.id) continue;
            Currency c = currencies.get(s.curId);
            items.put(new JSONObject().put("ID", s.id).put("acc", s.acc).put("mID", s.meterId)
                    .put("curID", s.curId).put("subN", s.name).put("tel", s.tel).put("mN", s.meterName)
                    .put("curN", c == null ? "" : c.name).put("lp", s.lastPay == null ? "null" : s.lastPay)
                    .put("sAmt", s.subAmount).put("amt", s.price).put("lr", s.lastRead).put("b", s.balance));
        }
        return items;
    }

    private Subscriber mySubscriber(Account me, JSONObject in) {
        Subscriber s = subscribers.get(lng(in, "subscriberID", -1));
        return s != null && s.owner == me.id ? s : null;
    }

    private JSONArray bill(Account me, JSONObject in) throws JSONException {
        Subscriber s = mySubscriber(me, in);
        if (s == null) return result(-1, "عفواً ، المشترك غير موجود ضمن مشتركي حسابكم");
        double current = dbl(in, "waterCurrentRead", 0);
        double amount = dbl(in, "waterAmount", 0);
        if (current < s.lastRead) {
            return result(-1, "عفواً ، القراءة الحالية " + fmt(current) + " أقل من القراءة السابقة " + fmt(s.lastRead));
        }
        if (amount < 0) return result(-1, "عفواً ، مبلغ الفاتورة لا يمكن أن يكون بالسالب");
        long id = nextBillId++;
        s.lastRead = current;
        s.balance -= amount;
        return result(id, "تم حفظ فاتورة المشترك " + s.name + " رقم " + id + " بمبلغ " + fmt(amount) + " بنجاح");
    }

    private JSONArray payment(Account me, JSONObject in) throws JSONException {
        Subscriber s = mySubscriber(me, in);
        if (s == null) return result(-1, "عفواً ، المشترك غير موجود ضمن مشتركي حسابكم");
        double paid = dbl(in, "amountPay", 0);
        if (!(paid > 0)) return result(-1, "عفواً ، يجب أن يكون المبلغ المدفوع أكبر من صفر");
        long id = nextPaymentId++;
        s.balance += paid;
        String date = normDate(str(in, "theDate"));
        s.lastPay = date.isEmpty() ? LocalDate.now().toString() : date;
        return result(id, "تم حفظ سند القبض رقم " + id + " من المشترك " + s.name + " بمبلغ " + fmt(paid) + " بنجاح");
    }

    // ---- helpers ----

    private Account byPhone(String phone) {
        String p = phone == null ? "" : phone.replace(" ", "").trim();
        if (p.isEmpty()) return null;
        for (Account a : accounts.values()) if (a.phone.equals(p)) return a;
        return null;
    }

    /** A value as text; whole numbers print without ".0"; missing or null gives "". */
    static String str(JSONObject o, String key) {
        Object v = o.opt(key);
        if (v == null || v == JSONObject.NULL) return "";
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d)) return Long.toString((long) d);
        }
        return v.toString();
    }

    static long lng(JSONObject o, String key, long def) {
        Object v = o.opt(key);
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof String) {
            try {
                return (long) Double.parseDouble(((String) v).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    static double dbl(JSONObject o, String key, double def) {
        Object v = o.opt(key);
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof String) {
            try {
                return Double.parseDouble(((String) v).replace(",", "").trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    static boolean bool(JSONObject o, String key) {
        Object v = o.opt(key);
        if (v instanceof Boolean) return (Boolean) v;
        if (v instanceof Number) return ((Number) v).intValue() != 0;
        return v instanceof String && (((String) v).equalsIgnoreCase("true") || v.equals("1"));
    }

    /** yyyy-M-d to yyyy-MM-dd; anything else is returned trimmed. */
    static String normDate(String date) {
        String d = date == null ? "" : date.trim();
        String[] p = d.split("-");
        if (p.length == 3) {
            try {
                return String.format(Locale.US, "%04d-%02d-%02d", Integer.parseInt(p[0].trim()),
                        Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim().split("[ T]")[0]));
            } catch (NumberFormatException e) {
                return d;
            }
        }
        return d;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String fmt(double v) {
        return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(v);
    }
}
