/*
 * Wraps the server's HTTP API in static methods that share one mutable state: the base URL, a gzip
 * switch and cached list responses. Most calls serialize a request object to JSON, pass it through
 * ParameterEncoder into one "parameters" form field, POST it to baseUrl plus "/v4." and an action
 * name, and parse the JSON reply. The list calls keep their last response and send its properties
 * back on later pages, so the first-page call must run before any later page. Failures inside a
 * request become a bare IOException, a null or an empty string, depending on the method. Several
 * failing calls run selectBaseUrl, so later calls may go to another host.
 */
package zalroria.ikara;

import android.accounts.NetworkErrorException;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.os.Build;

import com.facebook.model.GraphUser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import zalroria.ikara.common.AppUtils;
import zalroria.ikara.common.ParameterEncoder;
import zalroria.ikara.serializable.AddLyricRequest;
import zalroria.ikara.serializable.AddLyricResponse;
import zalroria.ikara.serializable.DeleteRecordingRequest;
import zalroria.ikara.serializable.GetLastestVersionRequest;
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
import zalroria.ikara.serializable.GetUserInfoResponse;
import zalroria.ikara.serializable.Line;
import zalroria.ikara.serializable.Lyric;
import zalroria.ikara.serializable.Lyrics;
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
import zalroria.ikara.v2.R;

public final class RemoteApi {
	/**
	 * When true, selectBaseUrl skips every host check and points baseUrl at devUrl.
	 */
	public static boolean offlineMode = false;
	/**
	 * Set only on the proxy branch of selectBaseUrl; nothing in this class sets it back to false.
	 */
	public static boolean useProxy = false;
	public static String primaryUrl = "https://www.primary-host.example";
	public static String backupUrl = "https://www.backup-host.example";
	public static String devUrl = "http://192.168.0.105:8888";
	/**
	 * Read when each request is built, so a change made by selectBaseUrl affects only calls that
	 * start after it.
	 */
	public static String baseUrl = "https://www.primary-host.example";
	/**
	 * Shared by every gzip-aware call; once getTopRecordings turns it off, all later calls read
	 * plain bodies until something sets it back.
	 */
	public static boolean gzipEnabled = true;
	/**
	 * Last search reply; searchSongs sends its properties back with any request whose timePeriod
	 * is nonzero.
	 */
	public static GetSongsResponse searchResults = null;
	/**
	 * Last top-songs reply; getTopSongs reuses its properties for nonzero time periods, so it must
	 * be filled before such a call.
	 */
	public static GetSongsResponse topSongs = null;
	/**
	 * Indexed by the timePeriod argument of getTopRecordings; each slot holds the last reply for
	 * that period.
	 */
	public static ArrayList<GetRecordingsResponse> topRecordings = new ArrayList<GetRecordingsResponse>();
	/**
	 * Last recordings reply per owner id, used by getRecordings to carry properties between pages.
	 */
	public static Map<String, GetRecordingsResponse> recordingsByOwner = new HashMap<String, GetRecordingsResponse>();
	public static GetUserInfoResponse userInfo = null;
	static {
		// Four empty replies fill indexes 0 to 3, so get and set in getTopRecordings work for
		// those periods; any other index throws, and the caller sees an IOException.
		topRecordings.add(new GetRecordingsResponse());
		topRecordings.add(new GetRecordingsResponse());
		topRecordings.add(new GetRecordingsResponse());
		topRecordings.add(new GetRecordingsResponse());
	}

	// Picks the primary host, then the backup host, then a web proxy,
	// depending on which host name resolves.
	public static void selectBaseUrl(Context mContext) {
		// With no network the primary URL is set without a lookup, because a DNS check cannot
		// succeed offline.
		if (offlineMode == false) {
			if (AppUtils.isNetworkAvailable(mContext)) {
				try {
					// Only the name lookup matters; the address is thrown away, and an
					// UnknownHostException moves on to the next choice.
					InetAddress.getByName("www.primary-host.example");
					RemoteApi.baseUrl = RemoteApi.primaryUrl;
				} catch (UnknownHostException remoteEx) {
					try {
						InetAddress.getByName("www.backup-host.example");
						RemoteApi.baseUrl = RemoteApi.backupUrl;
					} catch (UnknownHostException backupEx) {
						// The proxy URL carries the whole encoded primary URL, so every action
						// path appended later lands after the encoded value.
						RemoteApi.baseUrl = "https://adfreeproxy.com/browse.php?u="
								+ URLEncoder.encode(primaryUrl);
						RemoteApi.useProxy = true;
					}
				}
			} else {
				RemoteApi.baseUrl = primaryUrl;
			}
		} else {
			RemoteApi.baseUrl = RemoteApi.devUrl;
		}
	}

	/**
	 * Returns one page of top recordings for a time period, which also indexes the topRecordings
	 * cache. For example, timePeriod 2 sends slot 2's properties and puts the reply in slot 2. A
	 * missing network throws NetworkErrorException before any request; any other failure is
	 * logged, a new base URL is picked and an IOException is thrown.
	 */
	public static ArrayList<Recording> getTopRecordings(Context mContext,
			int timePeriod) throws NetworkErrorException, IOException {
		if (AppUtils.isNetworkAvailable(mContext) == false) {
			throw new NetworkErrorException();
		}
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(baseUrl + "/v4.TopRecordings");
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			TopRecordingsRequest topRecordingsRequest = new TopRecordingsRequest();
			topRecordingsRequest.userId = AppUtils.getUserId(mContext);
			// The slot's properties come from the previous reply for this period; the initial
			// empty replies give the server whatever their defaults hold.
			topRecordingsRequest.properties = topRecordings.get(timePeriod).properties;
			topRecordingsRequest.type = timePeriod;
			String serializedTopRequest = AppUtils.toJson(topRecordingsRequest);
			params
					.add(new BasicNameValuePair("parameters",
							ParameterEncoder.encode(serializedTopRequest)));
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			if (gzipEnabled) {
				post.addHeader("Accept-Encoding", "gzip");
				// Sent alongside Accept-Encoding on every gzip request in this class.
				post.addHeader("User-Agent", "gzip");
				HttpResponse response = httpClient.execute(post);
				try {
					// The body is always read as gzip here; a reply that is not gzip throws an
					// IOException while it is read.
					topRecordings.set(timePeriod,
							AppUtils.fromJson(GetRecordingsResponse.class,
									new InputStreamReader(new GZIPInputStream(
											response.getEntity().getContent()), "UTF-8")));
				} catch (IOException ex) {
					// Turning gzip off before rethrowing makes the next call of any method take
					// the plain branch; this call still fails.
					gzipEnabled = false;
					throw ex;
				}
			} else {
				HttpResponse response = httpClient.execute(post);
				String contentStr = EntityUtils
						.toString(response.getEntity(), "UTF-8");
				topRecordings.set(timePeriod, AppUtils.fromJson(
						GetRecordingsResponse.class, contentStr));
			}
			// Returns the list held by the cached reply, so a later call for the same period
			// replaces the cache entry but not this list.
			return topRecordings.get(timePeriod).recordings;
		} catch (Exception e) {
			AppUtils.logError();
			// Picking a new host before throwing lets the caller's retry go to a host that
			// resolves now.
			selectBaseUrl(mContext);
			throw new IOException();
		}
	}

	/**
	 * Fetches top songs into the topSongs cache, adds local database state to each song, and
	 * returns the same cached object. Timeperiod 0 starts a new listing, and any other value
	 * continues from the cached reply.
	 */
	public static GetSongsResponse getTopSongs(Context mContext, int timePeriod)
			throws NetworkErrorException, IOException {
		if (AppUtils.isNetworkAvailable(mContext) == false) {
			throw new NetworkErrorException();
		}
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(baseUrl + "/v4.TopSongs");
		try {
			AppUtils.log("Create Request");
			List<NameValuePair> params;
			// A nonzero period reads topSongs.properties, so topSongs must already hold a reply;
			// if it is null the dereference fails and the caller gets an IOException.
			if (timePeriod != 0) {
				params = new ArrayList<NameValuePair>(2);
				TopRequest topSongRequest = new TopRequest();
				topSongRequest.userId = AppUtils.getUserId(mContext);
				topSongRequest.properties = topSongs.properties;
				String serializedTopRequest = AppUtils.toJson(topSongRequest);
				params
						.add(new BasicNameValuePair("parameters",
								ParameterEncoder.encode(serializedTopRequest)));
			} else {
				params = new ArrayList<NameValuePair>(2);
				TopRequest topSongRequest = new TopRequest();
				topSongRequest.userId = AppUtils.getUserId(mContext);
				String serializedTopRequest = AppUtils.toJson(topSongRequest);
				params
						.add(new BasicNameValuePair("parameters",
								ParameterEncoder.encode(serializedTopRequest)));
			}
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			if (gzipEnabled) {
				post.addHeader("Accept-Encoding", "gzip");
				post.addHeader("User-Agent", "gzip");
				HttpResponse response = httpClient.execute(post);
				topSongs = AppUtils.fromJson(GetSongsResponse.class,
						new InputStreamReader(new GZIPInputStream(response
								.getEntity().getContent()), "UTF-8"));
			} else {
				HttpResponse response = httpClient.execute(post);
				String contentStr = EntityUtils
						.toString(response.getEntity(), "UTF-8");
				topSongs = AppUtils.fromJson(GetSongsResponse.class, contentStr);
			}
			// Local merge runs after the cache is replaced, so the songs it fills are the ones in
			// topSongs.
			loadSongLocalData(mContext, topSongs.songs);
			return topSongs;
		} catch (Exception e) {
			AppUtils.logError();
			selectBaseUrl(mContext);
			throw new IOException();
		}
	}

	/**
	 * Adds what the content provider stores to each song in place. A song with no row in SONGS_URI
	 * keeps its server data, apart from a missing singer name, which becomes the "updating" text.
	 * With a row, its URLs, approved lyric and status are copied, and its lyric list is rebuilt
	 * from the provider. The lyric table is scanned in full once for each song, so the cost grows
	 * with songs times stored lyrics. The songs list must not be null.
	 */
	public static void loadSongLocalData(Context mContext, List<Song> songs) {
		for (Song song : songs) {
			if (song.singerName == null) {
				song.singerName = mContext.getResources().getString(
						R.string.updating);
			}
			Uri uri = Uri.parse(IkaraContentProvider.SONGS_URI + "/" + song._id);
			ContentResolver cr = mContext.getContentResolver();
			Cursor resultCursor = cr.query(uri, null, null, null, null);
			try {
				// Fields below are overwritten only when the song's row exists, so server values
				// stay for songs never saved locally.
				if (resultCursor.moveToFirst()) {
					song.songUrl = resultCursor.getString(resultCursor
							.getColumnIndex("songurl"));
					song.localSongUrl = resultCursor.getString(resultCursor
					                                      .getColumnIndex("localSongUrl"));
					String selectedLyricKey = resultCursor.getString(resultCursor
							.getColumnIndex("selectedlyric"));
					song.approvedLyric = resultCursor.getString(resultCursor
							.getColumnIndex("approvedlyric"));
					// The list is always rebuilt here, so lyrics the server sent for this song are
					// dropped whenever a local row exists.
					song.lyrics = new ArrayList<Lyric>();
					// True lyric - set this
					String lyricUrl = resultCursor.getString(resultCursor
							.getColumnIndex("lyricurl"));
					// A stored lyric URL becomes a fixed built-in lyric that is selected at once;
					// a matching key row found later in the scan can still replace that selection.
					if (lyricUrl != null) {
						Lyric lyric = new Lyric();
						lyric.url = lyricUrl;
						lyric.ownerId = "admin";
						lyric.privatedId = 1L;
						lyric.privatedId = 0L;
						lyric.ratingCount = 1L;
						lyric.type = 1L;
						lyric.totalRating = 5L;
						lyric.date = new Date(0L);
						lyric.yourRating = null;
						lyric.openningNo = 0L;
						song.lyrics.add(lyric);
						song.approvedLyric = "7777777";
						song.selectedLyric = lyric;
					}
					// Every lyric row is read with no filter; the song column is compared with
					// song._id inside the loop.
					Cursor lyricCursor = cr.query(
							IkaraContentProvider.LYRICS_URI, null, null, null, null);
					// moveToFirst on an empty table leaves the cursor after the last row, so the
					// while loop runs zero times.
					lyricCursor.moveToFirst();
					try {
						int lyricKeyIdx = lyricCursor
								.getColumnIndex("key");
						int ownerIdIdx = lyricCursor
								.getColumnIndex("ownerid");
						int lyricUrlIdx = lyricCursor
								.getColumnIndex("url");
						int privateIdIdx = lyricCursor
								.getColumnIndex("privateid");
						int contentIdx = lyricCursor
								.getColumnIndex("content");
						int openningNoIdx = lyricCursor
								.getColumnIndex("openningno");
						int totalRatingIdx = lyricCursor
								.getColumnIndex("totalrating");
						int ratingCountIdx = lyricCursor
								.getColumnIndex("ratingcount");
						int yourRatingIdx = lyricCursor
								.getColumnIndex("yourrating");
						int typeIdx = lyricCursor.getColumnIndex("type");
						int dateIdx = lyricCursor.getColumnIndex("date");
						int songIdIdx = lyricCursor.getColumnIndex("song");
						while (!lyricCursor.isAfterLast()) {
							if (lyricCursor.getLong(songIdIdx) == song._id) {
								String localLyricKey = lyricCursor
										.getString(lyricKeyIdx);
								Lyric lyric = null;
								if (song.lyrics != null) {
									// A key already in the list, such as a second row with the
									// same key, reuses that Lyric and only its content is
									// refreshed, so a key never appears twice in the list.
									for (Lyric savedLyric : song.lyrics) {
										if (localLyricKey.equals(savedLyric.key)) {
											lyric = savedLyric;
											lyric.content = lyricCursor
													.getString(contentIdx);
											if (lyric.content != null
													&& lyric.content
															.contains("<data>")) {
												// Content holding "<data>" is dropped, which makes
												// getSelectedLyricLines fetch the text from the
												// server later.
												lyric.content = null;
											}
											break;
										}
									}
								}
								if (lyric == null) {
									lyric = new Lyric();
									lyric.url = lyricCursor.getString(lyricUrlIdx);
									lyric.content = lyricCursor
											.getString(contentIdx);
									if (lyric.content != null
											&& lyric.content.contains("<data>")) {
										lyric.content = null;
									}
									lyric.privatedId = lyricCursor
											.getLong(privateIdIdx);
									lyric.ownerId = lyricCursor
											.getString(ownerIdIdx);
									lyric.ratingCount = lyricCursor
											.getLong(ratingCountIdx);
									lyric.totalRating = lyricCursor
											.getLong(totalRatingIdx);
									lyric.type = lyricCursor.getLong(typeIdx);
									lyric.date = new Date(lyricCursor
											.getLong(dateIdx));
									lyric.yourRating = lyricCursor
											.getInt(yourRatingIdx);
									lyric.openningNo = lyricCursor
											.getLong(openningNoIdx);
									lyric.key = localLyricKey;
									song.lyrics.add(lyric);
								}
								// The last row whose key matches the song row's selectedlyric
								// value wins the selection.
								if (lyric.key.equals(selectedLyricKey)) {
									song.selectedLyric = lyric;
								}
							}
							lyricCursor.moveToNext();
						}
					} catch (SQLiteDiskIOException ex) {
						AppUtils.logError();
						AppUtils.showToast(mContext, R.string.cannotAccessSdcard);
					} finally {
						lyricCursor.close();
					}
					// Status is read after the lyric cursor is closed; the song cursor stays open
					// until the outer finally.
					song.status = resultCursor.getInt(resultCursor
							.getColumnIndex("status"));
				}
			} finally {
				resultCursor.close();
			}
		}
	}

	/**
	 * Downloads a lyric's text by key; any failure, including a network error or bad JSON, is
	 * logged and returns null instead of throwing.
	 */
	public static String getLyricContent(Context mContext, Lyric lyric) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(baseUrl + "/v4.GetLyric");
			GetLyricRequest getLyricRequest = new GetLyricRequest();
			getLyricRequest.userId = AppUtils.getUserId(mContext);
			getLyricRequest.lyricKey = lyric.key;
			String serializedRequest = AppUtils.toJson(getLyricRequest);
			ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters
					.add(new BasicNameValuePair("parameters",
							ParameterEncoder.encode(serializedRequest)));
			post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));

			GetLyricResponse response;
			if (gzipEnabled) {
				post.addHeader("Accept-Encoding", "gzip");
				post.addHeader("User-Agent", "gzip");
				HttpResponse httpResponse = httpClient.execute(post);
				response = AppUtils.fromJson(GetLyricResponse.class,
						new InputStreamReader(new GZIPInputStream(httpResponse
								.getEntity().getContent()), "UTF-8"));
			} else {
				HttpResponse httpResponse = httpClient.execute(post);

				String responseStr = EntityUtils.toString(httpResponse
						.getEntity(), "UTF-8");
				response = AppUtils.fromJson(GetLyricResponse.class, responseStr);
			}
			return response.content;
		} catch (Exception e) {
			AppUtils.logError();
			return null;
		}
	}

	/**
	 * Copies five fields of a fresh server copy onto the given song and returns that same object,
	 * so callers holding a reference see the change. Local fields such as localSongUrl and status
	 * keep their values.
	 */
	public static Song refreshSong(Context mContext, Song song)
			throws IOException {
		GetSongResponse fetchedSong = RemoteApi.fetchSong(mContext, song);
		song.songUrl = fetchedSong.song.songUrl;
		song.singerName = fetchedSong.song.singerName;
		song.lyrics = fetchedSong.song.lyrics;
		song.songName = fetchedSong.song.songName;
		song.approvedLyric = fetchedSong.song.approvedLyric;
		return song;
	}

	/**
	 * Always asks for a plain body, whatever gzipEnabled holds. A null singer name in the reply is
	 * replaced by the "updating" text, and any failure, including a reply with no song, becomes an
	 * IOException.
	 */
	public static GetSongResponse fetchSong(Context mContext, Song song)
			throws IOException {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			GetSongRequest getSongRequest = new GetSongRequest();
			HttpPost post = new HttpPost(baseUrl + "/v4.GetSong");
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			getSongRequest.songId = song._id;
			getSongRequest.userId = AppUtils.getUserId(mContext);
			String serializedRequest = AppUtils.toJson(getSongRequest);
			params
					.add(new BasicNameValuePair("parameters",
							ParameterEncoder.encode(serializedRequest)));
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			HttpResponse response = httpClient.execute(post);
			String responseStr = EntityUtils.toString(response
					.getEntity(), "UTF-8");

			GetSongResponse newSong = AppUtils.fromJson(GetSongResponse.class,
					responseStr);
			if (newSong.song.singerName == null) {
				newSong.song.singerName = mContext.getResources().getString(
						R.string.updating);
			}
			return newSong;
		} catch (Exception e) {
			AppUtils.logError();
			throw new IOException();
		}
	}

	/**
	 * Returns the selected lyric as lines, or null when no lyric is selected or its type is not 1.
	 * Content fetched here is stored on the lyric, so later calls skip the network; when the fetch
	 * fails, null is stored and the next call tries again.
	 */
	public static List<Line> getSelectedLyricLines(Context mContext, Song song) {
		List<Line> result = null;
		if (song.selectedLyric == null) {
			return result;
		}
		String content;
		if (song.selectedLyric.content != null) {
			content = song.selectedLyric.content;
		} else {
			content = getLyricContent(mContext, song.selectedLyric);
		}
		song.selectedLyric.content = content;
		if (song.selectedLyric.type == 1) {
			// Only type 1 content is JSON that maps onto Lyrics; other types return null.
			Lyrics lyrics = AppUtils.fromJson(Lyrics.class, content);
			result = AppUtils.toLines(AppUtils.convertLyrics(lyrics));
		}
		return result;
	}

	/**
	 * Searches songs and caches the reply in searchResults. A zero timePeriod sends empty
	 * properties to start a new search, and any other value sends the previous reply's properties,
	 * so it needs an earlier search. Unlike most calls here, a failure is neither logged nor
	 * followed by selectBaseUrl.
	 */
	public static List<Song> searchSongs(Context mContext, String query,
			int timePeriod) throws NetworkErrorException, IOException {
		if (AppUtils.isNetworkAvailable(mContext) == false) {
			throw new NetworkErrorException();
		}
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(baseUrl + "/v4.SearchSongs");
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			SearchRequest searchRequest = new SearchRequest();
			searchRequest.query = query;
			searchRequest.userId = AppUtils.getUserId(mContext);
			searchRequest.properties = new HashMap<>();
			if (timePeriod != 0) {
				searchRequest.properties = searchResults.properties;
			}
			String serializedRequest = AppUtils.toJson(searchRequest);
			params
					.add(new BasicNameValuePair("parameters",
							ParameterEncoder.encode(serializedRequest)));
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			if (gzipEnabled) {
				post.addHeader("Accept-Encoding", "gzip");
				post.addHeader("User-Agent", "gzip");
				HttpResponse response = httpClient.execute(post);
				searchResults = AppUtils.fromJson(GetSongsResponse.class,
						new InputStreamReader(new GZIPInputStream(response
								.getEntity().getContent()), "UTF-8"));
			} else {
				HttpResponse response = httpClient.execute(post);
				String contentStr = EntityUtils
						.toString(response.getEntity(), "UTF-8");
				searchResults = AppUtils.fromJson(GetSongsResponse.class, contentStr);
			}
			loadSongLocalData(mContext, searchResults.songs);
			return searchResults.songs;
		} catch (Exception e) {
			throw new IOException();
		}
	}

	/**
	 * Sends new lyric text for a song as type 1, with the selected lyric's key as its parent when
	 * one is selected, and returns the server's Lyric. The song is not changed, so the caller must
	 * add the result to it.
	 */
	public static Lyric addLyric(Context mContext, Song song, String lyricData)
			throws NetworkErrorException, IOException {
		if (AppUtils.isNetworkAvailable(mContext) == false) {
			throw new NetworkErrorException();
		}
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(baseUrl + "/v4.AddLyric");
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			AddLyricRequest addLyricRequest = new AddLyricRequest();
			addLyricRequest.userId = AppUtils.getUserId(mContext);
			addLyricRequest.songId = song._id;
			addLyricRequest.type = 1L;
			if (song.selectedLyric != null) {
				addLyricRequest.parentLyric = song.selectedLyric.key;
			}
			addLyricRequest.lyricContent = lyricData;
			String serializedRequest = AppUtils.toJson(addLyricRequest);
			params
					.add(new BasicNameValuePair("parameters",
							ParameterEncoder.encode(serializedRequest)));
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = httpClient.execute(post);
			String responseStr = EntityUtils
					.toString(response.getEntity(), "UTF-8");
			AddLyricResponse lyricResponse = AppUtils.fromJson(
					AddLyricResponse.class, responseStr);
			return lyricResponse.lyric;
		} catch (Exception e) {
			AppUtils.logError();
			throw new IOException();
		}
	}

	/**
	 * Sends a recording with the sender's name and message, then writes the server's recording id
	 * and online URL back onto the given recording. The caller's object is changed only on
	 * success.
	 */
	public static void uploadRecording(Context mContext, Recording recording,
			String yourName, String message) throws NetworkErrorException,
			IOException {
		if (AppUtils.isNetworkAvailable(mContext) == false) {
			throw new NetworkErrorException();
		}

		HttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(baseUrl + "/v4.UploadRecording");
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			UploadRecordingRequest uploadRequest = new UploadRecordingRequest();
			uploadRequest.userId = AppUtils.getUserId(mContext);
			uploadRequest.yourName = yourName;
			uploadRequest.message = message;
			// The clone is changed, so the caller's recording keeps its song; the request carries
			// only the song id, not the whole Song.
			Recording temp = (Recording) recording.clone();
			temp.songId = recording.song._id;
			temp.song = null;
			uploadRequest.recording = temp;
			// A missing selected lyric gets a new random UUID on the clone only, so each upload
			// without one sends a different value.
			if (uploadRequest.recording.selectedLyric == null) {
				uploadRequest.recording.selectedLyric = UUID.randomUUID()
						.toString();
			}
			String serializedData = AppUtils.toJson(uploadRequest);
			params.add(new BasicNameValuePair("parameters", ParameterEncoder
					.encode(serializedData)));
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = httpClient.execute(post);
			String responseStr = EntityUtils
					.toString(response.getEntity(), "UTF-8");
			UploadRecordingResponse recordingResponse = AppUtils.fromJson(
					UploadRecordingResponse.class, responseStr);
			recording.recordingId = recordingResponse.recordingId;
			recording.onlineRecordingUrl = recordingResponse.onlineRecordingUrl;
		} catch (Exception e) {
			AppUtils.logError();
			throw new IOException();
		}
	}

	/**
	 * Sends the recording's current fields with the same clone-and-strip steps as uploadRecording.
	 * The reply is not read, so a server-side rejection that still returns a response raises no
	 * error here.
	 */
	public static void updateRecording(Context mContext, Recording recording)
			throws NetworkErrorException, IOException {
		if (AppUtils.isNetworkAvailable(mContext) == false) {
			throw new NetworkErrorException();
		}

		HttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(baseUrl + "/v4.UpdateRecording");
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			UpdateRecordingRequest updateRequest = new UpdateRecordingRequest();
			updateRequest.userId = AppUtils.getUserId(mContext);

			Recording temp = (Recording) recording.clone();
			temp.songId = recording.song._id;
			temp.song = null;
			updateRequest.recording = temp;
			if (updateRequest.recording.selectedLyric == null) {
				updateRequest.recording.selectedLyric = UUID.randomUUID()
						.toString();
			}
			String serializedData = AppUtils.toJson(updateRequest);
			params.add(new BasicNameValuePair("parameters", ParameterEncoder
					.encode(serializedData)));
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpClient.execute(post);
		} catch (Exception e) {
			AppUtils.logError();
			throw new IOException();
		}
	}

	/**
	 * Sends the user's rating for the song's selected lyric, without returning anything. No
	 * network means no request. A null selected lyric, like any other failure, is only logged.
	 */
	public static void rateLyrics(Context mContext, Song song) {
		if (AppUtils.isNetworkAvailable(mContext) == false) {
			return;
		}

		HttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(baseUrl + "/v4.RateLyrics");
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			RateLyricsRequest request = new RateLyricsRequest();
			request.userId = AppUtils.getUserId(mContext);
			request.lyricKey = song.selectedLyric.key;
			request.userRating = song.selectedLyric.yourRating;
			String serializedData = AppUtils.toJson(request);
			params.add(new BasicNameValuePair("parameters", ParameterEncoder
					.encode(serializedData)));
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpClient.execute(post);
		} catch (Exception e) {
			AppUtils.logError();
		}
	}

	/**
	 * Posts to baseUrl plus a raw path with no body and returns the body text. It never returns
	 * null: no network, a failure or a null body all yield an empty string.
	 */
	public static String fetchFromPath(Context mContext, String path) {
		try {
			if (AppUtils.isNetworkAvailable(mContext)) {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost post = new HttpPost(baseUrl + "/" + path);
				HttpResponse httpResponse = httpClient.execute(post);
				String responseStr = EntityUtils
						.toString(httpResponse.getEntity(), "UTF-8");
				if (responseStr == null) {
					responseStr = "";
				}
				return responseStr;
			} else {
				return "";
			}
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Sends the device model so the server can return recording settings for it. It returns null
	 * with no network or on any failure, so callers must handle null.
	 */
	public static SpecialDevice getRecordingConfigure(
			Context mContext) {
		if (AppUtils.isNetworkAvailable(mContext)) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(
					baseUrl + "/v4.GetRecordingConfigure");
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>(2);
				GetRecordingConfigureRequest request = new GetRecordingConfigureRequest();
				request.userId = AppUtils.getUserId(mContext);
				request.model = Build.MODEL;
				String serializedData = AppUtils.toJson(request);
				params.add(new BasicNameValuePair("parameters",
						ParameterEncoder.encode(serializedData)));
				post.setEntity(new UrlEncodedFormEntity(params,
						"UTF-8"));
				HttpResponse httpResponse = httpClient.execute(post);
				String responseStr = EntityUtils.toString(
						httpResponse.getEntity(), "UTF-8");
				return AppUtils.fromJson(
						SpecialDevice.class, responseStr);
			} catch (Exception e) {
				AppUtils.logError();
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Fetches one recording by id. There is no network check here, so a missing connection shows
	 * up as an IOException from the request.
	 */
	public static Recording getRecording(Context mContext, String recordingId)
			throws IOException {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(baseUrl + "/v4.GetRecording");
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			GetRecordingRequest request = new GetRecordingRequest();
			request.userId = AppUtils.getUserId(mContext);
			request.recordingId = recordingId;
			String serializedData = AppUtils.toJson(request);
			params.add(new BasicNameValuePair("parameters", ParameterEncoder
					.encode(serializedData)));
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = httpClient.execute(post);
			String responseStr = EntityUtils
					.toString(response.getEntity(), "UTF-8");
			GetRecordingResponse recordingResponse = AppUtils.fromJson(
					GetRecordingResponse.class, responseStr);
			return recordingResponse.recording;
		} catch (Exception e) {
			AppUtils.logError();
			throw new IOException();
		}
	}

	/**
	 * Returns one page of an owner's recordings and caches the reply under that owner id. A
	 * positive timePeriod sends the owner's cached properties, and the first call for an owner, or
	 * a zero or negative period, sends none.
	 */
	public static ArrayList<Recording> getRecordings(Context mContext,
			String ownerId, int timePeriod) throws NetworkErrorException,
			IOException {
		if (AppUtils.isNetworkAvailable(mContext) == false) {
			throw new NetworkErrorException();
		}
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(baseUrl + "/v4.GetRecordings");
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			GetRecordingsRequest request = new GetRecordingsRequest();
			request.userId = AppUtils.getUserId(mContext);
			request.ownerId = ownerId;
			if (timePeriod > 0) {
				if (recordingsByOwner.get(ownerId) != null) {
					request.properties = recordingsByOwner.get(ownerId).properties;
				}
			}
			String serializedData = AppUtils.toJson(request);
			params.add(new BasicNameValuePair("parameters", ParameterEncoder
					.encode(serializedData)));
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = httpClient.execute(post);
			String contentStr = EntityUtils
					.toString(response.getEntity(), "UTF-8");
			recordingsByOwner.put(ownerId, AppUtils.fromJson(
					GetRecordingsResponse.class, contentStr));
			// Reads back the entry just stored, so a reply that parses to null fails here and is
			// rethrown as an IOException.
			return recordingsByOwner.get(ownerId).recordings;
		} catch (Exception e) {
			AppUtils.logError();
			throw new IOException();
		}
	}

	/**
	 * Asks the server to delete a recording by its recordingId. The reply is not checked, and the
	 * local Recording object is left as it was.
	 */
	public static void deleteRecording(Context mContext, Recording recording)
			throws NetworkErrorException, IOException {
		if (AppUtils.isNetworkAvailable(mContext) == false) {
			throw new NetworkErrorException();
		}
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(baseUrl + "/v4.DeleteRecording");
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			DeleteRecordingRequest request = new DeleteRecordingRequest();
			request.userId = AppUtils.getUserId(mContext);
			request.recordingId = recording.recordingId;
			String serializedData = AppUtils.toJson(request);
			params.add(new BasicNameValuePair("parameters", ParameterEncoder
					.encode(serializedData)));
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpClient.execute(post);
		} catch (Exception e) {
			AppUtils.logError();
			throw new IOException();
		}
	}

	/**
	 * Links the app's user id to a GraphUser profile. Unlike the other calls, it posts plain form
	 * fields rather than one encoded "parameters" field. Any failure is only logged.
	 */
	public static void linkFacebookAccount(Context mContext, GraphUser user) {
		if (AppUtils.isNetworkAvailable(mContext) == false) {
			return;
		}
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(baseUrl + "/v4.LinkWithFacebookAccount");
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			params.add(new BasicNameValuePair("userId", AppUtils
					.getUserId(mContext)));
			params.add(new BasicNameValuePair("facebookId", user.getId()));
			params.add(new BasicNameValuePair("name", user.getName()));
			params.add(new BasicNameValuePair("facebookLink", user.getLink()));
			params.add(new BasicNameValuePair("gender", (String) user
					.getProperty("gender")));
			// A user with no location throws on toString; the exception is caught and logged, so
			// no request is sent.
			params.add(new BasicNameValuePair("location", user.getLocation()
					.toString()));
			params.add(new BasicNameValuePair("email", (String) user
					.getProperty("email")));
			// The profile image link is built from the user's id, not read from the GraphUser.
			params.add(new BasicNameValuePair("profileImageLink",
					"http://graph.facebook.com/" + user.getId()
							+ "/picture?type=large"));
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpClient.execute(post);
		} catch (Exception e) {
			AppUtils.logError();
		}
	}

	/**
	 * Asks for the newest app version for the "ANDROID" platform. It returns null with no network
	 * or on any failure, so callers must treat null as "unknown".
	 */
	public static GetLastestVersionResponse getLatestVersion(Context mContext) {
		if (AppUtils.isNetworkAvailable(mContext)) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(baseUrl
					+ "/v4.GetLastestVersion");
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				GetLastestVersionRequest request = new GetLastestVersionRequest();
				request.userId = AppUtils.getUserId(mContext);
				request.platform = "ANDROID";
				String serializedData = AppUtils.toJson(request);
				params.add(new BasicNameValuePair("parameters", ParameterEncoder
						.encode(serializedData)));
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(post);
				String responseStr = EntityUtils
						.toString(httpResponse.getEntity(), "UTF-8");
				return AppUtils.fromJson(GetLastestVersionResponse.class,
						responseStr);
			} catch (Exception e) {
				AppUtils.logError();
				return null;
			}
		} else {
			return null;
		}
	}
}
