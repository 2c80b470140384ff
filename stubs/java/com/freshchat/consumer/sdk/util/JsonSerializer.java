package com.freshchat.consumer.sdk.util;

import com.freshchat.consumer.sdk.beans.fragment.MessageFragment;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Stand-in for the chat SDK's JSON serializer: hands on to Gson. A MessageFragment is read back as
 * the subclass its fragmentType names, so a fragment list keeps its kinds.
 */
public final class JsonSerializer {

  private static final JsonSerializer INSTANCE = new JsonSerializer();

  private final Gson gson = new GsonBuilder()
      .registerTypeAdapter(MessageFragment.class,
          (JsonDeserializer<MessageFragment>) (json, type, context) -> {
            final String kind = json.getAsJsonObject().get("fragmentType").getAsString();
            try {
              return context.deserialize(json, Class.forName(
                  MessageFragment.class.getPackage().getName() + "." + kind));
            } catch (ClassNotFoundException e) {
              throw new JsonParseException("Unknown fragment type " + kind, e);
            }
          })
      .create();

  public static JsonSerializer getInstance() {
    return INSTANCE;
  }

  public String toJson(final Object value) {
    return gson.toJson(value);
  }

  public <T> T fromJson(final String json, final Type type) {
    return gson.fromJson(json, type);
  }
}
