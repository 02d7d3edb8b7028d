/*
 * Plays an animated image decoded from a byte array with the platform Movie class, drawing each
 * frame centred in the view and redrawing continuously so the frame follows elapsed uptime.
 */
package com.talletia.fullshare.dmp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class CustomGifView extends View {

	private Movie movie;

	private long startTime;

	public CustomGifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomGifView(Context context) {
		super(context);
	}

	@Override
	public void onDraw(Canvas canvas) {
		long now = SystemClock.uptimeMillis();
		if (startTime == 0) {
			startTime = now;
		}
		int width = getWidth();
		int height = getHeight();

		if (movie != null) {
			int duration = movie.duration();
			if (duration == 0) {
				duration = 1000;
			}
			// The frame time loops over the movie's length. For example, 2500 ms after the first
			// draw with a 1000 ms duration gives frame 500, and a zero duration falls back to 1000
			// ms.
			int relTime = (int) ((now - startTime) % duration);
			movie.setTime(relTime);

			movie.draw(canvas, (width - movie.width()) / 2,
					(height - movie.height()) / 2);
			invalidate();
		}
	}

	public void setGifInputStream(byte[] src) {
		if (null != src) {
			movie = Movie.decodeByteArray(src, 0, src.length);
			invalidate();
		}
	}
}
