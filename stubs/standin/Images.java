// Stand-in for the app's backend, written from the app's callers: picture work of the stand-in
// (the image-check PNG, placeholder pictures for seed images, a pixel signature used to
// recognise car photos, content-type sniffing). Headless AWT only; no fonts needed.
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.imageio.ImageIO;

public final class Images {

    private Images() {
    }

    static {
        System.setProperty("java.awt.headless", "true");
    }

    /** 5x7 dot patterns for the digits 0-9, one string of 7 rows of 5 columns each. */
    private static final String[] DIGITS = {
            "01110100011001110101110011000101110", // 0
            "00100011000010000100001000010001110", // 1
            "01110100010000100010001000100011111", // 2
            "11111000100010000010000011000101110", // 3
            "00010001100101010010111110001000010", // 4
            "11111100001111000001000011000101110", // 5
            "00110010001000011110100011000101110", // 6
            "11111000010001000100010000100001000", // 7
            "01110100011000101110100011000101110", // 8
            "01110100011000101111000010001001100", // 9
    };

    /** A small PNG showing the digits of code, with noise, as an image check shows it. */
    public static byte[] codePng(String code, long noiseSeed) {
        int scale = 4;
        int glyphW = 5 * scale;
        int gap = 2 * scale;
        int pad = 3 * scale;
        int w = pad * 2 + code.length() * glyphW + (code.length() - 1) * gap;
        int h = pad * 2 + 7 * scale;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Random rnd = new Random(noiseSeed);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int v = 225 + rnd.nextInt(30);
                img.setRGB(x, y, (v << 16) | ((v - 5) << 8) | (v - 10));
            }
        }
        for (int c = 0; c < code.length(); c++) {
            int d = code.charAt(c) - '0';
            if (d < 0 || d > 9) {
                continue;
            }
            int x0 = pad + c * (glyphW + gap);
            int y0 = pad + rnd.nextInt(3) - 1;
            int color = (rnd.nextInt(90) << 16) | (rnd.nextInt(90) << 8) | (60 + rnd.nextInt(120));
            for (int row = 0; row < 7; row++) {
                for (int col = 0; col < 5; col++) {
                    if (DIGITS[d].charAt(row * 5 + col) == '1') {
                        fill(img, x0 + col * scale, y0 + row * scale, scale, scale, color);
                    }
                }
            }
        }
        for (int i = 0; i < 4; i++) {
            int y = rnd.nextInt(h);
            int color = rnd.nextInt(0xffffff);
            for (int x = 0; x < w; x++) {
                y = Math.max(0, Math.min(h - 1, y + rnd.nextInt(3) - 1));
                img.setRGB(x, y, color);
            }
        }
        return png(img);
    }

    /** A plain square picture whose colour follows the name, for seed images (logos, icons). */
    public static byte[] placeholderPng(String name, int size) {
        int hash = name.hashCode();
        int color = 0x404040 | (hash & 0xbfbfbf);
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        fill(img, 0, 0, size, size, color);
        int inner = size / 4;
        fill(img, inner, inner, size - 2 * inner, size - 2 * inner, 0xffffff ^ color);
        return png(img);
    }

    private static void fill(BufferedImage img, int x, int y, int w, int h, int color) {
        for (int yy = Math.max(0, y); yy < Math.min(img.getHeight(), y + h); yy++) {
            for (int xx = Math.max(0, x); xx < Math.min(img.getWidth(), x + w); xx++) {
                img.setRGB(xx, yy, color);
            }
        }
    }

    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A 64-bit signature of a picture: 8x8 grey blocks compared with their mean. Pictures that
     * look alike (the same photo re-encoded or rescaled) give signatures a few bits apart.
     * Returns null when the bytes are no picture ImageIO can read.
     */
    public static Long signature(byte[] data) {
        BufferedImage img;
        try {
            img = ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException | RuntimeException e) {
            return null;
        }
        if (img == null || img.getWidth() < 1 || img.getHeight() < 1) {
            return null;
        }
        int w = img.getWidth();
        int h = img.getHeight();
        double[] cells = new double[64];
        double total = 0;
        for (int cy = 0; cy < 8; cy++) {
            for (int cx = 0; cx < 8; cx++) {
                int x0 = cx * w / 8;
                int x1 = Math.max(x0 + 1, (cx + 1) * w / 8);
                int y0 = cy * h / 8;
                int y1 = Math.max(y0 + 1, (cy + 1) * h / 8);
                int stepX = Math.max(1, (x1 - x0) / 16);
                int stepY = Math.max(1, (y1 - y0) / 16);
                double sum = 0;
                int n = 0;
                for (int y = y0; y < Math.min(y1, h); y += stepY) {
                    for (int x = x0; x < Math.min(x1, w); x += stepX) {
                        int rgb = img.getRGB(x, y);
                        sum += 0.299 * ((rgb >> 16) & 0xff) + 0.587 * ((rgb >> 8) & 0xff) + 0.114 * (rgb & 0xff);
                        n++;
                    }
                }
                cells[cy * 8 + cx] = n == 0 ? 0 : sum / n;
                total += cells[cy * 8 + cx];
            }
        }
        double mean = total / 64;
        long sig = 0;
        for (int i = 0; i < 64; i++) {
            if (cells[i] > mean) {
                sig |= 1L << i;
            }
        }
        return sig;
    }

    public static String sha1Hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : sha1(data)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The content type of stored bytes, from their first bytes. */
    public static String sniff(byte[] d) {
        if (d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
            return "image/png";
        }
        if (d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (d.length > 6 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
            return "image/gif";
        }
        if (d.length > 12 && d[0] == 'R' && d[1] == 'I' && d[2] == 'F' && d[3] == 'F'
                && d[8] == 'W' && d[9] == 'E' && d[10] == 'B' && d[11] == 'P') {
            return "image/webp";
        }
        return "application/octet-stream";
    }
}
