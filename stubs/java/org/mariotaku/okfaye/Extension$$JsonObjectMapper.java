// Stand-in for org.mariotaku.okfaye (the OkFaye client, served by no registry): the LoganSquare
// mapper of Extension, which has no fields of its own.
package org.mariotaku.okfaye;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Extension$$JsonObjectMapper extends JsonMapper<Extension> {

    @Override
    public Extension parse(JsonParser jsonParser) throws IOException {
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            jsonParser.nextToken();
            jsonParser.skipChildren();
        }
        return new Extension();
    }

    @Override
    public void parseField(Extension instance, String fieldName, JsonParser jsonParser) throws IOException {
    }

    @Override
    public void serialize(Extension object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
            jsonGenerator.writeEndObject();
        }
    }
}
