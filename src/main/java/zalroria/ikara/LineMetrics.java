package zalroria.ikara;

/**
 * Plain holder; constA and constB are mutable statics, not constants.
 */
public final class LineMetrics {
    public int startIndex;
    public int endIndex;
    public static int constB = 1;
    public static int constA = 0;
    public int startTime;
    public int lineNumber;
    public int endTime;
}
