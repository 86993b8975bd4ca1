/*
 * Styles a SearchView and its surrounding container with colours and hint text from a new
 * AppConfig, and wires keyboard behaviour before handing query events to the caller's listener.
 * Inner views are found by framework id names resolved at runtime. A click forces the soft
 * keyboard open and focuses the view, and losing query focus hides the keyboard again.
 */
package de.rennemex.mlfbase.utility;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.utility.config.AppConfig;

public class SearchViewUtils {

    public static void initSearch(SearchView.OnQueryTextListener onQueryTextListener,
                                  LinearLayout searchViewContainer,
                                  SearchView searchView) {
        // If either view is null, nothing is styled and no listener is attached, not even the
        // caller's query listener.
        if (searchViewContainer != null && searchView != null) {
            AppConfig appConfig = new AppConfig();
            searchViewContainer.setBackgroundColor(appConfig.getSearchBarFrameColor());
            LayoutUtils.setUnscaledPadding(searchViewContainer, -1, -1, 20, -1);

            // Passing the full "android:id/..." name with null type and package resolves the
            // framework's own id for the inner text field.
            EditText editText = searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
            editText.setBackgroundColor(appConfig.getSearchBarBackColor());
            editText.setTextColor(appConfig.getSearchBarFontColor());
            editText.setHint(appConfig.getSearchBarHintText());
            editText.setHintTextColor(appConfig.getSearchBarHintColor());

            ImageView icon = searchView.findViewById(App.getInstance().getResources().getIdentifier("android:id/search_mag_icon", null, null));
            // The icon views are styled only when the lookup finds them.
            if (icon != null) {
                icon.setColorFilter(appConfig.getSearchBarIconColor());
            }

            ImageView closeIcon = searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null));
            if (closeIcon != null) {
                closeIcon.setColorFilter(appConfig.getSearchBarIconColor());
            }

            searchView.setOnClickListener(v -> {
                InputMethodManager inputMethodManager
                        = (InputMethodManager) App.getInstance().getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                // The second argument is the hide flag, and 1 matches HIDE_IMPLICIT_ONLY.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
                searchView.requestFocus();
            });

            // Uses the SearchView's window token, so the keyboard closes for the window that holds
            // this view.
            searchView.setOnQueryTextFocusChangeListener ( (v, hasFocus) -> {
                if (!hasFocus) {
                    InputMethodManager inputMethodManager = (InputMethodManager) App.getInstance()
                            .getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                }
            });

            searchView.setOnQueryTextListener(onQueryTextListener);
        }
    }
}
