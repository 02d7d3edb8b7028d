/*
 * Holds a named, typed list of ItemInfo entries and guards every access with a private lock
 * object. The backing list is created on first use. Items are identified by the pair of object id
 * and creator UDN, lookups scan linearly, and getItems hands out the live list itself.
 */
package com.talletia.fullshare.dmc.logic;

import java.util.ArrayList;

import com.talletia.fullshare.common.mediainfo.ItemInfo;
import com.talletia.fullshare.common.mediainfo.NamedInfo;

public class MediaItemList extends NamedInfo {
    /**
     * Read by CategoryAdapter to pick the row icon and label.
     */
    public int mediaType;
    private ArrayList items;
    private Object lock;

    public MediaItemList(String name, int mediaType) {
        this.lock = new Object();
        this.name = name;
        this.mediaType = mediaType;
    }

    /**
     * Returns null when the list is missing, empty or the index is past the end; a missing list is
     * created first.
     */
    public ItemInfo getItemAt(int iIndex) {
        synchronized (this.lock) {
            if (this.items == null) {
                this.items = new ArrayList();
            } else {
                if (this.items.size() == 0 || iIndex > this.items.size() - 1) {
                    return null;
                }
                return (ItemInfo) this.items.get(iIndex);
            }
        }
        return null;
    }

    /**
     * A match needs both object id and creator UDN to be equal, and the first match is returned. A
     * null object id returns null at once. strUDN has equals called on it, so it must be non-null.
     */
    public ItemInfo findItem(String strObjectId, String strUDN) {
        if (strObjectId == null) {
            return null;
        }
        synchronized (this.lock) {
            if (this.items == null) {
                this.items = new ArrayList();
            } else {
                for (int i = 0; i < this.items.size(); ++i) {
                    ItemInfo tItem = (ItemInfo) this.items.get(i);
                    if (strObjectId.equals(tItem.objectId) && strUDN.equals(tItem.creator)) {
                        return tItem;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Uses the same match rule as findItem but reports only whether a match exists.
     */
    public boolean containsItem(String strObjectId, String strUDN) {
        if (strObjectId == null) {
            return false;
        }
        synchronized (this.lock) {
            if (this.items == null) {
                this.items = new ArrayList();
            } else {
                for (int i = 0; i < this.items.size(); ++i) {
                    ItemInfo tItem = (ItemInfo) this.items.get(i);
                    if (strObjectId.equals(tItem.objectId) && strUDN.equals(tItem.creator)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void addItem(ItemInfo tItem) {
        synchronized (this.lock) {
            if (this.items == null) {
                this.items = new ArrayList();
            }
            this.items.add(tItem);
        }
    }

    /**
     * Removes only the first matching entry. addItem does not check for duplicates, so any later
     * copies stay.
     */
    public void removeItem(String strObjectId, String strUDN) {
        synchronized (this.lock) {
            if (this.items == null) {
                this.items = new ArrayList();
            } else {
                for (int i = 0; i < this.items.size(); ++i) {
                    ItemInfo tItem = (ItemInfo) this.items.get(i);
                    if (strObjectId.equals(tItem.objectId) && strUDN.equals(tItem.creator)) {
                        this.items.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the internal list, not a copy, so callers that iterate or change it do so outside
     * the lock.
     */
    public ArrayList getItems() {
        synchronized (this.lock) {
            if (this.items == null) {
                this.items = new ArrayList();
            }
            return this.items;
        }
    }

    public int size() {
        synchronized (this.lock) {
            if (this.items == null) {
                this.items = new ArrayList();
            }
            return this.items.size();
        }
    }

    /**
     * Keeps the same list instance, so lists obtained earlier through getItems are emptied too.
     */
    public void clear() {
        synchronized (this.lock) {
            if (this.items != null && this.items.size() != 0) {
                this.items.clear();
            }
        }
    }
}
