/*
 * Checks one save/load round trip: each SaveData field gets a non-default value, save writes them,
 * every field is then set to a different value, and load must bring back the saved ones.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SaveDataTest {
    @Test
    public void saveThenLoadRestoresEverything() throws Exception {
        Emulator.device();
        SaveData.playerName = "Ada";
        SaveData.password = "Red";
        SaveData.soundOn = true;
        SaveData.musicOn = false;
        SaveData.vibrateOn = false;
        long[] scores = {1, 2, 3, 4, 5, 6, 7, 8};
        System.arraycopy(scores, 0, SaveData.scores, 0, 8);
        SaveData.progress = 3;
        SaveData.language = 4;
        SaveData.firstStart = false;
        SaveData.save();

        // Every field now differs from what was saved, so any field that load skips fails its
        // assertion.
        SaveData.playerName = SaveData.password = "";
        SaveData.soundOn = false;
        SaveData.musicOn = SaveData.vibrateOn = SaveData.firstStart = true;
        SaveData.scores = new long[8];
        SaveData.progress = SaveData.language = 0;
        SaveData.load();

        assertEquals("Ada", SaveData.playerName);
        assertEquals("Red", SaveData.password);
        assertEquals(true, SaveData.soundOn);
        assertFalse(SaveData.musicOn);
        assertFalse(SaveData.vibrateOn);
        assertArrayEquals(scores, SaveData.scores);
        assertEquals(3, SaveData.progress);
        assertEquals(4, SaveData.language);
        assertFalse(SaveData.firstStart);
    }
}
