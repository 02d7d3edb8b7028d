/*
 * Stand-in for a UPnP media server of the native DLNA library's LAN (its content directory): either
 * the phone's own server (the folders set by setScanPath, under one top container per shared media
 * type, labelled by setShareTypeName) or another server on the LAN (one folder of the setting
 * dlna.servers, named after it). Listings and searches are read from the disk on each request;
 * object ids are paths, so they stay the same from one run to the next.
 */
package dlna;

import com.talletia.fullshare.interfaces.model.ContainerInfo;
import com.talletia.fullshare.interfaces.model.ItemInfo;
import com.talletia.fullshare.interfaces.model.ThumbnailInfo;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

final class MediaServer {

	static final int AUDIO = 1;
	static final int VIDEO = 2;
	static final int IMAGE = 3;
	/** Nominal bit rate of audio and video on this LAN, 128 kbit/s: a file lasts its size / 16000 s. */
	static final int BYTES_PER_SECOND = 16000;

	private static final String[] CLASSES = {"object.container.storageFolder", "object.item.audioItem.musicTrack",
			"object.item.videoItem", "object.item.imageItem.photo"};
	private static final Map<String, String> MIME = new HashMap<String, String>();
	static {
		String[] table = {"mp3", "audio/mpeg", "wma", "audio/x-ms-wma", "mid", "audio/midi", "midi", "audio/midi",
				"wav", "audio/x-wav", "m4a", "audio/mp4", "aac", "audio/mp4", "ogg", "audio/vorbis",
				"flac", "audio/flac", "amr", "audio/amr", "aif", "audio/x-aiff",
				"mp4", "video/mp4", "m4v", "video/mp4", "3gp", "video/3gpp", "3gpp", "video/3gpp",
				"mov", "video/quicktime", "ts", "video/mp2t", "wmv", "video/x-ms-wmv", "asf", "video/x-ms-asf",
				"avi", "video/x-msvideo", "mkv", "video/x-matroska", "mpg", "video/mpeg", "mpeg", "video/mpeg",
				"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
				"bmp", "image/bmp", "tif", "image/tiff", "tiff", "image/tiff"};
		for (int i = 0; i < table.length; i += 2) {
			MIME.put(table[i], table[i + 1]);
		}
	}

	/** One object of the server: a container (type 0) or a media item (type 1, 2 or 3). */
	static final class Node {
		final String id;
		final String parentId;
		final String title;
		final File file;
		final int type;
		/** Of the phone's own server: the media type its container shows; 0 for all. */
		final int filter;

		Node(String id, String parentId, String title, File file, int type, int filter) {
			this.id = id;
			this.parentId = parentId;
			this.title = title;
			this.file = file;
			this.type = type;
			this.filter = filter;
		}
	}

	final String udn;
	final String name;
	final boolean local;
	private final File folder;
	private final File[] roots;
	private final boolean[] shared;
	private final String[] labels;
	final File downloadDir;

	private MediaServer(String udn, String name, boolean local, File folder, File[] roots, boolean[] shared,
			String[] labels, File downloadDir) {
		this.udn = udn;
		this.name = name;
		this.local = local;
		this.folder = folder;
		this.roots = roots;
		this.shared = shared;
		this.labels = labels;
		this.downloadDir = downloadDir;
	}

	/** Another server on the LAN, sharing every media file of one folder. */
	static MediaServer folder(String udn, File folder) {
		return new MediaServer(udn, folder.getName(), false, folder, null, new boolean[] {true, true, true, true},
				null, folder);
	}

	/** The phone's own server, as setScanPath, setMediaShared, setShareTypeName and setDownloadPath set it. */
	static MediaServer phone(String udn, String name, String scanPath, boolean[] shared, String[] labels,
			String downloadPath) {
		List<File> roots = new ArrayList<File>();
		if (scanPath != null) {
			for (String path : scanPath.split(";")) {
				if (path.trim().length() > 0) {
					roots.add(new File(path.trim()).getAbsoluteFile());
				}
			}
		}
		File download = downloadPath == null || downloadPath.length() == 0 ? null : new File(downloadPath).getAbsoluteFile();
		return new MediaServer(udn, name, true, null, roots.toArray(new File[0]), shared.clone(), labels.clone(), download);
	}

	static String mime(File file) {
		String fileName = file.getName();
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? null : MIME.get(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
	}

	static int mediaType(File file) {
		String mime = mime(file);
		if (mime == null) {
			return 0;
		}
		return mime.startsWith("audio/") ? AUDIO : mime.startsWith("video/") ? VIDEO : IMAGE;
	}

	static String itemClass(int type) {
		return type == 0 ? "object.container" : CLASSES[type];
	}

	/** Seconds that a file of this many bytes plays at the nominal bit rate. */
	static int seconds(long bytes) {
		return bytes <= 0 ? 0 : (int) Math.max(1, (bytes + BYTES_PER_SECOND - 1) / BYTES_PER_SECOND);
	}

	/** The object with this id, or null when there is none (or it lies outside what is shared). */
	Node node(String id) {
		if (id == null || id.length() == 0) {
			return null;
		}
		if ("0".equals(id)) {
			return new Node("0", "-1", name, local ? null : folder, 0, 0);
		}
		if (!local) {
			File file = new File(folder, id);
			int slash = id.lastIndexOf('/');
			return inside(folder, file) ? node(id, slash < 0 ? "0" : id.substring(0, slash), file, 0) : null;
		}
		int type = id.charAt(0) - '0';
		if (type < AUDIO || type > IMAGE || !shared[type]) {
			return null;
		}
		if (id.length() == 1) {
			return new Node(id, "0", labels[type], null, 0, type);
		}
		if (id.charAt(1) != ':') {
			return null;
		}
		File file = new File(id.substring(2));
		for (File root : roots) {
			if (inside(root, file)) {
				return node(id, file.equals(root) ? id.substring(0, 1) : type + ":" + file.getParent(), file, type);
			}
		}
		return null;
	}

	private Node node(String id, String parentId, File file, int filter) {
		if (file.isDirectory()) {
			return new Node(id, parentId, file.getName(), file, 0, filter);
		}
		int type = mediaType(file);
		if (!file.isFile() || type == 0 || (filter != 0 && type != filter)) {
			return null;
		}
		String title = file.getName();
		return new Node(id, parentId, title.substring(0, title.lastIndexOf('.')), file, type, filter);
	}

	private static boolean inside(File root, File file) {
		try {
			String rootPath = root.getCanonicalPath();
			String path = file.getCanonicalPath();
			return file.exists() && (path.equals(rootPath) || path.startsWith(rootPath + File.separator));
		} catch (IOException e) {
			return false;
		}
	}

	/** The children of a container: folders first, then the media files it shows, each by name. */
	List<Node> children(Node container) {
		List<Node> list = new ArrayList<Node>();
		if (container.file == null) {
			// the phone's own server: its root holds the shared types, each type the scanned folders
			if ("0".equals(container.id)) {
				for (int type = AUDIO; type <= IMAGE; type++) {
					if (shared[type]) {
						list.add(node(String.valueOf(type)));
					}
				}
			} else {
				for (File root : roots) {
					if (root.isDirectory()) {
						list.add(new Node(container.id + ":" + root.getPath(), container.id, root.getName(), root, 0,
								container.filter));
					}
				}
			}
			return list;
		}
		File[] files = container.file.listFiles();
		if (files == null) {
			return list;
		}
		Arrays.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
		List<Node> items = new ArrayList<Node>();
		for (File file : files) {
			if (file.getName().startsWith(".")) {
				continue;
			}
			String id;
			if (local) {
				id = container.filter + ":" + file.getPath();
			} else {
				id = "0".equals(container.id) ? file.getName() : container.id + "/" + file.getName();
			}
			Node child = node(id, container.id, file, container.filter);
			if (child != null) {
				(child.type == 0 ? list : items).add(child);
			}
		}
		list.addAll(items);
		return list;
	}

	/** Every media item below a container whose title holds the keyword, ignoring case. */
	private void search(Node container, String keyword, List<Node> found, int depth) {
		for (Node child : children(container)) {
			if (child.type == 0) {
				if (depth < 32) {
					search(child, keyword, found, depth + 1);
				}
			} else if (child.title.toLowerCase(Locale.ROOT).contains(keyword)) {
				found.add(child);
			}
		}
	}

	/**
	 * The folder that an object created in the container is imported into: the download folder of
	 * the phone's own server; else the container's folder (the root for a null id). Null if unknown.
	 */
	File importFolder(String containerId) {
		if (local) {
			return downloadDir;
		}
		Node container = node(containerId == null ? "0" : containerId);
		return container != null && container.type == 0 ? container.file : null;
	}

	String url(String kind, Node node) {
		return Lan.get().base() + "/" + udn + "/" + kind + "/" + URLEncoder.encode(node.id, StandardCharsets.UTF_8);
	}

	/**
	 * The picture a thumbnail of the item is made from: for the phone's own images and videos the
	 * one the app's ThumbnailInterface.getThumbnailInfo names; for other images the image itself;
	 * else a folder.jpg / cover.jpg / albumart*.jpg beside the file. Null when there is none.
	 */
	File thumbnailSource(Node item) {
		if (item.type == 0) {
			return null;
		}
		if (local && item.type != AUDIO) {
			ThumbnailInfo info = Lan.get().thumbnailInfo(item.file.getPath(), item.type == IMAGE ? 0 : 1);
			File thumbnail = info == null || info.thumbnailPath == null ? null : new File(info.thumbnailPath);
			return thumbnail != null && thumbnail.isFile() ? thumbnail : null;
		}
		if (item.type == IMAGE) {
			return item.file;
		}
		File[] pictures = item.file.getParentFile().listFiles();
		if (pictures != null) {
			Arrays.sort(pictures);
			for (File picture : pictures) {
				String fileName = picture.getName().toLowerCase(Locale.ROOT);
				if (mediaType(picture) == IMAGE && (fileName.startsWith("folder.") || fileName.startsWith("cover.")
						|| fileName.startsWith("albumart"))) {
					return picture;
				}
			}
		}
		return null;
	}

	/**
	 * The Browse / Search answer: the page [start, start + count) of the container's children (or,
	 * with a keyword, of the media below it that match), and their total. Null for an unknown id.
	 */
	ContainerInfo browse(String id, String title, int start, int count, String keyword) {
		Node container = node(id);
		if (container == null || container.type != 0) {
			return null;
		}
		List<Node> entries;
		if (keyword != null && keyword.trim().length() > 0) {
			entries = new ArrayList<Node>();
			search(container, keyword.trim().toLowerCase(Locale.ROOT), entries, 0);
		} else {
			entries = children(container);
		}
		ContainerInfo info = new ContainerInfo();
		info.udn = udn;
		info.objectid = container.id;
		info.parentid = container.parentId;
		info.name = title != null ? title : container.title;
		info.itemClass = itemClass(0);
		ReflectionHelpers.setField(info, "totalnum", entries.size());
		int from = Math.max(0, start);
		int to = count <= 0 ? entries.size() : (int) Math.min(entries.size(), (long) from + count);
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
		for (int i = from; i < to; i++) {
			Node node = entries.get(i);
			if (node.type == 0) {
				ContainerInfo child = (ContainerInfo) ReflectionHelpers.callInstanceMethod(info, "addContainerChild",
						ClassParameter.from(String.class, node.title), ClassParameter.from(String.class, node.id),
						ClassParameter.from(String.class, node.parentId));
				child.udn = udn;
				child.itemClass = CLASSES[0];
				ReflectionHelpers.setField(child, "totalnum", children(node).size());
				continue;
			}
			ItemInfo item = (ItemInfo) ReflectionHelpers.callInstanceMethod(info, "addFileChild",
					ClassParameter.from(String.class, node.title), ClassParameter.from(String.class, node.id));
			item.udn = udn;
			item.parentid = node.parentId;
			item.itemClass = CLASSES[node.type];
			item.date = date.format(new Date(node.file.lastModified()));
			if (node.type != IMAGE) {
				int seconds = seconds(node.file.length());
				item.duration = String.format(Locale.ROOT, "%d:%02d:%02d.000", seconds / 3600, seconds / 60 % 60, seconds % 60);
			}
			ReflectionHelpers.callInstanceMethod(item, "addFileUrl", ClassParameter.from(String.class, url("res", node)));
			ReflectionHelpers.callInstanceMethod(item, "addContentType",
					ClassParameter.from(String.class, "http-get:*:" + mime(node.file) + ":*"));
			if (thumbnailSource(node) != null) {
				item.albumUri = url("thumb", node);
			}
		}
		return info;
	}
}
