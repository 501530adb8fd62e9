// Stand-in for the in-app billing library's upgrade screen: leads to the store and to the purchases made.
package com.litekite.inappbilling.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = StoreActivity.column(this);
        TextView title = new TextView(this);
        title.setText("Upgrade");
        title.setTextSize(22);
        layout.addView(title);
        addButton(layout, "Store", StoreActivity.class);
        addButton(layout, "View purchases", ViewPurchasesActivity.class);
        setContentView(layout);
    }

    private void addButton(LinearLayout layout, String text, Class<? extends Activity> screen) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> startActivity(new Intent(this, screen)));
        layout.addView(button);
    }
}
