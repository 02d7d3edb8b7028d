/*
 * Public-field record holding the identifiers, name and class that container and item entries
 * share; every field starts as null.
 */
package com.talletia.fullshare.interfaces.model;

public class BasicInfo
{ 
	public String udn = null;
	public String objectid = null;
	public String parentid = null;
	public String name = null;
	public String itemClass = null;
	
  public BasicInfo()
  {
	  this.udn = null;
	  this.objectid = null;
	  this.parentid = null;
	  this.name = null;
      this.itemClass = null;
  }
}
