/*
 * Declares an empty class with no fields, so only its type carries meaning.
 */
package com.dorsator.fispy.events;

public class InitialLoadEvent {
}
