/*
 * HTTP methods; RequestSigner puts the name first in its signed string.
 */
package com.garrora.speech.util;

public enum HttpMethod {
    POST
}
