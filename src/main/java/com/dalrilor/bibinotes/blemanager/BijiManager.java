/*
 * Holds the current note and page as static fields, so every caller in the process shares one
 * current note. BatchManagerv2 sets the current note once a data sync finishes.
 */
package com.dalrilor.bibinotes.blemanager;

import android.util.Log;

import com.dalrilor.bibinotes.model.Biji;
import com.dalrilor.bibinotes.model.BijiPage;

public class BijiManager {
    static Biji current_biji;
    static BijiPage current_bijipage;

    public static void setCurrent_biji(Biji current_biji){
        // Setting a note logs its page number, and null clears the current note.
        if(current_biji!=null){
            Log.d("setCurrent_biji ","setCurrent_biji "+ current_biji.getPageno());
        BijiManager.current_biji = current_biji;
        }else {
            BijiManager.current_biji = null;
        }
    }
    public static void setCurrent_bijipage(BijiPage current_bijipage) {
        BijiManager.current_bijipage = current_bijipage;
    }
    public static Biji getCurrent_biji() {
        return current_biji;
    }

    public static BijiPage getCurrent_bijipage() {
        return current_bijipage;
    }
}
