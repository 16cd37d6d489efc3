/*
 * Full-screen layer that shades whatever lies beneath it, draws an optional ProgressPanel over the
 * shade and keeps a foot bar at the bottom edge. Key 2 goes to the registered ComponentVisitor
 * with the panel, pointer drags reach only the foot bar, and other keys fall through to the
 * container.
 */
package app.ui2;

import javax.microedition.lcdui.Image;

import app.Commands;
import app.UiStrings;
import app.render.Graphics2;
import app.widget.GameCanvas;
import com.oblalor.platform.AppPlatform;

public final class ProgressOverlay extends WidgetContainer {
    // ========== 字段 ==========
    /** 进度面板（如果存在） */
    private ProgressPanel overlay;

    /** 底部按钮栏，最后绘制 */
    private FootBar actionButton;

    /** 阴影遮罩 */
    private Image shadowImage;

    /** 进度面板监听器 */
    private ComponentVisitor listener;

    // ========== 构造函数 ==========
    public ProgressOverlay(int index) {
        super(0);
        width = GameCanvas.getScreenWidth();
        height = GameCanvas.getScreenHeight();
        left = 0;
        top = 0;
        kind = 3;
        // The bar takes the platform screen image width and sits flush with the bottom edge.
        actionButton = (FootBar) WidgetFactory.createWidget(Commands.FOOT_BAR_TYPE);
        actionButton.setRightText(UiStrings.commonButtons[3]);
        actionButton.setWidth(AppPlatform.screenImage.getWidth());
        actionButton.setTop(height - actionButton.getHeight2());
    }

    // ========== 键盘/指针事件 ==========
    public final boolean onKey(int key) {
        // The key is consumed only when a listener is set; the visitor gets a null panel if
        // setOverlay was never called.
        if (key == 2 && listener != null) {
            listener.visit(overlay);
            return true;
        }
        return super.onKey(key);
    }

    public final void setListener(ComponentVisitor listener) {
        this.listener = listener;
    }

    public final boolean onPointerDrag(int pointX, int pointY) {
        if (actionButton != null && actionButton.handleClick(pointX, pointY)) {
            return true;
        }
        return false;
    }

    // ========== 尺寸设置 ==========
    public final void setHeight(int height) {
        super.setHeight(height);
    }

    public final void setWidth(int width) {
        super.setWidth(width);
        // A single row of identical pixels with alpha enabled; paint stamps it once per row to
        // shade the whole height. The constructor assigns width directly, so this shade exists
        // only after setWidth runs.
        int[] pixels = new int[width];
        for (int k = 0; k < pixels.length; k++) {
            pixels[k] = 2130706432;
        }
        shadowImage = Image.createRGBImage(pixels, width, 1, true);
    }

    public final boolean onAction(int action) {
        return false;
    }

    // ========== 绘制方法 ==========
    public final void paint(Graphics2 graphics) {
        // 设置裁剪区域
        graphics.setClip(left, this.top, width, height);

        // 绘制阴影遮罩
        if (shadowImage != null) {
            int row = 0;
            int y = this.top;
            while (row < height) {
                graphics.drawImage(shadowImage, left, y, 20);
                row++;
                y++;
            }
        }

        // 绘制进度面板
        if (overlay != null) {
            overlay.paint(graphics);
        }

        graphics.restoreClip();
        // Drawn after the clip is restored and after the shade, so the bar stays on top and
        // unshaded.
        actionButton.paint(graphics);
    }

    // ========== 进度面板管理 ==========
    /** 设置进度面板 */
    public final void setOverlay(ProgressPanel overlay) {
        this.overlay = overlay;
    }

    /** 加载底部栏背景 */
    public final void loadBackground() {
        actionButton.setIcon(AppPlatform.imageCache.loadImageCached("/friend/footbar_bg.png",true));
    }
}
