package unnamed;

/**
 * 补丁包更新策略：由外部处理补丁更新逻辑<br>
 * 典型的是保存上次更新的时间与再次更新的周期
 *
 */
public interface UpdatePolicy {
	
	/**
	 * 识别是否需要更新
	 * @return true需要更新，否则为false
	 */
	public boolean isUpdateDue();
	
	/**
	 * 记录本次更新的处理(典型的是时间点的处理)
	 */
	public void recordUpdateTime();
}
