/*
 * Shows the members of a group on an AMap map as coloured markers and lets the user act on them.
 * onCreate builds a PhoneCallBinding from the intent extras and then starts two polls that
 * reschedule themselves. One calls loadChatHistory. The other loads member locations and online
 * states. refreshMarkers runs after each successful location load, on each new intent and on each
 * PhoneCallStateEvent from EventBus. It keeps the two marker maps in step with the group's members
 * and, while autoFit is set, frames all markers. Keypad keys pan and zoom the camera, and tapping
 * a marker opens a dialog offering a call, or in a conference a mute or call of that member.
 */
package cn.com.dormetra.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.CallRecordProvider;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.telvilix.mhsdk.conf.ConfMember;
import com.telvilix.mhsdk.conf.Conference;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AsyncImageLoader;
import unnamed.CallLauncher;
import unnamed.ConferenceListener;
import unnamed.ConferenceManager;
import unnamed.ConferenceSessionRegistry;
import unnamed.DialogUtils;
import unnamed.KeyedReceiver;
import unnamed.LocationHelper;
import unnamed.Logger;
import unnamed.ObjectUtils;
import unnamed.PhoneCallBinding;
import unnamed.PropertyKey;
import unnamed.Registrar;
import unnamed.RemoteControl;
import unnamed.RemoteControlPool;
import unnamed.RequestCallbacks;
import unnamed.ServiceHolder;
import unnamed.ThreadMode2;
import unnamed.ThreadUtils;

public class FenceMapActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Session looked up by contact id; it is only set when the launch type is 2.
     */
    private ConferenceManager conferenceInfo;

    private MapView mapView;
    /**
     * Taken from mapView in onCreate. moveCamera checks it for null, so key presses do nothing if
     * the map never came up.
     */
    private AMap map;
    // ui elements
    private View scrollUpButton, scrollLeftButton, scrollRightButton, scrollDownButton;
    private View fitButton, zoomInButton, zoomOutButton;

    /**
     * Marker background colours, loaded from resources in onCreate; each is -1 until then.
     */
    private int colorSelf = -1;
    private int colorOnline = -1;
    private int colorInConf = -1;
    private int colorOffline = -1;

    /**
     * Pooled controller for the contact id, assigned only for launch type 2; the marker click
     * handler uses it to mute or call conference members.
     */
    RemoteControl conferenceController;

    /**
     * Built from the intent's group id, contact id and type; gives access to the group and
     * conference and is released in onDestroy.
     */
    private PhoneCallBinding groupManager;


    @Override
    public int getLayoutId() {
        return R.layout.activity_fence_map;
    }

    /**
     * Camera moves from keys go through here, so they are dropped while map is null.
     */
    private void moveCamera(CameraUpdate update) {
        if (map != null) {
            map.animateCamera(update);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the extras gid, cid and type; type defaults to 2 when the extra is absent.
        Intent intent = getIntent();
        String groupId = intent.getStringExtra("gid");
        String contactId = intent.getStringExtra("cid");
        int type = intent.getIntExtra("type", 2);
        groupManager = new PhoneCallBinding(groupId, contactId, type);

        // Without a group there is nothing to map, so the activity closes before any view or poll
        // is set up; onDestroy still runs and releases groupManager.
        if (groupManager.getPhoneCall() == null) {
            finish();
            return;
        }
        if (type == 2) {
            conferenceController = RemoteControlPool.get(contactId);
            conferenceInfo = ConferenceSessionRegistry.getInstance().getSession(contactId);
        }
        mapView = (MapView) findViewById(R.id.fence_map_map);
        // MapView must receive the activity lifecycle calls; onPause, onResume,
        // onSaveInstanceState and onDestroy forward them as well.
        mapView.onCreate(savedInstanceState);
        scrollUpButton = findViewById(R.id.fence_map_scroll_up);
        scrollLeftButton = findViewById(R.id.fence_map_scroll_left);
        scrollRightButton = findViewById(R.id.fence_map_scroll_right);
        scrollDownButton = findViewById(R.id.fence_map_scroll_down);
        fitButton = findViewById(R.id.fence_map_fit);
        zoomInButton = findViewById(R.id.fence_map_zoom_in);
        zoomOutButton = findViewById(R.id.fence_map_zoom_out);
        colorSelf = getResources().getColor(R.color.fence_color_self);
        colorOnline = getResources().getColor(R.color.fence_color_online);
        colorOffline = getResources().getColor(R.color.fence_color_offline);
        colorInConf = getResources().getColor(R.color.fence_color_in_conf);

        // The built-in zoom controls are off, so zooming comes from keys 3 and 9; marker taps go
        // to markerClickListener.
        if (map == null && mapView != null) {
            map = mapView.getMap();
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setCompassEnabled(true);
            map.getUiSettings().setScaleControlsEnabled(true);
            map.setMapType(AMap.MAP_TYPE_NORMAL);
            map.setOnMarkerClickListener(markerClickListener);
        }
        // Both polls start at once; each reschedules itself from its own callback, so this single
        // call keeps it running until onDestroy cancels it.
        requestStatusUpdates();
        requestLocationUpdates();
        // Registration is undone in onDestroy; from here on each PhoneCallStateEvent reaches
        // onMessageEvent.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        groupManager.release();
        EventBus.getDefault().unregister(this);
        // Cancels poll runs that are still queued, using the runnable fields as keys, before those
        // fields are cleared below.
        ThreadUtils.removeWorkerCallbacks(statusPollTask);
        ThreadUtils.removeWorkerCallbacks(locationPollTask);
        // Detaches the listener from a call started by a marker tap, so a later connect cannot
        // open SessionActivity from this destroyed activity.
        if (conference != null) {
            conference.unregister(conferenceListener);
        }
        statusPollTask = null;
        locationPollTask = null;
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug("mapView: ", mapView);
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("mapView: ", mapView);
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }


    /**
     * The request callbacks re-post these runnables; they are fields so that onDestroy can cancel
     * them by identity.
     */
    private Runnable statusPollTask = new Runnable() {
        @Override
        public void run() {
            requestStatusUpdates();
        }
    };
    private Runnable locationPollTask = new Runnable() {
        @Override
        public void run() {
            requestLocationUpdates();
        }
    };

    /**
     * Calls the media service's loadChatHistory for the wrapped group. Success schedules the next
     * run 120 seconds later and failure retries after 1 second.
     */
    private void requestStatusUpdates() {
        CallRecordProvider record = CallRecordProvider.wrap(groupManager.getPhoneCall());
        ServiceHolder.getInstance().getMediaService().loadChatHistory(record, new RequestCallbacks.EmptyCallback() {
            @Override
            protected void onSuccessSimple() {
                ThreadUtils.postDelayed(120 * 1000, statusPollTask); // poll every 2 minutes
            }

            @Override
            protected void onFailureCode(int code) {
                ThreadUtils.postDelayed(1000, statusPollTask); // retry after one second
            }
        });
    }

    /**
     * True while the camera should follow all markers; each manual pan or zoom key clears it and
     * key 5 sets it again.
     */
    private boolean autoFit = true;

    /**
     * On success the markers are redrawn from the loaded locations and the next load runs 20
     * seconds later; a failure retries after 5 seconds. loadOnlineStates is sent alongside on
     * every run, with no callback.
     */
    private void requestLocationUpdates() {
        CallRecordProvider record = CallRecordProvider.wrap(groupManager.getPhoneCall());
        ServiceHolder.getInstance().getMediaService().loadMemberLocations(record, new RequestCallbacks.EmptyCallback() {
            @Override
            protected void onSuccessSimple() {
                refreshMarkers();
                ThreadUtils.postDelayed(20000, locationPollTask); // poll every 20 seconds
            }

            @Override
            protected void onFailureCode(int code) {
                ThreadUtils.postDelayed(5000, locationPollTask); // retry after 5 seconds
            }
        });

        ServiceHolder.getInstance().getMediaService().loadOnlineStates(record);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keypad mapping: 2 and 8 pan up and down, 4 and 6 pan left and right by 100 screen
        // pixels, 3 and 9 zoom in and out, and 5 fits all markers. Each of these moves focus to
        // the matching on-screen button. Back finishes, Enter is consumed, and any other key goes
        // to the superclass.
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_2:
                autoFit = false;
                moveCamera(CameraUpdateFactory.scrollBy(0, -100));
                scrollUpButton.requestFocus();
                break;
            case KeyEvent.KEYCODE_6:
                autoFit = false;
                moveCamera(CameraUpdateFactory.scrollBy(100, 0));
                scrollRightButton.requestFocus();
                break;
            case KeyEvent.KEYCODE_4:
                autoFit = false;
                moveCamera(CameraUpdateFactory.scrollBy(-100, 0));
                scrollLeftButton.requestFocus();
                break;
            case KeyEvent.KEYCODE_8:
                autoFit = false;
                moveCamera(CameraUpdateFactory.scrollBy(0, 100));
                scrollDownButton.requestFocus();
                break;
            case KeyEvent.KEYCODE_3:
                autoFit = false;
                moveCamera(CameraUpdateFactory.zoomIn());
                zoomInButton.requestFocus();
                break;
            case KeyEvent.KEYCODE_9:
                autoFit = false;
                moveCamera(CameraUpdateFactory.zoomOut());
                zoomOutButton.requestFocus();
                break;
            case KeyEvent.KEYCODE_5:
                zoomToFitMarkers();
                fitButton.requestFocus();
                break;
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            case KeyEvent.KEYCODE_ENTER:
                //do nothing for now
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * Sets autoFit first, so even when there are no markers yet, the first later refresh that has
     * some will frame them. It builds bounds over every marker position and animates to them with
     * fixed pixel padding. map is used without a check because markers are only added while map is
     * non-null.
     */
    private void zoomToFitMarkers() {
        autoFit = true;
        if (markersByMember.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : markersByMember.values()) {
            builder.include(marker.getPosition());
        }
        LatLngBounds bounds = builder.build();
        CameraUpdate update = CameraUpdateFactory.newLatLngBoundsRect(bounds, 40, 140, 120, 40);
        Logger.debug(bounds);
        map.animateCamera(update);
    }

    /**
     * When the activity is reused with a new intent, it only redraws the markers; the new extras
     * are not read.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        refreshMarkers();
    }

    /**
     * Two-way index between members and their markers: refreshMarkers fills both maps and the
     * click handler reads memberByMarker.
     */
    ConcurrentHashMap<Contact, Marker> markersByMember = new ConcurrentHashMap<Contact, Marker>();
    ConcurrentHashMap<Marker, Contact> memberByMarker = new ConcurrentHashMap<Marker, Contact>();
    AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Taps on markers that have no member entry are ignored.
            final Contact member = memberByMarker.get(marker);
            if (member != null) {
                Logger.info("地图上呼叫联系人" + member.getContactId());
                // With request id 1, the user confirms and then a call to the member starts; any
                // other id uses the conference branch below.
                if (1 == groupManager.getRequestId()) {
                    DialogUtils.showTwoButtonDialog(FenceMapActivity.this, null, "是否呼叫" + member.getDisplayName(), null,
                            new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialog, int which) {
                                    // Any listener on an earlier call is removed first, so only
                                    // the newest call can open SessionActivity when it connects.
                                    if (null!=conference) {
                                        conference.unregister(conferenceListener);
                                    }
                                    conference = CallLauncher.startCall(FenceMapActivity.this, member, true, progressHandler);
                                    if (null!=conference) {
                                        conference.register(conferenceListener, ThreadMode2.MAIN, 100);
                                    }
                                }
                            });
                } else {
                    // Actions are offered only when the controlled member's contact id equals the
                    // host's session id or the user is chairman; otherwise the tap does nothing.
                    Conference conference = groupManager.getConference();
                    boolean hasHost = false;
                    if (conferenceController.getControlledMember() != null) {
                        hasHost = conferenceController.getControlledMember().getContactId() == conference.getHostMember().getSessionId();
                    }
                    if (hasHost || conference.isSelfChairman()) {
                        final ConfMember confMember = conference.getMemberByLongId(member.getContactId());
                        // A member in the conference gets setMemberMuted with true after
                        // confirmation. A member listed but absent gets callMember. A contact with
                        // no conference entry gets no dialog.
                        if (confMember != null && confMember.isInConference()) {
                            DialogUtils.showTwoButtonDialog(FenceMapActivity.this, null, "是否点名" + confMember.getDisplayName(), null,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            conferenceController.setMemberMuted(confMember, true);
                                        }
                                    });
                        } else if (confMember != null) {
                            DialogUtils.showTwoButtonDialog(FenceMapActivity.this, null, "该成员不在会，是否呼叫" + confMember.getDisplayName(), null,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            conferenceController.callMember(confMember);
                                        }
                                    });
                        }
                    }
                }
            }
            // Returning true consumes every marker tap, so the map's default tap handling never
            // runs.
            return true;
        }
    };
    Conference conference;
    /**
     * Only a CONFERENCE_CONNECTED property change does anything: it opens SessionActivity and
     * passes the conference title as conferenceId.
     */
    ConferenceListener conferenceListener = new KeyedReceiver<Conference>() {
        @Override
        public void onAdded(Registrar registrar, Object value) {
        }

        @Override
        public void onPropertyChanged(Registrar registrar, PropertyKey key) {
            Conference conference = (Conference) registrar;
            Logger.info(key, conference.isStarted());
            if (key == Conference.ConferenceEvent.CONFERENCE_CONNECTED) {
                Intent intent = new Intent(FenceMapActivity.this, SessionActivity.class);
                intent.putExtra("conferenceId", conference.getTitle());
                startActivity(intent);
            }
        }

        @Override
        public void onRemoved(Registrar registrar, Object value) {
        }
    };

    /**
     * Snapshot stored on each marker through setObject; refreshMarkers compares it field by field
     * so an unchanged marker is not rendered again.
     */
    private static final class MarkerInfo {
        private Contact member;
        private MarkerStatus status;
        private String displayName;
        private String detail;
        private Group.FenceState callState;
    }

    //用于显示图片
    MarkerViewHolder markerView;

    /**
     * Destroys the markers of members who have left. Then, for each member with a location, it
     * converts the point with gcj02ToBd09, works out a status and creates or updates that member's
     * marker. At the end it frames all markers if autoFit is set.
     */
    private void refreshMarkers() {
        if (groupManager == null || groupManager.getPhoneCall() == null) {
            Logger.warn("group is null, disable refresh location.");
            return;
        }
        Group group = groupManager.getPhoneCall();
        Conference conference = groupManager.getConference();
        if (group != null) {
            HashSet<Contact> members = group.getMembers();
            // remove markers for exited members
            HashSet<Contact> exitedMembers = new HashSet<Contact>(markersByMember.keySet());
            exitedMembers.removeAll(members);
            for (Contact contact : exitedMembers) {
                Marker oldMarker = markersByMember.remove(contact);
                if (oldMarker != null) {
                    oldMarker.destroy();
                }
            }

            for (Contact member : members) {
                // A member without a location gets no new marker, and any marker it already has
                // stays where it is.
                Location location = member.getLocation();
                if (location != null) {
                    double lat = location.getLatitude();
                    double lng = location.getLongitude();
                    LocationHelper.LocationPoint point = LocationHelper.CoordinateConverter.gcj02ToBd09(lat, lng);
                    LatLng adjustedLatLng = new LatLng(point.latitude, point.longitude);
                    // Own marker is SELF. Others are ONLINE if favorite, else OFFLINE, and become
                    // IN_CONF when their conference entry reports isInConference().
                    MarkerStatus status = MarkerStatus.SELF;
                    if (!member.isSelf()) {
                        status = member.isFavorite() ? MarkerStatus.ONLINE : MarkerStatus.OFFLINE;
                        if (conference != null) {
                            ConfMember confMember = conference.getMemberByLongId(member.getContactId());
                            if (confMember != null && confMember.isInConference()) {
                                status = MarkerStatus.IN_CONF;
                            }
                        }
                    }

                    String displayName = group.getMemberDisplayName(member);
                    String detail = member.getSourceTag();

                    Marker marker = markersByMember.get(member);
                    // An existing marker is revisited only when the member's contact id is 1000 or
                    // more; below that, the first marker is kept as drawn and is not moved.
                    if (marker == null || member.getContactId() >= 1000) {
                        Group.FenceState callState = group.getMemberFenceState(member);
                        Logger.debug(member, displayName);
                        boolean stateChanged = false;
                        if (marker == null) {
                            MarkerOptions options = new MarkerOptions();
                            options.position(adjustedLatLng).draggable(false).setFlat(true).alpha(1.0f * 0.8f);
                            // No marker is added once the map is missing or the activity is
                            // closing; that member is skipped for this pass.
                            if (map != null && !isDestroyed() && !isFinishing()) {
                                marker = map.addMarker(options);
                            } else {
                                marker = null;
                            }
                            if (marker == null) {
                                continue;
                            }
                            stateChanged = true;
                        } else {
                            marker.setPosition(adjustedLatLng);
                            MarkerInfo info = (MarkerInfo) marker.getObject();
                            // A change in member instance, status, name, detail or fence state
                            // forces a new render; a change of position alone only moves the
                            // marker.
                            if (info == null || info.member != member || info.status != status || !ObjectUtils.equal(info.displayName, displayName)
                                    || !ObjectUtils.equal(info.detail, detail) || info.callState != callState) {
                                stateChanged = true;
                            }
                        }
                        if (stateChanged) {
                            //update tag
                            MarkerInfo info = new MarkerInfo();
                            info.member = member;
                            info.status = status;
                            info.displayName = displayName;
                            info.detail = detail;
                            info.callState = callState;
                            marker.setObject(info);

                            // BREAK or LOST members who are not in the conference are drawn in the
                            // self colour; the stored info keeps the status computed above.
                            if ((callState == Group.FenceState.BREAK || callState == Group.FenceState.LOST)
                                    && status != MarkerStatus.IN_CONF) {
                                status = MarkerStatus.SELF;
                            }

                            // One view is shared by every marker. It is filled in, rendered to a
                            // bitmap and reused for the next marker. An avatar that arrives after
                            // rendering is drawn from a view of its own.
                            if (markerView == null) {
                                markerView = new MarkerViewHolder(this);
                            }
                            final int markerColor = status == MarkerStatus.SELF ? colorSelf : status == MarkerStatus.IN_CONF ? colorInConf : status == MarkerStatus.ONLINE ? colorOnline : colorOffline;
                            markerView.container.setBackgroundColor(markerColor);

                            // Names longer than 8 characters are cut to 5 plus an ellipsis, so a
                            // 10-character "ABCDEFGHIJ" becomes "ABCDE..."; empty or null names
                            // pass through unchanged.
                            final String shownName = TextUtils.isEmpty(displayName) ? displayName : (displayName.length() > 8 ? displayName.substring(0, 5) + "..." : displayName);
                            markerView.nameText.setText(shownName);

                            // Records whether the shared view has already been rendered for this
                            // marker; the avatar callbacks read it to tell whether they ran before
                            // or after rendering.
                            final boolean[] rendered = {false};
                            if (null != member && member.isPerson()) {
                                final Marker target = marker;
                                member.getAvatarDrawable(this, new AsyncImageLoader.ImageLoadListener() {
                                    @Override
                                    public void onProgress(int progress) {
                                        // Before rendering, a progress report puts the default
                                        // icon for the contact's type into the shared view.
                                        if (rendered[0]) {
                                            return;
                                        }

                                        int defRes = Contact.defaultIcons.mapStatusToResource(member.getContactType());
                                        markerView.avatarImage.setImageResource(defRes);
                                    }

                                    @Override
                                    public boolean onLoaded(BitmapDrawable mDraw, String imgurl, boolean isLocal) {
                                        // An avatar that arrives before rendering only fills the
                                        // shared view, and the render below captures it.
                                        if (!rendered[0]) {
                                            markerView.avatarImage.setImageDrawable(mDraw);
                                            return false;
                                        }
                                        if (isFinishing() || isDestroyed()) {
                                            return false;
                                        }
                                        // A late avatar gets a view of its own with the same
                                        // colour and name, because by then the shared view may
                                        // hold another marker's contents.
                                        MarkerViewHolder own = new MarkerViewHolder(FenceMapActivity.this);
                                        own.container.setBackgroundColor(markerColor);
                                        own.nameText.setText(shownName);
                                        own.avatarImage.setImageDrawable(mDraw);
                                        BitmapDescriptor late = BitmapDescriptorFactory.fromView(own.rootView);
                                        if (late != null && late.getHeight() != 0 && late.getWidth() != 0) {
                                            target.setIcon(late);
                                            target.setAnchor(14.0f / late.getWidth(), 1.f);
                                        }
                                        return false;
                                    }
                                });
                            }

                            if (markerView.rootView.getParent() instanceof ViewGroup) {
                                ((ViewGroup) markerView.rootView.getParent()).removeView(markerView.rootView);
                            }

                            // Snapshots the shared view into a bitmap now; after this point,
                            // avatar loads take the late path.
                            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(markerView.rootView);
                            rendered[0] = true;
                            float offsetX = 0;
                            // Anchor x is 14 pixels from the left edge, as a fraction of the icon
                            // width, with the bottom edge on the point; a 140-pixel-wide icon
                            // gives 0.1. A zero-size render keeps the old icon and anchors at the
                            // left edge.
                            if (descriptor != null && descriptor.getHeight() != 0 && descriptor.getWidth() != 0) {
                                marker.setIcon(descriptor);
                                offsetX = 14.0f / descriptor.getWidth();
                            }

                            marker.setAnchor(offsetX, 1.f);
                        }
                    }
                    // Put again on every pass, which also records markers created in this pass.
                    if (marker != null) {
                        markersByMember.put(member, marker);
                        memberByMarker.put(marker, member);
                    }
                }
            }
        }
        if (autoFit) {
            zoomToFitMarkers();
        }
    }

    /**
     * Delivered on the main thread; each call state event redraws the markers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PhoneCallBinding.PhoneCallStateEvent e){
        refreshMarkers();
    }

    /**
     * Inflates the marker layout. refreshMarkers shares one instance across markers, while each
     * late avatar load builds its own.
     */
    static final class MarkerViewHolder {
        View container;
        View rootView;
        TextView nameText;
        TextView statusText;
        ImageView avatarImage;

        MarkerViewHolder(Context context) {
            rootView = View.inflate(context, R.layout.fence_map_marker, null);
            container = rootView.findViewById(R.id.fence_marker_root);
            nameText = (TextView) rootView.findViewById(R.id.fence_marker_name);
            statusText = (TextView) rootView.findViewById(R.id.fence_marker_status);
            avatarImage = (ImageView) rootView.findViewById(R.id.fence_marker_avatar);
        }
    }

    /**
     * Mapped to colours in refreshMarkers: SELF to colorSelf, IN_CONF to colorInConf, ONLINE to
     * colorOnline and OFFLINE to colorOffline.
     */
    private static enum MarkerStatus {
        IN_CONF, ONLINE, OFFLINE, SELF,
    }

    /**
     * No view id is handled here; every click falls through to the default case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

}
