/*
 * Stand-in for Firebase Realtime Database's DatabaseError. The tree is held in this process, so
 * no read is ever cancelled and none is made.
 */
package com.google.firebase.database;

public class DatabaseError {
}
