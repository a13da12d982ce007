/*
 * Keeps one process-wide registry of discovered DLNA media renderers and media servers, each held
 * in an ArrayAdapter that list views can show directly. resetDlnaPlayerData must run before the
 * other list methods, because the adapters start null and every method except getMediaRenderByuuid
 * uses them unchecked. Every list operation takes the shared ReentrantLock, and the add methods
 * and removeMediaServer also hold the object monitor. Renderers are found or removed by their UDN
 * string, while servers are matched by Device equality.
 */
package com.android.wiimu.upnp;

import android.app.Application;
import android.widget.ArrayAdapter;

import java.util.concurrent.locks.ReentrantLock;

import org.teleal.cling.model.meta.Device;

public class DlnaPlayerData {
    /**
     * resetDlnaPlayerData sets this field and CurrentMediaServerName to null; otherwise callers
     * write both directly.
     */
    public Device CurrentMediaRender;
    public String CurrentMediaServerName;
    private ArrayAdapter<Device> MediaRenderAdapter;
    private ArrayAdapter<Device> MediaServerAdapter;
    /**
     * Guards both adapter references and their contents, and each method releases it in a finally
     * block or in an explicit unlock.
     */
    ReentrantLock mutex = new ReentrantLock();
    static private DlnaPlayerData me = new DlnaPlayerData();

    private DlnaPlayerData() {
    }

    public static DlnaPlayerData me() {
        return me;
    }

    public synchronized void addMediaRenderer(Device device) {
        mutex.lock();
        try {
            // getPosition finds an equal device. Removing it and reinserting it at the same index
            // puts the new instance in place and keeps the list order, so a device at index 2
            // stays at index 2.
            int position = this.MediaRenderAdapter.getPosition(device);
            if (position >= 0) {
                this.MediaRenderAdapter.remove(device);
                this.MediaRenderAdapter.insert(device, position);
            } else {
                this.MediaRenderAdapter.add(device);
            }
            this.MediaRenderAdapter.notifyDataSetChanged();
        } finally {
            mutex.unlock();
        }
    }

    public synchronized void addMediaServer(Device device) {
        mutex.lock();
        try {
            int position = this.MediaServerAdapter.getPosition(device);
            if (position >= 0) {
                this.MediaServerAdapter.remove(device);
                this.MediaServerAdapter.insert(device, position);
            } else {
                this.MediaServerAdapter.add(device);
            }
            this.MediaServerAdapter.notifyDataSetChanged();
        } finally {
            mutex.unlock();
        }
    }

    public void clearMediaRenderers() {
        mutex.lock();
        try {
            this.MediaRenderAdapter.clear();
        } finally {
            mutex.unlock();
        }
    }

    public void clearMediaServers() {
        mutex.lock();
        try {
            this.MediaServerAdapter.clear();
        } finally {
            mutex.unlock();
        }
    }

    public Device getMediaRenderByuuid(String uuid) {
        mutex.lock();
        // A null or empty adapter returns null without a scan, and this branch has to unlock by
        // hand because it lies outside the try.
        if(MediaRenderAdapter !=null && MediaRenderAdapter.getCount()!=0){
        try {
            for (int i = 0; i < this.MediaRenderAdapter.getCount(); i++) {
                Device device = this.MediaRenderAdapter.getItem(i);
                // Entries with no identity are skipped, the first UDN string equal to uuid is
                // returned, and a null uuid never matches.
                if(device ==null || device.getIdentity() ==null) continue;
                String udnStr = device.getIdentity().getUdn().toString();
                if (udnStr != null && uuid != null && udnStr.equals(uuid)) {
                    return device;
                }
            }
        } finally {
            mutex.unlock();
        }
        } else {
            mutex.unlock();
            return null;
        }
        return null;
    }

    /**
     * Returns the live adapter: the lock covers only reading the reference, so callers change the
     * adapter afterward without holding it.
     */
    public ArrayAdapter<Device> getMediaRenderers() {
        mutex.lock();
        try {
            return this.MediaRenderAdapter;
        } finally {
            mutex.unlock();
        }
    }

    public int getMediaServerCount() {
        mutex.lock();
        try {
            return this.MediaServerAdapter.getCount();
        } finally {
            mutex.unlock();
        }
    }

    public ArrayAdapter<Device> getMediaServers() {
        mutex.lock();
        try {
            return this.MediaServerAdapter;
        } finally {
            mutex.unlock();
        }
    }

    public Device removeMediaRenderByuuid(String uuid) {
        mutex.lock();
        try {
            Device device = null;
            int i = 0;
            // Scans for the first renderer whose UDN equals uuid; if the scan runs past the end,
            // device stays null, so nothing is removed and null is returned.
            while (true) {
                if (i >= this.MediaRenderAdapter.getCount()) {
                    device = null;
                    break;
                }
                device = this.MediaRenderAdapter.getItem(i);
                String udnStr = device.getIdentity().getUdn().toString();
                if (udnStr != null && udnStr.equals(uuid)) {
                    break;
                }
                i++;
            }
            if (device != null) {
                this.MediaRenderAdapter.remove(device);
            }
            return device;
        } finally {
            mutex.unlock();
        }
    }

    public synchronized void removeMediaServer(Device device) {
        mutex.lock();
        try {
            int position = this.MediaServerAdapter.getPosition(device);
            if (position >= 0) {
                this.MediaServerAdapter.remove(device);
            }
            // Notifies listeners even when the device was absent.
            this.MediaServerAdapter.notifyDataSetChanged();
        } finally {
            mutex.unlock();
        }
    }

    public void resetDlnaPlayerData(Application application) {
        mutex.lock();
        try {
            // New adapters drop all earlier entries, and each device is shown by its toString in a
            // one-line list item.
            this.MediaRenderAdapter = new ArrayAdapter<>(application, android.R.layout.simple_list_item_1);
            this.MediaServerAdapter = new ArrayAdapter<>(application, android.R.layout.simple_list_item_1);
            this.CurrentMediaRender = null;
            this.CurrentMediaServerName = null;
        } finally {
            mutex.unlock();
        }
    }
}
