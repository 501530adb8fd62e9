/*
 * Base for fragments hosted by a BaseActivity. It reruns the setupActionbar hook on each resume
 * and offers toasts, a simple OK dialog and keyboard hiding through the host activity.
 * BaseActivity forwards window focus into the abstract onWindowFocusChanged.
 */
package com.scanlibrary.common;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Defaults to the runtime subclass's simple name, the same tag that BaseActivity.replaceView
     * gives it.
     */
    protected String TAG = getClass().getSimpleName();

    public abstract void setTAG(String tag);

    /**
     * Called by the hosting BaseActivity when its window gains or loses focus.
     */
    public abstract void onWindowFocusChanged(boolean hasFocus);

    /**
     * Sets up the host's action bar for this fragment; called each time the fragment resumes.
     */
    protected void setupActionbar() {
    }

    @Override
    public void onResume() {
        super.onResume();
        setupActionbar();
    }

    public BaseActivity getBaseActivity() {
        // Throws ClassCastException when the host is not a BaseActivity.
        return (BaseActivity) getActivity();
    }

    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public void showDialog(String title, String message) {
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void hideKeyboard() {
        // getView is null before onCreateView and after the view is destroyed, so the decor view
        // supplies the token; the fragment must still be attached.
        View view = getView() != null ? getView() : getActivity().getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
