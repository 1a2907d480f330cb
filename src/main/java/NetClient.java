/*
 * Keeps at most one request in flight between the game and the server. The game thread calls poll,
 * which resends the request in flight after a failure or timeout, or else sends the next queued
 * request or, when connected and idle long enough, the poll request; a NetworkWorker carries it.
 * handleResponse then handles the reply on the worker's thread, routing it by command to
 * RouterClient, RobotClient and PlayerRoster, dispatching its events and clearing pending so the
 * next send may go. A session token is kept apart in a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * NetClient — low-level transport under {@link RouterClient}.
 *
 * Keeps the request queues, hands one request at a time to the
 * {@link NetworkWorker}, polls the server, retries failed requests
 * and dispatches every reply and event to the listeners.
 */
public final class NetClient
{
    // ----------------------------------------------------------------
    //  Parameter keys
    // ----------------------------------------------------------------

    public static final Byte resultCodeKey  = new Byte((byte) 0);
    /**
     * Byte keys for ServerRequest parameters in requests and replies; keySessionKey goes out on
     * every poll and comes back as the new session key after a successful 0x2f or 0x31.
     */
    public static final Byte keySessionKey  = new Byte((byte) 1);
    public static final Byte keySession     = new Byte((byte) 2);
    public static final Byte keyName        = new Byte((byte) 3);
    public static final Byte keyPassword    = new Byte((byte) 4);
    public static final Byte keyOldUser     = new Byte((byte) 5);
    public static final Byte keyOldPassword = new Byte((byte) 6);
    public static final Byte keyVersion     = new Byte((byte) 7);
    public static final Byte keyRegion      = new Byte((byte) 8);
    public static final Byte keyText        = new Byte((byte) 9);
    public static final Byte keyStart       = new Byte((byte) 10);
    public static final Byte keyCount       = new Byte((byte) 11);
    public static final Byte keyFormat      = new Byte((byte) 12);
    public static final Byte keyRoomIndex   = new Byte((byte) 13);
    public static final Byte keyExtra       = new Byte((byte) 14);
    public static final Byte keyCapacity    = new Byte((byte) 15);
    public static final Byte keyMaxPlayers  = new Byte((byte) 16);
    public static final Byte keyIsPlayer    = new Byte((byte) 17);
    public static final Byte keyActorSlot   = new Byte((byte) 18);
    public static final Byte USERNAME_KEY   = new Byte((byte) 19);
    public static final Byte SKILL_KEY      = new Byte((byte) 20);
    public static final Byte COUNT_KEY      = new Byte((byte) 21);
    public static final Byte LIMIT_KEY      = new Byte((byte) 22);
    public static final Byte NAMES_KEY      = new Byte((byte) 23);
    public static final Byte UPDATE_KEY     = new Byte((byte) 24);
    /**
     * Reply parameter: a Vector of Hashtables, each with a Byte under "Code", read at the end of
     * handleResponse.
     */
    public static final Byte keyEvents      = new Byte((byte) 25);
    public static final Byte keyPending     = new Byte((byte) 26);

    public static short nextInvocationId = 0;

    // ----------------------------------------------------------------
    //  State
    // ----------------------------------------------------------------

    public static RouterClient router;
    public static RobotClient listener;

    /** The poll request, built by RouterClient, sent again and again. */
    public static ServerRequest pollRequest;

    /** RouterClient's operations. */
    public static Vector requestQueue = new Vector();

    /** PlayerRoster's operations, sent first while connected. */
    public static Vector outbox = new Vector();

    /**
     * Selects readTimeout over connectTimeout, lets the outbox go first and allows polls; cleared
     * on giving up and on command 0x14.
     */
    public static boolean connected;
    /**
     * Set by send and cleared when handleResponse ends; while set, flushQueue sends nothing.
     */
    public static boolean pending;
    public static int phase;
    public static int retryCount;
    /**
     * Time of the last send; reset() zeroes it so a connected client polls on the next flushQueue.
     */
    public static long lastActivity;

    /** Poll intervals in ms (event 53 changes them). */
    public static int pollFreq = 2000;
    public static int pollIdle = 30000;
    public static int pollMult = 2;
    /**
     * Interval in use between polls, moved by handleResponse between pollFreq and pollIdle.
     */
    public static int currentPollFreq = 2000;

    /** How long a request may take before it counts as failed, in ms. */
    public static int connectTimeout = 30000;
    public static int readTimeout = 30000;

    private static final int MAX_RETRIES = 3;
    private static final String STORE = "RobotAllianceNet";

    private static NetworkWorker worker;
    /**
     * The request in flight, kept for resending; sentAt is when it was last sent.
     */
    private static ServerRequest sent;
    private static long sentAt;

    // ----------------------------------------------------------------
    //  Pump (game thread)
    // ----------------------------------------------------------------

    /**
     * Retries a failed request, or sends the next one.
     */
    public static void poll() {
        if (worker == null) {
            worker = new NetworkWorker(new NetClient());
        }
        long timeout = connected ? readTimeout : connectTimeout;
        // Failed when the worker is idle but no reply has cleared pending, and the request came
        // back with result code 42 or outlived the timeout.
        if (pending && !worker.busy
                && (sent.resultCode == 42 || System.currentTimeMillis() - sentAt > timeout)) {
            // The count rises before the test, so three resends are made and the fourth failure
            // reports event 200 with count 4, drops the connection and starts over from zero.
            if (++retryCount > MAX_RETRIES) {
                connected = false;
                phase = 0;
                listener.onNetworkEvent(200, retryCount);
                retryCount = 0;
                return;
            }
            listener.onNetworkEvent(0, retryCount);
            send(sent);
            return;
        }
        flushQueue(null);
    }

    public static void reset() {
        currentPollFreq = pollFreq;
        lastActivity = 0L;
    }

    /**
     * Sends the next request of the given queue (of the client's queues
     * when null), or a poll when due, unless a request is under way.
     */
    public static void flushQueue(Vector queue) {
        // One request at a time: nothing goes while a reply is due or the worker is missing or
        // busy.
        if (pending || worker == null || worker.busy) {
            return;
        }
        if (queue == null) {
            // While connected, PlayerRoster's outbox drains before RouterClient's queue.
            queue = (connected && !outbox.isEmpty()) ? outbox : requestQueue;
        }
        if (!queue.isEmpty()) {
            ServerRequest request = (ServerRequest) queue.elementAt(0);
            // Removed before sending, so a failed request is retried through sent, not the queue.
            queue.removeElementAt(0);
            send(request);
        } else if (connected && System.currentTimeMillis() - lastActivity >= currentPollFreq) {
            // The one poll object is reused, so old reply params are cleared; pending data goes
            // out once, then a new empty array takes its place.
            pollRequest.responseParams.clear();
            pollRequest.put(keySessionKey, router.sessionKey);
            pollRequest.put(keyPending, RouterClient.pendingData);
            RouterClient.pendingData = new byte[0];
            send(pollRequest);
        }
    }

    private static void send(ServerRequest request) {
        sent = request;
        // -1 marks it unanswered, so an earlier 42 does not trigger a retry at once.
        request.resultCode = -1;
        pending = true;
        lastActivity = sentAt = System.currentTimeMillis();
        worker.setMessage(request);
    }

    // ----------------------------------------------------------------
    //  Replies (worker thread)
    // ----------------------------------------------------------------

    public static void handleResponse(ServerRequest request) {
        try {
            int rc = request.resultCode;
            // Any reply, even one with an error code, ends the retry run.
            retryCount = 0;
            switch (request.command) {
                case 0x2f:
                case 0x31:
                    router.onOperationResult(request);
                    if (rc == 0) {
                        // The session key is taken from the reply only on success.
                        router.sessionKey = (byte[]) request.get(keySessionKey);
                    }
                    listener.onCommand(rc);
                    if (rc == 0) {
                        listener.onAccept(rc);
                    }
                    break;
                case 0x1a:
                    if (rc == 0) {
                        router.playerSession = new PlayerRoster(request, router);
                        listener.confirm(rc);
                    }
                    break;
                case 0x08:
                case 0x0a:
                    String[] list = (String[]) request.get(NAMES_KEY);
                    listener.parseResult(rc, list != null ? list : new String[0]);
                    break;
                // 30 falls through, so onReady and then onNotify.
                case 30:
                    listener.onReady(rc);
                    // then as 21 / 31
                case 21:
                case 31:
                    listener.onNotify(rc);
                    break;
                case 0x14:
                    // Command 0x14 resets the session state and drops the roster.
                    connected = false;
                    phase = 0;
                    router.playerSession = null;
                    listener.onClear(rc);
                    break;
                default:
                    if (rc == 202) {
                        listener.onNetworkEvent(202, 0);
                    }
            }

            Vector events = (Vector) request.get(keyEvents);
            if (events != null) {
                for (int i = 0; i < events.size(); i++) {
                    Hashtable event = (Hashtable) events.elementAt(i);
                    int code = ((Byte) event.get("Code")).byteValue();
                    // Codes 100 and up go to RobotClient; lower codes go to the roster, and are
                    // dropped while there is none.
                    if (code >= 100) {
                        listener.handleMessage(code, event);
                    } else if (router.playerSession != null) {
                        router.playerSession.handleEvent(code, event);
                    }
                }
                // Only replies with an event list change the interval: each empty one multiplies
                // it by pollMult up to pollIdle (2000, 4000, 8000, 16000, then 30000, not 32000);
                // any event resets it to pollFreq.
                currentPollFreq = events.isEmpty() ? Math.min(currentPollFreq * pollMult, pollIdle) : pollFreq;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so a reply that throws still frees the client for the next send.
        pending = false;
    }

    // ----------------------------------------------------------------
    //  Session token storage
    // ----------------------------------------------------------------

    public static String loadSessionToken() {
        try {
            // Opened without creating; a missing store or record, or any read error, gives null.
            RecordStore store = RecordStore.openRecordStore(STORE, false);
            String token = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readUTF();
            store.closeRecordStore();
            return token;
        } catch (Exception e) {
            return null;
        }
    }

    public static void storeSessionToken(String token) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeUTF(token);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            // The token lives in record 1: added to an empty store, overwritten otherwise; any
            // error is ignored.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
