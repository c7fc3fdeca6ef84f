/*
 * Keeps the tables of one tracker, each a list of key and value rows, for observing screens. The
 * constructor starts a background load that fetches the tables through Commons and parses the JSON
 * reply. The raw reply is stored in shared preferences, and the load falls back to that stored
 * copy when the network or the reply fails. Saving and deleting send the whole edited list back
 * and post the server's code. The import methods turn text lines into rows. The result field is
 * shared by all these threads.
 */
package com.app.rtt.deivcefragments;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.app.rtt.viewer.Commons;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TarrViewModel extends AndroidViewModel {
    /**
     * Codes kept in result. RESULT_BUFFER_READ means the shown tables came from the stored copy,
     * not from the server.
     */
    public final static int RESULT_OK = 0, RESULT_ERROR = 1, RESULT_EMPTY = 2, RESULT_NO_CONNECTION = 3, RESULT_BUFFER_READ = 4;
    /**
     * The model built last, set at the end of the constructor. getInstance returns null before any
     * model exists.
     */
    private static TarrViewModel instance;
    private MutableLiveData<ArrayList<Table>> listLiveData = new MutableLiveData<>();
    private MutableLiveData<ArrayList<Row>> importData = new MutableLiveData<>();
    /**
     * Import outcome: 0 means success or an empty file, 1 a missing or unreadable file, 2 a line
     * without exactly two fields.
     */
    private int importResult=0;
    /**
     * Written by the load, send and delete threads and read through getResult. The load code only
     * moves it away from RESULT_OK, so reload resets it first.
     */
    private int result = RESULT_OK;
    /**
     * Carries the server's code as text after a send or delete. It holds the code itself, "-1" for
     * no reply, or "0" when the reply cannot be parsed.
     */
    private MutableLiveData<String> sendData = new MutableLiveData<>();
    private String imei;
    private final String Tag = "TarrViewModel";

    public TarrViewModel(@NonNull Application application, String imei) {
        super(application);
        Logger.v(Tag, "Create model", false);
        this.imei = imei;
        // Loading starts as soon as the model exists, so observers of getData receive tables
        // without a separate call.
        loadData();
        instance = this;
    }

    private void loadData(){
        new Thread(){
            @Override
            public void run() {
                super.run();
                Logger.v(Tag, "Loading tar tables. Start data loading", false);
                ArrayList<Table> tables=new ArrayList<>();
                String data = "";
                // Without a network nothing is fetched, data stays empty, and RESULT_NO_CONNECTION
                // sends the code below to the stored copy.
                if (CustomTools.haveNetworkConnection(getApplication().getApplicationContext(), Tag)) {
                    data = Commons.loadTrackerTarTable(getApplication().getApplicationContext(), imei);
                    Logger.v(Tag, "Load result: " + data, false);
                    tables = parseTable(data);
                }else TarrViewModel.this.result= RESULT_NO_CONNECTION;

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());
                // Only a reply that yielded tables or the empty code replaces the stored copy,
                // keyed by the tracker id plus "_tables". commit writes at once and blocks only
                // this background thread.
                if (TarrViewModel.this.result==RESULT_OK || TarrViewModel.this.result==RESULT_EMPTY){
                    prefs.edit().putString(imei+"_tables", data).commit();
                }else{
                    data = prefs.getString(imei+"_tables", "");
                    if (data.length()!=0){
                        tables=parseTable(data);
                        TarrViewModel.this.result=RESULT_BUFFER_READ;
                    }
                }

                // The lambda needs an effectively final variable, hence this copy of the
                // reference.
                ArrayList<Table> finalTables = tables;
                // LiveData.setValue must run on the main thread, so the tables are posted there.
                new Handler(Looper.getMainLooper()).post(() -> {
                    Logger.v(Tag, "Data load complete", false);
                    listLiveData.setValue(finalTables);
                });
            }

            // Expects a JSON array whose first object holds "result" and "data". For example:
            // [{"result":1000,"data":{"id1":{"n":"Name","t":{"k":"v"}}}}]. This yields
            // Table("id1","Name") with Row("k","v"). Only 1000 produces tables. 10061 sets
            // RESULT_EMPTY. Any other code, or no "result", sets RESULT_ERROR.
            private ArrayList<Table> parseTable(String data){
                ArrayList<Table> parsedData = new ArrayList<>();
                try{
                    if (data != null && data.length() != 0) {
                        JSONArray outerArray = new JSONArray(data);
                        // Elements after the first are ignored. A reply that is not an array, or
                        // an empty array, throws and ends as RESULT_ERROR.
                        JSONObject mainObj = outerArray.getJSONObject(0);
                        int resultInt = 0;
                        if (!mainObj.isNull("result")) {
                            resultInt = mainObj.getInt("result");
                        }

                        if (resultInt==1000){
                            // The keys of "data" become the table ids.
                            JSONArray tables = mainObj.getJSONObject("data").names();
                            for (int i=0;i<tables.length();i++){
                                // Fails with JSONException when the table has no "t" object
                                mainObj.getJSONObject("data").getJSONObject(tables.get(i).toString()).getJSONObject("t");

                                String tableName = mainObj.getJSONObject("data").getJSONObject(tables.get(i).toString()).getString("n");
                                Table newTable = new Table(tables.get(i).toString(), tableName);

                                JSONArray rows = mainObj.getJSONObject("data").getJSONObject(tables.getString(i)).getJSONObject("t").names();
                                ArrayList<Row> tableRows = new ArrayList<>();
                                // JSONObject.names returns null for an empty object, so a table
                                // with an empty "t" gets no rows instead of failing.
                                for (int k=0;rows!=null && k<rows.length();k++) {
                                    tableRows.add(new Row(rows.getString(k),mainObj.getJSONObject("data").getJSONObject(tables.getString(i)).getJSONObject("t").getString(rows.getString(k))));
                                }
                                newTable.setRows(tableRows);
                                parsedData.add(newTable);
                            }
                        }else if (resultInt == 10061) TarrViewModel.this.result = RESULT_EMPTY;
                        else TarrViewModel.this.result = RESULT_ERROR;
                    }else TarrViewModel.this.result = RESULT_ERROR;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A failure midway still returns the tables parsed before it. loadData
                    // replaces them only when a stored copy exists.
                    TarrViewModel.this.result=RESULT_ERROR;
                }

                return parsedData;
            }
        }.start();
    }

    /**
     * Without this reset, a stale failure code would send a good reply to the stored copy and skip
     * saving it.
     */
    public void reload(){
        result=RESULT_OK;
        loadData();
    }

    /**
     * Edits a copy of the list held by getData(); that list takes the change on the main thread
     * once the server has accepted it. Before the first load has posted a list nothing is sent
     * and "-1" is posted. An empty currentId replaces the table with the same id or appends it. A
     * non-empty currentId replaces the entry with that id, and the table is not added if no entry
     * has that id.
     */
    public void sendTableToServer(String imei, Table table, String currentId){
        Logger.v(Tag, "Send table to server", false);
        new Thread(()->{
            // This local variable hides the field and holds the server code. It stays 0 when the
            // reply cannot be parsed.
            int result = 0;
            ArrayList<Table> shown = getData().getValue();
            if (shown == null){
                sendData.postValue("-1");
                return;
            }
            ArrayList<Table> data = new ArrayList<>(shown);

            boolean is_found = false;
            int foundIndex=0;
            // Example with shown ids "1" and "2". An empty currentId with a table whose id is "2"
            // gives [1, new]. currentId "1" with a table whose id is "3" gives [new, 2], so a
            // table can change its id and keep its position.
            if (currentId.length()==0) {
                for (int i = 0; i < data.size(); i++) {
                    Table item = data.get(i);
                    if (item.getId().equals(table.getId())) {
                        is_found = true;
                        foundIndex = i;
                        break;
                    }
                }
                if (is_found) {
                    data.set(foundIndex, table);
                }else data.add(table);
            }else{
                for (int i=0;i<data.size();i++){
                    Table item = data.get(i);
                    if (item.getId().equals(currentId)) {
                        data.set(i, table);
                        break;
                    }
                }
            }

            // Sends the whole list, not just the changed table, to the imei passed in rather than
            // the model's own.
            String sendResult = Commons.sendTrackerTarTable(getApplication().getApplicationContext(), imei, data);
            Logger.v(Tag, "Send result: "+sendResult, false);
            if (sendResult != null && sendResult.length()!=0){
                try {
                    JSONArray array = new JSONArray(sendResult);
                    result = array.getJSONObject(0).getInt("result");
                    // Only code 1000 counts as accepted. Any other code is posted but leaves the
                    // shown list and result unchanged.
                    if (result==1000){
                        TarrViewModel.this.result=RESULT_OK;
                        showAccepted(shown, data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else result = -1;
            sendData.postValue(String.valueOf(result));
        }).start();
    }

    public void deleteTable(String imei, Table table){
        Logger.v(Tag, "Deleting notify. Send parameter to server", false);
        new Thread(()->{
            int result = 0;
            // The table is removed from a copy; the shown list loses it on the main thread once
            // the server has accepted the change.
            ArrayList<Table> shown = getData().getValue();
            ArrayList<Table> data = new ArrayList<>(shown);
            // Removes only the first table with the same id. If none matches, the unchanged list
            // is still sent.
            for (int i=0;i<data.size();i++){
                Table item = data.get(i);
                if (item.getId().equals(table.getId())){
                    data.remove(i);
                    break;
                }
            }

            String sendResult = Commons.sendTrackerTarTable(getApplication().getApplicationContext(), imei, data);
            Logger.v(Tag, "Send result: "+sendResult, false);
            if (sendResult != null && sendResult.length()!=0){
                try {
                    JSONArray array = new JSONArray(sendResult);
                    result = array.getJSONObject(0).getInt("result");
                    if (result==1000){
                        // An accepted delete that leaves no tables sets RESULT_EMPTY, the same
                        // code an empty reply gives on load.
                        if (data.size()!=0){
                            TarrViewModel.this.result = RESULT_OK;
                        }else TarrViewModel.this.result = RESULT_EMPTY;
                        showAccepted(shown, data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else result = -1;
            sendData.postValue(String.valueOf(result));
        }).start();
    }

    public void importRowsFromFile(String path){
        new Thread(()->{
            importResult=0;
            File file=null;
            try {
                // new File(URI) needs a file URI. A string that is not a valid URI leaves file
                // null and ends as importResult 1.
                file = new File(new URI(path));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            if (file == null || !file.exists()){
                // The code is set before the post, so an observer that reads getImportResult on
                // delivery sees it.
                importResult=1;
                importData.postValue(new ArrayList<Row>());
            }else{
                String line;
                ArrayList<String> lines=new ArrayList<>();
                try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                    while ((line = br.readLine()) != null){
                        lines.add(line);
                    }
                } catch (IOException e) {
                    importResult=1;
                    importData.postValue(new ArrayList<Row>());
                    return;
                }
                // An empty file posts an empty list.
                if (lines.size()==0) {
                    importData.postValue(new ArrayList<Row>());
                    return;
                }
                ArrayList<Row> rows = new ArrayList<>();
                for (String l : lines){
                    // Each line must split on ";" into exactly two parts, realValue and viewValue.
                    // split drops trailing empty parts, so "k;" gives one part and fails with
                    // importResult 2, while ";v" gives "" and "v" and is accepted. One bad line
                    // discards the whole file.
                    String[] data = l.split(";");
                    if (data.length != 2){
                        importResult=2;
                        importData.postValue(new ArrayList<Row>());
                        return;
                    }else{
                        rows.add(new Row(data[0], data[1]));
                    }
                }
                importData.postValue(rows);
            }
        }).start();
    }

    /**
     * Follows the same line rules and codes as the path variant but reads through the content
     * resolver. A null or missing document gives importResult 1.
     */
    public void importRowsFromFile(DocumentFile documentFile){
        new Thread(()->{
            importResult=0;
            if (documentFile == null || !documentFile.exists()){
                importResult=1;
                importData.postValue(new ArrayList<Row>());
            }else{
                String line;
                ArrayList<String> lines=new ArrayList<>();
                try (InputStream in = getApplication().getContentResolver().openInputStream(documentFile.getUri());
                     BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
                    while ((line = br.readLine()) != null){
                        lines.add(line);
                    }
                } catch (IOException e) {
                    importResult=1;
                    importData.postValue(new ArrayList<Row>());
                    return;
                }
                if (lines.size()==0) {
                    importData.postValue(new ArrayList<Row>());
                    return;
                }
                ArrayList<Row> rows = new ArrayList<>();
                for (String l : lines){
                    String[] data = l.split(";");
                    if (data.length != 2){
                        importResult=2;
                        importData.postValue(new ArrayList<Row>());
                        return;
                    }else{
                        rows.add(new Row(data[0], data[1]));
                    }
                }
                importData.postValue(rows);
            }
        }).start();
    }

    public static TarrViewModel getInstance() {
        return instance;
    }

    public LiveData<ArrayList<Table>> getData() {
        return listLiveData;
    }

    /** The shown list takes the accepted change on the main thread, where setValue must run. */
    private void showAccepted(ArrayList<Table> shown, ArrayList<Table> changed){
        new Handler(Looper.getMainLooper()).post(() -> {
            // The LiveData's own list object is refilled and set again, so observers get the same
            // instance with the new contents.
            shown.clear();
            shown.addAll(changed);
            listLiveData.setValue(shown);
        });
    }
    public MutableLiveData<ArrayList<Row>> getImportData(){
        return importData;
    }

    public int getImportResult(){
        // Reading resets the code to 0, so each import outcome is reported once.
        int result = importResult;
        importResult=0;
        return result;
    }

    public int getResult() {
        return result;
    }

    public MutableLiveData<String> getSendData() {
        return sendData;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * One tracker table. Its id is the key under "data" in the reply, its name is the "n" value,
     * and its rows come from the "t" object.
     */
    public static class Table{
        private String id, name;

        private ArrayList<Row> rows;

        public Table(String id, String name){
            this.id = id;
            this.name = name;
            this.rows=new ArrayList<>();
        }

        /**
         * Keeps the given list itself, not a copy.
         */
        public Table(String id, String name, ArrayList<Row> rows){
            this.id = id;
            this.name = name;
            this.rows = rows;
        }

        public Table(){
            this.id = "";
            this.name = "";
            this.rows = new ArrayList<>();
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public ArrayList<Row> getRows() {
            return rows;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRows(ArrayList<Row> rows) {
            this.rows = rows;
        }
    }

    public static class Row{
        /**
         * realValue is the key of a "t" entry or the first field of an imported line. viewValue is
         * that entry's value or the second field.
         */
        private String realValue, viewValue;

        public Row(String realValue, String viewValue){
            this.realValue = realValue;
            this.viewValue = viewValue;
        }

        public String getRealValue() {
            return realValue;
        }

        public String getViewValue() {
            return viewValue;
        }

        public void setRealValue(String realValue) {
            this.realValue = realValue;
        }

        public void setViewValue(String viewValue) {
            this.viewValue = viewValue;
        }
    }

    public static class TarrViewModelFactory implements ViewModelProvider.Factory {

        private Application mApplication;
        private String imei;

        public TarrViewModelFactory(@NonNull Application application, String imei) {
            mApplication = application;
            this.imei = imei;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is not checked. Each call builds a new TarrViewModel for the stored imei
            // and casts it to T.
            return (T) new TarrViewModel(mApplication, imei);
        }
    }
}
