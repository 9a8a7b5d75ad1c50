package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Device reports and files: status alarms and events (/dm/alarm, /dm/event), feedback
 * (POST /feedback/add/problem answers the new feedback id; its attachments follow as
 * PUT /feedback/attfile/{feedid}/{name}/{jpg|zip}: photos and the zipped logs; GET /feedbackWeb is
 * the caller's records page), avatars (PUT /image/usericon/{id} and /{id}_S, served at
 * GET /image/usericon/down/{id}[_S]), and the app update (/upgrade/cu/update and the package it
 * names).
 *
 * Tests read what arrived with alarms(), events(), feedback(uid), attachments(feedId), avatar(name);
 * publish() sets the release the update check answers with; requestLogs() asks a user's app for its
 * logs (push mx.feed.finish_problem, which the app answers with a zip attachment).
 */
public final class ReportModule implements Module {

    /** One alarm or event as posted, with its sender. */
    public static final class Report {
        public final long uid;
        public final JsonObject body;

        Report(long uid, JsonObject body) {
            this.uid = uid;
            this.body = body;
        }
    }

    /** One uploaded feedback attachment. */
    public static final class Attachment {
        public final long uid;
        public final String feedId;
        public final String name;
        public final String type;
        public final byte[] data;

        Attachment(long uid, String feedId, String name, String type, byte[] data) {
            this.uid = uid;
            this.feedId = feedId;
            this.name = name;
            this.type = type;
            this.data = data;
        }
    }

    private static final class Release {
        final String version;
        final int forceUpdate;
        final String tips;
        final String fileName;
        final byte[] apk;

        Release(String version, int forceUpdate, String tips, String fileName, byte[] apk) {
            this.version = version;
            this.forceUpdate = forceUpdate;
            this.tips = tips;
            this.fileName = fileName;
            this.apk = apk;
        }
    }

    /** One feedback as posted (type, desc, appver, osver, operinfo, netinfo, devicetype, deviceid). */
    public static final class Feedback {
        public final String id;
        public final long uid;
        public final JsonObject body;
        public final long time;

        Feedback(String id, long uid, JsonObject body, long time) {
            this.id = id;
            this.uid = uid;
            this.body = body;
            this.time = time;
        }
    }

    private StubServer server;
    private final List<Feedback> feedback = new ArrayList<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final List<Report> alarms = new ArrayList<>();
    private final List<Report> events = new ArrayList<>();
    private final List<Attachment> attachments = new ArrayList<>();
    private Release release;

    @Override
    public void register(StubServer s) {
        server = s;

        s.route("POST", "/dm/alarm", c -> {
            synchronized (this) {
                alarms.add(new Report(c.user().id, c.obj()));
            }
            return Reply.ok();
        });

        s.route("POST", "/dm/event", c -> {
            synchronized (this) {
                events.add(new Report(c.user().id, c.obj()));
            }
            return Reply.ok();
        });

        s.route("POST", "/feedback/add/problem", c -> {
            JsonObject body = c.obj();
            synchronized (this) {
                Feedback f = new Feedback(String.valueOf(1000 + feedback.size()), c.user().id, body, StubServer.now());
                feedback.add(f);
                return Reply.json(Json.obj("id", f.id));
            }
        });

        // the records page the app shows in a WebView (Authorization header as on every call)
        s.route("GET", "/feedbackWeb", c -> {
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>我的反馈</title></head><body><ul>");
            for (Feedback f : feedback(c.user().id)) {
                html.append("<li id=\"").append(f.id).append("\">").append(escape(Json.str(f.body, "desc")))
                        .append(" (").append(attachments(f.id).size()).append(" 附件)</li>");
            }
            html.append("</ul></body></html>");
            return Reply.bytes("text/html; charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
        });

        s.route("PUT", "/image/usericon/{name}", c -> {
            synchronized (this) {
                avatars.put(c.param("name"), c.bytes());
            }
            return Reply.ok();
        });

        s.route("GET", "/image/usericon/down/{name}", c -> {
            byte[] image = avatar(c.param("name"));
            if (image == null) {
                throw new Fail(404);
            }
            return Reply.bytes("application/x-jpg", image);
        });

        s.route("PUT", "/feedback/attfile/{feedid}/{name}/{type}", c -> {
            synchronized (this) {
                attachments.add(new Attachment(c.user().id, c.param("feedid"), c.param("name"),
                        c.param("type"), c.bytes()));
            }
            return Reply.ok();
        });

        // no token: the app asks with a plain GET (from, customer, other, sn, apkName, version, osVersion)
        s.open("GET", "/upgrade/cu/update", c -> {
            Release r;
            synchronized (this) {
                r = release;
            }
            if (r == null) {
                // nothing newer than what the app runs
                return Reply.json(Json.obj("result", "success", "version", c.query("version")));
            }
            return Reply.json(Json.obj("result", "success", "version", r.version,
                    "forceUpdate", r.forceUpdate, "tips", r.tips,
                    "url", "http://" + StubServer.HOST + ":" + StubServer.HTTP_PORT + "/upgrade/package/" + r.fileName,
                    "fileName", r.fileName, "totalSize", r.apk.length));
        });

        s.open("GET", "/upgrade/package/{file}", c -> {
            Release r;
            synchronized (this) {
                r = release;
            }
            if (r == null || !r.fileName.equals(c.param("file"))) {
                throw new Fail(404);
            }
            return Reply.bytes("application/vnd.android.package-archive", r.apk);
        });
    }

    /** The release /upgrade/cu/update offers from now on (null: none, the app is up to date). */
    public synchronized void publish(String version, int forceUpdate, String tips, String fileName, byte[] apk) {
        release = version == null ? null : new Release(version, forceUpdate, tips, fileName, apk);
    }

    /** A user's feedback, oldest first. */
    public synchronized List<Feedback> feedback(long uid) {
        List<Feedback> result = new ArrayList<>();
        for (Feedback f : feedback) {
            if (f.uid == uid) {
                result.add(f);
            }
        }
        return result;
    }

    /** The avatar stored under "{id}" (large) or "{id}_S" (small); null when none. */
    public synchronized byte[] avatar(String name) {
        return avatars.get(name);
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public synchronized List<Report> alarms() {
        return new ArrayList<>(alarms);
    }

    public synchronized List<Report> events() {
        return new ArrayList<>(events);
    }

    public synchronized List<Attachment> attachments(String feedId) {
        List<Attachment> result = new ArrayList<>();
        for (Attachment a : attachments) {
            if (a.feedId.equals(feedId)) {
                result.add(a);
            }
        }
        return result;
    }

    /** Asks the user's app to upload its logs for feedback feedId (immediately: in a conference too). */
    public void requestLogs(long uid, String feedId, boolean immediately) {
        server.push().push(uid, "mx.feed.finish_problem", Json.obj("feedid", feedId, "immediately", immediately));
    }
}
