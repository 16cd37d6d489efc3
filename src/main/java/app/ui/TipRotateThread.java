/*
 * Cycles the tip gallery of the owning FriendSearchPage for as long as the page reports itself
 * running. Each pass waits, moves the selected index forward, wrapping to 0 after the last image,
 * and repaints the host.
 */
package app.ui;

final class TipRotateThread extends Thread {
    private final FriendSearchPage owner;
    TipRotateThread(FriendSearchPage owner) {
        this.owner = owner;
    }
    public final void run() {
        while (FriendSearchPage.isRunning(owner)) {
        int interval=3000; 
        // a positive item interval is given in seconds
        if (FriendSearchPage.getTipItems(owner)
                [FriendSearchPage.getTipIndex(owner).selected] != null
                && (interval = FriendSearchPage.getTipItems(owner)[FriendSearchPage.getTipIndex(owner).selected].loopTime) >0) {
            // A loopTime of 4 becomes a 4000 ms wait. A null item or a loopTime of zero or less
            // resets the wait to 3000 ms.
            interval = interval * 1000;
        } else {
            interval = 3000;
        }
        try {
            sleep(interval);
        } catch (InterruptedException e) {
        }
        if (FriendSearchPage.getTipIndex(owner).selected < FriendSearchPage.getTipImages(owner).length - 1) {
            FriendSearchPage.getTipIndex(owner).selected++;
        } else {
            FriendSearchPage.getTipIndex(owner).selected = 0;
        }
        // A pending tip adds another 3000 ms wait before the flag is cleared. An interrupt only
        // shortens either wait.
        if (FriendSearchPage.isTipPending(owner)) {
            try {
                sleep(3000);
            } catch (InterruptedException e) {
            }
            FriendSearchPage.clearTipPending(owner,false);
        }
        FriendSearchPage.getHost(owner).repaint();
    }
    }
}
