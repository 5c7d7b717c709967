/*
 * Gson deserializer that picks the concrete action class from the numeric "t" member and then
 * hands the whole object back to Gson. It first rejects objects that lack any required member. It
 * then builds the class name from the application's package name and loads it by reflection.
 */
package word.search.lexicon.sanity.fund.common.nativeaction;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

import word.search.lexicon.sanity.fund.AppController;

/**
 * Json to custom classes converter
 */
public class NativeActionAdapter implements JsonDeserializer<NativeAction> {
    /**
     * These are the members that must appear in each action object: id, type, name and the option
     * object.
     */
    private static final String[] requiredKeys = {
            "i", "t", "n", "o"
    };

    @Override
    public NativeAction deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeAction(json, typeOfT, context);
    }

    public NativeAction deserializeAction(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jobj = json.getAsJsonObject();
        for (String key : requiredKeys) {
            if (!jobj.has(key)) {
                throw new JsonParseException(String.format("Required member not found: %s", key));
            }
        }

        JsonPrimitive typePrim = (JsonPrimitive) jobj.get("t");
        int type = typePrim.getAsInt();
        Class cls;
        try {
            switch (type) {
                case 1:
                    cls = Class.forName(String.format("%s.common.nativeaction.NativeActionUrl", AppController.getInstance().getPackageName()));
                    break;
                case 2:
                    cls = Class.forName(String.format("%s.common.nativeaction.NativeActionApp", AppController.getInstance().getPackageName()));
                    break;
                default:
                    // Any other type value ends in the catch below, so parsing fails with a
                    // JsonParseException.
                    cls = Class.forName("default");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new JsonParseException(e.getMessage());
        }

        // Gson fills the shared fields and that subclass's option here. The adapter is registered
        // for NativeAction exactly, so deserializing a subclass does not come back into this
        // method.
        return context.deserialize(json, cls);
    }
}
