/*
 * Holds the server address, protocol, port and version as one SERVER row. ServerDao reads and
 * writes it, and LongKeyDao handles the Long id.
 */
package com.sybetix.android.database.model;

/** Server settings; only the first row is used. */
public class Server implements LongKeyed {
    /**
     * Null until the first insert; LongKeyDao then sets it to the new row id.
     */
    private Long id;
    private String address;
    private String protocol;
    /**
     * Boxed, so a NULL PORT column stays null rather than 0.
     */
    private Integer port;
    private String version;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
