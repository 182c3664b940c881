/*
 * Declares an empty subclass that adds no members of its own.
 */
package com.garnotra.ec.pluseoliveyoung.app.main.push;

import com.google.firebase.iid.n;

public class FirebaseInstanceIDService extends n {

}
