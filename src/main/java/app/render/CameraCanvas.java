/*
 * Shows a full-screen camera viewfinder on this canvas and takes one snapshot, which it passes to
 * a PhotoListener. The constructor creates and starts the player and binds its VideoControl to the
 * canvas. Either the OK command or the FIRE key calls capture. capture picks a snapshot encoding
 * whose resolution is closest to 480x640, grabs the image, releases the camera, reports the bytes
 * and the out-of-memory flag to the listener, and switches the display back to
 * AppPlatform.previous. The Back command releases the camera and returns to the same screen.
 * isFailed reports whether setting up or starting the camera threw.
 */
package app.render;

import com.oblalor.platform.AppPlatform;

import de.belrovo.polish.util.ArrayList;
import de.belrovo.polish.util.Arrays;

import geom.Point;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * 使用系统相机的画布。
 */
public final class CameraCanvas extends Canvas implements CommandListener {

    /**
     * Both commands are removed at the start of capture, so they work only until the first shot.
     */
    private Command controlCommand = new Command("拍照", Command.OK, 1);
    private Command backCommand = new Command("返回", Command.BACK, 1);

    private Player tplData = null;
    private VideoControl tplView = null;
    private PhotoListener tplListener = null;
    /**
     * tplHasPoped is set when creating or starting the player fails and is read by isFailed;
     * tplCaptuing is never cleared, so only the first capture request takes a snapshot.
     */
    private boolean tplHasPoped = false, tplCaptuing = false;

    public CameraCanvas(PhotoListener listener) {
        tplListener = listener;

        setFullScreenMode(true);
        setTitle("拍照");
        addCommand(controlCommand);
        addCommand(backCommand);
        setCommandListener(this);
        try {
            //创建摄像头播放器并全屏显示取景画面
            tplData = Manager.createPlayer(device.CameraInfo.getCaptureLocator());
            if (null != tplData) {
                // The player must be realized before getControl can return its VideoControl.
                tplData.realize();

                tplView = (VideoControl) tplData.getControl("VideoControl");
                if (null != tplView) {
                    // USE_DIRECT_VIDEO makes the control draw the preview straight onto this
                    // canvas, which is why paint draws nothing.
                    tplView.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
                    tplView.setDisplayLocation(0, 0);
                    tplView.setDisplaySize(this.getWidth(),this.getHeight());
                    tplView.setVisible(true);
                    startPlayer();
                }
            }
        } catch (Exception e) {
            // Any failure during setup releases whatever was created and marks the canvas as
            // failed.
            stopPlayer();
            tplHasPoped = true;
        }
    }

    /**
     * 开始摄像
     */
    private void startPlayer() {
        if (null != tplData) {
            try {
                // Starting the player begins the live preview; a failure here is handled the same
                // way as a failure in the constructor.
                tplData.start();
            } catch (Exception e) {
                stopPlayer();
                tplHasPoped = true;
            }
        }
    }

    /**
     * 释放摄像头
     */
    private void stopPlayer() {
        if (null != tplData){
		try {
			// tplData is nulled after closing, so later calls from capture, Back or the error
			// paths do nothing.
			tplData.deallocate();
			tplData.close();
			tplData = null;
		} catch (Exception e) {
			
		}
        }
    }

    /**
     * 拍摄
     */
    private void capture() {
        // This guard makes repeated presses of OK or FIRE harmless once a capture has begun.
        if (!tplCaptuing) {
            tplCaptuing = true;
            byte[] snapshot = null;
            boolean noMemory = false;
            try {
                //移除按钮以避免用户重复按下
                removeCommand(backCommand);
                removeCommand(controlCommand);
                // 默认的宽度和高度
                final int myIndexWidth = 480;
                final int myIndexHeight = 640;
                String myTempWidth = null;
                String myTempHeight = null, mOptString = null;
                int myResultsWidth = 0, myResultsHeight = 0;
                int myIndexWidthTemp = myIndexWidth;
                int myIndexHeightTemp = myIndexHeight;
                int myMaxWidth = myIndexWidthTemp;
                int myMaxHeight = myIndexHeightTemp;
                //取得设备支持的拍照格式列表
                String[] myArray= device.CameraInfo.getSnapshotEncodings();
                Point parsedPoint;
                ArrayList alTotle = new ArrayList();
                // Each supported encoding string adds at most one (width, height) point, and a
                // point already in the list is not added again. A string with "width=" but no
                // "height=" adds nothing. A value that is not numeric throws and ends in the
                // generic catch with a null snapshot.
                for (int i = 0; i < myArray.length; ++i) {
                    String myTemp = myArray[i];
                    int myx = myTemp.indexOf("width=");
                    if (-1 != myx) {
                        // Each value runs from its key to the next '&' or to the end, so
                        // "encoding=jpeg&width=640&height=480" yields "640" and "480".
                        int myy = myTemp.indexOf('&', myx + 1);
                        if (-1 != myy) {
                            myTempWidth = myTemp.substring(myx + "width=".length(), myy);
                        } else {
                            myTempWidth = myTemp.substring(myx + "width=".length());
                        }
                        myx = myTemp.indexOf("height=");
                        if (-1 != myx) {
                            myy = myTemp.indexOf('&', myx + 1);
                            if (-1 == myy) {
                                myTempHeight = myTemp.substring(myx + "height=".length());
                            } else {
                                myTempHeight = myTemp.substring(myx + "height=".length(), myy);
                            }
                            parsedPoint = new Point(Integer.parseInt(myTempWidth),
                                    Integer.parseInt(myTempHeight));
                            if (!alTotle.contains(parsedPoint)) {
                                alTotle.add(parsedPoint);
                            }
                        }
                    } else {
                        // 形如 "640x480" 的格式，取 'x' 两边的数字
                        myx = myTemp.indexOf('x');
                        if (-1 != myx) {
                            // For "JPEG 640x480" the 'x' is at index 8. The digit scans stop at
                            // start 5 and end 11, which gives the substring "640x480".
                            int start = myx - 1, end = myx + 1;
                            while (start >= 0 && Character.isDigit(myTemp.charAt(start))) {
                                --start;
                            };
                            start++;

                            while (end < myTemp.length() && Character.isDigit(myTemp.charAt(end))) {
                                ++end;
                            };
                            end--;

                            // If there are no digits on one side of the 'x', start or end lands
                            // back on the 'x', and the string is skipped.
                            if (start != myx && end != myx){
                                mOptString = myTemp.substring(start, end + 1);
                                myx = mOptString.indexOf('x');
                                parsedPoint = new Point(Integer.parseInt(mOptString.substring(0, myx)),
                                        Integer.parseInt(mOptString.substring(myx + 1)));
                                if (!alTotle.contains(parsedPoint)) {
                                    alTotle.add(parsedPoint);
                                }
                            }
                        }
                    }
                }

                //对分辨率排序
                Point[] points = (Point[]) alTotle.toArray(new Point[alTotle.size()]);
                // Sorting fixes the order in which points are compared, so on equal distances the
                // point that sorts first is kept.
                Arrays.sort(points);

                String[] supportDevMode;
                // This string is used when no resolution was found, when none was chosen, or when
                // no encoding string matches the chosen size.
                final String defaultModel = "encoding=jpeg&width=" + myIndexWidth + "&height=" + myIndexHeight;
                defaultModelLoop:
                {
                    //没有可用的分辨率时使用默认值
                    if (points.length == 0) {
                        supportDevMode = new String[]{defaultModel};
                        break defaultModelLoop;
                    }

                    //找出与默认尺寸最接近的分辨率
                    int maxTemp = Integer.MAX_VALUE;
                    for (int i = 0; i < points.length; i++) {
                        Point point = points[i];
                        myResultsWidth = point.left;
                        myResultsHeight = point.top;
                        // The distance is the sum of the width and height differences from
                        // 480x640. For example, 320x240 scores 160+400=560 and 640x480 scores
                        // 160+160=320, so 640x480 is chosen.
                        int myTemp = Math.abs(myIndexWidthTemp - myResultsWidth)
                                + Math.abs(myIndexHeightTemp - myResultsHeight);
                        if (myTemp < maxTemp) {
                            myMaxWidth = myResultsWidth;
                            myMaxHeight = myResultsHeight;
                            maxTemp = myTemp;
                        }
                    }
                    // This stays at MAX_VALUE only if no point scored below it.
                    if (maxTemp == Integer.MAX_VALUE) {
                        supportDevMode = new String[]{defaultModel};
                        break defaultModelLoop;
                    }

                    //找出包含该分辨率的拍照格式
                    final String[] mDevMode = device.CameraInfo.getSnapshotEncodings();
                    final ArrayList mArrayList = new ArrayList();
                    String mWidth = Integer.toString(myMaxWidth), mHeight = Integer.toString(myMaxHeight);
                    for (int i = 0; i < mDevMode.length; i++) {
                        String myTemp = mDevMode[i];
                        // The match is by substring: an entry is kept if it contains the width
                        // digits and the height digits anywhere, for example "640" and "480" in
                        // "encoding=jpeg&width=640&height=480".
                        if (-1 != myTemp.indexOf(mWidth) && -1 != myTemp.indexOf(mHeight)) {
                            mArrayList.add(myTemp);
                        }
                    }
                    //没有匹配的格式，使用默认值
                    if (mArrayList.size() == 0) {
                        supportDevMode = new String[]{defaultModel};
                        break defaultModelLoop;
                    }

                    // 对格式排序
                    String[] modes = (String[]) mArrayList.toArray(new String[mArrayList.size()]);
                    // After sorting, the first of the matching strings is the one passed to
                    // getSnapshot.
                    Arrays.sort(modes);
                    supportDevMode = modes;
                }

                //拍照
                if (null != supportDevMode
                        && 0 < supportDevMode.length) {
                    // getSnapshot blocks until the image is encoded and returns its bytes.
                    snapshot = tplView.getSnapshot(supportDevMode[0]);
                } else {
                    // 使用默认设置
                    snapshot = tplView.getSnapshot(null);
                }
            } catch (MediaException e) {  // 指定格式失败时使用默认设置重试
                // Passing null to getSnapshot asks for the device's default encoding, so a
                // rejected format string gets one more try.
                try {
                    snapshot = tplView.getSnapshot(null);
                }catch (MediaException e2) {
                    snapshot = null;
                }catch (SecurityException e3) {
                    snapshot = null;
                }catch (OutOfMemoryError e3) {
                    snapshot = null;
                    // noMemory tells the listener that the snapshot was lost because memory ran
                    // out, not because the camera failed.
                    noMemory = true;
                    System.gc();
                }catch (Exception e4) {
                    snapshot = null;
                }
            } catch (SecurityException e) {
                snapshot = null;
            } catch (OutOfMemoryError e) {
                snapshot = null;
                noMemory = true;

                System.gc();
            } catch (Exception e) {
                snapshot = null;
            }
            // The camera is released before the listener runs, so the listener gets the bytes only
            // after the camera has been freed. The listener is called even when the snapshot is
            // null.
            stopPlayer();
            tplListener.onCaptured(snapshot, noMemory);
            tplListener.setBusy(false);
            
            // The canvas hands control back to the screen that was shown before it.
            AppPlatform.display.setCurrent(AppPlatform.previous);
        }
    }

    /**
     * The VideoControl draws the preview directly, so the canvas adds nothing of its own.
     */
    public final void paint(Graphics g) { }
    
    /**
     * Back closes the camera without calling onCaptured, so the listener only sees setBusy(false).
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            stopPlayer();
            AppPlatform.display.setCurrent(AppPlatform.previous);
            tplListener.setBusy(false);
            
        } else if (c == controlCommand) {
            capture();
        }
    }

    /**
     * FIRE does the same as the OK command.
     */
    public final void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case FIRE:
                capture();
                break;
        }
    }

    /**
     * This is true only if creating, realizing or starting the player threw an exception.
     */
    public final boolean isFailed() {
        return tplHasPoped;
    }
}
