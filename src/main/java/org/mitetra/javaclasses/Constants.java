/*
 * Defines eight string constants under one shared prefix that name player events: previous, pause,
 * next, stop, play, error, exhausted and start.
 */
package org.mitetra.javaclasses;

public class Constants {

    public static final String NOTIFY_PREVIOUS = "org.mitetra.previous";
    public static final String NOTIFY_PAUSE = "org.mitetra.pause";
    public static final String NOTIFY_NEXT = "org.mitetra.next";
    public static final String NOTIFY_STOP = "org.mitetra.stop";
    public static final String NOTIFY_PLAY = "org.mitetra.play";
    public static final String NOTIFY_ERROR = "org.mitetra.error";
    public static final String NOTIFY_EXHAUSTED = "org.mitetra.exhausted";
    public static final String NOTIFY_START = "org.mitetra.start";

}
