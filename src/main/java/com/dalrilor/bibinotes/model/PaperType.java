/*
 * Declares an enum with no constants, so no value of it can exist.
 */
package com.dalrilor.bibinotes.model;

public enum PaperType {
    ;
}
