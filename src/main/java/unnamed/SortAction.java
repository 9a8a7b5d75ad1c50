/*
 * Names the actions that make the participant list reload or re-sort.
 */
package unnamed;

/**
 * 参会人 列表处理行为
 *
 */
public enum SortAction {
    /**
     * 重新加载列表
     */
    RELOAD_SORT,

    TAKE_FLOOR_SORT,

    APPLY_FLOOR_SORT,

    /**
     * 入会状态改变
     */
    IN_CONF_STATUS_SORT,

    /**
     * 大小屏切换
     */
    SWITCH_BIG_SMALL_SORT,

    POLL_SORT,

    /**
     * 视频状态改变
     */
    VIDEO_STATUS
}
