package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SIP signalling for the org.linphone stand-in (/stub/sip/*, no app token). Conference SIP
 * numbers are added by the conference module (addNumber); a user's SIP number is its sipAccount().
 */
public final class SipModule implements Module {

    public static final String RINGING = "ringing";
    public static final String CONNECTED = "connected";
    public static final String ENDED = "ended";
    private static final long MAX_WAIT_MS = 60_000;

    /** Told of every state change of a call to or from its number. */
    public interface Listener {
        void onCallState(SipCall call);
    }

    public static final class SipCall {
        public final String callId;
        public final String from;
        public final String to;
        public final String displayName;
        volatile String state;

        SipCall(String callId, String from, String to, String displayName, String state) {
            this.callId = callId;
            this.from = from;
            this.to = to;
            this.displayName = displayName;
            this.state = state;
        }

        public String state() {
            return state;
        }
    }

    private StubServer server;
    private final Map<String, Long> registrations = new HashMap<>();
    private final Map<String, Listener> numbers = new HashMap<>();
    private final Map<String, SipCall> calls = new HashMap<>();
    /** Per account: calls placed to it that its poll has not fetched yet. */
    private final Map<String, List<SipCall>> incoming = new HashMap<>();
    private long nextCall = 1;

    @Override
    public void register(StubServer s) {
        server = s;

        s.open("POST", "/stub/sip/register", c -> {
            JsonObject b = c.obj();
            String account = Json.str(b, "account");
            if (account == null) {
                throw new Fail(400, new JsonObject());
            }
            long expires = Json.num(b, "expires", 3600);
            synchronized (this) {
                if (expires <= 0) {
                    registrations.remove(account);
                } else {
                    registrations.put(account, StubServer.now() + expires * 1000);
                }
            }
            return Reply.ok();
        });

        s.open("POST", "/stub/sip/invite", c -> {
            JsonObject b = c.obj();
            String from = Json.str(b, "from");
            String to = Json.str(b, "to");
            SipCall call = invite(from, to);
            if (call == null) {
                throw new Fail(404, new JsonObject());
            }
            return Reply.json(Json.obj("callId", call.callId));
        });

        s.open("POST", "/stub/sip/accept", c -> {
            change(Json.str(c.obj(), "callId"), CONNECTED);
            return Reply.ok();
        });

        s.open("POST", "/stub/sip/bye", c -> {
            change(Json.str(c.obj(), "callId"), ENDED);
            return Reply.ok();
        });

        s.open("GET", "/stub/sip/poll", c -> {
            String account = c.query("account");
            if (account == null) {
                throw new Fail(400, new JsonObject());
            }
            long wait = Math.min(Math.max(c.queryLong("wait", 0), 0), MAX_WAIT_MS);
            JsonArray out = new JsonArray();
            for (SipCall call : poll(account, wait)) {
                out.add(Json.obj("callId", call.callId, "from", call.from, "displayName", call.displayName));
            }
            return Reply.json(out);
        });
    }

    // ---- API for the conference module and tests ----

    /** Makes a SIP number (a conference's) exist; invites to it connect at once. */
    public synchronized void addNumber(String number, Listener listener) {
        numbers.put(number, listener);
    }

    public synchronized void removeNumber(String number) {
        numbers.remove(number);
    }

    public synchronized boolean hasNumber(String number) {
        return numbers.containsKey(number);
    }

    public synchronized boolean isRegistered(String account) {
        Long until = registrations.get(account);
        return until != null && until > StubServer.now();
    }

    /**
     * Places a call from `fromNumber` to the account (it arrives by its poll); displayName is what
     * the app matches the call by (the conference id). Returns the call id.
     */
    public synchronized String call(String account, String fromNumber, String displayName) {
        SipCall call = new SipCall("c" + nextCall++, fromNumber, account, displayName, RINGING);
        calls.put(call.callId, call);
        incoming.computeIfAbsent(account, k -> new ArrayList<>()).add(call);
        notifyAll();
        return call.callId;
    }

    public synchronized SipCall getCall(String callId) {
        return calls.get(callId);
    }

    /** Calls not ended to or from the number (or account). */
    public synchronized List<SipCall> calls(String number) {
        List<SipCall> list = new ArrayList<>();
        for (SipCall call : calls.values()) {
            if (!ENDED.equals(call.state) && (number.equals(call.to) || number.equals(call.from))) {
                list.add(call);
            }
        }
        return list;
    }

    /** A device of the account dials a number (a conference's or a user's), as POST /stub/sip/invite. */
    public SipCall dial(String fromAccount, String number) {
        return invite(fromAccount, number);
    }

    /** Ends a call from the server side (e.g. the conference ended or kicked the member). */
    public void hangup(String callId) {
        change(callId, ENDED);
    }

    // ----

    private SipCall invite(String from, String to) {
        if (from == null || to == null) {
            throw new Fail(400, new JsonObject());
        }
        Listener listener;
        SipCall call;
        synchronized (this) {
            if (numbers.containsKey(to)) {
                listener = numbers.get(to);
                call = new SipCall("c" + nextCall++, from, to, to, CONNECTED);
                calls.put(call.callId, call);
            } else if (isUser(to)) {
                listener = null;
                call = new SipCall("c" + nextCall++, from, to, from, RINGING);
                calls.put(call.callId, call);
                incoming.computeIfAbsent(to, k -> new ArrayList<>()).add(call);
                notifyAll();
            } else {
                return null;
            }
        }
        if (listener != null) {
            listener.onCallState(call);
        }
        return call;
    }

    private boolean isUser(String account) {
        for (Users.User u : server.users().all()) {
            if (u.sipAccount().equals(account)) {
                return true;
            }
        }
        return isRegistered(account);
    }

    private void change(String callId, String state) {
        Listener listener;
        SipCall call;
        synchronized (this) {
            call = callId == null ? null : calls.get(callId);
            if (call == null) {
                throw new Fail(404, new JsonObject());
            }
            if (ENDED.equals(call.state)) {
                return;
            }
            call.state = state;
            if (ENDED.equals(state)) {
                List<SipCall> queued = incoming.get(call.to);
                if (queued != null) {
                    queued.remove(call);
                }
            }
            listener = numbers.containsKey(call.from) ? numbers.get(call.from) : numbers.get(call.to);
        }
        if (listener != null) {
            listener.onCallState(call);
        }
    }

    private synchronized List<SipCall> poll(String account, long waitMs) throws InterruptedException {
        long end = StubServer.now() + waitMs;
        List<SipCall> queued = incoming.computeIfAbsent(account, k -> new ArrayList<>());
        while (queued.isEmpty()) {
            long left = end - StubServer.now();
            if (left <= 0) {
                break;
            }
            wait(left);
            queued = incoming.computeIfAbsent(account, k -> new ArrayList<>());
        }
        List<SipCall> out = new ArrayList<>(queued);
        queued.clear();
        return out;
    }
}
