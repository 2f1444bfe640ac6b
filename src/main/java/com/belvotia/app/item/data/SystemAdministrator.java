package com.belvotia.app.item.data;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class SystemAdministrator
{
    private final String AppUrl = "https://play.google.com/store/apps/details?id=com.belvotia.app.item";
    private final String helpline = "+10000000000";
    /**
     * Maps a short key to a script URL under DomainURL(). Unknown keys return null, so callers
     * must check before requesting.
     */
    public String getHostScriptUrl(String urlID)
    {
        switch(urlID)
        {
            case "newsfeed":
                // Ends in "group_no=" so the caller appends the page number, giving for example
                // newsfeed.php?group_no=2.
                return DomainURL() + "newsfeed.php?group_no=";
            case "savedItems":
                return DomainURL() + "saved.items.php?group_no=";
            case "like":
                return DomainURL() + "process.like.post.php";
            // Both keys lead to the same save script.
            case "bookmark":
            case "save":
                return DomainURL() + "process.save.post.php";
            case "deleteSavedItems":
                return DomainURL() + "process.unsave.item.php";
            case "item":
                return DomainURL() + "item.php";
            default:
                return null;
        }
    }

    public String AppUrl() {
        return AppUrl;
    }

    public String DomainURL() {
           return System.getProperty("domain.url", "https://marketplace.example/");
       }

    public String HelpLine() {
        return helpline;
    }

    private static String sID = null;

    private static final String INSTALLATION = "INSTALLATION";

    /**
     *
     * @param context context whose files directory holds the installation file
     * @return id stored in the installation file, or null if there is none
     */
    public synchronized static String agentID(Context context) {
       // Cleared on every call, so the id is always reread from disk.
       sID = null;
       File installation = new File(context.getFilesDir(), INSTALLATION);
        try {
            // A missing file yields null. This method does not create the file.
            if (installation.exists())
                sID = readInstallationFile(installation);
        } catch (Exception e) {
            // Read failures reach the caller as unchecked exceptions.
            throw new RuntimeException(e);
        }
        return sID;
    }

    /**
     *
     * @param installation file
     * @return id of user device
     * @throws IOException if the file cannot be read
     */
    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // Reads the whole file. The bytes are decoded with the platform default charset.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    /**
     *
     * @param installation file to write a new random id to
     * @throws IOException if the file cannot be written
     */
    public static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        // A random UUID string of 36 characters, in 8-4-4-4-12 hex groups.
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }
}
