/*
 * Base for activities that host fragments. It swaps fragments into a container, exposes the action
 * bar, shows toasts and hides the keyboard, and it passes window focus changes on to its
 * BaseFragment children. Subclasses must supply replaceView() and onFragmentInteraction.
 */
package com.scanlibrary.common;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    public abstract void replaceView();

    public abstract void onFragmentInteraction(Uri uri);

    /**
     * Shows the fragment in the container, optionally on the back stack and with the open transition.
     */
    public void replaceView(int containerId, Fragment fragment, boolean addToBackStack, boolean animate) {
        // The simple class name serves as both the fragment tag and the back stack name, so two
        // fragments of one class share a tag.
        String tag = fragment.getClass().getSimpleName();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
        // replace removes whatever fragments the container already holds.
        transaction.replace(containerId, fragment, tag);
        if (addToBackStack) {
            // On the back stack, a back press reverses this replace.
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    public ActionBar getmActionBar() {
        return getSupportActionBar();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void hideKeyboard() {
        // Falls back to the decor view when nothing has focus, since hideSoftInputFromWindow needs
        // a window token.
        View view = getCurrentFocus() != null ? getCurrentFocus() : getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only fragments directly in this manager hear of the change; their child fragments are
        // not visited.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onWindowFocusChanged(hasFocus);
            }
        }
    }
}
