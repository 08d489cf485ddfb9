/*
 * An empty class with no fields, methods or behaviour of its own.
 */
package com.evvalio.appinbox.service;

public class GCMIntentService {
}
