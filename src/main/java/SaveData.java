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
    public static String teamName;

    public static boolean soundOn;
    public static boolean musicOn;
    public static boolean vibrateOn;
    public static long[] scores;
    public static byte difficulty;
    public static byte level;
    public static boolean showHints;
    public static boolean tutorialDone;

    public static LangStrings settings;

    public  static boolean dirty;
    public static RecordStore store;

    static {
        SaveData.playerName = "";
        SaveData.teamName = "";

        SaveData.soundOn = false;
        SaveData.musicOn = true;
        SaveData.vibrateOn = true;

        SaveData.scores = new long[8];

        SaveData.showHints = true;
        SaveData.tutorialDone = true;

        SaveData.dirty = false;
        SaveData.store = null;
    }

    public static final void load() {
        try {
            SaveData.store = RecordStore.openRecordStore("RobotAllianceGame1", false);
            SaveData.store.closeRecordStore();
        }
        catch (RecordStoreException ex) {}
        try {
            SaveData.store = RecordStore.openRecordStore("RobotAllianceGame1", false);
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(SaveData.store.getRecord(1));
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            SaveData.playerName = dataInputStream.readUTF();
            SaveData.teamName = dataInputStream.readUTF();

            SaveData.soundOn = dataInputStream.readBoolean();
            SaveData.musicOn = dataInputStream.readBoolean();
            SaveData.vibrateOn = dataInputStream.readBoolean();
            for (int i = 0; i < SaveData.scores.length; ++i) {
                SaveData.scores[i] = dataInputStream.readLong();
            }
            SaveData.difficulty = dataInputStream.readByte();
            SaveData.level = dataInputStream.readByte();
            SaveData.showHints = dataInputStream.readBoolean();

            dataInputStream.close();
            byteArrayInputStream.close();
            SaveData.store.closeRecordStore();
            SaveData.store = null;
        }
        catch (RecordStoreException ex2) {}
        catch (IOException ex3) {}
        finally {
            SaveData.closeStore();
        }
    }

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
            dataOutputStream.writeUTF(SaveData.teamName);

            dataOutputStream.writeBoolean(SaveData.soundOn);
            dataOutputStream.writeBoolean(SaveData.musicOn);
            dataOutputStream.writeBoolean(SaveData.vibrateOn);
            for (int i = 0; i < SaveData.scores.length; ++i) {
                dataOutputStream.writeLong(SaveData.scores[i]);
            }
            dataOutputStream.writeByte(SaveData.difficulty);
            dataOutputStream.writeByte(SaveData.level);
            dataOutputStream.writeBoolean(SaveData.showHints);
            dataOutputStream.close();
            byteArrayOutputStream.close();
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
        SaveData.store = null;
    }
}
