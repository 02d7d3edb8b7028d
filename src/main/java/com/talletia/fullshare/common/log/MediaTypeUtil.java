/*
 * Static helpers that classify a UPnP item class as a numeric media type, turn the MIME field of a
 * protocolInfo string into a dotted file extension using AppConfig's tables, split strings on a
 * literal separator, and build random strings. getExtension uses split to pull out the third
 * colon-separated field. The class keeps no state besides the character set.
 */
package com.talletia.fullshare.common.log;

import java.util.Random;
import java.util.regex.Pattern;

import com.talletia.fullshare.common.config.AppConfig;

/**
 * 媒体类型工具类：由UPnP类名判断媒体类型，由protocolInfo得到文件扩展名
 */
public class MediaTypeUtil {

	/**
	 * There are 36 candidates, and each character of the random string is chosen from them by a
	 * random index.
	 */
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

	/**
	 * 由UPnP的upnp:class判断媒体类型
	 * @param itemClass 如object.item.audioItem.musicTrack
	 * @return 1 音频, 2 视频, 3 图片, 其他 -1
	 */
	public static int getMediaType(String itemClass) {
		if (itemClass == null) {
			return -1;
		}
		// The prefix tests are case-sensitive, so "object.item.audioItem.musicTrack" gives 1 but
		// "Object.item.audioItem" gives -1.
		if (itemClass.startsWith("object.item.audioItem")) {
			return 1;
		}
		if (itemClass.startsWith("object.item.videoItem")) {
			return 2;
		}
		if (itemClass.startsWith("object.item.imageItem")) {
			return 3;
		}
		return -1;
	}

	/**
	 * 由protocolInfo(协议:网络:MIME类型:附加信息)中的MIME类型得到扩展名
	 * @param protocolInfo 如http-get:*:audio/mpeg:*
	 * @return 带点的扩展名，如.mp3；未知类型返回空串
	 */
	public static String getExtension(String protocolInfo) {
		if (protocolInfo == null) {
			return "";
		}
		String[] fields = split(protocolInfo, ":");
		// With fewer than three fields the whole trimmed input is taken as the MIME type, so a
		// bare "audio/mpeg" still matches.
		String mimeType = (fields.length > 2 ? fields[2] : protocolInfo).trim();
		// The audio, video and image tables are scanned in that order. The first row whose first
		// column matches case-insensitively wins, and a second column of "mp3" comes back with a
		// dot added.
		String[][][] tables = {AppConfig.audioMimeTypes, AppConfig.videoMimeTypes, AppConfig.imageMimeTypes};
		for (String[][] table : tables) {
			for (String[] entry : table) {
				if (entry[0].equalsIgnoreCase(mimeType)) {
					String ext = entry[1].trim();
					return ext.startsWith(".") ? ext : "." + ext;
				}
			}
		}
		return "";
	}

	/**
	 * 按分隔符原样(非正则)拆分字符串
	 * @param str 待拆分的字符串
	 * @param separator 分隔符
	 * @return 拆分后的各段
	 */
	public static String[] split(String str, String separator) {
		// Pattern.quote makes characters such as "." or "|" literal, and the -1 limit keeps
		// trailing empty fields, so "a::" splits into three parts.
		return str.split(Pattern.quote(separator), -1);
	}

	/**
	 * 生成由小写字母和数字组成的随机字符串
	 * @param length 长度
	 * @return 随机字符串
	 */
	public static String generateRandomString(int length) {
		// A new Random is made on each call. A negative length makes the StringBuilder constructor
		// throw, and zero gives an empty string.
		Random random = new Random();
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
