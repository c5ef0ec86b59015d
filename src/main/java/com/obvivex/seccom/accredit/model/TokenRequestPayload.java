/*
 * Builds the JSON body for a token request from a relying-party user name, a tenant id and a facet
 * id. Chained setters can change the fields before toPayload serializes them with Gson.
 */
package com.obvivex.seccom.accredit.model;

import com.google.gson.Gson;
import com.obvivex.seccom.StringChecks;

/**
 * 用于内部token服务的请求参数模型
 * 
 *
 */
public class TokenRequestPayload {
    public String rpUsername;
    public String tenantId;
    public String facetId;

    public TokenRequestPayload(String rpUsername, String tenantId, String facetId) {
        this.rpUsername = rpUsername;
        this.tenantId = tenantId;
        // Only the constructor applies the "mdm" default; setTenantId stores whatever it is given.
        if (StringChecks.isEmpty(this.tenantId)) {
            this.tenantId = "mdm";
        }
        this.facetId = facetId;
    }

    public TokenRequestPayload setFacetId(String facetId) {
        this.facetId = facetId;
        return this;
    }

    public TokenRequestPayload setRpUsername(String rpUsername) {
        this.rpUsername = rpUsername;
        return this;
    }

    public TokenRequestPayload setTenantId(String tenantId) {
        this.tenantId = tenantId;
        return this;
    }

    /**
     * A default Gson instance skips null fields, so an unset field is absent from the JSON.
     */
    public String toPayload() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
