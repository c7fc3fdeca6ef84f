/*
 * Holds the account's tariff values and interface-visibility flags. Each value is cached in a
 * field and mirrored in the default SharedPreferences. The constructor loads each stored value
 * with fallback defaults. setParamsFromJson replaces the values from a server reply and writes
 * them in one commit, while most setters update one field and commit at once. The balance, pay and
 * finance flags are decoded from the characters of the rst string and have no keys of their own.
 * remove clears the stored keys but leaves the fields of the current instance unchanged.
 */
package com.app.rtt.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.app.rtt.viewer.Commons;
import com.lib.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class TarifParams {
    private Context context;
    private SharedPreferences preferences;
    /**
     * One editor shared by every writing method: most setters commit it immediately, while
     * setParamsFromJson stages many puts and commits them together at the end.
     */
    private SharedPreferences.Editor settings_editor;

    /**
     * Stored under key "rst" with default "0000"; its characters at indices 0, 1 and 2 are decoded
     * into hideBalance, denyPay and hideFinance.
     */
    private String rst;
    private boolean hideBalance;
    private boolean denyPay;
    private boolean hideFinance;

    private boolean hideSettings;
    private boolean hideAccount;
    private boolean hideHelp;
    private boolean hideContacts;
    private boolean denyCurrencyChange;
    private boolean hideModels;
    private boolean hideAndroid;
    private boolean hideModelSettings;
    private boolean hideLanguage;
    private boolean denyEnglishLanguage;
    private boolean denyRussianLanguage;
    private String defaultLanguage;
    /**
     * Stored as a string under "balance"; setParamsFromJson divides the server value by 100 before
     * storing it, e.g. "12345" becomes 123.45.
     */
    private double balance;
    private double tarifCost;
    /**
     * Defaults to 4 both when no value is stored and when the server reply lacks a usable tarfree.
     */
    private int tarifType;
    private String tarifName;
    private int tarifId;
    private String currency;
    private int deviceLimit;
    /**
     * 0 when no pin is stored or when the server sends a null or absent apppass.
     */
    private int pinCode;
    /**
     * With no stored keys this yields rst "0000", tariff type and id 4, cost and balance 0, device
     * limit 4, pin 0 and default language "ru".
     */
    public TarifParams(Context context){
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        settings_editor = preferences.edit();

        rst = preferences.getString("rst","0000");
        tarifType = preferences.getInt("tarif_type", 4);
        tarifName = preferences.getString("tarname", "");
        tarifId = preferences.getInt("tarid",4);
        try {
            // tarcost and balance are kept as strings, so they are parsed here; a non-numeric
            // value such as "abc" prints the stack trace and falls back to 0.
            tarifCost = Double.parseDouble(preferences.getString("tarcost","0"));
        } catch (NumberFormatException e){
            e.printStackTrace();
            tarifCost = 0;
        }

        currency  = preferences.getString("currency","");

        try {
            balance = Double.parseDouble(preferences.getString("balance","0"));
        } catch (NumberFormatException e){
            e.printStackTrace();
            balance = 0;
        }

        deviceLimit = preferences.getInt("select_limit",4);
        pinCode = preferences.getInt("apppass", 0);

        // rst flags: [0] hide balance, [1] deny pay, [2] hide finance
        if(rst.length() != 0) {
            if (rst.toCharArray()[0] == '1') {
                hideBalance = true;
            } else {
                hideBalance = false;
            }

            if (rst.toCharArray()[2] == '1') {
                hideFinance = true;
            } else {
                hideFinance = false;
            }

            if (rst.toCharArray()[1] == '1') {
                denyPay = true;
            } else {
                denyPay = false;
            }
        } else {
            denyPay = false;
            hideBalance = false;
            hideFinance = false;
        }

        // The preference keys match the JSON "vis" keys used by setParamsFromJson, except the two
        // language keys, which are stored in lower case.
        hideSettings = preferences.getBoolean("settings",false);
        hideAccount = preferences.getBoolean("me",false);
        hideHelp = preferences.getBoolean("help",false);
        hideContacts = preferences.getBoolean("contacts",false);
        denyCurrencyChange = preferences.getBoolean("chcurrency", false);
        hideModels = preferences.getBoolean("models",false);
        hideAndroid = preferences.getBoolean("amodels",false);
        hideModelSettings = preferences.getBoolean("setmodels",false);
        hideLanguage = preferences.getBoolean("setlang", false);
        denyEnglishLanguage = preferences.getBoolean("lngen", false);
        denyRussianLanguage = preferences.getBoolean("lngru", false);
        defaultLanguage = preferences.getString("deflang", "ru");
    }

    /**
     * Deletes the tariff, visibility, language and pin keys in a single commit, so the next
     * instance reads defaults. "rst" is not deleted, and this object's fields keep their current
     * values.
     */
    public void remove(){
        settings_editor.remove("lngen");
        settings_editor.remove("lngru");
        settings_editor.remove("deflang");
        settings_editor.remove("settings");
        settings_editor.remove("me");
        settings_editor.remove("help");
        settings_editor.remove("contacts");
        settings_editor.remove("chcurrency");
        settings_editor.remove("models");
        settings_editor.remove("amodels");
        settings_editor.remove("setmodels");
        settings_editor.remove("setlang");
        settings_editor.remove("tarif_type");
        settings_editor.remove("tarid");
        settings_editor.remove("tarcost");
        settings_editor.remove("tarname");
        settings_editor.remove("balance");
        settings_editor.remove("currency");
        settings_editor.remove("select_limit");
        settings_editor.remove("apppass");
        settings_editor.commit();
    }

    /**
     * Updates the field and commits its key at once through the shared editor, so the value
     * survives into later instances.
     */
    public void setDenyEnglishLanguage(boolean denyEnglishLanguage){
        this.denyEnglishLanguage = denyEnglishLanguage;
        settings_editor.putBoolean("lngen", denyEnglishLanguage).commit();
    }

    public void setDenyRussianLanguage(boolean denyRussianLanguage){
        this.denyRussianLanguage = denyRussianLanguage;
        settings_editor.putBoolean("lngru", denyRussianLanguage).commit();
    }

    public void setDefaultLanguage(String defaultLanguage){
        this.defaultLanguage = defaultLanguage;
        settings_editor.putString("deflang", defaultLanguage).commit();
    }

    public void setHideSettings(boolean hideSettings) {
        this.hideSettings = hideSettings;
        settings_editor.putBoolean("settings", hideSettings).commit();
    }

    public void setHideAccount(boolean hideAccount){
        this.hideAccount = hideAccount;
        settings_editor.putBoolean("me", hideAccount).commit();
    }

    public void setHideHelp(boolean hideHelp) {
        this.hideHelp = hideHelp;
        settings_editor.putBoolean("help", hideHelp).commit();
    }

    public void setHideContacts(boolean hideContacts) {
        this.hideContacts = hideContacts;
        settings_editor.putBoolean("contacts", hideContacts).commit();
    }

    public void setDenyCurrencyChange(boolean denyCurrencyChange) {
        this.denyCurrencyChange = denyCurrencyChange;
        settings_editor.putBoolean("chcurrency", denyCurrencyChange).commit();
    }

    public void setHideModels(boolean hideModels) {
        this.hideModels = hideModels;
        settings_editor.putBoolean("models", hideModels).commit();
    }

    public void setHideAndroid(boolean hideAndroid) {
        this.hideAndroid = hideAndroid;
        settings_editor.putBoolean("amodels", hideAndroid).commit();
    }

    public void setHideModelSettings(boolean hideModelSettings) {
        this.hideModelSettings = hideModelSettings;
        settings_editor.putBoolean("setmodels", hideModelSettings).commit();
    }

    public void setHideLanguage(boolean hideLanguage) {
        this.hideLanguage = hideLanguage;
        settings_editor.putBoolean("setlang", hideLanguage).commit();
    }

    /**
     * Changes only the field and writes nothing, so a new instance derives denyPay from rst again.
     */
    public void setDenyPay(boolean denyPay) {
        this.denyPay = denyPay;
    }

    /**
     * Reads rst directly instead of using hideBalance: the first character is parsed as a digit
     * and compared with 0. "0000" gives true and "1000" gives false. A non-digit first character
     * throws NumberFormatException, and an empty rst makes charAt throw.
     */
    public boolean isBalanceVisible(){
        return Integer.parseInt(String.valueOf(rst.charAt(0))) == 0;
    }

    /**
     * In-memory only; the next instance decodes hideBalance from the first rst character.
     */
    public void setHideBalance(boolean hideBalance) {
        this.hideBalance = hideBalance;
    }

    /**
     * In-memory only; the next instance decodes hideFinance from the third rst character.
     */
    public void setHideFinance(boolean hideFinance) {
        this.hideFinance = hideFinance;
    }

    /**
     * Persists the string but does not re-decode hideBalance, denyPay or hideFinance. Those change
     * only in a new instance or through setParamsFromJson.
     */
    public void setRst(String rst) {
        this.rst = rst;
        settings_editor.putString("rst", rst).commit();
    }

    public void setTarifType(int tarifType) {
        this.tarifType = tarifType;
        settings_editor.putInt("tarif_type", tarifType).commit();
    }

    public void setTarifId(int tarifId) {
        this.tarifId = tarifId;
        settings_editor.putInt("tarid", tarifId).commit();
    }

    /**
     * Stored as the string form of the double, e.g. 150.0 becomes "150.0", which the constructor
     * parses back with Double.parseDouble.
     */
    public void setTarifCost(double tarifCost) {
        this.tarifCost = tarifCost;
        settings_editor.putString("tarcost", String.valueOf(tarifCost)).commit();
    }

    public void setTarifName(String tarifName) {
        this.tarifName = tarifName;
        settings_editor.putString("tarname", tarifName).commit();
    }

    public void setBalance(double balance) {
        this.balance = balance;
        settings_editor.putString("balance", String.valueOf(balance)).commit();
    }

    public void setCurrency(String currency) {
        this.currency = currency;
        settings_editor.putString("currency", currency).commit();
    }

    public void setDeviceLimit(int deviceLimit) {
        this.deviceLimit = deviceLimit;
        settings_editor.putInt("select_limit", deviceLimit).commit();
    }

    public void setPinCode(int pinCode) {
        this.pinCode = pinCode;
        settings_editor.putInt("apppass", pinCode).commit();
    }

    /**
     * Returns false for null or empty input and for any JSONException. That includes a missing
     * required key such as tarname, tarid, vlt or cdev, in which case the final commit is never
     * reached. Returns true whenever the text parses, even when result is not "1000" and nothing
     * is applied.
     */
    public boolean setParamsFromJson(String output){
        if (output != null && !output.equals("")) {
            try {
                JSONObject object = new JSONObject(output);
                // Only result "1000" applies the payload. getString converts a numeric value to
                // its string form, so a numeric 1000 matches as well.
                if (object.getString("result").equals("1000")) {
                    if (!object.isNull("rst")) {
                        rst = object.getString("rst");
                        settings_editor.putString("rst", rst);
                    } else {
                        settings_editor.putString("rst", "0000");
                    }

                    // Same index 0, 1 and 2 decoding as in the constructor, applied to the rst
                    // just received.
                    if(rst.length() != 0) {
                        if (rst.toCharArray()[0] == '1') {
                            hideBalance = true;
                        } else {
                            hideBalance = false;
                        }

                        if (rst.toCharArray()[2] == '1') {
                            hideFinance = true;
                        } else {
                            hideFinance = false;
                        }

                        if (rst.toCharArray()[1] == '1') {
                            denyPay = true;
                        } else {
                            denyPay = false;
                        }
                    } else {
                        denyPay = false;
                        hideBalance = false;
                        hideFinance = false;
                    }

                    // Reset first so that a non-numeric balance leaves 0 rather than the previous
                    // value. The server value is in hundredths, e.g. "12345" gives 123.45. A
                    // missing balance key throws JSONException and ends the method.
                    balance = 0.00;
                    try {
                        balance = Double.valueOf(object.getString("balance")) / 100;
                    } catch (NumberFormatException e){
                        Logger.i("TarifParams", "balance format not number", true);
                    }

                    // A missing or non-integer tarfree falls back to type 4, the same default the
                    // constructor uses.
                    try{
                        tarifType = object.getInt("tarfree");
                    } catch (JSONException e){
                        tarifType = 4;
                    }

                    settings_editor.putInt("tarif_type", tarifType);

                    tarifName = object.getString("tarname");
                    settings_editor.putString("tarname", tarifName);

                    tarifId = object.getInt("tarid");
                    settings_editor.putInt("tarid", tarifId);

                    try{
                        // tarcost is read as a string and parsed; text that is not a number stores
                        // 0.
                        tarifCost = Double.parseDouble(object.getString("tarcost"));
                    } catch (NumberFormatException e){
                        tarifCost = 0;
                    }

                    settings_editor.putString("tarcost", String.valueOf(tarifCost));

                    String vlt = object.getString("vlt");
                    currency = vlt;
                    settings_editor.putString("currency", vlt);

                    // Stored as the string of the already divided value, e.g. "123.45", which the
                    // constructor parses back without dividing again.
                    settings_editor.putString("balance", String.valueOf(balance));

                    deviceLimit = object.getInt("cdev");
                    settings_editor.putInt("select_limit", deviceLimit);

                    // A null or absent apppass clears the pin to 0; otherwise the value must be an
                    // integer or getInt throws.
                    if (object.isNull("apppass")) {
                        pinCode = 0;
                        settings_editor.putInt("apppass", 0);
                    } else {
                        pinCode = object.getInt("apppass");
                        settings_editor.putInt("apppass", pinCode);
                    }

                    // vis is fetched with getString and parsed again, so it may arrive as a nested
                    // object or as a string holding JSON. An entry counts as hidden or denied only
                    // when it equals 1; any other number gives false, and a null or missing entry
                    // resets the flag to false.
                    if (!object.isNull("vis")) {
                        JSONObject ja = new JSONObject(object.getString("vis"));
                        if (!ja.isNull("settings")) {
                            hideSettings = ja.getInt("settings") == 1;
                            settings_editor.putBoolean("settings", hideSettings);
                        } else {
                            hideSettings = false;
                            settings_editor.putBoolean("settings", false);
                        }

                        if (!ja.isNull("me")) {
                            hideAccount = ja.getInt("me") == 1;
                            settings_editor.putBoolean("me", hideAccount);
                        } else {
                            hideAccount = false;
                            settings_editor.putBoolean("me", false);
                        }

                        if (!ja.isNull("help")) {
                            hideHelp = ja.getInt("help") == 1;
                            settings_editor.putBoolean("help", hideHelp);
                        } else {
                            hideHelp = false;
                            settings_editor.putBoolean("help", false);
                        }

                        if (!ja.isNull("contacts")) {
                            hideContacts = ja.getInt("contacts") == 1;
                            settings_editor.putBoolean("contacts", hideContacts);
                        } else {
                            hideContacts = false;
                            settings_editor.putBoolean("contacts", false);
                        }

                        if (!ja.isNull("chcurrency")) {
                            denyCurrencyChange = ja.getInt("chcurrency") == 1;
                            settings_editor.putBoolean("chcurrency", denyCurrencyChange);
                        } else {
                            denyCurrencyChange = false;
                            settings_editor.putBoolean("chcurrency", false);
                        }

                        if (!ja.isNull("models")) {
                            hideModels = ja.getInt("models") == 1;
                            settings_editor.putBoolean("models", hideModels);
                        } else {
                            hideModels = false;
                            settings_editor.putBoolean("models", false);
                        }

                        if (!ja.isNull("amodels")) {
                            hideAndroid = ja.getInt("amodels") == 1;
                            settings_editor.putBoolean("amodels", hideAndroid);
                        } else {
                            hideAndroid = false;
                            settings_editor.putBoolean("amodels", false);
                        }

                        if (!ja.isNull("setmodels")) {
                            hideModelSettings = ja.getInt("setmodels") == 1;
                            settings_editor.putBoolean("setmodels", hideModelSettings);
                        } else {
                            hideModelSettings = false;
                            settings_editor.putBoolean("setmodels", false);
                        }

                        if (!ja.isNull("setlang")) {
                            hideLanguage = ja.getInt("setlang") == 1;
                            settings_editor.putBoolean("setlang", hideLanguage);
                        } else {
                            hideLanguage = false;
                            settings_editor.putBoolean("setlang", false);
                        }

                        // The server sends lngEN and lngRU in upper case, but the preference keys
                        // are lngen and lngru.
                        if(!ja.isNull("lngEN")) {
                            denyEnglishLanguage = ja.getInt("lngEN") == 1;
                            settings_editor.putBoolean("lngen", denyEnglishLanguage);
                        } else {
                            denyEnglishLanguage = false;
                            settings_editor.putBoolean("lngen", false);
                        }

                        if(!ja.isNull("lngRU")) {
                            denyRussianLanguage = ja.getInt("lngRU") == 1;
                            settings_editor.putBoolean("lngru", denyRussianLanguage);
                        } else {
                            denyRussianLanguage = false;
                            settings_editor.putBoolean("lngru", false);
                        }

                        // Without deflang, the default language follows the device locale returned
                        // by Commons.getCurrentLocale.
                        if(!ja.isNull("deflang")) {
                            defaultLanguage = ja.getString("deflang");
                            settings_editor.putString("deflang", defaultLanguage);
                        } else {
                            defaultLanguage = Commons.getCurrentLocale(context);
                            settings_editor.putString("deflang", defaultLanguage);
                        }
                    } else {
                        // With no vis object every visibility and language-deny flag is reset to
                        // false. The default language keeps its stored value and falls back to the
                        // current locale only when none was stored.
                        denyEnglishLanguage = false;
                        settings_editor.putBoolean("lngen", false);

                        denyRussianLanguage = false;
                        settings_editor.putBoolean("lngru", false);

                        defaultLanguage = preferences.getString("deflang", Commons.getCurrentLocale(context));
                        settings_editor.putString("deflang", defaultLanguage);
                        hideLanguage = false;
                        settings_editor.putBoolean("setlang", false);
                        hideModelSettings = false;
                        settings_editor.putBoolean("setmodels", false);
                        hideAndroid = false;
                        settings_editor.putBoolean("amodels", false);
                        hideModels = false;
                        settings_editor.putBoolean("models", false);
                        denyCurrencyChange = false;
                        settings_editor.putBoolean("chcurrency", false);
                        hideContacts = false;
                        settings_editor.putBoolean("contacts", false);
                        hideHelp = false;
                        settings_editor.putBoolean("help", false);
                        hideAccount = false;
                        settings_editor.putBoolean("me", false);
                        hideSettings = false;
                        settings_editor.putBoolean("settings", false);
                    }

                    // Writes everything staged above in one synchronous commit; setParamsFromJson
                    // writes no key before this point.
                    settings_editor.commit();
                }

                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public double getBalance() {
        return balance;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public int getDeviceLimit() {
        return deviceLimit;
    }

    public int getPinCode() {
        return pinCode;
    }

    /**
     * Returns the raw string; its decoded flags are available from isHideBalance, isDenyPay and
     * isHideFinance.
     */
    public String getRst() {
        return rst;
    }

    public double getTarifCost() {
        return tarifCost;
    }

    public int getTarifId() {
        return tarifId;
    }

    public String getTarifName() {
        return tarifName;
    }

    public int getTarifType() {
        return tarifType;
    }

    public boolean isDenyCurrencyChange() {
        return denyCurrencyChange;
    }

    public boolean isDenyEnglishLanguage() {
        return denyEnglishLanguage;
    }

    public boolean isDenyPay() {
        return denyPay;
    }

    public boolean isDenyRussianLanguage() {
        return denyRussianLanguage;
    }

    public boolean isHideAccount() {
        return hideAccount;
    }

    public boolean isHideAndroid() {
        return hideAndroid;
    }

    /**
     * True only when the first rst character is '1', whereas isBalanceVisible needs '0'. For a
     * first character '2', both return false.
     */
    public boolean isHideBalance() {
        return hideBalance;
    }

    public boolean isHideContacts() {
        return hideContacts;
    }

    /**
     * Decoded from the third rst character (index 2) being '1'; false for an empty rst.
     */
    public boolean isHideFinance() {
        return hideFinance;
    }

    public boolean isHideHelp() {
        return hideHelp;
    }

    public boolean isHideLanguage() {
        return hideLanguage;
    }

    public boolean isHideModelSettings() {
        return hideModelSettings;
    }

    public boolean isHideModels() {
        return hideModels;
    }

    public boolean isHideSettings() {
        return hideSettings;
    }
}
