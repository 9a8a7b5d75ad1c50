/*
 * Offers entry rows for the group list, QR scanning, joining by group number, the remote-control
 * list and a region fence, each opening an activity or a dialog. A typed ten-digit number, or a
 * scanned code that resolves to a join, ends in joinGroup. joinGroup calls the server, merges the
 * reply into the local group and opens that group's chat session. Scan results come back through
 * onActivityResult to handleScanResult. That method either resolves a flavor-specific id through
 * fetchScanResult, opens a web link, or parses JSON for a PC login that confirmLoginPc and loginPc
 * finish. The lazily created loadingDialog is shared by the typed-join and scan paths and is
 * passed to the static helpers as their progress channel.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.R;
import cn.com.dormetra.entity.AppInfo;
import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.activity.BoxReNameActivity;
import cn.com.dormetra.ui.activity.ContactDetailActivity;
import cn.com.dormetra.ui.activity.GroupCreatingFenceActivity;
import cn.com.dormetra.ui.activity.GroupListActivity;
import cn.com.dormetra.ui.activity.MxRemoteActivity;
import cn.com.dormetra.ui.activity.PCLoginActivity;
import cn.com.dormetra.ui.activity.RemoteListActivity;
import cn.com.dormetra.ui.activity.SessionActivity;

import com.dtr.zxing.activity.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppContext;
import unnamed.AppSettings;
import unnamed.CachedSession;
import unnamed.Defaults;
import unnamed.DialogUtils;
import unnamed.HttpApi;
import unnamed.JsonUtils;
import unnamed.ObjectCodec;
import unnamed.PreferenceStore;
import unnamed.ProgressHandler;
import unnamed.ServerRequests;
import unnamed.SessionCache;
import unnamed.StringUtils;
import unnamed.ThreadUtils;
import unnamed.ViewUtils;
import unnamed.Logger;

public final class GroupJoinFragment extends BaseFragment {
  View.OnClickListener groupListListener = new View.OnClickListener() {
    @Override
    public final void onClick(View v) {
      // Uses request code 0 like the scan listener, so a RESULT_OK result from the group list also
      // reaches handleScanResult in onActivityResult.
      startActivityForResult(new Intent(getActivity(),
          GroupListActivity.class), 0);
    }
  };
  View.OnClickListener scanListener = new View.OnClickListener() {
    @Override
    public final void onClick(View v) {
      startActivityForResult(new Intent(getActivity(),
          CaptureActivity.class), 0);
    }
  };
  View.OnClickListener joinGroupListener = new View.OnClickListener() {
    @Override
    public final void onClick(View v) {
      final EditText input = new EditText(getActivity());
      // The ten-character cap, together with the regex in the OK handler, means only exactly ten
      // digits get through: "0123456789" is accepted, "12345" is rejected.
      input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

      new AlertDialog.Builder(getActivity())
          .setTitle("请输入会议群号")
          .setView(input)
          .setOnCancelListener(null)
          .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              ViewUtils.hideKeyboard(getActivity(), input);
            }
          })
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Trimmed first so surrounding spaces neither count as content nor break the digit
              // pattern.
              String groupId = input.getText().toString().trim();
              ViewUtils.hideKeyboard(getActivity(), input);

              // The empty check runs before the pattern check, and both reject with the same
              // toast.
              if (TextUtils.isEmpty(groupId)) {
                ViewUtils.showToast("无效的会议群号");
                return;
              }
              if (!groupId.matches("^\\d{10}$")) {
                ViewUtils.showToast("无效的会议群号");
                return;
              }

              // Created on first use and kept in the field, so later joins and scan results reuse
              // the same handler.
              if (loadingDialog == null) {
                loadingDialog = new ProgressHandler(getActivity(), null);
              }
              loadingDialog.showProgress("正在申请加入会议群");
              // Passes the live activity; joinGroup's callbacks later start SessionActivity from
              // it.
              joinGroup(getActivity(), loadingDialog, groupId);

            }
          }).show();
    }
  };
  View.OnClickListener remoteListListener = new View.OnClickListener() {
    @Override
    public final void onClick(View v) {
      startActivityForResult(new Intent(getActivity(),
          RemoteListActivity.class), 0);
    }
  };
  View.OnClickListener fenceListener = new View.OnClickListener(){
    @Override public void onClick(View v) {
      String defaultRegionName = "";
      // The default region comes either from the Base64-stored AppInfo under "app_info" or from a
      // string resource; a missing AppInfo leaves the default empty.
      if (AppContext.useAppInfoRegion()) {
        AppInfo appInfo = (AppInfo) ObjectCodec.fromBase64("app_info");
        defaultRegionName = appInfo != null ? appInfo.getProvince() : "";
      } else {
        defaultRegionName = PhoneCallApplication.getInstance().getString(R.string.default_region_name);
      }

      DialogUtils.showInputDialogAsync(getActivity(), "围栏范围", "请输入围栏范围，格式“xx省xx市xx区/县”", defaultRegionName, new DialogUtils.InputValidator() {
        @Override
        public boolean validate(String value) {
          // Empty input returns false and starts nothing; any other value opens the fence screen
          // with the text as its "name" extra before returning true.
          if (StringUtils.isEmpty(value)) {
            return false;
          }
          Intent intent=new Intent(getActivity(),GroupCreatingFenceActivity.class);
          intent.putExtra("name",value);
          startActivity(intent);
          return true;
        }
      });
    }
  };

  @Override
  public int getLayoutId() {
    return R.layout.fragment_group_join;
  }

  @Override
  public void initViews(View root) {
    // Required for the framework to call onCreateOptionsMenu on this fragment.
    setHasOptionsMenu(true);
    // The near-group row is the fence-group entry: shown, so the fence listener bound below fires.
    ViewUtils.setVisible(root.findViewById(R.id.ll_near_group), true);
  }

  @Override
  public void bindListeners(final Activity activity, View root) {
    // When this setting is off, none of the five rows get a listener, so taps on them do nothing.
    if (AppSettings.getInstance().discoverListTap.isEnabled()) {
      root.findViewById(R.id.ll_group).setOnClickListener(groupListListener);
      root.findViewById(R.id.ll_scan_group).setOnClickListener(scanListener);
      root.findViewById(R.id.ll_join_group).setOnClickListener(joinGroupListener);
      root.findViewById(R.id.ll_remote_control).setOnClickListener(remoteListListener);
      root.findViewById(R.id.ll_near_group).setOnClickListener(fenceListener);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.create_group, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // No item is handled here; every selection is passed to the superclass.
    item.getItemId();
    return super.onOptionsItemSelected(item);
  }

  /**
   * Sends the caller's own contact id and the target group id to the server. On success the reply
   * is processed on a worker thread and the group's session is opened. A 409 failure also opens
   * the existing session. Each outcome sends message 10001 to the progress handler.
   */
  public static void joinGroup(final Activity activity, final ProgressHandler progress, final String groupId) {
    HttpApi.joinGroup(Contact.self.getContactId(), groupId, new HttpApi.JsonCallback() {
      @Override public void onSuccess(final JSONObject object) {
        ThreadUtils.runOnWorker(new Runnable() {
          @Override public void run() {
            // The group is looked up or created from the reply's "groupid" before applyGroupJson
            // merges the rest of the reply, so the null check below covers a reply without a
            // usable id.
            Group group = Group.getOrCreateGroup(JsonUtils.optString(object, "groupid", null));
            Group.applyGroupJson(object);
            if (group != null) {
              // The session is looked up before the membership check, but it is only opened when
              // the reply lists the current user as a member.
              int sessionId = ChatSession.findByGroup(group, true).getId();
              if (group.containsMember(Contact.self)) {
                Intent intent = new Intent(activity,
                    SessionActivity.class);
                intent.putExtra("id", sessionId);
                activity.startActivity(intent);
                if (TextUtils.isEmpty(group.getName())) {
                  ViewUtils.showToast("加入会议群成功");
                } else {
                  ViewUtils.showToast("加入会议群" + group.getName() + "成功");
                }
                // Message 10001 is sent on this branch and on both failure branches below, so the
                // handler gets it however the reply turns out.
                progress.sendMessage(10001, null);
              } else {
                ViewUtils.showToast("服务异常请稍后再试");
                progress.sendMessage(10001, null);
              }
            } else {
              ViewUtils.showToast("服务异常请稍后再试");
              progress.sendMessage(10001, null);
            }
          }
        });
      }

      @Override public void onFailure(int errorStatus, JSONObject error) {
        // A 409 status takes the group id from the error body's "id" field and opens that group's
        // existing session instead of failing. Any other status is reported as an invalid group
        // number.
        if (errorStatus == 409) {
          Group group = Group.getOrCreateGroup(JsonUtils.optString(error, "id", null));
          if (group!=null) {
            ChatSession chatSession = ChatSession.findByGroup(group, true);
            Intent intent = new Intent(activity, SessionActivity.class);
            intent.putExtra("id", chatSession.getId());
            activity.startActivity(intent);
            ViewUtils.showToast("返回会议群成功");
          } else {
            ViewUtils.showToast("服务异常请稍后再试");
          }
        } else {
          ViewUtils.showToast("无效的会议群号");
        }
        // Sent after every failure branch, mirroring the success path.
        progress.sendMessage(10001, null);
      }
    });
  }

  @Override
  public void onActivityResult(final int requestCode, int resultCode, Intent data) {
    // Only RESULT_OK is handled; the superclass is called in every case.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
      case 0:
        if (loadingDialog == null) {
          loadingDialog = new ProgressHandler(getActivity(), null);
        }
        final Activity activity = getActivity();
        handleScanResult(activity, loadingDialog, data);
        break;
      default:
        break;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Progress handler shared by the typed join dialog and scan handling; null until one of them
   * first needs it.
   */
  private ProgressHandler loadingDialog;

  /**
   * Expects data carrying the scanned text under "text". Checks run in order: the flavor-specific
   * link patterns, which go to the server; then any URL-like text, which opens in a browser; then
   * JSON for a PC login.
   */
  public static void handleScanResult(final Activity activity, final ProgressHandler progress, Intent data) {
    final String scanResult = data.getStringExtra("text");
    Logger.errorFormat("QR Code = %s", scanResult);
    // flavor-specific links carry an id that the server resolves
    if (scanResult.matches("http://app\\.qrvendor\\.(cn|com)\\.example\\?id=([0-9a-zA-Z_]*)") && Defaults.getFlavor() == Defaults.FlavorType.mingxin) {
      // Group 1 captures the domain-suffix alternative, so "$2" keeps only the id. Because the
      // pattern matches the whole string, replaceFirst returns just that id, for example "ab_12".
      fetchScanResult(activity, progress, scanResult.replaceFirst("http://app\\.qrvendor\\.(cn|com)\\.example\\?id=([0-9a-zA-Z_]*)", "$2"));
    } else
    if (scanResult.matches("http://www\\.qrvendor\\.(cn|com)\\.example/app\\?id=([0-9a-zA-Z_]*)") && Defaults.getFlavor() == Defaults.FlavorType.mingxin) {
      fetchScanResult(activity, progress, scanResult.replaceFirst("http://www\\.qrvendor\\.(cn|com)\\.example/app\\?id=([0-9a-zA-Z_]*)", "$2"));
    } else
    if (scanResult.matches("http://www.partnersite.example/apps/\\?id=([0-9a-zA-Z_]*)") && Defaults.getFlavor() == Defaults.FlavorType.donghu) {
      // This pattern has a single capture group, so "$1" is the id.
      fetchScanResult(activity, progress, scanResult.replaceFirst("http://www.partnersite.example/apps/\\?id=([0-9a-zA-Z_]*)", "$1"));
    } else {
      if (scanResult.matches("https?://.*") || scanResult.matches("[a-zA-Z-]+\\.[a-zA-Z-\\./]+.*")) {
        try {
          Uri uri = Uri.parse(scanResult.matches("https?://.*") ? scanResult : "http://" + scanResult);
          Intent mIntent = new Intent("android.intent.action.VIEW", uri);
          // A new task is required because the activity is started from the application context,
          // not from an activity.
          mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          PhoneCallApplication.getInstance().startActivity(mIntent);
          // Returning here skips the JSON attempt. If building or starting the intent throws,
          // control falls through and tries the text as JSON instead.
          return;
        } catch (Exception e) {
          Logger.warnTag(null, e, "handle scaned text failed");
        }
      }
      try {
        // Only a payload with plat "PC", a qrkey and action "login" (in any case) is acted on.
        // Other JSON objects are ignored.
        JSONObject scanResultObject = new JSONObject(scanResult);
        String plat = JsonUtils.optString(scanResultObject, "plat", null);
        String qrkey = JsonUtils.optString(scanResultObject, "qrkey", null);
        String action = JsonUtils.optString(scanResultObject, "action", null);
        String type = JsonUtils.optString(scanResultObject, "type", null);
        String clientID = JsonUtils.optString(scanResultObject, "client_id", null);
        String path = JsonUtils.optString(scanResultObject, "path", null);
        if (plat != null && plat.equals("PC") && qrkey != null && action != null && action.equalsIgnoreCase("login")) {
          confirmLoginPc(activity, progress, qrkey);
          // These saves run right away, because confirmLoginPc only posts its dialog. client_id
          // and path are therefore stored whether or not the user confirms.
          PreferenceStore.saveString("client_id", clientID);
          PreferenceStore.saveString("path", path);
        }
      } catch (JSONException e) {
        // Text that is neither a link nor JSON ends up here and is only logged.
        Logger.errorTag(null, e, "qrscan error.");
      }
    }
  }

  /**
   * Sends the id to decodeDimension and acts on the reply's "dimension" object by its "plat"
   * value: "boxcall" opens device screens, "PC" starts the login confirmation, and "mobile" opens
   * a contact or joins a group.
   */
  private static void fetchScanResult(final Activity activity, final ProgressHandler progress, String id) {
    try {
      JSONObject jobj = new JSONObject();
      jobj.put("id", id);

      ServerRequests.decodeDimension(jobj, new HttpApi.JsonCallback() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
          // A missing or null "dimension" object is reported with message 10004 and a retry
          // prompt; nothing else happens.
          if (jsonObject == null || jsonObject.isNull("dimension")) {
            progress.sendMessage(10004, "处理二维码失败，请重试");
            return;
          }
          JSONObject dimensionJob = JsonUtils.optJSONObject(jsonObject, "dimension");
          Logger.debug(dimensionJob);
          // A dimension without "plat" falls through every branch and does nothing.
          if (!dimensionJob.isNull("plat")) {
            String plat = JsonUtils.optString(dimensionJob, "plat", null);
            if (plat.equals("boxcall")) {
              String type = JsonUtils.optString(dimensionJob, "type", null);
              // For a rename binding, a RemoteListActivity caller caches the box name and opens
              // the remote screen with the box id parsed as a long, so boxid must be numeric. Any
              // other caller opens the rename screen with the id, name and uuid as strings.
              if ("bind_modify_name".equals(type)) {
                String boxid = JsonUtils.optString(dimensionJob, "boxid", null);
                String boxname = JsonUtils.optString(dimensionJob, "boxname", null);
                String uuid = JsonUtils.optString(dimensionJob, "uuid", null);
                if (activity instanceof RemoteListActivity) {
                  CachedSession cachedSession = new CachedSession(boxid);
                  cachedSession.setName(boxname);
                  SessionCache.getInstance();
                  SessionCache.put(cachedSession);
                  Intent intent = new Intent(PhoneCallApplication.getInstance(), MxRemoteActivity.class);
                  intent.putExtra("contact_id", Long.valueOf(boxid));
                  intent.putExtra("scaned_box", true);
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  PhoneCallApplication.getInstance().startActivity(intent);
                } else {
                  Intent intent1 = new Intent(activity, BoxReNameActivity.class);
                  intent1.putExtra("boxid", boxid);
                  intent1.putExtra("boxname", boxname);
                  intent1.putExtra("uuid", uuid);
                  intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  PhoneCallApplication.getInstance().startActivity(intent1);
                }
              } else {
                // Other boxcall types look up the owning user by the serial in "sn", sending 10000
                // before the request.
                String boxSn = JsonUtils.optString(dimensionJob, "sn", null);
                String version = JsonUtils.optString(dimensionJob, "ver", null);
                progress.sendMessage(10000, null);
                ServerRequests.searchUser(boxSn, new HttpApi.JsonCallback() {

                  @Override
                  public void onSuccess(JSONObject jsonObject) {
                    try {
                      // 10001 is sent first. Then the first entry of "users" is read. An empty
                      // array, a missing field or a non-numeric userid all land in the catch,
                      // which sends 10004 with the request-exception string.
                      progress.sendMessage(10001, null);
                      JSONArray user = jsonObject.getJSONArray("users");
                      JSONObject box = (JSONObject) user.get(0);
                      String userId = box.getString("userid");
                      String nickName = box.getString("nickName");
                      long longBoxId = Long.valueOf(userId);
                      // Same split as the rename branch: the remote screen from the remote list,
                      // the contact detail screen from anywhere else. In both cases "scaned_box"
                      // is set to true.
                      if (activity instanceof RemoteListActivity) {
                        CachedSession cachedSession = new CachedSession(userId);
                        cachedSession.setName(nickName);
                        SessionCache.getInstance();
                        SessionCache.put(cachedSession);
                        Intent intent = new Intent(PhoneCallApplication.getInstance(), MxRemoteActivity.class);
                        intent.putExtra("contact_id", longBoxId);
                        intent.putExtra("scaned_box", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PhoneCallApplication.getInstance().startActivity(intent);
                      } else {
                        Intent intent2 = new Intent(PhoneCallApplication.getInstance(), ContactDetailActivity.class);
                        intent2.putExtra("contact_id", longBoxId);
                        intent2.putExtra("scaned_box", true);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PhoneCallApplication.getInstance().startActivity(intent2);
                      }
                    } catch (Exception e) {
                      Logger.errorTag(null, e, "");
                      progress.sendMessage(10004, R.string.request_exception);
                    }
                  }

                  @Override
                  public void onFailure(int errorStatus, JSONObject error) {
                    // On a failed user lookup the progress is dismissed with the request-exception
                    // message.
                    progress.dismissProgressWithMessageById(R.string.request_exception);
                  }
                });
              }
            } else if (plat.equals("PC")) {
              String qrkey = JsonUtils.optString(dimensionJob, "qrkey", null);
              String action = JsonUtils.optString(dimensionJob, "action", null);
              // Requires a qrkey and the action "login" in any case; otherwise the PC payload is
              // ignored.
              if (qrkey != null && plat != null && action != null && action.equalsIgnoreCase("login")) {
                confirmLoginPc(activity, progress, qrkey);
              }
            } else if (plat.equals("mobile")) {
              String type = JsonUtils.optString(dimensionJob, "type", null);
              switch (type) {
              case "contact": {
                boolean missQR = JsonUtils.optBoolean(dimensionJob, "");
                if (missQR) {
                  ViewUtils.showToast("二维码已过期");
                  return;
                }
                // Only a non-negative id opens the contact detail screen.
                long id = JsonUtils.optLong(dimensionJob, "id");
                if (id >= 0) {
                  Intent intent = new Intent(activity, ContactDetailActivity.class);
                  intent.putExtra("contact_id", id);
                  activity.startActivity(intent);
                }
              }
              break;
              case "join": {
                // The share id is passed to joinGroup as the group id, so it does not go through
                // the ten-digit check used by the typed join.
                String shareId = JsonUtils.optString(dimensionJob, "shareid", null);
                String memberID = JsonUtils.optString(dimensionJob, "id", null);
                progress.showProgress("正在申请入群");
                joinGroup(activity, progress, shareId);
              }
              break;
              default:
                break;
              }
            }
          }
        }

        @Override
        public void onFailure(int errorStatus, JSONObject error) {
          // A failed decode request gets the same retry message as an empty reply.
          progress.sendMessage(10004, "处理二维码失败，请重试");
        }
      });
    } catch (JSONException e) {
      // Only the put of the id can throw here; in that case no request is sent.
      e.printStackTrace();
    }
  }

  /**
   * Posts the confirmation dialog to the activity's UI thread so it can be called from request
   * callbacks. Cancel just closes the dialog, and only OK goes on to loginPc.
   */
  private static void confirmLoginPc(final Activity activity, final ProgressHandler progress, final String qrKey) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        new AlertDialog.Builder(activity)
            .setMessage("确认在电脑上登录？")
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                loginPc(progress, qrKey);
              }
            }).show();
      }
    });
  }

  /**
   * Shows an authorizing progress message, then binds the scanned key on the server. On success
   * the progress handler is passed to PCLoginActivity.waitForPcLogin and the key is stored. On
   * failure the progress is dismissed with the authorizing-failed message.
   */
  private static void loginPc(final ProgressHandler progress, final String qrKey) {
    progress.showProgressById(R.string.authorizing_login);
    ServerRequests.bindPc(qrKey, new HttpApi.JsonCallback() {
      @Override
      public void onSuccess(JSONObject jsonObject) {
        PCLoginActivity.waitForPcLogin(progress);
        PreferenceStore.savePcLoginKey(qrKey);
      }

      @Override
      public void onFailure(int errorStatus, JSONObject error) {
        progress.dismissProgressWithMessageById(R.string.authorizing_failed);
      }
    });
  }
}
