/*
 * Converts the Report and ReportFile values Room cannot store directly to TEXT and back, all
 * through one shared Gson whose number strategy picks the Java type of every number in the fields
 * map. Writers pass null through as a NULL column, while readers always hand back a collection, so
 * null does not round-trip. FieldsJsonAdapter reuses the same Gson, so fields passed through Gson
 * elsewhere read back exactly as fields read from a row.
 */
package com.app.rtt.reports.dao;

import androidx.room.TypeConverter;

import com.app.rtt.reports.Report;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.ToNumberStrategy;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room type converters of {@link ReportDb}: the columns Report and ReportFile cannot store as they
 * are go to TEXT. The tracker-id sets and the fields map are Gson JSON, the report type is its enum
 * name.
 *
 * The fields map keeps its value types as ReportViewModel reads them: Boolean stays Boolean (the
 * `(boolean)` casts), String stays String (the `(String)` cast of stat_obj_assinged), and a number
 * comes back by its JSON text: a whole number as Integer (Long beyond the int range), anything with
 * a fraction or exponent as Double. So Integer and Double round-trip unchanged and
 * `Integer.parseInt(String.valueOf(v))` still works, where Gson's default would give Double ("1.0").
 * Long values in the int range come back as Integer, Float as Double, and a List or Set value as an
 * ArrayList.
 */
public class ReportConverters {
    /**
     * Gson builds the concrete HashSet and HashMap named in these tokens, so a JSON array with a
     * repeated string reads back as a set with one entry for it.
     */
    private static final Type STRING_SET = new TypeToken<HashSet<String>>() {}.getType();
    private static final Type FIELDS_MAP = new TypeToken<HashMap<String, Object>>() {}.getType();

    /** Whole numbers as Integer (or Long), others as Double, chosen by the JSON text. */
    static final ToNumberStrategy INT_LONG_OR_DOUBLE = new ToNumberStrategy() {
        @Override
        public Number readNumber(JsonReader in) throws IOException {
            String text = in.nextString();
            // The choice follows the JSON text, not the value: with no '.', 'e' or 'E', "42"
            // becomes Integer 42, and "3000000000" passes Long.parseLong but exceeds
            // Integer.MAX_VALUE, so it stays a Long.
            if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
                try {
                    long value = Long.parseLong(text);
                    if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
                        return (int) value;
                    }
                    return value;
                } catch (NumberFormatException e) {
                    return new BigDecimal(text);
                }
            }
            // Any fraction or exponent goes to Double: "2.0" gives 2.0 and "1e3" gives 1000.0,
            // never an Integer.
            return Double.parseDouble(text);
        }
    };

    /**
     * The object-to-number strategy applies only where Gson's target type is Object, which here
     * means the values of the fields map; set elements are strings and are not affected.
     */
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(INT_LONG_OR_DOUBLE)
            .create();

    @TypeConverter
    public static String fromStringSet(Set<String> set) {
        return set == null ? null : GSON.toJson(set);
    }

    /** A NULL column gives an empty set, as Report and ReportFile start with. */
    @TypeConverter
    public static Set<String> toStringSet(String json) {
        // A NULL column and the JSON text null both leave set null, and both end as a new empty
        // HashSet.
        Set<String> set = json == null ? null : GSON.<Set<String>>fromJson(json, STRING_SET);
        return set == null ? new HashSet<>() : set;
    }

    @TypeConverter
    public static String fromReportType(Report.ReportType type) {
        return type == null ? null : type.name();
    }

    @TypeConverter
    public static Report.ReportType toReportType(String name) {
        // valueOf matches the exact constant name and throws IllegalArgumentException for any
        // other text, so a stored name must still exist in Report.ReportType.
        return name == null ? null : Report.ReportType.valueOf(name);
    }

    @TypeConverter
    public static String fromFields(HashMap<String, ?> fields) {
        // Map values are written by their runtime class, and an entry whose value is null is
        // dropped, since Gson omits null map values by default.
        return fields == null ? null : GSON.toJson(fields);
    }

    /** A NULL column gives an empty map, as Report starts with. */
    @TypeConverter
    public static HashMap<String, Object> toFields(String json) {
        HashMap<String, Object> fields = json == null ? null : GSON.<HashMap<String, Object>>fromJson(json, FIELDS_MAP);
        return fields == null ? new HashMap<>() : fields;
    }

    /**
     * Report.fields through Gson (the template import and the worker's input): the same value
     * types as the database column.
     */
    public static class FieldsJsonAdapter implements JsonSerializer<HashMap<String, ?>>, JsonDeserializer<HashMap<String, ?>> {
        @Override
        public JsonElement serialize(HashMap<String, ?> fields, Type type, JsonSerializationContext context) {
            return GSON.toJsonTree(fields);
        }

        @Override
        public HashMap<String, ?> deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            // Ignores the context and reads with GSON, so numbers get the same Integer, Long,
            // BigDecimal or Double choice as values read from the database.
            return GSON.fromJson(json, FIELDS_MAP);
        }
    }
}
