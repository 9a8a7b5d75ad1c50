package unnamed;

import java.util.Map;

/**
 * 用于获取补丁包并下载包文件的类
 * 
 */
public interface DataFetcher {

	/**
	 * 获取链接地址的数据
	 * 
	 * @param url
	 *            获取数据的链接地址
	 * @param params
	 *            请求参数
	 * @return 字节数据，可能为null
	 */
	public  byte[] fetchData(String url,Map<String,String> params);
}
