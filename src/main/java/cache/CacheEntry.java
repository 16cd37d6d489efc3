/*
 * Holds one DataModel key with its cached value as a fixed pair inside MemoryCache's entry list.
 */
package cache;

import app.event.DataModel;

final class CacheEntry
{
    final DataModel key;
    
    final Object value;
    
    CacheEntry(MemoryCache c, DataModel key, Object value)
    {
        this.key = key;
        this.value = value;
    }
}
