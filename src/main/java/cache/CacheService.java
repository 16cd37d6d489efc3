package cache;

import app.event.DataModel;
import app.event.Task;
import app.event.TaskListener;
import app.event.TaskWorker;
import app.render.TextUtil;
import com.oblalor.platform.AppPlatform;
import storage.NamedStore;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class CacheService extends TaskWorker implements TaskListener
{
    /**
     * The platform-wide cache object, so the entries put here are the same ones that
     * AppPlatform.cache.clear() drops in mode 4.
     */
    private MemoryCache memory = AppPlatform.cache;
    private NamedStore rms;
    /**
     * One FileStore per service, so the file handles it keeps by URL are reused across tasks.
     */
    private FileStore fileStore = new FileStore();
    /**
     * Snapshot of the record store's names, read once at construction and re-read after every
     * successful save; saveRecord uses it to choose between save and update.
     */
    private String[] recordNames;
    
    public CacheService(AppPlatform platform)
    {
        super(platform);
        
        // Any failure opening the "cache" store is ignored, leaving rms and recordNames null; the
        // tasks then pass over the record store, and a save to it fails.
        try {
            rms = new NamedStore("cache");
            recordNames = rms.getKeys();
        } catch (Exception ex) { }
    }
    
    protected final byte getType()
    {
        return 1;
    }
    
    /**
     * Every option parameter is tested only for being non-null, so any value switches that option
     * on. The task's mode picks the action, and the outcome is reported through task.setState and,
     * for loads, the "data_object" extra.
     */
    protected final void process(Task task)
    {
        DataModel key = (DataModel) task.getParam("data_key");
        
        Object destMem = task.getParam("data_dest_mem");
        Object destRms = task.getParam("data_dest_rms");
        Object destFs = task.getParam("data_dest_fs");
        Object destRes = task.getParam("data_dest_res");
        Object saveMem = task.getParam("data_save_mem");
        Object saveRms = task.getParam("data_save_rms");
        Object saveFs = task.getParam("data_save_fs");
        Object removeMem = task.getParam("data_remove_mem");
        Object removeRms = task.getParam("data_remove_rms");
        task.getParam("data_remove_fs");
        // A Vector of DataModel keys; when it is present, removal works on each of them instead of
        // on data_key.
        Object paramKeys = task.getParam("para_data_keys");
        
        String path = null;
        
        // Mode 2 loads, 1 stores, 3 only completes, 4 clears the memory cache (AppPlatform.cache),
        // and 5 removes.
        switch (task.getMode()) {
            case 2 :
                // Each later source is consulted only while data is still null, so the first
                // source that yields a value wins: memory, then record store, then file, then
                // resource.
                Object data = null;
                
                if (destMem != null) {
                    data = memory.get(key);
                }
                
                // Skipped when the record store failed to open.
                if (data == null && destRms != null && rms != null) {
                    // Any IOException, even from a single sub-record, abandons the whole
                    // record-store step and leaves data null, so the file and resource sources
                    // still get their turn.
                    try {
                        // An uncached key maps to one record named by key.toString(). A cached key
                        // is assembled from several records, and only the names "Favorite" and
                        // "CallList" are handled; any other name leaves data null.
                        if (!key.isCached()) {
                            data = rms.load(key.toString());
                        } else {
                            if ("Favorite".equals(key.getName())) {
                                //数据模型包含一个子键的列表
                                //获取这些子键的所有数据
                                Vector keys = key.getFields();
                                
                                //存储载入的子数据
                                Vector data_ = new Vector(1);
                                Vector data__;
                                
                                // getFields holds a Vector of Vectors of record names, and each
                                // inner list is loaded into a matching inner Vector. For example,
                                // fields [[a, b], [c]] become [[load(a), load(b)], [load(c)]]
                                // before buildFrom turns them into one object.
                                for (int i = 0; i < keys.size(); i++) {
                                    Vector subKeys = (Vector) keys.elementAt(i);
                                    data__ = new Vector(1);
                                    
                                    for (int j = 0; j < subKeys.size(); j++) {
                                        String subKey = (String) subKeys.elementAt(j);
                                        data__.addElement(rms.load(subKey));
                                    }
                                    
                                    data_.addElement(data__);
                                }
                                
                                data = key.buildFrom(data_);
                            } else if ("CallList".equals(key.getName())) {
                                // Same nesting as for "Favorite", but the record names come from
                                // getRecords and the result is built by buildList.
                                Vector keys = key.getRecords();
                                Vector data_ = new Vector(1);
                                Vector data__;
                                
                                for (int i = 0; i < keys.size(); i++) {
                                    Vector subKeys = (Vector) keys.elementAt(i);
                                    data__ = new Vector(1);
                                    
                                    for (int j = 0; j < subKeys.size(); j++) {
                                        String subKey = (String) subKeys.elementAt(j);
                                        data__.addElement(rms.load(subKey));
                                    }
                                    
                                    data_.addElement(data__);
                                }
                                
                                data = key.buildList(data_);
                            }
                        }
                    } catch (IOException e) {
                    }
                }
                
                if (data == null && destFs != null) {
                    // path is kept for the file step. What FileStore.open returns is the
                    // FileBrowser handle itself, not the file's contents, and that handle becomes
                    // data.
                    path = key.getPath();
                    try {
                        data = fileStore.open(path);
                    } catch (IOException e) {
                        String error = e.getMessage();
                    }
                }
                
                if (data == null && destRes != null) {
                    // The resource is looked up on the classpath at the same path that the file
                    // step uses.
                    data = key.parseStream(
                        getClass().getResourceAsStream(key.getPath())
                    );
                }
                
                // A found value is handed back as the "data_object" extra and state 6 is set
                // first, so a failing record save afterwards replaces it with state 5. The load
                // path writes back only to memory and the record store, never to the file store.
                if (data != null) {
                    task.setExtra("data_object", data);
                    task.setState((byte) 6);
                    
                    if (saveMem != null) {
                        memory.put(key, data);
                    }
                    
                    if (saveRms != null && !saveRecord(key, data)) {
                        task.setState((byte) 5);
                        return;
                    }
                } else if (key.getName().startsWith("http://")) {
                    // When nothing was found and the key names an http address, a sub-task fetches
                    // it, posting key.getTitle() as the body, while the parent waits.
                    Task subTask = new Task(
					    (byte) 0,
					    (byte) 1
					);
                    
					subTask.setParam(               //网址
					    "net_url",
					    key.getName()
					);
                    
					subTask.setParam(               //提交的原始数据
					    "net_post_data",
					    key.getTitle()
					);
                    
					// Parent parameters are copied after net_url and net_post_data are set, so a
					// parent parameter with either name replaces those values.
					Enumeration en = task.getParamKeys();
                    
					while (en.hasMoreElements()) {
                        String e_key = (String) en.nextElement();
                        subTask.setParam(e_key, task.getParam(e_key));
					}
                    
					subTask.setPriority(task.getPriority());
                    
					Hashtable heads = key.getHeaders();
                    
					// Only keys that are not yet loaded ask for gzip; a missing header table is
					// created so that the header can be added.
					if (!key.isLoaded()) {
                        if (heads == null) {
                            heads = new Hashtable();
                        }
                        
                        //请求压缩的响应数据
                        heads.put("Accept-Encoding", "gzip");
					}
                    
					subTask.setParam(               //请求的数据头部
					    "net_extend_header",
					    heads
					);
                    
					// onTaskChanged needs both links: it finds the parent through getParent(), and
					// it receives the sub-task's changes as its listener. Both are therefore set
					// before dispatch.
					subTask.setParent(task);
					task.setNext(subTask);
					subTask.setListener(this);
					dispatch(subTask);
                    
					// The parent is left in state 2 after dispatch; its final state is set later
					// by onTaskChanged.
					task.setState((byte) 2);
                } else {
                    // With no source and no http address, the load ends with state 5.
                    task.setState((byte) 5);
                }
                break;
                
            case 1 :
                // The value to store comes from the "data_object" parameter. If data_save_mem is
                // set and that parameter is missing, memory.put throws IllegalArgumentException.
                data = task.getParam("data_object");
                
                if (saveMem != null) {
                    memory.put(key, data);
                }
                
                // A failed record save sets state 5 and returns before the file write.
                if (saveRms != null && !saveRecord(key, data)) {
                    task.setState((byte) 5);
                    return;
                }
                
                if (saveFs != null) {
                    path = key.getPath();
                    
                    // Only byte arrays are written to a file; any other value with data_save_fs
                    // set is skipped, and the task still ends in state 6.
                    if (data instanceof byte[]) {
                        try {
                            fileStore.write2(path, (byte[]) data);
                        } catch (IOException e) {
                            String error = e.getMessage();
                            task.setState((byte) 5);
                            return;
                        }
                    }
                }
                
                task.setState((byte) 6);
                break;
                
            case 3:
                // Mode 3 touches no store and only finishes the task.
                task.setState((byte) 6);
                break;
                
            case 4:
                // This is the same object as the memory field, so every cached entry goes; the
                // record store and files are untouched.
                AppPlatform.cache.clear();
                
                task.setState((byte) 6);
                break;
                
            case 5:
                if (removeMem != null) {
                    // Each element of the batch must be a DataModel, otherwise the cast throws
                    // ClassCastException.
                    if (paramKeys != null) {
                        Vector batch = (Vector) paramKeys;
                        DataModel para;
                        
                        for (int i = 0; i < batch.size(); i++) {
                            para = (DataModel) batch.elementAt(i);
                            memory.remove(para);
                        }
                    } else {
                        memory.remove(key);
                    }
                }
                
                if (removeRms != null && rms != null) {
                    try {
                        if (paramKeys != null) {
                            Vector batch = (Vector) paramKeys;
                            String name;
                            DataModel para;
                        
                            for (int i = 0; i < batch.size(); i++) {
                                para = (DataModel) batch.elementAt(i);
                                name = para.toString();
                                
                                // Existence is checked against a fresh name list from the store
                                // for every name, not against recordNames, so only names currently
                                // stored are deleted.
                                if (TextUtil.contains(name, rms.getKeys())) {
                                    rms.delete(name);
                                }
                            }
                        } else {
                            // Without a batch, a null data_key deletes nothing from the record
                            // store.
                            if (key != null && TextUtil.contains(key.toString(), rms.getKeys())) {
                                rms.delete(key.toString());
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                
                // Reached even after a record-store IOException, which is only printed.
                task.setState((byte) 6);
                break;
                
            default :
                // An unknown mode is only logged, and the task's state is left unchanged.
                log(
                    getClass(),
                    "Not a recognized action type!"
                );
        }
    }
    
    /**
     * Called for state changes of the network sub-tasks built in process; the parent task found
     * through getParent() receives the outcome. States not listed here change nothing.
     */
    public final void onTaskChanged(Task task)
    {
        Task origin = task.getParent();
        
        switch (task.getState()) {
            case 5 :
                // The failure text joins response code and message with no separator, so 404 and
                // "Not Found" give "404Not Found".
                origin.setExtra(
                    "data_object",
                    "" +
                    task.getExtra("net_response_code") +
                    task.getExtra("net_response_message")
                );
                
                origin.setState((byte) 5);
                break;
                
            case 6 :                
                //子任务执行成功，则更新父任务
                DataModel key = (DataModel) origin.getParam("data_key");
                
                Object saveMem = origin.getParam("data_save_mem");
                Object saveRms = origin.getParam("data_save_rms");
                Object saveFs = origin.getParam("data_save_fs");
                
                // The response body is parsed by the parent's key, the same DataModel that named
                // the request.
                byte[] bytes = (byte[]) task.getExtra("net_response");
                Object data;
                
                long startTime = System.currentTimeMillis();
                data = key.parseBytes(bytes);
                long endTime = System.currentTimeMillis();
                // Parse time in milliseconds is stored as a string on the sub-task, not on the
                // parent.
                task.setParam("time_parser", endTime - startTime + "");
                if (data != null) {
                    // Keys flagged as refreshed pass the parsed value through convert before
                    // anything else uses it.
                    if (key.isRefreshed()) {
                        data = key.convert(data);
                    }
                    
                    // A parent in state 3 is moved to state 4 and returns early, so it gets no
                    // data and no store is written.
                    if (origin.getState() == 3) {
                        origin.setState((byte) 4);
                        return;
                    }
                    
                    origin.setExtra("data_object", data);
                    
                    // The write-back follows the flags read from the parent, in the same order as
                    // the store mode: memory, record store, then file for byte arrays only.
                    if (saveMem != null) {
                        memory.put(key, data);
                    }
                    
                    if (saveRms != null && !saveRecord(key, data)) {
                        origin.setState((byte) 5);
                    }
                    
                    if (saveFs != null) {
                        String path = key.getPath();

                        if (data instanceof byte[]) {
                            try {
                                fileStore.write2(path, (byte[]) data);
                            } catch (IOException e) {
                                String error = e.getMessage();
                                origin.setState((byte) 5);
                                return;
                            }
                        }
                    }
                    
                    origin.setState((byte) 6);
                } else {
                    // A null parse result gives the parent an error text as its data and state 10.
                    origin.setExtra("data_object", "数据格式错误");
                    origin.setState((byte) 10);
                }
                break;
                
            case 8 :
                // States 8 and 9 are passed on to the parent unchanged.
                origin.setState((byte) 8);
                break;
                
            case 9 :
                origin.setState((byte) 9);
                break;
        }
    }
    
    /**
     * Writes data under key.toString() in the record store. Returns false when the store never
     * opened or an IOException occurs, and true otherwise.
     */
    private boolean saveRecord(DataModel key, Object data)
    {
        if (rms == null) {
            return false;
        }
        try {
            // Names already in recordNames are updated in place; all other names are saved as new
            // records.
            if (!TextUtil.contains(key.toString(), recordNames)) {
                rms.save(data, key.toString());
            } else {
                //如果记录存在，则覆盖之
                rms.update(data, key.toString(), key.toString());
            }
            
            // Re-reading the names after each save lets the next call see a record just created,
            // so it updates that record instead of saving a second one.
            recordNames = rms.getKeys();
            
            return true;
        } catch (IOException e) {
            String error = e.getMessage();
            return false;
        }
    }
}
