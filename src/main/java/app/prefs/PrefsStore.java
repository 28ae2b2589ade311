/*
 * Wraps one named SharedPreferences file with an editor created on first use. putString and remove
 * stage changes, commit writes them (adding a millisecond timestamp under key "t") and reopens the
 * preferences, and getString reads back with "" as the default. With a null context every write
 * does nothing and every read returns "".
 */
package app.prefs;

import app.text.StringUtils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    public Context         context;
    public SharedPreferences       prefs = null;
    public SharedPreferences.Editor  editor = null;
    public String prefsName;
    public boolean  recordTimestamp;

    public PrefsStore(Context ctx,String alias,String fileName,boolean chgRoot,boolean keepLog)
    {
        recordTimestamp = keepLog;
        prefsName = fileName;

        context = ctx;
        // Mode 0 is private mode; a null context leaves prefs null.
        if (ctx != null)
            prefs = ctx.getSharedPreferences(fileName,0);

    }

    /**
     * The editor is created once and reused across commits.
     */
    private void ensureEditor()
    {
        if (editor==null)
        {
            if (prefs!=null)
                editor = prefs.edit();
        }
    }

    public void putString(String sKey, String sValue)
    {
        // Empty keys and the reserved timestamp key "t" are ignored.
        if (StringUtils.isEmpty(sKey))
            return;
        // "t" is reserved for the commit timestamp
        if (sKey.equals("t"))
            return;
        ensureEditor();
        if(editor!=null)
        {
            editor.putString(sKey, sValue);
        }
    }

    public void remove(String sKey)
    {
        if (StringUtils.isEmpty(sKey))
            return;
        if (sKey.equals("t"))
            return;
        ensureEditor();
        if(editor!=null)
        {
            editor.remove(sKey);
        }
    }

    public boolean commit()
    {
        boolean bret = true;
        long l = System.currentTimeMillis();
        if(editor != null)
        {
            // The timestamp is written only when recordTimestamp is false.
            if ((!recordTimestamp) &&(prefs!=null))
                editor.putLong("t",l);
            // Returns true when nothing was staged, otherwise the result of the synchronous
            // commit.
            bret = editor.commit();
        }
        if (prefs!=null)
            if (context!=null)
                prefs = context.getSharedPreferences(prefsName, 0);

        return bret;
    }

    public String getString(String key)
    {
        String sValue;
        if (prefs!=null)
        {
            // A missing key and a stored empty value both come back as "".
            sValue = prefs.getString(key,"");
            if (!StringUtils.isEmpty(sValue))
                return sValue;
        }
        return "";

    }

}
