package com.elririx.claysdk.internal;

import android.os.Build;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * This is a constants holder class. It cannot be instantiated and only static members are
 * accessible.
 */
public class Config extends ConstantsHolderClass {

    //This is a constant. No need to create a getter.
    static byte[] CUSTOM_PARAM_KEY_SIGNATURE =
            "VIRGIL-DATA-SIGNATURE".getBytes(getStandardCharsetUTF8());



    /**
     * Both branches give the same charset; the SDK check only avoids StandardCharsets on API
     * levels below 19.
     */
    private static Charset getStandardCharsetUTF8() {
        Charset defaultUTF8;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            defaultUTF8 = StandardCharsets.UTF_8;
        }else {
            defaultUTF8 = Charset.forName("UTF-8");
        }
        return defaultUTF8;
    }

    static Charset getStandardCharsetISO() {
        Charset defaultISO_8859_1;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            //In case we have target >18 for the project
            defaultISO_8859_1 = StandardCharsets.ISO_8859_1;
        }else {
            defaultISO_8859_1 = Charset.forName("iso8859-1");
        }
        return defaultISO_8859_1;
    }

    /**
     * This constructor runs the parent constructor, which always throws, so Config can never be
     * instantiated.
     */
    public Config() {
    }

    public static String getKeyAlgorithmRSA() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return "RSA";
        } else {
            return "RSA";
        }
    }

    /**
     * This is a constants holder class. It cannot be instantiated and only static members are
     * accessible.
     */
    public static final class Keystore extends ConstantsHolderClass {

        /**
         * Below KitKat, encrypt and decrypt in the keystore wrapper return their input unchanged.
         */
        public static boolean isSupported() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        }

        public Keystore() {
        }
    }
}
