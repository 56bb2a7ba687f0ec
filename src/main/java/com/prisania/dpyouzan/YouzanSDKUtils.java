/*
 * Connects native code to Unity and converts between JSON text and string maps. Initialize stores
 * the target GameObject and the log method once. Any send or log call made before a successful
 * Initialize is silently dropped. The two converters keep no state and work without Initialize.
 */
package com.prisania.dpyouzan;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YouzanSDKUtils
{

    private static String UnityGameObjectName;
    private static String LogMethodName;

    private static boolean IsInitialized;

    public static void Initialize(String unityGameObjectName, String logMethodName)
    {
        // Only the first successful call takes effect; later calls, even with different names, are
        // ignored.
        if (IsInitialized) return;

        // A null name throws NullPointerException here, which happens when the config has no such
        // key. Empty names leave the helper uninitialized, so a later call can still succeed.
        if (unityGameObjectName.isEmpty() || logMethodName.isEmpty())
        {
            System.out.print("Failed to initialize Youzan Utils with unityGameObjectName: " + unityGameObjectName + " and logMethodName: " + logMethodName);
            return;
        }

        UnityGameObjectName = unityGameObjectName;
        LogMethodName = logMethodName;

        IsInitialized = true;
    }

    public static void SendMessageToUnity(String methodName, String message)
    {
        if (!IsInitialized) return;
        UnityPlayer.UnitySendMessage(UnityGameObjectName, methodName, message);
    }

    public static void SendMessageToUnity(String methodName, int value)
    {
        if (!IsInitialized) return;
        // UnitySendMessage carries only strings, so the int is sent as its decimal text, e.g. 7
        // becomes "7".
        UnityPlayer.UnitySendMessage(UnityGameObjectName, methodName, Integer.toString(value));
    }

    public static void Log(String logString)
    {
        if (!IsInitialized) return;
        UnityPlayer.UnitySendMessage(UnityGameObjectName, LogMethodName, logString);
    }

    public static HashMap<String, String> ConvertJsonStringToHashMap(String jsonString)
    {
        HashMap<String, String> hashMap = new HashMap<>();
        try
        {
            // On a JSONException the stack trace is printed and the entries copied so far are
            // returned. Text that fails to parse at all gives an empty map.
            JSONObject json = new JSONObject(jsonString);
            Iterator<String> nameItr = json.keys();
            while (nameItr.hasNext())
            {
                String name = nameItr.next();
                String value = json.getString(name);
                hashMap.put(name, value);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return hashMap;
    }

    /**
     * Every value is written as a quoted, escaped string from its toString, e.g. a→1 gives
     * {"a":"1"}. Entry order follows HashMap iteration, not insertion.
     */
    public static String ConvertHashMapToJsonString(HashMap<String, Object> hashMap)
    {
        Iterator<Map.Entry<String, Object>> iterator = hashMap.entrySet().iterator();
        // The result is built by string concatenation. An empty map gives "{}", and a null key or
        // value becomes the quoted text "null".
        String jsonString = "{";

        while (iterator.hasNext())
        {
            Map.Entry<String, Object> keyValue = iterator.next();
            // if there are more entries
            jsonString += (JSONObject.quote(String.valueOf(keyValue.getKey())) + ":" + JSONObject.quote(String.valueOf(keyValue.getValue())) + (iterator.hasNext() ? "," : ""));
        }
        jsonString += "}";
        return jsonString;
    }
}
