/*
 * Wraps text into lines and draws them in a clipped box, either as a fixed window moved one line
 * at a time or as a block that drifts upward on each paint. The constructor wraps the text, sets
 * line and box height and the starting offset. scrollUp, scrollDown and canScrollDown move or test
 * the window's top line. In auto mode paint itself advances scrollOffset and sets scrollDone once
 * the text has left the box. The font is static, so a custom font passed to one instance is kept
 * for all later ones.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * ScrollText - 文本滚动组件
 * 支持垂直滚动指定文本内容
 */
public final class ScrollText {
    // 静态字体引用
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // 内容和布局
    private Vector lines;        // 文本行数组
    private int width;          // 宽度
    private int height;         // 高度
    private int visibleLines;   // 可见行数
    private int lineHeight;     // 行高

    // 滚动状态
    private int topLine = 0;    // 顶部行索引
    private int color = 0x000000;  // 文字颜色
    private boolean autoScroll = false;     // 自动滚动标记
    private boolean scrolling = false;      // 开始动画滚动标记
    private boolean scrollDone = false;     // 滚动完成标记

    // 滚动参数
    private int scrollOffset;   // 滚动偏移
    private int textHeight;     // 文本总高度
    private int scrollStep = 2; // 滚动步进

    /**
     * 创建滚动文本组件
     * @param text 要显示的文本
     * @param width 组件宽度
     * @param height 组件高度（小于 1 时按行数计算）
     * @param colorParam 未使用
     * @param customFont 自定义字体（null使用默认）
     * @param autoScroll 是否自动滚动
     */
    public ScrollText(String text, int width, int height, int colorParam, Font customFont, boolean autoScroll) {
        this.width = width;
        this.height = height;

        if (customFont != null) {
            font = customFont;
        }

        // 分割文本为多行
        this.lines = GameUtil.wrapText(text, font, this.width - 2);
        if (this.lines == null) {
            this.lines = new Vector();
        }

        // Adds four pixels of spacing per line; for example, a 12-pixel font gives a 16-pixel line
        // height.
        this.lineHeight = font.getHeight() + 4;

        // With three 16-pixel lines the box becomes 48 − 4 = 44, dropping the spacing under the
        // last line, and all three lines count as visible. Otherwise a height of 100 gives 100 /
        // 16 = 6 visible lines, and a height below 1 with no lines gives 0 or fewer.
        if (this.height < 1 && lines.size() > 0) {
            // 自动计算高度
            this.height = lines.size() * lineHeight;
            if (lines.size() > 1) {
                this.height -= 4;
            }
            this.visibleLines = lines.size();
        } else {
            // 计算可见行数
            this.visibleLines = this.height / lineHeight;
        }

        this.autoScroll = autoScroll;
        this.textHeight = lines.size() * lineHeight;
        // Auto scrolling starts with the first line half the box height below the top.
        this.scrollOffset = this.height / 2;
    }

    // 参数设置方法
    public final void startScroll() {
        this.scrolling = true;
        this.autoScroll = true;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final void setScrollOffset(int offset) {
        this.scrollOffset = offset;
    }

    public final void setScrollStep(int step) {
        this.scrollStep = step;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    // 手动滚动方法
    public final void scrollUp() {
        if (this.topLine > 0) {
            this.topLine--;
        }
    }

    public final void scrollDown() {
        // Stops once the last line is inside the window, so topLine stays between 0 and size −
        // visibleLines (or at 0 if every line fits).
        if (this.topLine + this.visibleLines < this.lines.size()) {
            this.topLine++;
        }
    }

    public final boolean canScrollDown() {
        return this.topLine + this.visibleLines < this.lines.size();
    }

    public final boolean isScrollDone() {
        return scrollDone;
    }

    // 主渲染方法
    public final void paint(Graphics g, int x, int y) {
        // 设置字体
        g.setFont(font);

        // 计算显示区域
        int bx = x;
        int by = y;
        int clipX2 = bx + this.width;
        int clipY2 = by + this.height;

        // 限制在当前裁剪区域内
        if (bx < g.getClipX()) bx = g.getClipX();
        if (by < g.getClipY()) by = g.getClipY();
        // The box is intersected with the caller's clip and then widened by one pixel on each
        // side; this clip is still set when paint returns.
        if (clipX2 > g.getClipX() + g.getClipWidth()) {
            clipX2 = g.getClipX() + g.getClipWidth();
        }
        if (clipY2 > g.getClipY() + g.getClipHeight()) {
            clipY2 = g.getClipY() + g.getClipHeight();
        }

        // 设置裁剪区域
        g.setClip(bx - 1, by - 1, clipX2 - bx + 2, clipY2 - by + 2);

        if (this.autoScroll) {
            // 带滚动效果的渲染
            int currentY = y;

            // 文本超出高度或已启动滚动时才移动
            if (this.textHeight > this.height || this.scrolling) {
                currentY += this.scrollOffset;
                this.scrollOffset -= this.scrollStep;

                // 检查滚动是否完成
                if (this.scrollOffset + this.textHeight < 0) {
                    this.scrollOffset = this.height;
                    this.scrollDone = true;
                }
            }

            // 绘制每一行文本
            for (int i = 0; i < this.lines.size(); i++) {
                char[] lineChars = (char[])this.lines.elementAt(i);
                g.setColor(this.color);
                // Anchor 0 is treated as TOP|LEFT, so currentY is the top of each line.
                g.drawChars(lineChars, 0, lineChars.length, x, currentY, 0);
                currentY += this.lineHeight;
            }
        } else {
            // 静态渲染 - 只显示可见行
            int endLine = this.topLine + this.visibleLines;
            // Clamps the window when fewer lines remain than fit.
            if (endLine > this.lines.size()) {
                endLine = this.lines.size();
            }

            int currentY = y;
            for (int i = this.topLine; i < endLine; i++) {
                char[] lineChars = (char[])this.lines.elementAt(i);
                g.setColor(this.color);
                g.drawChars(lineChars, 0, lineChars.length, x, currentY, 0);
                currentY += this.lineHeight;
            }
        }
    }
}
