/*
 * Keyed storage contract: store saves a Hashtable array under an id, and load returns an array for
 * that id.
 */
package SylaVik;

import java.util.Hashtable;

interface HashtableStore {
    public void store(String id, Hashtable[] result);

    public Hashtable[] load(String id);

}
