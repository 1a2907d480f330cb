/**
 * Plain record for one row: label, score, rank (-1 by default) and a red flag.
 */
public final class MenuItem {
   public String label;
   public int rank = -1;
   public int score;
   public boolean red;
}
