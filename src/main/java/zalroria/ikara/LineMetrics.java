package zalroria.ikara;

/**
 * Plain holder; typeZero and typeOne are mutable statics, not constants.
 */
public final class LineMetrics {
    public int startIndex;
    public int endIndex;
    public static int typeOne = 1;
    public static int typeZero = 0;
    public int startTime;
    public int lineNumber;
    public int endTime;
}
