/*
 * Keeps the items of one flex line with running totals that insertItem updates: mainUsed adds each
 * item's main size and margin, while crossSize keeps the largest cross size plus margin.
 * FlexLayout fills lines through addItem or insertItem, asks canFit when wrapping is on, and later
 * overwrites the totals and offsets while aligning.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * 表示 FlexLayout 的一行
 */
public final class FlexLine {

    /**
     * Its main size is the capacity canFit checks against.
     */
    private final FlexConfig config;
    /**
     * 当前行的子项
     */
    private final List<FlexItem> items = new ArrayList<>();
    /**
     * 主轴尺寸，交叉尺寸
     */
    private int mainUsed;
    private int crossSize;
    /**
     * 行或列从父级开始的偏移量
     */
    private int crossOffset;

    private int mainOffset;

    public FlexLine(FlexConfig config) {
        this.config = config;
        crossOffset = 0;
        mainOffset = 0;
    }

    /**
     * 添加项目到当前行末尾
     */
    public void addItem(FlexItem item) {
        insertItem(this.items.size(), item);
    }

    /**
     * 在给定位置添加项目到该行。
     */
    public void insertItem(int index, FlexItem item) {
        // Totals use the item's sizes at insert time; later size changes, or removing items from
        // the list getItems returns, do not update them.
        this.items.add(index, item);

        //主轴
        mainUsed += item.getMainSize() + item.getMainMargin();
        //交叉轴
        crossSize = Math.max(crossSize, item.getCrossSize() + item.getCrossMargin());
    }

    /**
     * 检查项目能否装进这一行
     */
    public boolean canFit(FlexItem item) {
        // An exact fit passes: capacity 300, used 200 and an item of 90 plus margin 10 gives 300
        // <= 300.
        return mainUsed + item.getMainSize() + item.getMainMargin() <= config.getMainSize();
    }

    /**
     * 返回该行项目集合
     */
    public List<FlexItem> getItems() {
        return items;
    }

    /**
     * 设置交叉轴方向的偏移量
     */
    public void setCrossOffset(int offset) {
        this.crossOffset = offset;
    }

    /**
     * @return 返回交叉轴方向的偏移量
     */
    public int getCrossOffset() {
        return crossOffset;
    }

    /*
        返回交叉轴的长度
     */
    public int getCrossSize() {
        return crossSize;
    }


    public void setMainOffset(int mainOffset) {
        this.mainOffset = mainOffset;
    }

    public int getMainUsed() {
        return mainUsed;
    }

    public int getMainOffset() {
        return mainOffset;
    }


    public void setCrossSize(int crossSize) {
        this.crossSize = crossSize;
    }

    public void setMainUsed(int mainUsed) {
        this.mainUsed = mainUsed;
    }

    /**
     * 行或列的偏移量
     */
    public int getMainAxisOffset() {
        // Orientation 0 returns mainOffset, otherwise crossOffset; getCrossAxisOffset returns the
        // other.
        return this.config.getOrientation() == 0 ? mainOffset : crossOffset;
    }

    public int getCrossAxisOffset() {
        return this.config.getOrientation() == 0 ? crossOffset : mainOffset;
    }
}
