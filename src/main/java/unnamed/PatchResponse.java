package unnamed;

/**
 * 补丁服务端返回结果,返回数据格式<br>
 * <code><pre>
{
retcode: 1, //0-无,1-下载,2-停用
url:"",
md5:"",//md5校验
patchver: 1234
}
  </pre></code>
 *
 */
public final class PatchResponse {
	
	/**
	 * 返回码
	 */
	public int retCode;
	
	/**
	 * 补丁包的下载地址
	 */
	public String url;
	
	/**
	 * 补丁包校验值md5
	 */
	public String md5;
	
	/**
	 * 补丁包版本
	 */
	public int patchVersion;
}
