package com.sybetix.android.database.model;

/** An entity whose key is a Long row id. */
interface LongKeyed {
    Long getId();

    void setId(Long id);
}
