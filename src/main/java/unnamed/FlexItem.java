/*
 * Records the layout state of one child View: measured width and height, margins, main and cross
 * positions, grow factor, alignSelf and a forced line break. Main and cross accessors translate to
 * width or height and to margin pairs by reading the shared FlexConfig's orientation on each call,
 * so a later orientation change redirects them. FlexLine sums the sizes and margins on insert, and
 * FlexLayout writes positions and final sizes back.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;

/**
 * 一个子项，这里是可以被布置的，这里的每一个属性都与View参数中的属性十分相似
 */
public final class FlexItem {
    /**
     * Shared with the container's lines and layout; only its orientation is read here.
     */
    private final FlexConfig config;
    private final View view;

    /**
     * 子项的测量尺寸
     */
    private int measuredWidth;
    private int measuredHeight;

    /**
     * 子项当前的位置 ,主轴位置，交叉轴位置
     */
    private int mainPosition;
    private int crossPosition;

    /**
     * 上下左右
     */
    private int marginTop;
    private int marginBottom;
    private int marginStart;
    private int marginEnd;

    /**
     * 弹性因数
     */
    private float flexGrow;

    /**
     * alignSelf属性
     */
    private int alignSelf;

    /**
     * 强制新起一行
     */
    private boolean forcesNewLine;


    /**
     * flexGrow and alignSelf start at 0, so a new item counts as having its own grow of 0 and no
     * alignSelf.
     */
    public FlexItem(FlexConfig config, View view) {
        this.config = config;
        this.view = view;
    }

    public int getMainSize() {
        return config.getOrientation() == 0 ? measuredWidth : measuredHeight;
    }

    /**
     * Orientation 0 writes measuredWidth, otherwise measuredHeight; setCrossSize writes the other
     * one.
     */
    public void setMainSize(int mainSize) {
        if (config.getOrientation() == 0) {
            this.measuredWidth = mainSize;
        } else {
            this.measuredHeight = mainSize;
        }
    }

    /**
     * Orientation 0 gives start + end, so margins 4 and 6 give 10; otherwise top + bottom.
     */
    public int getMainMargin() {
        return config.getOrientation() == 0
                ? (marginStart + marginEnd)
                : (marginTop + marginBottom);
    }

    public int getCrossSize() {
        return config.getOrientation() == 0 ? measuredHeight : measuredWidth;
    }

    public void setCrossSize(int crossSize) {
        if (config.getOrientation() == 0) {
            this.measuredHeight = crossSize;
        } else {
            this.measuredWidth = crossSize;
        }
    }

    /**
     * Return the margins in the cross direction
     */
    public int getCrossMargin() {
        return config.getOrientation() == 0
                ? (marginTop + marginBottom)
                : (marginStart + marginEnd);
    }

    public float getFlexGrow() {
        return flexGrow;
    }

    public void setFlexGrow(float flexGrow) {
        this.flexGrow = flexGrow;
    }

    /**
     * Returns true if flex grow defined for an item
     */
    public boolean hasFlexGrow() {
        // Any non-negative value counts, the default 0 included, so FlexLayout uses the config's
        // grow only for items set to a negative value.
        return this.flexGrow >= 0f;
    }

    /**
     * 设置主轴位置
     */
    public void setMainPosition(int mainPosition) {
        this.mainPosition = mainPosition;
    }

    /**
     * 返回一个子项当前的位置
     */
    public int getMainPosition() {
        return  this.mainPosition;
    }

    /**
     * Returns true if alignSelf is defined for an item
     */
    public boolean hasAlignSelf() {
        // NO_GRAVITY is 0, so the default alignSelf of 0 means not defined and the container
        // gravity applies.
        return this.alignSelf != Gravity.NO_GRAVITY;
    }

    public int getAlignSelf() {
        return this.alignSelf;
    }

    /**
     * Update the align self for an item
     */
    public void setAlignSelf(int alignSelf) {
        this.alignSelf = alignSelf;
    }

    public boolean isForcesNewLine() {
        return forcesNewLine;
    }

    public void setForcesNewLine(boolean forcesNewLine) {
        this.forcesNewLine = forcesNewLine;

    }

    public View getView() {
        return view;
    }

    public int getMeasuredWidth() {
        return this.measuredWidth;
    }

    public void setMeasuredWidth(int measuredWidth) {
        this.measuredWidth = measuredWidth;
    }

    public int getMeasuredHeight() {
        return this.measuredHeight;
    }

    public void setMeasuredHeight(int measuredHeight) {
        this.measuredHeight = measuredHeight;
    }

    /**
     * 设置交叉轴位置
     */
    public void setCrossPosition(int crossPosition) {
        this.crossPosition = crossPosition;
    }

    public int getCrossPosition() {
        return this.crossPosition;
    }

    /**
     * Update the margins for an item
     */
    public void setMargins(int marginStart, int marginTop, int marginEnd, int marginBottom) {
        this.marginStart = marginStart;
        this.marginTop = marginTop;
        this.marginEnd = marginEnd;
        this.marginBottom = marginBottom;
    }

    public int getPositionAlongMain() {
        // Orientation 0 returns mainPosition, otherwise crossPosition: with orientation 1, main 50
        // and cross 10 this returns 10, while getPositionAlongCross returns 50.
        return this.config.getOrientation() == 0 ?
                this.mainPosition : this.crossPosition;
    }

    public int getPositionAlongCross() {
        return this.config.getOrientation() == 0 ?
                this.crossPosition : this.mainPosition;
    }
}
