/*
 * Holds player settings, the name and password, eight scores, progress and language as static
 * fields, and persists them as one record in an RMS store. save() deletes and recreates the store
 * with a single record; load() reads record 1 back. Both methods write and read fields in the same
 * fixed order, so any field added must be added at the same position in each. Failures are
 * swallowed, and fields not yet read keep their current values.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveData
{
    public static String playerName;
    public static String password;

    public static boolean soundOn;
    public static boolean musicOn;
    public static boolean vibrateOn;
    /**
     * A fixed 8 entries. The record format holds exactly this many longs, so changing the length
     * breaks old saves.
     */
    public static long[] scores;
    public static byte progress;
    public static byte language;
    public static boolean firstStart;
    public static boolean inMenu;

    public static LangStrings strings;

    public  static boolean formShown;
    public static RecordStore store;

    static {
        SaveData.playerName = "";
        SaveData.password = "";

        SaveData.soundOn = false;
        SaveData.musicOn = true;
        SaveData.vibrateOn = true;

        SaveData.scores = new long[8];

        SaveData.firstStart = true;
        SaveData.inMenu = true;

        SaveData.formShown = false;
        SaveData.store = null;
    }

    /**
     * The first open uses create=false only to test that the store exists. When it is missing, the
     * second open also throws and every field keeps its default.
     */
    public static final void load() {
        try {
            SaveData.store = RecordStore.openRecordStore("RobotAllianceGame1", false);
            SaveData.store.closeRecordStore();
        }
        catch (RecordStoreException ex) {}
        try {
            SaveData.store = RecordStore.openRecordStore("RobotAllianceGame1", false);
            // save() leaves a fresh store holding one record, which RMS numbers 1.
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(SaveData.store.getRecord(1));
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            // If an IOException stops the read part-way, fields read so far hold loaded values and
            // the rest keep their previous ones.
            SaveData.playerName = dataInputStream.readUTF();
            SaveData.password = dataInputStream.readUTF();

            SaveData.soundOn = dataInputStream.readBoolean();
            SaveData.musicOn = dataInputStream.readBoolean();
            SaveData.vibrateOn = dataInputStream.readBoolean();
            for (int i = 0; i < SaveData.scores.length; ++i) {
                SaveData.scores[i] = dataInputStream.readLong();
            }
            SaveData.progress = dataInputStream.readByte();
            SaveData.language = dataInputStream.readByte();
            SaveData.firstStart = dataInputStream.readBoolean();

            dataInputStream.close();
            byteArrayInputStream.close();
            SaveData.store.closeRecordStore();
            SaveData.store = null;
        }
        catch (RecordStoreException ex2) {}
        catch (IOException ex3) {}
        finally {
            // Runs even after a failure, so a store opened before an exception is closed.
            SaveData.closeStore();
        }
    }

    /**
     * Deleting first guarantees the new store holds only this record. If the store cannot be
     * opened, nothing is written.
     */
    public static final void save() {
        try {
            RecordStore.deleteRecordStore("RobotAllianceGame1");
        }
        catch (RecordStoreException ex) {}
        try {
            SaveData.store = RecordStore.openRecordStore("RobotAllianceGame1", true);
        }
        catch (RecordStoreException ex2) {
            return;
        }
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeUTF(SaveData.playerName);
            dataOutputStream.writeUTF(SaveData.password);

            dataOutputStream.writeBoolean(SaveData.soundOn);
            dataOutputStream.writeBoolean(SaveData.musicOn);
            dataOutputStream.writeBoolean(SaveData.vibrateOn);
            for (int i = 0; i < SaveData.scores.length; ++i) {
                dataOutputStream.writeLong(SaveData.scores[i]);
            }
            dataOutputStream.writeByte(SaveData.progress);
            dataOutputStream.writeByte(SaveData.language);
            dataOutputStream.writeBoolean(SaveData.firstStart);
            dataOutputStream.close();
            byteArrayOutputStream.close();
            // toByteArray still returns the written bytes after close, because closing a
            // ByteArrayOutputStream has no effect.
            SaveData.store.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            SaveData.store.closeRecordStore();
            SaveData.store = null;
        }
        catch (IOException ex3) {}
        catch (RecordStoreException ex4) {}
        finally {
            SaveData.closeStore();
        }
    }

    // closes the store that a failed load or save left open
    private static final void closeStore() {
        try {
            if (SaveData.store != null) {
                SaveData.store.closeRecordStore();
            }
        }
        catch (RecordStoreException ex) {}
        // Cleared even when close throws, so the next load or save starts without a stale handle.
        SaveData.store = null;
    }
}
