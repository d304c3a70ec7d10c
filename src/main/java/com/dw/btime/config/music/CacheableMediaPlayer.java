/*
 * Wraps Android's MediaPlayer so a remote HTTP audio stream can be saved to a local file while it
 * plays. setDataSource chooses among a finished cache file, the remote URL played directly, or a
 * loopback ServerSocket. In the loopback case, prepareAsync starts one thread that accepts player
 * connections and one that probes the remote length. Once the length is known, the handler thread
 * rewrites the URL to the loopback port and prepares the player against it, and each accepted
 * connection gets a ProxyWorker. The worker relays the remote response to the player while writing
 * the same bytes into a .mp-tmp file at their offsets; cacheWriter is guarded by fileLock, and the
 * temp file is renamed to the cache path once its length equals contentLength.
 */
package com.dw.btime.config.music;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWLogUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.R;
import com.dw.btime.config.media.HttpGetProxyUtils;
import com.dw.btime.config.media.HttpParser;
import com.dw.btime.config.media.ProxyConfig;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.engine.net.CloudCommandUtils;
import com.dw.core.utils.StorageUtils;
import com.dw.loghub.builder.QbbNetHitBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

public class CacheableMediaPlayer extends MediaPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener{
	/**
	 * Passed as what to the error listener when the length probe fails or finds no positive
	 * length.
	 */
	public static final int MEDIA_ERROR_GET_SIZE = 13572468;
	/**
	 * Passed as what to the error listener, in place of the player's own code, whenever
	 * download-while-playing is on.
	 */
	public static final int STOP_DOWNLOAD_WHILE_PLAY = 9999;
	/**
	 * True while playback goes through the loopback proxy; false when a local file or the remote
	 * URL is played directly.
	 */
	private boolean useProxy;
	private String proxyHost;
	private int proxyPort;
	private String sourceUrl;
	private String cachePath;
	private String remoteHost;
	private SocketAddress remoteAddress;
	/**
	 * -1 when the source URL has no explicit port; it goes to the request parser as is.
	 */
	private int remotePort = -1;
	private ServerSocket proxyServer = null;
	/**
	 * Remote length from the probe, -1 until the probe succeeds; a temp file counts as complete
	 * only when its length equals this.
	 */
	private int contentLength;
	/**
	 * Last buffering percent already reported, so reportBuffering receives only the increase.
	 */
	private int lastBufferPercent;
	private boolean downloadWhilePlaying = true; // 播放的同时下载(边下边播)
	private Thread monitorThread;
	private Thread probeThread;
	/**
	 * Volatile because the accept loop and each worker poll it from their own threads; stopProxy
	 * and onError set it.
	 */
	private volatile boolean stopped = false;
	/**
	 * Handle on the temp file opened by the accept thread and shared with all workers; its reads,
	 * writes and closing happen under fileLock.
	 */
	private RandomAccessFile cacheWriter = null;
	private Object fileLock = new Object();
	private OnErrorListener errorListener;
	/**
	 * URL-encodes only the name between the last '/' and the last '.', keeping the head and the
	 * extension: a name "b c" with ".mp3" becomes "b+c.mp3". When the last '.' is missing or comes
	 * before the last '/', substring throws and null is returned, as it is for an empty url.
	 */
	private String encodeUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			try {
				int index = url.lastIndexOf("/");
				int pos = url.lastIndexOf(".");
				String head = url.substring(0, index + 1);
				String name = url.substring(index + 1, pos);
				String last = url.substring(pos);
				name = URLEncoder.encode(name, "UTF-8");
				return head + name + last;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	public CacheableMediaPlayer()
	{
		super();
		// The player reports errors and buffering to itself first; the outside listener is held in
		// errorListener and called from onError.
		this.setOnErrorListener(this);
		this.setOnBufferingUpdateListener(this);
	}

	private void stopProxy() {
		// Set first so the accept loop and the workers leave their loops; closing the server
		// socket then unblocks a pending accept, which throws, and the loop exits on this flag.
		stopped = true;

		if (proxyServer != null) {
			try {
				proxyServer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (monitorThread != null) {
			try {
				monitorThread.interrupt();
			} catch (Exception e) {}
			
			monitorThread = null;
		}
		if (probeThread != null) {
			try {
				probeThread.interrupt();
			} catch (Exception e) {}

			probeThread = null;
		}
	}

	@Override
	public void reset() {
		// The proxy is stopped only when download-while-playing is on; any exception from the base
		// reset is swallowed.
		if (downloadWhilePlaying) {
			stopProxy();
		}
		try {
			super.reset();
		} catch (Exception ex) {
		}
	}

	@Override
	public void release() {
		if (downloadWhilePlaying) {
			stopProxy();
		}
		super.release();
		// onError checks for null, so later error callbacks end without reaching the old listener.
		errorListener = null;
	}

	@Override
	public void start() throws IllegalStateException {
		super.start();
	}

 
	@Override
	protected void finalize() {
		super.finalize();  
	}

	public void setDownLoadWhilePlaying(boolean download) {
		downloadWhilePlaying = download;
	}

	/**
	 * A cache path ending in a.mp3 gives a.mp3.mp-tmp, which holds the partial download until it
	 * is complete.
	 */
	private String getTempPath(String path) {
		return path + ".mp-tmp";
	}
	/**
	 * 
	 * @param url
	 * @param path 缓存
	 * @throws IOException
	 * @throws IllegalArgumentException
	 * @throws SecurityException
	 * @throws IllegalStateException
	 */
	public void setDataSource(String url, String path)
			throws IOException, IllegalArgumentException, SecurityException,
			IllegalStateException {
		// Reset for each source so a length from an earlier track is not used to judge this
		// track's temp file.
		contentLength = -1;

		stopped = false;

		cachePath = path;
		// https sources turn download-while-playing off, and it stays off for later calls until
		// setDownLoadWhilePlaying turns it back on.
		if (!TextUtils.isEmpty(url) && url.startsWith("https:")) {//https需要特殊处理
			downloadWhilePlaying = false;
		}
		sourceUrl = url;
		try {
			if (null != path && downloadWhilePlaying) {
				File file = new File(path);
				if (file.isFile() && file.exists()) {
					useProxy = false;
					super.setDataSource(path);
				} else {
					useProxy = true;

					String cacheTempUrl = getTempPath(path);
					boolean continued = false;
					File cacheTemp = new File(cacheTempUrl);
					// An existing temp file is a partial earlier download; it is resumed even when
					// storage is low.
					if (cacheTemp.exists()) {
						continued = true;
					}
					long freeCapacity = StorageUtils.getSDAvailableStore();
					// 100 * 1024 * 1024 is 104,857,600 bytes; with less free space than that, a
					// fresh download is played without caching.
					if (!continued && freeCapacity < 100 * 1024 * 1024) {
						// sdcard blank，no cache,play directly
						super.setDataSource(url);
						useProxy = false;
					} else {
						try {
							proxyHost = "127.0.0.1";
							InetAddress addr = InetAddress.getByName(proxyHost);  
							
							proxyServer = new ServerSocket(0, 1, addr);
							proxyPort = proxyServer.getLocalPort();
						} catch (UnknownHostException e) {
							// If the loopback server cannot be opened, the remote URL is played
							// directly.
							e.printStackTrace();
							useProxy = false;
							super.setDataSource(url);
						} catch (IOException e) {
							e.printStackTrace();
							useProxy = false;
							super.setDataSource(url);
						}
					}
				}
			} else {
				// Without a cache path, or with download-while-playing off, the URL goes to the
				// base one-argument setDataSource.
				useProxy = false;
				this.setDataSource(url);
			}
		} catch (Exception ex) {
			// Any failure while choosing the source reaches the outside listener as what -1, extra
			// 0.
			if (null != errorListener) {
				errorListener.onError(this, -1, 0);
			}
			ex.printStackTrace();
		}
	}

	public void setErrorListener(OnErrorListener l) {
		errorListener = l;
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Stops the proxy loops. When a local file or a direct URL was in use, the finished file
		// at cachePath is deleted, so the next setDataSource does not pick it up again.
		stopped = true;
		if (!useProxy && null != cachePath) {
			File file = new File(cachePath);
			if (file.isFile() && file.exists())
				file.delete();
		}
		String errMsg = what + ":" + extra;
		reportError(errMsg);
		// With download-while-playing on, the listener gets STOP_DOWNLOAD_WHILE_PLAY and extra 0
		// instead of the original codes.
		if (downloadWhilePlaying) {
			if (null != errorListener)
				return errorListener.onError(this,
						STOP_DOWNLOAD_WHILE_PLAY, 0);
		} else {
			if (null != errorListener) {
				return errorListener.onError(mp, what, extra);
			}
		}
		// Returning false, per the MediaPlayer contract, makes the player call its completion
		// listener.
		return false;
	}

	@Override
	public void prepareAsync() throws IllegalStateException {
		// In proxy mode nothing is prepared here; preparation waits until the probe has the length
		// and the handler points the player at the loopback URL.
		if (useProxy && downloadWhilePlaying) {
			monitorThread = new Thread("MediaPlayer socket monitor") {
				public void run() {
					acceptConnections();
				}
			};
			monitorThread.start();

			probeThread = new Thread() {
				public void run() {
					probeLength();
				}
			};
			probeThread.start();
		} else {
			super.prepareAsync();
		}
	}

	/**
	 * Created without a Looper argument, so it runs on the looper of the thread that built this
	 * player; probe results and the rewritten URL are handled there in order.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 4 carries the loopback URL from startRemoteProxy. If encoding yields
			// nothing, a tip is shown and the player is never prepared; exceptions from
			// setDataSource are only printed and preparation is still attempted.
			case 4:
				String msgUrl = (String) msg.obj;
				try {
					msgUrl = encodeUrl(msgUrl);
					if (TextUtils.isEmpty(msgUrl)) {
						ConfigCommonUtils.showTipInfo(LifeApplication.instance, R.string.audio_url_error);
						return;
					}else {
						setDataSource(msgUrl);
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				startPlayback();
				break;
			}
		}
	};

	
	/**
	 * Calls the base prepareAsync directly, skipping this class's override so the proxy threads
	 * are not started a second time.
	 */
	private void startPlayback() {
		try {
			super.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onProbeResult(final int status, final int length) {
		// Switches to the handler's thread before touching contentLength, the temp file and the
		// player's data source.
		handler.post(new Runnable() {
			public void run() {
				if (status == 0) {
					try {
						contentLength = length;
						String tempFile = getTempPath(cachePath);
						File cached = new File(tempFile);
						if (cached.exists()) {
							// A temp file of exactly contentLength bytes is complete and only
							// needs renaming. Any other length is discarded, so the download
							// starts again from zero: it is emptied in place, not deleted, as the
							// accept thread may already hold it open as cacheWriter.
							if (cached.length() == contentLength) {
								cached.renameTo(new File(cachePath));
								// The finished file replaces the proxy, so the base player is set
								// to it and prepared directly.
								setDataSource(cachePath);
								useProxy = false;
								startPlayback();
							} else {
								synchronized (fileLock) {
									RandomAccessFile discard = new RandomAccessFile(cached, "rw");
									discard.setLength(0);
									discard.close();
								}
								startRemoteProxy();
							}
						} else {
							startRemoteProxy();
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (null != errorListener)
							errorListener.onError(CacheableMediaPlayer.this,
									MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
					}

				} else if (status != 1) {
					// probeLength only yields 0 or 3, so a failed probe reaches the listener as
					// MEDIA_ERROR_GET_SIZE.
					if (null != errorListener)
						errorListener.onError(CacheableMediaPlayer.this,
								MEDIA_ERROR_GET_SIZE, 0);
				}
			}
		});
	}

	/**
	 * Sends a GET with Range bytes=0- and reads only the header length. Identity encoding keeps
	 * that length equal to the raw byte count. status starts at 3, so an exception or a length of
	 * 0 or -1 counts as failure.
	 */
	private void probeLength() {
		HttpURLConnection proxyConnection = null;
		int status = 3;
		int len = 0;
		try {
			URL url = new URL(sourceUrl);
			proxyConnection = (HttpURLConnection) url.openConnection();
			proxyConnection.setConnectTimeout(20000);
			proxyConnection.setReadTimeout(30000);
			proxyConnection.setRequestMethod("GET");
			proxyConnection.setRequestProperty("Accept-Encoding", "identity");
			proxyConnection.setRequestProperty("RANGE", "bytes=" + 0 + "-");
			len = proxyConnection.getContentLength();
			if (len <= 0) {
				status = 3;
			} else {
				status = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (proxyConnection != null)
				proxyConnection.disconnect();
		}
		onProbeResult(status, len);
	}

	private void startRemoteProxy() {

		new Thread() {
			public void run() {
				String url = sourceUrl;
				URI uri = null;
				try {
					uri = URI.create(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An unparsable URL sends no message, so the player is not prepared.
				if (uri != null) {
					remoteHost = uri.getHost();
					String httpTempUrl = url;
					if (uri.getPort() != -1) {
						remoteAddress = new InetSocketAddress(remoteHost,
								uri.getPort());
						remotePort = uri.getPort();
						httpTempUrl = url.replace(remoteHost + ":"
								+ uri.getPort(), proxyHost + ":" + proxyPort);

					} else {
						remoteAddress = new InetSocketAddress(remoteHost, 80);
						remotePort = -1;
						httpTempUrl = url.replace(remoteHost, proxyHost + ":"
								+ proxyPort);
					}

					if (handler != null) {
						Message msg = handler.obtainMessage(4);
						msg.obj = httpTempUrl;
						handler.sendMessage(msg);
					}

				}

			};
		}.start();
	}

	/**
	 * Opens the temp file as cacheWriter, creating it if missing, then gives each accepted player
	 * connection its own ProxyWorker, named proxy 0, proxy 1 and so on.
	 */
	private void acceptConnections() {

		String tempFile = getTempPath(cachePath);
		File fcache = new File(tempFile);
		if (fcache.exists()) {
			try {
				cacheWriter = new RandomAccessFile(fcache, "rw");
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		} else {
			try {
				fcache.createNewFile();
				cacheWriter = new RandomAccessFile(fcache, "rw");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		Socket s = null;
		int sid = 0;
		while (!stopped) {
			try {
				s = proxyServer.accept();

				// stopProxy may have run while accept was blocked; the late socket is closed and
				// the loop left.
				if (stopped) {
					if (s != null) {
						s.close();
					}
					break;
				}
				ProxyWorker worker = new ProxyWorker(s, "proxy " + (sid++));

				worker.start();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
		// Closes the writer under fileLock so no worker is mid-write. The temp file is renamed
		// only when its length equals contentLength; otherwise it stays for a later resume.
		synchronized (fileLock) {
			if (cacheWriter != null) {
				try {
					cacheWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				cacheWriter = null;
			}
			fcache = new File(tempFile);
			if (fcache.exists()) {
				if (fcache.length() == contentLength) {
					fcache.renameTo(new File(cachePath));
				}
			} 
		}
	}

	/**
	 * Marks the builder as a failed download with code 1007, the URL and the detail text, then
	 * logs it.
	 */
	private void reportDownloadError(QbbNetHitBuilder builder, String url, String otherInfo) {
		if(builder != null) {
			builder.ok(false).errorCode(1007).property("error_url", url).property("other_info", otherInfo)
					.property("Network_Request_Type", "Download");
		}

		AliAnalytics.logNetworkEvent(builder, "Download", false);
	}
	
	/**
	 * Logs a successful download event whose percentage is the increase passed in, not the running
	 * total.
	 */
	private void reportBuffering(int percent) {
		QbbNetHitBuilder builder = new QbbNetHitBuilder(CloudCommandUtils.getUrlHost(sourceUrl), "GET");
		builder.property("Network_Request_Type", "Download")
				.property("Type", "Audio")
				.property("Network_Request_SubType", "Normal_Play");
		if(this.sourceUrl != null) {
			builder.property("Url", CloudCommandUtils.paramURIEncode(this.sourceUrl));
		}
		builder.requestStart();
		builder.loadBytes(0).ok(true)
				.property("Buffer_Percentage", String.valueOf(percent));

		AliAnalytics.logNetworkEvent(builder, "Download", true);
	}
	
	/**
	 * Logs a failed download with code 1007 and the player's codes as text; what 1 and extra 0
	 * arrive as "1:0".
	 */
	private void reportError(String msg) {
		QbbNetHitBuilder builder = new QbbNetHitBuilder(CloudCommandUtils.getUrlHost(sourceUrl), "GET");
		builder.property("Network_Request_Type", "Download")
				.property("Type", "Audio").property("Network_Request_SubType", "Normal_Play");
		builder.requestStart();
		builder.ok(false).errorCode(1007);
		if(this.sourceUrl != null) {
			builder.property("error_url", CloudCommandUtils.paramURIEncode(this.sourceUrl));
		}
		builder.property("other_info", msg);

		AliAnalytics.logNetworkEvent(builder, "Download", false);
	}

	/**
	 * Serves one player connection: reads its HTTP request, forwards it upstream, sends any
	 * already cached bytes from the requested offset, and relays the rest while writing it into
	 * the temp file at matching offsets.
	 */
	class ProxyWorker extends Thread {
		private Socket clientSocket = null;
		private Socket remoteSocket = null;

		public ProxyWorker(Socket socket, String sockName) {
			clientSocket = socket;
			setName(sockName);
		}

		protected void finalize() throws Throwable {
			try {
				closeSockets();
			} finally {
				super.finalize();
			}
		}

		/** Sends the cached bytes from rangePosition on, under fileLock like every use of cacheWriter. */
		private long sendPrebufferToMP(HttpGetProxyUtils httpUtils, long rangePosition) {
			synchronized (fileLock) {
				return httpUtils.sendPrebufferToMP(cacheWriter, rangePosition);
			}
		}

		public void closeSockets() {
			try {
				if (clientSocket != null) {
					clientSocket.close();
					clientSocket = null;
				}
				if (remoteSocket != null) {
					remoteSocket.close();
					remoteSocket = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			// Requests are read in 1 KB pieces, the remote stream in 50 KB pieces, so one relay
			// and file write covers at most 51,200 bytes.
			int SOCKET_BUF = 1024 * 50;
			byte[] buf = new byte[1024];
			byte[] socketBuf = new byte[SOCKET_BUF];
			byte[] httpRequest = null;
			int len;

			QbbNetHitBuilder builder = new QbbNetHitBuilder(CloudCommandUtils.getUrlHost(sourceUrl), "GET");
			builder.property("Network_Request_Type", "Download")
					.property("Type", "Audio")
					.property("Network_Request_SubType", "Saving_Play");
			builder.requestStart();

			try {
				HttpParser httpParser = new HttpParser(remoteHost, remotePort,
						proxyHost, proxyPort);
				// Reads until the parser has a complete request or the player closes the
				// connection; on close httpRequest stays null and the worker only closes its
				// sockets.
				while (true) {
					if ((len = clientSocket.getInputStream().read(buf)) == -1) {
						break;
					}
					// 读取http请求
					if ((httpRequest = httpParser
							.getRequestBody(buf, len)) != null) {
						break;
					}
				}

				ProxyConfig.ProxyRequest proxyRequest = null;
				if (httpRequest != null) {
					proxyRequest = httpParser.getProxyRequest(httpRequest);
				}

				HttpGetProxyUtils httpUtils = new HttpGetProxyUtils(clientSocket, remoteAddress);
				
				if (proxyRequest != null) {
					// Send request to remote
					remoteSocket = httpUtils.sentToServer(proxyRequest.body);

					// False until the response header has been handled; after that, every read is
					// body data that is relayed and cached.
					boolean needRequest = false;
					ProxyConfig.ProxyResponse proxyResponse = null;

					while (!stopped && remoteSocket != null) {
						if ((len = remoteSocket.getInputStream().read(socketBuf)) != -1) {
							if (true == needRequest) {
								// A failed send means the player side is gone, so the worker
								// stops.
								if (!httpUtils.sendToMP(socketBuf, len)) {
									break;
								}
								
								// Without a parsed response there is no file offset, so these
								// bytes are relayed but not cached.
								if (proxyResponse == null) {
									continue;
								}

								try {
									synchronized (fileLock) {
										httpUtils.writeToFile(cacheWriter, proxyResponse.startPosition, socketBuf, len);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								// startPosition is the file offset of the next byte: at 990,000
								// with len 10,000 and contentLength 1,000,000 it reaches the end
								// and the loop stops.
								proxyResponse.startPosition += len;
								if (proxyResponse.startPosition >= contentLength) {
									break;
								}
								
								continue;
							}

							// Before the first header is handled, a temp file already as long as
							// contentLength is closed and renamed, and cacheWriter becomes null
							// for every later user.
							try {
								synchronized (fileLock) {
									if(cacheWriter != null) {
										long cacheCount = cacheWriter.length();
										if (contentLength == cacheCount) {
											cacheWriter.close();
											cacheWriter = null;
											File temp = new File(getTempPath(cachePath));
											File dest = new File(cachePath);
											temp.renameTo(dest);
										}
									}
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
							
							// Relay remote response
							proxyResponse = httpParser.getProxyResponse(socketBuf, len);
							if (proxyResponse == null)//处理body跟header分开的情况 http顺序应该是先收到header再body
								continue;

							if (!httpUtils.sendToMP(proxyResponse.body)) {
								break;
							}

							// Check prebuffer
							needRequest = true;
							// Cached bytes from the requested offset go to the player first. With
							// a positive count, the upstream range is moved past them:
							// rangePosition 0 and 300,000 cached bytes give a new range from
							// 300,000. The old remote socket is closed, and removeResponseHeader
							// yields the response that sets later file offsets.
							long prebufferCount = 0;
							synchronized (fileLock) {
								prebufferCount = httpUtils.sendPrebufferToMP(cacheWriter, proxyRequest.rangePosition);
							}
							
							if (prebufferCount > 0) {
								int newRangePosition = (int) (prebufferCount + proxyRequest.rangePosition);
								
								String range = httpParser.modifyRequestRange(proxyRequest.body, newRangePosition);
								
								try {
									if (remoteSocket != null) {
										remoteSocket.close();
									}
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								remoteSocket = httpUtils.sentToServer(range);
								
								synchronized (fileLock) {
									proxyResponse = httpUtils.removeResponseHeader(remoteSocket, httpParser, cacheWriter);
								}
							} else if (proxyRequest.rangePosition > 0
									&& sendPrebufferToMP(httpUtils, proxyRequest.rangePosition) > 0) {
								// Here the range is moved to the current cache length instead,
								// read under fileLock.
								long cacheCount = 0;
								synchronized (fileLock) {
									if(cacheWriter != null) {
										cacheCount = cacheWriter.length();
									}
								}
								String range = httpParser
										.modifyRequestRange(
												proxyRequest.body,
												cacheCount);
								Log.i("CacheableMediaPlayer", Thread.currentThread().getName() + ": " + range);
								
								try {
									if (remoteSocket != null) {
										remoteSocket.close();
									}
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								remoteSocket = httpUtils
										.sentToServer(range);
								
								synchronized (fileLock) {
									proxyResponse = httpUtils.removeResponseHeader(remoteSocket, httpParser, cacheWriter);
								}
							} else {
								// No cached prefix was used: body bytes that arrived with the
								// header (other) are relayed and written at startPosition before
								// streaming continues.
								if (proxyResponse.other != null) {
									if (!httpUtils
											.sendToMP(proxyResponse.other)) {
										break;
									}
									
									try {
										synchronized (fileLock) {
											httpUtils.writeToFile(cacheWriter, proxyResponse.startPosition, proxyResponse.other, proxyResponse.other.length);
										}
									} catch (Exception e) {
										e.printStackTrace();
										Log.e("CacheableMediaPlayer", Thread.currentThread().getName() + ": " + e.toString());
									}

									proxyResponse.startPosition += proxyResponse.other.length;
									if (proxyResponse.startPosition >= contentLength) {
										break;
									}
								}
								needRequest = true;
							}
						} else {
							// Upstream closed its stream, which ends this worker.
							break;
						}
					}
					closeSockets();
				} else {
					closeSockets();
				}
			} catch (Exception e) {
				// A failure is printed, logged and recorded on the builder; the finally block
				// still logs the event with contentLength as its byte count.
				e.printStackTrace();

				Log.e("CacheableMediaPlayer", Thread.currentThread()
						.getName()
						+ ": " + e.toString());

				String errorInfo = e.getMessage()
						+ ":"
						+ DWLogUtils.getErrorMsg(e
								.getStackTrace());
				reportDownloadError(builder, sourceUrl, errorInfo);
			} finally {
				if(sourceUrl != null) {
					builder.property("Url", sourceUrl);
				}
				builder.loadBytes(contentLength);
				AliAnalytics.logNetworkEvent(builder, "Download", true);

				try {
					// Each finishing worker checks again whether the temp file has reached
					// contentLength, so the rename happens as soon as any connection has written
					// the last bytes.
					synchronized (fileLock) {
						if(cacheWriter != null) {
							long cacheCount = cacheWriter.length();
							if (contentLength == cacheCount) {
								cacheWriter.close();
								cacheWriter = null;
								File temp = new File(getTempPath(cachePath));
								File dest = new File(cachePath);
								temp.renameTo(dest);
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		BTLog.d("CacheableMediaPlayer", "onBufferingUpdate : percent = " + percent);
		// Reports only in direct mode and only when the percent rises: with lastBufferPercent 20
		// and a new value of 35, 15 is logged and 35 stored, while a repeated or lower value logs
		// nothing.
		if (percent > 0 && !downloadWhilePlaying) {
			if (percent - lastBufferPercent > 0) {
				reportBuffering(percent - lastBufferPercent);
				lastBufferPercent = percent;
			}
		}
	}
}
