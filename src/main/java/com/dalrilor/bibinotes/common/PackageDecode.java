/*
 * An empty public class with no fields or methods.
 */
package com.dalrilor.bibinotes.common;

public class PackageDecode {
}
