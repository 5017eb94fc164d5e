/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalrilor.bibinotes.view;

public class AndView {
}
