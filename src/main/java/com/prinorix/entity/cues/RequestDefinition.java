/*
 * Network request description held by CueRequest and exposed through NetworkRequest: endpoint,
 * method, parameters, file parameters, plus title, type, style and the authenticated and
 * localStore flags. getParameters converts the JSON parameter values to strings and passes the new
 * map to RequestModifyHelper.processParameters before returning it.
 */
package com.prinorix.entity.cues;

import com.prinorix.manager.configuration.NetworkRequest;
import com.prinorix.network.request.RequestModifyHelper;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

public final class RequestDefinition implements NetworkRequest {

    private String title;
    private String type;
    private String endpoint;
    private String method;
    private Map<String, JsonElement> parameters;
    private Map<String, String> fileParameters;
    private String style;
    private Boolean authenticated;
    private Boolean localStore;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    @Override
    public String getEndpoint() {

        return endpoint;
    }

    @Override
    public String getMethod() {

        return method;
    }

    @Override
    public Map<String, String> getParameters() {

        // A null parameters field becomes an empty map, and a new map is built on every call, so
        // processParameters never changes the stored JSON values.
        Map<String, JsonElement> source = this.parameters != null ? this.parameters : new HashMap<String, JsonElement>();
        Map<String, String> parameters = StreamSupport.stream(source.entrySet())
            .collect(Collectors.toMap(Map.Entry::getKey, p -> parseValue(p.getValue())));
        RequestModifyHelper.processParameters(parameters);

        return parameters;
    }

    private String parseValue(JsonElement value) {

        // Primitives give their plain text, so the JSON string "abc" becomes abc and the number 5
        // becomes "5". Arrays and objects give their JSON text, e.g. "[1,2]".
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    @Override
    public Map<String, String> getExtendedParameters() {

        // Returns the stored file parameters map itself, which may be null.
        return fileParameters;
    }

    @Override
    public boolean isValid() {

        return true;
    }

    public Map<String, String> getFileParameters() {
        return fileParameters;
    }

    public String getStyle() {
        return style;
    }

    public Boolean getAuthenticated() {
        return authenticated;
    }

    public Boolean getLocalStore() {
        return localStore;
    }

}
