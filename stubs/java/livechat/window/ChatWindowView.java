// Stand-in for the live chat window (a chat service, not rebuilt here): a plain view that shows which
// chat it would open (licence, group) and for whom (visitor name and email).
package livechat.window;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ChatWindowView extends FrameLayout {
    private final TextView window;

    public ChatWindowView(Context context) {
        super(context);
        window = new TextView(context);
        window.setGravity(Gravity.CENTER);
        window.setTextColor(Color.BLACK);
        window.setBackgroundColor(Color.WHITE);
        window.setVisibility(View.GONE);
        addView(window, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setUpWindow(String licenceId, String groupId, String visitorName, String visitorEmail) {
        window.setText("Live chat " + licenceId + " / group " + groupId + "\n" + visitorName + " <" + visitorEmail + ">");
    }

    public void showChatWindow() {
        window.setVisibility(View.VISIBLE);
    }
}
