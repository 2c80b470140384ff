package com.freshchat.consumer.sdk.beans.fragment;

/**
 * Stand-in for the chat SDK's message fragment: one part of a chat message. Its kind is the simple
 * name of its class, which JsonSerializer reads to restore the right subclass.
 */
public class MessageFragment {

  private String fragmentType = getClass().getSimpleName();
}
