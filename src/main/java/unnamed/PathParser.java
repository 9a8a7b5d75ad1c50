/*
 * Turns SVG-style path data into Android Path calls. parsePathData cuts the string into one
 * PathDataNode per command letter, using findCommandEnd to find the letters and parseFloats with
 * extract to split out the numbers. toPath then replays the nodes in order into a target Path,
 * carrying the current point, the last control point and the subpath start from node to node.
 * Elliptical arcs go through drawArc, which finds the arc's center and angles, and through
 * drawArcSegment, which draws the arc as cubic Bézier pieces. deepCopy gives each node its own
 * parameter array.
 */
package unnamed;

import android.graphics.Path;
import android.util.Log;

import java.util.ArrayList;

final class PathParser {

    /**
     * 解析path的一个节点
     */
    public static final class PathDataNode {

        /**
         * The command letter as it appeared in the string; its case decides whether toPath reads
         * absolute (upper) or relative (lower) coordinates.
         */
        char type;
        /**
         * A flat list of the command's numbers, which toPath consumes in groups whose size depends
         * on type.
         */
        float[] params;

        /**
         * Keeps the given array itself, not a copy.
         */
        PathDataNode(char type, float[] params) {
            this.type = type;
            this.params = params;
        }

        PathDataNode(PathDataNode n) {
            this.type = n.type;
            // params is copied with copyOf, so changing the copy leaves the source node untouched;
            // n.params must not be null here.
            this.params = PathParser.copyOf(n.params, n.params.length);
        }

        /**
         * 将节点数组中的指令依次绘制到target中
         *
         * @param node   节点数组
         * @param target 绘制的目标路径
         */
        public static void toPath(PathDataNode[] node, Path target) {
            //当前点坐标
            float currentX = 0;
            float currentY = 0;
            //上一个控制点坐标，用于s、t等平滑指令计算镜像控制点
            float currentXForSmooth = 0;
            float currentYForSmooth = 0;
            //当前子路径的起始点，z指令闭合后回到此点
            float movePathStartPointX = 0;
            float movePathStartPointY = 0;
            //上一个指令，用于s和t判断是否需要镜像控制点，最初的默认值为m
            char lastInstruction = 'm';
            //依次保存当前点、控制点、子路径起始点，在节点之间传递
            float[] oldCoordinates = new float[6];

            // State starts at zero, so a leading relative m is measured from (0,0). oldCoordinates
            // is read at the top of each node and written at the bottom, so every node starts
            // where the previous one ended.
            for (int i = 0; i < node.length; i++) {
                //当前指令
                char cInstruction = node[i].type;
                //当前指令的参数
                float[] currentCoordinate = node[i].params;
                currentX = oldCoordinates[0];
                currentY = oldCoordinates[1];
                currentXForSmooth = oldCoordinates[2];
                currentYForSmooth = oldCoordinates[3];
                movePathStartPointX = oldCoordinates[4];
                movePathStartPointY = oldCoordinates[5];
                //每组参数的个数
                int cLength = 2;
                // cLength is how many numbers one group takes, and the inner loop steps through
                // params by it, so 'L 1 2 3 4' draws two lines. Letters without a case here (M, m,
                // L, l, T, t and any unknown letter) take pairs.
                switch (cInstruction) {
                    case 'z':
                    case 'Z':
                        // z carries no numbers, because parseFloats returns an empty array for it.
                        // The inner loop therefore does nothing, so the close and the reset of the
                        // current and control points to the subpath start all happen here.
                        target.close();
                        //闭合后新的path从子路径起始点开始
                        target.moveTo(movePathStartPointX, movePathStartPointY);
                        currentX = movePathStartPointX;
                        currentY = movePathStartPointY;
                        currentXForSmooth = movePathStartPointX;
                        currentYForSmooth = movePathStartPointY;
                        cLength = 2;
                        break;
                    case 'V':
                    case 'v':
                        cLength = 1;
                        break;
                    case 'H':
                    case 'h':
                        cLength = 1;
                        break;
                    case 'Q':
                    case 'q':
                    case 'S':
                    case 's':
                        cLength = 4;
                        break;
                    case 'C':
                    case 'c':
                        cLength = 6;
                        break;
                    case 'A':
                    case 'a':
                        cLength = 7;
                        break;
                    default:
                        cLength = 2;
                        break;
                }
                // If the params length is not a multiple of cLength, the last group indexes past
                // the array and throws ArrayIndexOutOfBoundsException. An unknown letter matches
                // no case below and draws nothing.
                for (int j = 0; j < currentCoordinate.length; j += cLength) {
                    switch (cInstruction) {
                        case 'm':
                            //m开始新的子路径，之后的坐标对按相对lineTo处理
                            currentX += currentCoordinate[j];
                            currentY += currentCoordinate[j + 1];
                            // Only the first pair of a node moves: from (0,0), 'm 1 1 2 2' moves
                            // to (1,1) and then draws a line to (3,3).
                            if (j > 0) {
                                //后续的坐标对
                                target.rLineTo(currentCoordinate[j], currentCoordinate[j + 1]);
                            } else {
                                //第一个坐标对作为子路径的起始点
                                target.rMoveTo(currentCoordinate[j], currentCoordinate[j + 1]);
                                // The subpath start is stored as an absolute point, so z can
                                // return to it with moveTo.
                                movePathStartPointX = currentX;
                                movePathStartPointY = currentY;
                            }
                            break;
                        case 'M':
                            //M同m一样，只是使用绝对坐标
                            currentX = currentCoordinate[j];
                            currentY = currentCoordinate[j + 1];
                            if (j > 0) {
                                target.lineTo(currentCoordinate[j], currentCoordinate[j + 1]);
                            } else {
                                target.moveTo(currentCoordinate[j], currentCoordinate[j + 1]);
                                movePathStartPointX = currentX;
                                movePathStartPointY = currentY;
                            }
                            break;
                        case 'l':
                            //l为相对坐标lineTo
                            currentX += currentCoordinate[j];
                            currentY += currentCoordinate[j + 1];
                            target.rLineTo(currentCoordinate[j], currentCoordinate[j + 1]);
                            break;
                        case 'L':
                            target.lineTo(currentCoordinate[j + 0], currentCoordinate[j + 1]);
                            currentX = currentCoordinate[j + 0];
                            currentY = currentCoordinate[j + 1];
                            break;
                        // Each arc group is rx, ry, x-axis rotation in degrees, large-arc flag,
                        // sweep flag, end x and end y, so the end point sits at j+5 and j+6. Any
                        // non-zero flag value counts as true.
                        case 'A':
                            //A为绝对坐标的圆弧指令
                            drawArc(target,
                                    currentX,
                                    currentY,
                                    currentCoordinate[j + 5],
                                    currentCoordinate[j + 6],
                                    currentCoordinate[j + 0],
                                    currentCoordinate[j + 1],
                                    currentCoordinate[j + 2],
                                    //判断当前坐标值是否为0/1
                                    currentCoordinate[j + 3] != 0,
                                    currentCoordinate[j + 4] != 0);
                            //更新对应的最新坐标值
                            currentX = currentCoordinate[j + 5];
                            currentY = currentCoordinate[j + 6];
                            //控制点记为圆弧终点
                            currentXForSmooth = currentX;
                            currentYForSmooth = currentY;
                            break;
                        // Only the end point is relative; radii, rotation and flags are used as
                        // given. From (10,10), an end of (5,0) gives an arc that ends at (15,10).
                        case 'a':
                            //与A同理，只不过变成相对坐标
                            drawArc(target,
                                    currentX,
                                    currentY,
                                    currentCoordinate[j + 5] + currentX,
                                    currentCoordinate[j + 6] + currentY,
                                    currentCoordinate[j + 0],
                                    currentCoordinate[j + 1],
                                    currentCoordinate[j + 2],
                                    currentCoordinate[j + 3] != 0,
                                    currentCoordinate[j + 4] != 0);
                            currentX += currentCoordinate[j + 5];
                            currentY += currentCoordinate[j + 6];
                            //控制点记为圆弧终点
                            currentXForSmooth = currentX;
                            currentYForSmooth = currentY;
                            break;
                        case 'Q':
                            target.quadTo(currentCoordinate[j + 0],
                                    currentCoordinate[j + 1],
                                    currentCoordinate[j + 2], currentCoordinate[j + 3]);
                            //记录控制点数据，主要用于T指令使用
                            currentXForSmooth = currentCoordinate[j + 0];
                            currentYForSmooth = currentCoordinate[j + 1];
                            currentX = currentCoordinate[j + 2];
                            currentY = currentCoordinate[j + 3];
                            break;
                        case 'q':
                            target.rQuadTo(currentCoordinate[j + 0], currentCoordinate[j + 1],
                                    currentCoordinate[j + 2], currentCoordinate[j + 3]);
                            // The control point is stored as an absolute point even though rQuadTo
                            // received it relative, so T and t can mirror it the same way they do
                            // after Q.
                            currentXForSmooth = currentX + currentCoordinate[j + 0];
                            currentYForSmooth = currentY + currentCoordinate[j + 1];
                            currentX += currentCoordinate[j + 2];
                            currentY += currentCoordinate[j + 3];
                            break;
                        case 'T':
                            //T只含终点坐标，控制点通过上一个控制点的镜像得到
                            //如果上一个指令不是Q、q、T或t，那么控制点就是当前点
                            float T_ctrlX = currentX;
                            float T_ctlrY = currentY;
                            // Mirroring follows only a quadratic command. For example, after Q 5 0
                            // 10 10 the current point is (10,10) and the stored control is (5,0),
                            // so the new control is (2·10-5, 2·10-0) = (15,20).
                            if (lastInstruction == 'q'
                                    || lastInstruction == 't'
                                    || lastInstruction == 'Q'
                                    || lastInstruction == 'T') {
                                T_ctrlX = 2 * currentX - currentXForSmooth;
                                T_ctlrY = 2 * currentY - currentYForSmooth;

                            }
                            target.quadTo(T_ctrlX, T_ctlrY, currentCoordinate[j + 0], currentCoordinate[j + 1]);
                            currentXForSmooth = T_ctrlX;
                            currentYForSmooth = T_ctlrY;
                            currentX = currentCoordinate[j + 0];
                            currentY = currentCoordinate[j + 1];
                            break;
                        case 't':
                            float t_xc = 0;
                            float t_yc = 0;
                            // Here the mirrored control is an offset from the current point, which
                            // is what rQuadTo expects: with current (10,10) and stored control
                            // (5,0) the offset is (5,10). Otherwise it stays (0,0), which puts the
                            // control on the current point.
                            if (lastInstruction == 'q'
                                    || lastInstruction == 't'
                                    || lastInstruction == 'Q'
                                    || lastInstruction == 'T') {
                                t_xc = currentX - currentXForSmooth;
                                t_yc = currentY - currentYForSmooth;
                            }
                            target.rQuadTo(t_xc, t_yc, currentCoordinate[j + 0], currentCoordinate[j + 1]);
                            // The control is stored back as an absolute point so the next smooth
                            // command sees the same form it would after Q.
                            currentXForSmooth = currentX + t_xc;
                            currentYForSmooth = currentY + t_yc;
                            //currentX和currentY的值为终点坐标的坐标累加
                            currentX += currentCoordinate[j + 0];
                            currentY += currentCoordinate[j + 1];
                            break;
                        case 'C':
                            target.cubicTo(currentCoordinate[j + 0], currentCoordinate[j + 1],
                                    currentCoordinate[j + 2], currentCoordinate[j + 3],
                                    currentCoordinate[j + 4], currentCoordinate[j + 5]);
                            currentX = currentCoordinate[j + 4];
                            currentY = currentCoordinate[j + 5];
                            // The second control point is kept because the next S or s reflects
                            // that one.
                            currentXForSmooth = currentCoordinate[j + 2];
                            currentYForSmooth = currentCoordinate[j + 3];
                            break;
                        case 'c':

                            target.rCubicTo(currentCoordinate[j + 0], currentCoordinate[j + 1],
                                    currentCoordinate[j + 2], currentCoordinate[j + 3],
                                    currentCoordinate[j + 4], currentCoordinate[j + 5]);
                            currentXForSmooth = currentX + currentCoordinate[j + 2];
                            currentYForSmooth = currentY + currentCoordinate[j + 3];
                            currentX += currentCoordinate[j + 4];
                            currentY += currentCoordinate[j + 5];
                            break;
                        case 'S':
                            float s_01x = currentX;
                            float s_01y = currentY;
                            // S mirrors only after a cubic command; after anything else, its first
                            // control point is the current point itself.
                            if (lastInstruction == 'c'
                                    || lastInstruction == 's'
                                    || lastInstruction == 'C'
                                    || lastInstruction == 'S') {
                                s_01x = 2 * currentX - currentXForSmooth;
                                s_01y = 2 * currentY - currentYForSmooth;
                            }
                            target.cubicTo(s_01x, s_01y,
                                    currentCoordinate[j + 0], currentCoordinate[j + 1],
                                    currentCoordinate[j + 2], currentCoordinate[j + 3]);
                            //保存第2个控制点，供下一个平滑指令计算镜像
                            currentXForSmooth = currentCoordinate[j + 0];
                            currentYForSmooth = currentCoordinate[j + 1];
                            currentX = currentCoordinate[j + 2];
                            currentY = currentCoordinate[j + 3];

                            break;
                        case 's':
                            //和S不同的点在于，s的第1个控制点是相对当前点的偏移
                            float s_01xrel = 0;
                            float s_01yrel = 0;
                            if (lastInstruction == 'c'
                                    || lastInstruction == 's'
                                    || lastInstruction == 'C'
                                    || lastInstruction == 'S') {
                                // The mirror is relative here: with current (10,10) and stored
                                // control (8,6), the first control offset is (2,4).
                                s_01xrel = currentX - currentXForSmooth;
                                s_01yrel = currentY - currentYForSmooth;
                            }
                            target.rCubicTo(s_01xrel, s_01yrel,
                                    currentCoordinate[j + 0], currentCoordinate[j + 1],
                                    currentCoordinate[j + 2], currentCoordinate[j + 3]);
                            currentXForSmooth = currentX + currentCoordinate[j + 0];
                            currentYForSmooth = currentY + currentCoordinate[j + 1];
                            currentX = currentX + currentCoordinate[j + 2];
                            currentY = currentY + currentCoordinate[j + 3];
                            break;
                        // V and H change one axis only and take the other coordinate from the
                        // tracked current point, so currentX and currentY must stay correct
                        // through every command.
                        case 'V':
                            target.lineTo(currentX, currentCoordinate[j + 0]);
                            currentY = currentCoordinate[j + 0];
                            break;
                        case 'v':
                            target.rLineTo(0, currentCoordinate[j + 0]);
                            currentY += currentCoordinate[j + 0];
                            break;
                        case 'H':
                            target.lineTo(currentCoordinate[j + 0], currentY);
                            currentX = currentCoordinate[j + 0];
                            break;
                        case 'h':
                            target.rLineTo(currentCoordinate[j + 0], 0);
                            currentX += currentCoordinate[j + 0];
                            break;
                    }
                    //记录上一个执行的指令
                    lastInstruction = cInstruction;
                }
                // The six state values are saved here and read back at the top of the next node.
                oldCoordinates[0] = currentX;
                oldCoordinates[1] = currentY;
                oldCoordinates[2] = currentXForSmooth;
                oldCoordinates[3] = currentYForSmooth;
                oldCoordinates[4] = movePathStartPointX;
                oldCoordinates[5] = movePathStartPointY;
                // lastInstruction is also set per group inside the loop, so a second group of S or
                // T in the same node mirrors the first group. Setting it here covers nodes with no
                // groups, such as z.
                lastInstruction = node[i].type;
            }
        }

        /**
         * 将圆弧转换成贝塞尔曲线添加到path中
         * @param path  添加的源路径
         * @param x0    圆弧起点坐标
         * @param y0
         * @param x1    圆弧终点坐标
         * @param y1
         * @param rx    x轴半径
         * @param ry    y轴半径
         * @param theta 旋转角度
         * @param largeArc  大圆弧标志
         * @param sweep 圆弧方向
         */
        private static void drawArc(Path path,
                                    float x0,
                                    float y0,
                                    float x1,
                                    float y1,
                                    float rx,
                                    float ry,
                                    float theta,
                                    boolean largeArc,
                                    boolean sweep) {

            //转换圆弧坐标之前，需要将角度转换为弧度
            double thetaD = Math.toRadians(theta);
            // The end points are rotated by -theta and divided by rx and ry. This turns the
            // ellipse into a unit circle in axis-aligned coordinates, and the center is found in
            // that space.
            double cosTheta = Math.cos(thetaD);
            double sinTheta = Math.sin(thetaD);

            // 第一步将起点旋转到椭圆的轴线上
            double x0p = (x0 * cosTheta + y0 * sinTheta) / rx;
            double y0p = (-x0 * sinTheta + y0 * cosTheta) / ry;
            double x1p = (x1 * cosTheta + y1 * sinTheta) / rx;
            double y1p = (-x1 * sinTheta + y1 * cosTheta) / ry;

            // 确保选择正确的圆弧大小和象限
            double dx = x0p - x1p;
            double dy = y0p - y1p;
            double xm = (x0p + x1p) / 2;
            double ym = (y0p + y1p) / 2;
            // dsq is the squared chord length in unit-circle space. A unit circle can pass through
            // both points only when dsq is at most 4.
            double dsq = dx * dx + dy * dy;
            // Equal end points define no arc, so nothing is drawn and the path's current point
            // stays where it was.
            if (dsq == 0.0) {
                Log.w("PathParser", " Points are coincident");
                return; // 起始点和终点重叠，跳过圆弧的绘制
            }
            // With disc = 1/dsq - 1/4, sqrt(disc) times the chord vector has length sqrt(1 -
            // dsq/4), which is the distance from the chord midpoint to the center. A negative
            // value means the chord is longer than the diameter 2.
            double disc = 1.0 / dsq - 0.25;
            if (disc < 0.0) {
                Log.w("PathParser", "Points are too far apart " + dsq);
                // The radii are scaled by sqrt(dsq)/1.99999 so the chord becomes just under a
                // diameter. For dsq = 9, adjust ≈ 1.500008, the new dsq ≈ 3.99996 and disc is
                // slightly positive, so the recursive call draws the arc.
                float adjust = (float) (Math.sqrt(dsq) / 1.99999);
                drawArc(path, x0, y0, x1, y1, rx * adjust,
                        ry * adjust, theta, largeArc, sweep);
                return; // 起始点和终点距离太远，放大半径后重新计算圆弧
            }
            double s = Math.sqrt(disc);
            double sdx = s * dx;
            double sdy = s * dy;
            double cx;
            double cy;
            // The center lies on one side of the chord or the other, offset from the midpoint by
            // (-sdy, sdx) or its opposite. Equal flags take the first side, and different flags
            // take the second.
            if (largeArc == sweep) {
                cx = xm - sdy;
                cy = ym + sdx;
            } else {
                cx = xm + sdy;
                cy = ym - sdx;
            }

            // These angles, measured around the unit-circle center, are the ellipse's parameter
            // angles at the two end points.
            double eta0 = Math.atan2((y0p - cy), (x0p - cx));

            double eta1 = Math.atan2((y1p - cy), (x1p - cx));

            double sweepAngle = (eta1 - eta0);
            //当扫过的角度和圆弧方向相反的时候，需要调整角度，正负决定旋转方向
            if (sweep != (sweepAngle >= 0)) {
                if (sweepAngle > 0) {
                    sweepAngle -= 2 * Math.PI;
                } else {
                    sweepAngle += 2 * Math.PI;
                }
            }
            //圆心坐标还原到原坐标系
            cx *= rx;
            cy *= ry;
            // The center is scaled by rx and ry and rotated by +theta back into path coordinates.
            // The original x0 and y0 are passed as the first piece's start, so the arc begins at
            // the tracked current point.
            drawArcSegment(path,
                    cx * cosTheta - cy * sinTheta,
                    cx * sinTheta + cy * cosTheta,
                    rx, ry,
                    x0,
                    y0,
                    thetaD,
                    eta0,
                    sweepAngle);
        }

        /**
         * 圆弧转换成Bézier线段
         * @param path
         * @param cx    中心点x坐标
         * @param cy    中心点y坐标
         * @param rx    x轴半径
         * @param ry    y轴半径
         * @param currentStartX 起始点x坐标
         * @param currentStartY 起始点y坐标
         * @param thetaD    旋转角度（弧度）
         * @param startAngle    开始角度
         * @param sweepAngle    扫过的角度
         */
        private static void drawArcSegment(Path path,
                                           double cx,
                                           double cy,
                                           double rx,
                                           double ry,
                                           double currentStartX,
                                           double currentStartY,
                                           double thetaD,
                                           double startAngle,
                                           double sweepAngle) {
            // 判断圆弧分成几段拼接成
            int segmentNum = (int) Math.ceil(Math.abs(sweepAngle * 4 / Math.PI));
            double cosTheta = Math.cos(thetaD);
            double sinTheta = Math.sin(thetaD);
            // The starting tangent is the derivative, with respect to the angle, of the rotated
            // ellipse point (cx + cosθ·rx·cosη − sinθ·ry·sinη, cy + sinθ·rx·cosη + cosθ·ry·sinη),
            // taken at startAngle.
            double cosStartAngle = Math.cos(startAngle);
            double sinStartAngle = Math.sin(startAngle);
            //起始点处的切线方向
            double cosPrevCurvature = (-cosTheta * rx * sinStartAngle) - (sinTheta * ry * cosStartAngle);
            double sinPrevCurvature = (-sinTheta * rx * sinStartAngle) + (cosTheta * ry * cosStartAngle);

            //每段圆弧的角度信息
            double angleIncrement = sweepAngle / segmentNum;
            // segmentNum is ceil(|sweepAngle|·4/π), so each equal piece spans at most π/4; a sweep
            // of -3π/2 gives 6 pieces of -π/4 each.
            for (int i = 0; i < segmentNum; i++) {
                //当前段圆弧的结束角度
                double endAngle = startAngle + angleIncrement;
                // The end point and end tangent of each piece use the same ellipse formula,
                // evaluated at endAngle.
                double sinEndAngle = Math.sin(endAngle);
                double cosEndAngle = Math.cos(endAngle);
                //当前段圆弧的终点坐标
                double x = cx + cosTheta * rx * cosEndAngle - sinTheta * ry * sinEndAngle;
                double y = cy + sinTheta * rx * cosEndAngle + cosTheta * ry * sinEndAngle;
                //终点处的切线方向
                double currentEndCurvatureX = -cosTheta * rx * sinEndAngle - sinTheta * ry * cosEndAngle;
                double currentEndCurvatureY = -sinTheta * rx * sinEndAngle + cosTheta * ry * cosEndAngle;
                // deltaRad depends only on the angle the piece spans. It sets how far each control
                // point sits from its end point along that end's tangent.
                double tanCal = Math.tan((endAngle - startAngle) / 2);
                double sinTanCal = Math.sin(endAngle - startAngle);
                //控制点沿切线方向的比例系数
                double deltaRad = sinTanCal * (Math.sqrt(4 + 3 * tanCal * tanCal) - 1) / 3;
                path.rLineTo(0, 0);
                //控制点由起点、终点沿各自的切线方向偏移得到
                path.cubicTo((float) (currentStartX + deltaRad * cosPrevCurvature),
                        (float) (currentStartY + deltaRad * sinPrevCurvature),
                        (float) (x - deltaRad * currentEndCurvatureX),
                        (float) (y - deltaRad * currentEndCurvatureY),
                        (float) x,
                        (float) y);
                // This piece's end point and tangent become the next piece's start, so the pieces
                // join without a corner.
                cosPrevCurvature = currentEndCurvatureX;
                sinPrevCurvature = currentEndCurvatureY;
                startAngle = endAngle;
                currentStartX = x;
                currentStartY = y;
            }
        }

    }

    /**
     * 提取浮点数的解析结果
     */
    private static final class ExtractFloatResult {
        // 扫描停止的位置
        int endPosition;
        //是否因遇到负号或点号而结束（下一个数从该位置开始）
        boolean endWithNegOrDot;

        ExtractFloatResult() {
        }
    }

    /**
     * 解析字符串并添加到节点的列表中
     *
     * @param pathData path字符串
     * @return 节点数组，pathData为null时返回null
     */
    public static PathDataNode[] parsePathData(final String pathData) {
        // A null string gives null, not an empty array.
        if (pathData == null) {
            return null;
        }
        int start = 0;
        // end starts at 1 so that the command letter at index start is not taken as the beginning
        // of the next command.
        int end = 1;
        ArrayList<PathDataNode> list = new ArrayList<PathDataNode>();
        while (end < pathData.length()) {
            // findCommandEnd returns the index of the next command letter, or the string length,
            // so each substring is one letter followed by its numbers.
            end = findCommandEnd(pathData, end);
            String item = pathData.substring(start, end).trim();
            // Chunks made only of whitespace are skipped.
            if (item.length() > 0) {
                float[] params = parseFloats(item);
                char cmd = item.charAt(0);
                addNode(list, cmd, params);
            }
            start = end;
            // end moves past the letter just found, so the next search begins after it.
            end++;
        }
        // Catches a single command letter left at the very end. For 'M1 1z' the loop stops with
        // start = 4 and end = 5, so z is added with no numbers. For 'M1 1', start equals the
        // length and nothing is added; an empty string gives an empty array.
        if (end - start == 1 && start < pathData.length()) {
            addNode(list, pathData.charAt(start), new float[0]);
        }
        return list.toArray(new PathDataNode[list.size()]);
    }

    /**
     * 深拷贝数组
     *
     * @param source 数组源
     * @return 返回深拷贝的值
     */
    public static PathDataNode[] deepCopy(PathDataNode[] source) {
        if (source == null) {
            return null;
        }
        // Each node is rebuilt through the copy constructor, so neither the nodes nor their params
        // arrays are shared with source.
        PathDataNode[] copy = new PathDataNode[source.length];
        for (int i = 0; i < source.length; i++) {
            copy[i] = new PathDataNode(source[i]);
        }
        return copy;
    }

    /**
     * 查找命令结束的索引
     *
     * @param pathData 源字符串
     * @param start    开始坐标点
     * @return 返回命令结束的索引
     */
    private static int findCommandEnd(String pathData, int start) {
        int index = start;
        for (; index < pathData.length(); index++) {
            char commandType = pathData.charAt(index);
            // (c - 'A')·(c - 'Z') <= 0 holds exactly for c from A to Z, and likewise for a to z. e
            // and E are left out because they appear as exponents inside numbers such as 1e-3.
            if (((commandType - 'A') * (commandType - 'Z') <= 0
                    || (commandType - 'a') * (commandType - 'z') <= 0)
                    && commandType != 'e'
                    && commandType != 'E') {
                break;
            }
        }
        return index;
    }

    /**
     * 添加命令和对应的坐标信息
     *
     * @param list 待添加的列表
     * @param type 命令类型
     * @param params 坐标信息
     */
    private static void addNode(ArrayList<PathDataNode> list, char type, float[] params) {
        list.add(new PathDataNode(type, params));
    }

    /**
     * 解析命令中的坐标数据为float数组
     *
     * @param move 源路径
     * @return 浮点数组
     */
    private static float[] parseFloats(String move) {
        // 提取命令的第一个字符，并判断z/Z是否相等（即坐标数组为空）
        boolean cmdCoordinatesIsEmpty = (move.charAt(0) == 'z' | move.charAt(0) == 'Z');
        // z and Z take no numbers, so anything after them in the chunk is ignored.
        if (cmdCoordinatesIsEmpty) {
            return new float[0];
        }
        try {
            //保存所有的坐标数组
            float[] coordinateAry = new float[move.length()];
            // The array is sized to the chunk length, which is an upper bound because every number
            // takes at least one character; copyOf trims it to coordinateIndex at the end.
            int coordinateIndex = 0;
            //初始化取命令正后面的信息
            int startIndex = 1;
            int len = move.length();
            //用java的类来模拟的c++中的结构体
            ExtractFloatResult result = new ExtractFloatResult();
            // Trace for 'M1.5-2': starting at index 1, extract stops at the '-' with
            // endWithNegOrDot set, which gives 1.5 and restarts at the '-'. The next call reads -2
            // to the end of the chunk.
            while (startIndex < len) {
                extract(move, startIndex, result);
                int endPos = result.endPosition;
                //起止位置之间有内容时解析出一个浮点数
                if (startIndex < endPos) {
                    // Spans left empty by repeated or trailing separators add no number.
                    coordinateAry[coordinateIndex] = Float.parseFloat(move.substring(startIndex, endPos));
                    coordinateIndex++;
                }
                //以负号或点号结束时，下一个数从该位置开始，否则跳过分隔符
                startIndex = result.endWithNegOrDot ? endPos : endPos + 1;
            }
            // Only the filled slots are returned, so 'L10,20' gives {10, 20}.
            return copyOf(coordinateAry, coordinateIndex);
        } catch (NumberFormatException e) {
            // A bad number surfaces as a RuntimeException quoting the whole chunk, with the
            // NumberFormatException as its cause.
            throw new RuntimeException("error in parsing \"" + move + "\"", e);
        }
    }

    /**
     * 从start开始查找一个浮点数的结束位置，结果存入result中
     * @param s 文本
     * @param start 开始节点
     * @param result 接收结果的容器
     */
    private static void extract(String s, int start, ExtractFloatResult result) {
        // Now looking for ， 或者' '
        boolean expComm = false;
        // expComm is true just after e or E, so a following '-' stays in the exponent, and dotComm
        // records that this number already has a dot. endWithNegOrDot is reset first because the
        // same result object is reused on every call.
        boolean dotComm = false;
        boolean endLoop = false;
        result.endWithNegOrDot = false;
        int i = start;
        for (; i < s.length(); i++) {
            switch (s.charAt(i)) {
                case '-':
                    // A '-' at start is the number's own sign. Anywhere else it begins the next
                    // number unless an exponent letter comes right before it, so '10-5' splits
                    // into 10 and -5 while '1e-5' stays whole.
                    if (i != start && !expComm) {
                        result.endWithNegOrDot = true;
                        endLoop = true;
                    }
                    expComm = false;
                    break;
                // A separator ends the number with endWithNegOrDot false, so parseFloats steps
                // over the separator itself.
                case ' ':
                case ',':
                    expComm = false;
                    // 找到' '后直接跳出循环
                    endLoop = true;
                    break;
                case '.':
                    // A second dot begins a new number at that dot, so '.5.5' yields 0.5 and 0.5.
                    if (!dotComm) {
                        dotComm = true;
                        expComm= false;
                    } else
                    {
                        result.endWithNegOrDot = true;
                        expComm = false;
                        endLoop = true;
                    }
                    break;
                case 'e':
                case 'E':
                    expComm = true;
                    break;
                default:
                    expComm = false;
                    break;
            }
            if (endLoop) {
                break;
            }
        }
        // endPosition is the index of the stopping character, or the string length if the number
        // runs to the end.
        result.endPosition = i;
    }

    /**
     * 复制数组到指定长度，多出的部分补0
     * @param original
     * @param newLength
     * @return
     */
    static float[] copyOf(float[] original, int newLength) {
        // Negative lengths are rejected with IllegalArgumentException.
        if (newLength < 0) {
            throw new IllegalArgumentException();
        }
        // Slots past the original's end stay zero, so copyOf({1, 2}, 3) gives {1, 2, 0}; a shorter
        // length truncates.
        return copyOfRange(original, 0, newLength);
    }

    static float[] copyOfRange(float[] original, int start, int end) {
        int originalLength = original.length;
        // A start beyond the array throws ArrayIndexOutOfBoundsException. An end before start
        // makes resultLength negative, and the array creation then throws
        // NegativeArraySizeException.
        if (start > originalLength) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int resultLength = end - start;
        // copyLength is capped at what the source holds after start, which is how a longer result
        // gets its zero padding.
        int copyLength = Math.min(resultLength, originalLength - start);
        float[] result = new float[resultLength];
        System.arraycopy(original, start, result, 0, copyLength);
        return result;
    }

}
