/*
 * Lets Gson store IComponentUI values polymorphically by wrapping each one as an object with a
 * "type" key and a "properties" key. The "type" key holds the concrete class's simple name and
 * "properties" holds its fields. serialize writes that shape; deserialize reads it back, resolving
 * the name to a class by reflection and handing the properties to the context for that class.
 */
package com.belneria.spad.spadmobile.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belneria.spad.spadmobile.UI.IComponentUI;

import java.lang.reflect.Type;

public class IComponentUIAdapter implements JsonSerializer<IComponentUI>, JsonDeserializer<IComponentUI>  {

    @Override
    public IComponentUI deserialize(JsonElement json, Type typeOfT,
                                          JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        // A missing "type" key makes get return null, so this line fails before any class lookup.
        String type = jsonObject.get("type").getAsString();
        JsonElement element = jsonObject.get("properties");
        try {
            // Types resolve only inside IComponentUI's package, so a serialized class must live
            // there to be read back.
            String currentPackageName = IComponentUI.class.getPackage().getName();
            return context.deserialize(element,
                    Class.forName(currentPackageName + "." + type));
        } catch (ClassNotFoundException cnfe) {
            throw new JsonParseException("Unknown element type: " + type, cnfe);
        }
    }

    @Override
    public JsonElement serialize(IComponentUI iComponentUI, Type type, JsonSerializationContext context) {
        JsonObject result = new JsonObject();
        result.add("type", new JsonPrimitive(iComponentUI.getClass().getSimpleName()));
        // Passing the runtime class rather than the interface type makes the context serialize the
        // concrete object's own fields.
        result.add("properties", context.serialize(iComponentUI, iComponentUI.getClass()));
        return result;
    }
}
