package app.event;

/**
 * <p>
 * 任务监听器－接口
 * <p>
 */

public interface TaskListener {

    /**
     * 任务信息变化时的事件回调
     * 
     * @param task
     *            变化的任务
     */
    void onTaskChanged(Task task);

}
