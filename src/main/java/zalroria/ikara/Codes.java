/*
 * Pairs an action code with the label and icon resource shown for it. The statics give each action
 * a distinct number from 0 to 20, against which a code can be compared.
 */
package zalroria.ikara;

/**
 * Value holder for a code, label and icon. The action code statics are non-final, so an assignment
 * anywhere changes them for every reader.
 */
public final class Codes {
    public String label;
    public int iconResId;
    public int code;
    public static int OPEN_LINK = 20;
    public static int SELECT_ANOTHER_LYRIC = 7;
    public static int EDIT_RECORDING = 10;
    public static int RATE_LYRICS = 9;
    public static int REMOVE_FROM_SD_CARD = 12;
    public static int PLAY_RECORDING = 6;
    public static int EDIT_LYRICS = 8;
    public static int PLAY = 0;
    public static int DOWNLOAD = 4;
    public static int REMOVE_FROM_FAVORITES = 3;
    public static int ADD_TO_FAVORITES = 2;
    public static int RECORD = 1;
    public static int DOWNLOAD_TO_SD_CARD = 11;
    public static int COPY_LINK = 18;
    public static int SHARE_FACEBOOK = 17;
    public static int UPDATE_RECORDING = 16;
    public static int UPLOAD_RECORDING = 15;
    public static int CONVERT_TO_MP3 = 14;
    public static int SHARE_RECORDING = 13;
    public static int SHARE_MAIL = 19;
    public static int REMOVE_DOWNLOAD = 5;

    /**
     * Stores the three values as given, with no checks.
     */
    public Codes(int code, String label, int iconResId) {
        this.code = code;
        this.label = label;
        this.iconResId = iconResId;
    }

}
