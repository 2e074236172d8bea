/*
 * Stand-in for ARCore, which no registry reachable here serves and which needs a phone's camera:
 * only the members the app calls, acting as a device that has ARCore and tracks.
 */
package com.google.ar.core;

/**
 * The session's default configuration; it holds no settings.
 */
public class Config {

    /**
     * Ignores the session.
     */
    public Config(Session session) {
    }
}
