/*
 * Pairs a note with one of its pages so both can be passed around as one value through plain
 * setters and getters.
 */
package com.dalrilor.bibinotes.model;

public class BijiPageUnion {
    Biji biji;
    BijiPage bijipage;
    public void setBiji(Biji biji) {
        this.biji = biji;
    }
    public void setBijipage(BijiPage bijipage) {
        this.bijipage = bijipage;
    }
    public BijiPage getBijipage() {
        return bijipage;
    }


    public Biji getBiji() {
        return biji;
    }

}
