package app.apk;

/**
 * Information stored in the installed package: the zip archive comment.
 */
public class ApkInfo {
    private final String value;

    public ApkInfo(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
