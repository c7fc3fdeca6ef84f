// Stand-in for the unavailable com.lib.constants library: written from the app's call sites only.
package com.lib.constants;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;

import java.util.HashMap;
import java.util.Map;

/** Server requests run on their own threads. */
public class Connection {

    /** Receives a request's raw reply on the main thread ("" on failure). */
    public interface AsyncResponse {
        void processFinish(String output);
    }

    /**
     * Fetches the account info (including the server list) for a login. Set {@link #delegate}
     * and call {@link #setParams} before {@link #start()}.
     */
    public static class TaskAccountInfoThread extends Thread {

        public AsyncResponse delegate = null;

        private final Context context;
        private String login = "";
        private String password = "";
        private String locale = "";
        private String imei = "";

        public TaskAccountInfoThread(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public void setParams(String login, String password, String locale, String imei) {
            this.login = login == null ? "" : login;
            this.password = password == null ? "" : password;
            this.locale = locale == null ? "" : locale;
            this.imei = imei == null ? "" : imei;
        }

        @Override
        public void run() {
            String reply;
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("login", login);
                params.put("passmd", CustomTools.getMD5String(password));
                params.put("lang", locale);
                params.put("imei", imei);
                params.put("app", "mda");
                reply = HttpTools.get_https_post_response(context, WebApi.getPhpPath(context, "account_info"), params);
            } catch (Exception e) {
                reply = "";
            }
            final String result = reply == null ? "" : reply;
            final AsyncResponse target = delegate;
            if (target != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        target.processFinish(result);
                    }
                });
            }
        }
    }
}
