/*
 * Stand-in for the platform's native JPEG compressor of camera frames (YuvImage.compressToJpeg,
 * libjpeg on a device), which Robolectric lacks: a Robolectric shadow, registered in
 * robolectric.properties, that turns the NV21 frame into RGB and compresses it with the JDK's
 * ImageIO (at the JDK's own quality).
 */
package standin;

import android.graphics.Rect;
import android.graphics.YuvImage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(YuvImage.class)
public class YuvJpegCompressor {

	@RealObject
	private YuvImage image;

	@Implementation
	protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) throws IOException {
		byte[] yuv = image.getYuvData();
		int w = image.getWidth();
		BufferedImage out = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_INT_RGB);
		for (int y = rect.top; y < rect.bottom; y++) {
			for (int x = rect.left; x < rect.right; x++) {
				int l = yuv[y * w + x] & 0xFF, c = w * (image.getHeight() + y / 2) + (x & ~1);
				int v = (yuv[c] & 0xFF) - 128, u = (yuv[c + 1] & 0xFF) - 128;
				out.setRGB(x - rect.left, y - rect.top, rgb(l + 1.402 * v) << 16 | rgb(l - 0.344 * u - 0.714 * v) << 8 | rgb(l + 1.772 * u));
			}
		}
		return ImageIO.write(out, "jpg", stream);
	}

	private static int rgb(double value) {
		return (int) Math.max(0, Math.min(255, value));
	}
}
