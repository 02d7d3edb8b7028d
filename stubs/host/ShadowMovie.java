/*
 * Host mend, not the app's code: the phone's GIF decoder, android.graphics.Movie, which Robolectric
 * lacks (its natives return null, 0 and nothing), so CustomGifView drew no GIF. Only what CustomGifView
 * calls: decodeByteArray reads the frames and their delays with the JDK's GIF reader, each composed onto
 * the logical screen at its position with the previous frame's disposal; setTime picks the frame, draw
 * draws it through a Bitmap.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(Movie.class)
public class ShadowMovie {

	private int width;
	private int height;
	private final List<Bitmap> frames = new ArrayList<>();
	// Each frame's end, in ms from the start
	private final List<Integer> ends = new ArrayList<>();
	private int time;

	@Implementation
	protected static Movie decodeByteArray(byte[] data, int offset, int length) {
		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data, offset, length))) {
			reader.setInput(in);
			int count = reader.getNumImages(true);
			IIOMetadataNode screen = node(reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
			int width = Integer.parseInt(screen.getAttribute("logicalScreenWidth"));
			int height = Integer.parseInt(screen.getAttribute("logicalScreenHeight"));
			if (count == 0 || width <= 0 || height <= 0) {
				return null;
			}
			// Movie's constructor throws on a native handle of 0, so any nonzero value lets it
			// through; in this shadow the handle names no native object, and the frames and their
			// timing are kept in the shadow's own fields instead.
			Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
			ShadowMovie shadow = Shadow.extract(movie);
			shadow.width = width;
			shadow.height = height;
			BufferedImage canvas = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			int end = 0;
			for (int i = 0; i < count; i++) {
				IIOMetadataNode meta = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
				IIOMetadataNode place = node(meta, "ImageDescriptor");
				IIOMetadataNode control = node(meta, "GraphicControlExtension");
				int left = Integer.parseInt(place.getAttribute("imageLeftPosition"));
				int top = Integer.parseInt(place.getAttribute("imageTopPosition"));
				String disposal = control == null ? "none" : control.getAttribute("disposalMethod");
				BufferedImage frame = reader.read(i);
				int[] before = disposal.equals("restoreToPrevious") ? canvas.getRGB(0, 0, width, height, null, 0, width) : null;
				Graphics g = canvas.getGraphics();
				g.drawImage(frame, left, top, null);
				g.dispose();
				int[] argb = canvas.getRGB(0, 0, width, height, null, 0, width);
				shadow.frames.add(Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888));
				end += control == null ? 0 : Integer.parseInt(control.getAttribute("delayTime")) * 10;
				shadow.ends.add(end);
				int w = Math.min(frame.getWidth(), width - left);
				int h = Math.min(frame.getHeight(), height - top);
				if (disposal.equals("restoreToBackgroundColor") && w > 0 && h > 0) {
					// Cleared to transparent, as the phone's decoder does
					canvas.setRGB(left, top, w, h, new int[w * h], 0, w);
				} else if (disposal.equals("restoreToPrevious")) {
					canvas.setRGB(0, 0, width, height, before, 0, width);
				}
			}
			return movie;
		} catch (Exception e) {
			return null;
		} finally {
			reader.dispose();
		}
	}

	private static IIOMetadataNode node(Object tree, String name) {
		return (IIOMetadataNode) ((IIOMetadataNode) tree).getElementsByTagName(name).item(0);
	}

	@Implementation
	protected int width() {
		return width;
	}

	@Implementation
	protected int height() {
		return height;
	}

	@Implementation
	protected int duration() {
		return ends.get(ends.size() - 1);
	}

	@Implementation
	protected boolean setTime(int time) {
		int set = Math.max(0, Math.min(time, duration()));
		boolean changed = set != this.time;
		this.time = set;
		return changed;
	}

	@Implementation
	protected void draw(Canvas canvas, float x, float y) {
		int i = 0;
		while (i < frames.size() - 1 && time >= ends.get(i)) {
			i++;
		}
		canvas.drawBitmap(frames.get(i), x, y, null);
	}
}
