/*
 * MIDP Canvas that the app draws into and receives input from. It paints the current
 * CompositeScreen and then the Dispatcher's overlay panel, and it turns key and pointer events
 * into calls on that screen, each followed by a theme repaint. Raw key codes are mapped to the
 * app's own codes by getGameAction. Holding a key starts a KeyRepeatTask thread that keeps
 * re-sending the last key while repeating stays true. Screen size and default font are static, so
 * other classes read them without a canvas reference.
 */
package app.widget;

import app.ImageResources;
import app.core.Dispatcher;
import app.render.Graphics2;
import app.ui2.CompositeScreen;
import app.ui2.SplashPanel;
import com.oblalor.platform.AppPlatform;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {

    private Graphics2 painter;
    private static int screenWidth;
    private static int screenHeight;
    public static Font defaultFont;
    private CompositeScreen screen;
    /**
     * -999 marks that no key is held: the constructor and keyReleased set it, and keyRepeated
     * checks for it.
     */
    private int lastKey;
    private boolean repeating;
    private boolean pressed;
    /**
     * Where the current press started; pointerDragged measures movement from this point.
     */
    private int pressX;
    private int pressY;
    private int pointerY;
    private boolean dragged;
    /**
     * Counts drag events since the last press; pointerPressed sets it back to 0.
     */
    private int dragCount;

    public GameCanvas() {
        this.painter = new Graphics2();
        this.lastKey = -999;
        this.repeating = false;
        // Full-screen mode is switched on before the size is read, so the stored width and height
        // cover the whole display.
        this.setFullScreenMode(true);
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
    }

    static {
        // In MIDP constants this is the system face, plain style, small size.
        defaultFont = Font.getFont(0, 0, 8);
    }

    public final void setScreen(CompositeScreen pScreen) {
        // Pending repaints are serviced before the screen is replaced, so a queued paint finishes
        // against the old screen.
        this.serviceRepaints();
        this.screen = pScreen;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getFontHeight() {
        return defaultFont.getHeight();
    }

    protected final void paint(Graphics graphics) {
        try {
            this.painter.begin(graphics);
            this.painter.setClip(0, 0, screenWidth, screenHeight);
            this.painter.setFont(defaultFont);
            if (this.screen != null) {
                this.screen.paint(this.painter);
                final SplashPanel overlay;
                // The overlay of the Dispatcher registered as service 3 is drawn after the screen,
                // so it appears on top.
                if ((overlay = ((Dispatcher) AppPlatform.getInstance().getService(3)).overlay) != null) {
                    overlay.paint(this.painter);
                }
            } else if (ImageResources.splashImages[0] != null) {
                Graphics2.fillImage(this.painter, ImageResources.splashImages[0], 0, 0, screenWidth, screenHeight);
            }

            this.painter.flush();
        } catch (Exception ex) {
            ex.toString();
        }
    }

    protected final void hideNotify() {
        super.hideNotify();
    }

    protected final void keyPressed(int i) {

        // Pressing a different key clears repeating, which ends the loop of any running
        // KeyRepeatTask.
        if (this.lastKey != i) {
            this.repeating = false;
        }
        this.lastKey = i;
        if (this.screen == null) {
            return;
        }
        // The screen receives the mapped app code, not the raw key code.
        this.screen.onKey(this.getGameAction(i));
        this.screen.getTheme().repaint();
    }

    protected final void keyReleased(int i) {
        // Releasing resets the held key and stops repeating, which ends the KeyRepeatTask loop.
        this.lastKey = -999;
        this.repeating = false;
        if (this.screen == null) {
            return;
        }
        this.getGameAction(i);
        this.screen.getTheme().repaint();
    }

    protected final void keyRepeated(int i) {
        if (!this.repeating) {
            // Only one repeat thread starts per hold, because repeating stays true until release
            // or a different key. Keys whose mapped code is 1 or 2 never auto-repeat.
            if (this.lastKey != -999 && this.getGameAction(this.lastKey) != 1 && this.getGameAction(this.lastKey) != 2) {
                this.repeating = true;
                new Thread(new KeyRepeatTask(this)).start();
            }
        }
    }

    public final int getGameAction(final int keyCode) {
        int n = 0;
        try {
            // Keys -6 and -7 skip the platform's game-action lookup and are resolved only by the
            // lists further down.
            if (keyCode != -6 && keyCode != -7) {
                // Directional keys and FIRE are mapped to app codes; any other game action leaves
                // 0.
                switch (super.getGameAction(keyCode)) {
                    case Canvas.UP: {
                        n = 3;
                        break;
                    }
                    case Canvas.LEFT: {
                        n = 5;
                        break;
                    }
                    case Canvas.RIGHT: {
                        n = 6;
                        break;
                    }
                    case Canvas.DOWN: {
                        n = 4;
                        break;
                    }
                    case Canvas.FIRE: {
                        n = 21;
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
            // If the platform lookup throws, 0 is returned at once and the numeric and list checks
            // are skipped.
            return n;
        }
        // Numeric, star and pound keys are checked after the game actions, so on a key that has
        // both, this code wins.
        switch (keyCode) {
            case Canvas.KEY_NUM0: {
                n = 9;
                break;
            }
            case Canvas.KEY_NUM1: {
                n = 10;
                break;
            }
            case Canvas.KEY_NUM2: {
                n = 11;
                break;
            }
            case Canvas.KEY_NUM3: {
                n = 12;
                break;
            }
            case Canvas.KEY_NUM4: {
                n = 13;
                break;
            }
            case Canvas.KEY_NUM5: {
                n = 14;
                break;
            }
            case Canvas.KEY_NUM6: {
                n = 15;
                break;
            }
            case Canvas.KEY_NUM7: {
                n = 16;
                break;
            }
            case Canvas.KEY_NUM8: {
                n = 17;
                break;
            }
            case Canvas.KEY_NUM9: {
                n = 18;
                break;
            }
            case Canvas.KEY_POUND: {
                n = 19;
                break;
            }
            case Canvas.KEY_STAR: {
                n = 20;
                break;
            }
        }
        if (n == 0) {
            // Codes are checked only when nothing matched above. The key is wrapped in commas so
            // that whole entries match: -6 gives ",-6,", found in the first list, so it maps to 1;
            // 1 gives ",1,", which matches neither list although "1" appears in both.
            if (",-6,-21,21,57345,-1,-202,".indexOf("," + keyCode + ",") >= 0) {
                n = 1;
            }
            if (",-7,-22,22,57346,-4,-203,".indexOf("," + keyCode + ",") >= 0) {
                n = 2;
            }
        }
        return n;
    }

    protected final void pointerDragged(final int x, final int y) {
        // The count rises even without a screen, so events while no screen is set still count
        // toward the drag threshold.
        ++this.dragCount;
        if (this.screen == null) {
            return;
        }
        if (this.pressed) {
            // Moving more than 6 pixels on either axis from the press point ends the press and
            // turns the gesture into a drag.
            if (Math.abs(x - this.pressX) > 6 || Math.abs(y - this.pressY) > 6) {
                this.pressed = false;
            }
        }
        // Once the press has ended, more than 5 drag events since the press mark the gesture as
        // dragged; this stops pointerReleased from forwarding it.
        if (!this.pressed && this.dragCount > 5) {
            this.dragged = true;
        }
        // Drag positions go to the screen only after the press has ended, so small jitter near the
        // press point is not forwarded.
        if (!this.pressed) {
            this.screen.onPointerPress(x, y);
            this.pointerY = y;
            this.screen.getTheme().repaint();
        }
    }

    protected final void pointerPressed(final int pressX, final int pressY) {
        this.dragCount = 0;
        if (this.screen == null) {
            return;
        }
        this.dragged = false;
        // The press is forwarded to the screen before the press point is recorded.
        this.screen.onPointerMove(pressX, pressY);
        this.pressX = pressX;
        this.pressY = pressY;
        this.pointerY = pressY;
        this.pressed = true;
        this.screen.getTheme().repaint();
    }

    public final int getPointerY() {
        return this.pointerY;
    }

    protected final void pointerReleased(int pressX, int pressY) {
        if (this.screen == null) {
            return;
        }
        // -1 in pointerY means no pointer is down; getPointerY reports it to callers.
        this.pointerY = -1;
        // A gesture marked as dragged sends nothing on release and triggers no repaint.
        if (!this.dragged) {
            this.screen.onPointerDrag(pressX, pressY);
            this.screen.getTheme().repaint();
        }
    }

    protected final void showNotify() {
        super.showNotify();
    }

    protected final void sizeChanged(final int n, final int n2) {
    }

    public final CompositeScreen getScreen() {
        return this.screen;
    }

    /**
     * Package-level accessors for the private repeat state, read by KeyRepeatTask on its own
     * thread.
     */
    static boolean isRepeating(GameCanvas g) {
        return g.repeating;
    }

    static int lastKeyOf(GameCanvas g) {
        return g.lastKey;
    }

    static CompositeScreen screenOf(GameCanvas canvas) {
        return canvas.screen;
    }
}
