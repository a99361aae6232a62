package com.zenletro.engineroom.nuheat.wrapper;

/**
 * Tells whether this Android has the drag-and-drop API.
 */
public class HMDragWrapper {

    public static boolean isAvailable = false;

    /**
     * isAvailable stays false until this runs. DragEvent exists from API 11.
     */
    public static void checkAvailable() {
        try {
            Class.forName("android.view.DragEvent");
            isAvailable = true;
        } catch (ClassNotFoundException e) {
            isAvailable = false;
        }
    }
}
