/*
 * Looks up MediaStore thumbnail data for local image and video files. thumbnailInit passes this
 * instance to the native side through regThumbnailCallBack. getThumbnailInfo is the entry point:
 * it doubles single quotes in the path, then takes the image or video branch according to type.
 * Each branch first finds the file's media id by matching the _data column, then reads the first
 * thumbnail row for that id to get its path, width and height. Failed lookups give null ids or
 * zero sizes instead of exceptions, and every query uses the resolver from the context passed to
 * the first getInstance call.
 */
package com.talletia.fullshare.interfaces.jni;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.talletia.fullshare.interfaces.model.ThumbnailInfo;

/**
 * 缩略图接口。
 */
public final class ThumbnailInterface {
	/** 单实例对象 */
	private static ThumbnailInterface instance = null;
	/** 内容解析器 */
	private ContentResolver contentResolver;
	/** 图片类型 */
	private final int IMAGE = 0;
	/** 视频类型 */
	private final int VIDEO = 1;

	private native void regThumbnailCallBack(Object obj);
	
	/**
	 * ThumbnailInterface默认构造函数
	 */
	private ThumbnailInterface(Context context) {
		// The resolver is taken once here and serves every later lookup.
		contentResolver = context.getContentResolver();
	}

	/**
	 * 单例化
	 * @return 响应的单例对象
	 */
	public static ThumbnailInterface getInstance(Context context) {
		// Later calls ignore their context argument and return the existing instance.
		if(null == instance) {
			instance = new ThumbnailInterface(context);
		}
		return instance;
	}
	public void thumbnailInit() {
		regThumbnailCallBack(this);
	}
	
	/**
	 * 通过媒体文件路径获取image id。
	 * 
	 * @param filePath
	 *            媒体资源路径
	 * @return image id
	 */
	private String getImageId(String filePath) {
		String imageId = null;
		
		if (contentResolver == null) {
			return null;
		}
		
		try {
			// The path arrives with single quotes already doubled by getThumbnailInfo, so it stays
			// valid inside this quoted literal; only the first matching row's _id is read.
			String condition = "_data='" + filePath + "'";
			Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, condition, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					imageId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));

				}
				cursor.close();
			}
		} catch (Exception e) {
		} 
		
		// Null here means there was no resolver, no matching row, or a failed query.
		return imageId;
	}

	/**
	 * 获取图片资源的缩略图。
	 * 
	 * @param filePath
	 *            媒体资源路径
	 * @return 缩略图信息
	 */
	private ThumbnailInfo getImageThumbnailInfo(String filePath) {
		if (contentResolver == null) {
			return null;
		}
		
		ThumbnailInfo thumbnailInfo = new ThumbnailInfo();
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the image bounds are decoded, so outWidth and outHeight are filled without loading
		// pixels; if decoding fails, both are -1.
		options.inJustDecodeBounds = true;
		// 路径中的单引号已为查询条件转义，解码文件时还原
		BitmapFactory.decodeFile(filePath.replace("''", "'"), options);

		int originalHeight = options.outHeight; 
		int originalWidth = options.outWidth;
		
		thumbnailInfo.originalWidth = originalWidth;
		thumbnailInfo.originalHeight = originalHeight;

		// With no media id, the info object is still returned, with only the original size set and
		// the thumbnail fields untouched.
		String imageId = getImageId(filePath);
		if (null != imageId) {
			int thumbnailWidth = 0;
			int thumbnailHeight = 0;
			String thumbnailPath = null;
			String widthStr = null;
			String heightStr = null;
			try {
				// The thumbnail table is keyed by the image's media id, not by the file path.
				String condition = "image_id='" + imageId + "'";
                Cursor cursor = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null, condition, null, null);					
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						thumbnailPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
						widthStr = cursor.getString(cursor.getColumnIndexOrThrow("width"));
						heightStr = cursor.getString(cursor.getColumnIndexOrThrow("height"));
					}
					cursor.close();
				}
			} catch (Exception e) {
				// 查询出错时宽高保持为0，已取得的路径保留
				widthStr = null;
			} 

			try {
				// A null or non-numeric string throws here. If width fails, both values stay 0; if
				// only height fails, width is kept. For example, width "320" with height null
				// gives 320 by 0.
				thumbnailWidth = Integer.parseInt(widthStr);
				thumbnailHeight = Integer.parseInt(heightStr);
			} catch (Exception e) {
				// 宽高无法解析时，未解析的值保持为0
			}

			thumbnailInfo.thumbnailWidth = thumbnailWidth;
			thumbnailInfo.thumbnailHeight = thumbnailHeight;
			thumbnailInfo.thumbnailPath = thumbnailPath;
		}
		
		return thumbnailInfo;
	}

	
	/**
	 * 通过媒体文件路径获取video id。
	 * 
	 * @param filePath
	 *            媒体资源路径
	 * @return video id
	 */
	private String getVideoId(String filePath) {
		String videoId = null;
		if (contentResolver == null) {
			return null;
		}
		
		try {
			String condition = "_data='" + filePath + "'";
			Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, condition, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					videoId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
				}
				cursor.close();
			}
		} catch (Exception e) {
		} 
		
		return videoId;
	}

	/**
	 * 获取视频资源的缩略图。
	 * 
	 * @param filePath
	 *            媒体资源路径
	 * @return 缩略图信息
	 */
	private ThumbnailInfo getVideoThumbnailInfo(String filePath) {
		if (contentResolver == null) {
			return null;
		}
		
		// Unlike the image branch, a video without a media id yields null instead of an info
		// object.
		String videoId = getVideoId(filePath);
		if (videoId == null) {
			return null;
		}
		
		ThumbnailInfo thumbnailInfo = new ThumbnailInfo();
		
		int thumbnailWidth = 0;
		int thumbnailHeight = 0;
		String thumbnailPath = null;
		String widthStr = null;
		String heightStr = null;
		try {
			String condition = "video_id='" + videoId + "'";
			
			Cursor cursor = contentResolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, null, condition, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					thumbnailPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
					widthStr = cursor.getString(cursor.getColumnIndexOrThrow("width"));
					heightStr = cursor.getString(cursor.getColumnIndexOrThrow("height"));
				}
				cursor.close();
			}
		} catch (Exception e) {
			// 查询出错时宽高保持为0，已取得的路径保留
			widthStr = null;
		} 

		try {
			thumbnailWidth = Integer.parseInt(widthStr);
			thumbnailHeight = Integer.parseInt(heightStr);
		} catch (Exception e) {
			// 宽高无法解析时，未解析的值保持为0
		}

		// The video file itself is never decoded, so its original size is reported as the
		// thumbnail size, or 0 by 0 when that is unknown.
		thumbnailInfo.originalWidth = thumbnailWidth;
		thumbnailInfo.originalHeight = thumbnailHeight;
		thumbnailInfo.thumbnailWidth = thumbnailWidth;
		thumbnailInfo.thumbnailHeight = thumbnailHeight;
		thumbnailInfo.thumbnailPath = thumbnailPath;
		
		return thumbnailInfo;
	}
	
	
	/**
	 * 获取媒体资源的缩略图。
	 * 
	 * @param filePath
	 *            媒体资源路径
	 * @param type
	 * 			          类型
	 * @return 缩略图信息
	 */
	protected Object getThumbnailInfo(String filePath, int type) {
		if (filePath != null) {
            // Doubling each single quote keeps the path valid inside the quoted selection strings,
            // for example /sdcard/it's.jpg becomes /sdcard/it''s.jpg; the image branch reverses
            // this before decoding the file.
            if (filePath.contains("'")) {
            	filePath = filePath.replaceAll("'", "''");
            }
            
            ThumbnailInfo thumbnailInfo = null;
            
            // Type 0 selects images and type 1 selects videos; any other value falls to the
            // default case, and null is returned.
            switch (type) {
			case IMAGE:
				thumbnailInfo = getImageThumbnailInfo(filePath);
				break;
			case VIDEO:
				thumbnailInfo = getVideoThumbnailInfo(filePath);
				break;
			default:
				break;
            }
            return thumbnailInfo;
		} 
        
        return null;
	}
	
	
}
