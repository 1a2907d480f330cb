/*
 * RouterStandIn: a stand-in for the game's online server (the router that RouterClient posts to),
 * which is not rebuilt. A small HTTP server on 127.0.0.1 that speaks ServerRequest's binary format
 * (NetClient's keys) and keeps everything in memory: accounts with passwords, teams, points, tokens,
 * the 32 sectors, highscores and ticker lines. Its answers are computed from the requests.
 * Start: java -cp target/robot-alliance.jar RouterStandIn [port]   (default 8080); the game reaches it
 * through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public final class RouterStandIn {
    static final int PENALTY = 50;

    static final class Account {
        String name, password, date;
        byte team;
        long points;
        int wins, losses;
        byte[] tokens = {3, 3};
        Hashtable<Object, Object> help; // a team-mate's help request, asked at the next login (the client shows 104 only then)
    }

    static final class Session {
        Account account;
        Vector<Object> events = new Vector<Object>();
        boolean ready;
        int mapSeen = -1, selected, battle;
        int[] bonus = new int[2];
    }

    static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    static final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
    static final int[] cells = new int[132];      // 33 x [blue, red, blue battles, red battles]
    static final byte[][] marks = new byte[3][33]; // help marks of team 1 (red) and 2 (blue)
    static int mapVersion, lastSession;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", RouterStandIn::handle);
        server.start();
        System.out.println("RouterStandIn listening on 127.0.0.1:" + port);
    }

    static void handle(HttpExchange exchange) throws IOException {
        DataInputStream in = new DataInputStream(exchange.getRequestBody());
        in.skipBytes(18); // header, invocation id, 0xFF
        int op = in.readByte();
        Map<Byte, Object> params = new HashMap<Byte, Object>();
        for (int n = in.readShort(); n > 0; n--) {
            params.put(in.readByte(), read(in, in.readByte()));
        }
        Map<Byte, Object> reply = new LinkedHashMap<Byte, Object>();
        synchronized (RouterStandIn.class) {
            answer(op, params, reply);
        }
        List<Object> codes = new ArrayList<Object>();
        for (Object e : (List<?>) reply.getOrDefault(NetClient.keyEvents, new Vector<Object>())) codes.add(((Map<?, ?>) e).get("Code"));
        System.out.println("RouterStandIn: op 0x" + Integer.toHexString(op) + " -> rc " + reply.get(NetClient.resultCodeKey) + ", events " + codes);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBoolean(false);
        out.writeShort(reply.size());
        for (Map.Entry<Byte, Object> e : reply.entrySet()) {
            out.writeByte(e.getKey());
            write(out, e.getValue(), true);
        }
        exchange.sendResponseHeaders(200, bytes.size());
        exchange.getResponseBody().write(bytes.toByteArray());
        exchange.close();
    }

    static void answer(int op, Map<Byte, Object> p, Map<Byte, Object> r) {
        byte[] key = (byte[]) p.get(NetClient.keySessionKey);
        Session s = key == null ? null : sessions.get((key[0] << 24) | (key[1] & 255) << 16 | (key[2] & 255) << 8 | (key[3] & 255));
        Account a = s == null ? null : s.account;
        int rc = 0;
        switch (op) {
            case 0x2f: case 0x31: { // login, register
                String name = (String) p.get(NetClient.keyName), password = (String) p.get(NetClient.keyPassword);
                a = accounts.get(name);
                if (op == 0x31 && a == null) {
                    accounts.put(name, a = new Account());
                    a.name = name;
                    a.password = password;
                    ticker(name + " joins the war");
                } else if (op == 0x31 || a == null || !a.password.equals(password)) {
                    rc = op == 0x31 ? 102 : 101;
                    break;
                }
                a.date = new SimpleDateFormat("dd.MM.yyyy H:mm:ss").format(new Date());
                int id = ++lastSession;
                sessions.put(id, s = new Session());
                s.account = a;
                r.put(NetClient.keySession, "token-" + name);
                r.put(NetClient.keySessionKey, new byte[] {(byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id});
                break;
            }
            case 0x1a: { // session roster: actorNr, name, state, skill per player
                List<String> list = new ArrayList<String>();
                int n = 0;
                for (Session o : sessions.values()) {
                    list.add(String.valueOf(++n)); list.add(o.account.name); list.add("1"); list.add("0");
                }
                r.put(NetClient.USERNAME_KEY, a.name);
                r.put(NetClient.SKILL_KEY, 0);
                r.put(NetClient.COUNT_KEY, n);
                r.put(NetClient.LIMIT_KEY, 15);
                r.put(NetClient.NAMES_KEY, list.toArray(new String[0]));
                break;
            }
            case 30: { // ready: profile, ranks, side info; the map follows
                s.ready = true;
                s.events.add(profile(a));
                int[] teams = new int[3];
                for (Account o : accounts.values()) teams[o.team]++;
                s.events.add(event(102, 12, new String[] {a.date}, 13, new int[] {rank(a)}, 14, new int[] {teams[1]}, 15, new int[] {teams[2]}));
                s.bonus = new int[] {teams[1] <= teams[2] ? 100 : 0, teams[2] <= teams[1] ? 100 : 0};
                s.events.add(a.help != null ? a.help : event(103, 16, "Red " + teams[1] + " : Blue " + teams[2], 17, s.bonus));
                a.help = null;
                break;
            }
            case 21: update(s, a, (Hashtable<?, ?>) p.get(NetClient.UPDATE_KEY));
                break;
            case 0x16: { // poll: select (1,100+s,1) / deselect (2,100+s,1) triples
                byte[] b = (byte[]) p.get(NetClient.keyPending);
                for (int i = 0; b != null && i + 2 < b.length; i += 3) {
                    int channel = b[i + 1] & 255;
                    if (channel > 100 && channel <= 132) s.selected = b[i] == 1 ? channel - 100 : 0;
                }
                if (s.selected > 0) {
                    int[] sector = new int[4];
                    System.arraycopy(cells, (s.selected - 1) * 4, sector, 0, 4);
                    s.events.add(event(113, 21, sector, 22, marks[1][s.selected - 1], 23, marks[2][s.selected - 1]));
                }
                break;
            }
            case 0x0a: case 0x08: { // highscores: around a user / from a rank
                List<Account> ranked = ranking();
                int max = (Integer) p.get(NetClient.keyMaxPlayers), from;
                if (op == 0x0a) {
                    int at = ranked.indexOf(accounts.get(p.get(NetClient.keyName)));
                    if (at < 0) { rc = 114; break; }
                    from = Math.max(0, Math.min(at + (Integer) p.get(NetClient.keyCapacity) / 2, ranked.size() - max));
                } else {
                    from = Math.max(0, (Integer) p.get(NetClient.keyRoomIndex) - 1);
                }
                List<String> rows = new ArrayList<String>();
                for (int i = from; i < Math.min(from + max, ranked.size()); i++) {
                    Account o = ranked.get(i);
                    rows.add(String.valueOf(i)); rows.add(String.valueOf(i + 1)); rows.add(o.name);
                    rows.add(String.valueOf(o.points)); rows.add(o.team == 1 ? "r" : "b");
                }
                r.put(NetClient.NAMES_KEY, rows.toArray(new String[0]));
                break;
            }
            case 0x14: sessions.values().remove(s);
                s = null;
                break;
        }
        r.put(NetClient.resultCodeKey, rc);
        if (op == 0x16) { // events queued for the session, then the map if it changed
            if (s.ready && s.mapSeen != mapVersion) {
                s.mapSeen = mapVersion;
                s.events.add(event(105, 21, cells.clone(), 22, marks[1].clone(), 23, marks[2].clone()));
            }
            r.put(NetClient.keyEvents, new Vector<Object>(s.events));
            s.events.clear();
        }
    }

    /** Code 21: the player's actions. */
    static void update(Session s, Account a, Hashtable<?, ?> u) {
        switch ((Byte) u.get("Code")) {
            case 111: { // side, 0 = switch
                byte side = (Byte) u.get((byte) 30);
                a.team = side == 0 ? (byte) (3 - a.team) : side;
                a.points += s.bonus[a.team - 1];
                s.mapSeen = -1;
                break;
            }
            case 107: s.battle = (Byte) u.get((byte) 26);
                return;
            case 108: { // battle score: the sector's team value and the player's total
                long points = (Long) u.get((byte) 27);
                int i = (s.battle - 1) * 4 + (a.team == 1 ? 1 : 0);
                cells[i] += points;
                cells[i + 2]++;
                marks[a.team][s.battle - 1] = 0;
                a.points += points;
                if (points > 0) a.wins++; else a.losses++;
                mapVersion++;
                ticker(a.name + " +" + points + " in sector " + s.battle);
                break;
            }
            case 110: a.tokens[1]--; // reinforcements
                cells[((Byte) u.get((byte) 29) - 1) * 4 + (a.team == 1 ? 3 : 2)]++;
                mapVersion++;
                break;
            case 109: { // SOS: help request to the team-mates
                a.tokens[0]--;
                byte sector = (Byte) u.get((byte) 28);
                marks[a.team][sector - 1] = 1;
                mapVersion++;
                for (Account o : accounts.values()) {
                    if (o != a && o.team == a.team) {
                        o.help = event(104, 18, a.name + " needs help in sector " + sector, 19, PENALTY, 20, sector);
                    }
                }
                break;
            }
            case 112: if (!(Boolean) u.get((byte) 31)) a.points -= PENALTY;
                break;
        }
        s.events.add(profile(a));
    }

    static Hashtable<Object, Object> profile(Account a) {
        return event(101, 2, new int[] {rank(a), accounts.size()}, 3, a.date, 4, a.team,
                5, new int[] {a.wins + a.losses, a.wins, a.losses, 0}, 6, a.points, 7, true,
                8, a.tokens.clone(), 9, new byte[] {127, 127}, 10, 100); // 10: the SOS bonus
    }

    static List<Account> ranking() {
        List<Account> ranked = new ArrayList<Account>(accounts.values());
        ranked.sort((x, y) -> Long.compare(y.points, x.points));
        return ranked;
    }

    static int rank(Account a) {
        return ranking().indexOf(a) + 1;
    }

    static void ticker(String line) {
        for (Session o : sessions.values()) o.events.add(event(114, 11, line));
    }

    /** An event: "Code" and byte keys. */
    static Hashtable<Object, Object> event(int code, Object... pairs) {
        Hashtable<Object, Object> h = new Hashtable<Object, Object>();
        h.put("Code", (byte) code);
        for (int i = 0; i < pairs.length; i += 2) h.put((byte) (int) (Integer) pairs[i], pairs[i + 1]);
        return h;
    }

    static Object read(DataInputStream in, int tag) throws IOException {
        switch (tag) {
            case 'i': return in.readInt();
            case 's': return in.readUTF();
            case 'o': return in.readBoolean();
            case 'k': return in.readShort();
            case 'l': return in.readLong();
            case 'b': return in.readByte();
            case 'x': { byte[] a = new byte[in.readInt()]; in.readFully(a); return a; }
            case 'a': { String[] a = new String[in.readShort()]; for (int i = 0; i < a.length; i++) a[i] = in.readUTF(); return a; }
            case 'n': { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return a; }
            case 'h': {
                Hashtable<Object, Object> h = new Hashtable<Object, Object>();
                for (int n = in.readShort(); n > 0; n--) h.put(read(in, in.readByte()), read(in, in.readByte()));
                return h;
            }
            case 'v': {
                Vector<Object> v = new Vector<Object>();
                int n = in.readShort(), t = n > 0 ? in.readByte() : 0;
                while (n-- > 0) v.add(read(in, t));
                return v;
            }
        }
        throw new IOException("unknown tag " + tag);
    }

    static void write(DataOutputStream out, Object o, boolean tagged) throws IOException {
        if (o instanceof Integer) { tag(out, 'i', tagged); out.writeInt((Integer) o); }
        else if (o instanceof String) { tag(out, 's', tagged); out.writeUTF((String) o); }
        else if (o instanceof Boolean) { tag(out, 'o', tagged); out.writeBoolean((Boolean) o); }
        else if (o instanceof Long) { tag(out, 'l', tagged); out.writeLong((Long) o); }
        else if (o instanceof Byte) { tag(out, 'b', tagged); out.writeByte((Byte) o); }
        else if (o instanceof byte[]) { tag(out, 'x', tagged); out.writeInt(((byte[]) o).length); out.write((byte[]) o); }
        else if (o instanceof String[]) {
            tag(out, 'a', tagged);
            out.writeShort(((String[]) o).length);
            for (String s : (String[]) o) out.writeUTF(s);
        } else if (o instanceof int[]) {
            tag(out, 'n', tagged);
            out.writeInt(((int[]) o).length);
            for (int i : (int[]) o) out.writeInt(i);
        } else if (o instanceof Map) {
            tag(out, 'h', tagged);
            out.writeShort(((Map<?, ?>) o).size());
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                write(out, e.getKey(), true);
                write(out, e.getValue(), true);
            }
        } else if (o instanceof List) {
            tag(out, 'v', tagged);
            out.writeShort(((List<?>) o).size());
            boolean first = true;
            for (Object e : (List<?>) o) { write(out, e, first); first = false; }
        } else throw new IOException("cannot send " + o);
    }

    static void tag(DataOutputStream out, char tag, boolean tagged) throws IOException {
        if (tagged) out.writeByte(tag);
    }
}
