/*
 * Abstract base for a loadable data item. It holds the item's identity (name, title, url), its
 * request settings (headers, cached, refreshed and silent flags, storage path), the parsed payload
 * and a vector of child items. Subclasses supply parsing from bytes or a stream and building value
 * objects or lists from parameter vectors, and the base class only stores what those produce. A
 * model can be linked to its Task. Task.setState reads isSilent on a model stored under "data_key"
 * to hold back failure callbacks. sameAs and toString both treat the url as the identity when it
 * is set, and otherwise fall back to name and title.
 */
package app.event;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>
 * 数据模型－抽象类
 * <p>
 */

public abstract class DataModel {

    /**
     * 对象名称
     */
    private String name;

    /**
     * 对象标题
     */
    private String title;

    /**
     * 对象加载地址
     */
    private String url;

    /**
     * 对象缓存标识
     */
    private boolean cached;

    /**
     * 对象请求头
     */
    private Hashtable headers;

    /**
     * 对象刷新标识
     */
    private boolean refreshed;

    /**
     * 对象持久化存储路径
     */
    private String path;

    /**
     * 模型数据
     */
    protected Object payload;

    /**
     * 模型加载完成标识
     */
    protected boolean loaded;

    /**
     * 模型相关任务
     */
    private Task task;

    /**
     * 模型私有关联对象
     */
    public Object attachment;

    /**
     * <p>
     * 判断数据是否相同
     * </p>
     * 
     * @param dataModel
     */
    public final boolean sameAs(DataModel dataModel) {
        // When this url is set, it alone decides the match: models with url "a" match whatever
        // their names. Otherwise name.equals is called, so name must be non-null here. After that
        // the titles decide: two set titles must be equal, two null titles count as a match, and
        // one null title against one set title is a mismatch. The argument must be non-null.
        if (url != null) {
            if (!(url.equals(dataModel.url))) {
                return false;
            }
        } else if (!name.equals(dataModel.name)) {
            return false;
        } else if (url != null && dataModel.url != null) {
            if (!(url.equals(dataModel.url))) {
                return false;
            }
        } else if (title != null && dataModel.title != null) {
            if (!(title.equals(dataModel.title))) {
                return false;
            }
        } else if (title == null && dataModel.title == null) {
            // 同名且标题都为空，可以认为是同一个vo
            return true;
        } else {
            return false;
        }
        return true;
    }

    /**
     * <p>
     * 获得自身名称
     * </p>
     * 
     * @return name
     */
    public final String getName() {
        return name;
    }

    /**
     * <p>
     * 设置自身名称
     * </p>
     * 
     * @param name
     */
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * <p>
     * 获得自身标题
     * </p>
     * 
     * @return title
     */
    public final String getTitle() {
        return title;
    }

    /**
     * <p>
     * 设置自身标题
     * </p>
     * 
     * @param title
     */
    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * <p>
     * 获得值对象
     * </p>
     * 
     * @return payload type
     */
    public abstract Object parseBytes(byte[] bytes);

    public abstract Object parseStream(InputStream in);

    /**
     * <p>
     * 获得vo字段序列
     * </p>
     * 
     * @return fields
     */
    public abstract Vector getFields();

    /**
     * <p>
     * 解析参数，生成vo
     * </p>
     * 
     * @param params
     * @return Vo Type
     */
    public abstract Object buildFrom(Vector params);

    /**
     * <p>
     * 获得列表字段序列
     * </p>
     * 
     * @return records
     */
    public abstract Vector getRecords();

    /**
     * <p>
     * 解析参数，生成vo列表
     * </p>
     * 
     * @param params
     * @return VoList Type
     */
    public abstract Object buildList(Vector params);

    public abstract Object convert(Object converter);

    /**
     * <p>
     * 获得data本地持久化存储路径
     * </p>
     * 
     * @return path
     */
    public final String getPath() {
        return this.path;
    }

    /**
     * <p>
     * 设置data本地持久化存储路径
     * </p>
     * 
     * @param path
     */
    public final void setPath(String path) {
        this.path = path;
    }

    /**
     * <p>
     * 设置子项
     * </p>
     * 
     * @param items
     */
    public final void setItems(Vector items) {
        this.items = items;
    }

    /**
     * <p>
     * 获得子项
     * </p>
     * 
     * @return items
     */
    public final Vector getItems() {
        return this.items;
    }

    /**
     * <p>
     * 子项
     * <p>
     */
    private Vector items;

    /**
     * <p>
     * 打印不为null的属性
     * <p>
     */
    public String toString() {
        // Produces only the url when one is set. Otherwise it joins name and title with no
        // separator, so name "city" with title "A" gives "cityA". It returns an empty string when
        // all three are null.
        StringBuffer sb = new StringBuffer();
        if (this.url != null) {
            sb.append(this.url);
        } else {
            if (this.name != null) {
                sb.append(this.name);
            }
            if (this.title != null) {
                sb.append(this.title);
            }
        }
        return sb.toString();
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final boolean isCached() {
        return cached;
    }

    public final void markCached(boolean cached) {
        this.cached = true;
    }

    public final Hashtable getHeaders() {
        // Returns the stored table itself, so entries a caller adds or removes change this model's
        // headers.
        return headers;
    }

    public final void setHeaders(Hashtable headers) {
        this.headers = headers;
    }

    public final boolean isRefreshed() {
        return refreshed;
    }

    public final void markRefreshed(boolean refreshed) {
        this.refreshed = true;
    }

    public final void setPayload(Object payload) {
        this.payload = payload;
    }

    public final Object getPayload() {
        return this.payload;
    }

    /**
     * 静默请求：任务失败（5、8、10）时不通知监听者，同任务标志 data_dont_call_error
     */
    public final void setSilent(boolean silent) {
        this.silent = silent;
    }

    public final boolean isSilent() {
        return this.silent;
    }

    private boolean silent;

    public final void markLoaded(boolean loaded) {
        this.loaded = true;
    }

    public final boolean isLoaded() {
        return this.loaded;
    }

    /**
     * The base class only stores this link and reads nothing from the task.
     */
    public final Task getTask() {
        return task;
    }

    public final void setTask(Task task) {
        this.task = task;
    }

}
