/*
 * Caches location strings under package keys in one lazily created shared instance. put cuts the
 * last dotted segment off a name to get the package key, and skips the value if get already
 * returns it for that name. Otherwise put appends the key and the value at the same index of two
 * parallel vectors. get derives the same package key and collects the values whose stored keys
 * begin with it.
 */
package org.velreto.files;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class PackageLocations implements java.io.Serializable {
    
    private static PackageLocations instance = null;
    
    /**
     * Parallel with vkeys: the key at index i of vkeys belongs to the value at index i of
     * velements.
     */
    CacheVector velements;
    CacheVector vkeys;
    int capacity = 0;

    private static final int DEFAULT_CAPACITY = 25;
    
    public PackageLocations() {
        this(DEFAULT_CAPACITY);
    }
    
    public PackageLocations(int capacity) {
        velements = new CacheVector(capacity);
        vkeys = new CacheVector(capacity);
        this.capacity = capacity;
    }

    /**
     * Created on first use; the static get, put and size all work on this one instance.
     */
    private static PackageLocations getInstance() {
        if (PackageLocations.instance == null) {
            PackageLocations.instance = new PackageLocations();
        }
        return PackageLocations.instance;
    }

    public static String[] get(String key) throws Exception {
        PackageLocations pl = PackageLocations.getInstance();
        String[] result = new String[]{};

        String pkgkey;
        Vector matches = new Vector();

        // For "org.velreto.files.Foo" the package key is "org.velreto.files"; a name with no dot
        // is used whole.
        if (key.lastIndexOf(".") > -1) {
            pkgkey = key.substring(0,key.lastIndexOf("."));
        } else {
            pkgkey = key;
        }

        //
        // collect the locations stored for the package key or keys starting with it
        //
        for (int i=0; i<pl.vkeys.size(); i++) {
            String currkey = (String)pl.vkeys.elementAt(i);
            // A prefix test means the key "org.velreto" also collects values stored under
            // "org.velreto.files".
            if (currkey.equals(pkgkey) || currkey.startsWith(pkgkey) && 
                !matches.contains(pl.velements.elementAt(i))) { matches.addElement(pl.velements.elementAt(i)); }
        }

        //
        // check the size of the match, if found then return
        //
        if (matches.size() > 0) {
            // Copies the matches in the order they were found; with no match, the empty array from
            // the start is returned.
            result = new String[matches.size()];
            for (int i=0; i<result.length; i++) {
                result[i] = (String)matches.elementAt(i);
            }
            return result;
        }

        return result; 
    }

    public static void put(String key, String value) throws Exception {
        PackageLocations pl = PackageLocations.getInstance();
        
        String pkgkey;
        if (key.lastIndexOf(".") > -1) {
            pkgkey = key.substring(0,key.lastIndexOf("."));
        } else {
            pkgkey = key;
        }

        // Passing the full key makes get derive the same package key, so a value already listed
        // for it ends put early.
        String[] matches = PackageLocations.get(key);
        for (int i=0; i<matches.length; i++) {
            if (matches[i].equals(value)) { return; }
        }

        pl.vkeys.addElement(pkgkey);
        pl.velements.addElement(value);
    }
    
    public static int size() {
        return PackageLocations.getInstance().vkeys.size();
    }
    
    /**
     * Enumerates the shared instance's vectors, not those of the object it is called on.
     */
    public Enumeration keys() {
        return PackageLocations.getInstance().vkeys.elements();
    }

    public Enumeration elements() {
        return PackageLocations.getInstance().velements.elements();
    }

    public void remove(Object key) {
        PackageLocations.getInstance().vkeys.indexOf(key);
    }
    
    public class CacheVector extends Vector implements Serializable {
        
        public CacheVector(int initialCapacity) {
           super(initialCapacity);
        }
        
    }

}
