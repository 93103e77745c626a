package com.jalnorio.messages;

/**
 * A timed unit of a media stream, told apart by its type: 8 audio, 9 video, 18 script data.
 */
public abstract class Message {

    public abstract int getType();
}
