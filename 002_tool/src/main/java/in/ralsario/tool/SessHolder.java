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

// чтение/запись pub и secret:
//  * с шифрованием с паролем session
//  * сохранение в настройках

public class SessHolder {

  private static SessHolder          instance;
  private SharedPreferences pref;            // настройки

  private static final String PREF_PUB    = "pub";    // публичный ключ в настройках
  private static final String PREF_SECRET = "secret"; // секретный ключ в настройках

  private String session;

  private SessHolder(Context ctx){
    pref = PreferenceManager.getDefaultSharedPreferences(ctx);
  }

  /**
   * Only the first Context passed chooses the preferences. Later ctx values are ignored.
   */
  public static SessHolder getInstance(Context ctx){
    if(instance == null){
      instance = new SessHolder(ctx);
    }
    return instance;
  }

  // получение сессии
  public void setSession(String session){
    // This is the password for pass2key, so it must be set before any get or set. If it is null,
    // the setters store nothing and the getters return "".
    this.session = session;
  }

  // сохранение pub
  public void setPub(String pub){
    try {
      pref.edit().putString(PREF_PUB, encrypt(pub, session)).apply();
    }catch (Exception e){e.printStackTrace();}
  }

  // сохранение secret
  public void setSecret(String secret){
    try {
      pref.edit().putString(PREF_SECRET, encrypt(secret, session)).apply();
    }catch (Exception e){e.printStackTrace();}
  }

  // загрузка pub
  public String getPub(){
    String rez = "";
    try {
      // Any failure, including a missing entry or a wrong session, is swallowed and returns "".
      rez = decrypt(pref.getString(PREF_PUB,""), session);
    }catch (Exception e){e.printStackTrace();}
    return rez;
  }

  // загрузка secret
  public String getSecret(){
    String rez = "";
    try {
      rez = decrypt(pref.getString(PREF_SECRET,""), session);
    }catch (Exception e){e.printStackTrace();}
    return rez;
  }

  /* CRYPTO ---------------------------------------------------------------------------------- */

  // password to key (key from password): генерация ключа из пароля (вход для AES шифрования)
  private Key pass2key(String pass) throws Exception {
    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
    // 1000 PBKDF2 rounds produce a 128-bit key, so this is AES-128.
    KeySpec keyspec = new PBEKeySpec(pass.toCharArray(), getSalt(), 1000, 128);
    SecretKey secretKey = factory.generateSecret(keyspec);
    return new SecretKeySpec(secretKey.getEncoded(), "AES");
  }

  // соль для ключа: фиксированная, та же, что в остальных частях
  private byte[] getSalt() {
    return Tool.hexToByte("6b6a733b61776a6b6864336a68766c736a6168766a61736e4231636c6b6a73656831726361397730356f" +
        "41484441736a76624b41667166646a633335687a64746e63766d48566468667734463951486c78326d63736e64");
  }

  // вход: data, password; выход: Base64 (URL_SAFE)
  public String encrypt(String data, String pass) throws Exception {
    Key key = pass2key(pass);
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
    cipher.init(Cipher.ENCRYPT_MODE, key, getIv());
    byte[] bytes = cipher.doFinal(data.getBytes());
    // decrypt must decode with the same URL_SAFE flag.
    return Base64.encodeToString(bytes, Base64.URL_SAFE);
  }

  // вход: secretCrypt, password
  public String decrypt(String data, String pass) throws Exception {
    Key key = pass2key(pass);
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
    cipher.init(Cipher.DECRYPT_MODE, key, getIv());
    byte[] bytes = cipher.doFinal(Base64.decode(data, Base64.URL_SAFE));
    // Uses the platform default charset, matching data.getBytes() in encrypt.
    return new String(bytes);
  }

  // фиксированный IV для AES/CBC
  private static IvParameterSpec getIv() {
    // 16 bytes, one AES block, and the same for every call.
    byte[] iv = Tool.hexToByte("01f01f01f01f01f01f01f01f01f01f01");
    return new IvParameterSpec(iv);
  }

}
