/*
 * Keeps one line-based socket connection to a quote feed on its own thread, directly or through an
 * HTTP proxy, and turns incoming lines into per-code quote, depth, trade and index objects.
 * Callers subscribe and unsubscribe codes from any thread: each call records a placeholder under a
 * shared lock and writes a #-separated command ending in CRLF. The thread parses each Q, A or S
 * line into scratch maps, merges them into the subscription maps under the same lock, and passes
 * those maps to the PushListener. A listener set after startPeriod can miss onConnected.
 * startPeriod fixes the period code and starts the thread, and shutdown unsubscribes, stops the
 * loop and closes the socket.
 */
package com.valletro.android;

import android.os.StrictMode;
import android.text.TextUtils;

import com.valletro.android.model.MarketDepth;
import com.valletro.android.model.MarketQuote;
import com.valletro.android.model.QuoteDetail;
import com.valletro.android.model.RecentQuotes;
import com.valletro.android.model.StockQuote2;
import com.valletro.android.model.SymbolList;
import com.valletro.dzh.MWinner;
import com.valletro.proxy.HttpProxySocket;
import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;

public class PushClient extends Thread {

	/**
	 * Indexed by startPeriod; an index outside 0 to 2 throws before the thread starts.
	 */
	private final static String[] PERIOD_CODES = new String[] { "E", "G", "C" };

	/**
	 * Guards all the maps and statusText. The reader thread holds it for each line's parse and its
	 * listener callback, so subscribe calls from other threads wait meanwhile.
	 */
	private final Object lock = new Object();

	/**
	 * A null or empty proxy host makes run connect directly instead of through the HTTP proxy.
	 */
	private String host;
	private int port;
	private boolean useBackupHost;
	private Socket socket;
	/**
	 * Null until run connects, so sendMessage calls made before then write nothing.
	 */
	private WritableByteChannel outputChannel;
	private boolean running;
	/**
	 * Set by startPeriod; it goes into every subscribe command and is used after parsing to pick
	 * the name decoding.
	 */
	private String period;

	private HashMap<String, MarketQuote> infoByCode;
	/**
	 * In these subscription maps a present key means subscribed and a null value means no data
	 * yet. The key set of quotes drives each merge.
	 */
	private HashMap<String, StockQuote2> quotes;
	private HashMap<String, MarketDepth> quoteLevels;
	private HashMap<String, MarketDepth> quoteExtras;
	private HashMap<String, RecentQuotes> tradeQuotes;
	private HashMap<String, SymbolList> depthQuotes;
	private HashMap<String, SymbolList> depthExtras;

	/**
	 * Scratch maps that hold only the fields of the current Q line; they are cleared before each
	 * one is parsed.
	 */
	private HashMap<String, String> nameByCode;
	private HashMap<String, String> lastByCode;
	private HashMap<String, String> highByCode;
	private HashMap<String, String> lowByCode;
	private HashMap<String, String> statusByCode;
	private HashMap<String, String> volumeByCode;
	private HashMap<String, String> changeByCode;
	private HashMap<String, String> tradeDataByCode;
	private HashMap<String, String> bidAskByCode;
	private HashMap<String, String> sessionByCode;
	private HashMap<String, String> turnoverByCode;
	private HashMap<String, String> amountByCode;
	private HashMap<String, String> extraByCode;

	private String statusText;

	public PushClient(MWinner mw) {
		host = mw.getProxyHost();
		port = mw.getProxyPort();
		running = true;
		useBackupHost = false;
		QuoteDetail o = mw.getAccount();
		if (o != null) {
			useBackupHost = o.isEnabled();
		}
		infoByCode = new HashMap<String, MarketQuote>();
		quotes = new HashMap<String, StockQuote2>();
		quoteLevels = new HashMap<String, MarketDepth>();
		quoteExtras = new HashMap<String, MarketDepth>();
		tradeQuotes = new HashMap<String, RecentQuotes>();
		depthQuotes = new HashMap<String, SymbolList>();
		depthExtras = new HashMap<String, SymbolList>();
		nameByCode = new HashMap<String, String>();
		lastByCode = new HashMap<String, String>();
		highByCode = new HashMap<String, String>();
		lowByCode = new HashMap<String, String>();
		statusByCode = new HashMap<String, String>();
		volumeByCode = new HashMap<String, String>();
		changeByCode = new HashMap<String, String>();
		tradeDataByCode = new HashMap<String, String>();
		bidAskByCode = new HashMap<String, String>();
		sessionByCode = new HashMap<String, String>();
		turnoverByCode = new HashMap<String, String>();
		amountByCode = new HashMap<String, String>();
		extraByCode = new HashMap<String, String>();
		statusText = "";
	}

	/**
	 * Closing the socket makes the blocked readLine in run throw, which ends the loop and calls
	 * onDisconnected.
	 */
	public void shutdown() {
		synchronized (lock) {
			// Iterates a copy because unsubscribeDepth removes keys from depthQuotes during the
			// loop.
			for (String id : new HashSet<String>(depthQuotes.keySet())) {
				unsubscribeDepth(id);
			}
			for (String id : new HashSet<String>(depthQuotes.keySet())) {
				unsubscribeTrade(id);
			}
			for (String id : new HashSet<String>(depthQuotes.keySet())) {
				unsubscribeQuote(id);
			}
		}
		running = false;
		if (socket != null && !socket.isClosed()) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Thread.start works once per instance, so a second call throws IllegalThreadStateException.
	 * The period is set first because subscribe commands and run read it.
	 */
	public void startPeriod(int index) {
		period = PERIOD_CODES[index];
		start();
	}

	public void setListener(PushListener listener) {
		this.listener = listener;
	}

	private PushListener listener;

	/**
	 * Acts only on a quote whose data has arrived. It flags that quote for a full refresh and
	 * re-sends the current maps to the listener, with no message to the server.
	 */
	public void refreshQuote(String code) {
		synchronized (lock) {
			if (quotes.get(code) != null) {
				quotes.get(code).setFullRefresh(true);
				quotes.get(code).setAlertChanged(true);
				if (listener != null) {
					listener.onQuoteUpdate(quotes, quoteLevels, quoteExtras, tradeQuotes, depthQuotes, depthExtras);
				}
			}
		}
	}

	public void setIndexEnabled(int mode) {
		if (mode != 0) {
			sendMessage("A#I#1\r\n");
		} else {
			sendMessage("A#I#2\r\n");
		}
	}

	/**
	 * The first call stores null placeholders in the three quote maps and sends, for period E and
	 * id 700, L#E#700. A repeat call only re-notifies if data is already held. If this is called
	 * before connecting, the command is dropped but the placeholder stays, so repeat calls will
	 * not resend it.
	 */
	public void subscribeQuote(String id) {
		synchronized (lock) {
			if (!quotes.containsKey(id)) {
				quotes.put(id, null);
				quoteLevels.put(id, null);
				quoteExtras.put(id, null);
				sendMessage(new StringBuilder().append("L#").append(period).append("#").append(id).append("\r\n").toString());
			} else if (quotes.get(id) != null) {
				quotes.get(id).setFullRefresh(true);
				if (listener != null) {
					listener.onQuoteUpdate(quotes, quoteLevels, quoteExtras, tradeQuotes, depthQuotes, depthExtras);
				}
			}
		}
	}

	public void unsubscribeQuote(String id) {
		synchronized (lock) {
			if (quotes.containsKey(id)) {
				quotes.remove(id);
				quoteLevels.remove(id);
				quoteExtras.remove(id);
				sendMessage(new StringBuilder().append("D#L#").append(id).append("\r\n").toString());
			}
		}
	}

	public void subscribeTrade(String id) {
		synchronized (lock) {
			if (!tradeQuotes.containsKey(id)) {
				tradeQuotes.put(id, null);
				sendMessage(new StringBuilder().append("T#").append(period).append("#").append(id).append("\r\n").toString());
			} else if (tradeQuotes.get(id) != null) {
				tradeQuotes.get(id).setLoaded(true);
				if (listener != null) {
					listener.onQuoteUpdate(quotes, quoteLevels, quoteExtras, tradeQuotes, depthQuotes, depthExtras);
				}
			}
		}
	}

	public void unsubscribeTrade(String id) {
		synchronized (lock) {
			if (tradeQuotes.containsKey(id)) {
				tradeQuotes.remove(id);
				sendMessage(new StringBuilder().append("D#T#").append(id).append("\r\n").toString());
			}
		}
	}

	/**
	 * Both depth maps are registered together, and a repeat call re-notifies only when both
	 * already hold data.
	 */
	public void subscribeDepth(String id) {
		synchronized (lock) {
			if (!depthQuotes.containsKey(id)) {
				depthQuotes.put(id, null);
				depthExtras.put(id, null);
				sendMessage(new StringBuilder().append("B#").append(period).append("#").append(id).append("\r\n").toString());
			} else if (depthQuotes.get(id) != null && depthExtras.get(id) != null) {
				depthQuotes.get(id).setLoaded(true);
				depthExtras.get(id).setLoaded(true);
				if (listener != null) {
					listener.onQuoteUpdate(quotes, quoteLevels, quoteExtras, tradeQuotes, depthQuotes, depthExtras);
				}
			}
		}
	}

	public void unsubscribeDepth(String id) {
		synchronized (lock) {
			if (depthQuotes.containsKey(id)) {
				depthQuotes.remove(id);
				depthExtras.remove(id);
				sendMessage(new StringBuilder().append("D#B#").append(id).append("\r\n").toString());
			}
		}
	}

	/**
	 * Writes ISO-8859-1 bytes on the caller's thread. IOExceptions are printed and swallowed, so
	 * callers get no failure signal.
	 */
	public void sendMessage(String message) {
		try {
			// A permit-all StrictMode policy lets the write run on the Android main thread without
			// the network-on-main-thread check, and it stays in force for that thread afterwards.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			if (outputChannel != null) {
				ByteBuffer inputBuffer = ByteBuffer.allocate(5120);
				ByteBuffer byteBuffer = ByteBuffer.wrap(message.getBytes("ISO-8859-1"));
				outputChannel.write(byteBuffer);
				byteBuffer.flip();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		// A non-empty proxy host tunnels through an HTTP proxy to the chosen feed host on port
		// 443. Otherwise a plain socket connects straight to it.
		if (host != null && host.length() > 0) {
			InetSocketAddress socketAddress = new InetSocketAddress(host, port);
			Proxy proxy = new Proxy(Proxy.Type.HTTP, socketAddress);
			try {
				if (useBackupHost) {
					socket = new HttpProxySocket(proxy, "quote-feed-b.example", 443);
				} else {
					socket = new HttpProxySocket(proxy, "quote-feed-a.example", 443);
				}
				try {
					// With a ten-second read timeout, a feed that stays silent that long makes
					// readLine throw, ending the session through onDisconnected.
					socket.setSoTimeout(10000);
				} catch (SocketException e) {
				}
			} catch (IOException e) {
				if (listener != null) {
					listener.onDisconnected();
				}
				// A failed connection reports onDisconnected without onConnected and ends the
				// thread. Retrying needs a new PushClient, since a thread starts only once.
				return;
			}
		} else {
			socket = new Socket();
			try {
				socket.setSoTimeout(10000);
			} catch (SocketException e) {
			}
			InetSocketAddress socketAddress = null;
			if (useBackupHost) {
				socketAddress = new InetSocketAddress("quote-feed-b.example", 443);
			} else {
				socketAddress = new InetSocketAddress("quote-feed-a.example", 443);
			}
			try {
				socket.connect(socketAddress);
			} catch (IOException e) {
				if (listener != null) {
					listener.onDisconnected();
				}
				return;
			}
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
			// The output channel exists before onConnected fires, so the listener may subscribe
			// inside that callback.
			outputChannel = Channels.newChannel(socket.getOutputStream());
			if (listener != null) {
				listener.onConnected();
			}

			// Each line read is one message whose first character picks its kind; empty lines and
			// other first characters are ignored.
			while (running) {
				String line = null;
				try {
					line = reader.readLine();
				} catch (Exception e) {
					if (listener != null) {
						listener.onDisconnected();
					}
					break;
				}
				// the server closed the connection
				if (line == null) {
					if (listener != null) {
						listener.onDisconnected();
					}
					break;
				}

				// Quote and index callbacks run here on the reader thread under the lock. The lock
				// is reentrant, so they may call the subscribe methods.
				synchronized (lock) {
					if (line.length() > 0 && line.startsWith("Q")) {
						CountableCursor st = CursorFactory.create(line, "\r\n");
						nameByCode.clear();
						lastByCode.clear();
						highByCode.clear();
						lowByCode.clear();
						statusByCode.clear();
						volumeByCode.clear();
						changeByCode.clear();
						tradeDataByCode.clear();
						bidAskByCode.clear();
						sessionByCode.clear();
						turnoverByCode.clear();
						amountByCode.clear();
						extraByCode.clear();
						String code = null;
						// Track the codes that carried turnover, amount or extra fields in this
						// line; the merge parses those fields only for flagged codes.
						HashMap<String, Boolean> containsTurnover = new HashMap<String, Boolean>();
						HashMap<String, Boolean> containsAmount = new HashMap<String, Boolean>();
						HashMap<String, Boolean> containsExtra = new HashMap<String, Boolean>();
						statusText = "";
						// Records read as token#command#code#fields, with the first token unused;
						// for example, Q#L#700#12.5 stores 12.5 as the last value for 700. If
						// reading the command or code throws, the record is skipped.
						while (st.hasMore()) {
							line = st.next();
							CountableCursor et = CursorFactory.create(line, "#");
							String period = et.next();
							String cmd = null;
							try {
								cmd = et.next();
								code = et.next();
							} catch (Exception es) {
								continue;
							}
							// X carries five fixed fields, then optionally volume, a turnover and
							// amount pair, an extra field and status text, each read only if the
							// part before it was present.
							if (cmd.equals("X")) {
								nameByCode.put(code, et.next());
								lastByCode.put(code, et.next());
								highByCode.put(code, et.next());
								lowByCode.put(code, et.next());
								statusByCode.put(code, et.next());
								if (et.hasMore()) {
									volumeByCode.put(code, et.next());
									if (et.hasMore()) {
										turnoverByCode.put(code, et.next());
										amountByCode.put(code, et.next());
										containsTurnover.put(code, true);
										containsAmount.put(code, true);
										if (et.hasMore()) {
											extraByCode.put(code, et.next());
											containsExtra.put(code, true);
										}
										if (et.hasMore()) {
											try {
												statusText = et.next();
											} catch (Exception e) {
											}
										}
									}
								}
							} else if (cmd.equals("L")) {
								if (et.hasMore()) {
									lastByCode.put(code, et.next());
								}
							} else if (cmd.equals("P")) {
								if (et.hasMore()) {
									lowByCode.put(code, et.next());
								}
							} else if (cmd.equals("Q")) {
								if (et.hasMore()) {
									highByCode.put(code, et.next());
								}
							} else if (cmd.equals("F")) {
								if (et.hasMore()) {
									statusByCode.put(code, et.next().trim());
								}
							} else if (cmd.equals("M")) {
								if (et.hasMore()) {
									volumeByCode.put(code, et.next());
								}
							} else if (cmd.equals("C")) {
								if (et.hasMore()) {
									changeByCode.put(code, et.next());
								}
							} else if (cmd.equals("R")) {
								if (et.hasMore()) {
									turnoverByCode.put(code, et.next());
									containsTurnover.put(code, true);
								}
							} else if (cmd.equals("U")) {
								if (et.hasMore()) {
									amountByCode.put(code, et.next());
									containsAmount.put(code, true);
								}
							} else if (cmd.equals("E")) {
								if (et.hasMore()) {
									extraByCode.put(code, et.next());
									containsExtra.put(code, true);
								}
							} else if (cmd.equals("Z")) {
								if (et.hasMore()) {
									tradeDataByCode.put(code, et.next());
								}
							} else if (cmd.equals("T")) {
								if (et.hasMore()) {
									// T values append to trade data already collected for the code
									// in this line, joined by |: Z with a, then T with b, gives
									// a|b.
									String tradeData = tradeDataByCode.get(code);
									tradeData = (tradeData == null) ? et.next() : (tradeData + "|" + et.next());
									tradeDataByCode.put(code, tradeData);
								}
							} else if (cmd.equals("Y")) {
								if (et.hasMore()) {
									bidAskByCode.put(code, et.next());
								}
								if (et.hasMore()) {
									sessionByCode.put(code, et.next());
								}
							} else if (cmd.equals("A")) {
								if (et.hasMore()) {
									sessionByCode.put(code, et.next());
								}
							} else if (cmd.equals("B")) {
								if (et.hasMore()) {
									bidAskByCode.put(code, et.next());
								}
							} else if (cmd.equals("S")) {
								if (et.hasMore()) {
									statusText = et.next();
								}
							}
						}
						// Only codes subscribed as quotes are merged, including their trade and
						// depth data; other codes in the line are dropped. Replacing values of
						// existing keys is not a structural change, so the key-set iteration stays
						// valid.
						for (String id : quotes.keySet()) {
							if (nameByCode.get(id) != null) {
								StockQuote2 quote = quotes.get(id);
								// A name field marks a full snapshot, so a fresh quote replaces
								// the stored one and every field is parsed into it.
								quote = new StockQuote2(nameByCode.get(id), 4);
								String name;
								// This period is the field set by startPeriod, as the per-record
								// local is out of scope here: G decodes the name with
								// decodeGb2312, C with decodeBig5, and E keeps it as received.
								if (period.equals("G")) {
									name = CommonUtils.decodeGb2312(quote.getInstrumentName());
									quote.setInstrumentName(name);
								} else if (period.equals("C")) {
									name = CommonUtils.decodeBig5(quote.getInstrumentName());
									quote.setInstrumentName(name);
								}
								// Uses id, so each rebuilt quote gets its own code.
								quote.setSymbol(CommonUtils.formatStringNumber(id, "00000"));
								quote.parseSnapshot(lastByCode.get(id));
								if (volumeByCode.get(id) != null && !volumeByCode.get(id).trim().equals("")) {
									quote.parseOption(volumeByCode.get(id));
								}
								if (statusByCode.get(id) != null) {
									if (statusByCode.get(id).toUpperCase().contains("TRADING SUSPENDED") || statusByCode.get(id).toUpperCase().contains("TRADING CEASED")) {
										quote.setSpecial(true);
									}
								}
								if (containsTurnover.get(id) != null && containsTurnover.get(id)) {
									quote.parseDetails(turnoverByCode.get(id));
								}
								if (containsAmount.get(id) != null && containsAmount.get(id)) {
									if (amountByCode.get(id) != null && !amountByCode.get(id).trim().equals("")) {
										quote.parseRows(amountByCode.get(id));
									}
								}
								if (containsExtra.get(id) != null && containsExtra.get(id)) {
									quote.parseTradeInfo(extraByCode.get(id));
								}
								// quoteLevels is built from the high field (Q records) and
								// quoteExtras from the low field (P records).
								MarketDepth level = new MarketDepth(highByCode.get(id));
								MarketDepth extra = new MarketDepth(lowByCode.get(id));
								quotes.put(id, quote);
								quoteLevels.put(id, level);
								quoteExtras.put(id, extra);
							} else if (quotes.get(id) != null) {
								// A code whose snapshot has not arrived yet still holds the null
								// placeholders in all three maps, so a partial update for it is ignored.
								if (highByCode.get(id) != null) {
									// Writing all three maps together in the branch above means a
									// non-null quote always has non-null entries in quoteLevels
									// and quoteExtras.
									quoteLevels.get(id).parse(highByCode.get(id));
								}
								if (lowByCode.get(id) != null) {
									quoteExtras.get(id).parse(lowByCode.get(id));
								}
								if (lastByCode.get(id) != null) {
									quotes.get(id).parseSnapshot(lastByCode.get(id));
								}
								if (volumeByCode.get(id) != null && !volumeByCode.get(id).trim().equals("")) {
									quotes.get(id).parseOption(volumeByCode.get(id));
								}
								if (quotes.get(id) != null && containsTurnover.get(id) != null && containsTurnover.get(id)) {
									quotes.get(id).parseDetails(turnoverByCode.get(id));
								}
								if (quotes.get(id) != null && containsAmount.get(id) != null && containsAmount.get(id)) {
									if (amountByCode.get(id) != null && !amountByCode.get(id).trim().equals("")) {
										quotes.get(id).parseRows(amountByCode.get(id));
									}
								}
								if (quotes.get(id) != null && containsExtra.get(id) != null && containsExtra.get(id)) {
									quotes.get(id).parseTradeInfo(extraByCode.get(id));
								}
								if (!TextUtils.isEmpty(statusText)) {
									quotes.get(id).setCategory(statusText);
								}
							}
							// Trade and depth entries are created when missing or null and
							// otherwise updated in place, so an entry can appear for a code never
							// passed to subscribeTrade or subscribeDepth.
							if (tradeDataByCode.get(id) != null && !tradeDataByCode.get(id).trim().equals("")) {
								if (tradeQuotes.get(id) == null) {
									RecentQuotes tradeQuote = new RecentQuotes(tradeDataByCode.get(id));
									tradeQuotes.put(id, tradeQuote);
								} else {
									tradeQuotes.get(id).pushRecords(tradeDataByCode.get(id));
								}
							}
							if (bidAskByCode.get(id) != null) {
								if (depthQuotes.get(id) == null) {
									SymbolList depthQuote = new SymbolList(bidAskByCode.get(id));
									depthQuotes.put(id, depthQuote);
								} else {
									depthQuotes.get(id).parseSymbols(bidAskByCode.get(id));
								}
							}
							if (sessionByCode.get(id) != null) {
								if (depthExtras.get(id) == null) {
									SymbolList depthExtra = new SymbolList(sessionByCode.get(id));
									depthExtras.put(id, depthExtra);
								} else {
									depthExtras.get(id).parseSymbols(sessionByCode.get(id));
								}
							}
						}
						// Called once per Q line with the client's own maps, not copies, so a
						// listener that keeps them sees later changes.
						if (listener != null) {
							listener.onQuoteUpdate(quotes, quoteLevels, quoteExtras, tradeQuotes, depthQuotes, depthExtras);
						}
					} else if (line.length() > 0 && line.startsWith("A")) {
						// After I, an F market token is followed by a list of entries and any
						// other token by one entry. The rest of a record that throws is abandoned,
						// and K does nothing.
						CountableCursor st = CursorFactory.create(line, "\r\n");
						while (st.hasMore()) {
							line = st.next();
							CountableCursor et = CursorFactory.create(line, "#");
							String period = et.next();
							String cmd = null;
							try {
								cmd = et.next();
								if (cmd.equals("I")) {
									String market = et.next();
									if (market.equals("F")) {
										while (et.hasMore()) {
											MarketQuote info = new MarketQuote(et.next(), true, null);
											// Entry 221000 is stored only if getAsk returns "1",
											// after its difference text is computed against entry
											// 110000 when that entry exists. Other entries replace
											// any stored one with the same code.
											if (info.getCode().equals("221000")) {
												MarketQuote info1 = infoByCode.get("110000");
												if (info1 != null) {
													info.computeDiffText(info1);
												}
												if (info.getAsk().equals("1")) {
													infoByCode.put(info.getCode(), info);
												}
											} else {
												infoByCode.put(info.getCode(), info);
											}
										}
									} else {
										MarketQuote info = new MarketQuote(et.next(), true, market);
										if (market.equals("221000")) {
											MarketQuote info1 = infoByCode.get("110000");
											if (info1 != null) {
												info.computeDiffText(info1);
											}
											if (info.getAsk().equals("1")) {
												infoByCode.put(info.getCode(), info);
											}
										} else {
											infoByCode.put(info.getCode(), info);
										}
									}
								} else if (cmd.equals("K")) {
								}
							} catch (Exception es) {
							}
						}
						// Fires after every A line, even one whose records all failed.
						if (listener != null) {
							listener.onIndexUpdate(infoByCode);
						}
					} else if (line.length() > 0 && line.startsWith("S")) {
						// The status text is the second token of the first record. If reading it
						// throws, the previous text stays and is applied again.
						CountableCursor st = CursorFactory.create(line, "\r\n");
						try {
							line = st.next();
							CountableCursor et = CursorFactory.create(line, "#");
							String period = et.next();
							statusText = et.next();
						} catch (Exception e) {
						}
						// Applies the status text to every subscribed quote. Entries that still
						// hold the null placeholder are skipped.
						for (String id : quotes.keySet()) {
							if (quotes.get(id) != null && !TextUtils.isEmpty(statusText)) {
								quotes.get(id).setCategory(statusText);
							}
						}
						if (listener != null) {
							listener.onQuoteUpdate(quotes, quoteLevels, quoteExtras, tradeQuotes, depthQuotes, depthExtras);
						}
					}
				}
			}
			if (socket != null && !socket.isClosed()) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callbacks run on the client thread; quote and index updates arrive while the client holds
	 * its lock.
	 */
	public interface PushListener extends EventListener {

		public void onConnected();

		/**
		 * Fires when connecting fails, when a read throws or times out, and when the server closes
		 * the stream.
		 */
		public void onDisconnected();

		public void onIndexUpdate(HashMap<String, MarketQuote> infoByCode);

		public void onQuoteUpdate(HashMap<String, StockQuote2> quotes, HashMap<String, MarketDepth> quoteLevels, HashMap<String, MarketDepth> quoteExtras,
				HashMap<String, RecentQuotes> tradeQuotes, HashMap<String, SymbolList> depthQuotes, HashMap<String, SymbolList> depthExtras);
	}

}
