/*
 * Stand-in for the app's backend (hosts service.example, app-server.example, app.example), which can't be had.
 * Images: the seed's plain pictures (avatars, category covers, post images), thumbnails of uploads and the
 * captcha, drawn with java.awt headless (no fonts needed).
 */
package server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

final class Images {
	static {
		System.setProperty("java.awt.headless", "true");
	}

	/** Segments a..g (top, top right, bottom right, bottom, bottom left, top left, middle) of the digits 0-9. */
	private static final int[] SEGMENTS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };

	private static Graphics2D start(BufferedImage img, int rgb) {
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		return g;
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

	/** A head and shoulders in white on the user's colour. */
	static byte[] avatar(int rgb) {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = start(img, rgb);
		g.setColor(new Color(255, 255, 255, 210));
		g.fillOval(15, 8, 18, 18);
		g.fillOval(7, 29, 34, 30);
		g.dispose();
		return png(img);
	}

	/** The category's colour with a white band. */
	static byte[] cover(int rgb) {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = start(img, rgb);
		g.setColor(Color.WHITE);
		g.fillRect(8, 40, 48, 8);
		g.dispose();
		return png(img);
	}

	/** A gradient from the colour to white with a sun, as a post's picture. */
	static byte[] picture(int rgb, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = start(img, rgb);
		g.setPaint(new GradientPaint(0, 0, new Color(rgb), 0, h, Color.WHITE));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(0xFFD54F));
		g.fillOval(w * 2 / 3, h / 8, w / 5, w / 5);
		g.dispose();
		return png(img);
	}

	/** The image scaled to fit size x size as PNG, or null when the bytes are not an image. */
	static byte[] thumb(byte[] data, int size) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
			if (src == null) {
				return null;
			}
			double f = Math.min(1.0, size / (double) Math.max(src.getWidth(), src.getHeight()));
			int w = Math.max(1, (int) (src.getWidth() * f)), h = Math.max(1, (int) (src.getHeight() * f));
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = start(img, 0xFFFFFF);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(src, 0, 0, w, h, null);
			g.dispose();
			return png(img);
		} catch (Exception e) {
			return null;
		}
	}

	/** The digits of code drawn as seven-segment figures, a little shifted, with noise lines. */
	static byte[] captcha(String code, Random rnd) {
		BufferedImage img = new BufferedImage(20 * code.length() + 12, 32, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = start(img, 0xF2F2E6);
		for (int i = 0; i < 5; i++) {
			g.setColor(new Color(rnd.nextInt(0xFFFFFF)).brighter());
			g.drawLine(rnd.nextInt(img.getWidth()), rnd.nextInt(32), rnd.nextInt(img.getWidth()), rnd.nextInt(32));
		}
		g.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		for (int i = 0; i < code.length(); i++) {
			int s = SEGMENTS[code.charAt(i) - '0'], x = 8 + 20 * i, y = 5 + rnd.nextInt(4), w = 10, h = 20;
			g.setColor(new Color(rnd.nextInt(120), rnd.nextInt(120), rnd.nextInt(160)));
			int[][] lines = { { x, y, x + w, y }, { x + w, y, x + w, y + h / 2 }, { x + w, y + h / 2, x + w, y + h },
					{ x, y + h, x + w, y + h }, { x, y + h / 2, x, y + h }, { x, y, x, y + h / 2 },
					{ x, y + h / 2, x + w, y + h / 2 } };
			for (int k = 0; k < 7; k++) {
				if ((s & 1 << k) != 0) {
					g.drawLine(lines[k][0], lines[k][1], lines[k][2], lines[k][3]);
				}
			}
		}
		g.dispose();
		return png(img);
	}
}
