/*
 * Content server stand-in: the files it serves beside the API (placeholder images, media, book
 * packages, game pages, VAST documents and static pages). Nothing is decoded or played here; the
 * files only have to exist and be the right kind. Not the product's server.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Media {

	/** Colours the placeholders are drawn in; each name always gets the same one. */
	private static final int[] COLORS = {0x3366CC, 0xCC3366, 0x339966, 0xE68A00, 0x7A4FBF, 0x00838F};

	private Media() {
	}

	/** A solid PNG placeholder: 320x180 when the name holds "wide", 160x160 otherwise. */
	static byte[] png(String name) {
		boolean wide = name.contains("wide") || name.contains("banner");
		int width = wide ? 320 : 160;
		int height = wide ? 180 : 160;
		int rgb = COLORS[Math.floorMod(name.hashCode(), COLORS.length)];
		byte[] raw = new byte[height * (1 + width * 3)];
		for (int y = 0, i = 0; y < height; y++) {
			raw[i++] = 0;
			for (int x = 0; x < width; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished()) {
			idat.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
		byte[] header = new byte[13];
		putInt(header, 0, width);
		putInt(header, 4, height);
		header[8] = 8; // bit depth
		header[9] = 2; // colour type: RGB
		chunk(out, "IHDR", header);
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] length = new byte[4];
		putInt(length, 0, data.length);
		out.writeBytes(length);
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		out.writeBytes(typeBytes);
		out.writeBytes(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		byte[] sum = new byte[4];
		putInt(sum, 0, (int) crc.getValue());
		out.writeBytes(sum);
	}

	private static void putInt(byte[] target, int offset, int value) {
		target[offset] = (byte) (value >>> 24);
		target[offset + 1] = (byte) (value >>> 16);
		target[offset + 2] = (byte) (value >>> 8);
		target[offset + 3] = (byte) value;
	}

	/** A 1x1 transparent GIF, the answer to a tracking pixel. */
	static byte[] pixel() {
		return new byte[] {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0, (byte) 0xFF,
			(byte) 0xFF, (byte) 0xFF, '!', (byte) 0xF9, 4, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2,
			'D', 1, 0, ';'};
	}

	/**
	 * Placeholder media bytes of the kind the extension names: an MP4 file-type box, an MP3 with an
	 * empty ID3 tag and silent frames, or a zip for anything else. The name is written into the
	 * file, so each one differs.
	 */
	static byte[] placeholder(String name) throws IOException {
		byte[] label = name.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (name.endsWith(".mp4")) {
			out.writeBytes(new byte[] {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
				'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
			byte[] free = new byte[4];
			putInt(free, 0, 8 + label.length);
			out.writeBytes(free);
			out.writeBytes("free".getBytes(StandardCharsets.US_ASCII));
			out.writeBytes(label);
		} else if (name.endsWith(".mp3")) {
			out.writeBytes(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
			byte[] frame = new byte[417];
			frame[0] = (byte) 0xFF;
			frame[1] = (byte) 0xFB;
			frame[2] = (byte) 0x90;
			for (int i = 0; i < 8; i++) {
				out.writeBytes(frame);
			}
			out.writeBytes(label);
		} else {
			JsonObject info = new JsonObject();
			info.addProperty("name", name);
			return zip(info, new JsonArray());
		}
		return out.toByteArray();
	}

	/** A book package: book.json with its pages, and a cover image. */
	static byte[] book(JsonObject book) throws IOException {
		JsonObject info = new JsonObject();
		info.addProperty("id", book.get("id").getAsString());
		info.addProperty("name", book.get("name").getAsString());
		info.addProperty("version", book.has("version") ? book.get("version").getAsString() : "1");
		JsonArray pages = book.has("_pages") ? book.getAsJsonArray("_pages") : new JsonArray();
		return zip(info, pages);
	}

	private static byte[] zip(JsonObject info, JsonArray pages) throws IOException {
		info.add("pages", pages);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("book.json"));
			zip.write(info.toString().getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			zip.putNextEntry(new ZipEntry("cover.png"));
			zip.write(png(info.get("name").getAsString()));
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	/** A small HTML game: stars fall and a tap catches one. */
	static String game(JsonObject game) {
		String name = escape(game.get("name").getAsString());
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head>"
			+ "<body style=\"margin:0;background:#102040;color:#fff;font-family:sans-serif\">"
			+ "<h1 id=\"title\">" + name + "</h1><p>Score: <span id=\"score\">0</span></p>"
			+ "<button id=\"catch\" onclick=\"var s=document.getElementById('score');"
			+ "s.textContent=String(Number(s.textContent)+1)\">Catch!</button></body></html>";
	}

	/** A VAST 2.0 document for one ad, its tracking pixels pointing back at this server. */
	static String vast(JsonObject ad, String base) {
		String id = ad.get("id").getAsString();
		String pixel = base + "/media/pixel.gif?ad=" + id + "&event=";
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"2.0\">");
		xml.append("<Ad id=\"").append(id).append("\"><InLine><AdSystem>stand-in</AdSystem>");
		xml.append("<AdTitle>").append(escape(ad.get("name").getAsString())).append("</AdTitle>");
		xml.append("<Impression><![CDATA[").append(pixel).append("impression]]></Impression>");
		xml.append("<Creatives><Creative><Linear>");
		xml.append("<Duration>").append(ad.get("duration").getAsString()).append("</Duration>");
		xml.append("<TrackingEvents>");
		for (String event : new String[] {"start", "midpoint", "complete"}) {
			xml.append("<Tracking event=\"").append(event).append("\"><![CDATA[").append(pixel).append(event)
				.append("]]></Tracking>");
		}
		xml.append("</TrackingEvents>");
		xml.append("<VideoClicks><ClickThrough><![CDATA[").append(ad.get("_click").getAsString())
			.append("]]></ClickThrough></VideoClicks>");
		xml.append("<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" bitrate=\"800\""
			+ " width=\"640\" height=\"360\"><![CDATA[").append(ad.get("_media").getAsString())
			.append("]]></MediaFile></MediaFiles>");
		xml.append("</Linear></Creative></Creatives></InLine></Ad></VAST>");
		return xml.toString();
	}

	/** A static page from the catalog's pages, with its optional link. */
	static String page(JsonObject page) {
		StringBuilder html = new StringBuilder();
		html.append("<h1>").append(escape(page.get("title").getAsString())).append("</h1>");
		html.append("<p>").append(escape(page.get("body").getAsString())).append("</p>");
		JsonElement link = page.get("_link");
		if (link != null) {
			JsonObject a = link.getAsJsonObject();
			html.append("<p><a id=\"link\" href=\"").append(escape(a.get("href").getAsString())).append("\">")
				.append(escape(a.get("text").getAsString())).append("</a></p>");
		}
		return document(page.get("title").getAsString(), html.toString());
	}

	/**
	 * The checkout page for a product: a form that posts to /static/checkout.html, and a link that
	 * closes the view.
	 */
	static String checkout(JsonObject product, String base, String deviceId) {
		String title = "Checkout";
		StringBuilder html = new StringBuilder("<h1>Checkout</h1>");
		if (product == null) {
			html.append("<p id=\"status\">Unknown product.</p>");
		} else {
			html.append("<p id=\"product\">").append(escape(product.get("name").getAsString())).append(": ")
				.append(escape(product.get("price").getAsString())).append(" / ")
				.append(escape(product.get("term").getAsString())).append("</p>");
			html.append("<form method=\"post\" action=\"").append(base).append("/static/checkout.html\">");
			html.append("<input type=\"hidden\" name=\"product\" value=\"")
				.append(escape(product.get("sku").getAsString())).append("\">");
			html.append("<input type=\"hidden\" name=\"device_id\" value=\"").append(escape(deviceId)).append("\">");
			html.append("<input name=\"card\" placeholder=\"Card number\">");
			html.append("<button id=\"pay\" type=\"submit\">Pay</button></form>");
		}
		html.append("<p><a id=\"close\" href=\"").append(base).append("/static/close-view.html\">Not now</a></p>");
		return document(title, html.toString());
	}

	/** The answer to a checkout attempt: the stand-in takes no payment, so it is always unpaid. */
	static String unpaid(String sku) {
		return document("Payment status", "<h1>Payment status</h1><p id=\"status\">UNPAID</p>"
			+ "<p>No payment was taken for " + escape(sku) + ". Premium was not granted.</p>");
	}

	static String document(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
			+ "</title></head><body>" + body + "</body></html>";
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
