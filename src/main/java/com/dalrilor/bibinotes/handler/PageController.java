/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalrilor.bibinotes.handler;

public class PageController {

}
