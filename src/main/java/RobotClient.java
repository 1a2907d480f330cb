/*
 * Keeps the client-side state of a networked team game and links it to a RouterClient connection
 * that the constructor creates. connect and register set FLAG_REQUEST and wait for onCommand to
 * report the outcome. The game actions (sendMove, addScore, sendSos, sendReinforcements,
 * chooseSide, setReady) each send a Hashtable keyed by "Code" through the player session. Server
 * messages reach handleMessage, which copies Byte-keyed values into fields; case 105 also
 * recomputes totals over 33 board cells of four ints each. The flags bit set and awaitingReply are
 * shared by every path, and tick must be called regularly so the network gets polled.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public final class RobotClient {
    /**
     * Index 0 is returned by getRank and index 1 by getPlayerCount; the array is replaced by
     * message 101.
     */
    private int[] stats;
    public String timestamp;
    public byte team;
    /**
     * Index 1 counts wins and index 2 losses, both bumped by addScore; index 3 is read as draws
     * but only changes when message 101 replaces the array.
     */
    private int[] matchCounts;
    public long totalPoints;
    public boolean enabled;
    /**
     * Index 0 holds SOS tokens and index 1 reinforcement tokens; each is decremented locally when
     * used and can be overwritten by messages 101 and 106.
     */
    private byte[] tokens;
    /**
     * Raw bytes scaled by 1/127, so the initial 127 gives a factor of 1.0 in computeRatio.
     */
    private byte[] ratios;
    public int sosBonus;
    private String[] labels;
    private int[] rankPoints;
    private int[] rankHits;
    private int[] rankShots;
    public String sideText;
    private int[] sidePoints;
    public boolean hasInfo;
    public String infoText;
    private int penalty;
    public byte helpSector;
    public boolean hasHelpRequest;
    /**
     * 33 cells of four ints each: blue points, red points, blue strength, red strength, so cell i
     * starts at i * 4.
     */
    private int[] cellData;
    private byte[] sideOneMarks;
    private byte[] sideTwoMarks;
    public boolean dataReady;
    private byte[] replyBytes;
    private int[] selectionData;
    private byte selectionFirst;
    private byte selectionSecond;
    public String[] messages;
    public boolean hasNewMessage;
    /**
     * Counts down from timeoutTicks; the network is polled when it falls below 1.
     */
    private byte tickCounter;
    private byte timeoutTicks;
    /**
     * The flag constants are separate bits of the flags field, and code clears them by subtracting
     * only after checking the bit is set, so the subtraction never borrows from another bit.
     */
    public static int FLAG_CONNECTED = 1;
    public static int FLAG_REQUEST = 16;
    public static int FLAG_SENDING = 32;
    public static int FLAG_ERROR = 256;
    public static int FLAG_LOSS = 512;
    public MIDlet midlet;
    public RouterClient connection;
    public String userName;
    public String statusText;
    public int flags;
    /**
     * Set while a request is outstanding and cleared by the reply handlers, network-loss events
     * and onNotify.
     */
    public boolean awaitingReply;
    private long totalBluePoints;
    private long totalRedPoints;
    public int totalBlueStrength;
    public int totalRedStrength;
    public int blueLeads;
    public int redLeads;
    /**
     * Score board rows filled by parseResult; it must be set through setPoints before any result
     * arrives.
     */
    public MenuItem[] points;
    /**
     * 1-based board cell currently held by this client, or -1 when none is held; select and
     * message 113 depend on it.
     */
    public byte selectedSlot;

    /**
     * Hauptkonstruktor, initialisiert die Verbindung und alle Felder.
     */
    public RobotClient(MIDlet midlet, Canvas canvas) {
        timeoutTicks = 20;
        tickCounter = timeoutTicks;
        flags = 0;
        awaitingReply = false;
        connection = null;
        points = null;
        userName = null;
        selectedSlot = -1;

        this.midlet = midlet;
        awaitingReply = false;
        // These timeouts are static on NetClient, so they apply to every connection made through
        // it, not only this one.
        NetClient.connectTimeout = 600000;
        NetClient.readTimeout = 600000;

        byte[] version = new byte[]{0, 0, 0, 66};
        // Creates the connection with this object as its listener, so handleMessage, onCommand and
        // the other callbacks are invoked by it.
        connection = new RouterClient(this.midlet, "cns://robot_alliance-None-", version, "RobotApp", "RobotApp", this);

        stats = new int[2];
        // Placeholder shown until message 101 delivers the real timestamp.
        timestamp = "01.01.1970 0:00:00";
        team = 1;
        matchCounts = new int[4];
        totalPoints = 0L;
        enabled = false;
        tokens = new byte[2];
        ratios = new byte[2];
        ratios[0] = 127;
        ratios[1] = 127;
        sosBonus = 0;
        labels = new String[3];
        labels[0] = "--.--.---- --:--:--";
        rankPoints = new int[3];
        rankHits = new int[3];
        rankShots = new int[3];
        sideText = null;
        sidePoints = new int[2];
        hasInfo = false;
        infoText = null;
        penalty = 0;
        helpSector = 0;
        hasHelpRequest = false;
        // Gives cell 0 equal blue and red strength of 10, so computeRatio(0) starts at 1.0 for
        // either team before board data arrives.
        cellData = new int[132];
        cellData[2] = 10;
        cellData[3] = 10;
        sideOneMarks = new byte[33];
        sideTwoMarks = new byte[33];
        dataReady = false;
        replyBytes = new byte[2];
        selectionData = new int[4];
        selectionFirst = 0;
        selectionSecond = 0;

        messages = new String[4];
        for (int i = 0; i < messages.length; i++) {
            messages[i] = "";
        }
        hasNewMessage = false;
        totalBluePoints = 0L;
        totalRedPoints = 0L;
        totalBlueStrength = 0;
        totalRedStrength = 0;
        // Placeholder lead counts; message 105 resets both to zero and recounts them from the
        // board.
        redLeads = 10;
        blueLeads = 20;
    }

    /**
     * Zeroes the counter so the following tick polls at once instead of waiting for a full
     * countdown.
     */
    public void resetTimer() {
        this.tickCounter = 0;
        tick();
    }

    /**
     * Timer-Tick, stößt nach Ablauf des Zählers die Verbindung an.
     */
    public void tick() {
        // Starting from 20, the counter reaches 0 after 20 calls and the 21st call polls, so
        // polling happens on every 21st call.
        if (tickCounter < 1) {
            tickCounter = timeoutTicks;
            connection.resetTimer();
            NetClient.poll();
            return;
        }
        tickCounter--;
    }

    /**
     * Sendet die Anfrage 100 an den Server.
     */
    public void sendQuery() {
        // Sends only the three bytes; the answer arrives later through handleMessage.
        if (connection != null) {
            connection.appendBytes((byte) 0, (byte) 100, (byte) 1);
        }
    }

    /**
     * Wählt einen Platz aus und meldet ihn dem Server.
     */
    public void select(byte index) {
        // Only one slot can be held at a time, so a second select is ignored until deselect
        // releases the first.
        if (connection == null || selectedSlot != -1) {
            return;
        }
        selectedSlot = index;
        // The server sees the slot as 100 plus the index, so slot 3 is sent as 103.
        connection.appendBytes((byte) 1, (byte) (100 + index), (byte) 1);
    }

    /**
     * Gibt den gewählten Platz wieder frei.
     */
    public void deselect(byte index) {
        // Releases whatever slot is held but sends the index passed in, not the stored
        // selectedSlot, so callers must pass the same index they selected.
        if (connection == null || selectedSlot == -1) {
            return;
        }
        selectedSlot = -1;
        connection.appendBytes((byte) 2, (byte) (100 + index), (byte) 1);
    }

    /**
     * Each value is looked up by a Byte key and cast to a fixed type, so a missing key or a value
     * of another type throws instead of being skipped.
     */
    public void handleMessage(int cmd, Hashtable params) {
        Enumeration keys = params.keys();
        switch (cmd) {
            case 101: {
                params.get(new Byte((byte) 1));
                stats = (int[]) params.get(new Byte((byte) 2));
                timestamp = (String) params.get(new Byte((byte) 3));
                // Boxed values are unwrapped here, so a missing key throws NullPointerException
                // after the fields above have already been replaced.
                team = ((Byte) params.get(new Byte((byte) 4))).byteValue();
                matchCounts = (int[]) params.get(new Byte((byte) 5));
                totalPoints = ((Long) params.get(new Byte((byte) 6))).longValue();
                enabled = ((Boolean) params.get(new Byte((byte) 7))).booleanValue();
                tokens = (byte[]) params.get(new Byte((byte) 8));
                ratios = (byte[]) params.get(new Byte((byte) 9));
                sosBonus = ((Integer) params.get(new Byte((byte) 10))).intValue();
                params.get(new Byte((byte) 11));
                return;
            }
            case 102: {
                labels = (String[]) params.get(new Byte((byte) 12));
                rankPoints = (int[]) params.get(new Byte((byte) 13));
                rankHits = (int[]) params.get(new Byte((byte) 14));
                rankShots = (int[]) params.get(new Byte((byte) 15));
                return;
            }
            case 103: {
                sideText = (String) params.get(new Byte((byte) 16));
                sidePoints = (int[]) params.get(new Byte((byte) 17));
                // Marks that side information is ready to show; connect clears this flag again.
                hasInfo = true;
                return;
            }
            case 104: {
                infoText = (String) params.get(new Byte((byte) 18));
                penalty = ((Integer) params.get(new Byte((byte) 19))).intValue();
                helpSector = ((Byte) params.get(new Byte((byte) 20))).byteValue();
                // The penalty stored here is later subtracted from totalPoints by setReady(false).
                hasHelpRequest = true;
                return;
            }
            case 105: {
                // Message 105 replaces the whole board, so every total and lead count is zeroed
                // before being summed again below.
                cellData = (int[]) params.get(new Byte((byte) 21));
                sideOneMarks = (byte[]) params.get(new Byte((byte) 22));
                sideTwoMarks = (byte[]) params.get(new Byte((byte) 23));
                totalBluePoints = 0L;
                totalRedPoints = 0L;
                totalBlueStrength = 0;
                totalRedStrength = 0;
                blueLeads = 0;
                redLeads = 0;
                for (int i = 0; i < 33; i++) {
                    totalBluePoints += cellData[i * 4];
                    totalRedPoints += cellData[i * 4 + 1];
                    // A cell counts as a lead only when one side has strictly more points; a cell
                    // with 7 blue and 7 red points adds to neither count.
                    if (cellData[i * 4] > cellData[i * 4 + 1]) {
                        blueLeads++;
                    }
                    if (cellData[i * 4] < cellData[i * 4 + 1]) {
                        redLeads++;
                    }
                    totalBlueStrength += cellData[i * 4 + 2];
                    totalRedStrength += cellData[i * 4 + 3];
                }
                dataReady = true;
                awaitingReply = false;
                return;
            }
            case 106: {
                params.get(new Byte((byte) 24));
                replyBytes = (byte[]) params.get(new Byte((byte) 25));
                // Only 0 or 1 change the enabled state; any other first byte leaves it unchanged.
                if (replyBytes[0] == 0) {
                    enabled = false;
                }
                if (replyBytes[0] == 1) {
                    enabled = true;
                }
                // Overwrites the locally decremented reinforcement count with the server's value.
                tokens[1] = replyBytes[1];
                return;
            }
            case 113: {
                // The update applies to the held slot, so it is dropped when no slot is selected.
                if (selectedSlot == -1) {
                    return;
                }
                selectionData = (int[]) params.get(new Byte((byte) 21));
                selectionFirst = ((Byte) params.get(new Byte((byte) 22))).byteValue();
                selectionSecond = ((Byte) params.get(new Byte((byte) 23))).byteValue();
                for (int i = 0; i < 4; i++) {
                    // Slots are 1-based, so slot 1 fills cellData[0..3] and slot 33 fills
                    // cellData[128..131].
                    cellData[(selectedSlot - 1) * 4 + i] = selectionData[i];
                }
                sideOneMarks[selectedSlot - 1] = selectionFirst;
                sideTwoMarks[selectedSlot - 1] = selectionSecond;
                return;
            }
            case 114: { // Nachrichten nachrücken lassen und neue anhängen
                // Shifts the four lines up by one, dropping messages[0], so the newest line always
                // ends up at the last index.
                for (int i = 1; i < messages.length; i++) {
                    messages[i - 1] = messages[i];
                }
                messages[messages.length - 1] = (String) params.get(new Byte((byte) 11));
                hasNewMessage = true;
                return;
            }
            default:
                while (keys.hasMoreElements()) {
                    keys.nextElement();
                }
        }
    }

    /**
     * Meldet sich am Server an.
     */
    public void connect(String user, String password) {
        // Clears the ready flags and message lines so nothing from a previous session is shown
        // after the new login.
        hasInfo = false;
        hasHelpRequest = false;
        dataReady = false;
        hasNewMessage = false;
        for (int i = 0; i < messages.length; i++) {
            messages[i] = "";
        }
        if (connection != null) {
            // Only the connected bit is removed, leaving FLAG_ERROR and FLAG_LOSS as they were
            // until onCommand handles the reply.
            if ((flags & FLAG_CONNECTED) != 0) {
                flags -= FLAG_CONNECTED;
            }
            userName = user;
            flags |= FLAG_REQUEST;
            awaitingReply = true;
            // Language values 0 to 5 pick the locale tag sent with the login; any other value
            // sends no login at all.
            switch (SaveData.language) {
                case 0:
                    connection.sendLogin(user, password, "de-ip");
                    break;
                case 1:
                    connection.sendLogin(user, password, "en-ip");
                    break;
                case 2:
                    connection.sendLogin(user, password, "fr-ip");
                    break;
                case 3:
                    connection.sendLogin(user, password, "it-ip");
                    break;
                case 4:
                    connection.sendLogin(user, password, "es-ip");
                    break;
                case 5:
                    connection.sendLogin(user, password, "tr-ip");
                    break;
            }
        }
    }

    /**
     * Registriert einen neuen Account.
     */
    public void register(String user, String password) {
        // Follows the same flag steps as connect but keeps the ready flags and messages, and sends
        // a registration instead of a login.
        if (connection != null) {
            if ((flags & FLAG_CONNECTED) != 0) {
                flags -= FLAG_CONNECTED;
            }
            userName = user;
            flags |= FLAG_REQUEST;
            awaitingReply = true;
            switch (SaveData.language) {
                case 0:
                    connection.sendRegister(user, password, "de-ip");
                    break;
                case 1:
                    connection.sendRegister(user, password, "en-ip");
                    break;
                case 2:
                    connection.sendRegister(user, password, "fr-ip");
                    break;
                case 3:
                    connection.sendRegister(user, password, "it-ip");
                    break;
                case 4:
                    connection.sendRegister(user, password, "es-ip");
                    break;
                case 5:
                    connection.sendRegister(user, password, "tr-ip");
                    break;
            }
        }
    }

    /**
     * Interprets a result code from the connection; the codes count as replies to login or
     * register only while FLAG_REQUEST is set.
     */
    public void onCommand(int value) {
        if ((flags & FLAG_REQUEST) > 0) {
            switch (value) {
                case 0:
                    // Success: the request bit is known to be set here, so subtracting it is safe,
                    // and a previous error is cleared.
                    flags |= FLAG_CONNECTED;
                    flags -= FLAG_REQUEST;
                    if ((flags & FLAG_ERROR) > 0) {
                        flags -= FLAG_ERROR;
                    }
                    connection.sendChat(2, 2, connection.userId);
                    return;
                case 101:
                    // Each error code sets FLAG_ERROR, ends the request and picks its own status
                    // text from the string table by index.
                    flags |= FLAG_ERROR;
                    if ((flags & FLAG_REQUEST) > 0) {
                        flags -= FLAG_REQUEST;
                    }
                    awaitingReply = false;
                    statusText = SaveData.strings.getString(71);
                    return;
                case 102:
                    flags |= FLAG_ERROR;
                    if ((flags & FLAG_REQUEST) > 0) {
                        flags -= FLAG_REQUEST;
                    }
                    awaitingReply = false;
                    statusText = SaveData.strings.getString(73);
                    return;
                case 103:
                    flags |= FLAG_ERROR;
                    if ((flags & FLAG_REQUEST) > 0) {
                        flags -= FLAG_REQUEST;
                    }
                    awaitingReply = false;
                    statusText = SaveData.strings.getString(76);
                    return;
                case 117:
                    flags |= FLAG_ERROR;
                    if ((flags & FLAG_REQUEST) != 0) {
                        flags -= FLAG_REQUEST;
                    }
                    awaitingReply = false;
                    statusText = SaveData.strings.getString(74);
                    return;
                case 119:
                    flags |= FLAG_ERROR;
                    if ((flags & FLAG_REQUEST) > 0) {
                        flags -= FLAG_REQUEST;
                    }
                    awaitingReply = false;
                    statusText = SaveData.strings.getString(71);
                    return;
                case 120:
                    flags |= FLAG_ERROR;
                    if ((flags & FLAG_REQUEST) > 0) {
                        flags -= FLAG_REQUEST;
                    }
                    awaitingReply = false;
                    statusText = SaveData.strings.getString(70);
                    return;
                case 202:
                    // Records a connection loss but leaves FLAG_REQUEST set, unlike the error
                    // codes above.
                    flags |= FLAG_LOSS;
                    awaitingReply = false;
                    return;
                default:
                    return;
            }
        }
        // A 0 code that arrives with no request pending makes the client log out.
        if (value == 0) {
            connection.sendLogout();
        }
    }

    public void logout() {
        // When not connected, only a pending request is cancelled and nothing is sent.
        if (!isConnected() || connection == null) {
            if ((flags & FLAG_REQUEST) > 0) {
                flags -= FLAG_REQUEST;
            }
            awaitingReply = false;
            return;
        }
        // Safe to subtract without a check because isConnected just confirmed the bit is set.
        flags -= FLAG_CONNECTED;
        if (connection.playerSession != null) {
            // Leaves the player session first, when one exists, before sending the logout.
            connection.playerSession.sendUnready();
        }
        connection.sendLogout();
        awaitingReply = true;
    }

    public void onNotify(int note) {
        awaitingReply = false;
    }

    /**
     * Setzt die Punktetafel.
     */
    public void setPoints(MenuItem[] menuItems) {
        // The rows are stored even when offline, so a later parseResult still has somewhere to
        // write.
        this.points = menuItems;
        if (connection == null || !isConnected()) {
            return;
        }
        this.points = menuItems;
        connection.extraInfo = "hts://robot_alliance" + "-Points";
        // Asks for a scores room; its results come back through parseResult, type 0 with rows or
        // type 114.
        connection.sendCreateRoom(userName, -10, 10, "{i}$${p}$${u}$${s}$${cs0}", "o", 0);
        awaitingReply = true;
    }

    public void parseResult(int type, String[] entries) {
        switch (type) {
            case 0:
                awaitingReply = false;
                // A full result of 50 entries is 10 rows; if the first row's rank is not 1,
                // another request is sent starting from rank 1.
                if (entries.length == 50 && Integer.parseInt(entries[1]) != 1) {
                    connection.sendRoomRequest(1, 1, "{i}$${p}$${u}$${s}$${cs0}", "o", 0);
                    awaitingReply = true;
                }
                // Entries come in groups of five, and the first of each group is skipped; for
                // example 10 entries fill points[0] and points[1].
                for (int i = 0; i < entries.length; i += 5) {
                    points[i / 5].rank = Integer.parseInt(entries[i + 1]);
                    points[i / 5].label = entries[i + 2];
                    points[i / 5].score = Integer.parseInt(entries[i + 3]);
                    // The row counts as red only when the fifth field is exactly "r".
                    points[i / 5].red = entries[i + 4].compareTo("r") == 0;
                }
                return;
            case 114:
                // Requests ten rows again with a start of -1 and keeps awaitingReply set.
                connection.sendRoomRequest(-1, 10, "{i}$${p}$${u}$${s}$${cs0}", "o", 0);
                return;
            default:
                awaitingReply = false;
        }
    }

    public void onNetworkEvent(int type, int count) {
        switch (type) {
            case 0:
                System.out.println("Netzwerk - Retry: " + count);
                return;
            case 200:
                System.out.println("Netzwerk - Loss: " + count);
                // On loss the connection's send queue is cleared, as well as setting FLAG_LOSS.
                connection.clearQueue(false);
                flags |= FLAG_LOSS;
                awaitingReply = false;
                return;
            case 202:
                flags |= FLAG_LOSS;
                awaitingReply = false;
                return;
        }
    }

    public void confirm(int action) {
        switch (action) {
            case 0:
                // Action 0 marks the player session as ready; it needs a player session to exist.
                connection.playerSession.sendReady();
                return;
        }
    }

    public void onReady(int action) {
        switch (action) {
            case 0:
                connection.appendBytes((byte) 1, (byte) 99, (byte) 1);
                return;
        }
    }

    public boolean isConnected() {
        return (flags & FLAG_CONNECTED) != 0;
    }

    public boolean isSending() {
        return (flags & FLAG_SENDING) != 0;
    }

    /**
     * Guarded by FLAG_SENDING, so a move cannot be sent again until addScore ends it.
     */
    public void sendMove(byte value) {
        if (!isConnected() || isSending()) {
            return;
        }
        Hashtable params = new Hashtable();
        params.put(new String("Code"), new Byte((byte) 107));
        params.put(new Byte((byte) 26), new Byte(value));
        connection.playerSession.sendUpdate(params);
        // Sets the bit that blocks the other senders and that addScore requires, so the order is
        // always sendMove, then addScore.
        flags |= FLAG_SENDING;
        awaitingReply = true;
    }

    /**
     * Only accepted while a move is pending; it reports the score and then clears FLAG_SENDING.
     */
    public void addScore(long points) {
        if (!isConnected() || !isSending()) {
            return;
        }
        Hashtable params = new Hashtable();
        params.put(new String("Code"), new Byte((byte) 108));
        params.put(new Byte((byte) 27), new Long(points));
        totalPoints += points;
        // A positive result counts as a win; zero or a negative result counts as a loss.
        if (points > 0L) {
            matchCounts[1]++;
        } else {
            matchCounts[2]++;
        }
        connection.playerSession.sendUpdate(params);
        awaitingReply = true;
        flags -= FLAG_SENDING;
    }

    public void sendSos(byte sector) {
        if (!isConnected() || isSending()) {
            return;
        }
        Hashtable params = new Hashtable();
        params.put(new String("Code"), new Byte((byte) 109));
        params.put(new Byte((byte) 28), new Byte(sector));
        connection.playerSession.sendUpdate(params);
        // The token is spent locally at once, without checking that any are left or waiting for
        // the server.
        tokens[0]--;
        awaitingReply = true;
    }

    public void sendReinforcements(byte sector) {
        if (!isConnected() || isSending()) {
            return;
        }
        Hashtable params = new Hashtable();
        params.put(new String("Code"), new Byte((byte) 110));
        params.put(new Byte((byte) 29), new Byte(sector));
        connection.playerSession.sendUpdate(params);
        // Decremented locally; message 106 later replaces this count with the server's value.
        tokens[1]--;
        awaitingReply = true;
    }

    public void chooseSide(byte side) {
        if (!isConnected() || isSending()) {
            return;
        }
        Hashtable params = new Hashtable();
        params.put(new String("Code"), new Byte((byte) 111));
        params.put(new Byte((byte) 30), new Byte(side));
        connection.playerSession.sendUpdate(params);
        awaitingReply = true;
        // Side 0 swaps team 1 and 2 and leaves any other team unchanged; other values become the
        // team directly, so from team 1, side 0 gives team 2 and adds sidePoints[1].
        if (side == 0) {
            if (team == 1) {
                team = 2;
            } else if (team == 2) {
                team = 1;
            }
        } else {
            team = side;
        }
        // Team 0 gains no side points, which also keeps the index team - 1 from being negative.
        if (team != 0) {
            totalPoints += sidePoints[team - 1];
        }
    }

    public void setReady(boolean ready) {
        if (!isConnected() || isSending()) {
            return;
        }
        Hashtable params = new Hashtable();
        params.put(new String("Code"), new Byte((byte) 112));
        params.put(new Byte((byte) 31), new Boolean(ready));
        connection.playerSession.sendUpdate(params);
        // Refusing subtracts the penalty received in message 104; accepting changes no points.
        if (!ready) {
            totalPoints -= penalty;
        }
        awaitingReply = true;
    }

    public int getRank() {
        return stats[0];
    }

    public int getPlayerCount() {
        return stats[1];
    }

    public int getWins() {
        return matchCounts[1];
    }

    public int getLosses() {
        return matchCounts[2];
    }

    public int getDraws() {
        return matchCounts[3];
    }

    public byte getSosTokens() {
        return tokens[0];
    }

    public byte getReinforcementTokens() {
        return tokens[1];
    }

    public float getFirstRatio() {
        // Byte 127 gives 1.0 and byte 64 gives about 0.504.
        return ratios[0] / 127.0F;
    }

    public float getSecondRatio() {
        return ratios[1] / 127.0F;
    }

    /**
     * Index is a 0-based cell number from 0 to 32; strength is at offset 2 and 3 in the cell.
     */
    public long getBlueStrength(int index) {
        return cellData[index * 4 + 2];
    }

    public long getRedStrength(int index) {
        return cellData[index * 4 + 3];
    }

    public long getBluePoints(int index) {
        return cellData[index * 4];
    }

    public long getRedPoints(int index) {
        return cellData[index * 4 + 1];
    }

    private boolean isSideOneMarked(int index) {
        if (sideOneMarks[index] == 1) {
            return true;
        }
        return false;
    }

    private boolean isSideTwoMarked(int index) {
        if (sideTwoMarks[index] == 1) {
            return true;
        }
        return false;
    }

    public String getStatusLine() {
        return labels[0];
    }

    public int getRankPoints() {
        return rankPoints[0];
    }

    public int getRankHits() {
        return rankHits[0];
    }

    public int getRankShots() {
        return rankShots[0];
    }

    /**
     * The team chooses which mark array is read; any team other than 1 or 2 is never marked.
     */
    public boolean isMarked(int index) {
        if (team == 1 && isSideOneMarked(index)
                || team == 2 && isSideTwoMarked(index)) {
            return true;
        }
        return false;
    }

    /**
     * Compares the opponent's strength with this team's strength for one cell, scaled by the
     * team's ratio; with a ratio between 0 and 1 the result stays between 0 and 2.
     */
    public float computeRatio(int index) {
        float difficulty = 0.0f;
        float[] cells = new float[2];
        cells[0] = getRedStrength(index);
        cells[1] = getBlueStrength(index);
        float ratio = getFirstRatio();
        // For team 2 the roles swap: blue becomes the opponent and the second ratio is used.
        if (team == 2) {
            cells[1] = getRedStrength(index);
            cells[0] = getBlueStrength(index);
            ratio = getSecondRatio();
        }
        // Both empty gives 1.0, no own strength gives 0.0, and no opponent strength gives 2.0.
        if (cells[0] == 0.0f && cells[1] == 0.0f) {
            difficulty = 1.0f;
        } else if (cells[1] == 0.0f) {
            difficulty = 0.0f;
        } else if (cells[0] == 0.0f) {
            difficulty = 2.0f;
        } else if (cells[0] > cells[1]) {
            // Opponent stronger: for team 1 with red 20, blue 10 and ratio 1.0, the result is 10 *
            // 1.0 / 20 = 0.5.
            difficulty = (cells[1] * ratio) / cells[0];
        } else {
            // Own side at least as strong: with red 10, blue 20 and ratio 1.0, the result is 1 +
            // (1 - 0.5) * 1.0 = 1.5.
            difficulty = 1.0f + ((1.0f - (cells[0] / cells[1])) * ratio);
        }
        return difficulty;
    }

    public void onAccept(int param) {
        connection.setConnected(true);
    }

    public void onClear(int param) {
        awaitingReply = false;
    }

    public void resetSession() {
        // Resets the shared network layer and then polls it straight away.
        NetClient.reset();
        NetClient.poll();
    }
}
