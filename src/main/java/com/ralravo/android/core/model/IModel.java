package com.ralravo.android.core.model;

/** A singleton state holder that a controller works on. */
public interface IModel {
    void reset();
}
