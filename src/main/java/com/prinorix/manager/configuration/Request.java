/*
 * Holds one network request described in the configuration plist: endpoint, HTTP method, parameter
 * maps and flags for authentication and local storage. Every instance reports itself valid.
 */
package com.prinorix.manager.configuration;

import com.prinorix.manager.configuration.plist.PListField;
import com.prinorix.network.request.RequestModifyHelper;

import java.util.Map;

public final class Request extends BaseConfigEntity implements NetworkRequest {
    @PListField("title")
    private String title;
    @PListField("type")
    private String type;

    @PListField("endpoint")
    private String endpoint;
    @PListField("method")
    private String method;
    @PListField(mapOf = String.class, value = "parameters")
    private Map<String, String> parameters;
    @PListField(mapOf = String.class, value = "file_parameters")
    private Map<String, String> fileParameters;
    @PListField("style")
    private String style;
    @PListField("authenticated")
    private Boolean authenticated;
    @PListField("local_store")
    private Boolean localStore;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Each call passes the stored map to RequestModifyHelper.processParameters before returning
     * that same map object, so any changes it makes land on this request's own parameters; a
     * missing map is returned as null.
     */
    public Map<String, String> getParameters() {
        if (parameters != null)
            RequestModifyHelper.processParameters(parameters);

        return parameters;
    }
    /**
     * Shares fileParameters with getFileParameters, so both return the same map.
     */
    public Map<String, String> getExtendedParameters() {
        return fileParameters;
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

    public Boolean getLocalStore() { return localStore; }

    @Override
    public boolean isValid() {
        return true;
    }
}
