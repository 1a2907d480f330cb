import javax.microedition.midlet.MIDlet;

/**
 * RouterClient — high-level networking façade for the game.
 *
 * Builds router requests for login, registration and rooms
 * and queues them on the low-level {@link NetClient}.
 */
public final class RouterClient
{
    // ----------------------------------------------------------------
    //  Configuration
    // ----------------------------------------------------------------

    /** Client version string sent to the server. */
    public String clientVersion = "2.0.0.1";

    /** Current user's login name. */
    public String userId;

    /** Current user's password. */
    public String password;

    /** Sent with room join / create requests. */
    public String extraInfo = "";

    /** Application id, sent as session token when none is stored. */
    public String appId;

    public static String appName;

    /** Region identifier (used in register / login). */
    public static String region;

    // ----------------------------------------------------------------
    //  Session state
    // ----------------------------------------------------------------

    public PlayerRoster playerSession;

    /** User id given at construction. */
    private String lastUserId;

    /** Password given at construction. */
    private String lastPassword;

    /** True while no session token is stored. */
    public boolean awaitingLogin;

    public byte[] sessionKey;

    /** Bytes collected by appendBytes. */
    public static byte[] pendingData = new byte[0];

    /** Session token, loaded from storage. */
    public String sessionToken = null;

    /** Base URL of the server-side router endpoint. */
    public String routerUrl = "http://neutron.exit-games.com/router/";

    // ----------------------------------------------------------------
    //  Constructor
    // ----------------------------------------------------------------

    public RouterClient(MIDlet midlet,
                         String appToken,
                         byte[] version,
                         String login,
                         String password,
                         RobotClient listener) {

        // A Serial application property, when present, replaces the default clientVersion.
        String serialProperty = midlet.getAppProperty("Serial");
        if (serialProperty != null) {
            clientVersion = serialProperty;
        }

        this.userId     = login;
        this.password = password;
        this.sessionToken = NetClient.loadSessionToken();
        // With no stored token, a successful auth reply may supply one to store, provided the user
        // has changed.
        this.awaitingLogin  = (this.sessionToken == null);

        NetClient.router   = this;
        NetClient.listener = listener;

        if (version != null) {
            // Writes four bytes into the static header at offset 10, so version needs at least
            // four bytes and the change reaches every request using that header.
            System.arraycopy(version, 0, ServerRequest.protocolHeader, 10, 4);
        }

        // sessionKey is still unassigned here, so the poll request is built with null.
        NetClient.pollRequest = new ServerRequest(routerUrl, this.sessionKey, (byte) 0x16);

        // Kept fixed after construction; isSameUser and the old-user fields of auth requests use
        // these.
        this.lastUserId   = login;
        this.lastPassword = password;
        this.appId        = appToken;
    }

    // ----------------------------------------------------------------
    //  Configuration setters
    // ----------------------------------------------------------------

    public final void setRouterUrl(String serverUrl) {
        this.routerUrl = serverUrl;
        // The shared poll request is redirected as well; requests built later read routerUrl.
        if (NetClient.pollRequest != null) {
            NetClient.pollRequest.url = serverUrl;
        }
    }

    // ----------------------------------------------------------------
    //  Data accumulator
    // ----------------------------------------------------------------

    public final void appendBytes(byte a, byte b, byte c) {
        // pendingData is static and shared by all instances. Each call copies the whole buffer,
        // e.g. 6 bytes become 9, with a, b and c at 6 to 8.
        byte[] newBuffer = new byte[pendingData.length + 3];
        System.arraycopy(pendingData, 0, newBuffer, 0, pendingData.length);

        newBuffer[newBuffer.length - 3] = a;
        newBuffer[newBuffer.length - 2] = b;
        newBuffer[newBuffer.length - 1] = c;

        pendingData = newBuffer;
    }

    // ----------------------------------------------------------------
    //  Transport control
    // ----------------------------------------------------------------

    /**
     * Notifies the HTTP transport layer of connection state changes.
     */
    public final void setConnected(boolean active) {
        // Connecting restarts at phase 1 with no retries and flushes the queue; disconnecting only
        // clears the flag.
        NetClient.connected = active;
        if (active) {
            NetClient.phase      = 1;
            NetClient.retryCount = 0;
            NetClient.flushQueue(null);
        }
    }

    public final void clearQueue(boolean acknowledged) {
        // Without acknowledgement, queued requests stay queued; pending is cleared either way.
        if (acknowledged) {
            NetClient.requestQueue.removeAllElements();
        }
        NetClient.pending = false;
    }

    public final void resetTimer() {
        NetClient.lastActivity = 0L;
    }

    public final boolean isSameUser() {
        return lastUserId.equals(userId);
    }

    // ----------------------------------------------------------------
    //  Login / register
    // ----------------------------------------------------------------

    /**
     * Initiates the login operation.
     */
    public final void sendLogin(String user, String password, String regionCode) {
        this.userId    = user;
        this.password = password;
        // region is static and shared. A null code becomes "-", so requests sent from here always
        // carry a region.
        region          = regionCode != null ? regionCode : "-";
        enqueueOperation((byte) 0x2f);
    }

    /**
     * Initiates the registration operation.
     */
    public final void sendRegister(String user, String password, String regionCode) {
        this.userId    = user;
        this.password = password;
        region          = regionCode != null ? regionCode : "-";
        enqueueOperation((byte) 0x31);
    }

    // ----------------------------------------------------------------
    //  Authentication operations
    // ----------------------------------------------------------------

    /**
     * Common enqueue step for login / register.
     */
    public final void enqueueOperation(byte opcode) {
        // Rejected input reports a code to the listener and queues nothing. User names need 3 to
        // 10 characters; passwords need 4 to 10 and must differ from the name ignoring case. Both
        // must be non-null.
        if (userId.length() < 3 || userId.length() > 10) {
            NetClient.listener.onCommand(0x77);
            return;
        }
        if (password.length() < 4 || password.length() > 10) {
            NetClient.listener.onCommand(0x78);
            return;
        }
        if (password.toLowerCase().equals(userId.toLowerCase())) {
            NetClient.listener.onCommand(0x78);
            return;
        }

        ServerRequest request;

        // sessionToken takes appId for this request; the reset after queueing restores null while
        // awaitingLogin, so only the same-user case keeps appId afterwards.
        if (lastUserId.equals(userId) || awaitingLogin) {
            // Same user or no stored token: send the app id as token.
            this.sessionToken = appId;
        }

        // Auth requests carry no session key.
        request = new ServerRequest(routerUrl, null, opcode);

        // The construction-time credentials are sent next to the new ones.
        request.put(NetClient.keyOldUser, lastUserId);
        request.put(NetClient.keyOldPassword, lastPassword);
        request.put(NetClient.keySession, sessionToken);
        request.put(NetClient.keyName, userId);
        request.put(NetClient.keyPassword, password);
        request.put(NetClient.keyVersion, clientVersion);

        if (region != null) {
            request.put(NetClient.keyRegion, region);
        }

        NetClient.requestQueue.addElement(request);

        if (awaitingLogin) this.sessionToken = null;
    }

    /**
     * Handles the server's response to an authentication request.
     */
    public final void onOperationResult(ServerRequest request) {
        Integer reply = (Integer) request.get(NetClient.resultCodeKey);

        // A missing or non-zero result code leaves the session state unchanged.
        if (reply == null || reply.intValue() != 0) {
            return;
        }

        // A returned token is stored only while awaiting login and only when the user differs from
        // the one given at construction.
        if (awaitingLogin && !isSameUser()) {
            sessionToken = (String) request.get(NetClient.keySession);
            NetClient.storeSessionToken(sessionToken);
            awaitingLogin = false;
        }
    }

    // ----------------------------------------------------------------
    //  Logout
    // ----------------------------------------------------------------

    /**
     * Queues a request without parameters.
     */
    public final void sendLogout() {
        NetClient.requestQueue.addElement(new ServerRequest(routerUrl, sessionKey, (byte) 0x14));
    }

    // ----------------------------------------------------------------
    //  Chat operations
    // ----------------------------------------------------------------

    public final void sendChat(int start, int count, String text) {
        ServerRequest request;

        request = new ServerRequest(routerUrl, sessionKey, (byte) 0x1a);
        request.put(NetClient.keyText, text);
        request.put(NetClient.keyStart,     new Integer(start));
        request.put(NetClient.keyCount, new Integer(count));
        request.put(NetClient.keyFormat,    "{n}$${u}$${s}$${k}");

        NetClient.requestQueue.addElement(request);
    }

    // ----------------------------------------------------------------
    //  Room lifecycle
    // ----------------------------------------------------------------

    /**
     * Queues a request for the room with the given index.
     */
    public final void sendRoomRequest(int roomIndex, int maxPlayers,
                                       String template, String isPlayer, int actorSlot) {
        ServerRequest request;

        request = new ServerRequest(routerUrl, sessionKey, (byte) 0x08);
        request.put(NetClient.keyRoomIndex, new Integer(roomIndex));
        request.put(NetClient.keyExtra, extraInfo);

        fillRequest(request, maxPlayers, template, isPlayer, actorSlot);
    }

    /**
     * Creates a new room with the given name.
     */
    public final void sendCreateRoom(String name, int capacity, int maxPlayers,
                                      String template, String isPlayer, int actorSlot) {
        ServerRequest request;

        request = new ServerRequest(routerUrl, sessionKey, (byte) 0x0a);
        request.put(NetClient.keyName, name);
        request.put(NetClient.keyExtra, extraInfo);
        request.put(NetClient.keyCapacity,   new Integer(capacity));

        fillRequest(request, maxPlayers, template, isPlayer, actorSlot);
    }

    // ----------------------------------------------------------------
    //  Internal helper — shared fields for join / create
    // ----------------------------------------------------------------

    /**
     * Populates the fields shared by the join-room and
     * create-room operations, then enqueues the request.
     */
    private void fillRequest(ServerRequest request, int maxPlayers,
                              String template, String isPlayer, int actorSlot) {

        // A null or empty template falls back to this default format.
        if (template == null || "".equals(template)) {
            template = "{i}$${p,2}. {u} ({s})$${u}";
        }

        request.put(NetClient.keyMaxPlayers,   new Integer(maxPlayers));
        request.put(NetClient.keyFormat,  template);
        request.put(NetClient.keyIsPlayer, isPlayer);
        request.put(NetClient.keyActorSlot,  new Integer(actorSlot));

        // This enqueues the request, so callers must add all their own fields before calling here.
        NetClient.requestQueue.addElement(request);
    }
}
