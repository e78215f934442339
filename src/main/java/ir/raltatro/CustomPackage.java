/*
 * Finds and extracts downloaded, password-protected zip packages kept under one directory. Callers
 * construct it with a context and the directory path, plus a package name when extraction is
 * needed. extractPkg unpacks path/pkgName.zip into path/unzipped with a password obtained from
 * Utils, opening the database before extraction and closing it after; a failed extraction throws.
 * pkgExists counts how many
 * names in a list have a matching zip in that directory.
 */
package ir.raltatro;

import android.app.Application;
import android.content.Context;

import ir.utility.Utils;

import java.io.File;
import java.util.ArrayList;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.xmlpull.v1.XmlPullParserException;

public class CustomPackage extends Application {
    private DBOpenHelper db;
    private String path,pkgName, ghari;
    private static File unzipDir;
    private ZipFile zip;
    private ArrayList<String> zipList;
    private Context context;

    /**
     * pkgName stays unset here, which suits pkgExists, as it uses only path.
     */
    public CustomPackage(Context context, String path) {
        this.context = context;
        this.path = path;
        db = new DBOpenHelper(context);}

    public CustomPackage(Context context, String path, String pkgName) {
        this.context = context;
        this.path = path;
        this.pkgName = pkgName;
        db = new DBOpenHelper(context);
    }

    protected void extractPkg() {
        String source = path + "/" + pkgName + ".zip";
        unzipDir = new File(path + "/unzipped");
        try {
            // mkdir returns false when the directory already exists, and extraction goes on into
            // it either way.
            boolean mkdirsAllSuccessful = unzipDir.mkdir();
            if (mkdirsAllSuccessful) {
                System.out.println("Unzipped Directory created");
            } else {
                System.out.println("Directory already exists");
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        String destination = unzipDir.getPath();
        // A ZipException from opening, setting the password or extracting skips the rest of the
        // block; it is printed and passed to the caller, and db is closed either way.
        try {
            zip = new ZipFile(source);
            db.openDatabase();
            String pass = new String();
            try {
                // This object is created directly, so it has no base context of its own
                pass = Utils.GetZipPassword(context,pkgName);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            // If the password lookup threw, pass keeps its initial value and extraction is still
            // attempted.
            zip.setPassword(pass);
            zip.extractAll(destination);

        } catch (ZipException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            db.close();
        }
    }
    /**
     * Returns 0 for an empty list, 1 when every listed zip exists, and otherwise the number found;
     * with three names and two files present it returns 2.
     */
    protected int pkgExists(int shomareSure, ArrayList<String> zipList){
        this.zipList = zipList;
        int downloadPercent = 0;
        int totalPkg = zipList.size();
        if (!zipList.isEmpty()) {
            for (int i = 0; i < zipList.size(); i++) {
                File zip = new File(path + "/"+zipList.get(i)+".zip");
                if(zip.exists()){
                    downloadPercent++;
                }
            }
            downloadPercent = downloadPercent == totalPkg ? 1 : downloadPercent;
        }
        return downloadPercent;
    }
    protected int getZipListSize(ArrayList<String> zipList){
        return zipList.size();
    }

}
