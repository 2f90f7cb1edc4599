package com.google.android.gms.maps;

/**
 * Stand-in for the maps UI settings: the three map controls the app switches, under the names
 * it calls them by. All start on, as on the real map.
 */
public class UiSettings {

    boolean a = true;
    boolean b = true;
    boolean c = true;

    public void a(boolean enabled) {
        a = enabled;
    }

    public void b(boolean enabled) {
        b = enabled;
    }

    public void c(boolean enabled) {
        c = enabled;
    }
}
