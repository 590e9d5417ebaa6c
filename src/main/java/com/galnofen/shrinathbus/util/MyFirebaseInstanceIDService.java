/*
 * Subclasses Firebase's instance ID service without overriding any of its behaviour.
 */
package com.galnofen.shrinathbus.util;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
}
