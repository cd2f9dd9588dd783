/*
 * Nine-dot grid where a pattern is the sequence of tapped cell indices, stored per uid in the
 * private "pattern" preferences. Taps build the pattern string, and the confirm button runs
 * checkPattern. checkPattern either saves or accepts the pattern and finishes, or resets the grid
 * for another try. When the screen is destroyed without unlocking, outside a configuration change,
 * the cookie store is emptied.
 */
package com.telsalia.fish.activity.tool;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telsalia.fish.R;
import com.telsalia.fish.base.CookieStore;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.view.CommonToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Second step of a login whose account has the pattern lock on ("uid"). The pattern (the order the
 * nine dots are tapped) is kept on the device for that uid: the first time it is set, drawn twice;
 * later it must match. Leaving without unlocking drops the login cookies.
 */
public class PatternUnlockActivity extends AppCompatActivity {

    /**
     * One symbol per cell: ○ is free and ● is tapped. The adapter shows this list directly, so
     * every change needs notifyDataSetChanged.
     */
    private final List<String> dots = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView tips;
    private SharedPreferences prefs;
    /**
     * key is "pattern_" plus the uid extra, pattern holds the tapped indices in order, and first
     * keeps the first drawing while a new pattern is being set.
     */
    private String key, pattern = "", first;
    /**
     * Read by onDestroy to decide whether the login cookies stay.
     */
    private boolean unlocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_unlock);
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("图案解锁");
        tips = findViewById(R.id.tips);
        // String concatenation turns a missing uid into the text "null", so such calls share one
        // key.
        key = "pattern_" + getIntent().getStringExtra("uid");
        prefs = getSharedPreferences("pattern", MODE_PRIVATE);
        tips.setText(prefs.getString(key, null) == null ? "请设置解锁图案，至少连接4个点" : "请绘制解锁图案");

        for (int i = 0; i < 9; i++) {
            dots.add("○");
        }
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, dots);
        GridView patternGrid = findViewById(R.id.patternGrid);
        patternGrid.setAdapter(adapter);
        patternGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A cell counts only once, so pattern holds no repeated digit and at most 9 of
                // them; taps on 0, 4, 8, 5 give "0485".
                if (dots.get(position).equals("○")) {
                    dots.set(position, "●");
                    pattern += position;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        TextView positive = findViewById(R.id.positive);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPattern();
            }
        });
    }

    private void checkPattern() {
        String saved = prefs.getString(key, null);
        // With no saved pattern, the first valid drawing goes to first and a mismatching second
        // one clears it. With a saved pattern, any mismatch asks for a retry. The else branch
        // covers a second drawing equal to first and a drawing equal to the saved one, and stores
        // it in both cases.
        if (pattern.length() < 4) {
            Dialog.toast(this, "至少连接4个点");
        } else if (saved == null && first == null) {
            first = pattern;
            tips.setText("请再次绘制确认");
        } else if (saved == null && !first.equals(pattern)) {
            first = null;
            tips.setText("两次图案不一致，请重新设置");
        } else if (saved != null && !saved.equals(pattern)) {
            tips.setText("图案错误，请重试");
        } else {
            // unlocked is set before finish so that onDestroy keeps the cookies.
            prefs.edit().putString(key, pattern).apply();
            unlocked = true;
            Dialog.toast(this, "解锁成功");
            finish();
            return;
        }
        // Every branch but success falls through to here, clearing both the digits and the dots
        // for the next attempt.
        pattern = "";
        for (int i = 0; i < 9; i++) {
            dots.set(i, "○");
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Rotation and other recreations report isChangingConfigurations as true, so the login
        // survives them.
        if (!unlocked && !isChangingConfigurations()) {
            CookieStore.getInstance(this).getCookieStore().removeAll();
        }
        super.onDestroy();
    }
}
