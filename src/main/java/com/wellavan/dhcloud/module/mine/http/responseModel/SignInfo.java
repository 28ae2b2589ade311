/*
 * Plain holder for five signing-related strings with getters and setters. Unlike the response
 * classes beside it, it does not extend BaseResponse, so it carries no common response fields of
 * its own.
 */
package com.wellavan.dhcloud.module.mine.http.responseModel;

public class SignInfo {

    /**
     * Every field starts null and changes only through its setter, which stores the value as given
     * with no checks, so empty or null inputs pass straight through.
     */
    private String artificial_person;
    private String certificate_name;
    private String certificate_number;
    private String flow_id;
    private String legal_mobile;

    public String getArtificial_person() {
        return artificial_person;
    }

    public String getCertificate_name() {
        return certificate_name;
    }

    public String getCertificate_number() {
        return certificate_number;
    }

    public String getFlow_id() {
        return flow_id;
    }

    public String getLegal_mobile() {
        return legal_mobile;
    }

    public void setArtificial_person(String artificial_person) {
        this.artificial_person = artificial_person;
    }

    public void setCertificate_name(String certificate_name) {
        this.certificate_name = certificate_name;
    }

    public void setCertificate_number(String certificate_number) {
        this.certificate_number = certificate_number;
    }

    public void setFlow_id(String flow_id) {
        this.flow_id = flow_id;
    }

    public void setLegal_mobile(String legal_mobile) {
        this.legal_mobile = legal_mobile;
    }
}
