package com.eltenix.mediaprovider;

public class CustomMediaStore {
    /**
     * The mount point that holds path: its first two segments, so /storage/usb0/Music gives
     * /storage/usb0. A path of fewer segments is its own mount point.
     */
    public static String getStoragePath(String path) {
        if (path == null) {
            return null;
        }
        String[] parts = path.split("/");
        // parts[0] is the empty string before the leading slash.
        if (parts.length <= 3) {
            return path;
        }
        return "/" + parts[1] + "/" + parts[2];
    }
}
