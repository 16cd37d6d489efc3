package app.render;

/**
 * 拍照器的监听器。
 */
public interface PhotoListener {

    /**
     * 拍照界面关闭时以 false 调用
     */
    void setBusy(boolean busy);

    /**
     * 当捕获后调用
     */
    void onCaptured(Object photo, boolean isNoMem);
}
