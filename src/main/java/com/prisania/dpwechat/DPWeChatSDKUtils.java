/*
 * Shared helpers for the WeChat bridge. They send messages to a Unity GameObject, convert between
 * JSON and string maps, make random values, and turn Base64 text, bitmaps and image URLs into
 * bytes or bitmaps. Unity messaging needs Initialize to have stored a non-empty GameObject name
 * and a non-empty log method name; until then every send or log call returns without doing
 * anything. The other helpers keep no state.
 */
package com.prisania.dpwechat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class DPWeChatSDKUtils {

    private static String UnityGameObjectName;
    private static String LogMethodName;

    /**
     * Set only by the first Initialize call with two non-empty names; later calls return early, so
     * the target cannot change afterwards.
     */
    private static boolean IsInitialized = false;

    public static void Initialize(String gameObjectName, String logMethodName)
    {
        if(IsInitialized)
        {
            return;
        }

        // A null name throws NullPointerException here. Empty names only print a message and leave
        // the class uninitialized, so a later call can still succeed.
        if(gameObjectName.isEmpty() || logMethodName.isEmpty())
        {
            System.out.print("Failed to initialize Youzan Utils with unityGameObjectName: " + gameObjectName + " and logMethodName: " + logMethodName);
            return;
        }

        UnityGameObjectName = gameObjectName;
        LogMethodName = logMethodName;

        IsInitialized = true;
    }

    public static void SendMessageToUnity(String methodName, String message)
    {
        if(!IsInitialized)
        {
            return;
        }

        UnityPlayer.UnitySendMessage(UnityGameObjectName, methodName, message);
    }

    public static void SendMessageToUnity(String methodName, int value)
    {
        if(!IsInitialized)
        {
            return;
        }

        String message = Integer.toString(value);
        UnityPlayer.UnitySendMessage(UnityGameObjectName, methodName, message);
    }

    public static void Log(String message)
    {
        if(!IsInitialized)
        {
            return;
        }

        UnityPlayer.UnitySendMessage(UnityGameObjectName, LogMethodName, message);
    }

    public static HashMap<String, String> ConvertJsonStringToHashMap(String jsonString)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        try{
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<String> iter = jsonObject.keys();
            while(iter.hasNext()){
                String key = iter.next();
                // Android's org.json getString coerces numbers and booleans to text, so {"a":1}
                // maps "a" to "1".
                String value = jsonObject.getString(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            // On a JSONException the map is returned with whatever entries were added so far, or
            // empty if the text did not parse.
            e.printStackTrace();
        }
        return map;
    }

    public static String ConvertHashMapToJsonString(HashMap<String, Object> map)
    {
        String jsonString = "{";

        Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            Object value = entry.getValue();

            // Every value is written as a quoted string, so a map of "n" to 5 becomes {"n":"5"},
            // and a null value becomes "null" in quotes. A comma is added only when another entry
            // follows.
            jsonString += JSONObject.quote(String.valueOf(key)) + ":" + JSONObject.quote(String.valueOf(value)) + (iterator.hasNext() ? "," : "");
        }

        jsonString += "}";

        return jsonString;
    }

    // 生成指定长度的混合字符串
    public static String GetRandomIntegerAndLetter(int length)
    {
        String val = "";

        //参数length，表示生成几位随机数
        for(int i = 0; i < length; i++) {

            // Math.round(Math.random()) is 0 or 1, so each position is a letter or a digit with
            // roughly even odds.
            String charOrNum = (Math.round(Math.random()) % 2) == 0 ? "char" : "num";
            //输出字母还是数字
            if( "char".equalsIgnoreCase(charOrNum) ) {
                //输出是大写字母还是小写字母
                int temp = (Math.round(Math.random()) % 2) == 0 ? 65 : 97;
                // temp plus round(random*25) gives codes 65 to 90 or 97 to 122, that is A to Z or
                // a to z. The two end letters come up about half as often as the others because of
                // rounding.
                val += (char)(temp + Math.round(Math.random() * 25));
            }
            else if( "num".equalsIgnoreCase(charOrNum) ) {
                // round(random*9) gives a digit from 0 to 9, with 0 and 9 about half as likely as
                // the rest.
                val += String.valueOf(Math.round(Math.random() * 9));
            }
        }
        return val;
    }

    // 生成整型随机数
    public static Integer GetRandomInteger(int max)
    {
        Random random = new Random();
        // Returns a value from 0 to max - 1, so 255 gives 0 to 254. A max of zero or less throws
        // IllegalArgumentException.
        return random.nextInt(max);
    }

    public static byte[] GetDecodedByteArray(String imageBase64String)
    {
        return Base64.decode(imageBase64String, Base64.DEFAULT);
    }

    public static byte[] ConvertBitmapToByteArray(Bitmap bitmap, boolean releaseBitmap)
    {
        byte[] imageByteArray = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // At quality 100 the PNG encoder stores the pixels uncompressed, and a 150x150 thumb then
        // passes WeChat's 64 KB thumb limit; PNG stays lossless at any quality.
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
        // Compression has already read the pixels, so recycling here does not affect the returned
        // bytes.
        if(releaseBitmap)
        {
            bitmap.recycle();
        }

        imageByteArray = baos.toByteArray();
        try
        {
            baos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return imageByteArray;
    }

    public static Bitmap GetBitmapByImageUrl(String imageUrl)
    {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;

        try
        {
            // The download runs on the calling thread. On Android's main thread the connection
            // throws, and like any other failure this is logged and turns into a null result.
            URL url=new URL(imageUrl);
            connection = (HttpURLConnection)url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input=connection.getInputStream();
            // decodeStream returns null when the bytes are not an image, and callers treat that
            // like a failed download.
            bitmap= BitmapFactory.decodeStream(input);
            input.close();
        }
        catch(Exception e)
        {
            Log.d("DPWeChatSDKUtils", e.toString());
        }
        finally
        {
            if(connection != null)
            {
                connection.disconnect();
            }
        }

        return bitmap;
    }
}
