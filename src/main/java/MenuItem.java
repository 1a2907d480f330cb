public final class MenuItem {
   public String label;
   public int index = -1;
   public int value;
   public boolean selected;
}
