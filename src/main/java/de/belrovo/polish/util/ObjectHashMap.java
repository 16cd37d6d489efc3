package de.belrovo.polish.util;

/**
 * <p>A simple hash map for J2ME environments which accepts
 * neither <code>null</code> keys nor <code>null</code> values.</p>
 */
public final  class ObjectHashMap {

	/**
	 * Each slot holds a singly linked chain of entries whose indices collide.
	 */
	private HashEntry[] table;
	private final int maxLoad;
	private final boolean power2;
	
	// currently used entries in the table
	private int size;
	
	
    /**
     * Create a new ObjectHashMap with a table of
     * 21 elements and a load factor of 75%.
     */
    public ObjectHashMap() {
        this(16,75);
    }

    /** 
     * Creates a new hashtable. The given values are ignored,
     * the table always starts with 21 entries and a load factor of 75%.
     * @param initialCapacity ignored
     * @param loadFactor ignored
     */
    private ObjectHashMap(int initialCapacity, int loadFactor) {
    	// This finds the smallest power of two not below 21, which is 32. So power2 is always
    	// false and every index is taken by modulo.
    	int primesize = 1;
    	while (21 > primesize) {
    		primesize = primesize << 1;
    	}
    	this.power2 = (primesize == 21);
        
    	// The constructor arguments are ignored; the table always starts with 21 slots.
    	table = new HashEntry[21];
        maxLoad = 75;
    }
    
	/**
     * Associates the given value with the given key.
     * 
     * Throws an <code>IllegalArgumentException</code> if
     * <code>null</code> is passed in as the <code>key</code> or the <code>value</code>.
     * 
     * @param key name of the object you want to set
     * @param value the value you want to associate the <code>key</code>
     * @return the value previously associated with the key, or <code>null</code>
     */
    public final Object put(Object key, Object value) {
    	if(key==null||value==null)
            throw new IllegalArgumentException("HashMap cannot accept null key ["+key+"] or value ["+value+"].");
    	
    	// grow the table once the load factor has been exceeded
    	if (size * 100 / table.length > maxLoad) { 
			// The load check runs before inserting and uses integer percent. With 21 slots and 16
			// entries, 1600 / 21 = 76 > 75, so the 17th put grows the table. A put that only
			// replaces a value can also trigger the resize.
			resize();
    	}
    	
        // The full hashCode is stored in the entry and reused by resize, so a key must not change
        // its hashCode while it is in the map.
        int hash = key.hashCode();
        int idx;
        
		if (this.power2) {
			idx = (hash & 0x7FFFFFFF) & (table.length - 1);  // power of two table: mask instead of modulo
		} else {
			// Clearing the sign bit keeps the index in 0..length-1 for negative hash codes. For
			// example, -5 becomes 2147483643, and 2147483643 % 21 = 18.
			idx = (hash & 0x7FFFFFFF) % table.length;
		}

        HashEntry entry = table[idx];
    	// find possible entry
        if (entry == null) {
            HashEntry newEntry = new HashEntry(hash,key,value);
        	table[idx] = newEntry;
        	size++;
        	return null;
        } 

        HashEntry h;
        do {
            // Equality is decided by the stored key's equals method.
            if(entry.key.equals(key)) {
                Object old = entry.value;
                entry.value=value;
                return old;
            }
            h=entry;
        } while((entry = entry.next) != null);
	
        // now, insert entry at end of hash chain
        h.next = new HashEntry(hash,key,value);
    	// New keys go to the end of their chain. Replacing the value of an existing key returns
    	// before this point, so size counts distinct keys.
    	size++;
    	
    	return null;
    }
    
    
    /**
     * <p>Get an <code>Object</code> that is stored in the
     * <code>ObjectHashMap</code>.  If an object cannot be
     * found at all then <code>Null</code> is returned.</p>
     * 
     * <p>An <code>IllegalArgumentException</code> will be thrown when
     * a <code>Null</code> key is passed to this method.</p>
     * 
     * @param key the string name you used to put an object in the map 
     * @return returns null if the <code>key</code> was  
     * not found, otherwise the <code>Object</code> associated with the key.
     * @throws IllegalArgumentException thrown if the key passed into this method 
     * is <code>null</code>.
     */
    public final Object get(Object key) {
        if(key==null)
            throw new IllegalArgumentException();
        int idx;
        if (this.power2) {
        	// get and remove must compute the index exactly as put and resize do, or stored
        	// entries would not be found.
        	idx = (key.hashCode() & 0x7FFFFFFF) & (table.length - 1);
        } else {
        	idx = (key.hashCode() & 0x7FFFFFFF) % table.length;
        }
        HashEntry entry = table[idx];
        if (entry == null) return null;
        
        do {
            if(entry.key.equals(key)) {
                return entry.value;
            }
        } while((entry = entry.next) != null);
        return null;
    }
    
    /**
     * <p>Remove an object from this
     * <code>ObjectHashMap</code> and return it. </p>
     * 
     * @param key of which you want to delete
     * @return an object with the specified <code>key</code>
     * if an object was removed otherwise returns <code>null</code>
     * to indicate no <code>Object<code> could be found to kill
     * associated with the <code>key</code> name.
     */
    public final Object remove(Object key){
        if(key==null)
            throw new IllegalArgumentException();
        int idx;
        if (this.power2) {
           	idx = (key.hashCode() & 0x7FFFFFFF) & (table.length - 1);  
        } else {
	        idx = (key.hashCode() & 0x7FFFFFFF) % table.length;
        }
        HashEntry entry = table[idx];
        if (entry == null) return null;
        
        HashEntry h=null;
        do {
            if(entry.key.equals(key)) { 
                // h is the predecessor in the chain; null means the match is the head of its slot.
                if(h==null)
                    table[idx] = entry.next;
                else 
                    h.next = entry.next;
            	size--;
                return entry.value;
            }
            h=entry;
        } while((entry = entry.next) != null);
        return null;
    }
    
    /**
     * Has the hash map been emptied?
     * 
     * @return <code>true</code> if the hash map has no 
     * elements in it.
     */
    public final boolean isEmpty(){
        if(size == 0)
        	return true;
        return false;
    }
    
    /**
     * Get the size of this hash map.
     * This is the number of entries currently associated 
     * in all buckets/ 
     * @return the number of objects currently in this map.
     */
    public final int size(){
        return size;
    }
    
    
    /**
     * Erase this hash map.  Removes all 
     * entries in the hash map table.
     */
    public final void clear(){
    	// The table keeps its grown length after clearing.
    	for (int i = 0; i < table.length; i++) {
			table[i] = null;
		}
    	size = 0;
    }
    
    /**
     * Values come out in slot order and then chain order, not in insertion order. The array length
     * equals size.
     */
    private Object[] valueArray(){
    	Object[] result = new Object[size];
        int offset=0;
    	ObjectHashMap ab = this;
        for(int i=0;i<ab.table.length;i++){
            HashEntry entry = ab.table[i];
            while(entry!=null) {
                result[offset]=entry.value;
                offset++;
                entry=entry.next;
            }
        }
        return result;
    }
    
    /**
     * Create an array from all the
     * keys stored in the hash map.
     * @return the keys.
     */
    public final Object[] keyArray(){
    	Object[] result = new Object[size];
    	return fillKeys(result);
    }

    /**
     * Copies all keys of this map into the given array.
     * @param keys the array to fill, it needs room for all keys
     * @return the given array
     */
    public final Object[] fillKeys(Object[] keys){
        // The array needs at least size slots, or an ArrayIndexOutOfBoundsException is thrown; any
        // extra slots are left untouched.
        int offset=0;
        
        for(int i = 0; i < table.length; i++){
            HashEntry entry = table[i];
            while(entry!=null) {
                keys[offset]=entry.key;
                offset++;
                entry=entry.next;
            }
        }
        return keys;
    }

    
    /**
    * returns a readable string of all values stored in the hashtable.
    * @return the string containing the values in the hashtable
    **/
    public final String toString() {
            // The capacity is only an initial estimate and the buffer grows past it; a size of 0
            // gives a capacity of 0.
            StringBuffer abc = new StringBuffer(size * 23); // a guess for the length
            abc.append(super.toString()).append("{\n");
            
            Object[] alle = valueArray();
            for (int i = 0; i < alle.length; i++) {
                abc.append(alle[i]);
                abc.append('\n');
            }
            abc.append('}');
            return abc.toString();
    }

	
		

	/** Increases the size of the hashtable.
	 * This method is called when the load factor has been exeeded before an element is inserted.
	 */
	private void resize() {
		HashEntry[] oldTable = table;
		int newCapacity;
		if (this.power2) {
			newCapacity = (table.length << 1);
		} else {
			// Odd sizes grow as 21, 41, 81, 161, so power2 stays false.
			newCapacity = table.length * 2 - 1;
		}
			
		HashEntry[] newTable = new HashEntry[newCapacity];

		
		for (int i = 0; i < oldTable.length; i++) {
			HashEntry old = oldTable[i];

			while (old != null) {
				 
				int idx;
				if (this.power2) {
				   	idx = (old.hash & 0x7FFFFFFF) & (newCapacity - 1);  // power of two table: mask instead of modulo
				} else {
					idx = (old.hash & 0x7FFFFFFF) % newCapacity;
				}

				HashEntry entry = newTable[idx];
				if (entry == null) {
					newTable[idx] = old;
				} else {
					// Walking to the tail keeps entries from one old chain in their order within
					// the new slot. Each move costs the length of that chain.
					while (entry.next != null) {
						entry = entry.next;
					}
					entry.next = old;
				}
				HashEntry tmp = old;
				// Advance before cutting next; otherwise the rest of the old chain would be lost.
				old = old.next;
				tmp.next = null; // detach the moved entry from its old chain
			} // while				
		}
		table = newTable;
	}	
	
	
}
