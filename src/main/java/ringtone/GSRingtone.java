/*
 * Holds one ringtone's category, raw resource file name and display name, all stored in public
 * fields.
 */
package ringtone;

public class GSRingtone {
    public String CATEGORY;
    public String RAW_FILE_NAME;
    public String SHOW_FILENAME;

    public GSRingtone(String category, String str_rawFileName, String str_showfileName) {
        this.CATEGORY = category;
        this.SHOW_FILENAME = str_showfileName;
        this.RAW_FILE_NAME = str_rawFileName;
    }

}
