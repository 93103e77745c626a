package com.jalnorio.messages;

/**
 * Something a dispatcher reports about the stream itself rather than one of its messages, such as
 * the stream header.
 */
public abstract class Event {
}
