package org.linphone.mediastream.video.capture.hwconf;

/*
 * Stand-in for the SIP/media SDK's
 * org.linphone.mediastream.video.capture.hwconf.AndroidCameraConfiguration: the cameras the video
 * device offers. The stand-in device has a back (0) and a front (1) camera and captures nothing.
 */
public class AndroidCameraConfiguration {
    public static class AndroidCamera {
        public final int id;
        public final boolean frontFacing;

        AndroidCamera(int id, boolean frontFacing) {
            this.id = id;
            this.frontFacing = frontFacing;
        }
    }

    public static AndroidCamera[] retrieveCameras() {
        return new AndroidCamera[] {new AndroidCamera(0, false), new AndroidCamera(1, true)};
    }
}
