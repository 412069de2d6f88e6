package zalroria.ikara;

/**
 * Plain holder; missingStartTime and startsTooEarly are mutable statics, not constants.
 */
public final class LineMetrics {
    public int kind;
    public int word;
    public static int startsTooEarly = 1;
    public static int missingStartTime = 0;
    public int line;
    public int previousLine;
    public int previousWord;
}
