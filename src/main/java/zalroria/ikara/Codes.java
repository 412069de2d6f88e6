package zalroria.ikara;

/**
 * Value holder for a code, label and level. The numbered statics are non-final, so an assignment
 * anywhere changes them for every reader.
 */
public final class Codes {
    public String label;
    public int level;
    public int code;
    public static int codeTwenty = 20;
    public static int codeSeven = 7;
    public static int codeTen = 10;
    public static int codeNine = 9;
    public static int codeTwelve = 12;
    public static int codeSix = 6;
    public static int codeEight = 8;
    public static int codeZero = 0;
    public static int codeFour = 4;
    public static int codeThree = 3;
    public static int codeTwo = 2;
    public static int codeOne = 1;
    public static int codeEleven = 11;
    public static int codeEighteen = 18;
    public static int codeSeventeen = 17;
    public static int codeSixteen = 16;
    public static int codeFifteen = 15;
    public static int codeFourteen = 14;
    public static int codeThirteen = 13;
    public static int codeNineteen = 19;
    public static int codeFive = 5;

    public Codes(int code, String label, int level) {
        this.code = code;
        this.label = label;
        this.level = level;
    }

}
