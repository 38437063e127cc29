/*
 * Reads and writes FayeExtension as a JSON object through Jackson streaming. parse hands each
 * field's value to parseField, which fills the four string fields and passes any other name to the
 * Extension mapper. serialize writes the non-null strings, then lets that mapper add the inherited
 * fields inside the same object.
 */
package com.calmevel.morecore.network.im;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

import org.mariotaku.okfaye.Extension;

public final class FayeExtension$$JsonObjectMapper extends JsonMapper<FayeExtension> {
  /**
   * Mapper for the Extension superclass, used for the inherited fields.
   */
  private static final JsonMapper<Extension> parentObjectMapper = LoganSquare.mapperFor(Extension.class);
  
  @Override
  public FayeExtension parse(JsonParser jsonParser) throws IOException {
    FayeExtension instance = new FayeExtension();
    // A fresh parser has no current token yet, so it is advanced once before checking for the
    // opening brace.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object, such as null or an array, is skipped whole and yields null
    // instead of an instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any object or array value that parseField left unread, so the loop resumes at the
      // next field name.
      jsonParser.skipChildren();
    }
    return instance;
  }
  
  @Override
  public void parseField(FayeExtension instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("access_token".equals(fieldName)) {
      instance.accessToken = jsonParser.getValueAsString(null);
    }
    else if ("identifier".equals(fieldName)) {
      instance.identifier = jsonParser.getValueAsString(null);
    }
    else if ("space_id".equals(fieldName)) {
      instance.space_id = jsonParser.getValueAsString(null);
    }
    else if ("version".equals(fieldName)) {
      instance.version = jsonParser.getValueAsString(null);
    }
    else {
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }
  
  @Override
  public void serialize(FayeExtension object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.accessToken != null) {
      jsonGenerator.writeStringField("access_token", object.accessToken);
    }
    if (object.identifier != null) {
      jsonGenerator.writeStringField("identifier", object.identifier);
    }
    if (object.space_id != null) {
      jsonGenerator.writeStringField("space_id", object.space_id);
    }
    if (object.version != null) {
      jsonGenerator.writeStringField("version", object.version);
    }
    // Passing false keeps the parent's fields in this object instead of a nested one.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
