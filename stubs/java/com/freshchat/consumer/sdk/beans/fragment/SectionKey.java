package com.freshchat.consumer.sdk.beans.fragment;

/**
 * Stand-in for the chat SDK's section keys: names of the fragment groups a fragment holds.
 */
public enum SectionKey { BUTTON_CALLBACK }
