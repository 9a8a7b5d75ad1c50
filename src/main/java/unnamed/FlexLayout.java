/*
 * Arranges FlexItems into lines and positions them through static methods over the caller's lists.
 * collectLines splits items greedily into FlexLines, assignOffsets stacks lines along the cross
 * axis and items along the main axis. alignLines then spreads leftover cross space over the lines,
 * places each line by the container gravity and aligns its items, sharing leftover main space by
 * grow weight. alignLines reads the offsets and positions assignOffsets writes, so the calls must
 * come in that order.
 */
package unnamed;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View.MeasureSpec;

import java.util.List;

/**
 * 具有不同布局方向和重力，负责排列和布置项目的算法
 */

public final class FlexLayout {


    /**
     * 根据子项在所在行中的顺序，分配一个主轴参数
     *
     * @param flexLines 待处理的行
     */
    public static void assignOffsets(List<FlexLine> flexLines) {
        // Positions are running sums without any gap: lines with cross sizes 40 and 60 get offsets
        // 0 and 40, and items with main size 100, margin 10, then 50 get positions 0 and 110.
        int numberOfLines = flexLines.size();
        int crossOffset = 0;
        for (int i = 0; i < numberOfLines; i++) {
            FlexLine line = flexLines.get(i);
            line.setCrossOffset(crossOffset);
            //在下一行添加交叉轴方向偏移量，作为当前行的高度
            crossOffset += line.getCrossSize();

            List<FlexItem> items = line.getItems();
            int numberOfItems = items.size();
            int mainOffset = 0;

            for (int j = 0; j < numberOfItems; j++) {
                FlexItem item = items.get(j);
                item.setMainPosition(mainOffset);
                //在下一个子项添加主轴方向偏移量
                mainOffset += item.getMainSize() + item.getMainMargin();
            }
        }
    }


    /**
     * 在拉伸或移动后调整交叉轴的子项
     * <p>
     * 剩余的区域将均匀地分配给每一行，如果剩余空间的长度小于0，则按0处理。
     *
     * @param measuredHeight 测量的高度
     */
    public static void alignLines(List<FlexLine> flexLines, int containerWidth, int measuredHeight, FlexConfig config) {
        //最后一行的偏移和尺寸确定剩余空间的大小
        int numberOfLines = flexLines.size();
        if (numberOfLines > 0) {
            FlexLine lastLine = flexLines.get(numberOfLines - 1);
            // Free space is what lies beyond the end of the last line: measuredHeight 200 with
            // lines at 0/40 and 40/60 leaves 200 - 100 = 100; an empty list does nothing.
            int remainingSpace =
                    measuredHeight - (lastLine.getCrossOffset() + lastLine.getCrossSize());
            // 如果剩余空间小于0，则取0
            remainingSpace = remainingSpace < 0 ? 0 : remainingSpace;

            int offset = 0;
            int numberOfRemainingItems = numberOfLines;
            for (int i = 0; i < numberOfLines; i++) {
                FlexLine l = flexLines.get(i);
                int weight = 1;
                int size = l.getMainUsed();
                int gravity = getItemGravity(null, config);
                int crossSize = l.getCrossSize();
                // The division is integer, so Math.round has no effect, and each line takes its
                // share of what is still left: 101 over two lines gives 50, then 51, so all free
                // space is used.
                int blockHeight = Math.round(remainingSpace * weight / numberOfRemainingItems);
                int insetBlockHeight = blockHeight;
                //拉伸的尺寸
                remainingSpace -= insetBlockHeight;
                numberOfRemainingItems--;

                //这个dummyRect作为一条参考线
                Rect dummyRect = new Rect();
                // The reference box spans the container width and this line's height plus its
                // share, starting after the shares already handed out; a TOP gravity leaves
                // outRect.top at offset, so with shares of 50 the second line moves from 40 to 90.
                dummyRect.top = offset;
                dummyRect.left = 0;
                dummyRect.right = containerWidth;
                dummyRect.bottom = crossSize + insetBlockHeight + offset;
                Rect outRect = new Rect();
                Gravity.apply(gravity, size, crossSize, dummyRect, outRect);
                // block的偏移量
                offset += insetBlockHeight;
                //加上Line的偏移量
                l.setMainOffset(l.getMainOffset() + outRect.left);
                l.setCrossOffset(l.getCrossOffset() + outRect.top);
                // Width and height equal mainUsed and crossSize unless the gravity has FILL bits,
                // which stretch them to the box, and the widened mainUsed then becomes the space
                // alignItemsInLine shares out.
                l.setMainUsed(outRect.width());
                l.setCrossSize(outRect.height());
                //Each item
                alignItemsInLine(l, config);
            }
        }
    }


    private static void alignItemsInLine(FlexLine line, FlexConfig config) {
        List<FlexItem> items = line.getItems();
        int numberOfItems = items.size();

        if (numberOfItems > 0) {
            float totalFlexGrow = 0;
            //计算权重
            for (int i = 0; i < numberOfItems; i++) {
                FlexItem child = items.get(i);
                totalFlexGrow += getItemWeight(child, config);
            }
            // Without positive total weight the even split below is used; with the default item
            // grow of 0 everywhere that is the case.
            boolean hasFlexGrow = totalFlexGrow > 0;

            FlexItem lastItem = items.get(numberOfItems - 1);
            int size = line.getMainUsed();
            // If item sizes are unchanged since collectLines and assignOffsets, mainUsed equals
            // the last item's end, so the space to share is 0 unless alignLines widened the line.
            int remainingSpace =
                    size - (lastItem.getMainPosition() + lastItem.getMainSize() + lastItem.getMainMargin());
            int offset = 0;
            //一个样式，改变项目宽高比以填充其容器
            for (int i = 0; i < numberOfItems; i++) {
                FlexItem child = items.get(i);
                float weight = getItemWeight(child, config);
                int gravity = getItemGravity(child, config);
                // Even split with the remainder going to later items: 90 over four items gives 22,
                // 22, 23 and 23.
                int insetBlockWidth = remainingSpace / (numberOfItems - i);
                if (hasFlexGrow) {
                    // Weighted share; lowering totalFlexGrow lets the last weighted item take the
                    // rest: 100 with weights 1 and 2 gives round(33.3) = 33, then 67.
                    insetBlockWidth = Math.round(remainingSpace * weight / totalFlexGrow);
                    totalFlexGrow -= weight;
                }
                remainingSpace -= insetBlockWidth;

                int mainSizeWithMargin = child.getMainSize() + child.getMainMargin();
                int crossSizeWithMargin = child.getCrossSize() + child.getCrossMargin();
                Rect dummyRect = new Rect();
                dummyRect.top = 0;
                dummyRect.left = offset;
                dummyRect.right = mainSizeWithMargin + insetBlockWidth + offset;
                dummyRect.bottom = line.getCrossSize();
                Rect outRect = new Rect();
                Gravity.apply(gravity, mainSizeWithMargin, crossSizeWithMargin,
                        dummyRect, outRect);

                // outRect.left already includes the shares of earlier items, so each item moves by
                // those plus its own gravity shift; crossPosition is relative to the line, since
                // the box starts at top 0, and the sizes written back drop the margins again.
                child.setMainPosition(outRect.left + child.getMainPosition());
                child.setCrossPosition(outRect.top);
                child.setMainSize(outRect.width() - child.getMainMargin());
                child.setCrossSize(outRect.height() - child.getCrossMargin());
                offset += insetBlockWidth;
            }
        }
    }

    public static int resolveMeasureSpec(int measureSpec, int measuredSize, int fallbackSize) {
        // measureSpec is compared directly with the mode constants, so callers pass the mode, such
        // as MeasureSpec.getMode returns. EXACTLY takes measuredSize, AT_MOST the smaller one
        // (measured 300, fallback 200 gives 200), anything else the fallback.
        int resolvedSpec = fallbackSize;
        int mode = measureSpec;
        switch (mode) {
            case MeasureSpec.EXACTLY:
                resolvedSpec = measuredSize;
                break;
            case MeasureSpec.AT_MOST:
                resolvedSpec = Math.min(fallbackSize, measuredSize);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                break;
        }
        return resolvedSpec;
    }

    private static float getItemWeight(FlexItem flexItem, FlexConfig config) {
        return flexItem.hasFlexGrow() ? flexItem.getFlexGrow() : config.getFlexGrow();
    }

    /* Resolve the Gravity for the item */
    private static int getItemGravity(FlexItem flexItem, FlexConfig config) {
        // alignSelf, when set, replaces the container gravity; after resolving both, empty
        // horizontal or vertical parts come from the container, then default to LEFT and TOP.
        // Container NO_GRAVITY with alignSelf CENTER_VERTICAL at orientation 0 gives
        // LEFT|CENTER_VERTICAL.
        int containerGravity = config.getGravity();
        int itemGravity = containerGravity;
        if (flexItem != null && flexItem.hasAlignSelf()) {
            itemGravity = flexItem.getAlignSelf();
        }
        itemGravity = resolveGravity(itemGravity, config);
        containerGravity = resolveGravity(containerGravity, config);

        if ((itemGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
            itemGravity |= containerGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        }
        if ((itemGravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            itemGravity |= containerGravity & Gravity.VERTICAL_GRAVITY_MASK;
        }
        if ((itemGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
            itemGravity |= Gravity.LEFT;
        }
        if ((itemGravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            itemGravity |= Gravity.TOP;
        }
        return itemGravity;
    }

    /* 在布局方向改变是会改变水平方向的方向 */
    private static int resolveGravity(int gravity, FlexConfig config) {
        // With orientation 1 and absolute gravity the horizontal and vertical bit groups swap
        // places through the axis shifts, so LEFT becomes TOP and CENTER_VERTICAL becomes
        // CENTER_HORIZONTAL; NO_GRAVITY stays 0.
        if (config.getOrientation() == 1 &&
                (gravity & Gravity.RELATIVE_LAYOUT_DIRECTION) == 0) {
            int horizontalGravity = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) >>
                    Gravity.AXIS_X_SHIFT;
            int verticalGravity = (gravity & Gravity.VERTICAL_GRAVITY_MASK) >>
                    Gravity.AXIS_Y_SHIFT;
            gravity = 0 | horizontalGravity << Gravity.AXIS_Y_SHIFT |
                    verticalGravity << Gravity.AXIS_X_SHIFT;
        }
        // With reverse layout and the relative bit, the LEFT and RIGHT bits are exchanged with
        // each other and the vertical part is kept.
        if (config.getReverseLayout() == 1 &&
                (gravity & Gravity.RELATIVE_LAYOUT_DIRECTION) != 0) {
            // Only the vertical part and the swapped side survive and the relative bit is dropped,
            // so START, the relative bit plus LEFT, becomes plain RIGHT.
            int computedGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

            if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
                computedGravity |= Gravity.RIGHT;
            }
            if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                computedGravity |= Gravity.LEFT;
            }
            gravity = computedGravity;
        }
        return gravity;
    }

    /* 收集一个项目集，并将它们分成几行，采用直接贪心算法。*/
    public static void collectLines(List<FlexItem> items, List<FlexLine> flexLines, FlexConfig config) {

        // A first line is always appended, so even an empty item list yields one empty line;
        // flexLines is not cleared and its existing entries count toward maxLines.
        FlexLine line = new FlexLine(config);
        flexLines.add(line);

        int numberOfItems = items.size();
        for (int i = 0; i < numberOfItems; i++) {

            FlexItem child = items.get(i);
            boolean forcedNewLine = child.isForcesNewLine();
            boolean canFitInTheLine = !config.isCanWrap() || line.canFit(child);
            boolean addNewLine = forcedNewLine || !canFitInTheLine;

            // 如果已达到最大行数，则停止分配
            int totalLines = flexLines.size();
            // Reaching maxLines stops the loop, so this item and all later ones are left out of
            // every line.
            if (addNewLine && config.getMaxLines() > 0 && totalLines == config.getMaxLines()) {
                break;
            }
            if (addNewLine) {
                //创建一个新的行
                line = new FlexLine(config);
                // Reversal flips lines for orientation 1, by prepending each new line, and items
                // within a line for orientation 0, by inserting at index 0.
                if (config.getOrientation() == 1 &&
                        config.getReverseLayout() == 1) {
                    flexLines.add(0, line);
                } else {
                    flexLines.add(line);
                }
            }
            if (config.getOrientation() == 0 &&
                    config.getReverseLayout() == 1) {
                line.insertItem(0, child);
            } else {
                line.addItem(child);
            }
        }
    }

}
