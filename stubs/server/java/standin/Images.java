/*
 * Derives scores and a 16x16 mask from picture bytes: measure samples pixels on a grid whose step
 * is a 64th of the longer side, to get channel means and luminance spread; score picks one measure
 * by algorithm id modulo 4; mask compares sampled luminance with a scaled mean luminance.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import javax.imageio.ImageIO;

/** The stand-in's image analysis: scores and masks computed from an uploaded picture's pixels. */
final class Images {
    /** Per-channel means and the luminance spread of a picture, each 0..255. */
    static double[] measure(byte[] data) {
        BufferedImage img = null;
        try { img = ImageIO.read(new ByteArrayInputStream(data)); } catch (Exception ignored) { }
        if (img == null) {
            long sum = 0;
            for (byte b : data) sum += b & 0xff;
            double mean = data.length == 0 ? 0 : (double) sum / data.length;
            return new double[] {mean, mean, mean, 0};
        }
        int step = Math.max(1, Math.max(img.getWidth(), img.getHeight()) / 64);
        double r = 0, g = 0, b = 0, l2 = 0; int n = 0;
        for (int y = 0; y < img.getHeight(); y += step) {
            for (int x = 0; x < img.getWidth(); x += step) {
                int p = img.getRGB(x, y);
                int pr = (p >> 16) & 0xff, pg = (p >> 8) & 0xff, pb = p & 0xff;
                double l = 0.299 * pr + 0.587 * pg + 0.114 * pb;
                r += pr; g += pg; b += pb; l2 += l * l; n++;
            }
        }
        r /= n; g /= n; b /= n;
        double mean = 0.299 * r + 0.587 * g + 0.114 * b;
        return new double[] {r, g, b, Math.sqrt(Math.max(0, l2 / n - mean * mean))};
    }

    /** A score 1..100 for an algorithm: each algorithm reads another measure of the picture. */
    static int score(byte[] data, int algorithmId) {
        double[] m = measure(data);
        double v = m[Math.floorMod(algorithmId, 4)];
        if (Math.floorMod(algorithmId, 4) == 3) v = Math.min(255, v * 4);
        return (int) Math.max(1, Math.min(100, Math.round(v * 100 / 255)));
    }

    /** A 16x16 mask, '1' where the picture is darker than its mean (shifted per algorithm). */
    static String mask(byte[] data, int algorithmId) {
        BufferedImage img = null;
        try { img = ImageIO.read(new ByteArrayInputStream(data)); } catch (Exception ignored) { }
        double[] m = measure(data);
        double threshold = (0.299 * m[0] + 0.587 * m[1] + 0.114 * m[2]) * (0.8 + 0.1 * Math.floorMod(algorithmId, 4));
        StringBuilder out = new StringBuilder();
        for (int row = 0; row < 16; row++) {
            for (int col = 0; col < 16; col++) {
                double l = threshold;
                if (img != null) {
                    int p = img.getRGB(col * img.getWidth() / 16, row * img.getHeight() / 16);
                    l = 0.299 * ((p >> 16) & 0xff) + 0.587 * ((p >> 8) & 0xff) + 0.114 * (p & 0xff);
                }
                out.append(l < threshold ? '1' : '0');
            }
            out.append('\n');
        }
        return out.toString();
    }

    private Images() {}
}
