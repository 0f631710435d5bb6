package app.util;

public class AppConfig {
    /** Server root, the one setting that points the app at a server (here: the stand-in of stubs/). */
    public static String baseUrl = "http://127.0.0.1:8090/";
    public static String usageUrl = baseUrl + "usage.html";
    public static String qaUrl = baseUrl + "qa.html";
    public static String eulaUrl = baseUrl + "eula.html";
    public static String privacyUrl = baseUrl + "privacy.html";
}
