/*
 * Wraps one private SharedPreferences file with typed getters and setters for the customer's login
 * state, profile, wallet, location, tokens and chosen salon. Each getter reads a fixed key and
 * falls back to a default when the key is absent: "" for strings, 0 for ints, false for the login
 * flag and true for the first-launch flag. Each setter writes through one shared editor and calls
 * commit(), so the value is stored before the setter returns. The password setter stores a PBKDF2
 * digest with a random salt rather than the text it is given.
 */
package in.evsatra.zaloonzcustomer.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class SharedPrefManager {

    // Shared Preferences reference
    SharedPreferences pref;

    // Editor reference for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;


    public SharedPrefManager(Context context) {
        this._context = context;
        // The file name is fixed, so every instance, built from any Context, reads and writes the
        // same store. Mode 0 is Context.MODE_PRIVATE.
        pref = _context.getSharedPreferences("evsatraInfo", PRIVATE_MODE);
        // One editor is reused by every setter. Each commit() writes whatever edits are pending on
        // it at that moment.
        editor = pref.edit();
    }

    public void removeEntry(String key) {
        editor.remove(key);
        // commit() writes synchronously on the caller's thread and returns a success flag, which
        // every method here discards.
        editor.commit();
    }

    public String getMobileNo() {
        return pref.getString("phoneNumber", "");
    }

    public void setMobileNo(String number) {
        editor.putString("phoneNumber", number);
        editor.commit();
    }

    public String getUserPassword() {
        // The value returned is whatever setUserPassword stored: either "" or the salted digest
        // string, never the clear password.
        return pref.getString("password", "");
    }

    // Kept as a salted hash (salt:hash in Base64), never in clear text; "" clears it.
    public void setUserPassword(String password) {
        // TextUtils.isEmpty is true for both null and "", so either input stores "" instead of
        // being hashed.
        editor.putString("password", TextUtils.isEmpty(password) ? "" : hash(password));
        editor.commit();
    }

    private static String hash(String password) {
        byte[] salt = new byte[16];
        // A fresh salt is drawn on each call, so hashing the same password twice gives two
        // different stored strings.
        new SecureRandom().nextBytes(salt);
        try {
            // PBKDF2 with HMAC-SHA1 runs 10000 iterations and derives 256 bits, which is 32 bytes.
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
                    new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            // NO_WRAP keeps the output on one line. The 16-byte salt encodes to 24 characters and
            // the 32-byte key to 44, so the stored value is 24 + 1 + 44 = 69 characters.
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(key, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // A missing algorithm surfaces as an unchecked exception, so the setter throws and
            // stores nothing.
            throw new IllegalStateException(e);
        }
    }

    public boolean isLoggedIn() {
        return pref.getBoolean("isLoggedIn", false);
    }

    public void setLoggedIn(boolean flag) {
        editor.putBoolean("isLoggedIn", flag);
        editor.commit();
    }

    public boolean isInstallFirstLaunch() {
        // The default is true, so a fresh install reports a first launch until
        // setInstallFirstLaunch(false) is called.
        return pref.getBoolean("isFirstInstallLaunch", true);
    }

    public void setInstallFirstLaunch(boolean flag) {
        editor.putBoolean("isFirstInstallLaunch", flag);
        editor.commit();
    }

    public int getUserType() {
        return pref.getInt("userType", 0);
    }

    public void setUserType(int type) {
        editor.putInt("userType", type);
        editor.commit();
    }

    public String getCustomerId() {
        return pref.getString("customerId", "");
    }

    public void setCustomerId(String id) {
        editor.putString("customerId", id);
        editor.commit();
    }

    public String getCustomerName() {
        return pref.getString("customerName", "");
    }

    public void setCustomerName(String name) {
        editor.putString("customerName", name);
        editor.commit();
    }

    public int getMyCash() {
        return pref.getInt("myCash", 0);
    }

    public void setMyCash(int amt) {
        editor.putInt("myCash", amt);
        editor.commit();
    }

    public String getCurrLocName() {
        return pref.getString("locName", "");
    }

    public void setCurrLocName(String name) {
        editor.putString("locName", name);
        editor.commit();
    }

    public String getCurrLocLatLng() {
        return pref.getString("locLatLng", "");
    }

    public void setCurrLocLatLng(String latLng) {
        editor.putString("locLatLng", latLng);
        editor.commit();
    }

    public String getToken() {
        // Keys are case-sensitive, so "TOKEN" here and "token" in getFcmToken are two separate
        // values.
        return pref.getString("TOKEN", "");
    }

    public void setToken(String token) {
        editor.putString("TOKEN", token);
        editor.commit();
    }

    public String getBookSalonId() {
        return pref.getString("bookSalonId", "");
    }

    public void setBookSalonId(String id) {
        editor.putString("bookSalonId", id);
        editor.commit();
    }

    public String getBookSalonName() {
        return pref.getString("bookSalonName", "");
    }

    public void setBookSalonName(String name) {
        editor.putString("bookSalonName", name);
        editor.commit();
    }

    public String getFcmToken() {
        return pref.getString("token", "");
    }

    public void setFcmToken(String token) {
        editor.putString("token", token);
        editor.commit();
    }
}
