/*
 * Builds one client request from a table of byte-keyed values, sends it, and decodes the reply
 * into a second table. send picks the path by requestType. Type 0 posts a serialized body over
 * HTTP and parses the reply; type 4 writes a framed payload to the network worker's shared stream
 * and returns at once; other types open the URL and read a reply without decoding it. Every value
 * goes on the wire as a type tag byte followed by its data, and readValueOfType switches on the
 * same tags, so adding a type needs a writer, a tag and a reader case together. send also updates
 * two static counters shared by all requests.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ServerRequest {
    private boolean expectsResponse = true;
    public byte requestType;
    public String url = null;
    /**
     * Replaced on every serializeParams call, so it holds meaningful state only during one
     * serialization.
     */
    private DataOutputStream outputStream = null;
    private DataInputStream inputStream = null;
    /**
     * Set when a reply's leading flag is true; send then returns 41 instead of reading a result
     * code.
     */
    private String serverError = null;
    /**
     * Keys are single bytes; Hashtable enumeration order isn't fixed, so parameters go out in no
     * set order, and the reader stores them by key.
     */
    public Hashtable outgoingParams = new Hashtable();
    public Hashtable responseParams = new Hashtable();
    public int resultCode;
    public byte command;
    public short invocationId;
    /**
     * Prefix written before the invocation id in every body except type 4.
     */
    public static byte[] protocolHeader = new byte[] { 69, 71, 78, 1, 3, 1, 2, 0, 0, 3, 0, 0, 0, 0, 4 };
    /**
     * Number of sends in progress across all instances: raised after the URL check, lowered in the
     * finally block on every later exit.
     */
    public static int activeRequests;
    /**
     * Fixed body sent in place of the serialized parameters for command 100 on type 4.
     */
    private static final byte[] pingPayload = new byte[] { 69, 71, 78, 0, 1, 0, 0, 1, 2, 0, 0, 0, 0, 1, 1 };
    /**
     * Progress counter shared by all requests: reset to 0 when a send starts, bumped at each
     * stage, and raised by 10 at four points in serializeParams.
     */
    public static int progressStep;

    /**
     * Each request takes the next id from NetClient's counter; a non-null session key becomes an
     * ordinary outgoing parameter.
     */
    public ServerRequest(final String url, final byte[] sessionKey, final byte command) {
        this.url = url;
        this.command = command;
        this.invocationId = NetClient.nextInvocationId++;
        if (sessionKey != null) {
            this.put(NetClient.keySessionKey, sessionKey);
        }
    }

    /**
     * The value must be a type writeValue handles, or serialization throws when the request is
     * sent.
     */
    public final void put(final Byte key, final Object value) {
        this.outgoingParams.put(key, value);
    }

    /**
     * Reads the decoded reply; a key is found only after a type 0 send has parsed a reply holding
     * it.
     */
    public final Object get(final Byte key) {
        return this.responseParams.get(key);
    }

    /**
     * Blocks until done and returns a code, stored in resultCode on every path except type 4. 40
     * means no URL; 42 means a connection, status or read failure; 202 means a security refusal;
     * 404 means any security or I/O failure on type 3; 41 means the server error flag; otherwise
     * the reply's result code entry is returned, or 0 if absent.
     */
    public final int send() {
        if (this.url == null) {
            return this.resultCode = 40;
        }
        ++ServerRequest.activeRequests;
        ServerRequest.progressStep = 0;
        HttpConnection httpConnection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            httpConnection = (HttpConnection)Connector.open(this.url);
            // When set, the app name travels in the ETag request header on every connection.
            if (RouterClient.appName != null) {
                httpConnection.setRequestProperty("ETag", RouterClient.appName);
            }
            ++ServerRequest.progressStep;
            switch (this.requestType) {
                case 0: {
                    // The whole body is serialized first so its length can go in Content-Length
                    // before the stream opens.
                    final byte[] body = this.serializeParams();
                    ++ServerRequest.progressStep;
                    httpConnection.setRequestMethod("POST");
                    httpConnection.setRequestProperty("Content-Length", Integer.toString(body.length));
                    httpConnection.setRequestProperty("connection", "close");
                    ++ServerRequest.progressStep;
                    outputStream = httpConnection.openOutputStream();
                    ++ServerRequest.progressStep;
                    outputStream.write(body);
                    ++ServerRequest.progressStep;
                    break;
                }
                case 4: {
                    // Written to the worker's shared stream; no HTTP response is read
                    byte[] payload = this.serializeParams();
                    // Command 100 swaps in the fixed ping body, though the parameters are still
                    // serialized first.
                    if (this.command == 100) {
                        payload = ServerRequest.pingPayload;
                    }
                    System.out.println(new StringBuffer().append("invoc: ").append(this.invocationId).append(" len: ").append(payload.length).toString());
                    // Frame layout: 2-byte invocation id, 4-byte length, a flag byte (0 for ping,
                    // 1 otherwise), then the payload, so sentCount grows by the payload length
                    // plus 7.
                    final DataOutputStream out = NetworkWorker.outputStream;
                    out.writeShort(this.invocationId);
                    out.writeInt(payload.length);
                    out.write(this.command == 100 ? 0 : 1);
                    out.write(payload);
                    out.flush();
                    NetworkWorker.sentCount += payload.length + 7;
                    // Returns before any HTTP status is read; the finally block still closes the
                    // connection and lowers activeRequests, and resultCode is left unchanged.
                    return 0;
                }
            }
            // Types other than 0 and 4 arrive here without a body, using the connection's default
            // method.
            int responseCode;
            try {
                responseCode = httpConnection.getResponseCode();
            }
            catch (IOException ex2) {
                new StringBuffer().append("GetRespCode IO ").append(ex2.getMessage()).append(" ").append(ex2.toString()).toString();
                return this.resultCode = 42;
            }
            ++ServerRequest.progressStep;
            // Any status but 200 fails with 42 before any body is read.
            if (responseCode != 200) {
                return this.resultCode = 42;
            }
            ++ServerRequest.progressStep;
            if (!this.expectsResponse) {
                return this.resultCode = 0;
            }
            try {
                // getLength is -1 when the server sends no length, and bytes are then read one at
                // a time until end of stream. With a known length, read may return fewer bytes, so
                // the loop fills the remaining space and treats an early end as an I/O error.
                final int length = (int)httpConnection.getLength();
                inputStream = httpConnection.openInputStream();
                byte[] reply;
                if (length != -1) {
                    reply = new byte[length];
                    int offset = 0;
                    while (offset < length) {
                        final int count = inputStream.read(reply, offset, length - offset);
                        if (count == -1) {
                            throw new IOException("content cut short");
                        }
                        offset += count;
                    }
                }
                else {
                    final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    int read;
                    while ((read = inputStream.read()) != -1) {
                        byteArrayOutputStream.write(read);
                    }
                    reply = byteArrayOutputStream.toByteArray();
                }
                // Only type 0 replies are decoded; other types read the body and drop it.
                switch (this.requestType) {
                    case 0: {
                        this.readParams(reply, this.responseParams);
                    }
                }
                ++ServerRequest.progressStep;
            }
            catch (IOException ex3) {
                return this.resultCode = 42;
            }
        }
        catch (SecurityException ex) {
            // Type 3 maps both security and I/O failures to 404; other types get 202 for a
            // security failure and 42 for an I/O failure.
            if (this.requestType == 3) {
                return this.resultCode = 404;
            }
            return this.resultCode = 202;
        }
        catch (IOException ex4) {
            if (this.requestType == 3) {
                return this.resultCode = 404;
            }
            return this.resultCode = 42;
        }
        finally {
            // Runs on every exit after the URL check, including the early returns above. Each
            // close swallows its own error so the later closes and the counter decrement still
            // happen.
            ++ServerRequest.progressStep;
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            catch (IOException ex5) {}
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            }
            catch (IOException ex6) {}
            try {
                if (httpConnection != null) {
                    httpConnection.close();
                }
            }
            catch (IOException ex7) {}
            --ServerRequest.activeRequests;
        }
        // Reached only when the reply was fully read; a server error string takes precedence over
        // any result code.
        if (this.serverError != null) {
            return this.resultCode = 41;
        }
        // The reply table is not cleared between sends on this object, so earlier entries remain.
        // A non-Integer under this key makes the cast throw.
        final Integer code = (Integer)this.responseParams.get(NetClient.resultCodeKey);
        return this.resultCode = (code != null) ? code : 0;
    }

    /**
     * Layout: for types other than 4, the protocol header, the 2-byte invocation id and a 255
     * byte; then the command byte, plus a 0 byte for type 4; then a 2-byte entry count and, per
     * entry, the key byte and its tagged value.
     */
    private byte[] serializeParams() throws IOException {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        this.outputStream = new DataOutputStream(byteArrayOutputStream);
        ServerRequest.progressStep += 10;
        if (this.requestType != 4) {
            this.outputStream.write(ServerRequest.protocolHeader);
            this.outputStream.writeShort(this.invocationId);
            this.outputStream.write(255);
        }
        this.outputStream.write(this.command);
        if (this.requestType == 4) {
            this.outputStream.write(0);
        }
        this.outputStream.writeShort(this.outgoingParams.size());
        ServerRequest.progressStep += 10;
        final Enumeration<Byte> keys = this.outgoingParams.keys();
        while (keys.hasMoreElements()) {
            final Byte key = keys.nextElement();
            this.outputStream.write(key.byteValue());
            this.writeValue(this.outgoingParams.get(key), true);
        }
        ServerRequest.progressStep += 10;
        try {
            this.outputStream.close();
            byteArrayOutputStream.close();
        }
        catch (IOException ex) {
            System.out.println(new StringBuffer().append("deserialize.close() ").append(ex.getMessage()).toString());
            throw ex;
        }
        ServerRequest.progressStep += 10;
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Dispatches on the runtime type; tagged decides whether the type byte precedes the data, and
     * each writer's tag is the char code its reader case switches on, e.g. 105 for 'i'. Other
     * types throw IllegalStateException, and a null value throws NullPointerException from
     * getClass.
     */
    private final void writeValue(final Object o, final boolean tagged) throws IOException {
        if (o instanceof String) {
            this.writeString((String)o, tagged);
        }
        else if (o instanceof String[]) {
            this.writeStringArray((String[])o, tagged);
        }
        else if (o instanceof byte[]) {
            this.writeBytes((byte[])o, tagged);
        }
        else if (o instanceof int[]) {
            this.writeIntArray((int[])o, tagged);
        }
        else if (o instanceof Hashtable) {
            this.writeHashtable((Hashtable)o, tagged);
        }
        else if (o instanceof Vector) {
            this.writeVector((Vector)o, tagged);
        }
        else if (o instanceof Boolean) {
            this.writeBoolean((Boolean)o, tagged);
        }
        else if (o instanceof Byte) {
            this.writeByte((Byte)o, tagged);
        }
        else if (o instanceof Short) {
            this.writeShort((Short)o, tagged);
        }
        else if (o instanceof Integer) {
            this.writeInt((Integer)o, tagged);
        }
        else if (o instanceof Long) {
            this.writeLong((Long)o, tagged);
        }
        else {
            throw new IllegalStateException(new StringBuffer().append("serialize() : ").append(o.getClass()).toString());
        }
    }

    /**
     * writeUTF prefixes a 2-byte length, so the encoded string is limited to 65535 bytes.
     */
    private final void writeString(final String s, final boolean tagged) throws IOException {
        if (tagged) {
            this.outputStream.writeByte(115);
        }
        this.outputStream.writeUTF(s);
    }

    /**
     * The count is a 2-byte short and elements go untagged, since readStringArray reads each one
     * as a string.
     */
    private final void writeStringArray(final String[] array, final boolean tagged) throws IOException {
        if (tagged) {
            this.outputStream.writeByte(97);
        }
        this.outputStream.writeShort(array.length);
        for (int i = 0; i < array.length; ++i) {
            this.writeString(array[i], false);
        }
    }

    /**
     * Unlike strings, string arrays and tables, byte and int arrays carry a 4-byte length.
     */
    private final void writeBytes(final byte[] bytes, final boolean tagged) throws IOException {
        if (tagged) {
            this.outputStream.writeByte(120);
        }
        this.outputStream.writeInt(bytes.length);
        this.outputStream.write(bytes, 0, bytes.length);
    }

    private final void writeIntArray(final int[] a, final boolean tagged) throws IOException {
        if (tagged) {
            this.outputStream.writeByte(110);
        }
        this.outputStream.writeInt(a.length);
        for (int i = 0; i < a.length; ++i) {
            this.outputStream.writeInt(a[i]);
        }
    }

    private final void writeInt(final Integer n, final boolean tagged) throws IOException {
        if (tagged) {
            this.outputStream.writeByte(105);
        }
        this.outputStream.writeInt(n);
    }

    /**
     * Keys and values are both tagged, so any supported type, including a nested table, can be a
     * key or a value.
     */
    private final void writeHashtable(final Hashtable hashtable, final boolean tagged) throws IOException {
        if (tagged) {
            this.outputStream.writeByte(104);
        }
        this.outputStream.writeShort(hashtable.size());
        final Enumeration keys = hashtable.keys();
        while (keys.hasMoreElements()) {
            final Object key = keys.nextElement();
            this.writeValue(key, true);
            this.writeValue(hashtable.get(key), true);
        }
    }

    /**
     * Every element must share the first element's type, since readVector reads one tag and
     * applies it to all of them. An empty vector writes only its count, matching the reader, which
     * reads no tag when the count is 0.
     */
    private final void writeVector(final Vector vector, boolean tagged) throws IOException {
        if (tagged) {
            this.outputStream.writeByte(118);
        }
        this.outputStream.writeShort(vector.size());
        // Only the first element carries the type tag; the rest share it
        tagged = true;
        final Enumeration<Object> elements = vector.elements();
        while (elements.hasMoreElements()) {
            this.writeValue(elements.nextElement(), tagged);
            tagged = false;
        }
    }

    private final void writeBoolean(final Boolean value, final boolean tagged) throws IOException {
        if (tagged) {
            this.outputStream.writeByte(111);
        }
        this.outputStream.writeBoolean(value);
    }

    private final void writeShort(final Short n, final boolean tagged) throws IOException {
        if (tagged) {
            this.outputStream.writeByte(107);
        }
        this.outputStream.writeShort(n.shortValue());
    }

    private final void writeLong(final Long n, final boolean tagged) throws IOException {
        if (tagged) {
            this.outputStream.writeByte(108);
        }
        this.outputStream.writeLong(n);
    }

    private final void writeByte(final Byte value, final boolean tagged) throws IOException {
        if (tagged) {
            this.outputStream.writeByte(98);
        }
        this.outputStream.writeByte(value.byteValue());
    }

    /**
     * Reply layout: a boolean flag; if true, a UTF error string follows and no parameters are
     * read; otherwise a 2-byte count followed by that many key byte and tagged value pairs.
     */
    private void readParams(final byte[] array, final Hashtable hashtable) throws IOException {
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(array);
        this.inputStream = new DataInputStream(byteArrayInputStream);
        if (this.inputStream.readBoolean()) {
            this.serverError = this.inputStream.readUTF();
        }
        else {
            final short count = this.inputStream.readShort();
            Object value = null;
            for (int i = 0; i < count; ++i) {
                final byte key = this.inputStream.readByte();
                try {
                    value = this.readValue();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    throw new IOException(ex.toString());
                }
                if (value != null) {
                    hashtable.put(new Byte(key), value);
                }
            }
        }
        try {
            this.inputStream.close();
            byteArrayInputStream.close();
        }
        catch (Exception ex2) {
            System.out.println(new StringBuffer().append("deserialize.close() ").append(ex2.getMessage()).toString());
        }
    }

    private final Object readValue() throws IOException {
        return this.readValueOfType((char)this.inputStream.readByte());
    }

    /**
     * An unknown tag throws IllegalStateException, which readParams converts to IOException.
     */
    private final Object readValueOfType(final char c) throws IOException {
        switch (c) {
            case 'i': {
                return this.readInteger();
            }
            case 's': {
                return this.readString();
            }
            case 'a': {
                return this.readStringArray();
            }
            case 'x': {
                return this.readBytes();
            }
            case 'n': {
                return this.readIntArray();
            }
            case 'h': {
                return this.readHashtable();
            }
            case 'v': {
                return this.readVector();
            }
            case 'o': {
                return this.readBoolean();
            }
            case 'k': {
                return this.readShort();
            }
            case 'l': {
                return this.readLong();
            }
            case 'b': {
                return this.readByte();
            }
            default: {
                throw new IllegalStateException(new StringBuffer().append("deserialize(): ").append(c).toString());
            }
        }
    }

    private final Integer readInteger() throws IOException {
        return new Integer(this.inputStream.readInt());
    }

    private final String readString() throws IOException {
        return this.inputStream.readUTF();
    }

    private final String[] readStringArray() throws IOException {
        final String[] array = new String[this.inputStream.readShort()];
        for (int i = 0; i < array.length; ++i) {
            array[i] = this.readString();
        }
        return array;
    }

    private final byte[] readBytes() throws IOException {
        final byte[] b = new byte[this.inputStream.readInt()];
        this.inputStream.readFully(b, 0, b.length);
        return b;
    }

    private final int[] readIntArray() throws IOException {
        final int[] a = new int[this.inputStream.readInt()];
        for (int i = 0; i < a.length; ++i) {
            a[i] = this.inputStream.readInt();
        }
        return a;
    }

    /**
     * Each key and value is read with its own tag, mirroring writeHashtable.
     */
    private final Hashtable readHashtable() throws IOException {
        final short count = this.inputStream.readShort();
        final Hashtable hashtable = new Hashtable(count);
        for (int i = 0; i < count; ++i) {
            final Object key = this.readValue();
            final Object value = this.readValue();
            hashtable.put(key, value);
        }
        return hashtable;
    }

    /**
     * A count of 0 reads no tag and returns an empty vector.
     */
    private final Vector readVector() throws IOException {
        final short count = this.inputStream.readShort();
        final Vector vector = new Vector(count);
        if (count > 0) {
            final char c = (char)this.inputStream.readByte();
            for (int i = 0; i < count; ++i) {
                vector.addElement(this.readValueOfType(c));
            }
        }
        return vector;
    }

    private final Boolean readBoolean() throws IOException {
        return new Boolean(this.inputStream.readBoolean());
    }

    private final Short readShort() throws IOException {
        return new Short(this.inputStream.readShort());
    }

    private final Long readLong() throws IOException {
        return new Long(this.inputStream.readLong());
    }

    private final Byte readByte() throws IOException {
        return new Byte(this.inputStream.readByte());
    }
}
