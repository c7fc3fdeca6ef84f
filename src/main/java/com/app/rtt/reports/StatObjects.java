/*
 * Parses a statistics response given as a JSON array: element 0 holds an object with result, and
 * when result equals RESULT_OK and the array has exactly three elements, element 1 holds the count
 * n and element 2 the object list as JSON text that Gson turns into StatObject items. Parse
 * failures and missing input are recorded in result rather than thrown, and the string constructor
 * leaves list non-null.
 */
package com.app.rtt.reports;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatObjects {

    public static final int RESULT_OK = 1000;
    public static final int REQUEST_IS_NULL_OR_EMPTY = -1;
    public static final int REQUEST_PARSING_ERROR = -2;

    private int result;
    private int objectsCount;

    private List<StatObject> list;

    public StatObjects(String request){

        if(request != null && request.isEmpty() == false) {
            try {
                JSONArray jsonArray = new JSONArray(request);
                // An empty array leaves result at 0, which is not RESULT_OK, so nothing more is
                // read.
                if (jsonArray.length() != 0) {
                    JSONObject resultObject = jsonArray.getJSONObject(0);
                    result = resultObject.getInt("result");
                }

                if (result == RESULT_OK) {

                    if(jsonArray.length() == 3) {
                        JSONObject lengthObject = jsonArray.getJSONObject(1);
                        objectsCount = lengthObject.getInt("n");

                        String json = jsonArray.getString(2);
                        if (!json.isEmpty())
                            list = new Gson().fromJson(json, new TypeToken<List<StatObject>>() {
                            }.getType());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result = REQUEST_PARSING_ERROR;
                objectsCount = 0;
            }
        }
        else {
            result = REQUEST_IS_NULL_OR_EMPTY;
            objectsCount = 0;
        }

        if(list == null)
            list = new ArrayList<>();
    }

    public StatObjects(int result, int objectsCount, List<StatObject> list) {
        this.result = result;
        this.objectsCount = objectsCount;
        this.list = list;
    }

    /**
     * Returns null when number is not below the list size, e.g. 3 with a three-item list.
     */
    public StatObject getStatObject(int number){
        StatObject statObject = null;
        if(list != null){
            if(number < list.size()){
                statObject = list.get(number);
            }
        }
        return statObject;
    }

    public List<StatObject> getList() {
        return list;
    }

    public int getObjectsCount() {
        return objectsCount;
    }

    public int getResult() {
        return result;
    }
}
