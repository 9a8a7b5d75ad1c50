package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Device reports and files: status alarms and events (/dm/alarm, /dm/event), feedback attachments
 * (PUT /feedback/attfile/{feedid}/{name}/{jpg|zip}: photos and the zipped logs), and the app
 * update (/upgrade/cu/update and the package it names).
 *
 * Tests read what arrived with alarms(), events(), attachments(feedId); publish() sets the release
 * the update check answers with; requestLogs() asks a user's app for its logs (push
 * mx.feed.finish_problem, which the app answers with a zip attachment).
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

    private StubServer server;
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
