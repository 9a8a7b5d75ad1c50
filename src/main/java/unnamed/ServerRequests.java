/*
 * Wraps server HTTP endpoints. Each public method builds a body from its arguments and a URL from
 * the current ServerEnvironment base URL, HttpApi.getApiPath() and an endpoint path, then hands
 * both to HttpApi with a JsonCallback. Form and JSON requests are wrapped in a Runnable given to
 * ThreadUtils.post, while submitFeedback calls HttpApi without that wrapper. The two attachment
 * uploads run an HTTP PUT themselves, map timeouts to -1 and other exceptions to -9, and count
 * only status 200 as success.
 */
package unnamed;

import cn.com.dormetra.PhoneCallApplication;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.FileEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/** 服务器接口封装类 */
public final class ServerRequests
{
    /** 注册 */
    public static void register(
            final String username, final String password, final String commName, final HttpApi.JsonCallback callback)
    {
        final HashMap<String, Object> map = new HashMap<>();
        map.put("username", username);
        map.put("commName", commName);
        map.put("password", password);
        map.put("type", "MOBILE");

        // appkey is added only for the donghu flavor; every other flavor registers with username,
        // commName, password and type MOBILE alone.
        if (Defaults.getFlavor() == Defaults.FlavorType.donghu)
        {
            map.put("appkey", Defaults.getAppKey());
        }

        ThreadUtils.post(new Runnable()
        {
            public void run()
            {
                // The environment is read when the Runnable runs, not when register is called, so
                // an environment switch in between changes the target server.
                ServerEnvironment env = ServerEnvironment.getCurrentEnvironment();
                String url = env.getBaseUrl() + HttpApi.getApiPath() + "/cxf/security/accounts";
                HttpApi.sendJsonMapExpecting204("post", url, map, callback);
            }
        });
    }


    public static void searchUser(String telNumber, final HttpApi.JsonCallback callback)
    {
        String webUrl = ServerEnvironment.getCurrentEnvironment().webUrl;
        String protocol = webUrl.split("//")[0];
        String serverHost = PreferenceStore.getServerHost();

        String httpsUrl = protocol + "//" + serverHost;
        final String url = httpsUrl + HttpApi.getApiPath() + "/mhuser/search/user";
        JSONObject jsonObject = new JSONObject();
        final HashMap<String, Object> map = new HashMap<>();
        map.put("phoneNumber", telNumber);

        ThreadUtils.post(new Runnable()
        {
            public void run()
            {
                HttpApi.sendJsonMapExpecting200("post", url, map, callback);
            }
        });
    }


    public static void submitFeedback(
            String eventTypeId, String appBuild, String osBuild,
            String description, String deviceType, String deviceVersion, String patchInfo, String extraInfo,
            HttpApi.JsonCallback callback)
    {
        JSONObject obj = new JSONObject();
        try
        {
            // Keys are filled from the parameters in order, so the fifth to eighth arguments land
            // under operinfo, netinfo, devicetype and deviceid respectively.
            obj.put("type", eventTypeId);
            obj.put("desc", description);
            obj.put("appver", appBuild);
            obj.put("osver", osBuild);
            obj.put("operinfo", deviceType);
            obj.put("netinfo", deviceVersion);
            obj.put("devicetype", patchInfo);
            obj.put("deviceid", extraInfo);
            Set<Integer> success = new HashSet<Integer>();
            success.add(200);
            ServerEnvironment env = ServerEnvironment.getCurrentEnvironment();
            String url = env.getBaseUrl() + HttpApi.getApiPath() + "/feedback/add/problem";
            HttpApi.sendJsonRequest("post", url, obj.toString(), callback, success);
        } catch (JSONException ex)
        {
            // A JSONException is only logged and the callback is never invoked, so the caller
            // receives no result at all.
            Logger.errorThrowable(null, ex);
        }
    }

    // uploadFeedbackPicture and uploadFeedbackLog are the names the feedback screen uses.
    public static void uploadFeedbackPicture(String filepath, String problemid, HttpApi.JsonCallback callback)
    {
        uploadJpegAttachment(filepath, problemid, callback);
    }

    public static void uploadFeedbackLog(File file, int size, String problemid, HttpApi.JsonCallback callback)
    {
        uploadZipAttachment(file, size, problemid, callback);
    }

    /**
     * 上传jpeg格式文件
     */
    public static void uploadJpegAttachment(String filepath, String problemid, HttpApi.JsonCallback callback)
    {
        // Takes the name between the last slash and the extension. For "/sdcard/p/a.jpg", start is
        // 10 and end 11, giving "a". For "/p/b.png", no ".jpg" follows the slash, so the last dot
        // gives "b". For "/p/c", with no dot, the whole tail "c" is used.
        int start = filepath.lastIndexOf("/") + 1;
        int end = filepath.lastIndexOf(".jpg");
        if (end < start)
        {
            end = filepath.lastIndexOf(".");
            if (end < start)
            {
                end = filepath.length();
            }
        }
        String attname = filepath.substring(start, end);
        String usage = String.format("/feedback/attfile/%s/%s/jpg", problemid, attname);
        ServerEnvironment env = ServerEnvironment.getCurrentEnvironment();
        String url = env.getBaseUrl() + HttpApi.getApiPath() + usage;

        HttpResponse httpResponse = null;
        JSONObject json = null;
        // seq only tags the log lines, so the success or failure entry of one request can be
        // matched.
        int seq = HttpApi.nextRequestId();
        // Stays two empty strings when the request fails before addAuthHeader returns, and
        // onResponseCode then receives that default.
        String[] authInfo = new String[]{"", ""};

        // Final values: the HTTP status when execute returns, -1 on a socket or connect timeout,
        // and -9 on any other exception, including an unparsable JSON body after a status was
        // already read.
        int code = -9;
        try
        {
            File file = new File(filepath);
            // The limit is 262144 bytes. A missing, non-regular or larger file fails with code 0
            // and null json, with no network call, onResponseCode or reportFailure; finally still
            // passes the null response to releaseResponse.
            if (!file.exists() || !file.isFile() || file.length() > 256 * 1024/*图片超过256K，抛弃上传*/)
            {
                callback.onFailure(0, null);
                return;
            }
            HttpClient httpClient = HttpClientFactory.createHttpClient(PhoneCallApplication.getInstance());
            FileEntity entity = new FileEntity(file, "image/jpeg");
            HttpPut httpPut = new HttpPut(url);
            httpPut.setEntity(entity);
            authInfo = HttpApi.addAuthHeader(httpPut);
            // execute blocks the calling thread until the response arrives, so this method belongs
            // off Android's main thread, where network access throws and would end as code -9.
            httpResponse = httpClient.execute(httpPut);
            PhoneCallApplication.onNetworkRecovered();

            code = httpResponse.getStatusLine().getStatusCode();
            Header[] temp = httpResponse.getHeaders("Content-Type");
            // The body is parsed only when the first Content-Type header mentions
            // application/json; otherwise both callbacks receive null json.
            if (temp.length > 0 && temp[0].getValue().contains("application/json"))
            {
                String jsonstr = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                json = new JSONObject(jsonstr);
            }
        }
        catch (SocketTimeoutException | ConnectTimeoutException ex)
        {
            Logger.warn("socket timeout");
            code = -1;
            PhoneCallApplication.onNetworkFailed();
        }
        catch (Exception ex)
        {
            Logger.errorThrowable(null, ex);
            code = -9;
        }
        finally
        {
            HttpApi.releaseResponse(httpResponse);
        }

        PhoneCallApplication.onResponseCode(code, authInfo);
        // Only 200 counts as success; a 201 or 204 still goes to onFailure and reportFailure.
        if (code == 200)
        {
            Logger.infoFormatAlt("%d succ: %s, Status Code: %d, json: %s", seq, url, code, json);
            callback.onSuccess(json);
        }
        else
        {
            Logger.infoFormatAlt("%d fail: %s, Status Code: %d, json: %s", seq, url, code, json);
            callback.onFailure(code, json);
            HttpApi.reportFailure(code, url);
        }
    }

    public static void uploadZipAttachment(File file, int size, String problemid, HttpApi.JsonCallback callback)
    {
        // The file name is used with its extension, so "log.zip" yields the path
        // /feedback/attfile/<problemid>/log.zip/zip.
        String usage = String.format("/feedback/attfile/%s/%s/zip", problemid, file.getName());
        ServerEnvironment env = ServerEnvironment.getCurrentEnvironment();
        String url = env.getBaseUrl() + HttpApi.getApiPath() + usage;

        HttpResponse httpResponse = null;
        JSONObject json = null;
        int code = -9;
        int seq = HttpApi.nextRequestId();
        String[] authInfo = new String[]{"", ""};

        try
        {
            if (!file.exists() || !file.isFile())
            {
                Logger.warn("no log file!");
                callback.onFailure(0, null);
                return;
            }
            // size is a byte limit chosen by the caller; a file of exactly size bytes is still
            // sent.
            if (file.length() > size)
            {
                Logger.warn("file too large!");
                callback.onFailure(0, null);
                return;
            }

            HttpClient httpClient = HttpClientFactory.createHttpClient(PhoneCallApplication.getInstance());
            FileEntity entity = new FileEntity(file, "application/octet-stream");
            HttpPut httpPut = new HttpPut(url);
            httpPut.setEntity(entity);
            authInfo = HttpApi.addAuthHeader(httpPut);
            httpResponse = httpClient.execute(httpPut);
            PhoneCallApplication.onNetworkRecovered();

            code = httpResponse.getStatusLine().getStatusCode();
            Header[] temp = httpResponse.getHeaders("Content-Type");
            if (temp.length > 0 && temp[0].getValue().contains("application/json"))
            {
                String jsonstr = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                json = new JSONObject(jsonstr);
            }
        }
        catch (SocketTimeoutException | ConnectTimeoutException ex)
        {
            Logger.warn("socket timeout");
            code = -1;
            PhoneCallApplication.onNetworkFailed();
        }
        catch (Exception ex)
        {
            Logger.errorThrowable(null, ex);
            code = -9;
        }
        finally
        {
            HttpApi.releaseResponse(httpResponse);
        }

        PhoneCallApplication.onResponseCode(code, authInfo);
        Logger.infoFormatAlt("%d : %s, Status Code: %d, json: %s", seq, url, code, json);

        if (code == 200)
        {
            callback.onSuccess(json);
        }
        else
        {
            callback.onFailure(code, json);
            HttpApi.reportFailure(code, url);
        }
    }

    /**
     * Shared by the PC-login and terminal calls. The URL is resolved inside the Runnable, so it
     * uses whichever environment is current when ThreadUtils runs it.
     */
    private static void postForm(final String apiPath, final HashMap<String, Object> form, final HttpApi.JsonCallback callback)
    {
        ThreadUtils.post(new Runnable()
        {
            @Override
            public void run()
            {
                ServerEnvironment env = ServerEnvironment.getCurrentEnvironment();
                final String url = env.getBaseUrl() + HttpApi.getApiPath() + apiPath;
                HttpApi.sendJsonMapExpecting200("post", url, form, callback);
            }
        });
    }

    /**
     * 上传bindkey，请求绑定PC端
     */
    public static void bindPc(String bindKey, final HttpApi.JsonCallback callback)
    {
        final HashMap<String, Object> form = new HashMap<>();
        form.put("bindkey", bindKey);
        postForm("/pclogin/acceptbind", form, callback);
    }

    /**
     * 手机端接受PC登录确认消息
     * @param loginKey PC端登录请求的loginKey
     */
    public static void acceptPcAuth(String loginKey, final HttpApi.JsonCallback callback)
    {
        final HashMap<String, Object> form = new HashMap<>();
        form.put("loginkey", loginKey);
        // Sends an empty JSON object as terminal, unlike updateTerminalInfo, which fills terminal
        // from parsed data.
        form.put("terminal", new JSONObject());
        postForm("/pclogin/acceptpcauth", form, callback);
    }

    /**
     * 拒绝登录请求
     * @param loginKey 登录请求验证码
     */
    public static void rejectLogin(String loginKey, final HttpApi.JsonCallback callback)
    {
        final HashMap<String, Object> form = new HashMap<>();
        form.put("loginkey", loginKey);
        postForm("/pclogin/rejectlogin", form, callback);
    }

    /**
     * 手机端发送踢出PC端消息
     */
    public static void kickPc(final HttpApi.JsonCallback callback)
    {
        final HashMap<String, Object> form = new HashMap<>();
        postForm("/pclogin/kickpc", form, callback);
    }

    /**
     * 上传手机端终端相关信息
     * @param info 终端信息
     */
    public static void updateTerminalInfo(String info)
    {
        final HashMap<String, Object> form = new HashMap<>();
        // terminal carries whatever parseJsonObject returns for info; no callback is passed, so
        // this method reports nothing back to its caller.
        JSONObject terminalInfo = JsonUtils.parseJsonObject(info);
        form.put("terminal", terminalInfo);
        postForm("/pclogin/terminalinfo", form, null);
    }

    /*以JSON对象提交请求，仅200视为成功*/
    private static void postJson(final String apipath, final JSONObject json, final HttpApi.JsonCallback callback)
    {
        // Built once and captured by the Runnable, so status 200 is the only success code for
        // every postJson request.
        final Set<Integer> success = new HashSet<>();
        success.add(200);

        ThreadUtils.post(new Runnable()
        {
            @Override
            public void run()
            {
                ServerEnvironment env = ServerEnvironment.getCurrentEnvironment();
                final String url = env.getBaseUrl() + HttpApi.getApiPath() + apipath;
                HttpApi.sendJsonObject("post", url, json, callback, success);
            }
        });
    }

    /**
     * 上传终端信息，生成维度值
     * @param term 终端信息
     * @param expireTime 过期时间
     * @param expireUnit 过期的时间单位
     * @param callback 回调
     */
    public static void generateDimension(JSONObject term, String expireTime, String expireUnit, final HttpApi.JsonCallback callback)
    {
        try
        {
            JSONObject obj = new JSONObject();
            obj.put("dimension", term);
            obj.put("expire_time", expireTime);
            obj.put("expire_unit", expireUnit);
            postJson("/dimension/gen/dimension", obj, callback);
        }
        catch (JSONException ex)
        {
            // As in submitFeedback, a JSONException is only logged and the callback is never
            // invoked.
            Logger.errorThrowable(null, ex);
        }
    }

    /**
     * 上传维度值，解码出终端信息
     * @param dime 上传的维度信息
     * @param callback 回调
     */
    public static void decodeDimension(JSONObject dime, final HttpApi.JsonCallback callback)
    {
        // The caller's object goes out unchanged as the body, without the dimension and expiry
        // wrapping that generateDimension adds.
        postJson("/dimension/dec/dimension", dime, callback);
    }
}
