/*
 * One folder row: its path, its display name and whether its row is ticked.
 */
package com.talletia.fullshare.dms.logic;

public class FileItem {
	public boolean checked = false;
	public String path;
	public String name;
}
