/*
 * An empty model class with no fields, constructors or methods.
 */
package com.dalrilor.bibinotes.model;

public class ReceiveData {
}
