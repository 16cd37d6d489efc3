/*
 * Runs on its own thread, re-sending the canvas's last key to the current screen and repainting
 * every 70 milliseconds until GameCanvas clears its repeating flag.
 */
package app.widget;

final class KeyRepeatTask implements Runnable {

    private final GameCanvas canvas;

    KeyRepeatTask(GameCanvas g) {
        this.canvas = g;
    }

    public final void run() {
        while (GameCanvas.isRepeating(canvas)) {
            GameCanvas.screenOf(canvas).onKey(canvas.getGameAction(GameCanvas.lastKeyOf(canvas)));
            GameCanvas.screenOf(canvas).getTheme().repaint();

            try {
                Thread.sleep(70);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }
}
