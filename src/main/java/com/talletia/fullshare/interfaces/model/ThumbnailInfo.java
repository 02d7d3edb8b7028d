/*
 * Public-field holder that pairs a thumbnail path with the original and thumbnail dimensions; all
 * values start as null or zero.
 */
package com.talletia.fullshare.interfaces.model;

public class ThumbnailInfo
{
  public String thumbnailPath = null;
  public int originalWidth = 0;
  public int originalHeight = 0;
  public int thumbnailWidth = 0;
  public int thumbnailHeight = 0;
}
