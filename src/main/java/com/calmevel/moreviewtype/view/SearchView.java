/*
 * A collapsible search bar. Tapping the left area opens it: the view tints its background, shows
 * the text field, asks for the keyboard, changes the right icon to a close icon and posts
 * SearchShowEvent(true). Every text change is sent to a SearchRunnable, which debounces it into
 * SearchEditEvent posts. closeSearch() undoes the open state, clears the text, restores a
 * caller-given right icon and posts SearchShowEvent(false). isSearch records which state the view
 * is in.
 */
package com.calmevel.moreviewtype.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.bus.SearchShowEvent;
import com.calmevel.moreviewtype.R;

public class SearchView extends FrameLayout {

    private EditText input;
    public FrameLayout leftLayout,
            rightLayout;
    private ImageView leftIcon,
            rightIcon;
    public boolean isSearch;
    private InputMethodManager inputMethodManager;
    private SearchRunnable searchRunnable;

    public SearchView(@NonNull Context context) {
        super(context);
        init(context);
        // The runnable is created after init() has attached the text watcher. This works because
        // the watcher only fires on a text change, which cannot happen during construction.
        searchRunnable = new SearchRunnable(true);
    }

    public SearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
        searchRunnable = new SearchRunnable(true);
    }

    public SearchView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        searchRunnable = new SearchRunnable(true);
    }

    private void init(Context context) {
        // The layout is inflated without a parent and then attached with addView(), so it receives
        // the default layout params of this FrameLayout.
        RelativeLayout searchView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.widget_view_search, null);
        input = searchView.findViewById(R.id.search_view_input);
        leftLayout = searchView.findViewById(R.id.search_view_left_layout);
        rightLayout = searchView.findViewById(R.id.search_view_right_layout);
        leftIcon = searchView.findViewById(R.id.search_view_left_icon);
        rightIcon = searchView.findViewById(R.id.search_view_right_icon);
        // Only the left area has built-in behaviour; the right area's handler ignores its own id
        // until a caller replaces it.
        leftLayout.setOnClickListener(searchViewClick);
        rightLayout.setOnClickListener(searchViewClick);
        // The field starts GONE, so the bar shows only its icons until openSearch() runs.
        input.setVisibility(GONE);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);//输入法管理类
        addView(searchView);
        input.addTextChangedListener(watcher);
    }

    /**
     * This replaces the built-in open-search handler, so tapping the left area will no longer call
     * openSearch().
     */
    public void setLeftLayoutOnClickListener(View.OnClickListener onClickListener) {
        leftLayout.setOnClickListener(onClickListener);
    }

    public void setRightLayoutOnClickListener(View.OnClickListener onClickListener) {
        rightLayout.setOnClickListener(onClickListener);
    }

    public void setLeftIcon(int icon, int color) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), icon);
        Drawable drawable = new BitmapDrawable(bitmap);
        // SRC_ATOP paints the colour only over the icon's non-transparent pixels, which recolours
        // the shape while keeping its outline.
        drawable.setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);
        leftIcon.setBackgroundDrawable(drawable);
    }

    public void setRightIcon(int icon, int color) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), icon);
        Drawable drawable = new BitmapDrawable(bitmap);
        drawable.setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);
        rightIcon.setBackgroundDrawable(drawable);
    }

    public void hideEdit(boolean isHide) {
        if (isHide) {
            // INVISIBLE keeps the field's space in the layout, unlike the GONE used by
            // closeSearch().
            input.setVisibility(INVISIBLE);
        } else {
            input.setVisibility(VISIBLE);
        }
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit, including clearing the field, becomes a debounced keyword push.
            searchRunnable.pushKeyWord(s.toString());
        }
    };

    private View.OnClickListener searchViewClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.search_view_left_layout) {//开启
                openSearch();
            }
        }
    };
///////////////////////////////////////////////////////////////////////////
// 自己方法
///////////////////////////////////////////////////////////////////////////

    private void openSearch() {
        setBackgroundColor(getResources().getColor(R.color.search_view_open));
        input.setVisibility(VISIBLE);
        input.requestFocus();
        // This toggles the soft keyboard rather than forcing it, so the result depends on whether
        // the keyboard is already shown.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        setRightIcon(R.mipmap.icon_close, R.color.black);
        isSearch = true;
        EventBus.getDefault().post(new SearchShowEvent(true));
    }

    public void closeSearch(int rightIcon) {
        // Colour 0 is fully transparent and removes the open-state tint.
        setBackgroundColor(0);
        inputMethodManager.hideSoftInputFromWindow(input.getApplicationWindowToken(), 0);
        // Clearing the text triggers the watcher, so an empty keyword is posted about 350 ms after
        // closing.
        input.setText("");
        input.setVisibility(GONE);
        // The caller passes the right icon to restore, because openSearch() replaced it with the
        // close icon.
        setRightIcon(rightIcon, R.color.black);
        isSearch = false;
        EventBus.getDefault().post(new SearchShowEvent(false));
    }

}
