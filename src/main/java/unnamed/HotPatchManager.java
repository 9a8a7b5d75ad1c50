/*
 * Loads a locally stored patch APK through PatchLoader and, when the update policy says a check is
 * due, asks a server whether to download a new patch, keep the current one or stop patching.
 * applyPatchOrUpdate first tries startLocalHotPatch, and only if that returns false does
 * fetchPatchIfDue start a thread that runs checkAndApplyPatch. checkAndApplyPatch fetches the
 * response through dataFetcher, parses it with PatchResponseParser and acts on its retCode. State
 * is shared through the default SharedPreferences: patch path, main version, patch version, a
 * load-success flag, and the patch's MD5 stored under its own path as key. Both setters should be
 * called before use.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.openim.android.dexposed.XposedBridge;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

/**
 * 补丁Manager<br>
 * 使用方法：同步或异步执行applyPatchOrUpdate方法即可<br>
 * <code><pre>
 * HotPatchManager.getInstance().applyPatchOrUpdate(context, url, mainVersion)
  </pre></code>
 * 
 *
 */
public final class HotPatchManager {

	/**
	 * 必须先设置updatePolicy，设置成null永远不会升级补丁
	 */
	private UpdatePolicy updatePolicy;
	/**
	 * Used both for the server query and for the APK download; while it is null,
	 * checkAndApplyPatch logs an empty response and returns.
	 */
	private DataFetcher dataFetcher;
	/**
	 * Created eagerly when the class loads; the setters configure this one shared instance.
	 */
	public static HotPatchManager instance = new HotPatchManager();
	public static HotPatchManager getInstance(){
		return instance;
	}
	
	/**
	 * 发版时候，注意先设置，再使用
	 * 必须先设置updatePolicy，否则永远不会升级补丁
	 * @param policy
	 */
	public void setUpdatePolicy(UpdatePolicy policy){
		this.updatePolicy = policy;
	}
	
	/**
	 * 发版时候，注意先设置，再使用
	 * @param dataFetcher
	 */
	public void setDataFetcher(DataFetcher dataFetcher){
		this.dataFetcher = dataFetcher;
	}

	/**
	 * 检查与转换补丁包
	 * @param context 上下文对象
	 * @param url 远程补丁服务器地址
	 * @param params 上传参数
	 * @param mainVersion  当前主版本号
	 */
	public final void checkAndApplyPatch(Context context,String url,Map<String,String> params,final String mainVersion){
		
		byte[] patchData = null;
		// With no fetcher, patchData stays null, so result stays null and the method returns at
		// the empty-response log below.
		if(dataFetcher != null){
			patchData = dataFetcher.fetchData(url, params);
		}
		
		PatchResponse result = null;
		if(patchData != null && patchData.length>0){
			PatchResponseParser parser = new PatchResponseParser();
			
			// parse returns 0 only when the JSON was read and retcode found; -1 leaves result
			// null.
			if(parser.parse(patchData) == 0){
				result = parser.getResult();
			}
		}
		
		if(result == null){
			Log.i(logTag, "fetch url:"+url+" is empty! pls check!");
			return;
		}
		
		// Any retcode other than 0, 1 or 2 falls to default, which starts the local patch without
		// recording the update time, so the next due check queries the server again.
		switch (result.retCode) {
		case RetCode_NoPatch://无补丁包需要更新
			//step2.1 本地启动补丁包 
			startLocalPatchSafely(context,mainVersion);
			// Recording the time only after a definite server answer restarts the interval that
			// UpdateScheduler measures.
			if(updatePolicy!=null)
				updatePolicy.recordUpdateTime();
			break;
		case RetCode_DownPatch://需要下载补丁包
			String downloadUrl = result.url;
			Log.i(logTag, "begin download apk:"+downloadUrl);
			// dataFetcher cannot be null here, because a non-null result needed a fetch; the
			// download sends no params.
			patchData = dataFetcher.fetchData(downloadUrl, null);
			if(patchData!=null && patchData.length >0){
				// A timestamp name gives each download its own file, so the patch still referenced
				// by im_package_path is not overwritten before the new one is validated.
				String fileName = String.valueOf(System.currentTimeMillis())+".apk";
				String dirctoryPath = context.getFilesDir().getAbsolutePath();
				
				//存储
				writeBytesToFile(patchData, dirctoryPath, fileName);
				
				String patchPath = dirctoryPath+File.separator+fileName;
				Log.d(logTag, "onDownloadFinsh+"+patchPath);
				//校验
				final String md5 = result.md5;
				// On a failed MD5 check the file is deleted and preferences stay untouched, so the
				// previous patch remains in use and no update time is recorded.
				boolean valid = PatchValidator.isValid(patchPath, md5);
				
				if(valid){
					Log.i(logTag, "download and valid package:"+patchPath+" is success!");
					// 装载补丁包
					boolean loadRet = loadPatch(context, patchPath);
					//装载成功删除上一次补丁包，否则保留补丁包
					if(loadRet){
						//删除上一次的历史记录文件
						Log.i(logTag, "delete old file");
						// getPatchPath still returns the old path here because im_package_path is
						// rewritten only below; doing this after the commit would delete the new
						// patch. If loading failed, the old file is kept.
						deleteFile(getPatchPath(context));
					}
					
					final String value = patchPath;
					SharedPreferences dp = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = dp.edit();
					// These keys are written even when loadRet is false; openim_use_support set to
					// false then makes startLocalHotPatch unhook and refuse the local patch on the
					// next start.
					editor.putString("im_package_path", patchPath);
					editor.putString("im_package_main_version", mainVersion);
					editor.putInt("im_package_patch_version", result.patchVersion);
					editor.putBoolean("openim_use_support", loadRet);
					// The MD5 is keyed by the patch path, so startLocalHotPatch can read it back
					// with the same path and revalidate the file.
					editor.putString(value, md5);
					editor.commit();
					
					//更新记录时间
					if(updatePolicy!=null)
						updatePolicy.recordUpdateTime();
				}else{
					Log.i(logTag,"package valid fails for apk:"+patchPath+" delete file");
					deleteFile(patchPath);
				}
			}
			break;
		case RetCode_InvalidPatch://停止使用补丁
			// Removes every hook and the current patch file; the stored preference keys remain.
			XposedBridge.unhookAllMethods();
			deleteFile(getPatchPath(context));
			if(updatePolicy!=null)
				updatePolicy.recordUpdateTime();
			break;
		default:
			//step2.1 本地启动补丁包 
			startLocalPatchSafely(context,mainVersion);
			break;
		}
	}
	
	private static final void deleteFile(String path){
		// Null or empty paths and anything that is not a regular file are ignored; the delete
		// result is not checked.
		if(TextUtils.isEmpty(path))
			return;
		
		File patch = new File(path);
		if (patch.isFile() && patch.exists()) {
			patch.delete();
			Log.d(logTag, "deleteHotPatchFile "+path);
		}
	}
	
	/**
	 * 将字节数组写入到文件
	 * @param bytes
	 * @param dirctoryPath  目录不存在会自动创建
	 * @param fileName
	 */
	private final static void writeBytesToFile(byte[] bytes,final String dirctoryPath,final String fileName){
		// Empty input writes nothing, and an existing file of the same name is replaced. IO errors
		// are only logged, so the caller learns of a failed write only through the later MD5
		// check.
		if(bytes ==null || bytes.length<=0)
			return;
		
		//创建目录
		File dirFile = new File(dirctoryPath);
		if(!dirFile.exists())
			dirFile.mkdirs();
		
		//创建文件
		File file = new File(dirctoryPath,fileName);
		if (file.exists()) {
			file.delete();
		} 
		
		FileOutputStream fos = null ;
		try {
			fos = new FileOutputStream(file);
			fos.write(bytes);
			fos.flush();
			
		} catch (FileNotFoundException e) {
			Log.w("WxException", e);
			Log.e("WxException", e.getMessage(), e);
		} catch (IOException e) {
			Log.w("WxException", e);
			Log.e("WxException", e.getMessage(), e);
		}finally{
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e("WxException", e.getMessage(), e);
				}
			}
		}
	}
	
	/**
	 * 启动本地补丁包.<br>
	 * 在主线程调用时开一个新线程执行,否则直接执行.
	 *@param mainVersionStr 主包版本号
	 */
	private void startLocalPatchSafely(final Context context,final String mainVersionStr) {
		// On the main thread, file reads and patch loading move to a new thread; elsewhere they
		// run in the caller's thread.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					startLocalHotPatch(context,mainVersionStr);
				}
			}).start();
		} else {
			startLocalHotPatch(context,mainVersionStr);
		}
	}
	
	/**
	 * 先读取版本号以及补丁包信息，校验通过后装载本地补丁包
	 * @param mainVersionStr 主包版本号
	 */
	private static final boolean startLocalHotPatch(final Context context,final String mainVersionStr) {
		Log.d(logTag, "startLocalHotPatch!");
		// Returning false makes applyPatchOrUpdate go on to the remote check.
		if (!PatchSupportChecker.isSupported()) {
			return false;
		}

		final SharedPreferences perfs = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true, so a missing flag does not block; false is stored after a failed load,
		// and until a new download succeeds the local patch stays disabled.
		if (!perfs.getBoolean("openim_use_support", true)) {
			//先判断说否可用
			XposedBridge.unhookAllMethods();
			return false;
		}
		
		// For example, after the app moves from main version "1.0" to "1.1", a patch recorded for
		// "1.0" is deleted. The stored keys keep the old version, so this check fails until a new
		// download rewrites them.
		if(!mainVersionStr.equals(perfs.getString("im_package_main_version", ""))){
			//本地补丁版本信息（与主版本不对应）
			deleteFile(getPatchPath(context));
			return false;
		}

		SharedPreferences mPatchimp = PreferenceManager
				.getDefaultSharedPreferences(context);
		String mPath = getPatchPath(context);
		// A failed MD5 check clears mPath, so the method returns false and the caller falls
		// through to the remote check.
		if (!PatchValidator
				.isValid(mPath, mPatchimp.getString(mPath, ""))) {
			mPath = null;
		}
		if (TextUtils.isEmpty(mPath)) {
			Log.d(logTag, "not find LocalHotPatch!");
			return false;
		}
		
		// The load result is written back, so a patch that fails to load disables itself for later
		// starts.
		boolean loadRet = loadPatch(context,mPath);
		SharedPreferences.Editor editor = perfs.edit();
		editor.putBoolean("openim_use_support", loadRet);
		editor.commit();
		return loadRet;
	}
	
	/**
	 * 获取补丁包的路线
	 * @param context
	 * @return
	 */
	private static final String getPatchPath(Context context){
		SharedPreferences perfs =  PreferenceManager.getDefaultSharedPreferences(context);
		// Returns "" when nothing is stored, which deleteFile ignores.
		return perfs.getString("im_package_path", "");
	}
	
	private static final boolean loadPatch(Context context,String path){
		Log.d(logTag, "loadPatch+"+path);
		// Hooks installed by a previously loaded patch are removed before the new one is applied.
		XposedBridge.unhookAllMethods();
		PatchResult result = PatchLoader.load(context, path);
		if (result.isSuccess()) {
			Log.d(logTag, "patch success!");
			SharedPreferences perfs = PreferenceManager.getDefaultSharedPreferences(context);
			// Without a stored patch version, 0 is used.
			String patchVer = String.valueOf(perfs.getInt("im_package_patch_version", 0));
			// 加载补丁包成功后，读取版本号
			String mainVer = perfs.getString("im_package_main_version",
					"");

			Properties properties = new Properties();
			properties.setProperty("mainVersion", mainVer);
			properties.setProperty("patchVersion", patchVer);
			properties.setProperty("time", String.valueOf(System.currentTimeMillis()));
			
		} else {
			Log.d(logTag, "patch error is " + result.getErrorCode() + "-----"
					+ result.getException().getMessage());
		}
		return result.isSuccess();
	}
	
	/**
	 * These values match the retcode field of the server's JSON.
	 */
	private static final int RetCode_NoPatch 			= 0;	//无补丁包需要更新
	private static final int RetCode_DownPatch			= 1;	//需要下载补丁包
	private static final int RetCode_InvalidPatch		= 2;	//停止使用补丁包
	
	private final static String logTag = "HotPatchPackageManager";
	
	/**异步尝试补丁包加载与更新*/
	public final void applyPatchOrUpdate(final Context context,final String url,final String mainVersion){
		// Same thread rule as startLocalPatchSafely: on the main thread the local check and any
		// fetch move to a new thread.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					//step1.本地补丁启动检查
					if(! startLocalHotPatch(context,mainVersion)){
						//step2.如果本地补丁启动失败.则检查远程网络
						fetchPatchIfDue(context,url,null,mainVersion);
					}
				}
			}).start();
		} else {
			//step1.本地补丁启动检查
			if(! startLocalHotPatch(context,mainVersion)){
				//step2.如果本地补丁启动失败.则检查远程网络
				fetchPatchIfDue(context,url,null,mainVersion);
			}
		}
	}
	
	public final void fetchPatchIfDue(final Context context,final String url,final Map<String,String> params,final String mainVersion){
		// A null policy means no remote check ever runs; when due, the network work always gets
		// its own thread, even if the caller is already off the main thread.
		if(updatePolicy !=null && updatePolicy.isUpdateDue()){
			//如果远程网络到期,则检查远程网络
			new Thread(new Runnable() {
				@Override
				public void run() {
					checkAndApplyPatch(context,url,params,mainVersion);
				}
			}).start();
		}
	}
}
