/*
 * Stand-in for the XN customer-service chat (its SDK and service aren't available here): a screen
 * that says what it stands for.
 */
package stub.xn;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class XNChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("在线客服（XN 客服聊天的替身）");
        setContentView(text);
    }
}
