/*
 * Static client for a JSON HTTP backend, plus file, avatar and image transfers and a reachability
 * probe. Each endpoint helper fills a parameter map and hands it to sendApiRequest or
 * sendPostRequest. Those build the URL and either send at once on the caller's thread or post the
 * send to ThreadUtils. The send chain turns the map into a JSONObject, then into text, and
 * sendJsonRequest performs the blocking Apache HttpClient call, parses any JSON reply and chooses
 * onSuccess or onFailure by an expected-status set. All blocking transfers share one status
 * convention: -1 for timeouts, -9 for other errors. They share the request id counter and report
 * to the public requestListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class HttpApi
{
    /**
     * Changed only through nextRequestId; the ids tag the request and response log lines of one
     * call so the two lines can be matched.
     */
    private static int requestIdCounter = 0;

    /**
     * Each notify helper copies the public listener into a local first, so another thread clearing
     * it between the null check and the call cannot cause a NullPointerException; with no listener
     * set the helper does nothing.
     */
    private static void notifyStart() {
        final RequestListener pl = HttpApi.requestListener;
        if (pl != null) {
            pl.onStart();
        }
    }

    /**
     * Called only on the connect-timeout and socket-timeout paths of the three blocking transfers,
     * so onEnd marks a timed-out request rather than every finished one.
     */
    private static void notifyEnd() {
        final RequestListener pl = HttpApi.requestListener;
        if (pl != null) {
            pl.onEnd();
        }
    }

    /**
     * Passes the final status (an HTTP code, -1 for a timeout or -9 for another error) together
     * with the pair from buildAuthHeader: the raw token at index 0 and the Authorization value, or
     * "", at index 1.
     */
    private static void notifyStatus(final int status, final String[] auth) {
        final RequestListener pl = HttpApi.requestListener;
        if (pl != null) {
            pl.onStatus(status, auth);
        }
    }

    /**
     * "connectivity" is the Context.CONNECTIVITY_SERVICE key. Returns false when the service or an
     * active network is missing; isAvailable says only that a connection is possible, not that the
     * backend can be reached, which checkWanAvailable probes separately.
     */
    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager cm = (ConnectivityManager)context.getSystemService("connectivity");
        if (cm == null) {
            return false;
        }
        final NetworkInfo curNetworkInfo = cm.getActiveNetworkInfo();
        return curNetworkInfo != null && curNetworkInfo.isAvailable();
    }

    /**
     * Synchronized on the HttpApi class, so concurrent requests get distinct ids counting up from
     * 0; the post-increment returns the old value, and the counter wraps to negative after
     * Integer.MAX_VALUE.
     */
    static synchronized int nextRequestId() {
        return HttpApi.requestIdCounter++;
    }

    /**
     * Consuming the entity hands the connection back to the HttpClient. A null response or entity
     * is skipped and any exception is only logged, so every finally block can call this whatever
     * state the request ended in.
     */
    public static void releaseResponse(final HttpResponse response) {
        try {
            if (response != null && response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
        }
        catch (Exception e) {
            Logger.errorThrowable(null, e);
        }
    }

    /**
     * The toast text is the path followed by CommonUtils' suffix for the code, so a null path
     * becomes "" and only the suffix shows; in the test environment nothing is shown.
     */
    public static void reportFailure(final int statusCode, String path) {
        if (EnvironmentUtil.isTestEnv()) {
            return;
        }
        if (path == null) {
            path = "";
        }
        ViewUtils.showToast(path + CommonUtils.errorCodeSuffix(statusCode));
    }

    /**
     * Picks one of the two EnvironmentUtil host values by Defaults.isHttps; sendApiRequest,
     * sendPostRequest and controlDevices put the result between the server address and the
     * endpoint name.
     */
    public static String getApiPath() {
        String hostUrl = null;
        if (Defaults.isHttps()) {
            hostUrl = EnvironmentUtil.getHttpsHost();
        }
        else {
            hostUrl = EnvironmentUtil.getHttpHost();
        }
        return hostUrl;
    }

    /**
     * Blocking download on the calling thread through HttpURLConnection, sent without the
     * Authorization header. On success the callback gets onSuccess(null); after any exception it
     * gets onFailure(-1, null) and a failure toast appears. With a null callback neither outcome
     * is reported.
     */
    public static void downloadFile(final String url, final String savePath, final ResultCallback simpleCallback) {
        boolean succ = false;
        OutputStream outputStream = null;
        InputStream inStream = null;
        try {
            final File file = new File(savePath);
            // an existing non-empty file is reported as downloaded
            if (!file.exists() || file.length() == 0L) {
                // createNewFile returns false without error when an empty file is already there,
                // and the FileOutputStream below truncates it anyway.
                file.createNewFile();
                final URL u = new URL(url);
                final HttpURLConnection conn = (HttpURLConnection)u.openConnection();
                outputStream = new FileOutputStream(file);
                inStream = conn.getInputStream();
                final byte[] buffer = new byte[4096];
                int len = 0;
                inStream.available();
                // read returns -1 at the end of the stream; the loop also stops on a 0 read, which
                // a blocking stream returns only for a zero-length buffer.
                while ((len = inStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, len);
                }
            }
            // succ is set before onSuccess, so an exception thrown by the callback goes to the
            // catch without deleting the file and without the onFailure call below.
            if (simpleCallback != null) {
                Logger.verboseFormat("succ: %s, file size:%d", url, file.length());
                succ = true;
                simpleCallback.onSuccess(null);
            }
        }
        catch (Exception e) {
            Logger.errorTag(null, e, "download exception", new Object[0]);
            // a partly written file is removed so the next call downloads it again
            if (!succ && outputStream != null) {
                new File(savePath).delete();
            }
        }
        finally {
            // Flush and both closes share one try, so a failed flush leaves the input stream open;
            // close errors are only logged.
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                    outputStream = null;
                }
                if (inStream != null) {
                    inStream.close();
                    inStream = null;
                }
            }
            catch (IOException e2) {
                Logger.errorTag(null, e2, "", new Object[0]);
            }
        }
        // Also reached after success, but succ is true then; with a null callback neither branch
        // reports anything.
        if (!succ && simpleCallback != null) {
            Logger.info("failed: ", url);
            simpleCallback.onFailure(-1, null);
            reportFailure(-1, url);
        }
    }

    /**
     * Reads the current token under a monitor on the interned "lock" literal, which any code
     * synchronizing on the same literal shares. With token "abc" and time 1000 the value is "Basic
     * " plus the Base64 of "abc:1000:v1". A null or empty token leaves index 1 as "", and a null
     * token makes index 0 null.
     */
    private static String[] buildAuthHeader() {
        final String[] auth = { "", "" };
        synchronized ("lock") {
            final String token = LoginKeys.getInstance().tokenKey.get();
            auth[0] = token;
            if (token != null && token.length() != 0) {
                // Basic credentials of the form token:timestamp:v1
                String string = token + ":" + System.currentTimeMillis() + ":v1";
                // Flag 2 is Base64.NO_WRAP, which keeps the encoded value on one line as an HTTP
                // header requires.
                final byte[] basicAuth = Base64.encode(string.getBytes(), 2);
                string = "Basic " + new String(basicAuth);
                auth[1] = string;
            }
        }
        return auth;
    }

    /**
     * Adds Authorization only when a token produced a value, so calls made without a token go out
     * with no such header; the pair is returned for notifyStatus.
     */
    static String[] addAuthHeader(final HttpUriRequest httpRequest) {
        final String[] auth = buildAuthHeader();
        if (auth[1] != null && auth[1].length() > 0) {
            httpRequest.addHeader("Authorization", auth[1]);
        }
        return auth;
    }

    /**
     * Overload that counts only 200 as success; sendPostRequest reaches the send chain through it.
     */
    static void sendJsonMapExpecting200(final String method, final String url, final HashMap<String, Object> params, final JsonCallback responseCallback) {
        final Set<Integer> expectedCodes = new HashSet<Integer>();
        expectedCodes.add(200);
        sendJsonMapExpecting200(method, url, params, responseCallback, expectedCodes);
    }

    /**
     * Counts only 204 as success, for endpoints that reply with no content.
     */
    static void sendJsonMapExpecting204(final String method, final String url, final HashMap<String, Object> params, final JsonCallback responseCallback) {
        final Set<Integer> expectedCodes = new HashSet<Integer>();
        expectedCodes.add(204);
        sendJsonMapExpecting200(method, url, params, responseCallback, expectedCodes);
    }

    /**
     * Copies the map into a JSONObject; values may be strings, JSONArray or JSONObject as the
     * helpers build them. A null value is not written, because JSONObject.put with null removes
     * the key. A null map gives an empty body. If a put throws, the error is only logged and no
     * callback runs.
     */
    static void sendJsonMapExpecting200(final String method, final String url, final HashMap<String, Object> params, final JsonCallback responseCallback, final Set<Integer> expectedCodes) {
        try {
            JSONObject jsonData = null;
            if (params != null) {
                jsonData = new JSONObject();
                for (final Map.Entry<String, Object> entry : params.entrySet()) {
                    jsonData.put(entry.getKey(), entry.getValue());
                }
            }
            sendJsonObject(method, url, jsonData, responseCallback, expectedCodes);
        }
        catch (JSONException e) {
            Logger.errorThrowable(null, e);
        }
    }

    /**
     * A null object becomes "", which sendJsonRequest requires for GET and DELETE.
     */
    static void sendJsonObject(final String method, final String url, final JSONObject jsonData, final JsonCallback responseCallback, final Set<Integer> expectedCodes) {
        final String jsonText = (jsonData == null) ? "" : jsonData.toString();
        sendJsonRequest(method, url, jsonText, responseCallback, expectedCodes);
    }

    /**
     * Blocking request on the calling thread, with a new HttpClient from HttpClientFactory on each
     * call. The status is the HTTP code when a response arrives, -1 for a connect or socket
     * timeout, and -9 for any other Exception (unsupported method, unreadable body, failed cast).
     * A code in expectedCodes gives onSuccess; any other code gives onFailure plus a toast. The
     * JSON is null when the reply is not JSON.
     */
    static void sendJsonRequest(final String method, final String url, final String jsonText, final JsonCallback responseCallback, final Set<Integer> expectedCodes) {
        JSONObject responseJson = null;
        HttpResponse response = null;
        final int requestId = nextRequestId();
        int statusCode;
        String[] auth = { "", "" };
        try {
            final HttpClient httpClient = HttpClientFactory.createHttpClient(AppContext.getContext());
            // The entity is built for every method but attached only to POST and PUT.
            final StringEntity body = new StringEntity(jsonText, "utf-8");
            body.setContentType("application/json; charset=UTF-8");
            HttpUriRequest httpRequest;
            if (method.equalsIgnoreCase("GET")) {
                // GET and DELETE carry no entity, so the assertion rejects a non-empty body
                // instead of letting it be dropped without notice.
                Assert.assertTrue(jsonText.length() == 0);
                httpRequest = new HttpGet(url);
            }
            else if (method.equalsIgnoreCase("POST")) {
                final HttpPost post = new HttpPost(url);
                post.setEntity(body);
                httpRequest = post;
            }
            else if (method.equalsIgnoreCase("PUT")) {
                final HttpPut put = new HttpPut(url);
                put.setEntity(body);
                httpRequest = put;
            }
            else {
                // Method names compare case-insensitively; the helpers in this class pass "post"
                // in lower case.
                if (!method.equalsIgnoreCase("DELETE")) {
                    throw new Exception("not support http method");
                }
                Assert.assertTrue(jsonText.length() == 0);
                httpRequest = new HttpDelete(url);
            }
            // Because gzip is requested by hand, the Content-Encoding of the reply is checked
            // below and the body is decompressed explicitly.
            httpRequest.addHeader("Accept-Encoding", "gzip");
            auth = addAuthHeader(httpRequest);
            // passwords in the request body are masked before logging
            final String loggedJson = jsonText.replaceAll("\"password\" *: *\"[^\"]*\"", "\"password\":\"****\"");
            // When the internalUpgrade setting is on and the request has an Authorization header,
            // the header is logged as well; otherwise only the id, method, URL and masked body are
            // logged.
            if (AppSettings.getInstance().internalUpgrade.isEnabled() && httpRequest.getHeaders("Authorization") != null && httpRequest.getHeaders("Authorization").length > 0) {
                final String authorization = httpRequest.getHeaders("Authorization")[0].toString();
                Logger.info(String.format("%d %s: %s, auth: %s, json: %s", requestId, method, url, authorization, loggedJson));
            }
            else {
                Logger.info(String.format("%d %s: %s, json: %s", requestId, method, url, loggedJson));
            }
            response = httpClient.execute(httpRequest);
            // onStart fires once the response has arrived, not before sending, and is skipped when
            // execute throws.
            notifyStart();
            statusCode = response.getStatusLine().getStatusCode();
            final Header[] responseTypes = response.getHeaders("Content-Type");
            final Header[] headerAcps = response.getHeaders("Content-Encoding");
            boolean isDecode = false;
            // Only the first Content-Encoding header is checked; a value containing "gzip" routes
            // the body through GzipUtil before parsing.
            if (headerAcps.length > 0 && headerAcps[0].getValue().contains("gzip")) {
                isDecode = true;
            }
            else {
                isDecode = false;
            }
            // A reply that is not JSON leaves responseJson null, and that null reaches the
            // callbacks unchanged.
            if (responseTypes.length > 0 && responseTypes[0].getValue().contains("application/json")) {
                final HttpEntity entity = response.getEntity();
                String jsonStr;
                if (!isDecode) {
                    jsonStr = EntityUtils.toString(entity, "UTF-8");
                }
                else {
                    final String result = GzipUtil.gunzipToString(GzipUtil.readAllBytes(entity.getContent()), "UTF-8");
                    Logger.info("an unzip http_response");
                    jsonStr = result;
                }
                // The parse result decides the shape passed on: an array goes through the wrapping
                // branch, an object is used directly.
                final Object json = JsonUtils.parseJson(jsonStr);
                if (json != null && json instanceof JSONArray) {
                    // a top-level array is wrapped under the "array" key
                    responseJson = new JSONObject();
                    responseJson.put("array", json);
                }
                else {
                    // A null parse result stays null; any other type fails this cast with
                    // ClassCastException and the call ends as -9.
                    responseJson = (JSONObject)json;
                }
            }
        }
        catch (SocketTimeoutException e2) {
            Logger.warn("socket timeout");
            statusCode = -1;
            notifyEnd();
        }
        catch (ConnectTimeoutException e4) {
            Logger.warn("socket timeout");
            statusCode = -1;
            notifyEnd();
        }
        catch (Exception e3) {
            Logger.errorThrowable(null, e3);
            statusCode = -9;
        }
        finally {
            // Runs on every path, timeouts included, so the connection is released before any
            // callback runs.
            releaseResponse(response);
        }
        // Replies are logged through maskingLogger, so a password value echoed by the server is
        // hidden just as in the request log.
        final ResponseLogger logger = HttpApi.maskingLogger;
        notifyStatus(statusCode, auth);
        // With the sets built in this class, -1 and -9 never match. For example,
        // sendJsonMapExpecting204 getting a 200 reply takes the failure branch.
        if (expectedCodes.contains(statusCode)) {
            logger.logResponse("succ", requestId, url, statusCode, responseJson);
            if (responseCallback != null) {
                responseCallback.onSuccess(responseJson);
            }
        }
        else {
            logger.logResponse("fail", requestId, url, statusCode, responseJson);
            if (responseCallback != null) {
                responseCallback.onFailure(statusCode, responseJson);
                // The toast appears only when a callback exists, so a call with no callback, such
                // as cancelGroupAttach, gives no visible sign of failure.
                reportFailure(statusCode, url);
            }
        }
    }

    private static void sendApiRequest(final boolean supportOffline, final String apiName, final HashMap<String, Object> params, final JsonCallback jsonCallback) {
        final Set<Integer> expectedCodes = new HashSet<Integer>();
        expectedCodes.add(200);
        String scheme;
        if (Defaults.isHttps()) {
            scheme = "https://";
        }
        else {
            scheme = "http://";
        }
        if (!supportOffline) {
            sendJsonMapExpecting200("post", scheme + EnvironmentUtil.getServerConfig().getServerAddress() + getApiPath() + apiName, params, jsonCallback, expectedCodes);
        }
        else {
            final String schemePrefix = scheme;
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    // The server address and path are read again when the task runs, so any change
                    // made between posting and running is used.
                    HttpApi.sendJsonMapExpecting200("post", schemePrefix + EnvironmentUtil.getServerConfig().getServerAddress() + getApiPath() + apiName, params, jsonCallback, expectedCodes);
                }
            });
        }
    }

    /**
     * usertype describes this app's own role (Defaults.isTerminal); type describes the contact,
     * and any contactType other than Contact.TYPE_PERSON is sent as TERMINAL. Ids go as strings. A
     * null addType is left out here, and a null nickname, contactnick or comment is dropped when
     * the map becomes JSON.
     */
    public static void addFriend(final boolean supportOffline, final long contactid, final int contactType, final String contactnick, final String comment, final String addType, final JsonCallback jsonCallback) {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", String.valueOf(Contact.self.getContactId()));
        params.put("contactid", String.valueOf(contactid));
        params.put("usertype", Defaults.isTerminal() ? "TERMINAL" : "PERSON");
        params.put("type", (contactType == Contact.TYPE_PERSON) ? "PERSON" : "TERMINAL");
        params.put("nickname", Contact.self.getProfileName());
        params.put("contactnick", contactnick);
        params.put("comment", comment);
        if (addType != null) {
            params.put("addtype", addType);
        }
        sendApiRequest(supportOffline, "/contact/add/friend", params, jsonCallback);
    }

    /**
     * Identifies the pair by the current user's id and the contact's id; it always takes the
     * posted path of sendApiRequest.
     */
    public static void removeFriend(final Contact contact, final JsonCallback jsonCallback) {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", String.valueOf(Contact.self.getContactId()));
        params.put("contactid", String.valueOf(contact.getContactId()));
        sendApiRequest(true, "/contact/remove/friend", params, jsonCallback);
    }

    /**
     * A null remark is dropped when the map becomes JSON, so that request has no remark key.
     */
    public static void updateFriendRemark(final Contact contact, final String remark, final JsonCallback jsonCallback) {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", String.valueOf(Contact.self.getContactId()));
        params.put("contactid", String.valueOf(contact.getContactId()));
        params.put("remark", remark);
        sendApiRequest(true, "/contact/mod/remark", params, jsonCallback);
    }

    /**
     * The flag is sent as the string "true" or "false", not as a JSON boolean.
     */
    public static void setFriendStar(final Contact contact, final boolean star, final JsonCallback jsonCallback) {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", String.valueOf(Contact.self.getContactId()));
        params.put("contactid", String.valueOf(contact.getContactId()));
        params.put("star", star ? "true" : "false");
        sendApiRequest(true, "/contact/mod/star", params, jsonCallback);
    }

    /**
     * lastUid is sent under order_seq exactly as given.
     */
    public static void fetchDevices(final String lastUid, final JsonCallback jsonCallback) {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("order_seq", lastUid);
        sendApiRequest(true, "/contact/fetch/devices", params, jsonCallback);
    }

    /**
     * Wraps the single contact id in a one-element devices array, so a single transfer has the
     * same body shape and endpoint as transferDevices.
     */
    public static void transferDevice(final Contact contact, final long userId, final JsonCallback jsonCallback) {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userid", String.valueOf(userId));
        final JSONArray devices = new JSONArray();
        devices.put(String.valueOf(contact.getContactId()));
        params.put("devices", devices);
        sendApiRequest(true, "/contact/transfer/device", params, jsonCallback);
    }

    /**
     * The caller's array is sent as is, so its elements should already be id strings like the one
     * transferDevice builds.
     */
    public static void transferDevices(final JSONArray devices, final long userId, final JsonCallback jsonCallback) {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userid", String.valueOf(userId));
        params.put("devices", devices);
        sendApiRequest(true, "/contact/transfer/device", params, jsonCallback);
    }

    /**
     * Each contact id becomes a string in the contacts array, so an empty collection sends an
     * empty array.
     */
    public static void addDeviceBinders(final long deviceId, final Collection<Long> contactIds, final String devComment, final JsonCallback jsonCallback) {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("deviceid", String.valueOf(deviceId));
        params.put("comment", devComment);
        final JSONArray contacts = new JSONArray();
        for (final Long contactId : contactIds) {
            contacts.put(String.valueOf(contactId));
        }
        params.put("contacts", contacts);
        sendApiRequest(true, "/contact/device/addbinders", params, jsonCallback);
    }

    public static void acceptDeviceBind(final long deviceId, final JsonCallback jsonCallback) {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("deviceid", String.valueOf(deviceId));
        sendApiRequest(true, "/contact/device/acceptbind", params, jsonCallback);
    }

    /**
     * Same body as acceptDeviceBind; only the endpoint differs.
     */
    public static void scanDeviceBind(final long deviceId, final JsonCallback jsonCallback) {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("deviceid", String.valueOf(deviceId));
        sendApiRequest(true, "/contact/device/scanbind", params, jsonCallback);
    }

    /**
     * The single contact is sent as a one-element contacts array next to the device id.
     */
    public static void unbindDevice(final long deviceId, final Contact contact, final JsonCallback jsonCallback) {
        final JSONArray contacts = new JSONArray();
        contacts.put(String.valueOf(contact.getContactId()));
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("deviceid", String.valueOf(deviceId));
        params.put("contacts", contacts);
        sendApiRequest(true, "/contact/device/unbind", params, jsonCallback);
    }

    /**
     * The only helper with supportOffline fixed to false, so it blocks the caller until the
     * callback has run.
     */
    public static void displayUser(final JsonCallback jsonCallback) {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", String.valueOf(Contact.self.getContactId()));
        sendApiRequest(false, "/contact/user/display", params, jsonCallback);
    }

    /**
     * The caller's object is nested unchanged under "user".
     */
    public static void modifyUser(final long userId, final JSONObject modifiedUser, final JsonCallback jsonCallback) {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", String.valueOf(userId));
        params.put("user", modifiedUser);
        sendApiRequest(true, "/contact/user/mod", params, jsonCallback);
    }

    /**
     * The body is a top-level JSON array, not an object, so this skips the map helpers and calls
     * sendJsonRequest directly on a new Thread. true maps to dcstatus "UC" and false to "NC"; a
     * device whose entry throws JSONException is left out of the array.
     */
    public static void controlDevices(final Map<Contact, Boolean> deviceStatusMap, final JsonCallback jsonCallback) {
        final JSONArray devices = new JSONArray();
        for (final Contact device : deviceStatusMap.keySet()) {
            final JSONObject json = new JSONObject();
            try {
                json.put("deviceid", device.getContactIdString());
                json.put("dcstatus", deviceStatusMap.get(device) ? "UC" : "NC");
                devices.put(json);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String scheme = "http://";
        if (Defaults.isHttps()) {
            scheme = "https://";
        }
        final String schemePrefix = scheme;
        final Set<Integer> expectedCodes = new HashSet<Integer>();
        expectedCodes.add(200);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpApi.sendJsonRequest("post", schemePrefix + EnvironmentUtil.getServerConfig().getServerAddress() + getApiPath() + "/contact/control/device", devices.toString(), jsonCallback, expectedCodes);
            }
        }).start();
    }

    /**
     * Accounts are sent under "users" in the set's iteration order.
     */
    public static void queryUserNames(final Set<String> accounts, final JsonCallback jsonCallback) {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        final JSONArray array = new JSONArray();
        for (final String account : accounts) {
            array.put(account);
        }
        params.put("users", array);
        sendApiRequest(true, "/contact/user/queryname", params, jsonCallback);
    }

    /**
     * Sends nothing itself; it posts uploadAvatar through ThreadUtils so the blocking PUT runs off
     * the caller's thread.
     */
    public static void uploadAvatarAsync(final boolean rewrite, final String filename, final JsonCallback jsonCallback) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                HttpApi.uploadAvatar(rewrite, filename, jsonCallback);
            }
        });
    }

    // sendApiRequestAsync is the name the profile screen uses for uploadAvatarAsync.
    public static void sendApiRequestAsync(final boolean rewrite, final String filename, final JsonCallback jsonCallback) {
        uploadAvatarAsync(rewrite, filename, jsonCallback);
    }

    /**
     * Blocking PUT of a file to the avatar URL from Contact.self, with the Authorization header. A
     * file that is missing, not a regular file or over 262144 bytes (256 KiB) fails at once with
     * status 0 and no notifyStatus; simpleCallback is called there without a null check. Only 200
     * counts as success.
     */
    public static void uploadAvatar(final boolean rewrite, final String filename, final JsonCallback simpleCallback) {
        final String httpUrl = Contact.self.getAvatarUrl(rewrite);
        final int requestId = nextRequestId();
        int statusCode = 0;
        JSONObject json = null;
        String[] auth = { "", "" };
        HttpResponse response = null;
        try {
            final File file = new File(filename);
            if (!file.exists() || !file.isFile() || file.length() > 262144L) {
                simpleCallback.onFailure(0, null);
                return;
            }
            // The body is declared image/jpeg whatever the file holds.
            final FileEntity file_entity = new FileEntity(file, "image/jpeg");
            final HttpClient httpClient = HttpClientFactory.createHttpClient(AppContext.getContext());
            final HttpPut put = new HttpPut(httpUrl);
            put.setEntity(file_entity);
            auth = addAuthHeader(put);
            response = httpClient.execute(put);
            notifyStart();
            statusCode = response.getStatusLine().getStatusCode();
            final Header[] hdts = response.getHeaders("Content-Type");
            // No Accept-Encoding is set on this request, so the JSON body is read as plain text
            // without a gzip check.
            if (hdts.length > 0 && hdts[0].getValue().contains("application/json")) {
                final String jsonText = EntityUtils.toString(response.getEntity(), "UTF-8");
                json = new JSONObject(jsonText);
            }
        }
        catch (SocketTimeoutException e3) {
            Logger.warn("socket timeout");
            statusCode = -1;
            notifyEnd();
        }
        catch (ConnectTimeoutException e2) {
            Logger.warn("socket timeout");
            statusCode = -1;
            notifyEnd();
        }
        catch (Exception e) {
            Logger.errorThrowable(null, e);
            statusCode = -9;
        }
        finally {
            releaseResponse(response);
        }

        // Reached on every path except the early file rejection, which returns before the try
        // block ends.
        notifyStatus(statusCode, auth);

        if (statusCode == 200) {
            // Logged directly through Logger, not through maskingLogger, so the reply JSON appears
            // unmasked.
            Logger.infoFormatAlt("%d succ: %s, Status Code: %d, json: %s", requestId, httpUrl, statusCode, json);
            if (simpleCallback != null) {
                simpleCallback.onSuccess(json);
            }
        }
        else {
            Logger.infoFormatAlt("%d fail: %s, Status Code: %d, json: %s", requestId, httpUrl, statusCode, json);
            if (simpleCallback != null) {
                simpleCallback.onFailure(statusCode, json);
                reportFailure(statusCode, httpUrl);
            }
        }
    }

    /**
     * Blocking GET with the Authorization header. A JSON reply is parsed for the callbacks. An
     * application/x-jpg reply may be saved to savePath and is decoded with subsampling. On 200,
     * onSuccess gets the bitmap, which is null if the reply was JSON or decoding failed; otherwise
     * onFailure gets the code and any JSON. callback is called without a null check.
     */
    public static void downloadBitmap(final String url, final String savePath, final int minWidth, final int minHeight, final GenericCallback callback) {
        JSONObject responseJson = null;
        Bitmap resultBitmap = null;
        final int requestId = nextRequestId();
        int statusCode;
        String[] auth = { "", "" };
        HttpResponse response = null;
        try {
            final HttpClient httpClient = HttpClientFactory.createHttpClient(AppContext.getContext());
            final HttpGet httpRequest = new HttpGet(url);
            auth = addAuthHeader(httpRequest);
            response = httpClient.execute(httpRequest);
            notifyStart();
            statusCode = response.getStatusLine().getStatusCode();
            final Header[] hdts = response.getHeaders("Content-Type");
            if (hdts.length > 0) {
                final String type = hdts[0].getValue();
                if (type.contains("application/json")) {
                    final String json = EntityUtils.toString(response.getEntity(), "UTF-8");
                    responseJson = new JSONObject(json);
                }
                else if (type.contains("application/x-jpg")) {
                    final byte[] bitmapBuf = EntityUtils.toByteArray(response.getEntity());
                    FileOutputStream localOutputStream = null;
                    BufferedOutputStream bos = null;
                    try {
                        // A null or empty savePath means the image is decoded but not saved.
                        if (savePath != null && savePath.length() > 0) {
                            final File localFile = new File(savePath);
                            localOutputStream = new FileOutputStream(localFile);
                            (bos = new BufferedOutputStream(localOutputStream)).write(bitmapBuf);
                        }
                        BitmapFactory.Options opts = null;
                        opts = new BitmapFactory.Options();
                        // The first decode reads only the dimensions into opts and allocates no
                        // pixels.
                        opts.inJustDecodeBounds = true;
                        final int size = bitmapBuf.length;
                        BitmapFactory.decodeByteArray(bitmapBuf, 0, size, opts);
                        final int nowHeight = opts.outHeight;
                        final int nowWidth = opts.outWidth;
                        int be = 1;
                        // The shorter side drives the factor. Example: 1000x800 with minimums
                        // 200x200 gives round(800/200)=4, about 250x200 after decoding. 300x80
                        // gives round(80/200)=0, and BitmapFactory treats inSampleSize below 1 as
                        // 1.
                        if (nowHeight > minHeight || nowWidth > minWidth) {
                            int scale = 1;
                            if (nowWidth > nowHeight) {
                                scale = Math.round((float) nowHeight / minHeight);
                            }
                            else {
                                scale = Math.round((float) nowWidth / minWidth);
                            }
                            be = scale;
                        }
                        opts.inSampleSize = be;
                        opts.inJustDecodeBounds = false;
                        resultBitmap = BitmapFactory.decodeByteArray(bitmapBuf, 0, size, opts);
                    }
                    catch (Exception e4) {
                        // Decode and file errors are only printed and statusCode is left as
                        // received, so a 200 still reaches onSuccess, possibly with a null bitmap.
                        e4.printStackTrace();
                    }
                    finally {
                        if (bos != null) {
                            try {
                                bos.close();
                            }
                            catch (IOException e5) {
                                e5.printStackTrace();
                            }
                        }
                        if (localOutputStream != null) {
                            try {
                                localOutputStream.close();
                            }
                            catch (IOException e6) {
                                e6.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        catch (SocketTimeoutException e3) {
            Logger.warn("socket timeout");
            statusCode = -1;
            notifyEnd();
        }
        catch (ConnectTimeoutException e2) {
            Logger.warn("socket timeout");
            statusCode = -1;
            notifyEnd();
        }
        catch (Exception e) {
            Logger.errorThrowable(null, e);
            statusCode = -9;
        }
        finally {
            releaseResponse(response);
        }

        notifyStatus(statusCode, auth);

        if (statusCode == 200) {
            Logger.infoFormatAlt("%d, succ: %s, Status Code: %d, json: %s", requestId, url, statusCode, responseJson);
            callback.onSuccess(resultBitmap);
        } else {
            Logger.infoFormatAlt("%d, fail: %s, Status Code: %d, json: %s", requestId, url, statusCode, responseJson);
            callback.onFailure(statusCode, responseJson);
            // A 404 skips the toast, so a missing image fails quietly; onFailure has already run.
            if (statusCode == 404) {
                return;
            } else {
                reportFailure(statusCode, url);
            }

        }
    }

    /**
     * Same URL building and threading as sendApiRequest, but through the overload that builds its
     * own set of 200, so the outcome rule is the same.
     */
    private static void sendPostRequest(final boolean supportOffline, final String apiName, final HashMap<String, Object> params, final JsonCallback jsonCallback) {
        String scheme = "http://";
        if (Defaults.isHttps()) {
            scheme = "https://";
        }
        if (!supportOffline) {
            sendJsonMapExpecting200("post", scheme + EnvironmentUtil.getServerConfig().getServerAddress() + getApiPath() + apiName, params, jsonCallback);
        }
        else {
            final String schemePrefix = scheme;
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    HttpApi.sendJsonMapExpecting200("post", schemePrefix + EnvironmentUtil.getServerConfig().getServerAddress() + getApiPath() + apiName, params, jsonCallback);
                }
            });
        }
    }

    /**
     * A null or empty name is sent as "". invite is "admin" for real-name groups and "free"
     * otherwise. A fence group adds one service entry with type fence and loc set to the group
     * name. For real-name groups the pending members are added to the set from getMembers before
     * listing. Each member entry carries its id and the group's nickname for it as remark.
     */
    public static void createGroup(final Group group, final JsonCallback jsonCallback) {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        String name = group.getName();
        if (name == null || name.length() == 0) {
            name = "";
        }
        params.put("name", name);
        params.put("owner", String.valueOf(Contact.self.getContactId()));
        params.put("invite", group.isRealName() ? "admin" : "free");
        if (group.isFence()) {
            final JSONObject fence = new JSONObject();
            try {
                fence.put("type", "fence");
                fence.put("loc", group.getName());
            }
            catch (JSONException e2) {
                Logger.errorThrowable(null, e2);
            }
            final JSONArray services = new JSONArray();
            services.put(fence);
            params.put("addservices", services);
        }
        final JSONArray members = new JSONArray();
        final HashSet<Contact> members2 = group.getMembers();
        if (group.isRealName()) {
            members2.addAll(group.getPendingMembers());
        }
        for (final Contact member : members2) {
            final JSONObject memberObj = new JSONObject();
            try {
                memberObj.put("id", String.valueOf(member.getContactId()));
                memberObj.put("remark", group.getMemberNickname(member));
            }
            catch (JSONException e3) {
                Logger.errorThrowable(null, e3);
            }
            members.put(memberObj);
        }
        params.put("members", members);
        sendPostRequest(true, "/group/create/group", params, jsonCallback);
    }

    /**
     * Sends only the group id; it always takes the posted path.
     */
    public static void dismissGroup(final Group group, final JsonCallback jsonCallback) {
        final String groupId = group.getId();
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("groupid", groupId);
        sendPostRequest(true, "/group/dismiss/group", params, jsonCallback);
    }

    /**
     * Adds the current user, whose id comes from Contact.self; supportOffline selects the blocking
     * or the posted path.
     */
    public static void addUserToGroup(final boolean supportOffline, final Group group, final JsonCallback jsonCallback) {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userid", String.valueOf(Contact.self.getContactId()));
        params.put("groupid", group.getId());
        sendPostRequest(supportOffline, "/user/add/group", params, jsonCallback);
    }

    public static void removeUserFromGroup(final Group group, final JsonCallback jsonCallback) {
        final String groupId = group.getId();
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userid", String.valueOf(Contact.self.getContactId()));
        params.put("groupid", groupId);
        sendPostRequest(true, "/user/remove/group", params, jsonCallback);
    }

    /**
     * The caller's map is sent unchanged, so it must hold the group id and the changed fields
     * itself.
     */
    public static void modifyGroup(final boolean supportOffline, final HashMap<String, Object> params, final JsonCallback jsonCallback) {
        sendPostRequest(supportOffline, "/group/mod/group", params, jsonCallback);
    }

    /**
     * Each contact becomes {"id": ...}; if a put throws, an empty object is still added to the
     * array.
     */
    public static void addGroupMembers(final Group group, final Collection<Contact> contacts, final JsonCallback jsonCallback) {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("groupid", group.getId());
        final JSONArray members = new JSONArray();
        for (final Contact contact : contacts) {
            final JSONObject memberObj = new JSONObject();
            try {
                memberObj.put("id", String.valueOf(contact.getContactId()));
            }
            catch (JSONException e2) {
                Logger.errorThrowable(null, e2);
            }
            members.put(memberObj);
        }
        params.put("members", members);
        sendPostRequest(true, "/group/add/members", params, jsonCallback);
    }

    /**
     * Enabling and disabling sharing send the same body to two endpoints.
     */
    public static void enableGroupShare(final String groupid, final JsonCallback jsonCallback) {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("groupid", groupid);
        sendPostRequest(true, "/group/id/enable/share", params, jsonCallback);
    }

    public static void disableGroupShare(final String groupid, final JsonCallback jsonCallback) {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("groupid", groupid);
        sendPostRequest(true, "/group/id/disable/share", params, jsonCallback);
    }

    public static void displayGroupWithoutMembers(final String groupid, final JsonCallback jsonCallback) {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("groupid", groupid);
        sendPostRequest(true, "/group/display/withoutmember", params, jsonCallback);
    }

    /**
     * The user id goes as "id" next to the share id.
     */
    public static void joinGroup(final long userid, final String shareid, final JsonCallback jsonCallback) {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", String.valueOf(userid));
        params.put("shareid", shareid);
        sendPostRequest(true, "/group/id/join", params, jsonCallback);
    }

    /**
     * Both the group id and the removed member's id are sent; the member id goes as a string.
     */
    public static void removeGroupMember(final Group group, final Contact removeMember, final JsonCallback jsonCallback) {
        final String groupid = group.getId();
        final long removeUserId = removeMember.getContactId();
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("groupid", groupid);
        params.put("userid", String.valueOf(removeUserId));
        sendPostRequest(true, "/group/remove/member", params, jsonCallback);
    }

    /**
     * Like modifyGroup, the caller's map is sent unchanged.
     */
    public static void modifyMemberRemark(final HashMap<String, Object> params, final JsonCallback jsonCallback) {
        sendPostRequest(true, "/group/mod/member/remark", params, jsonCallback);
    }

    /**
     * Member ids come from each holder's call session, not from a Contact.
     */
    public static void approveNewMembers(final Group group, final Collection<CallSessionHolder> approveMembers, final JsonCallback jsonCallback) {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("groupid", group.getId());
        final JSONArray members = new JSONArray();
        for (final CallSessionHolder realName : approveMembers) {
            final JSONObject memberObj = new JSONObject();
            try {
                memberObj.put("id", String.valueOf(realName.getCallSession().getContactId()));
            }
            catch (JSONException e2) {
                Logger.errorThrowable(null, e2);
            }
            members.put(memberObj);
        }
        params.put("members", members);
        sendPostRequest(true, "/group/approve/newmember", params, jsonCallback);
    }

    /**
     * Sends only the group id; it always takes the posted path.
     */
    public static void acceptGroupInvitation(final String groupid, final JsonCallback jsonCallback) {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("groupid", groupid);
        sendPostRequest(true, "/group/accept/invitation", params, jsonCallback);
    }

    /**
     * Same body shape as addGroupMembers, sent to a different endpoint.
     */
    public static void addAuthorizedMembers(final Group group, final Set<Contact> authMembers, final JsonCallback jsonCallback) {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("groupid", group.getId());
        final JSONArray members = new JSONArray();
        for (final Contact contact : authMembers) {
            final JSONObject memberObj = new JSONObject();
            try {
                memberObj.put("id", String.valueOf(contact.getContactId()));
            }
            catch (JSONException e2) {
                Logger.errorThrowable(null, e2);
            }
            members.put(memberObj);
        }
        params.put("members", members);
        sendPostRequest(true, "/group/authadd/members", params, jsonCallback);
    }

    /**
     * The password travels in the body; sendJsonRequest masks it in the request log line.
     */
    public static void attachGroup(final String id, final String password, final JsonCallback jsonCallback) {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        params.put("password", password);
        sendPostRequest(true, "/group/attach/group", params, jsonCallback);
    }

    /**
     * Sends only the id to the keepalive endpoint; it always takes the posted path.
     */
    public static void keepGroupAttached(final String id, final JsonCallback jsonCallback) {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        sendPostRequest(true, "/group/attach/keepalive", params, jsonCallback);
    }

    /**
     * No callback is passed, so the outcome is never reported and a failure shows no toast.
     */
    public static void cancelGroupAttach(final String id) {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        sendPostRequest(true, "/group/cancelattach/group", params, null);
    }

    /**
     * Probes a fixed public URL with no Authorization header. A 200 gives onSuccess(null), any
     * other HTTP code gives onFailure(code, null), and a network error gives onFailure(-1, null).
     * The method returns right after enqueueing.
     */
    public static void checkWanAvailable(final JsonCallback callback) {
        final Request request = new Request.Builder().url("http://www.baidu.com").get().build();
        // This uses the separate OkHttpClient asynchronously, so the callback runs later on
        // that client's thread.
        HttpApi.httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // Logged at error level even though this is the success path.
                Logger.error("wan is available");
                try {
                    if (callback != null) {
                        final int code = response.code();
                        if (code == 200) {
                            callback.onSuccess(null);
                        }
                        else {
                            callback.onFailure(code, null);
                        }
                    }
                }
                finally {
                    // Closing in finally releases the connection even if the callback throws.
                    response.close();
                }
            }

            @Override
            public void onFailure(final Call call, final IOException e) {
                Logger.error("something is wrong with the network ,wan is NOT available!");
                if (callback != null) {
                    callback.onFailure(-1, null);
                }
            }
        });
    }

    /**
     * Writes the JSON unmasked; sendJsonRequest uses maskingLogger instead.
     */
    static final ResponseLogger defaultLogger = new ResponseLogger();
    /**
     * Masks password values before logging; for example {"password":"x1"} is logged as
     * {"password":"****"}, and a null JSON is logged as an empty string.
     */
    static final ResponseLogger maskingLogger = new ResponseLogger() {
        @Override
        void logResponse(final String prefix, final int requestId, final String url, final int statusCode, final JSONObject json) {
            String jsonStr;
            if (json == null) {
                jsonStr = "";
            }
            else {
                jsonStr = json.toString();
            }
            jsonStr = jsonStr.replaceAll("\"password\" *: *\"[^\"]*\"", "\"password\":\"****\"");
            Logger.infoFormatAlt("%d %s: %s, Status Code: %d, json: %s", requestId, prefix, url, statusCode, jsonStr);
        }
    };
    /**
     * Public and unsynchronized; the app sets it to follow request activity, and null turns
     * notification off.
     */
    public static RequestListener requestListener;
    /**
     * Separate from the per-request Apache clients; in this class only checkWanAvailable uses it.
     */
    private static OkHttpClient httpClient;
    private static int pendingCounter;

    static {
        // 15 s to connect and 20 s to read; these limits bound how long checkWanAvailable waits
        // before calling onFailure(-1, null).
        httpClient = new OkHttpClient.Builder().connectTimeout(15000, TimeUnit.MILLISECONDS).readTimeout(20000, TimeUnit.MILLISECONDS).build();
        HttpApi.pendingCounter = 0;
    }

    /**
     * The base logger prints the JSON as is; maskingLogger overrides logResponse to hide
     * passwords.
     */
    private static class ResponseLogger
    {
        void logResponse(final String prefix, final int requestId, final String url, final int statusCode, final JSONObject json) {
            Logger.infoFormatAlt("%d %s: %s, Status Code: %d, json: %s", requestId, prefix, url, statusCode, json);
        }
    }

    /**
     * Adds no members of its own; downloadFile takes it and reports onSuccess(null) or
     * onFailure(-1, null).
     */
    public interface ResultCallback extends GenericCallback
    {
    }

    /**
     * downloadBitmap passes a Bitmap or null as the success result and a JSONObject or null as the
     * failure result.
     */
    public interface GenericCallback
    {
        void onSuccess(Object result);

        void onFailure(int statusCode, Object result);
    }

    /**
     * The statusCode given to onFailure is the HTTP code, -1 for a timeout or network failure, -9
     * for another error, or 0 for an avatar file rejected before sending.
     */
    public interface JsonCallback
    {
        void onSuccess(JSONObject json);

        void onFailure(int statusCode, JSONObject json);
    }

    /**
     * onStart follows an arrived response, onEnd follows only a timeout, and onStatus follows each
     * finished attempt of the blocking transfers except a rejected avatar file.
     */
    public interface RequestListener
    {
        void onStart();

        void onStatus(int statusCode, String[] auth);

        void onEnd();
    }
}
