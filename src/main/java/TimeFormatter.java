/**
 * Formats a millisecond duration as zero-padded minutes and seconds, so 125000 becomes 02:05;
 * minutes above 99 keep all their digits.
 */
public final class TimeFormatter {
	
	public static final String format(long duration) {
		String s = "";
		int minutes = (int) duration / 60000;
		int seconds = (int) duration / 1000 - minutes * 60;
		if (minutes < 10) {
			s = s + "0" + minutes;
		}
		else {
			s = s + minutes;
		}
		if (seconds < 10) {
			s = s + ":0" + seconds;
		}
		else {
			s = s + ":" + seconds;
		}
		return s;
	}
}
