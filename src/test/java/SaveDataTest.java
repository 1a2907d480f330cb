import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SaveDataTest {
    @Test
    public void saveThenLoadRestoresEverything() throws Exception {
        Emulator.device();
        SaveData.playerName = "Ada";
        SaveData.teamName = "Red";
        SaveData.soundOn = true;
        SaveData.musicOn = false;
        SaveData.vibrateOn = false;
        long[] scores = {1, 2, 3, 4, 5, 6, 7, 8};
        System.arraycopy(scores, 0, SaveData.scores, 0, 8);
        SaveData.difficulty = 3;
        SaveData.level = 4;
        SaveData.showHints = false;
        SaveData.save();

        SaveData.playerName = SaveData.teamName = "";
        SaveData.soundOn = false;
        SaveData.musicOn = SaveData.vibrateOn = SaveData.showHints = true;
        SaveData.scores = new long[8];
        SaveData.difficulty = SaveData.level = 0;
        SaveData.load();

        assertEquals("Ada", SaveData.playerName);
        assertEquals("Red", SaveData.teamName);
        assertEquals(true, SaveData.soundOn);
        assertFalse(SaveData.musicOn);
        assertFalse(SaveData.vibrateOn);
        assertArrayEquals(scores, SaveData.scores);
        assertEquals(3, SaveData.difficulty);
        assertEquals(4, SaveData.level);
        assertFalse(SaveData.showHints);
    }
}
