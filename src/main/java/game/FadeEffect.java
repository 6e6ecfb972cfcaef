/*
 * Darkens the screen to black or brings it back by tiling one 40×40 buffer of black pixels whose
 * alpha changes per frame. A start method sets state and alpha and fills the buffer; each later
 * render call steps alpha by 20 and draws, so the fade moves only as often as render is called.
 */
package game;

import javax.microedition.lcdui.Graphics;

import lhq.j2me.game.Screen;

/**
 * 渐入渐出效果类
 * 处理场景切换时的屏幕淡入淡出效果
 */
public final class FadeEffect {
    /**
     * 0 draws nothing; 1 moves itself to 2 and 3 moves itself back to 0, while only the start
     * methods enter 1 or 3.
     */
    public int state;            // 当前状态: 0-无效果, 1-淡入中, 2-淡入完成, 3-淡出中
    private int alpha;           // 当前透明度(0-255)
    private int bufferOffset;
    private int[] pixels;        // 像素数组

    public FadeEffect() {
        this.state = 0;
        this.bufferOffset = 0;
        // One ARGB tile, reused at every tile position on screen.
        this.pixels = new int[40 * 40];
    }

    /**
     * 开始淡入效果
     */
    public final void startFadeIn() {
        this.state = 1;
        this.alpha = 0;

        // 初始化像素缓冲区为完全透明
        for (int i = 0; i < this.pixels.length; ++i) {
            // RGB bits stay 0, so each pixel is black and only its alpha varies.
            this.pixels[i] = this.alpha << 24;
        }
    }

    /**
     * 开始淡出效果
     */
    public final void startFadeOut() {
        this.state = 3;
        this.alpha = 255;

        // 初始化像素缓冲区为完全不透明
        for (int i = 0; i < this.pixels.length; ++i) {
            this.pixels[i] = this.alpha << 24;
        }
    }

    /**
     * 渲染渐变效果
     */
    public final void render(Graphics g) {
        // 设置裁剪区域为整个屏幕
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        g.setColor(0);

        if (this.state == 1) {
            // 淡入中
            this.alpha += 20;
            // From 0 the values run 20, 40 … 240, 260, which is clamped to 255 on the thirteenth
            // render; that render also switches to the steady black fill.
            if (this.alpha >= 255) {
                this.alpha = 255;
                this.state = 2;
            }

            // 更新像素数组的透明度
            for (int i = 0; i < this.pixels.length; ++i) {
                this.pixels[i] = this.alpha << 24;
            }

            // 绘制半透明黑色矩形
            for (int yIndex = 0; yIndex < Screen.screenHeight; yIndex += 40) {
                for (int xIndex = 0; xIndex < Screen.screenWidth; xIndex += 40) {
                    // With processAlpha true each tile blends over the scene; at 240×320 that is
                    // 6×8 tiles, and any tile overhanging the edge is cut by the full-screen clip.
                    g.drawRGB(this.pixels, 0, 40, xIndex, yIndex, 40, 40, true);
                }
            }
        } else if (this.state == 2) {
            // 淡入完成，填充整个屏幕为黑色
            g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
        } else if (this.state == 3) {
            // 淡出中
            this.alpha -= 20;
            // From 255 the values end 15, then −5 is clamped to 0; that frame draws no overlay.
            if (this.alpha <= 0) {
                this.alpha = 0;
                this.state = 0;
            } else {
                // 更新像素数组的透明度
                for (int i = 0; i < this.pixels.length; ++i) {
                    this.pixels[i] = this.alpha << 24;
                }

                // 绘制半透明黑色矩形
                for (int yIndex = 0; yIndex < Screen.screenHeight; yIndex += 40) {
                    for (int xIndex = 0; xIndex < Screen.screenWidth; xIndex += 40) {
                        g.drawRGB(this.pixels, 0, 40, xIndex, yIndex, 40, 40, true);
                    }
                }
            }
        }
    }
}
