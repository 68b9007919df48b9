/*
 * Keeps one shared instance that stores the API public key and secret in the default
 * SharedPreferences, each encrypted with AES/CBC. The key for both is derived by PBKDF2 from the
 * session string. setSession must be called before any setter or getter, and the getters need the
 * same session value the setters used. Otherwise decryption fails or yields other bytes. Every
 * setter and getter prints and swallows its exceptions, and the getters then return an empty
 * string.
 */
package in.ralsario.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.security.Key;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SessHolder
{
    private static final String PREF_PUB = "pub";
    private static final String PREF_SECRET = "secret";

    private SharedPreferences pref;
    private String session;
    private static SessHolder instance;

    private SessHolder(Context ctx)
    {
        pref = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /**
     * The instance is created from the first context passed in; contexts given on later calls are
     * ignored.
     */
    public static SessHolder getInstance(Context ctx)
    {
        if (instance == null)
        {
            instance = new SessHolder(ctx);
        }

        return instance;
    }

    public void setSession(String sess)
    {
        session = sess;
    }

    public void setPub(String pub)
    {
        try
        {
            // apply commits asynchronously; if encryption throws, for example because session is
            // null, nothing is written and the earlier stored value stays.
            pref.edit().putString(PREF_PUB, encrypt(pub, session)).apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setSecret(String secret)
    {
        try
        {
            pref.edit().putString(PREF_SECRET, encrypt(secret, session)).apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public String getPub()
    {
        String rez = "";

        try
        {
            // A missing preference is read as an empty string and sent to decrypt; any failure
            // there leaves rez empty.
            rez = decrypt(pref.getString(PREF_PUB, ""), session);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return rez;
    }

    public String getSecret()
    {
        String rez = "";

        try
        {
            rez = decrypt(pref.getString(PREF_SECRET, ""), session);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return rez;
    }

    /**
     * Runs PBKDF2-HMAC-SHA1 with 1000 iterations and a fixed salt, giving 128 bits that serve as
     * an AES-128 key, so the same pass always yields the same key.
     */
    private Key pass2key(String pass) throws Exception
    {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        KeySpec keyspec = new PBEKeySpec(pass.toCharArray(), getSalt(), 1000, 128);
        SecretKey secretKey = factory.generateSecret(keyspec);
        return new SecretKeySpec(secretKey.getEncoded(), "AES");
    }

    private byte[] getSalt()
    {
        return Tool.hexToByte("6b6a733b61776a6b6864336a68766c736a6168766a61736e4231636c6b6a73656831726361397730356f41484441736a76624b41667166646a633335687a64746e63766d48566468667734463951486c78326d63736e64");
    }

    public String encrypt(String data, String pass) throws Exception
    {
        Key key = pass2key(pass);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
        cipher.init(Cipher.ENCRYPT_MODE, key, getIv());

        // Plaintext bytes use the platform default charset, which decrypt mirrors with new String.
        byte[] bytes = cipher.doFinal(data.getBytes());

        // Base64.URL_SAFE without NO_WRAP can insert line breaks, which decode accepts.
        return Base64.encodeToString(bytes, Base64.URL_SAFE);
    }

    public String decrypt(String data, String pass) throws Exception
    {
        Key key = pass2key(pass);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
        cipher.init(Cipher.DECRYPT_MODE, key, getIv());

        byte[] bytes = cipher.doFinal(Base64.decode(data, Base64.URL_SAFE));

        return new String(bytes);
    }

    /**
     * AES/CBC needs a 16-byte IV, and encrypt and decrypt must use the same one for decrypt to
     * invert encrypt.
     */
    private static IvParameterSpec getIv()
    {
        byte[] iv = Tool.hexToByte("01f01f01f01f01f01f01f01f01f01f01");
        return new IvParameterSpec(iv);
    }
}
