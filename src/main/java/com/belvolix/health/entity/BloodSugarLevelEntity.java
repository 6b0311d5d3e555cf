/*
 * Plain mutable holder of a description and three range strings, reached only through the matching
 * getters and setters; each field stays null until set.
 */
package com.belvolix.health.entity;

public class BloodSugarLevelEntity {
	private String descri;
	private String rangFasting ;
	private String rangAc;
	private String rangPc;
	
	public String getDescri(){
		return this.descri;
	}
	 public void setDescri(String descri){
		 this.descri=descri;
	 }
	 
	public String getRangFasting(){
		return this.rangFasting ;
	}
	 public void setRangFasting(String rangfasting){
		 this.rangFasting =rangfasting ;
	 }
	 
	public String getRangAc(){
		return this.rangAc;
	}
	 public void setRangAc(String rangac){
		 this.rangAc=rangac;
	 }
	 
	public String getRangPc(){
		return this.rangPc;
	}
	 public void setRangPc(String rangpc){
		 this.rangPc=rangpc;
	 }
}
