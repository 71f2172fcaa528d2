/*
 * Keeps the signed-in user's level, email, id, language, short language code, auth state and
 * voucher code, and moves them between a server JSON reply, SharedPreferences and memory. One path
 * is building from the JSON reply, calling updateSharedPreferences, and later rebuilding from the
 * same preferences with the SharedPreferences constructor; both sides use the same USER_-prefixed
 * keys. isGuest looks only at the auth field.
 */
package com.torlavia.academy_lib.classes;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class user_data {

    private String level;
    private String email;
    private String id;
    private String language;
    private String language_short;
    private String auth;
    private String vouchercode;

    /**
     * All seven fields start as empty strings, so getters return empty strings rather than null
     * until a setter changes them.
     */
    public user_data() {
        this.level = "";
        this.email = "";
        this.id = "";
        this.language = "";
        this.language_short = "";
        this.auth = "";
        vouchercode="";
    }

    /**
     * Missing keys fall back to empty strings, except level, which falls back to "all" to match
     * what the JSON constructor sets.
     */
    public user_data(SharedPreferences sharedPreferences) {
        this.id = sharedPreferences.getString("USER_id", "");
        this.email = sharedPreferences.getString("USER_email", "");
        this.language = sharedPreferences.getString("USER_language", "");
        this.language_short = sharedPreferences.getString("USER_language_short", "");
        this.auth = sharedPreferences.getString("USER_auth", "");
        this.level = sharedPreferences.getString("USER_level", "all");
        this.vouchercode= sharedPreferences.getString("USER_vouchercode", "");
    }

    /**
     * auth, email, language and vouchercode are required and throw JSONException when absent,
     * while id falls back to an empty string. language_short is the first two characters of
     * language, for example "it-IT" gives "it"; a language shorter than two characters throws
     * StringIndexOutOfBoundsException. level is always "all" whatever the JSON holds.
     */
    public user_data(JSONObject jsonObject) throws JSONException {

        this.auth = jsonObject.getString("auth");
        this.id = jsonObject.has("id") ?  jsonObject.getString("id") : "";
        this.email = jsonObject.getString("email");
        this.language = jsonObject.getString("language");
        this.language_short = jsonObject.getString("language").substring(0, 2);
        this.level = "all";
        this.vouchercode= jsonObject.getString("vouchercode");
    }

    public user_data(String level, String id, String email, String language, String language_short, String auth, String vouchercode) {
        this.level = level;
        this.id = id;
        this.email = email;
        this.language = language;
        this.language_short = language_short;
        this.auth = auth;
        this.vouchercode=vouchercode;
    }

    /**
     * Overwrites all seven keys, including level, and commit writes synchronously on the calling
     * thread.
     */
    public void updateSharedPreferences(SharedPreferences sharedPreferences) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("USER_level", this.level);
        editor.putString("USER_email", this.email);
        editor.putString("USER_id", this.id);
        editor.putString("USER_language", this.language);
        editor.putString("USER_language_short", this.language_short);
        editor.putString("USER_auth", this.auth);
        editor.putString("USER_vouchercode", this.vouchercode);
        editor.commit();
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }



    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage_short() {
        return language_short;
    }

    public void setLanguage_short(String language_short) {
        this.language_short = language_short;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }


    public String getVouchercode() {
        return vouchercode;
    }

    public void setVouchercode(String vouchercode) {
        this.vouchercode = vouchercode;
    }


    /**
     * Exactly two auth values count as guest; any other value, including an empty string or null,
     * returns false.
     */
    public boolean isGuest() {
        return "GUESTACCESS".equals(getAuth()) || "UNAUTHORIZED".equals(getAuth());
    }
}
