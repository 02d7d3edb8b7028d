/*
 * Mutable public-field snapshot of playback: the current item's identity, URI, class, duration and
 * track number, the next queued item, and status and medium strings. The constructor resets every
 * field to null or 0.
 */
package com.talletia.fullshare.interfaces.model;

public class CurrPlayInfo
{
  public String udn;
  public String name;
  public String uri;
  public String itemClass;
  public int duration;
  public int track;
  public String nextUri;
  public String nextName;
  public String nextItemClass;
  public String writeStatus;
  public String playMedium;
  public String recordMedium;

  public CurrPlayInfo()
  {
    this.udn = null;
    this.name = null;
    this.uri = null;
    this.itemClass = null;
    this.duration = 0;
    this.track = 0;
    this.nextUri = null;
    this.nextName = null;
    this.nextItemClass = null;
    this.writeStatus = null;
    this.playMedium = null;
    this.recordMedium = null;
  }
}
