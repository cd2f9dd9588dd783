/*
 * Builds its four child views in code, all sized from the action bar height: a centered title, a
 * back button at the start, and two mutually exclusive menu views at the end that share one click
 * handler. setStyle colors text and background, setMenuText or setMenuIcon picks the visible menu
 * view, and menuList decides whether a tap calls the listener directly or through a popup.
 */
package com.telsalia.fish.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.telsalia.fish.R;
import com.telsalia.fish.base.Function;

import java.util.List;

/**
 * 通用标题栏：返回键（关闭当前页）、标题、右侧菜单（文字或图标，图标可带弹出列表）
 */
public class CommonToolbar extends FrameLayout {

    private final ImageView back;
    private final TextView title;
    private final TextView menuText;
    private final ImageView menuIcon;
    /**
     * Null means a tap calls back position 0 directly; a non-null list means a popup is built from
     * it at tap time.
     */
    private List<String> menuList;
    private MenuItemClickListener menuItemClickListener;

    public CommonToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int height = getResources().getDimensionPixelSize(R.dimen.actionBarSize);

        title = new TextView(context);
        title.setTextSize(17);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setGravity(Gravity.CENTER);
        // Padding of height on both sides keeps the centered title clear of the square back button
        // and menu icon, each height wide; with a 56px bar, the text area is the full width minus
        // 112px.
        title.setPadding(height, 0, height, 0);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, height));

        back = new ImageView(context);
        back.setScaleType(ImageView.ScaleType.CENTER);
        back.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.abc_ic_ab_back_material));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context c = getContext();
                // The view's context may be a wrapper such as a theme wrapper; this unwraps base
                // contexts until an Activity appears, and if none does, the tap is ignored.
                while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                    c = ((ContextWrapper) c).getBaseContext();
                }
                if (c instanceof Activity) {
                    ((Activity) c).onBackPressed();
                }
            }
        });
        addView(back, new LayoutParams(height, height));

        View.OnClickListener menuClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuItemClickListener == null) return;
                // Text mode, or an icon set without items: the listener gets 0. Only null skips
                // the popup, so an empty list still opens one with no entries.
                if (menuList == null) {
                    menuItemClickListener.menuItemClick(0);
                    return;
                }
                PopupMenu popup = new PopupMenu(getContext(), v);
                for (int i = 0; i < menuList.size(); i++) {
                    // Item id equals the list index, so choosing the second of ["A","B"] reports 1
                    // through getItemId.
                    popup.getMenu().add(0, i, i, menuList.get(i));
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The field is read at tap time, so a listener swapped in while the popup
                        // is open gets the callback.
                        menuItemClickListener.menuItemClick(item.getItemId());
                        return true;
                    }
                });
                popup.show();
            }
        };
        menuText = new TextView(context);
        menuText.setTextSize(15);
        menuText.setGravity(Gravity.CENTER);
        menuText.setPadding(height / 4, 0, height / 4, 0);
        menuText.setVisibility(GONE);
        menuText.setOnClickListener(menuClick);
        addView(menuText, new LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.END));

        menuIcon = new ImageView(context);
        menuIcon.setScaleType(ImageView.ScaleType.CENTER);
        menuIcon.setVisibility(GONE);
        menuIcon.setOnClickListener(menuClick);
        // Shares the end slot with menuText; setMenuText and setMenuIcon each hide the other.
        addView(menuIcon, new LayoutParams(height, height, Gravity.END));

        setStyle("white", "");
    }

    /**
     * 沉浸式状态栏下，给状态栏留出高度
     */
    public void setFitsWindows(boolean fits) {
        // Replaces all padding, so the sides and bottom go to 0; children keep their fixed height
        // below the status-bar gap, which makes the bar that much taller.
        setPadding(0, fits ? Function.getStatusBarHeight(getContext()) : 0, 0, 0);
    }

    /**
     * textStyle："white" 白色文字，其它为黑色；bgColor：背景色，空为主题色，全透明色可用 getBackground().setAlpha 渐显主题色
     */
    public void setStyle(String textStyle, String bgColor) {
        int color = "white".equals(textStyle) ? Color.WHITE : Color.BLACK;
        title.setTextColor(color);
        menuText.setTextColor(color);
        back.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        int appColor = ContextCompat.getColor(getContext(), R.color.appStyleColor);
        // A non-empty text that Color.parseColor cannot read throws IllegalArgumentException.
        int bg = TextUtils.isEmpty(bgColor) ? appColor : Color.parseColor(bgColor);
        ColorDrawable background = new ColorDrawable(Color.alpha(bg) == 0 ? appColor : bg);
        background.setAlpha(Color.alpha(bg));
        // Every call installs a new drawable, so any alpha set earlier through getBackground() is
        // lost.
        setBackground(background);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setTitle(String text, int gravity) {
        title.setText(text);
        title.setGravity(gravity | Gravity.CENTER_VERTICAL);
    }

    public void setMenuText(String text) {
        menuText.setText(text);
        menuText.setVisibility(VISIBLE);
        menuIcon.setVisibility(GONE);
        menuList = null;
    }

    /**
     * resId 为 0 时用"更多"图标；items 不为空时点击弹出列表，回调所选序号
     */
    public void setMenuIcon(int resId, List<String> items) {
        if (resId == 0) {
            menuIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.abc_ic_menu_overflow_material));
            // The tint is copied from the title color at this moment, so call setStyle first; a
            // later setStyle does not retint the icon.
            menuIcon.setColorFilter(title.getCurrentTextColor(), PorterDuff.Mode.SRC_IN);
        } else {
            menuIcon.setImageResource(resId);
        }
        menuIcon.setVisibility(VISIBLE);
        menuText.setVisibility(GONE);
        menuList = items;
    }

    public void setMenuItemClickListener(MenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public interface MenuItemClickListener {
        void menuItemClick(int position);
    }
}
