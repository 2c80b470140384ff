package com.freshchat.consumer.sdk.beans;

/**
 * Stand-in for the chat SDK's quick reply options: the two choices the bottom sheets branch on.
 */
public class QuickReplyOptions {

  /** Whether a tap sends one option at once or adds it to a selection sent later. */
  public enum DropdownType { SINGLE_SELECT, MULTI_SELECT }

  /** Whether the options are dropdown items or checked buttons. */
  public enum QuickReplyMessageType { DROPDOWN, MULTI_SELECT_BUTTONS }
}
