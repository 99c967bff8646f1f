package example;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import javax.imageio.ImageIO;

/** Camera frames: the luma (Y plane) of an image file, or of a bright square on a dark ground. */
public final class Frames {
    private Frames() {
    }

    public static final class Luma {
        public final int width;
        public final int height;
        public final byte[] bytes;

        Luma(int width, int height, byte[] bytes) {
            this.width = width;
            this.height = height;
            this.bytes = bytes;
        }
    }

    public static Luma luma(String file) {
        BufferedImage image;
        try {
            image = ImageIO.read(new File(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (image == null) throw new IllegalArgumentException("not an image: " + file);
        int w = image.getWidth(), h = image.getHeight();
        byte[] y = new byte[w * h];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int rgb = image.getRGB(col, row);
                int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
                y[row * w + col] = (byte) ((66 * r + 129 * g + 25 * b + 128 >> 8) + 16);
            }
        }
        return new Luma(w, h, y);
    }

    /** The image scaled to width x height as an NV21 frame (grey: the chroma is neutral). */
    public static byte[] nv21(Luma image, int width, int height) {
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                frame[row * width + col] = image.bytes[(row * image.height / height) * image.width + col * image.width / width];
            }
        }
        return frame;
    }

    /** A bright square of side size at (x, y), brightest at its centre, on a dark ground. */
    public static Luma square(int width, int height, int x, int y, int size) {
        byte[] bytes = new byte[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                boolean inside = col >= x && col < x + size && row >= y && row < y + size;
                int v = inside ? 250 - 3 * (Math.abs(2 * (col - x) - size) + Math.abs(2 * (row - y) - size)) / 2 : 20;
                bytes[row * width + col] = (byte) v;
            }
        }
        return new Luma(width, height, bytes);
    }
}
