/*
 * Finds the vendor ROM by running getprop and caches its name and version in static fields on the
 * first detection. rom maps that result to a numeric id, checking Honor push support before EMUI,
 * and caches the id in romId. romtype only reads romId, so it gives "NOPUSH" until rom has stored
 * a matching id.
 */
package ralrenor.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.hihonor.push.sdk.HonorPushClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RomDetector {
    /**
     * -1 means either not computed or no supported ROM; rom returns the cache only when it is
     * non-negative, so a -1 result is worked out again on each call.
     */
    private static int romId=-1;
    private static String romName,romVersion;
    private static boolean onlyXG;

    /**
     * Detection runs only while romName is null; properties are tried in the order MIUI, EMUI,
     * OPPO, VIVO and the first non-empty one wins. With none set, the name is the upper-cased
     * manufacturer and the version "unknown".
     */
    public static boolean check(String rom){
        if(romName!=null){
            return romName.equals(rom);
        }else{
            romVersion = getProp("ro.miui.ui.version.name");
            if(!TextUtils.isEmpty(romVersion)){
                romName="MIUI";
            }else{
                romVersion= getProp("ro.build.version.emui");
                if(!TextUtils.isEmpty(romVersion)){
                    romName="EMUI";
                }else{
                    romVersion=getProp("ro.build.version.opporom");
                    if(!TextUtils.isEmpty(romVersion)){
                        romName="OPPO";
                    }else{
                        romVersion = getProp("ro.vivo.os.version");
                        if(!TextUtils.isEmpty(romVersion)){
                            romName="VIVO";
                        }else{
                            romVersion="unknown";
                            romName= Build.MANUFACTURER.toUpperCase();
                        }
                    }
                }
            }

            return romName.equals(rom);
        }
    }

    public static String getName(){
        if(romName==null){
            // The empty string only triggers detection; the boolean result is ignored.
            check("");
        }

        return romName;
    }

    /**
     * Reads the first output line of a getprop child process; returns null on IOException, and
     * check treats a null or empty result as absent.
     */
    public static  String getProp(String name) {
        String line = null;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop "+name);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line=input.readLine();
            input.close();
        } catch (IOException ex) {
            Logger.i("Unable to read prop "+ name+" exception:"+ex.getMessage());
            return null;
        }finally {
            if(input!=null){
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return line;
    }

    public static String getVersion(){
        // check sets romVersion and romName together, so this null test starts the same detection
        // as getName.
        if(romVersion==null){
            check("");
        }

        return romVersion;
    }

    public static boolean isEMUI(){
        return check("EMUI");
    }

    public static boolean isHonor(Context context){
        return HonorPushClient.getInstance().checkSupportHonorPush(context.getApplicationContext());
    }

    public static boolean isMIUI(){
        return check("MIUI");
    }

    public static boolean isOppo(){
        return check("OPPO");
    }

    public static boolean isVivo(){
        return check("VIVO");
    }

    /**
     * Honor is tested before EMUI, so a device that supports Honor push gets 8 even when an EMUI
     * property exists. With onlyXG set, -1 is returned without any detection.
     */
    public static int rom(Context context){
        if(romId>=0){
            return romId;
        }else{
            if(onlyXG){
                romId=-1;
                return romId;
            }

            if(isMIUI()){
                romId=1;
            }else if(isHonor(context)){
                romId=8;
            }else if(RomDetector.isEMUI()){
                romId=2;
            }else if(RomDetector.isVivo()){
                romId=3;
            }else if(RomDetector.isOppo()){
                romId=4;
            }else{
                romId=-1;
            }

            return romId;
        }
    }

    /**
     * Reads only the cached id, so rom must run first for a vendor label.
     */
    public static String romtype(){
        switch (romId){
            case 1:
                return "MIUI";
            case 2:
                return "EMUI";
            case 3:
                return "VIVO";
            case 4:
                return "OPPO";
            case 8:
                return "HONOR";
            default:
                return "NOPUSH";
        }
    }

    /**
     * Only has an effect while romId is negative; an id already cached by rom is still returned.
     */
    public static void setOnlyXG(boolean xg){
        onlyXG=xg;
    }
}
