/*
 * Models one chat-log entry for messaging and calls: a message with id, session, sender,
 * timestamp, type, status, four long extras and a content object chosen by type. Each ContentBase
 * subclass writes a leading version byte and then its fields through an ObjectOutputStream, and
 * ContentBase.fromBytes picks the subclass from the message type to read them back. Live messages
 * with a non-negative id are kept in a static weak cache, so getById, markSessionRead and
 * ImageContent's session notices can find them. Factory methods build a message, attach content,
 * persist it through PhoneCallDatabase and notify the session. startCall and endCall pair each
 * LinphoneCall with one record through a static map.
 */
package cn.com.dormetra.phonecall;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.Html;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

import org.linphone.core.LinphoneCall;

import com.telvilix.mhsdk.conf.Conference;

import unnamed.AppContext;
import unnamed.AsyncImageLoader;
import unnamed.BitmapUtils2;
import unnamed.CommonUtils;
import unnamed.EnumValueMap;
import unnamed.EnvironmentUtil;
import unnamed.HttpApi;
import unnamed.CallSessionHolder;
import unnamed.Logger;
import unnamed.R;
import unnamed.ThreadUtils;

/**
 * 聊天消息
 */
public final class ChatMessage implements Serializable {

	/** 会话类型:未定义的会话 */
	public static final int TYPE_UNDEFINED = -1;
	/** 会话类型:系统消息 */
	public static final int TYPE_SYSTEM_MESSAGE = 1;
	/** 会话类型:即时消息-文本 */
	public static final int TYPE_IM_TEXT = 1001;
	/** 会话类型:即时消息-语音 */
	public static final int TYPE_IM_AUDIO = 1002;
	/** 会话类型:即时消息-视频 */
	public static final int TYPE_IM_VIDEO = 1003;
	/** 会话类型:即时消息-图片 */
	public static final int TYPE_IM_IMAGE = 1004;
	/** 会话类型:音频通话 */
	public static final int TYPE_CALL_AUDIO = 2002;
	/** 会话类型:视频通话 */
	public static final int TYPE_CALL_VIDEO = 2004;
	/** 会话类型:音频通话 - 失败 */
	public static final int TYPE_CALL_AUDIO_FAILED = 2006;
	/** 会话类型:视频通话 - 失败 */
	public static final int TYPE_CALL_VIDEO_FAILED = 2008;
	/** 会话类型:邀请加入实名团队 */
	public static final int TYPE_GROUP_INVITE_MEMBER = 3001;
	/** 会话类型:申请加入实名团队 */
	public static final int TYPE_GROUP_INVITE_APPLICATION = 3002;
	/** 会话类型:管理操作 */
	public static final int TYPE_OP_SET_BOX_USER = 4001;
	/** 会话类型:组织操作通知 */
	public static final int TYPE_GROUP_MEMBER_SYS_MSG = 5001;
	/** 实名团队-成员增加 */
	public static final int TYPE_MEMBER_ADD = 101;
	/** 实名团队-成员退出 */
	public static final int TYPE_MEMBER_DEPART = 102;
	/** 实名团队-成员被踢 */
	public static final int TYPE_MEMBER_KICK = 103;

	/** 消息状态-发送中 */
	public static final int STATUS_SENDING = 0;
	/** 消息状态-发送成功 */
	public static final int STATUS_SENT_SUCCESS = 1;
	/** 消息状态-发送失败 */
	public static final int STATUS_SENT_FAIL = 2;
	/** 消息状态-已接收（未读） */
	public static final int STATUS_RECV_UNREAD = 11;
	/** 消息状态-已接收（已读） */
	public static final int STATUS_RECV_READ = 12;
	/** 用于判断消息是否有意义的类型基准。不小于此值的类型就是有意义的。 */
	public static final int TYPE_SIGNIFICANT_BEGIN = 1000;

	/** 通话与其记录的对应关系 */
	private static class CallLogEntry {
		/**
		 * Links a call to its record; video is set true in the only constructor, so endCall's
		 * failure path always switches the record to TYPE_CALL_VIDEO_FAILED.
		 */
		ChatMessage message;
        boolean video;
		CallLogEntry(ChatMessage m) {
			message = m;
            video = true;
		}
	}
	
	/**
	 * startCall adds an entry per LinphoneCall and endCall looks it up; the entry is removed only
	 * when endCall runs with a null result, and the map is not synchronized.
	 */
	private static HashMap<LinphoneCall, CallLogEntry> mapCall2Log = new HashMap<>();
	
	/**
	 * Weak cache of messages by id, guarded by synchronizing on the map itself; only ids >= 0 are
	 * stored, and values can be cleared by the garbage collector while their keys stay until
	 * finalize or an explicit removal.
	 */
	private static HashMap<Long, WeakReference<ChatMessage>> sLogCache = new HashMap<>();

	/** 内容基类 */
	public static abstract class ContentBase {

		/** 获得描述 */
		public String getDescription(ChatMessage log) {
			// The default description is the summary, so a subclass that overrides only getSummary
			// serves both texts.
			return getSummary(log);
		}
		
		/** 获得预览消息 */
		public String getSummary(ChatMessage log) {
			// Subclasses that override neither method yield the empty string for both preview and
			// description.
			return "";
		}

		/**
		 * Each implementation writes a version byte first; readFrom must consume fields in the
		 * same order, since the stream carries no field names.
		 */
		abstract void writeTo(ObjectOutputStream oos) throws IOException;

		abstract void readFrom(ObjectInputStream ois) throws IOException, ClassNotFoundException;

		/**
		 * Serializes the content into a fresh byte array; an IOException is printed and turns into
		 * an empty array, not an exception.
		 */
		final byte[] toBytes() {
			byte[] contentBytes;
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				writeTo(oos);
				oos.flush();
				contentBytes = baos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
				contentBytes = new byte[0];
			}
			return contentBytes;
		}
		
		/**
		 * Rebuilds content from stored bytes; the message type, not the bytes, selects the
		 * subclass, so bytes must be paired with the type they were written under.
		 */
		static ContentBase fromBytes(int type, byte[] bytes) {
			ContentBase content;
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
				// The ObjectInputStream constructor reads the stream header, so an empty or
				// truncated array throws here and the method returns null.
				ObjectInputStream ois = new ObjectInputStream(bais);
				
				// Each case builds a placeholder instance that readFrom then overwrites;
				// TYPE_IM_TEXT maps to FileContent and TYPE_SYSTEM_MESSAGE to TextContent, and
				// both call types share CallContent.
				switch (type) {
				case TYPE_IM_TEXT:
					content = new FileContent("");
					break;
					
				case TYPE_GROUP_MEMBER_SYS_MSG:
					content = new SystemContent("");
					break;
					
				case TYPE_IM_AUDIO:
					content = new VoiceContent();
					break;
					
				case TYPE_IM_IMAGE:
					content = new ImageContent();
					break;
					
				case TYPE_GROUP_INVITE_MEMBER:
					content = new GroupInviteContent("", "");
					break;
					
				case TYPE_GROUP_INVITE_APPLICATION:
					content = new InviteContent();
					break;
					
				case TYPE_OP_SET_BOX_USER:
					content = new ChatLogSetContent(-1, "", "");
					break;
					
				case TYPE_CALL_AUDIO:
				case TYPE_CALL_VIDEO:
					content = new CallContent();
					break;
					
				case TYPE_CALL_AUDIO_FAILED:						
				case TYPE_CALL_VIDEO_FAILED:
					content = new CallEndContent();
					break;
					
				case TYPE_SYSTEM_MESSAGE:
					content = new TextContent("", '\0');
					break;
					
				default:
					content = null;
					break;
				}
				
				// Types without a case, such as TYPE_IM_VIDEO or the member-change types, produce
				// null content without reading the stream.
				if (null == content) {
					return null;
				}
				// A readFrom that throws IOException, including an unknown version, makes this
				// method return null.
				content.readFrom(ois);
				return content;
				
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return null;
			}
		}
	}
	
	/** 文本消息 */
	public static final class TextContent extends ContentBase {
		private String text;
		private char flag;// 值为 0 或 1，为 1 时 text 使用 html 机制
		
		/**
		 * @param text 文本内容
		 */
		public TextContent(String text) {
			// Plain text defaults to flag '\0', so getDescription returns the text unchanged.
			this(text, '\0');
		}
		
		/**
		 * @param text 文本内容
		 * @param flag 值为 0 或 1，为 1 时 text 使用 html 机制
		 */
		public TextContent(String text, char flag) {
			// Null text is stored as the empty string, so getDescription never returns null.
			this.text = (null == text) ? "" : text;
			this.flag = flag;
		}
		
		/**
		 * Only flag '\1' runs the text through Html.fromHtml and returns the plain result; any
		 * other flag returns the raw text. getSummary is inherited, so the preview is empty.
		 */
		@Override
		public String getDescription(ChatMessage log) {
			final String unescaped;
			switch (this.flag) {
			case '\1':
				unescaped = Html.fromHtml(this.text).toString();
				break;
				
			case '\0':
			default:
				unescaped = this.text;
				break;
			}
			return unescaped;
		}

		@Override
		void writeTo(ObjectOutputStream oos) throws IOException {
			// Version 2 layout: version byte, text as an object, then the flag as a char.
			final byte version = 2;
			
			oos.writeByte(version);
			
			oos.writeObject(this.text);
			
			// version 2
			{
				oos.writeChar(this.flag);
			}
		}

		@Override
		void readFrom(ObjectInputStream ois) throws IOException,
				ClassNotFoundException {
			// The text is read before the version is checked, so a version above 2 fails only
			// after the string has been consumed.
			byte version = ois.readByte();
			
			// version 1
			{
				this.text = (String) ois.readObject();
			}
			
			if (version > 2) {
				throw new IOException();
			}
			
			if (version < 2) {
				if (this.text.contains("<a href=\"addcontact://")) {
					this.flag = '\1';
				}
			} else {
				this.flag = ois.readChar();
			}
		}
	}
	
	/** 即时文本消息 */
	public static final class FileContent extends ContentBase {
		private String text;

		public FileContent(String text) {
			this.text = (null == text) ? "" : text;
		}

		@Override
		public String getDescription(ChatMessage log) {
			// Cuts long text to 31 characters plus "..."; a 40-character text yields 34
			// characters, and a 31-character text is returned whole.
			return (this.text.length() > 31) ? (this.text.substring(0, 31) + "...") : this.text;
		}
		
		@Override
		public String getSummary(ChatMessage log) {
			return this.text;
		}
		
		public String getText() {
			return this.text;
		}

		@Override
		void writeTo(ObjectOutputStream oos) throws IOException {
			// Single version layout: byte 1 then the text object, read back only by a readFrom
			// that accepts exactly version 1.
			oos.writeByte(1);
			oos.writeObject(this.text);
		}

		@Override
		void readFrom(ObjectInputStream ois) throws IOException,
				ClassNotFoundException {
			
			// Any version other than 1 throws, which makes fromBytes return null.
			if (1 != ois.readByte()) {
				throw new IOException();
			}
			this.text = (String) ois.readObject();
			this.text = (null == this.text) ? "" : this.text;
		}
	}
	
	/** 图片消息 */
	public static final class ImageContent extends ContentBase {
		
		/**
		 * Set by initialize() and used by setThumbnail(null); it stays null until initialize() has
		 * run.
		 */
		private static Bitmap defaultBitmap = null;
		private long id;
		private String thumbnailUrl;
		private String originalUrl;
		/**
		 * In-memory bitmaps; neither is serialized, so after fromBytes they are rebuilt from the
		 * files on disk or by download.
		 */
		private Bitmap thumbnail;
		private Bitmap original;
		
		public ImageContent() {
		}
		
		/**
		 * Normalizes null URLs to the empty string so equals and matches calls on them cannot hit
		 * null.
		 */
		private ImageContent(long id, String originalUrl, String thumbnailUrl) {
			this();
			
			this.id = id;
			this.originalUrl = (null == originalUrl) ? "" : originalUrl;
			this.thumbnailUrl = (null == thumbnailUrl) ? "" : thumbnailUrl;
		}
		
		public ImageContent(long id, Bitmap thumbnail, String originalUrl, String thumbnailUrl) {
			this(id, originalUrl, thumbnailUrl);
			
			// Going through setThumbnail writes a non-null thumbnail to the thumbnail file and
			// notifies the cached message's session, if any.
			setThumbnail(thumbnail);
		}

		@Override
		public String getDescription(ChatMessage log) {
			return "[图片]";
		}

		@Override
		void writeTo(ObjectOutputStream oos) throws IOException {
			// Version 2 layout: version byte, id, original URL, then the thumbnail URL added in
			// version 2.
			final byte version = 2;

			oos.writeByte(version);

			// version 1
			{
				oos.writeLong(this.id);
				oos.writeObject(this.originalUrl);
			}
			
			// version 2
			{
				oos.writeObject(this.thumbnailUrl);
			}
		}

		@Override
		void readFrom(ObjectInputStream ois) throws IOException,
				ClassNotFoundException {

			// The version byte is read first and checked in the switch below after the version 1
			// fields.
			byte version = ois.readByte();
			
			// version 1
			{
				this.id = ois.readLong();
				this.originalUrl = (String) ois.readObject();
				this.originalUrl = (null == this.originalUrl) ? "" : this.originalUrl;
			}
			
			// Version 1 streams carry no thumbnail URL, so thumbnailUrl is set to the empty
			// string.
			switch (version) {
			case 1:
				this.thumbnailUrl = "";
				break;

			case 2:
				// version 2
				{
					// A null URL read from the stream becomes the empty string, matching the
					// constructor.
					this.thumbnailUrl = (String) ois.readObject();
					this.thumbnailUrl = (null == this.thumbnailUrl) ? "" : this.thumbnailUrl;
				}
				break;

			default:
				throw new IOException();
			}
		}
		
		public long getId() {
			return this.id;
		}
		
		public String getOriginalUrl() {
			return this.originalUrl;
		}
		
		//
		//=========资源文件本地获取相关 begin
		private static String getDirectory() {
			// Images are cached under the im_image subfolder of the cache directory that
			// initialize() creates.
			return CommonUtils.getCacheDir(false) + "/im_image";
		}
		
		public String getFilePath(boolean thumbnail) {
			// Message id 42 gives "42_thumbnail.jpg" for the thumbnail and "42.jpg" for the
			// original inside the image folder.
			return getDirectory() + String.format("/%d%s.jpg", this.id, (thumbnail) ? "_thumbnail" : "");
		}
		
		public Bitmap getThumbnail(boolean lazyload) {
			if (null == this.thumbnail) {
				// First tries the thumbnail file on disk, decoded with sampling to fit 480 by 480.
				this.thumbnail = BitmapUtils2.decodeSampledBitmap(getFilePath(true), 480, 480);
			}
			if (null == this.thumbnail) {
				// Falls back to the placeholder drawable; it is stored in the field, so later
				// calls return it without re-reading the file until setThumbnail replaces it.
				this.thumbnail = BitmapFactory.decodeResource(CommonUtils.getResources(), R.drawable.img_placeholder);
				// Downloads only when the caller asks and both URLs are http, with no retries and
				// no extra listener.
				if (lazyload && isRemote()) {
					downloadThumbnail(0, null);
				}
			}
			return this.thumbnail;
		}
		
		public void setThumbnail(Bitmap thumbnail) {
			// Acting only on a different reference avoids rewriting the file and re-notifying when
			// the same bitmap is set twice.
			if (this.thumbnail != thumbnail) {
				if (null == thumbnail) {
					// A null thumbnail shows the default failure image and writes no file.
					this.thumbnail = defaultBitmap;
				} else {
					this.thumbnail = thumbnail;
					BitmapUtils2.saveBitmapAsJpeg(this.thumbnail, getFilePath(true));
				}
				// The session is reached through the weak cache, so a message not cached, or
				// already collected, gets no notice.
				ChatMessage log = ChatMessage.getById(this.id);
				if ((null != log) && (null != log.session)) {
					log.session.onNotice(log);
				}
			}
		}
		
		public void setOriginal(Bitmap original) {
			// Saves a non-null original to the original file path; null just clears the in-memory
			// reference.
			this.original = original;
			if (null != this.original) {
				BitmapUtils2.saveBitmapAsJpeg(this.original, getFilePath(false));
			}
		}
		
		// 下载缩略图
		public void downloadThumbnail(int retry, final AsyncImageLoader.ImageLoadListener listener) {
			// Wraps the caller's listener so the downloaded image is stored here unless that
			// listener claims it.
			AsyncImageLoader.ImageLoadListener il = new AsyncImageLoader.ImageLoadListener() {
				@Override
				public boolean onLoaded(BitmapDrawable drawable, String url,
						boolean loadedFromCache) {
					boolean ret;
					// When the caller's listener returns true it has handled the image and nothing
					// is stored here.
					if ((null != listener) && listener.onLoaded(drawable, url, loadedFromCache)) {
						// 额外处理
						ret = true;
					} else {
						Bitmap bitmap = BitmapUtils2.drawableToBitmap(drawable);
						if (null != bitmap) {
							// With equal URLs the download is the full image, so it is saved as
							// the original and a 480 by 480 scaled copy becomes the thumbnail.
							if (ImageContent.this.thumbnailUrl.equals(ImageContent.this.originalUrl) ) {
								setOriginal(bitmap);
								bitmap = BitmapUtils2.scaleBitmap(bitmap, 480, 480);
							}
							setThumbnail(bitmap);
						}
						ret = false;
					}
					return ret;
				}
				
				@Override
				public void onProgress(int status) {
					Logger.errorFormat("downloadThumbnail failed : %d", status);
					// Each failure report starts a fresh download with one fewer retry; retry 2
					// allows up to three attempts.
					if (retry > 0) {
						downloadThumbnail(retry - 1, listener);
					}
				}
			};
			// Loads from the thumbnail URL and caches to the thumbnail file path, with a 480 by
			// 480 target size.
			new AsyncImageLoader(null, this.thumbnailUrl, getFilePath(true), 480, 480, il).load(false);
		}
		
		// 初始化缓存目录和默认图片
		public static void initialize() {
			// Must run before images are saved or setThumbnail(null) is called, since it creates
			// the folder and loads the default bitmap.
			File directory = new File(getDirectory());
			if (!directory.exists()) {
				directory.mkdir();
			}
			defaultBitmap = BitmapFactory.decodeResource(CommonUtils.getResources(), R.drawable.img_default_failed);
		}
		
		public boolean setThumbnailIfSmaller(Bitmap thumbnail) {
			boolean changed;
			if (null != thumbnail) {
				Bitmap current = getThumbnail(false);
				// Reads as current null, or both sides under 480: a 320 by 240 thumbnail is
				// replaced, while 480 by 100 is kept because its width reaches 480.
				if ((null == current) || (current.getWidth() < 480) && (current.getHeight() < 480)) {
					setThumbnail(BitmapUtils2.scaleBitmap(thumbnail, 480, 480));
					changed = true;
				} else {
					changed = false;
				}
			} else {
				changed = false;
			}
			return changed;
		}
		
		public boolean isRemote() {
			return this.thumbnailUrl.matches("http://.*") && this.originalUrl.matches("http://.*");
		}
		//=========资源文件本地获取相关 end
	}
	
	
	/** 语音消息 */
	public static final class VoiceContent extends ContentBase {
		private long audioId;
		private String url;
		private String suffix;
		private int duration;
		private int size = 0;
		private boolean downloading = false;
		
		public VoiceContent() {
		}
		
		public VoiceContent(long audioId, String url, String suffix, int second, int size) {
			// Strips one leading dot, so ".amr" is stored as "amr" and the file path gets exactly
			// one dot.
			if (null != suffix) {
				if (suffix.startsWith(".")) {
					suffix = suffix.substring(1, suffix.length());
				}
			}
			
			this.audioId = audioId;
			this.url = (null == url) ? "" : url;
			this.suffix = (null == suffix) ? "" : suffix;
			this.duration = second;
			this.size = size;
		}
		
		@Override
		public String getSummary(ChatMessage log) {
			return "[语音]";
		}

		@Override
		void writeTo(ObjectOutputStream oos) throws IOException {
			// Version 2 layout: version byte, audio id, url, suffix, duration, then the size added
			// in version 2.
			final byte version = 2;
			
			oos.writeByte(version);
			
			// version 1
			{
				oos.writeLong(this.audioId);
				oos.writeObject(this.url);
				oos.writeObject(this.suffix);
				oos.writeInt(this.duration);
			}
			
			// version 2
			{
				oos.writeInt(this.size);
			}
		}

		@Override
		void readFrom(ObjectInputStream ois) throws IOException,
				ClassNotFoundException {

			byte version = ois.readByte();
			
			// Versions above 2 throw before any field is read.
			if (version > 2) {
				throw new IOException();
			}
			
			// version 1
			{
				this.audioId = ois.readLong();
				this.url = (String) ois.readObject();
				this.suffix = (String) ois.readObject();
				this.duration = ois.readInt();
			}
			
			// version 2
			{
				// Version 1 streams leave size at 0, which later turns off the size check in
				// startDownload.
				if (version >= 2) {
					this.size = ois.readInt();
				}
			}
		}
		
		public int getDuration() {
			return this.duration;
		}
		
		public int getSize() {
			return this.size;
		}
		
		//
		//=========资源文件本地获取相关 begin
		private static String getDirectory() {
			return CommonUtils.getCacheDir(false) + "/im_audio";
		}
		
		public String getFilePath() {
			// Audio id 7 with suffix "amr" maps to "7.amr" inside the im_audio cache folder.
			return getDirectory() + String.format("/%d.%s", this.audioId, this.suffix);
		}
		
		public boolean startDownload(final HttpApi.ResultCallback callback) {
			boolean downloaded;
			// A download already under way makes this return false and post nothing; true means a
			// new task was posted.
			if (this.downloading) {
				downloaded = false;
			} else {
				this.downloading = true;
				ThreadUtils.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the thread that ThreadUtils.post uses, writing to this content's
						// cache path and passing the callback on to HttpApi.
						HttpApi.downloadFile(VoiceContent.this.url, getFilePath(), callback);
                        // Once downloadFile returns, a known size that differs from the file
                        // length makes the file count as broken, and it is deleted.
                        if (getSize() > 0) {
                            final File file = new File(getFilePath());
                            if (file.exists() && file.length() != getSize()) {
                                Logger.debug("size error, delete");
                                file.delete();
                            }
                        }
						// Clears the flag only at the end of the task, so startDownload stays
						// blocked until this point.
						VoiceContent.this.downloading = false;
					}
				});
				downloaded = true;
			}
			return downloaded;
		}
		
		// 确保缓存目录存在
		public static void ensureDirectory() {
			// Creates only the last folder level with mkdir, so the cache directory itself must
			// already exist.
			File directory = new File(getDirectory());
			if (!directory.exists()) {
				directory.mkdir();
			}
		}
	}
	
	//===========================
	
	/** 通话记录 */
	public static final class CallContent extends ContentBase {
		/**
		 * Only durationSeconds and mode are serialized; the call reference is transient and exists
		 * only while a call is attached.
		 */
		private int durationSeconds;
		private int mode = 0;
		private transient LinphoneCall call;
				
		@Override
		public String getDescription(ChatMessage log) {
			String s = "";
			// TYPE_CALL_AUDIO gets the voice labels; any other type, including TYPE_CALL_VIDEO,
			// gets the video labels.
			if (TYPE_CALL_AUDIO == log.getType()) {
				if (null == call) {
					s = "[语音呼叫]";
				} else {
					s = "[语音呼叫中]";
				}
			} else {
				if (null == call) {
					s = "[视频呼叫]";
				} else {
					s = "[视频呼叫中]";
				}
			}
			// A finished call appends the summary with outcome and duration; an ongoing call shows
			// only the in-call label.
			if (null == call) {
				s += getSummary(log);
			}
			return s;
		}
		
		@Override
		public String getSummary(ChatMessage log) {
			String s;
			// With a call attached, getDescription returns without calling getSummary, so this
			// delegation does not recurse.
			if (null != this.call) {
				s = getDescription(log);
			} else {
				String prefix;
				// Mode 2 is set by toConference and switches the prefix to the conference wording;
				// every other mode uses the call-ended prefix.
				switch (this.mode) {
				case 2:
					prefix = "已转为多人"
							+ AppContext.getContext().getResources().getString(R.string.mx_mhapp_meeting_keyword_name);
					break;
									
				default:
					prefix = "呼叫结束";
					break;
				}
				// Negative durations are stored back as 0 before formatting.
				this.durationSeconds = Math.max(0, this.durationSeconds);
				
				// 3725 seconds gives h=1, m=2 and sec=5, shown in the hours-and-minutes form, so
				// the seconds are dropped.
				final int h = this.durationSeconds / 60 / 60;
				final int m = this.durationSeconds / 60 % 60;
				final int sec = this.durationSeconds % 60;
				
				CommonUtils.getResources();
				// 45 seconds shows seconds only, 125 seconds shows 2 minutes 5 seconds, and one
				// hour or more shows hours and minutes.
				if ((0 == h) && (0 == m)) {
					s = String.format(Locale.getDefault(),
							"%1$s，通话%2$d秒",
							prefix, sec);
				} else if (0 == h) {
					s = String.format(Locale.getDefault(),
							"%1$s，通话%2$d分%3$d秒",
							prefix, m, sec);
				} else {
					s = String.format(Locale.getDefault(),
							"%1$s，通话%2$d小时%3$d分",
							prefix, h, m);
				}
			}
			return s;
		}

		@Override
		void writeTo(ObjectOutputStream oos) throws IOException {
			// Version 2 layout: version byte, duration, then the mode added in version 2.
			final byte version = 2;
			
			oos.writeByte(version);
			
			// version 1
			{
				oos.writeInt(this.durationSeconds);
			}
			
			// version 2
			{
				oos.writeInt(this.mode);
			}
		}

		@Override
		void readFrom(ObjectInputStream ois) throws IOException,
				ClassNotFoundException {
			byte version = ois.readByte();
			
			// version 1
			{
				this.durationSeconds = ois.readInt();
			}
			
			// version 2
			{
				// Versions above 2 throw only after the duration has been read; version 1 leaves
				// mode at 0.
				if (version > 2) {
					throw new IOException();
				}
				
				if (version >= 2) {
					this.mode = ois.readInt();
				}
			}
		}
		
		public void updateDuration(ChatMessage log) {
			final long now = System.currentTimeMillis();
			
			final long start;
			// Connected time is on the elapsedRealtime clock: with elapsedRealtime at 70000 and
			// connection at 10000, start is 60 seconds before now.
			if ((null != call) && (0 < call.getConnectedTime())) {
                start = now - (SystemClock.elapsedRealtime() - call.getConnectedTime());
            } else {
				// Without a connected call the message timestamp serves as the start time.
				start = log.getTimestamp().getTimeInMillis();
			}
			// Whole seconds, truncated: 60999 ms gives 60.
			long duration = (now - start) / 1000;
			Logger.info("DevTest duration:", duration);
			
			// 超过一年视为异常，改用通话自身的时长并修正时间戳
			if (duration > (365 * 24 * 60 * 60)) {
				// Durations over a year fall back to the call's own duration, or 0 with no call,
				// and the timestamp is moved back so that start plus duration equals now.
				duration = (null == this.call) ? 0 : this.call.getDuration();
				log.setTimestampMillis(now - duration * 1000);
			}
			
			// Passes the seconds through CommonUtils.clampSeconds before narrowing them to int.
			this.durationSeconds = (int) CommonUtils.clampSeconds(duration);
		}
		
		/**
		 * Attaching makes descriptions show the in-call label; endCall passes null once the call
		 * is over.
		 */
		final void attach(LinphoneCall call) {
			this.call = call;
		}
		
		/**
		 * Only marks the mode; callers must persist the message for the change to be stored.
		 */
		public void toConference() {
			this.mode = 2;
		}
	}

	/** 呼叫失败记录 */
	public static final class CallEndContent extends ContentBase {

		/**
		 * Neither field is set by a constructor: buildCallContent or readFrom fills them before
		 * any text is built.
		 */
		int ringSeconds;
		Conference.CallEndReason reason;
				
		@Override
		public String getDescription(ChatMessage log) {
			String s;
			// TYPE_CALL_AUDIO_FAILED gets the voice label and every other type the video label,
			// followed by the summary.
			if(log.getType()==TYPE_CALL_AUDIO_FAILED)
                s = "[语音呼叫]";
			else {
                s = "[视频呼叫]";
            }
			return s + getSummary(log);
		}
		
		@Override
		public String getSummary(ChatMessage log) {
			String s;

			// Ring time shows only for 1 to 998 seconds, so 0 or 999 and up add nothing.
			String duration=ringSeconds>0&&ringSeconds<999?"，响铃"+ringSeconds+"秒":"";
			// The caller's wording is used when this device placed the call; the callee side
			// appends ring time only for no answer, reject and cancel.
			switch (reason) {
			case CALLEE_NO_ANSWER:
				s = log.isSelfSender() ? "对方无应答" : "未接听"+duration;
				break;
							
			case CALLEE_NOT_REACHABLE:
				s = log.isSelfSender() ? "对方关机或网络不通" : "未接听";
				break;
							
			case CALLEE_REJECT:
				s = log.isSelfSender() ? "对方已拒接" : "已拒接"+duration;
				break;
							
			case CALLEE_BUSY:
				s = log.isSelfSender() ? "对方正忙" : "未接听";
				break;
							
			case CALLER_CANCEL:
				s = log.isSelfSender() ? "已取消" : "对方已取消"+duration;
				break;
			
			default:
				s = "呼叫失败";
				break;
			}
			
			return s;
		}

		@Override
		void writeTo(ObjectOutputStream oos) throws IOException {
			
			// Layout: version byte 1, the reason's int from EnumValueMap, then ring seconds.
			oos.writeByte(1);
			oos.writeInt((Integer) EnumValueMap.getValue(reason));
			oos.writeInt(ringSeconds);
		}

		@Override
		void readFrom(ObjectInputStream ois) throws IOException,
				ClassNotFoundException {
			
			// Any other version throws; the reason comes back from its int through
			// CallEndReason.fromValue.
			if (1 != ois.readByte()) {
				throw new IOException();
			}
			this.reason = Conference.CallEndReason.fromValue(ois.readInt());
			this.ringSeconds = ois.readInt();
		}
	}
	
	//===========================
	
	/** 群组邀请 */
	public static final class GroupInviteContent extends ContentBase {
		private String groupId;
		private String groupName;
		private boolean accepted;

		public GroupInviteContent(String groupId, String groupName) {
			// Values are stored as given, so null group fields are possible unless they come from
			// fromBytes.
			this.groupId = groupId;
			this.groupName = groupName;
		}
		
		public String getGroupId() {
			return this.groupId;
		}
		
		public String getGroupName() {
			return this.groupName;
		}
		
		public boolean isAccepted() {
			return this.accepted;
		}
		
		public void markAccepted() {
			this.accepted = true;
		}

		@Override
		public String getDescription(ChatMessage log) {
			// Compares contact ids, so a sender object with self's id still counts as self here.
			String desc = log.getSenderId() == Contact.self.getContactId() ? "您的邀请已发送" : "邀请您加入实名团队";
			return desc;
		}
		
		@Override
		public String getSummary(ChatMessage log) {
			String s;
			if (null != log.getSender()) {
				String g = this.groupName;
				// A blank stored group name falls back to the current display name of the group
				// with that id, or the empty string when none is found.
				if ((null == g) || (g.trim().length() == 0)) {
					g = "";
					Group group = Group.findGroupById(this.groupId);
					if (null != group) {
						g = group.getDisplayName(); 
					}
				}
				// Chooses the sent or received wording; with no sender at all a generic resource
				// string is used.
				if (log.getSenderId() == Contact.self.getContactId()) {
					s = String.format("您发起加入%s实名团队的邀请，点击可查看详情。", g.trim());
				} else {
					s = String.format("%s邀请您加入实名团队%s，点击可查看详情。", log.getSender().getNameOrUnnamed(true), g.trim());
				}
			} else {
				s = AppContext.getContext().getResources().getString(R.string.mx_mhapp_join_invite);
			}
			return s;
		}
		
		@Override
		void writeTo(ObjectOutputStream oos) throws IOException {
			// Version 2 layout: version byte, group id, group name, then accepted written as a
			// boxed Boolean object.
			oos.writeByte(2);
			oos.writeObject(this.groupId);
			oos.writeObject(this.groupName);
			oos.writeObject(this.accepted);
		}

		@Override
		void readFrom(ObjectInputStream ois) throws IOException,
				ClassNotFoundException {
			byte version = ois.readByte();
			
			if (version > 2) {
				throw new IOException();
			}
			
			this.groupId = (String) ois.readObject();
			this.groupName = (String) ois.readObject();
			// Version 1 streams carry no accepted flag, so it stays false.
			if (version > 1) {
				this.accepted = (boolean) ois.readObject();
			}
		}
	}
	
	//===========================
	
	/** 实名团队邀请 */
	public static final class InviteContent extends ContentBase {
		/**
		 * Only the request id is serialized; the rest of the request is looked up again when read.
		 */
		private CallSchedule request;

		public InviteContent() {
		}
		
		public InviteContent(CallSchedule request) {
			this.request = request;
		}
		
		public int getRequestId() {
			// Returns -1 when the request is absent, for example when CallSchedule.getById found
			// nothing at load time.
			return (null == this.request) ? -1 : this.request.getId();
		}

        public String getAccountName() {
            return (null == this.request) ? null : this.request.getAccountName();
        }

		private ArrayList<CallSessionHolder> getInvitees(){
			// Returns null without a request, which getInviteeCount turns into 0.
			return (null == this.request) ? null : this.request.getItems();
		}
		private int getInviteeCount() {
			return (null == getInvitees()) ? 0 : getInvitees().size();
		}
		
		@Override
		public String getDescription(ChatMessage log) {
			return "申请邀请新成员加入实名团队";
		}
		
		@Override
		public String getSummary(ChatMessage log) {
			String s;
			// A missing request shows the timed-out resource string.
			if (null == this.request) {
				s = AppContext.getContext().getResources().getString(R.string.mx_mhapp_join_group_have_timeout);
			} else {
				String invitee = "";
				// Names only the first invitee, when that record and its contact exist; otherwise
				// the name stays empty.
				if (getInviteeCount() > 0) {
					CallSessionHolder record = getInvitees().get(0);
					if (null != record) {
						Contact contact = record.getCallSession();
						if (null!=contact) {
							invitee=contact.getNameOrUnnamed(true);
						}
					}
				}
				if (null != log.getSender()) {
					Group account = request.getAccount();
					if (null != account) {
						// Exactly one invitee uses the single-person wording; any other count, 0
						// included, uses the "and others (N people)" wording.
						if (getInviteeCount() == 1) {
                            s = String.format("%s申请邀请%s加入实名团队%s，点击可查看详情。", log.getSender().getNameOrUnnamed(true), invitee,account.getDisplayName());
					    } else {
							s = String.format(Locale.getDefault(), "%s申请邀请%s等（共%d人）加入实名团队%s，点击可查看详情。", log.getSender().getNameOrUnnamed(true), invitee,getInviteeCount(),account.getDisplayName());
						}
					} else {
						s = AppContext.getContext().getResources().getString(R.string.mx_mhapp_join_request);
					}
				} else {
					s = AppContext.getContext().getResources().getString(R.string.mx_mhapp_join_request);
				}
			}
			return s;
		}
		
		@Override
		void writeTo(ObjectOutputStream oos) throws IOException {
			final byte version = 1;
			
			oos.writeByte(version);
			// Needs a non-null request, since only its id is written after version byte 1.
			oos.writeInt(this.request.getId());
		}

		@Override
		void readFrom(ObjectInputStream ois) throws IOException,
				ClassNotFoundException {
			
			if (1 != ois.readByte()) {
				throw new IOException();
			}
			// Looks the request up by id; an unknown id leaves it null and the summary switches to
			// the timeout text.
			this.request = CallSchedule.getById(ois.readInt());
		}
	}

	/** 组织系统消息 */
	public static final class SystemContent extends ContentBase {
		private String text;

		public SystemContent(String text) {
			this.text = (null == text) ? "" : text;
		}

		@Override
		public String getDescription(ChatMessage log) {
			// Same 31-character cut as FileContent: longer text keeps 31 characters plus "...".
			return (this.text.length() > 31) ? (this.text.substring(0, 31) + "...") : this.text;
		}
		
		@Override
		public String getSummary(ChatMessage log) {
			return this.text;
		}

		@Override
		void writeTo(ObjectOutputStream oos) throws IOException {
			// Layout: version byte 1 then the text object; readFrom rejects any other version.
			oos.writeByte(1);
			oos.writeObject(this.text);
		}

		@Override
		void readFrom(ObjectInputStream ois) throws IOException,
				ClassNotFoundException {
			
			if (1 != ois.readByte()) {
				throw new IOException();
			}
			this.text = (String) ois.readObject();
			this.text = (null == this.text) ? "" : this.text;
		}
	}
	
	//===========================
	
	/** 操作：设置box使用人 */
	public static final class ChatLogSetContent extends ContentBase {
		private long userId;
		private String nickname;
		private String note;

		public ChatLogSetContent(long userId, String nickname, String note) {
			this.userId = userId;
			// The note is used in the description but is not serialized, so after fromBytes it is
			// the empty string from the placeholder and the suffix disappears.
			this.nickname = nickname;
			this.note = note;
		}
		
		public long getUserId() {
			return this.userId;
		}
		
		public String getNickname() {
			return this.nickname;
		}

		@Override
		public String getDescription(ChatMessage log) {
			String message = AppContext.getContext().getResources().getString(R.string.mx_mhapp_invite_become_box_user); 
			// A non-empty note is appended after a full-width colon.
			if ((null != this.note) && (this.note.length() > 0)) {
				message += "：" + this.note;
			}
			return message;
		}
		
		@Override
		public String getSummary(ChatMessage log) {
			String s;
			if (null != log.getSender()) {
				String n = this.nickname;
				// A blank nickname falls back to the stored user's contact name, or the empty
				// string when the contact is unknown.
				if ((null == n) || (n.trim().length() == 0)) {
					n = "";
					Contact contact = Contact.findById(this.userId);
					if (null != contact) {
						n = contact.getNameOrUnnamed(true); 
					}
				}
				s = String.format("%s邀请您成为%s使用人，点击可查看详情。",
						log.getSender().getNameOrUnnamed(true), n.trim());
			} else {
				s = AppContext.getContext().getResources().getString(R.string.mx_mhapp_box_user_invite);
			}
			return s;
		}

		@Override
		void writeTo(ObjectOutputStream oos) throws IOException {
			// Layout: version byte 1, user id, nickname object.
			oos.writeByte(1);
			oos.writeLong(this.userId);
			oos.writeObject(this.nickname);
		}

		@Override
		void readFrom(ObjectInputStream ois) throws IOException,
				ClassNotFoundException {
						
			if (1 != ois.readByte()) {
				throw new IOException();
			}
			this.userId = ois.readLong();
			this.nickname = (String) ois.readObject();
		}
	}
	
	//===========================
	
	private static final long serialVersionUID = 1;

	/**
	 * Negative means not cached; setId re-keys the weak cache whenever it changes.
	 */
	private long id;
	/**
	 * Four free long slots; getExtra returns one by index 0 to 3, and the create methods write the
	 * caller's voiceDuration into slot 0.
	 */
	private long ex0;
	private long ex1;
	private long ex2;
	private long ex3;
	
	/**
	 * The owning session is notified on save, status changes and timestamp changes; the calls that
	 * use it require it to be non-null.
	 */
	private ChatSession session;
	
	private Contact sender;

	private Calendar timestamp;
	
	/**
	 * The type picks both the content subclass in fromBytes and the labels in the call
	 * descriptions.
	 */
	private int type;
	private int status;

	/**
	 * Null until a factory assigns it or setContentBytes restores it; getDisplayText and
	 * getPreviewText need it non-null.
	 */
	private ContentBase content;
	

	public ChatMessage(ChatSession session, long id, Calendar timestamp, Contact sender, int type, int status) {
		this.id = id;
		this.sender = sender;
		this.type = type;
		this.content = null;
		
		this.session = session;
		this.status = status;
		
		setTimestamp(timestamp);
		
		// Only a non-negative id is cached, so messages created with -1 cannot be found by getById
		// until setId gives them one.
		if (id >= 0) {
			synchronized (sLogCache) {
				sLogCache.put(id, new WeakReference<>(this));
			}
		}
	}

	/**
	 * Takes wall-clock milliseconds; the create methods pass seconds times 1000.
	 */
	private ChatMessage(ChatSession session, long timestampMillis, Contact sender, int type, int status) {
		this(session, -1, CommonUtils.newCalendar(timestampMillis), sender, type, status);
	}
	
	@Override
	protected final
	void finalize() throws Throwable {
		// Drops the id from the cache when its entry no longer refers to a live message.
		synchronized (sLogCache) {
			// Weak references are cleared before finalization, so the entry is removed only if it
			// still points at nothing; a newer live message under the same id is left alone.
			WeakReference<ChatMessage> ref = sLogCache.get(this.id);
			if ((null != ref) && (null == ref.get())) {
				sLogCache.remove(this.id);
			}
		}
		super.finalize();
	}
	
	public static ChatMessage getById(long id) {
		WeakReference<ChatMessage> ref;
		synchronized (sLogCache) {
			// Only the map access is locked; the referent may be collected at any time, in which
			// case null is returned.
			ref = sLogCache.get(id);
		}
		ChatMessage log;
		if (null != ref) {
			log = ref.get();
		} else {
			log = null;
		}
		return log;
	}
	
	//===========================
	
	/**
	 * 创建自身发送的消息
	 * @param session 所在会话
	 * @param type 消息类型
	 */
	public static ChatMessage createSent(ChatSession session, int type) {
		Calendar now = Calendar.getInstance();
		// Uses self as sender, the current time and STATUS_SENT_SUCCESS; callers set content and
		// save.
		ChatMessage log = new ChatMessage(session, -1, now, Contact.self, type, ChatMessage.STATUS_SENT_SUCCESS);
		
		return log;
	}
	
	//===========================
	
	private static ChatMessage createMessage(ChatSession session, Contact sender, int type, int status) {
		final Calendar now = Calendar.getInstance();
		// Like createSent but with any sender and status; the id stays -1 until set.
		final ChatMessage log = new ChatMessage(session, -1, now, sender, type, status);
		
		return log;
	}
	
	//===========================
	
	/** 消息id */
	public long getId() {
		return this.id;
	}
	
	public void setId(long id) {
		// Only in non-release builds: asserts that the old id is not cached, which holds for
		// messages created with -1, since those are never cached.
		if(!EnvironmentUtil.isRelease())
		Assert.assertFalse("there is a bug...", sLogCache.containsKey(this.id));
		// Removal and insertion happen under one lock, so a lookup never sees the message under
		// both ids.
		synchronized (sLogCache) {
			sLogCache.remove(this.id);
			this.id = id;
			if (this.id >= 0) {
				sLogCache.put(this.id, new WeakReference<>(this));
			}
		}
	}
	
	/** 发送时间 */
	public Calendar getTimestamp() {
		return this.timestamp;
	}
	
	/** 发送时间，为空时取当前时间 */
	public void setTimestamp(Calendar timestamp) {
		// Only an already-set timestamp counts as a change, so the constructor's first call emits
		// no event.
		final boolean dataChanged = (null != this.timestamp); 
	
		// Null means now, which is how the factories that pass null get the current time.
		timestamp = (null == timestamp) ? Calendar.getInstance() : timestamp;
		this.timestamp = timestamp;
		
		if (null != this.session) {
			// Becomes the session's last message when the session has none, that one has no
			// timestamp, or this is a different message with a later time.
			if (null == this.session.getLastMessage() || (null == this.session.getLastMessage().timestamp)
					|| (this.session.getLastMessage() != this) && ((null != timestamp) && this.session.getLastMessage().timestamp.before(timestamp))) {
				this.session.setLastMessage(this);
			}
		}
        // Re-timestamping an existing message emits event 208 with this message on the session.
        if( null != this.session && dataChanged){
            ChatSession.sessionEvents.emitArgs(this.session, 208, this);
        }
	}

	/** 发送时间
	 * @param timestampMillis
	 */
	public void setTimestampMillis(long timestampMillis) {
		// Wraps epoch milliseconds in a calendar and goes through setTimestamp so the last-message
		// and event rules still apply.
		Calendar timestamp = GregorianCalendar.getInstance();
		timestamp.setTimeInMillis(timestampMillis);
		setTimestamp(timestamp);
	}
	
	public ChatSession getSession() {
		return this.session;
	}
	
	public Contact getSender() {
		return this.sender;
	}
	
	public long getSenderId() {
		// A null sender gives -1.
		return (null == this.sender) ? -1 : this.sender.getContactId();
	}
	
	public boolean isSelfSender() {
		// Compares references with Contact.self, unlike GroupInviteContent, which compares ids.
		return this.sender == Contact.self;
	}
	
	public boolean isFromOthers() {
		return this.sender != Contact.self;
	}
	
	public int getType() {
		return this.type;
	}
	
	public int getStatus() {
		return this.status;
	}
	
	public void setStatus(int status) {
		// The session is told only on a real change, and it must be non-null then.
		if (this.status != status) {
			final int oldStatus = this.status;
			this.status = status;
			this.session.onStatusChange(this, oldStatus, status);
		}
		// The row is persisted even when the status did not change.
		PhoneCallDatabase.getInstance().updateChatLog(this);
	}
	
	public boolean isUnread() {
		return (this.status == STATUS_RECV_UNREAD);
	}
	
	public void markRead() {
		// Only an unread received message changes; every other status is left as it is.
		if (this.status == STATUS_RECV_UNREAD) {
			setStatus(STATUS_RECV_READ);
		}
	}
	
	private long[] getExtras() {
		// Copies the slots into a new array, so changing the array does not change the message.
		return new long[] {this.ex0, this.ex1, this.ex2, this.ex3};
	}
	
	private void setExtras(long[] extras) {
		this.ex0 = extras[0];
		this.ex1 = extras[1];
		this.ex2 = extras[2];
		this.ex3 = extras[3];
	}
	
	public void setExtras(long ex0, long ex1, long ex2, long ex3) {
		setExtras(new long[] {ex0, ex1, ex2, ex3});
	}
	
	public long getExtra(int index) {
		// An index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
		return getExtras()[index];
	}
	
	private void setFirstExtra(long value) {
		// Rewrites slot 0 and keeps slots 1 to 3.
		long[] extras = getExtras();
		extras[0] = value;
		setExtras(extras);
	}
	
	public ContentBase getContent() {
		return this.content;
	}
	
	public void setContent(ContentBase content) {
		this.content = content;
	}
	
	public byte[] getContentBytes() {
		// Returns null when there is no content, and an empty array when serializing fails.
		return (null == this.content) ? null : this.content.toBytes();
	}
	
	public String getDisplayText(boolean includeSender) {
		String s;
		// Content must be non-null, otherwise this throws.
		s = this.content.getDescription(this);
		if (includeSender) {
			// Group sessions prefix the member's display name and a full-width colon; messages
			// without a sender get no prefix.
			if ((null != this.sender) && this.session.isGroup()) {
				s = getSession().getGroup().buildMemberDisplayName(this.sender, true) + "：" + s;
			}
		}
		return s;
	}
	
	public String getPreviewText() {
		return this.content.getSummary(this);
	}
	
	public void setContentBytes(byte[] bytes) {
		// Uses the current type to choose the subclass, so the type must be set first; failures
		// leave content null.
		this.content = ContentBase.fromBytes(this.type, bytes);
	}
	
	//===========================
	
	public void save() {
		// Persists first and then notifies the session, which must be non-null.
		PhoneCallDatabase.getInstance().saveChatLog(this);
		session.onMessage(this);
	}
	
	//===========================
	
	public static ChatMessage createGroupText(Group group, String text, char textFlag) {
		ChatSession session = ChatSession.findByGroup(group, true);
		// A group notice has no sender, status -1 and the current time, and is saved at once with
		// its text content.
		ChatMessage log = new ChatMessage(session, -1, null, null, TYPE_SYSTEM_MESSAGE, -1);
		
		log.content = new TextContent(text, textFlag);
		log.save();
		
		return log;
	}
	
	public static ChatMessage createGroupText(Group group, String text) {
		return createGroupText(group, text, '\0');
	}
	
	public static ChatMessage createGroupInvite(String groupId, String groupName, Contact sender, Contact receiver) {
		ChatSession session;
		int status;
		// Picks the chat with whichever side is not self: sent when self invites, unread when self
		// is invited.
		if (sender == Contact.self) {
			session = ChatSession.findByContact(receiver, true);
			status = ChatMessage.STATUS_SENT_SUCCESS;
		} else if (receiver == Contact.self) {
			session = ChatSession.findByContact(sender, true);
			status = ChatMessage.STATUS_RECV_UNREAD;
		} else {
			// assertTrue(false) throws, so the null session below is never used.
			Assert.assertTrue(false);
			session = null;
			status = -1;
		}
		ChatMessage log = new ChatMessage(session, -1, null, sender, TYPE_GROUP_INVITE_MEMBER, status);
		
		log.content = new GroupInviteContent(groupId, groupName);
		log.save();
		
		return log;
	}
	
	public static ChatMessage createJoinRequest(CallSchedule request) {
		Assert.assertNotNull(request);
		// The account's owner is taken as sender and the request's getType contact as receiver;
		// the message is stored with that receiver as its sender.
		Group account = request.getAccount();
		Contact sender = account.getOwner();
		Contact receiver = request.getType();
		Assert.assertNotNull(account);
		Assert.assertNotNull(sender);
		
        ChatSession session;
		int status;
        // Receiver self means the request went out to the owner, so it is marked sent; owner self
        // means it arrived unread.
        if (receiver == Contact.self) {
			session = ChatSession.findByContact(sender, true);
			status = ChatMessage.STATUS_SENT_SUCCESS;
        } else if (sender == Contact.self) {
			session = ChatSession.findByContact(receiver, true);
			status = ChatMessage.STATUS_RECV_UNREAD;
        } else {
			Assert.assertTrue(false);
			session = null;
			status = -1;
		}
		ChatMessage log = new ChatMessage(session, -1, null, receiver, TYPE_GROUP_INVITE_APPLICATION, status);
		
		log.content = new InviteContent(request);
		log.save();
		// Stores the message id in the request after saving so the two can be matched later.
		request.setRowId(log.id);
		
		return log;
	}

	public static ChatMessage createGroupMemberSysMsg(Group g, Contact sender, String text) {
		Logger.debug(g, sender, text);
		ChatSession session = ChatSession.findByGroup(g, true);
		// Organization notices arrive unread in the group's session at the current time.
		ChatMessage log = createMessage(session, sender, TYPE_GROUP_MEMBER_SYS_MSG, STATUS_RECV_UNREAD);
		
		log.content = new SystemContent(text);
		log.save();
		
		return log;
	}

	private static ChatMessage createCallRecord(ChatSession session,
                                                int callType,
												long sender,
												long timestamp) {
		Logger.debug(session,callType,sender,timestamp);
		ChatMessage callLog;
		// An unknown contact id means no record is created and null is returned.
		Contact contact = Contact.findById(sender);
		if (null == contact) {
			return null;
		} else {
			// Self calls become sent records; others arrive already read, and endCall may reset
			// that to unread.
			if (contact.isSelf()) {
				callLog = ChatMessage.createSent(session, callType);
			} else {
				callLog = ChatMessage.createMessage(session, contact, callType, STATUS_RECV_READ);
			}
			// Call times are SystemClock.elapsedRealtime values.
			if (timestamp > 0) {
				// With elapsedRealtime at 500000 and a start at 440000, the record is dated 60
				// seconds before now; a value of 0 keeps the current time.
				callLog.setTimestampMillis(System.currentTimeMillis() - (SystemClock.elapsedRealtime() - timestamp));
			}
			callLog.content = new CallContent();
			callLog.save();
		}
		return callLog;
	}

	private static ContentBase buildCallContent(Conference.CallEndReason result, long endTime, long connectedTime) {
		ContentBase content;
		
		// A null reason means the call connected and ended normally, so it gets a duration; any
		// reason gives a failure record.
		if (null == result) {
			CallContent callContent = new CallContent();
			content = callContent;
						
			// No connection gives 0; ending at 95000 after connecting at 35000 gives 60 seconds.
			if(connectedTime<=0) callContent.durationSeconds = 0;
			else
			callContent.durationSeconds = (int) ((endTime - connectedTime) / 1000);
		} else {
			CallEndContent callEndContent = new CallEndContent();
			content = callEndContent;
			
			// Callers pass the alert time as the second value, so this is ring time: alert at
			// 20000 and hangup at 32000 give 12.
			callEndContent.ringSeconds = (int)((endTime-connectedTime)/1000);
			callEndContent.reason = result;
		}
		
		return content;

	}
	
	//===========================
	
	/**
	 * 开始通话时创建或获取通话记录，call 为空时返回 null
	 * @param session 所在会话
	 * @param peerid 对方联系人id
	 * @param call
	 * @return
	 */
	static ChatMessage startCall(ChatSession session, 
            final long peerid, final LinphoneCall call) {
		Logger.debug(call);
		// Without a call there is nothing to key the map on, so no record is made.
		if (null == call) {
            Logger.warn("异常call 为空");
			return null;
		}
		ChatMessage callLog = null;
		// A repeated start for the same call returns the existing record instead of creating a
		// second one.
		CallLogEntry entry = mapCall2Log.get(call);
		if (null != entry) {
			callLog = entry.message;
		} else {
			// Every new call record starts as TYPE_CALL_VIDEO, dated from the call's connected
			// time when it is positive.
			callLog = createCallRecord(session,ChatMessage.TYPE_CALL_VIDEO,peerid, call.getConnectedTime());
			
			if (null != callLog) {
				final CallContent callContent = (CallContent) callLog.content;
				
				// The attached call makes the descriptions show the in-call label until endCall
				// detaches it.
				callContent.attach(call);
				
				// Registering the call lets endCall find and finish this same record.
				mapCall2Log.put(call, new CallLogEntry(callLog));
                PhoneCallDatabase.getInstance().updateChatLog(callLog);
			}
		}
		
		return callLog;
	}
	
	public static ChatMessage endCall(final ChatSession session, final long peerid,
			LinphoneCall call, Conference.CallEndReason result) {
		
		ChatMessage callLog = null;
		// HashMap accepts a null key, so a null call just finds no entry.
		final CallLogEntry entry = mapCall2Log.get(call);
		if (null != entry) {
			Logger.debug("update exist log");
			// On normal completion the duration is measured, the call is detached and the map
			// entry is removed before the row is saved and the session notified.
			if (result == null) {
				final CallContent callContent = (CallContent) entry.message.content;
				callContent.updateDuration(entry.message);
				callContent.attach(null);
				
				mapCall2Log.remove(call);
				PhoneCallDatabase.getInstance().updateChatLog(entry.message);
				entry.message.session.onNotice(entry.message);
			} else {
				// On failure the record becomes a failure type and its content is replaced, with
				// ring time from alert to hangup.
				int type = entry.video ? TYPE_CALL_VIDEO_FAILED : TYPE_CALL_AUDIO_FAILED;
				entry.message.type = type;
				final ContentBase content = buildCallContent(result, call.getHangupTime(), call.getAlertTime());
				entry.message.content = content;
				PhoneCallDatabase.getInstance().updateChatLog(entry.message);
				entry.message.session.onNotice(entry.message);
			}
			callLog = entry.message;
		}

		if (null == callLog) {
			
			// With no tracked record, the times come from the call, or are all 0 when the call is
			// null.
			long alertTime = null == call ? 0 : call.getAlertTime();
			long connectedTime = null == call ? 0 : call.getConnectedTime();
			long hangupTime = null == call ? 0 : call.getHangupTime();
		
			Logger.debug(alertTime,connectedTime,hangupTime);
			
			// Success dates the record from connection, failure from alerting.
			long startTime = result == null ? connectedTime : alertTime;
			
			// Without an entry the type is always the video variant.
			int callType = result == null ? ChatMessage.TYPE_CALL_VIDEO : ChatMessage.TYPE_CALL_VIDEO_FAILED;
			
			callLog = createCallRecord(session,callType,peerid, startTime);

			if (null==callLog) {
			    return null;
			}

			callLog.content = buildCallContent(result, hangupTime, startTime);
			// peerid is compared with self's contact id to tell calls placed by this side.
			boolean isSelf = Contact.self.getContactId() == peerid;
			
			final boolean callEndSuccess = (null == result);
			
			// Self calls, normal endings and rejections are stored as they are; other failures
			// such as no answer or cancel are marked unread below.
			if (isSelf || callEndSuccess || result == Conference.CallEndReason.CALLEE_REJECT) {
				PhoneCallDatabase.getInstance().updateChatLog(callLog);
				callLog.session.onNotice(callLog);
			} else {
				// setStatus saves the row and reports the status change to the session.
				callLog.setStatus(STATUS_RECV_UNREAD);
			}
		}
		return callLog;
	}
	
	//===========================
	
	public static ChatMessage createTextMessage(Contact contact, String text, char textFlag) {
		ChatSession session = ChatSession.findByContact(contact, true);
		// A session text note has no sender and status -1; same as createGroupText, but in the
		// contact's chat.
		ChatMessage log = new ChatMessage(session, -1, null, null, TYPE_SYSTEM_MESSAGE, -1);
		
		log.content = new TextContent(text, textFlag);
		log.save();
		
		return log;
	}
	
	public static ChatMessage createTextMessage(Contact contact, String text) {
		return createTextMessage(contact, text, '\0');
	}
	
	public static ChatMessage createText(ChatSession session, long timestampSeconds, Contact sender, String text, int status, long voiceDuration) {
		// Text messages use FileContent under TYPE_IM_TEXT, which is the pairing fromBytes
		// expects.
		ChatMessage log = new ChatMessage(session, timestampSeconds * 1000, sender, TYPE_IM_TEXT, status);
		
		log.content = new FileContent(text);
		// voiceDuration goes into extra slot 0 before saving, so the saved row includes it.
		log.setFirstExtra(voiceDuration);
		log.save();
		
		return log;
	}
	
	public static ChatMessage createImage(ChatSession session, long timestampSeconds, Contact sender, String thumbnailUrl, String originalUrl, int status, long voiceDuration) {
		ChatMessage log = new ChatMessage(session, timestampSeconds * 1000, sender, TYPE_IM_IMAGE, status);
		// Saved before the content exists; the content is built from log.id as it stands after
		// save, and the row is updated with it.
		log.save();
		// OpenImAdapter passes the original's URL as thumbnailUrl and the thumbnail's as originalUrl.
		log.content = new ImageContent(log.id, null, thumbnailUrl, originalUrl);
		log.setFirstExtra(voiceDuration);
        PhoneCallDatabase.getInstance().updateChatLog(log);
		return log;
	}
	
	/**
	 * 从发出的图片创建
	 */
	public static ChatMessage createImageFromBitmap(ChatSession session, long timestampSeconds, Contact sender, Bitmap original, Bitmap thumbnail) {
		ChatMessage log = new ChatMessage(session, timestampSeconds * 1000, sender, TYPE_IM_IMAGE, STATUS_SENDING);
		log.save();
		
		// ChatInputFragment passes the thumbnail as original and the full bitmap as thumbnail.
		ImageContent content = new ImageContent(log.id, original, null, null);
		// The second bitmap is written straight to the original file path, since the content's
		// URLs are empty.
		BitmapUtils2.saveBitmapAsJpeg(thumbnail, content.getFilePath(false));
		log.content = content;
        PhoneCallDatabase.getInstance().updateChatLog(log);
		return log;
	}

	//---发送本地音频片段
	public static ChatMessage createSelfVoice(ChatSession session, long timestampSeconds, String url, String suffix, int second) {
		final ChatMessage log = new ChatMessage(session, timestampSeconds * 1000, Contact.self, TYPE_IM_AUDIO, STATUS_SENDING);
		// Own voice clips start as STATUS_SENDING and are saved before their content is attached.
		log.save();
		
		// The content gets no URL and size 0, so startDownload would fetch nothing useful and skip
		// the size check.
		final VoiceContent content = new VoiceContent(log.id, "", suffix, second, 0);
		final String filePath = content.getFilePath();
		// url here is a local file path; it is copied into the cache path unless it already is
		// that path.
		if ((null != url) && (null != filePath)) {
			if (!filePath.equals(url)) {
				CommonUtils.copyFile(url, filePath);
			}
		}
		log.content = content;
        PhoneCallDatabase.getInstance().updateChatLog(log);
		return log;
	}
	
	public static ChatMessage createVoice(ChatSession session, long timestampSeconds, Contact sender, String url, String suffix, int second, int size, int status, long voiceDuration) {
		ChatMessage log = new ChatMessage(session, timestampSeconds * 1000, sender, TYPE_IM_AUDIO, status);
		log.save();
        // Received voice keeps the given URL and size so startDownload can fetch and check the
        // file.
        VoiceContent c = new VoiceContent(log.id, url, suffix, second, size);
		log.content = c;
		log.setFirstExtra(voiceDuration);
        PhoneCallDatabase.getInstance().updateChatLog(log);
        return log;
	}
	
	//===========================

	public static ChatMessage createSetBoxUser(Contact sender, Contact receiver, Contact boxUser, String note) {
		ChatSession session;
		int status;
		if (sender == Contact.self) {
			session = ChatSession.findByContact(receiver, true);
			status = ChatMessage.STATUS_SENT_SUCCESS;
		} else if (receiver == Contact.self) {
			session = ChatSession.findByContact(sender, true);
			status = ChatMessage.STATUS_RECV_UNREAD;
		} else {
			Assert.assertTrue(false);
			session = null;
			status = -1;
		}
		// The message is stored with null time (now) and the given sender, using the same
		// self/other rules as createGroupInvite.
		ChatMessage log = new ChatMessage(session, -1, null, sender, TYPE_OP_SET_BOX_USER, status);
		
		// Stores the box user's id, profile name and note; only id and nickname survive
		// serialization.
		log.content = new ChatLogSetContent(boxUser.getContactId(), boxUser.getProfileName(), note);
		log.save();
		
		return log;
	}
	
	//===========================
	public static void markSessionRead(ChatSession session) {
		// Holds the cache lock while each markRead runs, so session callbacks and database writes
		// happen inside it.
		synchronized (sLogCache) {
			for (Map.Entry<Long, WeakReference<ChatMessage>> entry : sLogCache.entrySet()) {
				ChatMessage log = entry.getValue().get();
				if ((null != log) && (log.session == session)) {
					// Only cached, still-live messages are marked; messages not in memory stay as
					// stored.
					log.markRead();
				}
			}
		}
	}

    public static void clearCache() {
        synchronized (sLogCache) {
            // Drops all weak entries; getById returns null for existing messages until setId
            // caches them again.
            sLogCache.clear();
        }
    }
	//---清理会话的缓存引用--->
	public static void removeSessionCache(ChatSession session){
		synchronized (sLogCache) {
			// Iterates a copy of the keys so entries can be removed from the map inside the loop.
			Set<Long> keys = new HashSet<>(sLogCache.keySet());
			for (Long key : keys) {
				WeakReference<ChatMessage> ref = sLogCache.get(key);
				ChatMessage log = ref.get();
				// Only live messages of this session are dropped; entries whose message is already
				// gone are left in place.
				if ((null != log) && (log.session == session)) {
					sLogCache.remove(key);
				}
			}
		}
		
	}

}
