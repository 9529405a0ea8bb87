/*
 * Stand-in for the speech server, which can't be had. It answers POST /speechtrans/servlet the way
 * SpeechHttpClient and TtsDownloader call it, computing every answer from what it was sent:
 *   t=sr, t=s2t  keeps a session's Speex frames (z=0) and on z=1 answers a line made from the
 *                decoded audio's length and loudness; t=s2t adds a line standing for its translation;
 *                m=char puts several candidates, separated by tabs, on the first line.
 *   t=t2t        one line made from the posted text and the io= direction.
 *   t=t2s        Speex wideband quality-8 frames (70 bytes) of tones made from the posted text,
 *                by spd= and g=.
 * Start: java -cp /usr/share/java/jspeex.jar stubs/SpeechServer.java 80 8080  (the ports to listen on)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.xiph.speex.SpeexDecoder;
import org.xiph.speex.SpeexEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class SpeechServer {

	static final int FRAME_SAMPLES = 320;
	static final int SPX_FRAME = 70;
	static final Map<String, ByteArrayOutputStream> sessions = new ConcurrentHashMap<>();
	static final AtomicLong counter = new AtomicLong(System.currentTimeMillis());

	public static void main(String[] args) throws IOException {
		for (String port : args) {
			HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(port)), 0);
			server.createContext("/speechtrans/servlet", SpeechServer::handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			System.out.println("speech server stand-in listening on port " + port);
		}
	}

	static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		String task = query.getOrDefault("t", "");
		String answer;
		if (task.equals("sr") || task.equals("s2t")) {
			answer = speech(exchange, query, body);
		} else if (task.equals("t2t")) {
			answer = translate(query.get("io"), new String(body, StandardCharsets.UTF_8).trim());
		} else if (task.equals("t2s")) {
			send(exchange, synthesize(new String(body, StandardCharsets.UTF_8), query));
			return;
		} else {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		if (answer != null && !answer.isEmpty()) {
			exchange.getResponseHeaders().add("s2s_service_version", "1");
			exchange.getResponseHeaders().add("s2s_svclog_id", Long.toString(counter.incrementAndGet()));
		}
		send(exchange, answer == null ? new byte[0] : (answer + "\n").getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, byte[] data) throws IOException {
		exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	/** Collects the session's frames; on z=1 answers from them and ends the session. */
	static String speech(HttpExchange exchange, Map<String, String> query, byte[] body) throws IOException {
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		String id = cookie != null && cookie.startsWith("SID=") ? cookie.substring(4) : null;
		if (id == null || !sessions.containsKey(id)) {
			id = "session" + counter.incrementAndGet();
			sessions.put(id, new ByteArrayOutputStream());
		}
		exchange.getResponseHeaders().add("Set-Cookie", "SID=" + id + "; Path=/");
		ByteArrayOutputStream audio = sessions.get(id);
		audio.write(body);
		if (!"1".equals(query.get("z"))) {
			return null;
		}
		sessions.remove(id);
		short[] pcm = decode(audio.toByteArray());
		if (pcm.length == 0) {
			return "";
		}
		int voiced = 0;
		double sum = 0;
		for (int f = 0; f + FRAME_SAMPLES <= pcm.length; f += FRAME_SAMPLES) {
			double frameSum = 0;
			for (int i = f; i < f + FRAME_SAMPLES; i++) {
				frameSum += (double) pcm[i] * pcm[i];
			}
			sum += frameSum;
			if (Math.sqrt(frameSum / FRAME_SAMPLES) > 500) {
				voiced++;
			}
		}
		int level = (int) Math.round(20 * Math.log10(Math.max(1, Math.sqrt(sum / pcm.length))));
		double seconds = voiced * 0.02;
		boolean english = "en".equals(query.get("i"));
		String line = english ? String.format("speech %.2f s level %d dB", seconds, level)
				: String.format("语音%.2f秒 音量%d分贝", seconds, level);
		if ("char".equals(query.get("m"))) {
			line = line + "\t" + (english ? String.format("speech %d frames", voiced)
					: String.format("语音%d帧", voiced)) + "\t" + (english ? "level " + level : "音量" + level);
		}
		if (query.get("t").equals("s2t")) {
			line = line + "\n" + translate(query.get("io"), line.split("\t")[0]);
		}
		return line;
	}

	static short[] decode(byte[] spx) throws StreamCorruptedException {
		SpeexDecoder decoder = new SpeexDecoder();
		decoder.init(1, 16000, 1, false);
		int frames = spx.length / SPX_FRAME;
		short[] pcm = new short[frames * FRAME_SAMPLES];
		for (int f = 0; f < frames; f++) {
			decoder.processData(spx, f * SPX_FRAME, SPX_FRAME);
			decoder.getProcessedData(pcm, f * FRAME_SAMPLES);
		}
		return pcm;
	}

	/** Stands for a translation: the text marked with the target language of io=. */
	static String translate(String io, String text) {
		if (text.isEmpty()) {
			return "";
		}
		return "ench".equals(io) ? "中文：" + text : "English: " + text;
	}

	/** One tone a character, its pitch from the character and g=, its length from spd=. */
	static byte[] synthesize(String text, Map<String, String> query) {
		double speed = 1;
		try {
			speed = Double.parseDouble(query.getOrDefault("spd", "1"));
		} catch (NumberFormatException e) {
			// keeps 1
		}
		String gender = query.getOrDefault("g", "");
		double base = gender.equals("m") ? 120 : gender.equals("f") ? 240 : 180;
		double perChar = ("en".equals(query.get("i")) ? 0.12 : 0.3) / speed;
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		tone(pcm, 0, 0.2);
		text.codePoints().forEach(c -> tone(pcm, Character.isWhitespace(c) ? 0 : base + (c % 32) * 15, perChar));
		tone(pcm, 0, 0.2);
		byte[] wave = pcm.toByteArray();

		SpeexEncoder encoder = new SpeexEncoder();
		encoder.init(1, 8, 16000, 1);
		ByteArrayOutputStream spx = new ByteArrayOutputStream();
		byte[] frame = new byte[2 * FRAME_SAMPLES];
		for (int pos = 0; pos + frame.length <= wave.length; pos += frame.length) {
			encoder.processData(wave, pos, frame.length);
			spx.write(frame, 0, encoder.getProcessedData(frame, 0));
		}
		return spx.toByteArray();
	}

	static void tone(ByteArrayOutputStream pcm, double frequency, double seconds) {
		int samples = (int) (seconds * 16000);
		for (int i = 0; i < samples; i++) {
			int s = (int) (8000 * Math.sin(2 * Math.PI * frequency * i / 16000));
			pcm.write(s & 0xff);
			pcm.write((s >> 8) & 0xff);
		}
	}
}
