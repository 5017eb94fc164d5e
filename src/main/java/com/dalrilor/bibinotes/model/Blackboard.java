/*
 * Declares Blackboard as an empty class with no state or behavior.
 */
package com.dalrilor.bibinotes.model;

public class Blackboard {
}
