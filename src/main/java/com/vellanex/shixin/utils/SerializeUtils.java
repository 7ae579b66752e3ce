/*
 * Turns a Serializable object into a Base64 string and back using Java object streams, so it can
 * be stored as text in preferences. Both methods let any IO, Base64 or class-loading error escape
 * as Exception.
 */
package com.vellanex.shixin.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象序列化为 Base64 字符串（存入 SharedPreferences），及反序列化
 */
public class SerializeUtils {

    public static String serialize(Object obj) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        // Closing flushes the object stream before the byte array is read.
        out.close();
        // DEFAULT wraps long output into lines, and decoding with DEFAULT in deSerialization reads
        // that form back.
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }

    public static Object deSerialization(String str) throws Exception {
        // Base64.decode throws IllegalArgumentException on malformed input before any object is
        // read.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
        Object obj = in.readObject();
        in.close();
        return obj;
    }
}
