/*
 * Adds four string fields to the Faye Extension (space id, identifier, access token and version),
 * each mapped to the JSON key named in its annotation.
 */
package com.calmevel.morecore.network.im;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import org.mariotaku.okfaye.Extension;

@JsonObject
public class FayeExtension extends Extension {
    @JsonField(name = "space_id")
    public String space_id;
    @JsonField(name = "identifier")
    public String identifier;
    @JsonField(name = "access_token")
    public String accessToken;
    @JsonField(name = "version")
    public String version;
}
