package backend;

/*
 * Stand-in for the app's backend, for tests on 127.0.0.1: the /v4.* calls RemoteApi makes (song
 * catalogue from backend/catalogue.json, lyrics, ratings, recordings), the best-server
 * /web/FileUpload receiver, an S3-style PUT for RecordingUploader and GET of song audio, the apk and
 * stored files. State lives in memory for the life of the server.
 */

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import zalroria.ikara.serializable.AddLyricRequest;
import zalroria.ikara.serializable.AddLyricResponse;
import zalroria.ikara.serializable.DeleteRecordingRequest;
import zalroria.ikara.serializable.GetLastestVersionResponse;
import zalroria.ikara.serializable.GetLyricRequest;
import zalroria.ikara.serializable.GetLyricResponse;
import zalroria.ikara.serializable.GetRecordingConfigureRequest;
import zalroria.ikara.serializable.GetRecordingRequest;
import zalroria.ikara.serializable.GetRecordingResponse;
import zalroria.ikara.serializable.GetRecordingsRequest;
import zalroria.ikara.serializable.GetRecordingsResponse;
import zalroria.ikara.serializable.GetSongRequest;
import zalroria.ikara.serializable.GetSongResponse;
import zalroria.ikara.serializable.GetSongsResponse;
import zalroria.ikara.serializable.Lyric;
import zalroria.ikara.serializable.RateLyricsRequest;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.serializable.SearchRequest;
import zalroria.ikara.serializable.Song;
import zalroria.ikara.serializable.SpecialDevice;
import zalroria.ikara.serializable.TopRecordingsRequest;
import zalroria.ikara.serializable.TopRequest;
import zalroria.ikara.serializable.UpdateRecordingRequest;
import zalroria.ikara.serializable.UploadRecordingRequest;
import zalroria.ikara.serializable.UploadRecordingResponse;

public class BackendServer {
	static final int PAGE_SIZE = 20;

	// What GetLastestVersion answers; a test raises them above the app's to offer an update
	public volatile String latestVersion = "1.0";
	public volatile int latestVersionCode = 1;
	// The package served as that version
	public volatile File apkFile;
	// GetRecordingConfigure answers devices.get(model); unknown models get no special settings
	public final Map<String, SpecialDevice> devices = Collections
			.synchronizedMap(new HashMap<String, SpecialDevice>());

	private final HttpServer server;
	private final ExecutorService executor;
	private final Gson gson;
	private final ArrayList<Song> songs = new ArrayList<Song>();
	private final Map<Long, int[]> tones = new HashMap<Long, int[]>();
	private final Map<String, Lyric> lyrics = new HashMap<String, Lyric>();
	// lyric key -> user id -> rating
	private final Map<String, Map<String, Integer>> ratings = new HashMap<String, Map<String, Integer>>();
	private final Map<String, Recording> recordings = new LinkedHashMap<String, Recording>();
	private final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());
	private final Map<String, Map<String, String>> facebookAccounts = new HashMap<String, Map<String, String>>();
	private long nextPrivateId;
	private int nextRecording = 1;
	private int nextUpload = 1;

	private BackendServer(int port) throws IOException {
		gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
			// ISO 8601 in UTC, which Gson's default Date reading accepts
			public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				return new JsonPrimitive(format.format(date));
			}
		}).create();
		loadCatalogue();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} catch (Exception e) {
					e.printStackTrace();
					send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"), false);
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
	}

	public static BackendServer start(int port) throws IOException {
		return new BackendServer(port);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	// What LinkWithFacebookAccount stored for a user, or null
	public synchronized Map<String, String> facebookAccount(String userId) {
		return facebookAccounts.get(userId);
	}

	private void loadCatalogue() throws IOException {
		InputStream in = BackendServer.class.getResourceAsStream("/backend/catalogue.json");
		JsonObject catalogue = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
		in.close();
		for (JsonElement element : catalogue.getAsJsonArray("songs")) {
			JsonObject songJson = element.getAsJsonObject();
			Song song = gson.fromJson(songJson, Song.class);
			for (int i = 0; i < song.lyrics.size(); i++) {
				Lyric lyric = song.lyrics.get(i);
				JsonObject lyricJson = songJson.getAsJsonArray("lyrics").get(i).getAsJsonObject();
				// timed lyrics are kept as the Lyrics JSON the app reads, plain ones as text
				if (lyric.type == 1) {
					JsonObject timed = new JsonObject();
					timed.add("lines", lyricJson.get("lines"));
					lyric.content = gson.toJson(timed);
				} else {
					lyric.content = lyricJson.get("text").getAsString();
				}
				lyrics.put(lyric.key, lyric);
				nextPrivateId = Math.max(nextPrivateId, lyric.privatedId);
			}
			tones.put(song._id, new int[] { songJson.get("seconds").getAsInt(),
					songJson.get("frequency").getAsInt() });
			songs.add(song);
		}
	}

	private void serve(HttpExchange exchange) throws Exception {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		if (method.equals("POST") && path.startsWith("/v4.")) {
			String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
			Map<String, String> form = parseForm(body);
			String json;
			if (form.containsKey("parameters")) {
				json = new String(Base64.getDecoder().decode(form.get("parameters")), "UTF-8");
			} else {
				json = "{}";
			}
			Object answer = call(path.substring(4), json, form);
			if (answer == null) {
				send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"), false);
				return;
			}
			String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
			send(exchange, 200, "application/json; charset=UTF-8", gson.toJson(answer).getBytes("UTF-8"),
					accept != null && accept.contains("gzip"));
		} else if (method.equals("POST") && path.equals("/web/FileUpload")) {
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
			Multipart.Part part = Multipart.find(readAll(exchange.getRequestBody()), boundary, "uploadedfile");
			if (part == null) {
				send(exchange, 400, "text/plain", "no uploadedfile".getBytes("UTF-8"), false);
				return;
			}
			String stored;
			synchronized (this) {
				stored = "/uploads/" + (nextUpload++) + "/"
						+ (part.fileName == null ? "file" : part.fileName.replace('/', '_'));
			}
			files.put(stored, part.data);
			send(exchange, 200, "text/plain; charset=UTF-8",
					(url() + URLEncoder.encode(stored, "UTF-8").replace("%2F", "/").replace("+", "%20"))
							.getBytes("UTF-8"), false);
		} else if (method.equals("PUT")) {
			// S3 PutObject, path-style /bucket/key
			byte[] data = readAll(exchange.getRequestBody());
			String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
			String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
			// Either header turns on aws-chunked decoding, and the chunk signatures and
			// Authorization header go unchecked. Amazon S3 instead verifies the Signature Version
			// 4 signature of the request and of each chunk, and rejects a mismatch with 403
			// SignatureDoesNotMatch.
			if ("STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(sha)
					|| (encoding != null && encoding.contains("aws-chunked"))) {
				data = AwsChunked.decode(data);
			}
			// Any path is stored, whatever its bucket segment, whereas S3 answers a PUT into a
			// bucket that does not exist with 404 NoSuchBucket.
			files.put(path, data);
			exchange.getResponseHeaders().set("ETag", "\"" + md5Hex(data) + "\"");
			exchange.sendResponseHeaders(200, -1);
		} else if (method.equals("GET")) {
			byte[] data = get(path);
			if (data == null) {
				send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"), false);
			} else {
				// The type comes from the path, not from the Content-Type a PUT sent; S3 keeps
				// that header with the object and returns it on GET.
				send(exchange, 200, contentType(path), data, false);
			}
		} else {
			send(exchange, 405, "text/plain", "method not allowed".getBytes("UTF-8"), false);
		}
	}

	private synchronized Object call(String name, String json, Map<String, String> form) {
		if (name.equals("TopSongs")) {
			TopRequest request = gson.fromJson(json, TopRequest.class);
			ArrayList<Song> sorted = new ArrayList<Song>(songs);
			Collections.sort(sorted, new Comparator<Song>() {
				public int compare(Song a, Song b) {
					return b.viewCounter - a.viewCounter;
				}
			});
			return songPage(sorted, request.properties, request.userId);
		} else if (name.equals("SearchSongs")) {
			SearchRequest request = gson.fromJson(json, SearchRequest.class);
			String keyword = fold(request.query == null ? "" : request.query.trim());
			ArrayList<Song> found = new ArrayList<Song>();
			for (Song song : songs) {
				if (fold(song.songName).contains(keyword) || fold(song.singerName).contains(keyword)) {
					found.add(song);
				}
			}
			return songPage(found, request.properties, request.userId);
		} else if (name.equals("GetSong")) {
			GetSongRequest request = gson.fromJson(json, GetSongRequest.class);
			Song song = findSong(request.songId);
			if (song == null) {
				return null;
			}
			GetSongResponse response = new GetSongResponse();
			response.song = forUser(song, request.userId);
			return response;
		} else if (name.equals("GetLyric")) {
			GetLyricRequest request = gson.fromJson(json, GetLyricRequest.class);
			Lyric lyric = lyrics.get(request.lyricKey);
			if (lyric == null) {
				return null;
			}
			GetLyricResponse response = new GetLyricResponse();
			response.content = lyric.content;
			return response;
		} else if (name.equals("AddLyric")) {
			AddLyricRequest request = gson.fromJson(json, AddLyricRequest.class);
			Song song = findSong(request.songId);
			if (song == null) {
				return null;
			}
			Lyric lyric = new Lyric();
			lyric.privatedId = ++nextPrivateId;
			lyric.key = song._id + "-" + lyric.privatedId;
			lyric.url = url() + "/lyrics/" + lyric.key;
			lyric.type = request.type;
			lyric.content = request.lyricContent;
			lyric.ownerId = request.userId;
			lyric.totalRating = 0L;
			lyric.ratingCount = 0L;
			lyric.openningNo = 0L;
			lyric.date = new Date();
			song.lyrics.add(lyric);
			lyrics.put(lyric.key, lyric);
			AddLyricResponse response = new AddLyricResponse();
			response.lyric = copy(lyric, request.userId);
			response.lyric.content = lyric.content;
			return response;
		} else if (name.equals("RateLyrics")) {
			RateLyricsRequest request = gson.fromJson(json, RateLyricsRequest.class);
			Lyric lyric = lyrics.get(request.lyricKey);
			if (lyric == null || request.userRating == null) {
				return null;
			}
			Map<String, Integer> byUser = ratings.get(lyric.key);
			if (byUser == null) {
				byUser = new HashMap<String, Integer>();
				ratings.put(lyric.key, byUser);
			}
			// a second rating by the same user replaces the first
			Integer old = byUser.put(request.userId, request.userRating);
			if (old == null) {
				lyric.ratingCount = lyric.ratingCount + 1;
			} else {
				lyric.totalRating = lyric.totalRating - old;
			}
			lyric.totalRating = lyric.totalRating + request.userRating;
			AddLyricResponse response = new AddLyricResponse();
			response.lyric = copy(lyric, request.userId);
			return response;
		} else if (name.equals("UploadRecording")) {
			UploadRecordingRequest request = gson.fromJson(json, UploadRecordingRequest.class);
			Recording recording = request.recording;
			recording.recordingId = "R" + (nextRecording++);
			recording.ownerId = request.userId;
			recording.yourName = request.yourName;
			recording.message = request.message;
			// the uploaded mp3 is the take's vocal from now on
			recording.vocalUrl = recording.onlineVocalUrl;
			recording.onlineRecordingUrl = url() + "/recording/" + recording.recordingId;
			recording._id = null;
			recording.status = 4;
			// the take is mixed from its uploaded vocal: without one it stays in processing
			recording.statusOfProcessing = recording.onlineVocalUrl == null ? 1L : 0L;
			recording.noLike = 0L;
			recording.noComment = 0L;
			recording.totalRating = 0L;
			recording.ratingCount = 0L;
			recording.yourRating = null;
			recording.isPlaying = false;
			if (recording.recordingTime == null) {
				recording.recordingTime = new Date();
			}
			recordings.put(recording.recordingId, recording);
			UploadRecordingResponse response = new UploadRecordingResponse();
			response.recordingId = recording.recordingId;
			response.onlineRecordingUrl = recording.onlineRecordingUrl;
			return response;
		} else if (name.equals("UpdateRecording")) {
			UpdateRecordingRequest request = gson.fromJson(json, UpdateRecordingRequest.class);
			Recording recording = recordings.get(request.recording.recordingId);
			if (recording == null || !recording.ownerId.equals(request.userId)) {
				return null;
			}
			recording.effects = request.recording.effects;
			recording.delay = request.recording.delay;
			recording.selectedLyric = request.recording.selectedLyric;
			recording.playWithMusic = request.recording.playWithMusic;
			if (request.recording.onlineVocalUrl != null) {
				recording.vocalUrl = request.recording.onlineVocalUrl;
			}
			GetRecordingResponse response = new GetRecordingResponse();
			response.recording = forClient(recording);
			return response;
		} else if (name.equals("GetRecording")) {
			GetRecordingRequest request = gson.fromJson(json, GetRecordingRequest.class);
			Recording recording = recordings.get(request.recordingId);
			if (recording == null) {
				return null;
			}
			GetRecordingResponse response = new GetRecordingResponse();
			response.recording = forClient(recording);
			return response;
		} else if (name.equals("GetRecordings")) {
			GetRecordingsRequest request = gson.fromJson(json, GetRecordingsRequest.class);
			ArrayList<Recording> owned = new ArrayList<Recording>();
			for (Recording recording : recordings.values()) {
				if (recording.ownerId.equals(request.ownerId)) {
					owned.add(0, recording);
				}
			}
			return recordingPage(owned, request.properties);
		} else if (name.equals("DeleteRecording")) {
			DeleteRecordingRequest request = gson.fromJson(json, DeleteRecordingRequest.class);
			Recording recording = recordings.get(request.recordingId);
			if (recording == null || !recording.ownerId.equals(request.userId)) {
				return null;
			}
			recordings.remove(request.recordingId);
			return new GetRecordingResponse();
		} else if (name.equals("TopRecordings")) {
			TopRecordingsRequest request = gson.fromJson(json, TopRecordingsRequest.class);
			// type 0 all time, 1 the last day, 2 the last week, 3 the last month
			long[] periods = { Long.MAX_VALUE, 86400000L, 7 * 86400000L, 30 * 86400000L };
			long since = System.currentTimeMillis() - periods[request.type];
			ArrayList<Recording> top = new ArrayList<Recording>();
			for (Recording recording : recordings.values()) {
				if (request.type == 0 || recording.recordingTime.getTime() >= since) {
					top.add(recording);
				}
			}
			Collections.sort(top, new Comparator<Recording>() {
				public int compare(Recording a, Recording b) {
					int byLikes = b.noLike.compareTo(a.noLike);
					return byLikes != 0 ? byLikes : b.recordingTime.compareTo(a.recordingTime);
				}
			});
			return recordingPage(top, request.properties);
		} else if (name.equals("GetRecordingConfigure")) {
			GetRecordingConfigureRequest request = gson.fromJson(json, GetRecordingConfigureRequest.class);
			SpecialDevice device = devices.get(request.model);
			if (device == null) {
				device = new SpecialDevice();
				device.model = request.model;
			}
			return device;
		} else if (name.equals("GetLastestVersion")) {
			GetLastestVersionResponse response = new GetLastestVersionResponse();
			response.version = latestVersion;
			response.versionCode = latestVersionCode;
			response.url = url() + "/apk/iKara-" + latestVersion + ".apk";
			return response;
		} else if (name.equals("LinkWithFacebookAccount")) {
			facebookAccounts.put(form.get("userId"), form);
			return new JsonObject();
		}
		return null;
	}

	private GetSongsResponse songPage(List<Song> all, Map<String, String> properties, String userId) {
		int offset = offset(properties);
		int end = Math.min(all.size(), offset + PAGE_SIZE);
		GetSongsResponse response = new GetSongsResponse();
		response.songs = new ArrayList<Song>();
		for (int i = offset; i < end; i++) {
			response.songs.add(forUser(all.get(i), userId));
		}
		response.properties = new HashMap<String, String>();
		response.properties.put("offset", String.valueOf(end));
		return response;
	}

	private GetRecordingsResponse recordingPage(List<Recording> all, Map<String, String> properties) {
		int offset = offset(properties);
		int end = Math.min(all.size(), offset + PAGE_SIZE);
		GetRecordingsResponse response = new GetRecordingsResponse();
		response.recordings = new ArrayList<Recording>();
		for (int i = offset; i < end; i++) {
			response.recordings.add(forClient(all.get(i)));
		}
		response.properties = new HashMap<String, String>();
		response.properties.put("offset", String.valueOf(end));
		return response;
	}

	private static int offset(Map<String, String> properties) {
		if (properties == null || properties.get("offset") == null) {
			return 0;
		}
		return Integer.parseInt(properties.get("offset"));
	}

	private Song findSong(Long id) {
		for (Song song : songs) {
			if (song._id.equals(id)) {
				return song;
			}
		}
		return null;
	}

	// The song as a client sees it: its audio url, lyrics without content and the user's ratings
	private Song forUser(Song song, String userId) {
		Song copy = new Song();
		copy._id = song._id;
		copy.songName = song.songName;
		copy.singerName = song.singerName;
		copy.songUrl = url() + "/songs/" + song._id + ".mp3";
		copy.approvedLyric = song.approvedLyric;
		copy.viewCounter = song.viewCounter;
		copy.lyrics = new ArrayList<Lyric>();
		for (Lyric lyric : song.lyrics) {
			copy.lyrics.add(copy(lyric, userId));
		}
		copy.numberOfLyrics = copy.lyrics.size();
		return copy;
	}

	private Lyric copy(Lyric lyric, String userId) {
		Lyric copy = new Lyric();
		copy.key = lyric.key;
		copy.url = url() + "/lyrics/" + lyric.key;
		copy.type = lyric.type;
		copy.ownerId = lyric.ownerId;
		copy.privatedId = lyric.privatedId;
		copy.totalRating = lyric.totalRating;
		copy.ratingCount = lyric.ratingCount;
		copy.openningNo = lyric.openningNo;
		copy.date = lyric.date;
		Map<String, Integer> byUser = ratings.get(lyric.key);
		copy.yourRating = byUser == null ? null : byUser.get(userId);
		return copy;
	}

	private Recording forClient(Recording recording) {
		try {
			Recording copy = (Recording) recording.clone();
			Song song = findSong(recording.songId);
			copy.song = song == null ? null : forUser(song, recording.ownerId);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	// Lower case without accents, so "thuyen giay" finds "Chiếc Thuyền Giấy"
	private static String fold(String text) {
		if (text == null) {
			return "";
		}
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
				.replace('đ', 'd').replace('Đ', 'D').toLowerCase(Locale.ROOT);
	}

	private byte[] get(String path) throws IOException {
		if (path.startsWith("/songs/") && path.endsWith(".mp3")) {
			byte[] audio = files.get(path);
			if (audio == null) {
				int[] tone;
				synchronized (this) {
					tone = tones.get(Long.valueOf(path.substring(7, path.length() - 4)));
				}
				if (tone == null) {
					return null;
				}
				audio = ToneMp3.encode(tone[0], tone[1]);
				files.put(path, audio);
			}
			return audio;
		}
		if (path.startsWith("/lyrics/")) {
			synchronized (this) {
				Lyric lyric = lyrics.get(path.substring(8));
				return lyric == null ? null : lyric.content.getBytes("UTF-8");
			}
		}
		if (path.startsWith("/apk/")) {
			return apk();
		}
		if (path.startsWith("/recording/")) {
			return recordingPage(path.substring(11));
		}
		byte[] data = files.get(path);
		if (data == null) {
			// links built with spaces as "+"
			data = files.get(path.replace('+', ' '));
		}
		return data;
	}

	// The download GetLastestVersion points at: the package set as that version
	private byte[] apk() throws IOException {
		return Files.readAllBytes(apkFile.toPath());
	}

	// The page onlineRecordingUrl opens: the song's name, the singer and the take's audio
	private synchronized byte[] recordingPage(String recordingId) throws IOException {
		Recording recording = recordings.get(recordingId);
		if (recording == null) {
			return null;
		}
		Song song = findSong(recording.songId);
		String html = "<html><head><meta charset=\"UTF-8\"><title>" + escape(song == null ? "" : song.songName)
				+ "</title></head><body><h1>" + escape(song == null ? "" : song.songName) + "</h1><p>"
				+ escape(recording.yourName == null ? "" : recording.yourName) + "</p><p>"
				+ escape(recording.message == null ? "" : recording.message) + "</p><audio controls src=\""
				+ escape(recording.vocalUrl == null ? "" : recording.vocalUrl) + "\"></audio></body></html>";
		return html.getBytes("UTF-8");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String contentType(String path) {
		if (path.endsWith(".mp3")) {
			return "audio/mpeg";
		} else if (path.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		} else if (path.startsWith("/recording/")) {
			return "text/html; charset=UTF-8";
		} else if (path.startsWith("/lyrics/")) {
			return "text/plain; charset=UTF-8";
		}
		return "application/octet-stream";
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
						URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body, boolean gzip)
			throws IOException {
		if (gzip) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			GZIPOutputStream out = new GZIPOutputStream(bytes);
			out.write(body);
			out.close();
			body = bytes.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, count);
		}
		in.close();
		return bytes.toByteArray();
	}

	private static String md5Hex(byte[] data) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(data);
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
