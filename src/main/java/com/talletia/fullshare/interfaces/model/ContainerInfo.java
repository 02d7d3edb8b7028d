/*
 * Tree node that adds two lists to the basic record: one of child containers and one of file
 * items, each created on first add. The protected add methods build a child from the given fields,
 * append it and return it. The getters read by index or size, and a list that was never created
 * counts as empty. clearData and removeAll both empty the lists without dropping them, so later
 * adds reuse the same lists.
 */
package com.talletia.fullshare.interfaces.model;

import java.util.ArrayList;

public class ContainerInfo extends BasicInfo
{
  private ArrayList containerChilden;
  private ArrayList fileChilden;
  private int totalnum;

  protected Object addContainerChild(String name, String objectid, String parentid)
  {
    ContainerInfo container = new ContainerInfo();
    container.name = name;
    container.objectid = objectid;
    container.parentid = parentid;

	if (this.containerChilden == null)
	{
	  this.containerChilden = new ArrayList();
	}
  
	this.containerChilden.add(container);
    return container;
  }

  protected Object addFileChild(String name, String objectid)
  {
    ItemInfo fileChild = new ItemInfo();
    fileChild.name = name;
    fileChild.objectid = objectid;

	if (this.fileChilden == null)
	{
	  this.fileChilden = new ArrayList();
	}
  
	this.fileChilden.add(fileChild);
	return fileChild;
  }

  public void clearData()
  {
    if (this.fileChilden != null)
      this.fileChilden.clear();

    if (this.containerChilden != null)
      this.containerChilden.clear();
  }

  public ContainerInfo getContainerChildenItem(int index)
  {
    // An index past the end yields null rather than an exception, and so does any index when no
    // container child was ever added; with two children, index 2 returns null.
    if ((this.containerChilden == null) || (index > this.containerChilden.size() - 1))
	{
      return null;
	}
    else
	{
      return (ContainerInfo)this.containerChilden.get(index);
	}
  }

  public int getContainerChildenSize()
  {
    return this.containerChilden == null ? 0 : this.containerChilden.size();
  }

  public int getFileChildenSize()
  {
    return this.fileChilden == null ? 0 : this.fileChilden.size();
  }
  
  public ItemInfo getFileChilenItem(int index)
  {
    if ((this.fileChilden == null) || (index > this.fileChilden.size() - 1))
    {
      return null;
    }
    else
	{
      return (ItemInfo)this.fileChilden.get(index);
	}
  }

  public int getTotalNum()
  {
	return this.totalnum;
  }

  public void removeAll()
  {
    if (this.containerChilden != null)
    {
      while (this.containerChilden.size() > 0)
      {
        // Removes from the tail so no elements shift, and ends with the same empty list that
        // clearData leaves.
        this.containerChilden.remove(this.containerChilden.size() - 1);
      }
    }
  
	if (this.fileChilden != null)
	{
	  int lastIndex;
      while ((lastIndex = this.fileChilden.size() - 1) >= 0)
      {
        this.fileChilden.remove(lastIndex);
      }
	}
  }
}
