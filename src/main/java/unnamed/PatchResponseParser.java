/*
 * Turns the server's response bytes into a PatchResponse: the bytes are decoded with the platform
 * default charset and parsed as JSON. retcode is always read, while url, md5 and patchver are
 * required only when retcode is 1. parse returns 0 on success or -1, and getResult returns the
 * object from the last parse.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析Json格式的补丁返回数据
 * 
 *
 */
public class PatchResponseParser {

	private PatchResponse result;
	
	/**
	 * 解析Json格式的补丁返回数据
	 * @param data 获取的字节码数据
	 * @return 成功返回0，失败返回-1
	 */
	public final int parse(byte[] data){
		if(data == null || data.length <=0)
			return -1;
		
		String dataStr = new String(data);
		if(TextUtils.isEmpty(dataStr)){
			return -1;
		}
		
		try {
			JSONObject jsonObject = new JSONObject(dataStr);
			
			result = new PatchResponse();
			result.retCode = jsonObject.getInt("retcode");
			
			// For any other code url and md5 stay null and patchVersion stays 0.
			if(result.retCode == 1){
				//成功且有新版
				result.url = jsonObject.getString("url");
				result.md5 = jsonObject.getString("md5");
				result.patchVersion = jsonObject.getInt("patchver");
			}
		} catch (JSONException e) {
			Log.e(logTag, "parser json text:"+dataStr+" ----cause error:"+e.getMessage());
			return -1;
		}
		return 0;
	}
	
	public final PatchResponse getResult() {
		return result;
	}

	private final static String logTag = PatchResponseParser.class.getSimpleName();
}
