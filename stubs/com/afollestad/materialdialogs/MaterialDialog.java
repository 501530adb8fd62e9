// Replacement for material-dialogs' MaterialDialog (0.9 Builder API): builds an androidx AlertDialog from the Builder calls.
package com.afollestad.materialdialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

public class MaterialDialog {

    public interface SingleButtonCallback {
        void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    private final AlertDialog alertDialog;

    private MaterialDialog(AlertDialog alertDialog) {
        this.alertDialog = alertDialog;
    }

    public void cancel() {
        alertDialog.cancel();
    }

    public static class Builder {
        private final Context context;
        private final AlertDialog.Builder builder;
        private CharSequence[] items;
        private ListCallback listCallback;
        private ListCallbackSingleChoice singleChoiceCallback;
        private int selectedIndex = -1;
        private CharSequence positiveText, negativeText;
        private SingleButtonCallback onPositive, onNegative;
        private int positiveColor, negativeColor, neutralColor;
        private MaterialDialog dialog;

        public Builder(Context context) {
            this.context = context;
            this.builder = new AlertDialog.Builder(context);
        }

        public Builder title(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder content(CharSequence content) {
            builder.setMessage(content);
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder items(int arrayRes) {
            return items(context.getResources().getTextArray(arrayRes));
        }

        /** A plain list: a tap reports the item and closes the dialog. */
        public Builder itemsCallback(ListCallback callback) {
            this.listCallback = callback;
            return this;
        }

        /**
         * A single-choice list starting at selectedIndex (-1: none). With a positive button the
         * choice is reported when it is pressed (index -1 and null text if nothing was picked);
         * without one a tap reports it and closes the dialog.
         */
        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            this.singleChoiceCallback = callback;
            return this;
        }

        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            View view = LayoutInflater.from(context).inflate(layoutRes, null);
            if (wrapInScrollView) {
                ScrollView scrollView = new ScrollView(context);
                scrollView.addView(view);
                view = scrollView;
            }
            builder.setView(view);
            return this;
        }

        public Builder positiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder positiveText(int textRes) {
            return positiveText(context.getText(textRes));
        }

        public Builder negativeText(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder negativeText(int textRes) {
            return negativeText(context.getText(textRes));
        }

        public Builder positiveColorRes(int colorRes) {
            positiveColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder negativeColorRes(int colorRes) {
            negativeColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder neutralColorRes(int colorRes) {
            neutralColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public Builder iconRes(int iconRes) {
            builder.setIcon(iconRes);
            return this;
        }

        public Builder icon(Drawable icon) {
            builder.setIcon(icon);
            return this;
        }

        public MaterialDialog show() {
            if (listCallback != null) {
                builder.setItems(items, (d, which) -> listCallback.onSelection(dialog, itemView(which), which, items[which]));
            } else if (singleChoiceCallback != null) {
                builder.setSingleChoiceItems(items, selectedIndex, (d, which) -> {
                    selectedIndex = which;
                    if (positiveText == null) {
                        d.dismiss();
                        // The boolean the callback returns is ignored in this stub, in both this
                        // tap path and the positive-button path, whereas material-dialogs acts on
                        // it.
                        singleChoiceCallback.onSelection(dialog, itemView(which), which, items[which]);
                    }
                });
            }
            if (positiveText != null) {
                builder.setPositiveButton(positiveText, (d, which) -> {
                    if (singleChoiceCallback != null) {
                        boolean picked = selectedIndex >= 0;
                        singleChoiceCallback.onSelection(dialog, picked ? itemView(selectedIndex) : null,
                                selectedIndex, picked ? items[selectedIndex] : null);
                    }
                    if (onPositive != null) {
                        onPositive.onClick(dialog, DialogAction.POSITIVE);
                    }
                });
            }
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, (d, which) -> {
                    if (onNegative != null) {
                        onNegative.onClick(dialog, DialogAction.NEGATIVE);
                    }
                });
            }
            dialog = new MaterialDialog(builder.show());
            colorButton(DialogInterface.BUTTON_POSITIVE, positiveColor);
            colorButton(DialogInterface.BUTTON_NEGATIVE, negativeColor);
            colorButton(DialogInterface.BUTTON_NEUTRAL, neutralColor);
            return dialog;
        }

        private View itemView(int position) {
            ListView listView = dialog.alertDialog.getListView();
            return listView.getChildAt(position - listView.getFirstVisiblePosition());
        }

        private void colorButton(int which, int color) {
            // A colour of 0 is skipped, so a colour resource that resolves to fully transparent
            // leaves the button as it was. The library applies whatever colour was given.
            if (color != 0) {
                dialog.alertDialog.getButton(which).setTextColor(color);
            }
        }
    }
}
