package com.belvolix.health.entity;

/**
 * Pairs a selection flag with an int device category and a name, all set by the single
 * constructor. name is public and also has a setter, while the other two fields are reachable only
 * through their accessors.
 */
public class DevCategoryEntity {
    private boolean bSel;
    private int devCategory;
    public String name;

    public DevCategoryEntity(boolean bSel,int devCategory,String name){
        this.bSel=bSel;
        this.devCategory=devCategory;
        this.name=name;
    }

    public void setSel(boolean bSel){
        this.bSel=bSel;
    }

    public boolean getSel(){
        return this.bSel;
    }

    public void setDevCategory(int devCategory){
        this.devCategory=devCategory;
    }

    public int getDevCategory(){
        return this.devCategory;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName(){
        return this.name;
    }

}
