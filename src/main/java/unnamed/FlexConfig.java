/*
 * Holds the container-wide settings of the flex layout: the axis selector, wrap flags, default
 * grow factor, gravity, reverse flag, paddings, measured size and line limit. The main and cross
 * getters pick width or height and start or end padding by orientation, where 0 makes width the
 * main axis and the only other storable value, 1, makes height the main axis.
 */
package unnamed;

import android.view.Gravity;

/**
 * 最基础的配置类
 */

public final class FlexConfig {

    /**
     * 主轴
     */
    private int orientation;


    /**
     * Kept apart from canWrap; the line splitting in FlexLayout.collectLines consults only
     * canWrap.
     */
    private boolean wrapEnabled;


    /**
     * 子项的伸缩因素
     */
    private float flexGrow;


    /**
     * 布局的对齐行为
     */
    private int gravity;

    /**
     * 是否启用反向布局
     */
    private int reverseLayout;

    /**
     * 是否允许子项折行
     */
    private boolean canWrap;

    /**
     * 视图的填充
     */
    private int paddingStart;
    private int paddingEnd;

    /**
     * 测量尺寸
     */
    private int width;
    private int height;

    /**
     * 最大行数
     */
    private int maxLines;

    /**
     * 默认的flex config
     */
    public FlexConfig() {
        // Defaults: horizontal main axis, no default grow, NO_GRAVITY, no reversal, wrapping
        // allowed and maxLines 0, which collectLines treats as no limit; size and paddings stay 0.
        setOrientation(0);
        setWrapEnabled(false);
        setFlexGrow(0);
        setGravity(Gravity.NO_GRAVITY);
        setReverseLayout(0);
        setCanWrap(true);
        setMaxLines(0);

    }

    public boolean isWrapEnabled() {
        return wrapEnabled;
    }

    public void setWrapEnabled(boolean wrapEnabled) {
        this.wrapEnabled = wrapEnabled;
    }

    /**
     * 设置弹性系数，如果为负值就设置为0
     */
    public void setFlexGrow(float flexGrow) {
        // Negative input is clamped, so -1.5 is stored as 0.
        this.flexGrow = Math.max(0, flexGrow);
    }

    public int getReverseLayout() {
        return reverseLayout;
    }

    public float getFlexGrow() {
        return this.flexGrow;
    }

    /**
     * 获取对齐行为
     */
    public int getGravity() {
        return this.gravity;
    }

    /**
     * 设置子项的对齐行为
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * 设置是否需要反向
     */
    public void setReverseLayout(int reverseLayout) {
        if (reverseLayout == 1) {
            this.reverseLayout = reverseLayout;
        } else {
            this.reverseLayout = 0;
        }

    }

    /**
     * 获取排列方向
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * 设置排列方向
     */
    public void setOrientation(int orientation) {
        // Only 1 is kept, selecting height as the main axis; any other value, such as 2 or -1,
        // stores 0, and setReverseLayout normalises the same way.
        if (orientation == 1) {
            this.orientation = orientation;
        } else {
            this.orientation = 0;
        }
    }


    /**
     * 设置宽
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * 设置高
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * 返回主轴的长度
     */
    public int getMainSize() {
        // With orientation 0, width 400 and height 300 this returns 400; after setOrientation(1)
        // it returns 300, and getCrossSize the reverse.
        return orientation == 0 ? width : height;
    }

    /**
     * 设置start padding
     */
    public void setPaddingStart(int paddingStart) {
        this.paddingStart = paddingStart;

    }

    /**
     * 返回交叉轴的长度
     */
    public int getCrossSize() {
        return orientation == 0 ? height : width;
    }

    /**
     * 设置end padding
     */
    public void setPaddingEnd(int paddingEnd) {
        this.paddingEnd = paddingEnd;
    }

    public void setCanWrap(boolean canWrap) {
        this.canWrap = canWrap;
    }

    public boolean isCanWrap() {
        return canWrap;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public int getMainStartPadding() {
        return orientation == 0 ? paddingStart : paddingEnd;
    }

    public int getMainEndPadding() {
        return orientation == 0 ? paddingEnd : paddingStart;
    }

    public int getMaxLines() {
        return maxLines;
    }
}
