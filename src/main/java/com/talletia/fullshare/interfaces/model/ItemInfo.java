package com.talletia.fullshare.interfaces.model;

import java.util.ArrayList;

public class ItemInfo extends BasicInfo
{
  private ArrayList fileUrlArray;
  private ArrayList contentTypeArray;
  public String refid;
  public String artist;
  public String album;
  public String albumUri;
  public String genre;
  public String date;
  public String track;
  public String duration;
  public String description;
  public String protect;
  
  private String getFileUrl(int index)
  {
    // Returns null both for a missing list and for an index past its end, so callers can probe a
    // position such as 1 without checking the size.
    if ((this.fileUrlArray == null) || (index > this.fileUrlArray.size() - 1))
	{
      return null;
	}
 
    return (String)this.fileUrlArray.get(index);
  }

  private String getValidAlbumUrl() {
      if (this.albumUri != null && this.albumUri.contains("http://")) {
          return this.albumUri;
      }
      return null;
  }

  protected void addFileUrl(String fileUrl)
  {
    // Null and empty strings are dropped, so every stored URL is non-empty and list positions
    // count only real entries.
    if ((fileUrl == null) || (fileUrl.length() == 0))
	{
      return;
	}
  
	if (this.fileUrlArray == null)
	{
	  this.fileUrlArray = new ArrayList();
	}
  
	this.fileUrlArray.add(fileUrl);
  }

  protected void addContentType(String contentType)
  {
    if ((contentType == null) || (contentType.length() == 0))
	{
      return;
	}
  
	if (this.contentTypeArray == null)
	{
	  this.contentTypeArray = new ArrayList();
	}
    this.contentTypeArray.add(contentType);
  }

  public String getAudioThumbnailUrl()
  {
    return getValidAlbumUrl();
  }

  public String getImageThumbnailUrl()
  {
    String urlValue = getValidAlbumUrl();
    if (urlValue != null)
	{
      return urlValue;
	}
  
	urlValue = getFileUrl(1);
    if ((urlValue != null) && (urlValue.contains("http://")))
	{
      return urlValue;
	}
  
	return getValidFileUrl();
  }

  public String getValidContentType()
  {
    String contentType = null;
    if (this.contentTypeArray != null)
    {
      for (int i = 0; i < this.contentTypeArray.size(); i++)
      {
        // addContentType never stores null, so this returns the first content type added, or null
        // when none was added.
        contentType = (String)this.contentTypeArray.get(i);

        if (contentType != null)
		{
          break;
		}
      }
      return contentType;
    }
    return contentType;
  }

  public String getValidFileUrl()
  {
    String urlValue = getFileUrl(0);
    if (urlValue != null)
	{
      return urlValue;
	}
	
    if (this.fileUrlArray != null)
	{
      for (int i = 0; i < this.fileUrlArray.size(); i++)
      {
        urlValue = (String)this.fileUrlArray.get(i);

        if (urlValue.contains("http://"))
          break;
      }
      return urlValue;
    }
    return null;
  }

  public String getVideoThumbnailUrl()
  {
    return getValidAlbumUrl();
  }
  
  @Override
  public String toString()
  {
    StringBuffer sb = new StringBuffer();

    sb.append("name = " + this.name + "\n");
    sb.append("itemClass = " + this.itemClass + "\n");

    if (this.fileUrlArray != null)
    {
      for (int i = 0; i < this.fileUrlArray.size(); i++)
        sb.append("fileUrl[" + i + "] = " + this.fileUrlArray.get(i) + "\n");
    }
    if (this.contentTypeArray != null)
    {
      for (int i = 0; i < this.contentTypeArray.size(); i++)
        sb.append("contentType[" + i + "] = " + this.contentTypeArray.get(i) + "\n");
    }
    sb.append("refid = " + this.refid + "\n");

    sb.append("artist = " + this.artist + "\n");
    sb.append("album = " + this.album + "\n");
    sb.append("albumUri = " + this.albumUri + "\n");
    sb.append("genre = " + this.genre + "\n");
    sb.append("date = " + this.date + "\n");
    sb.append("track = " + this.track + "\n");
    sb.append("duration = " + this.duration + "\n");
    sb.append("description = " + this.description + "\n");
    sb.append("protect = " + this.protect);

    return sb.toString();
  }
}
