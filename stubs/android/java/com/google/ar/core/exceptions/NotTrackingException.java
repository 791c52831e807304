// Stand-in for ARCore's NotTrackingException (the stand-in Earth always tracks, so nothing throws it).
package com.google.ar.core.exceptions;

public class NotTrackingException extends IllegalStateException {
}
