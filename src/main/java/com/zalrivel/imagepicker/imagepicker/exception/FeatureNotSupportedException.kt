/*
 * Throwable subclass, not an Exception, with a default unsupported-configuration message.
 */
package com.zalrivel.imagepicker.imagepicker.exception

class FeatureNotSupportedException(
    override val message: String = "This feature is not supported on your configuration device"
) : Throwable()
