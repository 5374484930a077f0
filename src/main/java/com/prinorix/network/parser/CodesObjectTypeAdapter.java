/*
 * Gson adapter that picks the concrete CODESObject class from each JSON object's type field. It
 * hands reading and writing to an adapter for that class from the factory. Reading parses the
 * object into a tree first, so type and cue_type can be checked before a class is chosen.
 * Notification packages also lose their user field before the delegate builds the model.
 */
package com.prinorix.network.parser;

import com.prinorix.entity.CODESObject;
import com.prinorix.entity.cues.Cue;
import com.prinorix.entity.cues.Loop;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

class CodesObjectTypeAdapter extends TypeAdapter<CODESObject> {
	private static final String PARAM_TYPE = "type";
	private static final String PARAM_CUE_TYPE = "cue_type";

	private final CodesObjectTypeAdapterFactory adapterFactory;

	CodesObjectTypeAdapter(CodesObjectTypeAdapterFactory adapterFactory) {
		this.adapterFactory = adapterFactory;
	}

	@Override
	public void write(JsonWriter out, CODESObject value)
		throws IOException {
		if (value != null) {
			// The concrete class comes from the object's own type, not from the declared
			// CODESObject type.
			Class modelClass = value.getType().getModelClass();
			adapterFactory.getDelegateAdapter(TypeToken.get(modelClass)).write(out, value);
		} else {
			out.nullValue();
		}
	}

	@Override
	public CODESObject read(JsonReader in) throws IOException {
		// The whole object is read into a tree so its fields can be inspected and edited before
		// parsing; a non-object value fails in getAsJsonObject.
		JsonElement jsonElement = new JsonParser().parse(in);

		JsonElement type = jsonElement.getAsJsonObject().get(PARAM_TYPE);
        if (type == null) {
            throw new IllegalArgumentException("tried to parse an object that doesn't have a type");
        }
        String typename = type.getAsString();

        // A type with no known model class is rejected rather than parsed as a base object.
        Class<? extends CODESObject> objectClass = getObjectClass(jsonElement, typename);
        if (objectClass == null) {
            throw new IllegalArgumentException("encountered unknown CodesObject type: " + typename);
        }

        // Runs on the tree before the delegate parses it, so removed user fields never reach the
        // model.
        checkNotification(jsonElement);
		return (CODESObject) adapterFactory.getDelegateAdapter(TypeToken.get(objectClass)).fromJsonTree(jsonElement);
	}

    private Class<? extends CODESObject> getObjectClass(JsonElement jsonElement, String typename) {
        Class<? extends CODESObject> objectClass;
        if ("cue".equals(typename)) {
            JsonElement cueType = jsonElement.getAsJsonObject().get(PARAM_CUE_TYPE);
            if (cueType == null) {
                throw new IllegalArgumentException("tried to parse a cue object that doesn't have a cue_type");
            }
            // A cue_type of "loop" selects Loop; every other value, such as "midroll", selects
            // Cue.
            objectClass = "loop".equals(cueType.getAsString()) ?
                Loop.class : Cue.class;
        } else {
            objectClass = CODESObject.ObjectType.findModelClassByTypename(typename);
        }

        return objectClass;
    }

    // Notifications have the user field removed from their packages before being parsed
    private void checkNotification(JsonElement jsonElement) {
        if (!jsonElement.isJsonObject()) {
            return;
        }

        JsonElement type = jsonElement.getAsJsonObject().get(PARAM_TYPE);
        if (type == null) {
            return;
        }

        String typename = type.getAsString();

        if ("notification".equals(typename)) {
            removeUserFieldFromNotification(jsonElement);
        }
    }

    private void removeUserFieldFromNotification(JsonElement jsonElement) {
        JsonElement packagesElement = jsonElement.getAsJsonObject().get("packages");
        // Missing or non-array packages leave the tree untouched; non-object entries are skipped
        // below.
        if (packagesElement == null || !packagesElement.isJsonArray()) {
            return;
        }

        JsonArray array = packagesElement.getAsJsonArray();
        for (int i = 0; i < array.size(); i++) {
            JsonElement element = array.get(i);
            if (element == null || !element.isJsonObject()) {
                continue;
            }

            element.getAsJsonObject().remove("user");
        }
    }
}
