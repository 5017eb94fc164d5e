/*
 * Declares an empty final class with no fields, constructors or methods of its own.
 */
package com.dalrilor.bibinotes.andserver.plugin.generator;

public final class Rbsrbswxgj {

}
