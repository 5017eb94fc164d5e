/*
 * Declares an empty utility class with no members.
 */
package com.dalrilor.bibinotes.common;

public class WebServerUtil {}
