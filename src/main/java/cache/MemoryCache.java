/*
 * Keeps DataModel keys and values in a Vector ordered from least to most recently used. get moves
 * a hit to the end, and put replaces any entry with the same key by appending a new one. After
 * each put the runtime's used memory is measured, and when it exceeds four fifths of total memory
 * the oldest entries are dropped until usage falls to half that limit.
 */
package cache;

import app.event.DataModel;
import java.util.Vector;

public final class MemoryCache
{
    /**
     * The front holds the oldest entry, so eviction takes from index 0.
     */
    private Vector entries = new Vector(10);
    private long usedMemory;
    private long limit;
    
    /**
     * Requests a garbage collection before measuring; usage is total memory minus free memory.
     */
    private void measureMemory()
    {
        System.gc();
        usedMemory = (long) Runtime.getRuntime().totalMemory() - (long) Runtime.getRuntime().freeMemory();
    }
    
    public final void put(DataModel key, Object value)
    {
        if (key != null && value != null) {
            
            /////////////////////////////////////////////////////////////////////////
            //冲刷键值对，以确保更新数据
            /////////////////////////////////////////////////////////////////////////
            
            remove(key);
            
            CacheEntry en = new CacheEntry(
                this,
                key,
                value
            );
            
            entries.addElement(en);
            
            /////////////////////////////////////////////////////////////////////////
            //清除过期数据
            /////////////////////////////////////////////////////////////////////////
            
            System.gc();
            // Example: total memory of 10,000,000 bytes gives a limit of 8,000,000. If usage is
            // above that, entries are dropped oldest first until usage is at most 4,000,000 or the
            // cache is empty, which can include the entry just added.
            limit = ((long) Runtime.getRuntime().totalMemory() * 4L) / 5L;
            measureMemory();
            
            if (usedMemory > limit) {
                
                while (!entries.isEmpty() && usedMemory > limit / 2L) {
                    Object element = entries.firstElement();
                    entries.removeElement(element);
                    
                    measureMemory();
                }
            }
            
            //end if
        } else {
            throw new IllegalArgumentException("Cache key or object is null! can not store!"); 
        }
    }
    
    public final Object get(DataModel key)
    {
        // Searching from the newest end finds recently used keys first, and a hit is moved to the
        // end to mark it most recently used.
        for (int i = entries.size() - 1; i >= 0; i--) {
            CacheEntry en = (CacheEntry) entries.elementAt(i);
            
            if (en.key.sameAs(key)) {
                entries.removeElementAt(i);
                entries.addElement(en);
                return en.value;
            }
        }
        
        return null;
    }
    
    public final void remove(DataModel key)
    {
        for (int i = entries.size() - 1; i >= 0; i--) {
            CacheEntry en = (CacheEntry) entries.elementAt(i);
            
            // Only the first match from the end is removed; put relies on this by removing the old
            // entry before appending the new one.
            if (key.sameAs(en.key)) {
                entries.removeElementAt(i);
                break;
            }
        }
    }
    
    /**
     * Drops every entry.
     */
    public final void clear()
    {
        entries.removeAllElements();
    }
}
