/*
 * Gathers one row of a blood-sugar table, keyed by a date string, with eight slots:
 * fasting_breakfast, pc_breakfast, ac_lunch, pc_lunch, ac_dinner, pc_dinner, qn and ra. Each slot
 * keeps a display string, an int level, an int count and a public list of BloodSugarEventEntity
 * records. The class never links these: nothing here derives the string, level or count from the
 * list. Whoever fills a row must keep the four values of a slot consistent. Accessor names follow
 * no single pattern (getdate, getCount_ac_lunch, get_level_ra), so search by slot name when
 * changing one.
 */
package com.belvolix.health.entity;

import java.util.ArrayList;
import java.util.List;

public class BloodSugarTableDataEntity {
 
	/**
	 * The constructor overwrites this default, so a null dateStr leaves date null rather than
	 * empty.
	 */
	private String date="";
    /**
     * Slot strings default to the empty string, so the getters of an unfilled slot return ""
     * rather than null.
     */
    private String fasting_breakfast="";
    private String pc_breakfast="";
    private String ac_lunch="";
    private String pc_lunch="";
    private String ac_dinner="";
    private String pc_dinner="";
    private String qn="";
    private String ra="";

    /**
     * Levels default to 0. Nothing in this class maps a concentration to a level; each level is
     * only what a caller sets.
     */
    private int level_fasting_breakfast =0;
    private int level_pc_breakfast =0;
    private int level_ac_lunch =0;
    private int level_pc_lunch =0;
    private int level_ac_dinner =0;
    private int level_pc_dinner =0;
    private int level_qn =0;
    private int level_ra =0;

    /**
     * Counts are stored on their own and are not computed from the lists. After adding to
     * list_ac_lunch, for example, getCount_ac_lunch still returns its old value until
     * setCount_ac_lunch is called.
     */
    private int nCount_fasting_breakfast =0;
    private int nCount_pc_breakfast =0;
    private int nCount_ac_lunch =0;
    private int nCount_pc_lunch =0;
    private int nCount_ac_dinner =0;
    private int nCount_pc_dinner =0;
    private int nCount_qn =0;
    private int nCount_ra =0;

    /**
     * The lists are public, non-final and created per instance, with no accessors. Callers add to
     * them directly, and a caller could also replace one with null.
     */
    public List<BloodSugarEventEntity> list_fasting_breakfast = new ArrayList<>();
    public List<BloodSugarEventEntity> list_pc_breakfast = new ArrayList<>();
    public List<BloodSugarEventEntity> list_ac_lunch = new ArrayList<>();
    public List<BloodSugarEventEntity> list_pc_lunch = new ArrayList<>();
    public List<BloodSugarEventEntity> list_ac_dinner = new ArrayList<>();
    public List<BloodSugarEventEntity> list_pc_dinner = new ArrayList<>();
    public List<BloodSugarEventEntity> list_qn = new ArrayList<>();
    public List<BloodSugarEventEntity> list_ra = new ArrayList<>();

    /**
     * The only constructor, so every row must be created with a date string.
     */
    public BloodSugarTableDataEntity(String dateStr){
        this.date = dateStr;
    }

	public  String getdate() {
	   return this.date;
	 }
	
	 public void setdate(String date) {
		 this.date = date;
	  }
	
	 public  String getfasting_breakfast() {
	   return this.fasting_breakfast;
	  }
	 
	 public void setfasting_breakfast(String fasting_breakfast) {
		 this.fasting_breakfast=fasting_breakfast;
	  }
	 
	 public  String getpc_breakfast() {	  
	   return this.pc_breakfast;
	  }
	 
	 public void setpc_breakfast(String pc_breakfast) {
		 this.pc_breakfast=pc_breakfast;
	  }
	 
	 public  String getac_lunch() {
	    return this.ac_lunch;
	  }
	 
	 public void setac_lunch(String ac_lunch) {
		 this.ac_lunch=ac_lunch;
	  }
	 
	 public  String getpc_lunch() {
	    return this.pc_lunch;
	  }
	 
	 public void setpc_lunch(String pc_lunch) {
		 this.pc_lunch=pc_lunch;
	  }
	   
	 public  String getac_dinner() {
	    return this.ac_dinner;
	  }
	 
	 public void setac_dinner(String ac_dinner) {
		 this.ac_dinner = ac_dinner;
	  }
	 
	 public  String getpc_dinner() {
	    return this.pc_dinner;
	  }
	 
	 public void setpc_dinner(String pc_dinner) {
		 this.pc_dinner = pc_dinner;
	  }
	 
	 public  String getqn() {
    	return this.qn;
	  }
	 
	 public void setqn(String qn) {
		 this.qn = qn;
	  }
	 
	 public  String getra() {
	    return this.ra;
	  }
	 
	 public void setra(String ra) {
		 this.ra = ra;
	  }

    /**
     * Count accessors use the getCount_/setCount_ prefix, while the fields are named nCount_.
     */
    public int getCount_fasting_breakfast(){
        return this.nCount_fasting_breakfast;
    }

    public void setCount_fasting_breakfast(int nCount){
        this.nCount_fasting_breakfast = nCount;
    }

    public int getCount_pc_breakfast(){
        return this.nCount_pc_breakfast;
    }

    public void setCount_pc_breakfast(int nCount){
        this.nCount_pc_breakfast = nCount;
    }

    public int getCount_ac_lunch(){
        return this.nCount_ac_lunch;
    }

    public void setCount_ac_lunch(int nCount){
        this.nCount_ac_lunch = nCount;
    }

    public int getCount_pc_lunch(){
        return this.nCount_pc_lunch;
    }

    public void setCount_pc_lunch(int nCount){
        this.nCount_pc_lunch = nCount;
    }

    public int getCount_ac_dinner(){
        return this.nCount_ac_dinner;
    }

    public void setCount_ac_dinner(int nCount){
        this.nCount_ac_dinner = nCount;
    }

    public int getCount_pc_dinner(){
        return this.nCount_pc_dinner;
    }

    public void setCount_pc_dinner(int nCount){
        this.nCount_pc_dinner = nCount;
    }

    public int getCount_qn(){
        return this.nCount_qn;
    }

    public void setCount_qn(int nCount){
        this.nCount_qn = nCount;
    }

    public int getCount_ra(){
        return this.nCount_ra;
    }

    public void setCount_ra(int nCount){
        this.nCount_ra = nCount;
    }

    /**
     * Level accessors use a leading underscore (set_level_, get_level_), unlike the other
     * accessors here, and the setters come before the getters.
     */
    public void set_level_fasting_breakfast(int level){
        this.level_fasting_breakfast = level;
    }

    public void set_level_pc_breakfast(int level){
        this.level_pc_breakfast = level;
    }

    public void set_level_ac_lunch(int level){
        this.level_ac_lunch = level;
    }

    public void set_level_pc_lunch(int level){
        this.level_pc_lunch = level;
    }

    public void set_level_ac_dinner(int level){
        this.level_ac_dinner = level;
    }

    public void set_level_pc_dinner(int level){
        this.level_pc_dinner = level;
    }

    public void set_level_qn(int level){
        this.level_qn = level;
    }

    public void set_level_ra(int level){
        this.level_ra = level;
    }

    public int get_level_fasting_breakfast(){
        return this.level_fasting_breakfast;
    }

    public int get_level_pc_breakfast(){
        return this.level_pc_breakfast;
    }

    public int get_level_ac_lunch(){
        return this.level_ac_lunch;
    }

    public int get_level_pc_lunch(){
        return this.level_pc_lunch;
    }

    public int get_level_ac_dinner(){
        return this.level_ac_dinner;
    }

    public int get_level_pc_dinner(){
        return this.level_pc_dinner;
    }

    public int get_level_qn(){
        return this.level_qn;
    }

    public int get_level_ra(){
        return this.level_ra;
    }
}
