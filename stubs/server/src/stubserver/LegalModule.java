package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Legal services (PGM): legal aid (/mhlawaid), legal and notary counselling (/mhlawcounseling,
 * /mhnotarycounseling), law publicity (/mhuniversallaw), mediation (/mhmediation), the recordings of
 * a service's conferences (/mhistoryconf), the law-firm directory under "o=legalservices"
 * (/address/ls/query, without token check), and device orders (/contact/fetch/order,
 * /contact/fetch/devices).
 *
 * Records are seeded with the methods below (tests) or made by the app (counselling calls, order
 * claims). Every record has an opNumber and a time (seconds, as text); lists come newest first and
 * are paged by page/pageindex (from 1) and cnt.
 */
public final class LegalModule implements Module {

    /** An applicant or agent of a legal-aid application. */
    public static final class Party {
        final String name;
        final String sex;
        final String address;

        public Party(String name, String sex, String address) {
            this.name = name;
            this.sex = sex;
            this.address = address;
        }

        JsonObject json() {
            return Json.obj("name", name, "sex", sex, "address", address);
        }
    }

    /** A person taking part in a mediation. */
    public static final class MediationPerson {
        final String name;
        final String sex;
        final String nation;
        final String age;

        public MediationPerson(String name, String sex, String nation, String age) {
            this.name = name;
            this.sex = sex;
            this.nation = nation;
            this.age = age;
        }
    }

    private static final class Lawyer {
        final long uid;
        final String name;
        final String mobile;
        final String profession;
        final String organization;

        Lawyer(long uid, String name, String mobile, String profession, String organization) {
            this.uid = uid;
            this.name = name;
            this.mobile = mobile;
            this.profession = profession;
            this.organization = organization;
        }
    }

    private static class Record {
        final String opNumber;
        final long time = StubServer.now() / 1000;

        Record(String opNumber) {
            this.opNumber = opNumber;
        }

        JsonObject json() {
            return Json.obj("opNumber", opNumber, "time", String.valueOf(time));
        }
    }

    private static final class LawAid extends Record {
        long agentUid;
        long applicantUid;
        Party agent;
        Party applicant;
        String status;
        long lawyerUid;
        String place;
        String remark;

        LawAid(String opNumber) {
            super(opNumber);
        }
    }

    private static final class Counseling extends Record {
        long askerUid;
        long lawyerUid;
        String remark;

        Counseling(String opNumber) {
            super(opNumber);
        }
    }

    private static final class Law extends Record {
        String type;
        String title;
        String profile;
        String personName;
        String lawType;
        String remark;
        int viewers;

        Law(String opNumber) {
            super(opNumber);
        }
    }

    private static final class Mediation extends Record {
        long clientUid;
        long mediatorUid;
        String remark;
        List<MediationPerson> persons = new ArrayList<>();

        Mediation(String opNumber) {
            super(opNumber);
        }
    }

    private static final class Entry {
        final String dn;
        final String type;
        final JsonObject fields;

        Entry(String dn, String type, JsonObject fields) {
            this.dn = dn;
            this.type = type;
            this.fields = fields;
        }
    }

    private static final class Order {
        final JsonObject order;
        final List<JsonObject> devices = new ArrayList<>();
        Long claimedBy;

        Order(JsonObject order) {
            this.order = order;
        }
    }

    public static final String DIRECTORY_ROOT = "o=legalservices";

    private StubServer server;
    private final Map<Long, Lawyer> lawyers = new LinkedHashMap<>();
    private final List<LawAid> lawAids = new ArrayList<>();
    private final List<Counseling> lawCounselings = new ArrayList<>();
    private final List<Counseling> notaryCounselings = new ArrayList<>();
    private final List<Law> laws = new ArrayList<>();
    private final List<Mediation> mediations = new ArrayList<>();
    private final Map<String, List<List<String>>> recordings = new LinkedHashMap<>();
    private final List<Entry> directory = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private long next = 1001;

    // ---- seeding (Java API) ----

    /** A lawyer, notary or mediator, by the user id the app calls. */
    public synchronized void addLawyer(long uid, String name, String mobile, String profession, String organization) {
        lawyers.put(uid, new Lawyer(uid, name, mobile, profession, organization));
    }

    /** A legal-aid application; status "0" reviewing, "1" approved, "2" done. Returns its id "la...". */
    public synchronized String addLawAid(long agentUid, Party agent, long applicantUid, Party applicant, String status,
                                         long lawyerUid, String place, String remark) {
        LawAid a = new LawAid("la" + next++);
        a.agentUid = agentUid;
        a.agent = agent;
        a.applicantUid = applicantUid;
        a.applicant = applicant;
        a.status = status;
        a.lawyerUid = lawyerUid;
        a.place = place;
        a.remark = remark;
        lawAids.add(a);
        return a.opNumber;
    }

    /** A legal counselling the asker had with a lawyer (as /mhlawcounseling/add/profile makes). */
    public synchronized String addLawCounseling(long askerUid, long lawyerUid, String remark) {
        return addCounseling(lawCounselings, "lc", askerUid, lawyerUid, remark);
    }

    /** A notary counselling (as /mhnotarycounseling/add/profile makes). */
    public synchronized String addNotaryCounseling(long askerUid, long notaryUid, String remark) {
        return addCounseling(notaryCounselings, "nc", askerUid, notaryUid, remark);
    }

    /** A law-publicity item; type "accuratelaw" or "publicitylaw". */
    public synchronized String addLaw(String type, String title, String profile, String personName, String lawType,
                                      String remark) {
        Law l = new Law("ul" + next++);
        l.type = type;
        l.title = title;
        l.profile = profile;
        l.personName = personName;
        l.lawType = lawType;
        l.remark = remark;
        laws.add(l);
        return l.opNumber;
    }

    /** A mediation of the client's case by a mediator (see addLawyer). */
    public synchronized String addMediation(long clientUid, long mediatorUid, String remark, MediationPerson... persons) {
        Mediation m = new Mediation("md" + next++);
        m.clientUid = clientUid;
        m.mediatorUid = mediatorUid;
        m.remark = remark;
        Collections.addAll(m.persons, persons);
        mediations.add(m);
        return m.opNumber;
    }

    /** One conference held for a service record, with the URIs of its recordings. */
    public synchronized void addRecordings(String opNumber, String... recordUris) {
        List<String> uris = new ArrayList<>();
        Collections.addAll(uris, recordUris);
        recordings.computeIfAbsent(opNumber, k -> new ArrayList<>()).add(uris);
    }

    /** Any other entry of the directory, e.g. the service districts and their APP entries (AuthExtrasModule). */
    public synchronized void addEntry(String dn, String type, JsonObject fields) {
        directory.add(new Entry(dn, type, fields));
    }

    /** A law firm under o=legalservices; returns its dn. */
    public synchronized String addLawFirm(String name, String director, String officeTel, String address,
                                          String establishTime) {
        String dn = "ou=" + next++ + "," + DIRECTORY_ROOT;
        directory.add(new Entry(dn, "LAWFIRM", Json.obj("name", name, "dn", dn, "director", director,
                "officeTel", officeTel, "hotLine", officeTel, "fax", "", "establishTime", establishTime,
                "address", address)));
        return dn;
    }

    /** A lawyer of a firm (by the firm's dn); returns the lawyer's dn. */
    public synchronized String addFirmLawyer(String firmDn, String name, String gender, String mobile, String skillIn) {
        String dn = "cn=" + next++ + "," + firmDn;
        directory.add(new Entry(dn, "LAWER", Json.obj("name", name, "dn", dn, "gender", gender, "mobile", mobile,
                "skillIn", skillIn)));
        return dn;
    }

    /** A device order; otime in seconds. */
    public synchronized void addOrder(String oid, String user, String mobile, String amount, long otime,
                                      String recAddress, String recName, String recPhone) {
        orders.put(oid, new Order(Json.obj("oid", oid, "user", user, "mobile", mobile, "amount", amount,
                "otime", otime, "rec_address", recAddress, "rec_name", recName, "rec_phone", recPhone)));
    }

    /** A conference terminal of an order; deviceUid is the terminal's user id (DevicesModule.addDevice). */
    public synchronized void addOrderDevice(String oid, String sn, String model, long deviceUid, String type,
                                            String time) {
        Order o = orders.get(oid);
        if (o == null) {
            throw new IllegalArgumentException("no order " + oid);
        }
        o.devices.add(Json.obj("sn", sn, "model", model, "u_id", String.valueOf(deviceUid), "type", type,
                "time", time));
    }

    /** The lawyers (kind "law") or notaries (kind "notary") the asker consulted, oldest first. */
    public synchronized List<Long> consulted(String kind, long askerUid) {
        List<Long> out = new ArrayList<>();
        for (Counseling r : "notary".equals(kind) ? notaryCounselings : lawCounselings) {
            if (r.askerUid == askerUid) {
                out.add(r.lawyerUid);
            }
        }
        return out;
    }

    /** Who claimed the order's terminals (/contact/fetch/devices), or null. */
    public synchronized Long orderClaimedBy(String oid) {
        Order o = orders.get(oid);
        return o == null ? null : o.claimedBy;
    }

    // ---- routes ----

    @Override
    public void register(StubServer s) {
        server = s;

        // {agentUID | applicantUID, lawaidStatus ("" = any), page, cnt, pagecnt} -> {lawaidInfos}
        s.route("POST", "/mhlawaid/page/search/profile", c -> {
            JsonObject b = c.obj();
            long agent = Json.num(b, "agentUID", -1);
            long applicant = Json.num(b, "applicantUID", -1);
            String status = Json.str(b, "lawaidStatus");
            JsonArray list = new JsonArray();
            synchronized (this) {
                for (LawAid a : newestFirst(lawAids)) {
                    boolean mine = (agent >= 0 && a.agentUid == agent) || (applicant >= 0 && a.applicantUid == applicant);
                    if (mine && (status == null || status.isEmpty() || status.equals(a.status))) {
                        list.add(lawAidJson(a));
                    }
                }
            }
            return Reply.json(Json.obj("lawaidInfos", page(list, Json.str(b, "page"), Json.str(b, "cnt"))));
        });

        // {opNumber} -> one application
        s.route("POST", "/mhlawaid/search/profile", c -> {
            String op = Json.str(c.obj(), "opNumber");
            synchronized (this) {
                for (LawAid a : lawAids) {
                    if (a.opNumber.equals(op)) {
                        return Reply.json(lawAidJson(a));
                    }
                }
            }
            throw new Fail(404);
        });

        counselingRoutes(s, "/mhlawcounseling", lawCounselings, "lc", "pageindex");
        counselingRoutes(s, "/mhnotarycounseling", notaryCounselings, "nc", "page");

        // {pageindex, cnt, pagecnt, types} -> {lawcounselingInfos}
        s.route("POST", "/mhuniversallaw/page/search/profile", c -> {
            JsonObject b = c.obj();
            Set<String> types = new HashSet<>();
            if (b.has("types") && b.get("types").isJsonArray()) {
                for (JsonElement e : b.getAsJsonArray("types")) {
                    types.add(e.getAsString());
                }
            }
            JsonArray list = new JsonArray();
            synchronized (this) {
                for (Law l : newestFirst(laws)) {
                    if (types.contains(l.type)) {
                        list.add(lawJson(l));
                    }
                }
            }
            return Reply.json(Json.obj("lawcounselingInfos", page(list, Json.str(b, "pageindex"), Json.str(b, "cnt"))));
        });

        // {opNumber} -> one item; each read counts as a view
        s.route("POST", "/mhuniversallaw/search/profile", c -> {
            String op = Json.str(c.obj(), "opNumber");
            synchronized (this) {
                for (Law l : laws) {
                    if (l.opNumber.equals(op)) {
                        l.viewers++;
                        return Reply.json(lawJson(l));
                    }
                }
            }
            throw new Fail(404);
        });

        // {userID, pageindex, cnt, pagecnt} -> {mediationInfos} of that client
        s.route("POST", "/mhmediation/page/query/bemediation", c -> {
            JsonObject b = c.obj();
            long user = Json.num(b, "userID", -1);
            JsonArray list = new JsonArray();
            synchronized (this) {
                for (Mediation m : newestFirst(mediations)) {
                    if (m.clientUid == user) {
                        list.add(mediationJson(m));
                    }
                }
            }
            return Reply.json(Json.obj("mediationInfos", page(list, Json.str(b, "pageindex"), Json.str(b, "cnt"))));
        });

        // {userID, opNumber} -> one mediation of that client
        s.route("POST", "/mhmediation/query/bemediation", c -> {
            JsonObject b = c.obj();
            long user = Json.num(b, "userID", -1);
            String op = Json.str(b, "opNumber");
            synchronized (this) {
                for (Mediation m : mediations) {
                    if (m.opNumber.equals(op) && m.clientUid == user) {
                        return Reply.json(mediationJson(m));
                    }
                }
            }
            throw new Fail(404);
        });

        // {opNumber} -> {confhistories: [{confRecords: [{recordUri}]}]}
        s.route("POST", "/mhistoryconf/query/confhistories", c -> {
            String op = Json.str(c.obj(), "opNumber");
            JsonArray histories = new JsonArray();
            synchronized (this) {
                for (List<String> uris : recordings.getOrDefault(op, Collections.emptyList())) {
                    JsonArray records = new JsonArray();
                    for (String uri : uris) {
                        records.add(Json.obj("recordUri", uri));
                    }
                    histories.add(Json.obj("confRecords", records));
                }
            }
            return Reply.json(Json.obj("confhistories", histories));
        });

        // {dn, scope (BASE | ONELEVEL | SUBTREE), types (LAWFIRM, LAWER, ALL)} -> {LAWFIRM: [...], LAWER: [...]};
        // no token: the justice edition's district choice asks it before login
        s.open("POST", "/address/ls/query", c -> {
            JsonObject b = c.obj();
            String base = Json.str(b, "dn");
            String scope = Json.str(b, "scope");
            Set<String> types = new HashSet<>();
            if (b.has("types") && b.get("types").isJsonArray()) {
                for (JsonElement e : b.getAsJsonArray("types")) {
                    types.add(e.getAsString());
                }
            }
            boolean all = types.contains("ALL");
            JsonObject reply = new JsonObject();
            synchronized (this) {
                for (Entry e : directory) {
                    if (!(all || types.contains(e.type)) || !inScope(e.dn, base, scope)) {
                        continue;
                    }
                    JsonObject item = e.fields.deepCopy();
                    if ("LAWFIRM".equals(e.type)) {
                        int count = 0;
                        for (Entry x : directory) {
                            if ("LAWER".equals(x.type) && x.dn.endsWith("," + e.dn)) {
                                count++;
                            }
                        }
                        item.addProperty("count", String.valueOf(count));
                    }
                    if (!reply.has(e.type)) {
                        reply.add(e.type, new JsonArray());
                    }
                    reply.getAsJsonArray(e.type).add(item);
                }
            }
            return Reply.json(reply);
        });

        // {order_seq} -> {order: {...}, devices: [{sn, model, u_id, type, status, owner, time}]}
        s.route("POST", "/contact/fetch/order", c -> {
            String oid = Json.str(c.obj(), "order_seq");
            synchronized (this) {
                Order o = orders.get(oid);
                if (o == null) {
                    throw new Fail(404);
                }
                JsonArray devices = new JsonArray();
                for (JsonObject d : o.devices) {
                    JsonObject item = d.deepCopy();
                    Users.User terminal = server.users().byId(Json.num(d, "u_id", -1));
                    long owner = terminal == null ? -1 : server.module(DevicesModule.class).owner(terminal);
                    item.addProperty("status", owner < 0 ? "未领用" : "已领用");
                    item.addProperty("owner", owner < 0 ? "" : ownerName(owner));
                    devices.add(item);
                }
                JsonObject reply = Json.obj("order", o.order.deepCopy());
                reply.add("devices", devices);
                return Reply.json(reply);
            }
        });

        // {order_seq} -> the caller becomes the owner (manager) of the order's terminals; an order is claimed once (409)
        s.route("POST", "/contact/fetch/devices", c -> {
            String oid = Json.str(c.obj(), "order_seq");
            synchronized (this) {
                Order o = orders.get(oid);
                if (o == null) {
                    throw new Fail(404, new JsonObject());
                }
                if (o.claimedBy != null) {
                    throw new Fail(409, new JsonObject());
                }
                o.claimedBy = c.user().id;
                for (JsonObject d : o.devices) {
                    Users.User terminal = server.users().byId(Json.num(d, "u_id", -1));
                    if (terminal != null) {
                        server.module(DevicesModule.class).setOwner(terminal, c.user());
                    }
                }
            }
            StubServer.log("order " + oid + " claimed by " + c.user().id);
            return Reply.ok();
        });
    }

    /** page/query/consulted (the caller's), query/consulted (one) and add (a new one) of a counselling kind. */
    private void counselingRoutes(StubServer s, String root, List<Counseling> records, String prefix, String pageKey) {
        // {pageindex | page, cnt, pagecnt} -> {records} the caller asked
        s.route("POST", root + "/page/query/consulted/profile", c -> {
            JsonObject b = c.obj();
            JsonArray list = new JsonArray();
            synchronized (this) {
                for (Counseling r : newestFirst(records)) {
                    if (r.askerUid == c.user().id) {
                        list.add(counselingJson(r, records));
                    }
                }
            }
            return Reply.json(Json.obj("records", page(list, Json.str(b, pageKey), Json.str(b, "cnt"))));
        });

        // {opNumber} -> one record
        s.route("POST", root + "/query/consulted/profile", c -> {
            String op = Json.str(c.obj(), "opNumber");
            synchronized (this) {
                for (Counseling r : records) {
                    if (r.opNumber.equals(op)) {
                        return Reply.json(counselingJson(r, records));
                    }
                }
            }
            throw new Fail(404);
        });

        // {lawUID, groupID, remark} -> {opNumber} of the counselling the caller starts with that lawyer
        s.route("POST", root + "/add/profile", c -> {
            JsonObject b = c.obj();
            long lawyer = Json.num(b, "lawUID", -1);
            if (lawyer < 0) {
                throw new Fail(400);
            }
            String op;
            synchronized (this) {
                op = addCounseling(records, prefix, c.user().id, lawyer, Json.str(b, "remark"));
            }
            return Reply.json(Json.obj("opNumber", op));
        });
    }

    private String addCounseling(List<Counseling> records, String prefix, long askerUid, long lawyerUid, String remark) {
        Counseling r = new Counseling(prefix + next++);
        r.askerUid = askerUid;
        r.lawyerUid = lawyerUid;
        r.remark = remark;
        records.add(r);
        return r.opNumber;
    }

    private JsonObject lawAidJson(LawAid a) {
        JsonObject o = a.json();
        o.addProperty("beginTime", String.valueOf(a.time));
        o.addProperty("lawaidStatus", a.status);
        o.addProperty("agentUID", String.valueOf(a.agentUid));
        o.addProperty("applicantUID", String.valueOf(a.applicantUid));
        o.add("agentInfo", a.agent == null ? null : a.agent.json());
        o.add("applicantInfo", a.applicant == null ? null : a.applicant.json());
        Lawyer l = lawyers.get(a.lawyerUid);
        if (l != null) {
            o.add("approvalInfo", Json.obj("approvalRemark", a.remark, "lawaidPlace", a.place,
                    "lawyerUID", String.valueOf(l.uid), "lawyerName", l.name, "lawyerMobile", l.mobile));
        }
        return o;
    }

    private JsonObject counselingJson(Counseling r, List<Counseling> records) {
        JsonObject o = r.json();
        o.addProperty("remark", r.remark);
        Lawyer l = lawyers.get(r.lawyerUid);
        int served = 0;
        for (Counseling x : records) {
            if (x.lawyerUid == r.lawyerUid) {
                served++;
            }
        }
        o.add("lawinfo", Json.obj("userID", String.valueOf(r.lawyerUid), "mobile", l == null ? "" : l.mobile,
                "name", l == null ? "" : l.name, "profession", l == null ? "" : l.profession,
                "organization", l == null ? "" : l.organization, "lawcounselingCnt", String.valueOf(served)));
        return o;
    }

    private JsonObject lawJson(Law l) {
        JsonObject o = l.json();
        o.addProperty("viewers", String.valueOf(l.viewers));
        o.addProperty("title", l.title);
        o.addProperty("profile", l.profile);
        o.addProperty("personName", l.personName);
        o.addProperty("lawType", l.lawType);
        o.addProperty("remark", l.remark);
        return o;
    }

    private JsonObject mediationJson(Mediation m) {
        JsonObject o = m.json();
        o.addProperty("userID", String.valueOf(m.clientUid));
        o.addProperty("remark", m.remark);
        Lawyer l = lawyers.get(m.mediatorUid);
        int done = 0;
        for (Mediation x : mediations) {
            if (x.mediatorUid == m.mediatorUid) {
                done++;
            }
        }
        o.add("lawinfo", Json.obj("mobile", l == null ? "" : l.mobile, "name", l == null ? "" : l.name,
                "profession", l == null ? "" : l.profession, "organization", l == null ? "" : l.organization,
                "mediationCnt", String.valueOf(done)));
        JsonArray persons = new JsonArray();
        for (MediationPerson p : m.persons) {
            persons.add(Json.obj("name", p.name, "sex", p.sex, "nation", p.nation, "age", p.age));
        }
        o.add("mediationPersons", persons);
        return o;
    }

    private String ownerName(long uid) {
        Users.User u = server.users().byId(uid);
        if (u == null) {
            return String.valueOf(uid);
        }
        String name = Json.str(server.users().profile(u), "nickName");
        return name == null || name.isEmpty() ? u.account : name;
    }

    /** Newest first: by time, then by creation order. */
    private static <T extends Record> List<T> newestFirst(List<T> records) {
        List<T> copy = new ArrayList<>(records);
        Collections.reverse(copy);
        copy.sort((x, y) -> Long.compare(y.time, x.time));
        return copy;
    }

    /** Page number (from 1) of cnt items; missing values mean page 1 and everything. */
    private static JsonArray page(JsonArray list, String page, String cnt) {
        int p = parse(page, 1);
        int n = parse(cnt, list.size());
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, (p - 1) * n); i < list.size() && i < p * n; i++) {
            out.add(list.get(i));
        }
        return out;
    }

    private static int parse(String s, int fallback) {
        try {
            return s == null || s.isEmpty() ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400);
        }
    }

    private static boolean inScope(String dn, String base, String scope) {
        if (base == null || base.isEmpty()) {
            return true;
        }
        if ("BASE".equals(scope)) {
            return dn.equals(base);
        }
        if (!dn.endsWith("," + base)) {
            return false;
        }
        return !"ONELEVEL".equals(scope) || dn.indexOf(',') == dn.length() - base.length() - 1;
    }
}
