/*
 * Hosts a chat window as the whole screen: it reads four strings from its intent under
 * RNLiveChatModule's keys, sets the window up with them, and then shows it.
 */
package com.brivato.livechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import livechat.window.ChatWindowView;

/** Opens the live chat window for the licence, group and customer that RNLiveChatModule hands in. */
public class LmsLiveChatView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ChatWindowView chatWindow = new ChatWindowView(this);
        chatWindow.setUpWindow(intent.getStringExtra(RNLiveChatModule.LIVE_CHAT_ID),
                intent.getStringExtra(RNLiveChatModule.GROUP_ID),
                intent.getStringExtra(RNLiveChatModule.CUST_NAME),
                intent.getStringExtra(RNLiveChatModule.CUST_EMAIL));
        setContentView(chatWindow);
        // Shown only after it is set up and attached as the content view.
        chatWindow.showChatWindow();
    }
}
